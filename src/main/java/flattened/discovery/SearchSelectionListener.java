package flattened.discovery;

import flattened.gui.ToolbarPanel;
import flattened.search.SearchListeners;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The toolbar's Search button: the arrow shows the search menu, the button itself searches.
 */
public class SearchSelectionListener extends SelectionAdapter {

	@Override
	public void widgetSelected(SelectionEvent e) {
		// A drop-down tool item reports SWT.ARROW when its arrow part is clicked.
		if (e.detail == SWT.ARROW) {
			showMenu(e, ToolbarPanel.commMenu);
		} else {
			SearchListeners.search();
		}
	}

	/**
	 * Shows the menu of a drop-down tool item below the item.
	 */
	public static void showMenu(SelectionEvent e, Menu menu) {
		ToolItem item = (ToolItem) e.widget;
		Rectangle rect = item.getBounds();
		// The item's bottom-left corner, turned from toolbar into display coordinates, which
		// Menu.setLocation expects.
		Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y + rect.height));
		menu.setLocation(pt.x, pt.y);
		menu.setVisible(true);
	}
}
