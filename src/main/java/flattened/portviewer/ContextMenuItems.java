package flattened.portviewer;

import flattened.wsdl.WsdlTabListeners;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;

/**
 * Left side of the WSDL repository: the tab toolbar above the port type table and its context
 * menu. The toolbar comes first, as the table's first refresh enables its Remove item.
 */
public class ContextMenuItems extends Composite {
	/**
	 * Static, so the last instance created owns these items.
	 */
	public static MenuItem deleteItem;
	public static MenuItem exportItem;

	public ContextMenuItems(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());
		new ToolbarPanel(this, SWT.NONE);
		PortTypeViewer.createInstance(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);

		// The table exists only after createInstance, so the menu is built after it.
		Table table = PortTypeViewer.getInstance().getTable();
		Menu menu = new Menu(table);
		deleteItem = new MenuItem(menu, SWT.PUSH);
		deleteItem.setText("Delete");
		deleteItem.addSelectionListener(WsdlTabListeners.createDeleteSelectionAdapter());
		exportItem = new MenuItem(menu, SWT.PUSH);
		exportItem.setText("Export");
		exportItem.addSelectionListener(WsdlTabListeners.createExportSelectionAdapter());
		// Runs each time the menu is shown, before the user picks an item.
		menu.addMenuListener(WsdlTabListeners.createMenuShownListener());
		table.setMenu(menu);
	}
}
