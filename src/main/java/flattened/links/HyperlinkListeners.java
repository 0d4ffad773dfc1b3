/*
 * Builds selection listeners that open a fixed URL in the system's default program.
 */
package flattened.links;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.program.Program;

/**
 * Listeners that open links in the system's browser.
 */
public class HyperlinkListeners {

	public static SelectionListener forUrl(final String url) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The URL is captured when the listener is made, so each listener opens only its
				// own link.
				Program.launch(url);
			}
		};
	}
}
