/*
 * Wraps android.util.Log under the fixed tag "adroicore" and gates every level through isLoggable.
 * INFO and higher always pass, while DEBUG passes only when AdUtils.debug is set. Each enabled
 * call hands the text to writeLog and then to Log, and returns Log's result, or -1 when the level
 * is filtered out. Throwable variants first render the stack trace into the text through
 * logWithStack.
 */
package com.fenvezo.sdk.remote.util;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

/**
 * 日志类.
 */
public final class AdLog {

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

	static {
		init();
	}

	public static void init() {
	}

	/**
	 * Synchronized, so concurrent loggers enter one at a time. With an empty body, calls only take
	 * and release the class lock.
	 */
	private static synchronized void writeLog(String TAG, String str) {
	}
	/**
	 * Prints the stack trace into an in-memory writer and appends it after the message and a
	 * newline before passing it on. StringWriter.close declares IOException even though nothing is
	 * open, which is why it is caught here.
	 */
	private static void logWithStack(String TAG, String str, Throwable e) {
		StringWriter out = new StringWriter();
		PrintWriter printWriter = new PrintWriter(out);
		e.printStackTrace(printWriter);
		writeLog(TAG, new StringBuilder(str).append("\n").append(out.toString()).toString());
		printWriter.close();
		try {
			out.close();
		} catch (IOException ee) {
			Log.w("Log.debug", "", ee);
		}
	}

	/**
	 * The tag is ignored and only the level decides. With Log.DEBUG (3) below Log.INFO (4), debug
	 * passes only when AdUtils.debug is true, while WARN (5) and ERROR (6) always pass.
	 */
	public static boolean isLoggable(String tag, int level) {
		return level >= Log.INFO || AdUtils.debug;
	}

	public static boolean isLoggable(int level) {
		return isLoggable("adroicore", level);
	}

	/**
	 * Every element is followed by a space, including the last. For example, ("a", 1) becomes "a 1
	 * ", and a null element appears as "null".
	 */
	private static String joinArgs(Object[] args) {
		StringBuilder sb = new StringBuilder();
		for (Object o : args)
			sb.append(o).append(' ');
		return sb.toString();
	}

	public static int logDebugArgs(Object... args) {
		// The level is checked before joining, so a filtered call never builds the string.
		if (!isLoggable(Log.DEBUG)) {
			return -1;
		}
		return logDebug(joinArgs(args));
	}

	/**
	 * Send a DEBUG log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int logDebug(String msg) {
		if (!isLoggable(Log.DEBUG)) {
			return -1;
		}
		
		writeLog("adroicore", msg);
		return Log.d("adroicore", msg);
	}

	/**
	 * Send a DEBUG log message for a throwable.
	 * 
	 * @param t
	 *            The throwable you would like logged.
	 */
	public static int logDebugThrowable(Throwable t) {
		return logDebugWithThrowable("", t);
	}

	/**
	 * Send a DEBUG log message with a throwable.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int logDebugWithThrowable(String msg, Throwable tr) {
		if (!isLoggable(Log.DEBUG)) {
			return -1;
		}
		
		// The trace goes to writeLog as text. Log.d also receives the throwable, so logcat prints
		// the trace itself.
		logWithStack("adroicore", msg, tr);
		return Log.d("adroicore", msg, tr);
	}

	/**
	 * Send a WARN log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int logWarn(String msg) {
		if (!isLoggable(Log.WARN)) {
			return -1;
		}
		writeLog("adroicore", msg);
		return Log.w("adroicore", msg);
	}

	/**
	 * Send an ERROR log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int logError(String msg) {
		if (!isLoggable(Log.ERROR)) {
			return -1;
		}
		writeLog("adroicore", msg);
		return Log.e("adroicore", msg);
	}

	public static int logErrorThrowable(Throwable t) {
		return logErrorWithThrowable("", t);
	}

	/**
	 * Same as the debug variant but at ERROR level. That level always passes isLoggable, so -1 is
	 * never returned here.
	 */
	public static int logErrorWithThrowable(String msg, Throwable tr) {
		if (!isLoggable(Log.ERROR)) {
			return -1;
		}
		
		logWithStack("adroicore", msg, tr);
		return Log.e("adroicore", msg, tr);
	}
}
