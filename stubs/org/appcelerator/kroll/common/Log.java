/*
 * Stand-in for the Titanium SDK's Log, which is not served by any registry reached here. It only
 * writes to standard error.
 */
package org.appcelerator.kroll.common;

public class Log
{
	/**
	 * The tag and message are joined into one line of text, unlike Android's log, which keeps the
	 * tag as a separate field.
	 */
	public static void e(String tag, String msg, Throwable t) {
		System.err.println(tag + ": " + msg);
		t.printStackTrace();
	}
}
