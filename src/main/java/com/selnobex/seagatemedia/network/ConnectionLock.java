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
	private final Object lockUpload = new Object();
	private final Object lockAutoUpload = new Object();

	private int connectionCount;
	private int uploadCount;
	private int autoUploadCount;
	private int maxConnectionCount = DEFAULT_MAX_CONNECTION_COUNT;

	private ConnectionLock() {
		super();
	}

	public void acquire() {
		synchronized (lock) {
			if (connectionCount + uploadCount + autoUploadCount < maxConnectionCount) {
				connectionCount++;
			} else {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	public void acquireAutoUpload() {
		synchronized (lockAutoUpload) {
			if (autoUploadCount == 0 && connectionCount <= maxConnectionCount - 1) {
				autoUploadCount++;
			} else {
				try {
					lockAutoUpload.wait();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	public void acquireUpload() {
		synchronized (lockUpload) {
			if (uploadCount == 0 && connectionCount <= maxConnectionCount - 1) {
				uploadCount++;
			} else {
				try {
					lockUpload.wait();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	public void release() {
		synchronized (lock) {
			connectionCount--;
			if (connectionCount < 0) {
				connectionCount = 0;
			}
			lock.notify();
		}
	}

	public void releaseAutoUpload() {
		synchronized (lockAutoUpload) {
			autoUploadCount--;
			if (autoUploadCount < 0) {
				autoUploadCount = 0;
			}
			lockAutoUpload.notify();
		}
	}

	public void releaseUpload() {
		synchronized (lockUpload) {
			uploadCount--;
			if (uploadCount < 0) {
				uploadCount = 0;
			}

			lockUpload.notify();
		}
	}

	public void resetAutoUploadCount() {
		autoUploadCount = 0;
	}

	public void resetUploadCount() {
		uploadCount = 0;
	}
}
