/*
 * Builds a cool bar with two groups of buttons: refresh, file import, URL import and service
 * creation in the first, and remove in the second. Button actions are handed to ToolbarActions and
 * WsdlTabListeners. The items are kept in static fields that each construction overwrites.
 * PortTypeViewer's refresh reads removeItem, so a panel must exist before that viewer refreshes.
 */
package flattened.portviewer;

import flattened.actions.ToolbarActions;
import flattened.wsdl.WsdlTabListeners;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ToolbarPanel {
	
	private static CoolBar coolBar;
	private static ToolBar removeToolBar;
	private static CoolItem removeCoolItem;
	public static ToolBar importToolBar;
	public static CoolItem importCoolItem;
	
	public static ToolItem removeItem;
	public static ToolItem importItem;
	public static ToolItem spareItemY;
	public static ToolItem spareItemZ;
	public static ToolItem createServiceItem;
	public static ToolItem refreshItem;
	
	private final Composite parentComposite;
	
 	public ToolbarPanel (Composite parentComposite, int style) {
		coolBar = new CoolBar(parentComposite, style);
		this.parentComposite = parentComposite;

		createToolbars();
	}
	
	public void createToolbars(){
	
		GridData coolBarData = new GridData();
		coolBarData.grabExcessHorizontalSpace = true;
        coolBarData.horizontalAlignment = GridData.FILL;
        coolBar.setLayoutData(coolBarData);
		// A cool bar can change height when its items wrap, so the parent is laid out again to
		// give it the new space.
		coolBar.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				parentComposite.layout();
			}
		});

		//
		// General Shortcuts
		// 
		importToolBar = new ToolBar(coolBar, SWT.FLAT);
		
		refreshItem = new ToolItem(importToolBar, SWT.NONE);
		refreshItem.setText("Refresh");
		refreshItem.setToolTipText("Refresh this view.");
		refreshItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> ToolbarActions.refreshViews()));
		
		importItem = new ToolItem(importToolBar, SWT.NONE);
		importItem.setText("Import File");
		importItem.setToolTipText("Import a WSDL file to the WSDL Repository.");
		importItem.addSelectionListener(WsdlTabListeners.createFileImportListener(false));
		
		// Reuses the importItem field, so after construction it refers to the URL import button,
		// and no field refers to the file import button.
		importItem = new ToolItem(importToolBar, SWT.NONE);
		importItem.setText("Import URL");
		importItem.setToolTipText("Import a WSDL denoted by URL to the WSDL Repository.");
		importItem.addSelectionListener(WsdlTabListeners.createUrlImportListener(false));
		
		createServiceItem = new ToolItem(importToolBar, SWT.NONE);
		createServiceItem.setText("Create Service");
		createServiceItem.setToolTipText("Create service(s) from the selected WSDL(s).");
		createServiceItem.addSelectionListener(WsdlTabListeners.createServiceSelectionAdapter());

		// Packing first gives the toolbar its natural size. computeSize then adds the cool item's
		// own trim, and using that as the minimum stops the item from shrinking and hiding
		// buttons.
		importToolBar.pack();
		Point size = importToolBar.getSize();
		importCoolItem = new CoolItem (coolBar, 256);
		importCoolItem.setText("General Shortcuts");
		importCoolItem.setControl (importToolBar);
		Point preferred = importCoolItem.computeSize (size.x, size.y);
		importCoolItem.setMinimumSize (preferred);
		importCoolItem.setSize (preferred);

		//
		// Selected node(s) Shortcuts
		// 
		removeToolBar = new ToolBar(coolBar, SWT.FLAT);

		removeItem = new ToolItem (removeToolBar, SWT.NONE);
		removeItem.setText("Remove");
		removeItem.setToolTipText("Remove selected WSDL(s) from the WSDL Repository.");
		removeItem.addSelectionListener(WsdlTabListeners.createDeleteSelectionAdapter());
		
		removeToolBar.pack();
		// Same sizing steps as the first group, reusing the size and preferred variables.
		size = removeToolBar.getSize();
		removeCoolItem = new CoolItem(coolBar, 256);
		removeCoolItem.setText("Selected node(s) Shortcuts");
		removeCoolItem.setControl (removeToolBar);
		preferred = removeCoolItem.computeSize (size.x, size.y);
		removeCoolItem.setMinimumSize (preferred);
		removeCoolItem.setSize (preferred);
		
	}
	
}
