/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds;

import org.minovel.jmeds.communication.CommunicationManagerRegistry;
import org.minovel.jmeds.communication.monitor.MonitorStreamFactory;
import org.minovel.jmeds.communication.monitor.MonitorSupport;
import org.minovel.jmeds.dispatch.LocalBus;

/** Starts and stops the stack. */
public class JMEDSFramework {
	private static boolean running = false;

	/** Starts the stack with its one communication manager "DPWS". */
	public static synchronized void start(String[] args) {
		running = true;
		CommunicationManagerRegistry.setActive(true);
	}

	public static synchronized boolean isRunning() {
		return running;
	}

	/** Installs the factory that receives every message, or removes it (null). */
	public static void setMonitorStreamFactory(MonitorStreamFactory factory) {
		MonitorSupport.setFactory(factory);
	}

	/** Stops every running device and the stack. */
	public static synchronized void stopIgnoringInstancesCount() {
		LocalBus.stopAll();
		CommunicationManagerRegistry.setActive(false);
		running = false;
	}
}
