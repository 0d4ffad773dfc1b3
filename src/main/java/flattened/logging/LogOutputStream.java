/*
 * Collects the bytes written to it and, at each line end or explicit flush, decodes them as UTF-8
 * and queues an append to SessionManager's debug console on the UI thread. Writing and flushing
 * are synchronized, so writers on different threads cannot mix bytes within one buffer.
 */
package flattened.logging;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.widgets.Text;
import org.minovel.jmeds.explorer3.DPWSExplorer3;

import flattened.session.SessionManager;

/**
 * Receives the program's log output (UTF-8) and appends it to the debug console of the Debug
 * Management tab.
 */
public class LogOutputStream extends OutputStream {

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	@Override
	public synchronized void write(int b) {
		buffer.write(b);
		if (b == '\n') {
			flush();
		}
	}

	@Override
	public synchronized void flush() {
		final String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
		// The buffer is emptied before the checks, so text that cannot be shown is dropped.
		buffer.reset();
		if (text.isEmpty() || DPWSExplorer3.display == null || DPWSExplorer3.display.isDisposed()) {
			return;
		}
		DPWSExplorer3.display.asyncExec(new Runnable() {
			@Override
			public void run() {
				Text console = SessionManager.debugConsole;
				// Checked inside the runnable, as the console may be disposed between queueing and
				// running.
				if (console != null && !console.isDisposed()) {
					console.append(text);
				}
			}
		});
	}
}
