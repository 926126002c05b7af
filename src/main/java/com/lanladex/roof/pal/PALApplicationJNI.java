/*
 * Starts a native application at most once at a time as a lazily created singleton. The private
 * constructor loads platform-specific native libraries, then runs native init followed by
 * startPALApplication on a daemon thread, waiting only until init finishes. getInstance and
 * stopInstance share the class lock, so stopping clears the instance and a later getInstance
 * starts a fresh one.
 */
package com.lanladex.roof.pal;

import com.lanladex.common.tools.ESystem;

import java.util.concurrent.CountDownLatch;

public class PALApplicationJNI {

	private static PALApplicationJNI instance = null;
	
	private PALApplicationJNI() {

		final ESystem system = ESystem.guess();
	
		if(system.equals(ESystem.ANDROID)) {
			System.loadLibrary("boost_system-mt");
			System.loadLibrary("boost_thread-mt");
			
			System.loadLibrary("msgpack");
			System.loadLibrary("msgpack-rpc");
			
			System.loadLibrary("Hybrid");
		} else {
			if(system.equals(ESystem.WINDOWS)) {
				System.loadLibrary("glib-2-vs9");
				System.loadLibrary("gthread-2-vs9");
				
				System.loadLibrary("boost_system-vc90-mt-1_47");
				System.loadLibrary("boost_thread-vc90-mt-1_47");
				System.loadLibrary("libeay32");
			
				System.loadLibrary("msgpack");
				System.loadLibrary("msgpack-rpc");
			
				System.loadLibrary("Hybrid");
			} else {
				// Systems that are neither Windows nor macOS load nothing extra and go straight to
				// the two shared loads below.
				if(system.equals(ESystem.OSX)) {
					System.loadLibrary("iconv.2");
					System.loadLibrary("intl.8");
					
					System.loadLibrary("glib-2.0.0");
					System.loadLibrary("gthread-2.0.0");
				}
			}
		
				
			System.loadLibrary("bwPAL_impl");
			
			System.loadLibrary("PALApplicationJNI");
		}
		
		
		// The latch lets the constructor return as soon as native init completes, while
		// startPALApplication keeps running on a daemon thread that does not hold the JVM open.
		final CountDownLatch initLatch = new CountDownLatch(1);

   	   Thread t = new Thread("PAL thread") {   
   	    
   		   @Override   
   		   public void run() {
   			   init();
   			   initLatch.countDown();

   			   startPALApplication();
   			   
   			   System.out.println("PAL thread completed running");
   		   }
   	   };   
   	   
   	   t.setDaemon(true);
   	   t.start();   
   	   
   	   try {
   		   initLatch.await();
   	   } catch (InterruptedException e) {
   		   // On interrupt the wait ends early and the flag is restored, so the constructor can
   		   // return before init has finished.
   		   Thread.currentThread().interrupt();
   	   }
	}
	
	public static void initialize() {
		PALApplicationJNI.getInstance();
	}
	
	public static synchronized PALApplicationJNI getInstance() {
		if (instance == null)
			instance = new PALApplicationJNI();
		return instance;
	}
	
	public static synchronized void stopInstance() {
		if (instance != null) {
			instance.stopPALApplication();
			instance = null;
		}
	}

	
	
    public native boolean registerApplicationExternalThread();
    
    private native void init();
    private native void startPALApplication();
    public synchronized native void stopPALApplication();
}
