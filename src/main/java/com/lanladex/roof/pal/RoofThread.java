/*
 * Extends Thread with eight constructors that pass their arguments straight to the matching Thread
 * constructor, adding static native register and unregister calls.
 */
package com.lanladex.roof.pal;

public class RoofThread extends Thread {
	public RoofThread() {
	}


	public RoofThread(Runnable target) {
		super(target);
	}


	public RoofThread(Runnable target, String name) {
		super(target, name);
	}

	public RoofThread(String name) {
		super(name);
	}

	public RoofThread(ThreadGroup group, Runnable target) {
		super(group, target);
	}

	public RoofThread(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
	}

	public RoofThread(ThreadGroup group, String name) {
		super(group, name);
	}

	public RoofThread(ThreadGroup group, Runnable target, String name, long stackSize) {
		super(group, target, name, stackSize);
	}

	public static native void register();
	public static native void unregister();
	
	/**
	 * Has an empty body, so calling it has no effect on the thread.
	 */
	public void close() {
	}
}
