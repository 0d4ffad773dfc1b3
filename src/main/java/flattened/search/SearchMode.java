/*
 * Each public method passes a title, a message and SWT style bits to show(), which builds the
 * MessageBox inside syncExec. The calling thread therefore waits until the box is closed. The
 * pressed button's SWT id comes back through a one-element array, and confirm() reduces it to 0 or
 * 1.
 */
package flattened.search;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.minovel.jmeds.explorer3.DPWSExplorer3;

/**
 * The program's message boxes. Each may be called from any thread; the box is shown on the UI
 * thread. The confirmations return 0 for yes and 1 for no.
 */
public class SearchMode {

	/**
	 * @return 0 when the user allows clearing all items
	 */
	public static int confirmClearAll() {
		return confirm("Clear all", "Do you really want to remove all items?");
	}

	public static int confirmOverwrite() {
		return confirm("File exists", "The file already exists. Overwrite it?");
	}

	public static int confirmDelete() {
		return confirm("Delete", "Do you really want to delete the selected items?");
	}

	public static int confirmApply() {
		return confirm("Apply", "Do you really want to apply the changed values?");
	}

	public static void showError(String message) {
		show(SWT.ICON_ERROR | SWT.OK, "Error", message);
	}

	public static void showError(String title, String message) {
		// A null or empty title falls back to "Error".
		show(SWT.ICON_ERROR | SWT.OK, title == null || title.isEmpty() ? "Error" : title, message);
	}

	public static void showWarning(String title, String message) {
		show(SWT.ICON_WARNING | SWT.OK, title, message);
	}

	public static void showMessage(String title, String message) {
		show(SWT.ICON_INFORMATION | SWT.OK, title, message);
	}

	public static void showSearchInputError() {
		show(SWT.ICON_ERROR | SWT.OK, "Search", "The search parameters are not valid. Please correct the marked fields.");
	}

	/**
	 * Tells the user that the export has finished.
	 */
	public static void showExportFinished() {
		show(SWT.ICON_INFORMATION | SWT.OK, "Export", "The export has finished.");
	}

	private static int confirm(String title, String message) {
		// Only SWT.YES gives 0; NO, or any other way of closing the box, gives 1.
		return show(SWT.ICON_QUESTION | SWT.YES | SWT.NO, title, message) == SWT.YES ? 0 : 1;
	}

	private static int show(final int style, final String title, final String message) {
		// A one-element array carries the answer out of the anonymous Runnable, which cannot
		// assign a local variable.
		final int[] answer = new int[1];
		DPWSExplorer3.display.syncExec(new Runnable() {
			@Override
			public void run() {
				// Parents the box to the active shell, such as an open dialog, and falls back to
				// the main shell when none is active.
				Shell parent = DPWSExplorer3.display.getActiveShell();
				MessageBox box = new MessageBox(parent != null ? parent : DPWSExplorer3.shell, style);
				box.setText(title);
				// A null message is shown as an empty text.
				box.setMessage(message == null ? "" : message);
				answer[0] = box.open();
			}
		});
		return answer[0];
	}
}
