/*
 * Limits concurrent network work with counting waits on one shared monitor. acquire counts general
 * connections and blocks while those, plus uploads, plus auto uploads, reach the maximum.
 * acquireUpload and acquireAutoUpload each allow only one at a time, and only while general
 * connections leave room. Each acquire must be paired with its matching release, which wakes all
 * waiters so they recheck.
 */
package com.selnobex.seagatemedia.network;

public class ConnectionLock {

	private static final int DEFAULT_MAX_CONNECTION_COUNT = 10;

	private static ConnectionLock instance;

	public static synchronized ConnectionLock getInstance() {
		if (instance == null) {
			instance = new ConnectionLock();
		}
		return instance;
	}

	private final Object lock = new Object();
	/**
	 * Both aliases point at lock, so every wait and notifyAll uses one monitor, and any release
	 * can unblock any kind of waiter.
	 */
	private final Object lockUpload = lock;
	private final Object lockAutoUpload = lock;

	private int connectionCount;
	private int uploadCount;
	private int autoUploadCount;
	private int maxConnectionCount = DEFAULT_MAX_CONNECTION_COUNT;

	private ConnectionLock() {
		super();
	}

	public void acquire() {
		synchronized (lock) {
			// With the default of 10, one upload and one auto upload in progress leave room for 8
			// general connections.
			while (!(connectionCount + uploadCount + autoUploadCount < maxConnectionCount)) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					// wait clears the interrupt flag when it throws, so callers see the
					// interruption only as this RuntimeException.
					throw new RuntimeException(e);
				}
			}
			connectionCount++;
		}
	}

	public void acquireAutoUpload() {
		synchronized (lockAutoUpload) {
			while (!(autoUploadCount == 0 && connectionCount <= maxConnectionCount - 1)) {
				try {
					lockAutoUpload.wait();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			autoUploadCount++;
		}
	}

	public void acquireUpload() {
		synchronized (lockUpload) {
			// With 9 general connections and a maximum of 10 an upload still starts; after that,
			// acquire blocks until the total drops below 10.
			while (!(uploadCount == 0 && connectionCount <= maxConnectionCount - 1)) {
				try {
					lockUpload.wait();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			uploadCount++;
		}
	}

	public void release() {
		synchronized (lock) {
			connectionCount--;
			// Clamps at zero, so an extra release cannot leave credit for later acquires.
			if (connectionCount < 0) {
				connectionCount = 0;
			}
			lock.notifyAll();
		}
	}

	public void releaseAutoUpload() {
		synchronized (lockAutoUpload) {
			autoUploadCount--;
			if (autoUploadCount < 0) {
				autoUploadCount = 0;
			}
			lockAutoUpload.notifyAll();
		}
	}

	public void releaseUpload() {
		synchronized (lockUpload) {
			uploadCount--;
			if (uploadCount < 0) {
				uploadCount = 0;
			}

			lockUpload.notifyAll();
		}
	}

	public void resetAutoUploadCount() {
		synchronized (lock) {
			// Zeroes the count regardless of outstanding holders; their later releaseAutoUpload
			// calls then clamp at zero.
			autoUploadCount = 0;
			lock.notifyAll();
		}
	}

	public void resetUploadCount() {
		synchronized (lock) {
			// Likewise ignores current upload holders; the notifyAll lets blocked acquires recheck
			// at once.
			uploadCount = 0;
			lock.notifyAll();
		}
	}
}
