/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.util;

import java.io.PrintStream;

/** Log with levels 0 debug, 1 info, 2 warning, 3 error, 4 off. */
public class Log {
	private static PrintStream out = System.out;
	private static PrintStream err = System.err;
	private static int level = 1;

	public static void setNormalOutput(PrintStream stream) {
		out = stream;
	}

	public static void setErrorOutput(PrintStream stream) {
		err = stream;
	}

	public static void setLogLevel(int logLevel) {
		level = logLevel;
	}

	public static boolean isDebug() {
		return level <= 0;
	}

	public static boolean isError() {
		return level <= 3;
	}

	public static void debug(String msg) {
		print(0, out, "[DEBUG] " + msg);
	}

	public static void info(String msg) {
		print(1, out, "[INFO] " + msg);
	}

	public static void warn(String msg) {
		print(2, out, "[WARN] " + msg);
	}

	public static void error(String msg) {
		print(3, err, "[ERROR] " + msg);
	}

	public static void printStackTrace(Throwable t) {
		if (isError()) {
			t.printStackTrace(err);
		}
	}

	private static void print(int msgLevel, PrintStream stream, String msg) {
		if (level <= msgLevel) {
			stream.println(msg);
		}
	}
}
