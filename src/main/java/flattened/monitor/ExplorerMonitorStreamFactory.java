package flattened.monitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.minovel.jmeds.communication.monitor.MonitorStreamFactory;
import org.minovel.jmeds.communication.monitor.MonitoringContext;
import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.util.Log;

import flattened.icons.IconResources;
import flattened.messageview.MessageTableViewer;

/**
 * Hands every message the stack sends, receives or discards to the message table. Each
 * monitoring context gets a message number; its raw copy goes to the file
 * &lt;working dir&gt;/log/&lt;number&gt;.raw.
 */
public class ExplorerMonitorStreamFactory extends MonitorStreamFactory {

	/**
	 * Numbers start at 1 and are changed only under this object's lock, in numberOf.
	 */
	private long lastNumber = 0;

	/**
	 * A context keeps its number while it is reachable, so its stream, its messages and its
	 * exception share one row and one raw file. Weak keys let finished contexts be collected.
	 */
	private final Map<MonitoringContext, Long> numbers = Collections
			.synchronizedMap(new WeakHashMap<MonitoringContext, Long>());

	private synchronized Long numberOf(MonitoringContext context) {
		Long number = numbers.get(context);
		if (number == null) {
			number = Long.valueOf(++lastNumber);
			numbers.put(context, number);
		}
		return number;
	}

	private static File rawFileOf(Long number) {
		return new File(IconResources.workingDirectory + IconResources.logDir, number + ".raw");
	}

	@Override
	public OutputStream createMonitorStream(MonitoringContext context) {
		try {
			// Returns null when the file cannot be opened, for example when the log directory is
			// missing; the row then gets no raw file.
			return new FileOutputStream(rawFileOf(numberOf(context)));
		} catch (FileNotFoundException e) {
			Log.printStackTrace(e);
			return null;
		}
	}

	@Override
	public void messageReceived(MonitoringContext context) {
		update(context, null);
	}

	@Override
	public void messageSent(MonitoringContext context) {
		update(context, null);
	}

	@Override
	public void exceptionOccurred(MonitoringContext context, Exception e) {
		update(context, e);
	}

	/**
	 * Adds or updates the row of the context: its type is the message name, its action the
	 * invoked or faulted action, else the action of the header.
	 */
	private void update(MonitoringContext context, Exception e) {
		Long number = numberOf(context);
		File rawFile = rawFileOf(number);
		Message message = context.getMessage();
		String type = null;
		String action = null;
		if (message != null) {
			type = MessageConstants.getMessageNameForType(message.getType());
			// Invoke and fault messages take the header's invoke or fault action name; other
			// messages take the header action, and without one the action stays null.
			if (message.getType() == MessageConstants.INVOKE_MESSAGE || message.getType() == MessageConstants.FAULT_MESSAGE) {
				action = message.getHeader().getInvokeOrFaultActionName();
			} else if (message.getHeader().getAction() != null) {
				action = message.getHeader().getAction().toString();
			}
		}
		// The raw file is passed only if it exists, so a failed stream leaves the row without one.
		MessageTableViewer.getInstance().updateMessage(number, context, -1, type, action, e,
				null, rawFile.exists() ? rawFile : null, null, Boolean.TRUE);
	}
}
