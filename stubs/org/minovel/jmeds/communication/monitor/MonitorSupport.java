/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.communication.monitor;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.minovel.jmeds.communication.ConnectionInfo;
import org.minovel.jmeds.message.Message;

/** Hands every message to the installed monitor stream factory. */
public class MonitorSupport {
	private static MonitorStreamFactory factory;
	private static long nextIdentifier = 0;

	public static synchronized void setFactory(MonitorStreamFactory monitorStreamFactory) {
		factory = monitorStreamFactory;
	}

	/** Writes the message's XML to a monitor stream and reports it as received (incoming) or sent. */
	public static void record(Message message, ConnectionInfo connectionInfo) {
		MonitorStreamFactory factory;
		long identifier;
		synchronized (MonitorSupport.class) {
			factory = MonitorSupport.factory;
			identifier = ++nextIdentifier;
		}
		if (factory == null) {
			return;
		}
		MonitoringContext context = new MonitoringContext(message, connectionInfo, identifier);
		try (OutputStream out = factory.createMonitorStream(context)) {
			if (out != null) {
				out.write(message.toXml().getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (IOException e) {
			factory.exceptionOccurred(context, e);
		}
		context.finish();
		if (connectionInfo.isIncoming()) {
			factory.messageReceived(context);
		} else {
			factory.messageSent(context);
		}
	}
}
