package flattened.gui;

import flattened.listeners.AddressFilterActions;
import flattened.listeners.HelloToggleListener;
import flattened.listeners.ListenerFactory;
import flattened.filter.ApplyListener;
import flattened.search.SearchListeners;
import flattened.discovery.SearchSelectionListener;
import flattened.icons.IconResources;
import flattened.config.ExplorerConfig;
import flattened.wsdl.WsdlTabListeners;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.util.Log;

/**
 * Builds and manages the toolbars for the main application window. There are currently 3 main toolbars;
 * An application toolbar which manages DPWS related functionality, a WSDL toolbar for managing WSDL related 
 * functionality and a GUI toolbar used for general GUI operations such as panel visibility and address filtering.
 *
 */
public class ToolbarPanel {
	
	/**
	 * These icons are reloaded on every build. Each is null when its stream is missing or cannot
	 * be decoded.
	 */
	public static Image helloIcon = null;
	public static Image helloDisabledIcon = null;
	public static Image blankIcon = null;
	public static Image filterOnIcon = null;
	public static Image filterOffIcon = null;
	
	public static CoolBar coolBar;
	private static final Listener coolBarResizeListener = ListenerFactory.coolBarResizeListener();
	
	public static ToolBar dpwsToolBar;
	/**
	 * Cool items are kept so resize() and refresh() can dispose or re-measure them.
	 */
	private static CoolItem dpwsCoolItem;
	
	public static ToolBar wsdlToolBar;
	private static CoolItem wsdlCoolItem;
	
	public static ToolBar guiToolBar;
	private static CoolItem guiCoolItem;
	
	// Popup menu elements
	public static Menu commMenu; 
	private static MenuItem commMenuItem;
	public static Composite parentComposite; 
	
	public static ToolItem proxyItem;
	public static ToolItem helloItem;
	public static ToolItem searchItem;
	public static ToolItem extraItemA;
	public static ToolItem urlImportItem;
	public static ToolItem fileImportItem;
	public static ToolItem filterItem;
	public static ToolItem searchManagerItem;
		
	// Popup menu elements
	public static Menu helloMenu; 
	private static MenuItem helloBindingsMenuItem;
	
	//unused
	public static Button unusedButton; 
	public static HelloToggleListener helloToggleListener;
	
	public static ToolItem addressFilterItem;
	public static Menu filterMenu; 
	
	


	/**
	 * Each construction replaces every static toolbar field with new widgets on the given parent.
	 */
	public ToolbarPanel(Composite parent, int style)
	{		
		coolBar = new CoolBar(parent, style);	
		parentComposite=parent;
		//Creates the toolbars
		buildToolbars();
		
	}

	/**
	 * Returns null for a null stream or undecodable image data; the SWTException is logged. A
	 * non-null stream is always closed, even on failure. The caller owns the returned Image.
	 */
	private static Image loadImage(InputStream iconStream)
	{
		Display display = DPWSExplorer3.display;
		if (iconStream == null)
			return null;

		Image icon = null;
		try
		{
			icon = new Image(display, iconStream);
		}
		catch (SWTException e) 
		{
			Log.printStackTrace(e);
		}
		finally
		{
			try 
			{
					iconStream.close();
			} 
			catch (IOException e) 
			{	
				Log.printStackTrace(e);
			}
		}

		return icon;
	}
	
	/**
	 * Leaves the item's current image unchanged when loading fails.
	 */
	private static void setToolImage(ToolItem item, InputStream iconStream)
	{
		Image icon = loadImage(iconStream);
		if (icon != null) {
			item.setImage(icon);
			item.addDisposeListener(e -> icon.dispose());
		}
	}
	
	/**
	 * Cool items are added in order DPWS, WSDL, GUI, and that order is their order in the cool
	 * bar. Icons are loaded first because the items below use them.
	 */
	private static void buildToolbars()
	{
		
		
		//load icons
		IconResources.loadToolbarIcons(ExplorerConfig.menuIconSize);
		
		
		//Filter icon part 
		helloDisabledIcon = loadImage(IconResources.helloDisabledIconStream);
		// loadImage closes each stream it reads. loadToolbarIcons must therefore run before every
		// build, including rebuilds from resize().
		helloIcon = loadImage(IconResources.helloIconStream);
		filterOnIcon = loadImage(IconResources.comFilterIconStream);
		filterOffIcon = loadImage(IconResources.comFilterDisabledIconStream);
		
		// Set size parameters in GridLayout
		GridData coolBarData = new GridData();
		coolBarData.grabExcessHorizontalSpace = true;
		coolBarData.horizontalAlignment = GridData.FILL;
		coolBar.setLayoutData(coolBarData);
		// The cool bar is kept across rebuilds, so its resize listener is added once.
		coolBar.removeListener(SWT.Resize, coolBarResizeListener);
		coolBar.addListener(SWT.Resize, coolBarResizeListener);
		
		// Create DPWS Toolbar to hold main application components ////////////////////
		dpwsToolBar = new ToolBar(coolBar, SWT.FLAT);
		
		// Create ToolItems for search toolbar +++++++++++++++++++
		searchItem = new ToolItem(dpwsToolBar, SWT.DROP_DOWN);
		searchItem.setToolTipText("Search in local network for DPWS compliant devices according to Search Manager settings.");	
		if (ExplorerConfig.showToolbarText == true)
			searchItem.setText("Search");
		searchItem.addSelectionListener(new SearchSelectionListener());
		setToolImage(searchItem, IconResources.searchIconStream);
		
		// Communication Settings popup menu
		commMenu = new Menu(dpwsToolBar.getShell(), SWT.POP_UP);
		commMenuItem = new MenuItem(commMenu, SWT.POP_UP);
		commMenuItem.setText("Communication Interfaces...");
		commMenuItem.addSelectionListener(SearchListeners.communicationInterfacesListener());

		// Create ToolItems for hello toolbar +++++++++++++++++++		
		helloItem = new ToolItem(dpwsToolBar, SWT.DROP_DOWN);
		helloItem.setToolTipText("Enable/disable handling of devices hello messages for the selected bindings.");
		if (ExplorerConfig.showToolbarText == true)
			helloItem.setText("&Hello");
		
		// Hello Bindings popup menu /////////////////////////////////////
		helloMenu = new Menu(dpwsToolBar.getShell(), SWT.POP_UP);
		helloBindingsMenuItem = new MenuItem(helloMenu, SWT.POP_UP);
		helloBindingsMenuItem.setText("Hello Bindings...");
		helloBindingsMenuItem.addSelectionListener(SearchListeners.helloBindingsListener());
		
		MenuItem helloSettingsMenuItem = new MenuItem(helloMenu, SWT.POP_UP);
		helloSettingsMenuItem.setText("Settings");
		helloSettingsMenuItem.addSelectionListener(SearchListeners.helloSettingsListener());							
		
		//create a HelloToggleListener
		helloToggleListener=new HelloToggleListener();
		// Seeds the toggle from helloEnabled. MainWindow may already have cleared that flag when
		// no hello bindings exist.
		helloToggleListener.setHelloEnabled(ExplorerConfig.helloEnabled);
		helloItem.addSelectionListener(helloToggleListener);
		
		// Create ToolItem for proxy toolbar +++++++++++++++++++
		proxyItem = new ToolItem(dpwsToolBar, SWT.CHECK);
		proxyItem.setToolTipText("Enable/disable Discovery Proxy use.");
		if (ExplorerConfig.showToolbarText == true)
			proxyItem.setText("&Proxy");
		proxyItem.setSelection(ExplorerConfig.useProxy);
		proxyItem.addSelectionListener(ListenerFactory.proxyToggleListener());
		// Selection still mirrors useProxy, but the user cannot change it while disabled.
		proxyItem.setEnabled(false);
		setToolImage(proxyItem, IconResources.proxyIconStream);
		
		// Pack DPWS toolbar and add to coolBar /////////////////
		dpwsToolBar.pack();
		// Packing gives the toolbar's preferred size. computeSize turns that into the cool item
		// size including its own trim. Using it as the minimum too keeps the cool bar from
		// shrinking the item below its toolbar.
		Point size = dpwsToolBar.getSize();
		dpwsCoolItem = new CoolItem(coolBar, SWT.H_SCROLL);
		dpwsCoolItem.setText("DPWS Shortcuts");
		dpwsCoolItem.setControl(dpwsToolBar);
		Point preferred = dpwsCoolItem.computeSize(size.x, size.y);
		dpwsCoolItem.setMinimumSize(preferred);
		dpwsCoolItem.setSize(preferred);
		
		// Create WSDL toolbar to manage file and url imports
		wsdlToolBar = new ToolBar(coolBar, SWT.FLAT);
	
		// Create ToolItem for import from file	
		fileImportItem = new ToolItem(wsdlToolBar, SWT.NONE);
		fileImportItem.setToolTipText("Import WSDL from file (create proxy service node).");
		
		if (ExplorerConfig.showToolbarText == true)
			fileImportItem.setText("File WSDL Import");
		fileImportItem.addSelectionListener(WsdlTabListeners.createFileImportListener(false));
		
		// When wsdlFileImage is set, this item gets no image here.
		if(IconResources.wsdlFileImage==null)
		{
			setToolImage(fileImportItem, IconResources.wsdlFileIconStream);
		}
		
		// Create ToolItem for import from URL	
		urlImportItem = new ToolItem(wsdlToolBar, SWT.NONE);
		urlImportItem.setToolTipText("Import WSDL from URL (create proxy service node).");
		
		if (ExplorerConfig.showToolbarText == true)
			urlImportItem.setText("URL WSDL Import");		
		urlImportItem.addSelectionListener(WsdlTabListeners.createUrlImportListener(false));		
		
		
		if(IconResources.wsdlUrlImage==null)
		{
			setToolImage(urlImportItem, IconResources.wsdlUrlIconStream);
		}
		
		// Pack WSDL toolbar and add to coolBar /////////////////
		wsdlToolBar.pack();
		size = wsdlToolBar.getSize();
		wsdlCoolItem = new CoolItem(coolBar, SWT.NONE);
		wsdlCoolItem.setText("WSDL Shortcuts");
		wsdlCoolItem.setControl(wsdlToolBar);
		preferred = wsdlCoolItem.computeSize(size.x, size.y);
		wsdlCoolItem.setMinimumSize(preferred);
		wsdlCoolItem.setSize(preferred);
		
		// Create GUI toolbar for the manager panels and the address filter
		guiToolBar = new ToolBar(coolBar, SWT.FLAT);
	
		// Create ToolItem to launch SearchManager Panel	
		searchManagerItem = new ToolItem(guiToolBar, SWT.CHECK);
		searchManagerItem.setToolTipText("Show/hide the Search Manager to configure the discovery of Devices/Services.");
		
		if (ExplorerConfig.showToolbarText == true)
			searchManagerItem.setText("&Search Manager");
		
		//set the stored state
		searchManagerItem.setSelection(ExplorerConfig.showSearchManager);
		
		//add listener
		searchManagerItem.addSelectionListener(SearchListeners.searchManagerToggleListener());
		
		if(IconResources.searchManImage==null)
		{
			setToolImage(searchManagerItem, IconResources.searchManIconStream);
		}
		
		// Create ToolItem to launch Filter Panel	
		filterItem = new ToolItem(guiToolBar, SWT.CHECK);
		filterItem.setToolTipText("Show/hide the Filter Manager to configure the display of devices/services or messages.");
		
		if (ExplorerConfig.showToolbarText == true)
			filterItem.setText("Item &Filter");
		
		//set the stored state
		filterItem.setSelection(ExplorerConfig.showFilterManager);
		
		//add listener
		filterItem.addSelectionListener(ApplyListener.filterManagerToggleListener());
		
		if(IconResources.treeFilterImage==null)
		{
			setToolImage(filterItem, IconResources.treeFilterIconStream);
		}
						
		// Create ToolItem for network filtering  ////////////////
		addressFilterItem = new ToolItem(guiToolBar, SWT.DROP_DOWN);
		addressFilterItem.setToolTipText("Configure IP Filter...");
		
		if (ExplorerConfig.showToolbarText == true)
			addressFilterItem.setText("Address Filter");		
		addressFilterItem.addSelectionListener(AddressFilterActions.addressFilterListener());
		
		
		// Communication Filter popup menu
		filterMenu = new Menu(guiToolBar.getShell(), SWT.POP_UP);
		MenuItem filterMenuItem = new MenuItem(filterMenu, SWT.POP_UP);
		filterMenuItem.setText("Configure Filter...");
		filterMenuItem.addSelectionListener(AddressFilterActions.configureFilterListener());
		
	
		// Picks the icon from the stored filter state. A null icon, when loading failed, leaves
		// the item without an image.
		addressFilterItem.setImage(ExplorerConfig.addressFilterEnabled ? filterOnIcon : filterOffIcon);
						
		// Pack GUI toolbar and add to coolBar /////////////////
		guiToolBar.pack();
		size = guiToolBar.getSize();
		guiCoolItem = new CoolItem(coolBar, SWT.NONE);
		guiCoolItem.setText("GUI Shortcuts");
		guiCoolItem.setControl(guiToolBar);
		preferred = guiCoolItem.computeSize(size.x, size.y);
		guiCoolItem.setMinimumSize(preferred);
		guiCoolItem.setSize(preferred);

	}
	
	/**
	 * Rebuilds all three toolbars on the display thread, for example after toolbar text or icon
	 * settings change. The cool bar itself is kept and reused.
	 */
	public static void resize()
	{
		//Execute the layout in the GUI thread
		DPWSExplorer3.display.syncExec(new Runnable(){		
		
			public void run(){
				
				searchItem.dispose();
				proxyItem.dispose();
				
				fileImportItem.dispose();
				urlImportItem.dispose();
				
				searchManagerItem.dispose();	
				filterItem.dispose();
				
				// Disposing a CoolItem does not dispose its control, so the toolbars are disposed
				// explicitly. Items not disposed above go with their toolbar.
				dpwsToolBar.dispose();
				wsdlToolBar.dispose();
				guiToolBar.dispose();

				dpwsCoolItem.dispose();
				wsdlCoolItem.dispose();
				guiCoolItem.dispose();

				// The popup menus hang on the shell and the icons below are reloaded, so the old
				// ones are freed.
				commMenu.dispose();
				helloMenu.dispose();
				filterMenu.dispose();
				for (Image icon : new Image[] { helloDisabledIcon, helloIcon, filterOnIcon, filterOffIcon })
					if (icon != null)
						icon.dispose();
				
				//rebuild
				buildToolbars();
				
				//recompute sizes
				refresh();

			}
			
		});
	}
	
	/**
	 * Called from resize() while already on the display thread. There syncExec runs the block
	 * directly instead of queueing it.
	 */
	public static void refresh()
	{
		//Execute the layout in the GUI thread
		DPWSExplorer3.display.syncExec(new Runnable(){		
					
			public void run(){

				//Pack DPWS toolbar and add to coolBar /////////////////
				dpwsToolBar.pack();
				Point sizeDPWS = dpwsToolBar.getSize();
				
				Point preferred = dpwsCoolItem.computeSize(sizeDPWS.x, sizeDPWS.y);
				dpwsCoolItem.setMinimumSize(preferred);
				dpwsCoolItem.setSize(preferred);
				
				//Pack WSDL toolbar and add to coolBar /////////////////
				wsdlToolBar.pack();
				Point sizeWSDL = wsdlToolBar.getSize();
				
				preferred= wsdlCoolItem.computeSize(sizeWSDL.x, sizeWSDL.y);
				wsdlCoolItem.setMinimumSize(preferred);
				wsdlCoolItem.setSize(preferred);
														
				//Pack GUI toolbar and add to coolBar /////////////////
				guiToolBar.pack();
				Point sizeGUI = guiToolBar.getSize();
				
				// Same sizing rule as in buildToolbars. The minimum is reset too, so a narrower
				// toolbar no longer keeps its old width.
				preferred= guiCoolItem.computeSize(sizeGUI.x, sizeGUI.y);
				guiCoolItem.setMinimumSize(preferred);
				guiCoolItem.setSize(preferred);
				
				//refresh the entire coolBar
				coolBar.pack();

			}	
		});	
		
	}
}
