/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.communication.monitor;

import java.io.OutputStream;

import org.minovel.jmeds.communication.ConnectionInfo;

/**
 * Receives every message exchanged: createMonitorStream gets its XML text, then messageSent or
 * messageReceived is called. Hooks run on the thread that exchanged the message (possibly the UI
 * thread) and do nothing by default.
 */
public abstract class MonitorStreamFactory {
	/** A sink for the raw text of the message in the context, or null. */
	public OutputStream createMonitorStream(MonitoringContext context) {
		return null;
	}

	public void messageReceived(MonitoringContext context) {
	}

	public void messageSent(MonitoringContext context) {
	}

	public void exceptionOccurred(MonitoringContext context, Exception e) {
	}

	/** Frees the streams of a connection; the stand-in closes each stream once its message is written. */
	public static void dispose(ConnectionInfo connectionInfo) {
	}
}
