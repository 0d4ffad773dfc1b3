package flattened.listeners;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import flattened.client.Explorer3Client;
import flattened.config.ExplorerConfig;
import flattened.discovery.SearchSelectionListener;
import flattened.gui.ToolbarPanel;

/**
 * The toolbar's Hello button: the arrow shows the hello menu, the button itself switches the
 * handling of hello messages on and off. The button's image shows the state.
 */
public class HelloToggleListener extends SelectionAdapter {

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The arrow of a drop-down tool item reports SWT.ARROW as detail. Only a press on the
		// button itself toggles.
		if (e.detail == SWT.ARROW) {
			SearchSelectionListener.showMenu(e, ToolbarPanel.helloMenu);
		} else {
			// The flag is flipped first, so the client and the image both follow the new value.
			ExplorerConfig.helloEnabled = !ExplorerConfig.helloEnabled;
			setHelloEnabled(ExplorerConfig.helloEnabled);
		}
	}

	/**
	 * Switches the client's hello handling and shows the state on the toolbar's Hello button.
	 */
	public void setHelloEnabled(boolean enabled) {
		if (enabled) {
			Explorer3Client.getInstance().registerHelloListening();
		} else {
			Explorer3Client.getInstance().unregisterHelloListening();
		}
		ToolItem item = ToolbarPanel.helloItem;
		// The client is switched either way. The image is set only while the toolbar item exists
		// and is not disposed.
		if (item != null && !item.isDisposed()) {
			item.setImage(enabled ? ToolbarPanel.helloIcon : ToolbarPanel.helloDisabledIcon);
		}
	}
}
