package com.selnobex.sdrive.sdk.application;

import java.util.concurrent.CountDownLatch;

/**
 * This class is a wrapper for native code implementation
 */
public class ApplicationJNI {
	/**
	 * A static object that is unique for each process
	 */
	private static ApplicationJNI instance = null;
	
	private ApplicationJNI() {
		// Dependencies are loaded before the library that uses them.
		System.loadLibrary("boost_system-mt");
		System.loadLibrary("boost_thread-mt");
		System.loadLibrary("msgpack");
		System.loadLibrary("msgpack-rpc");
		System.loadLibrary("Hybrid");

		final CountDownLatch initLatch = new CountDownLatch(1);

		Thread palThread = new Thread("PAL thread") {
			public void run() {
				init();
				initLatch.countDown();
				// The latch is released after init and before this call, so the constructor
				// returns once PAL is initialized while the application keeps running on this
				// thread.
				startApplication(); // Blocks while the application runs
				System.out.println("PAL thread completed running");
			}
		};

		/**
		 * Launch PAL from a parallel daemon thread
		 */
		palThread.setDaemon(true);

		palThread.start();

		// If interrupted, the constructor returns before init has finished.
		try {
			/*
			 * Main thread waits (blocks) until initialization of PAL is completed in the "PAL thread".
			 */
			initLatch.await();
		} catch (InterruptedException e) {
			/*
			 * Restore the interruption status of the waiting thread.
			 */
			java.lang.Thread.currentThread().interrupt();
		}
	}

	/**
	 * This function can be used to initialize PAL during application start from any thread
	 * the next call to getInstance() will return already configured PAL
	 */
	public static void initialize() {
		getInstance();
	}

	/**
	 * Return application instance stored in static memory
	 * @return instance of ApplicationJNI in static field
	 */
	public static synchronized ApplicationJNI getInstance() {
		if (instance == null) {
			instance = new ApplicationJNI();
		}
		return instance;
	}

	/*
	 * Stops the native application and clears the static ApplicationJNI.instance field.
	 */
	public static synchronized void stopInstance() {
		if (instance != null) {
			instance.stopApplication();
			// The next getInstance creates a fresh instance and a new PAL thread.
			instance = null;
		}
	}

	/*
	 * Native methods implemented in the loaded libraries.
	*/
	private native void init();
	private native void startApplication(); 
	public native synchronized void stopApplication();

}
