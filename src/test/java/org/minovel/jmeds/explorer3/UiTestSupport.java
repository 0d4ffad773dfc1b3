package org.minovel.jmeds.explorer3;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

import flattened.config.ExplorerConfig;
import flattened.gui.MainWindow;
import flattened.gui.ToolbarPanel;

/**
 * Starts the program once per test JVM as DPWSExplorer3.main does, on a thread of its own that
 * becomes the UI thread, and runs test code on that thread. The working directory's persistence
 * folder is removed first, so every run starts from the defaults.
 */
public class UiTestSupport {

	/**
	 * Null until the first start(). Once set it stays set, so later calls return at once.
	 */
	private static Thread uiThread;

	public static synchronized void start() {
		if (uiThread != null) {
			return;
		}
		delete(new File("persistence"));
		// main runs on this thread, which makes it the thread that owns the display. The thread is
		// a daemon so the JVM can exit while the event loop still runs.
		uiThread = new Thread(() -> DPWSExplorer3.main(new String[0]), "ui");
		uiThread.setDaemon(true);
		uiThread.start();
		// Wait for the display first, because ui() needs it. The shell is then checked through
		// ui(), since SWT widgets may only be used on the UI thread.
		waitFor(() -> DPWSExplorer3.display != null, 30000);
		waitFor(() -> MainWindow.shell != null && ui(() -> !MainWindow.shell.isDisposed() && MainWindow.shell.isVisible()), 60000);
		// hello handling starts off without hello bindings: switch it on with the toolbar's button
		ui(() -> {
			// The button toggles, so it is pressed only when hello handling is off.
			if (!ExplorerConfig.helloEnabled) {
				ToolbarPanel.helloItem.notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	/**
	 * Runs the code on the UI thread and waits for it; its exception is rethrown here.
	 */
	public static void ui(Runnable code) {
		ui(() -> {
			code.run();
			return null;
		});
	}

	public static <T> T ui(Callable<T> code) {
		// Arrays hold the result and the exception, because the lambda cannot assign local
		// variables.
		Object[] result = new Object[1];
		// Caught here, so that a failed check does not end the UI thread's event loop.
		Throwable[] thrown = new Throwable[1];
		DPWSExplorer3.display.syncExec(() -> {
			try {
				result[0] = code.call();
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		// Errors, failed asserts among them, are rethrown unchanged so JUnit reports them as
		// failures. Checked exceptions are wrapped.
		if (thrown[0] instanceof Error) {
			throw (Error) thrown[0];
		}
		if (thrown[0] instanceof RuntimeException) {
			throw (RuntimeException) thrown[0];
		}
		if (thrown[0] != null) {
			throw new RuntimeException(thrown[0]);
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/**
	 * Polls the condition from the test thread until it holds; fails after the given time.
	 */
	public static void waitFor(BooleanSupplier condition, long millis) {
		// Polled every 50 ms, so a failure may come up to one poll plus one check after the limit.
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in " + millis + " ms");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
