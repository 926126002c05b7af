package com.lanladex.roof.log;

/**
 * Receives the log lines that LoggerJNI forwards, but only after a listener has been set.
 */
public interface LoggerJNIListener {

	/**
	 * The callback which receives log info from JNI layer.
	 * 
	 * @param tag
	 *            the tag of log
	 * @param level
	 *            the level of the log
	 * @param msg
	 *            the message of the log
	 */
	public void log(String tag, int level, String msg);

}
