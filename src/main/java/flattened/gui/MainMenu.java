package flattened.gui;

import flattened.listeners.ListenerFactory;
import flattened.config.ExplorerConfig;
import flattened.filter.ApplyListener;
import flattened.search.SearchListeners;
import flattened.tree.TreeViewHelper;
import flattened.wsdl.WsdlTabListeners;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.minovel.jmeds.explorer3.DPWSExplorer3;

/**
 *         This class represents the main menu of the GUI.
 */
public class MainMenu {

	// Menu structure
	// --> File
	// -------> Save Configuration
	// -------> ----------
	// -------> Exit

	// --> Device
	// -------> Remove Node(s)
	// -------> Expand tree
	// -------> Collapse tree
	// -------> Expand child
	// -------> Collapse child
	// -------> Reset

	// --> View
	// -------> Refresh Device View
	// -------> Clear Device View
	// -------> ----------
	// -------> Manager
	// ----------> Filter Manager
	// ----------> Search Manager
	// -------> Tabs
	// ----------> Debug Management Tab
	// ----------> WSDL Repository Management
	// ----------> Security Management Tab
	// -------> Device View Icons
	// ----------> 16x16
	// ----------> 24x24
	// ----------> 32x32
	// -------> Menu Icons
	// ----------> Icon Dimension
	// --------------> 16x16
	// --------------> 24x24
	// --------------> 32x32
	// ----------> Show Icon Text

	// --> DPWS
	// -------> Search in network
	// -------> Add device
	// ----------> By UUID
	// ----------> By UUID and Address
	// -------> ----------
	// -------> WSDL Import
	// ----------> File
	// ----------> URL
	// -------> ----------
	// -------> Probe Device(s) [TCP]
	// -------> Resolve Device(s)
	// -------> ----------
	// -------> DPWS Version
	// ----------> DPWS2006
	// ----------> DPWS1.1
	// -------> JMEDS Properties ...

	// --> Extras
	// -------> Start Device(s)...
	// -------> Add Plugin
	// ----------> Load Plugin...
	// ----------> Create and Load Plugin...
	// -------> ----------
	// -------> Show System Properties ...
	// -------> Preferences ...

	// --> Help
	// -------> Help Contents
	// -------> License information
	// -------> About

	public MainMenu(Shell shell, int style) {
		// Builds the whole menu bar at construction. The style must include SWT.BAR, because
		// buildMenu installs this menu with setMenuBar, which SWT rejects for any other kind of
		// menu or for a menu from a different shell. DPWSExplorer3.shell must therefore already be
		// set to the shell passed here.
		menuBar = new Menu(shell, style);
		buildMenu();
	}

	/**
	 * Creation order sets display order. SWT appends each MenuItem to its parent menu, so moving a
	 * block moves the entry. Every item handle goes into a static field, so building a second
	 * MainMenu replaces the handles that other classes read.
	 */
	private void buildMenu() {
		// The bar can be installed before it is filled. Items added afterwards appear without any
		// further call.
		DPWSExplorer3.shell.setMenuBar(menuBar);

		// File
		MenuItem menuItemFile = new MenuItem(menuBar, SWT.CASCADE);
		menuItemFile.setText("File");

		// File -> Sub Menu
		Menu menuFile = new Menu(menuItemFile);

		// File -> Save
		saveConfigItem = new MenuItem(menuFile, SWT.CASCADE);
		// The text after the tab is only the shortcut label shown in the menu. setAccelerator does
		// the actual key binding, so change both together.
		saveConfigItem.setText("Save Configuration\tF5");
		saveConfigItem.setAccelerator(SWT.F5);
		saveConfigItem.addSelectionListener(ListenerFactory.createSaveConfigListener());

		// Separator
		new MenuItem(menuFile, SWT.SEPARATOR);

		// File -> Exit
		exitItem = new MenuItem(menuFile, SWT.CASCADE);
		exitItem.setText("Exit\tAlt+F4");
		exitItem.setAccelerator(SWT.ALT | SWT.F4);
		exitItem.addSelectionListener(ListenerFactory.createExitListener());

		// Assign sub menu items
		menuItemFile.setMenu(menuFile);

		// Device
		MenuItem menuItemDevice = new MenuItem(menuBar, SWT.CASCADE);
		menuItemDevice.setText("Device");
		// The arm listener runs each time the Device title is armed, which happens before its
		// dropdown is shown.
		menuItemDevice.addArmListener(ListenerFactory.createDeviceMenuArmListener());

		// Device -> Sub Menu
		Menu menuDevice = new Menu(menuItemDevice);

		// Device -> Remove Node
		removeNodeItem = new MenuItem(menuDevice, SWT.CASCADE);
		removeNodeItem.setText("Remove Node(s)\tCtrl+D");
		// An accelerator is a modifier mask combined by bitwise OR with a key, here a character.
		removeNodeItem.setAccelerator(SWT.CTRL | 'D');
		removeNodeItem.addSelectionListener(TreeViewHelper.createRemoveNodesListener());

		// Device -> Expand tree
		expandTreeItem = new MenuItem(menuDevice, SWT.CASCADE);
		expandTreeItem.setText("Expand tree\tAlt+Cursor Right");
		expandTreeItem.setAccelerator(SWT.ALT | SWT.ARROW_RIGHT);
		expandTreeItem.addSelectionListener(TreeViewHelper.createExpandTreeListener());

		// Device -> Collapse tree
		collapseTreeItem = new MenuItem(menuDevice, SWT.CASCADE);
		collapseTreeItem.setText("Collapse tree\tAlt+Cursor Left");
		collapseTreeItem.setAccelerator(SWT.ALT | SWT.ARROW_LEFT);
		collapseTreeItem.addSelectionListener(TreeViewHelper.createCollapseTreeListener());

		// Device -> Expand child
		expandChildItem = new MenuItem(menuDevice, SWT.CASCADE);
		expandChildItem.setText("Expand child\tCtrl+Cursor Right");
		expandChildItem.setAccelerator(SWT.CTRL | SWT.ARROW_RIGHT);
		expandChildItem.addSelectionListener(TreeViewHelper.createExpandChildListener());

		// Device -> Collapse child
		collapseChildItem = new MenuItem(menuDevice, SWT.CASCADE);
		collapseChildItem.setText("Collapse child\tCtrl+Cursor Left");
		collapseChildItem.setAccelerator(SWT.CTRL | SWT.ARROW_LEFT);
		collapseChildItem.addSelectionListener(TreeViewHelper.createCollapseChildListener());

		// Device -> Reset
		resetItem = new MenuItem(menuDevice, SWT.CASCADE);
		resetItem.setText("Reset\tCtrl+R");
		resetItem.setAccelerator(SWT.CTRL | 'R');
		resetItem.addSelectionListener(TreeViewHelper.createResetListener());

		// Assign sub menu items
		menuItemDevice.setMenu(menuDevice);

		// View
		viewMenuItem = new MenuItem(menuBar, SWT.CASCADE);
		viewMenuItem.setText("View");

		// View -> Sub Menu
		Menu menuView = new Menu(viewMenuItem);

		// View -> Refresh Tree
		refreshDeviceViewItem = new MenuItem(menuView, SWT.CASCADE);
		refreshDeviceViewItem.setText("Refresh Device View");
		refreshDeviceViewItem.addSelectionListener(TreeViewHelper.createRefreshDeviceViewListener());

		// View -> Clear Tree
		clearDeviceViewItem = new MenuItem(menuView, SWT.CASCADE);
		clearDeviceViewItem.setText("Clear Device View\tAlt+C");
		clearDeviceViewItem.setAccelerator(SWT.ALT | 'C');
		clearDeviceViewItem.addSelectionListener(TreeViewHelper.createClearDeviceViewListener());

		// Separator
		new MenuItem(menuView, SWT.SEPARATOR);

		// View -> Manager -> Sub Menu
		managerMenuItem = new MenuItem(menuView, SWT.CASCADE);
		managerMenuItem.setText("Manager");

		Menu menuManager = new Menu(managerMenuItem);

		// View -> Manager -> Filter Manager
		filterManagerItem = new MenuItem(menuManager, SWT.CASCADE | SWT.CHECK);
		// Only the initial tick comes from ExplorerConfig here. Later toggles go through the
		// listener.
		filterManagerItem.setText("Filter Manager\tALT+F"); //$NON-NLS-1$
		filterManagerItem.setAccelerator(SWT.ALT | 'F');
		filterManagerItem.setSelection(ExplorerConfig.showFilterManager);
		filterManagerItem.addSelectionListener(ApplyListener.createFilterManagerListener());

		// View -> Manager -> Search Manager
		searchManagerItem = new MenuItem(menuManager, SWT.CASCADE | SWT.CHECK);
		searchManagerItem.setText("Search Manager\tALT+S"); //$NON-NLS-1$
		searchManagerItem.setAccelerator(SWT.ALT | 'S');
		searchManagerItem.setSelection(ExplorerConfig.showSearchManager);
		searchManagerItem.addSelectionListener(SearchListeners.createSearchManagerListener());

		// Assign sub menu items
		managerMenuItem.setMenu(menuManager);

		// View -> Tabs -> Sub Menu ...
		tabsMenuItem = new MenuItem(menuView, SWT.CASCADE);
		tabsMenuItem.setText("Tabs");

		Menu menuTab = new Menu(tabsMenuItem);

		// View -> Tabs -> Debug Management Tab
		debugTabItem = new MenuItem(menuTab, SWT.CASCADE | SWT.CHECK);
		debugTabItem.setText("Debug Management Tab");
		debugTabItem.setSelection(ExplorerConfig.showDebugTab);
		debugTabItem.addSelectionListener(ListenerFactory.createDebugTabListener());

		// View -> Tabs -> WSDL Repository Management Tab
		wsdlRepositoryTabItem = new MenuItem(menuTab, SWT.CASCADE | SWT.CHECK);
		wsdlRepositoryTabItem.setText("WSDL Repository Management Tab");
		wsdlRepositoryTabItem.setSelection(ExplorerConfig.wsdlRepositoryOpen);
		wsdlRepositoryTabItem.addSelectionListener(ListenerFactory.createWsdlRepositoryTabListener());

		// View -> Tabs -> Security Management Tab
		if (ExplorerConfig.securityEnabled) {
			addSecurityTabItem(menuTab);
		}

		// Assign sub menu items
		tabsMenuItem.setMenu(menuTab);

		// View -> Device View Icons
		MenuItem menuItemDeviceViewIconDimension = new MenuItem(menuView,
				SWT.CASCADE);
		menuItemDeviceViewIconDimension.setText("Device View Icons");

		Menu menuDeviceViewIconDimension = new Menu(
				menuItemDeviceViewIconDimension);

		// View -> Device View Icons -> 16x16
		deviceIcon16Item = new MenuItem(menuDeviceViewIconDimension, SWT.CASCADE | SWT.RADIO);
		deviceIcon16Item.setText("16x16");
		deviceIcon16Item.setSelection(ExplorerConfig.deviceViewIconSize == 16);
		deviceIcon16Item.addSelectionListener(TreeViewHelper.createDeviceIconSizeListener(16));

		// View -> Device View Icons -> 24x24
		deviceIcon24Item = new MenuItem(menuDeviceViewIconDimension, SWT.CASCADE | SWT.RADIO);
		deviceIcon24Item.setText("24x24");
		deviceIcon24Item.setSelection(ExplorerConfig.deviceViewIconSize == 24);
		deviceIcon24Item.addSelectionListener(TreeViewHelper.createDeviceIconSizeListener(24));

		// View -> Device View Icons -> 32x32
		deviceIcon32Item = new MenuItem(menuDeviceViewIconDimension, SWT.CASCADE | SWT.RADIO);
		deviceIcon32Item.setText("32x32");
		deviceIcon32Item.setSelection(ExplorerConfig.deviceViewIconSize == 32);
		deviceIcon32Item.addSelectionListener(TreeViewHelper.createDeviceIconSizeListener(32));

		// Assign sub menu items
		menuItemDeviceViewIconDimension.setMenu(menuDeviceViewIconDimension);

		// View -> Menu Icons
		MenuItem menuItemMenuIcons = new MenuItem(menuView,
				SWT.CASCADE);
		menuItemMenuIcons.setText("Menu Icons");

		Menu menuMenuIcons = new Menu(menuItemMenuIcons);

		// View -> Menu Icons -> Icon Dimension
		iconDimensionItem = new MenuItem(menuMenuIcons, SWT.CASCADE);
		// This item is created before Show Icon Text, so it is listed first. Its own submenu is
		// attached at the end of this block.
		iconDimensionItem.setText("Icon Dimension");

		// View -> Menu Icons -> Show Icon Text
		showIconTextItem = new MenuItem(menuMenuIcons, SWT.CASCADE | SWT.CHECK);
		showIconTextItem.setText("Show Icon Text");
		showIconTextItem.setSelection(ExplorerConfig.showToolbarText);
		showIconTextItem.addSelectionListener(TreeViewHelper.createShowIconTextListener());

		// Same radio rule as the device icons, checked against menuIconSize.
		Menu menuMenuIconDimension = new Menu(iconDimensionItem);

		// View -> Menu Icons -> Menu Icon Dimension -> 16x16
		menuIcon16Item = new MenuItem(menuMenuIconDimension, SWT.CASCADE | SWT.RADIO);
		menuIcon16Item.setText("16x16");
		menuIcon16Item.setSelection(ExplorerConfig.menuIconSize == 16);
		menuIcon16Item.addSelectionListener(TreeViewHelper.createMenuIconSizeListener(16));

		// View -> Menu Icons -> Menu Icon Dimension -> 24x24
		menuIcon24Item = new MenuItem(menuMenuIconDimension, SWT.CASCADE | SWT.RADIO);
		menuIcon24Item.setText("24x24");
		menuIcon24Item.setSelection(ExplorerConfig.menuIconSize == 24);
		menuIcon24Item.addSelectionListener(TreeViewHelper.createMenuIconSizeListener(24));

		// View -> Menu Icons -> Menu Icon Dimension -> 32x32
		menuIcon32Item = new MenuItem(menuMenuIconDimension, SWT.CASCADE | SWT.RADIO);
		menuIcon32Item.setText("32x32");
		menuIcon32Item.setSelection(ExplorerConfig.menuIconSize == 32);
		menuIcon32Item.addSelectionListener(TreeViewHelper.createMenuIconSizeListener(32));

		// Both cascades are wired only after all their items exist, with the inner one first.
		iconDimensionItem.setMenu(menuMenuIconDimension);
		menuItemMenuIcons.setMenu(menuMenuIcons);

		// Assign sub menu items
		viewMenuItem.setMenu(menuView);

		// DPWS
		MenuItem menuItemDPWS = new MenuItem(menuBar, SWT.CASCADE);
		menuItemDPWS.setText("DPWS");
		menuItemDPWS.addArmListener(ListenerFactory.createDpwsMenuArmListener());

		// DPWS -> Sub Menu
		Menu menuDPWS = new Menu(menuItemDPWS);

		// --> Search in network
		searchNetworkItem = new MenuItem(menuDPWS, SWT.CASCADE);
		searchNetworkItem.setText("Search in network\tCtrl+S");
		searchNetworkItem.setAccelerator(SWT.CTRL | 'S');
		searchNetworkItem.addSelectionListener(SearchListeners.createSearchNetworkListener());

		// --> Add device
		MenuItem menuItemAddDevice = new MenuItem(menuDPWS, SWT.CASCADE);
		menuItemAddDevice.setText("Add device"); //$NON-NLS-1$
		menuItemAddDevice.setEnabled(true);
		
		// Add device -> Sub Menu
		Menu menuAddDevice = new Menu(menuItemDPWS);
		
		// --> Import UUID
		addByUuidItem = new MenuItem(menuAddDevice, SWT.CASCADE);
		addByUuidItem.setText("By UUID..."); //$NON-NLS-1$
		addByUuidItem.addSelectionListener(SearchListeners.createAddByUuidListener());
		
		// --> Import UUID and Address
		addByUuidAddressItem = new MenuItem(menuAddDevice, SWT.CASCADE);
		addByUuidAddressItem.setText("By UUID and Address..."); //$NON-NLS-1$
		addByUuidAddressItem.addSelectionListener(SearchListeners.createAddByUuidAndAddressListener());
		
		menuItemAddDevice.setMenu(menuAddDevice);

		// Separator
		new MenuItem(menuDPWS, SWT.SEPARATOR);

		// WSDL Import
		MenuItem menuItemWSDLImport = new MenuItem(menuDPWS,
				SWT.CASCADE);
		menuItemWSDLImport.setText("WSDL Import");

		// WSDL Import -> Sub Menu
		Menu menuWSDLImport = new Menu(menuItemWSDLImport);

		// WSDL Import -> File
		importFileItem = new MenuItem(menuWSDLImport, SWT.CASCADE);
		importFileItem.setText("File...\tCtrl+I"); //$NON-NLS-1$
		importFileItem.setAccelerator(SWT.CTRL | 'I');
		importFileItem.addSelectionListener(WsdlTabListeners.createFileImportListener(false));

		// WSDL Import -> URL
		importUrlItem = new MenuItem(menuWSDLImport, SWT.CASCADE);
		importUrlItem.setText("URL...\tCtrl+U"); //$NON-NLS-1$
		importUrlItem.setAccelerator(SWT.CTRL | 'U');
		importUrlItem.addSelectionListener(WsdlTabListeners.createUrlImportListener(false));

		// Assign sub menu items
		menuItemWSDLImport.setMenu(menuWSDLImport);

		// Separator
		new MenuItem(menuDPWS, SWT.SEPARATOR);

		// --> Probe M
		probeDevicesItem = new MenuItem(menuDPWS, SWT.CASCADE);
		probeDevicesItem.setText("Probe Device(s) [TCP]");
		probeDevicesItem.addSelectionListener(ListenerFactory.createProbeDevicesListener());
		// Probe and Resolve start disabled. The fields are public, so other code can enable them.
		probeDevicesItem.setEnabled(false);

		// --> Resolve M
		resolveDevicesItem = new MenuItem(menuDPWS, SWT.CASCADE);
		resolveDevicesItem.setText("Resolve Device(s)");
		resolveDevicesItem.addSelectionListener(TreeViewHelper.createResolveDevicesListener());
		resolveDevicesItem.setEnabled(false);

		// Separator
		new MenuItem(menuDPWS, SWT.SEPARATOR);

		// DPWS version
		MenuItem menuItemDPWSVersion = new MenuItem(menuDPWS,
				SWT.CASCADE);
		menuItemDPWSVersion.setText("DPWS Version");
		menuItemDPWSVersion.setEnabled(true);

		// Same pattern as the Add device submenu: this menu is created from the DPWS title item
		// and placed by the setMenu call below.
		Menu menuDPWSVersion = new Menu(menuItemDPWS);
		// DPWSVersion -> DPWS2006
		dpws2006Item = new MenuItem(menuDPWSVersion, SWT.CASCADE | SWT.CHECK);
		dpws2006Item.setText("DPWS2006");
		dpws2006Item.setSelection(ExplorerConfig.useDpws2006);
		dpws2006Item.addSelectionListener(ListenerFactory.createDpwsVersionListener(
				ExplorerConfig.dpws2006Version,
				1));

		// DPWSVersion -> DPWS11
		dpws11Item = new MenuItem(menuDPWSVersion, SWT.CASCADE | SWT.CHECK);
		dpws11Item.setText("DPWS1.1");
		dpws11Item.setSelection(ExplorerConfig.useDpws11);
		dpws11Item.addSelectionListener(ListenerFactory.createDpwsVersionListener(
				ExplorerConfig.dpws11Version,
				2));

		// Assign sub menu items
		menuItemDPWSVersion.setMenu(menuDPWSVersion);

		// JMEDS properties ...
		jmedsPropertiesItem = new MenuItem(menuDPWS, SWT.CASCADE);
		jmedsPropertiesItem.setText("JMEDS Properties ...");
		jmedsPropertiesItem.setEnabled(true);
		jmedsPropertiesItem.addSelectionListener(ListenerFactory.createJmedsPropertiesListener());

		// Assign sub menu items
		menuItemDPWS.setMenu(menuDPWS);

		// Extras
		MenuItem menuItemExtras = new MenuItem(menuBar, SWT.CASCADE);
		menuItemExtras.setText("Extras");

		// Extras -> Sub Menu
		Menu menuExtras = new Menu(menuItemExtras);

		// Extras -> Start Device(s)...
		startDevicesItem = new MenuItem(menuExtras, SWT.NONE);
		startDevicesItem.setText("Start Device(s)...");
		startDevicesItem.addSelectionListener(TreeViewHelper.createStartDevicesListener());
		startDevicesItem.setEnabled(true);

		// Extras -> Add Plugin
		MenuItem menuItemAddPlugin = new MenuItem(menuExtras, SWT.CASCADE);
		menuItemAddPlugin.setText("Add plugin");
		menuItemAddPlugin.setEnabled(true);

		// Same pattern again: this menu is created from the Extras title item and placed by
		// setMenu.
		Menu menuLoadPlugin = new Menu(menuItemExtras);

		// Extras -> Add Plugin -> Load Plugin
		loadPluginItem = new MenuItem(menuLoadPlugin, SWT.CASCADE);
		loadPluginItem.setText("Load Plugin ...");
		loadPluginItem.addSelectionListener(TreeViewHelper.createLoadPluginListener());

		// Extras -> Add Plugin -> Create And Load Plugin
		createLoadPluginItem = new MenuItem(menuLoadPlugin, SWT.CASCADE);
		createLoadPluginItem.setText("Create and Load Plugin ...");
		createLoadPluginItem.addSelectionListener(TreeViewHelper.createCreateAndLoadPluginListener());

		// Assign sub menu items
		menuItemAddPlugin.setMenu(menuLoadPlugin);

		// Separator
		new MenuItem(menuExtras, SWT.SEPARATOR);

		// Extras -> Show System Properties
		showSystemPropertiesItem = new MenuItem(menuExtras, SWT.CASCADE);
		showSystemPropertiesItem.setText("Show System Properties...");
		showSystemPropertiesItem.addSelectionListener(ListenerFactory.createSystemPropertiesListener());

		// Extras -> Preferences ...
		preferencesItem = new MenuItem(menuExtras, SWT.CASCADE);
		preferencesItem.setText("Preferences...");
		preferencesItem.setEnabled(true);
		preferencesItem.addSelectionListener(ListenerFactory.createPreferencesListener());

		// Assign sub menu items
		menuItemExtras.setMenu(menuExtras);

		// Help
		MenuItem menuItemHelp = new MenuItem(menuBar, SWT.CASCADE);
		menuItemHelp.setText("Help");

		// Help -> Sub Menu
		Menu menuHelp = new Menu(menuItemHelp);

		// Help -> Help Contents
		helpContentsItem = new MenuItem(menuHelp, SWT.CASCADE);
		helpContentsItem.setText("Help contents...\tF1");
		helpContentsItem.setAccelerator(SWT.F1);
		helpContentsItem.addSelectionListener(ListenerFactory.createHelpContentsListener());

		// Help -> License Information
		helpLicenseItem = new MenuItem(menuHelp, SWT.CASCADE);
		helpLicenseItem.setText("License information...\tAlt+L");
		helpLicenseItem.setAccelerator(SWT.ALT | 'L');
		helpLicenseItem.addSelectionListener(ListenerFactory.createLicenseListener());

		// Help -> About
		aboutItem = new MenuItem(menuHelp, SWT.CASCADE);
		aboutItem.setText("About...\tAlt+A");
		aboutItem.setAccelerator(SWT.ALT | 'A');
		aboutItem.addSelectionListener(ListenerFactory.createAboutListener());

		// Assign sub menu items
		menuItemHelp.setMenu(menuHelp);
	}

	/**
	 * View -> Tabs -> Security Management Tab. SessionManager.enableSecureMode adds it to a menu
	 * built while security was off.
	 */
	public static void addSecurityTabItem(Menu menuTab) {
		securityTabItem = new MenuItem(menuTab, SWT.CASCADE | SWT.CHECK);
		securityTabItem.setText("Security Management Tab");
		securityTabItem.setSelection(ExplorerConfig.showSecurityManagerTab);
		securityTabItem.addSelectionListener(ListenerFactory.createSecurityTabListener());
	}

	/**
	 * Only the bar itself belongs to the instance. All item handles below are static.
	 */
	private final Menu menuBar;

	/* [GUI] File */
	private static MenuItem exitItem;
	private static MenuItem saveConfigItem;

	public static MenuItem refreshDeviceViewItem;
	public static MenuItem clearDeviceViewItem;
	public static MenuItem removeNodeItem;
	public static MenuItem expandTreeItem;
	public static MenuItem collapseTreeItem;
	public static MenuItem expandChildItem;
	public static MenuItem collapseChildItem;
	public static MenuItem resetItem;

	public static MenuItem createLoadPluginItem;
	public static MenuItem loadPluginItem;
	public static MenuItem viewMenuItem;
	public static MenuItem managerMenuItem;
	public static MenuItem tabsMenuItem;

	private static MenuItem searchNetworkItem;
	private static MenuItem addByUuidItem;
	private static MenuItem addByUuidAddressItem;
	public static MenuItem dpws2006Item;
	public static MenuItem dpws11Item;
	public static MenuItem spareItemW;
	private static MenuItem importFileItem;
	private static MenuItem importUrlItem;
	public static MenuItem probeDevicesItem;
	public static MenuItem resolveDevicesItem;
	public static MenuItem spareItemB;
	public static MenuItem spareItemC;
	public static MenuItem spareItemD;

	public static MenuItem refreshDeviceViewItemAlt;
	public static MenuItem spareItemF;
	public static MenuItem spareItemG;
	public static MenuItem spareItemH;
	public static MenuItem debugTabItem;
	public static MenuItem wsdlRepositoryTabItem;
	public static MenuItem securityTabItem;
	public static MenuItem spareItemL;

	private static MenuItem helpContentsItem;
	private static MenuItem jmedsPropertiesItem;
	private static MenuItem startDevicesItem;
	private static MenuItem showSystemPropertiesItem;
	public static MenuItem filterManagerItem;
	public static MenuItem searchManagerItem;
	private static MenuItem deviceIcon16Item;
	private static MenuItem deviceIcon24Item;
	private static MenuItem deviceIcon32Item;
	private static MenuItem menuIcon16Item;
	private static MenuItem menuIcon24Item;
	private static MenuItem menuIcon32Item;
	private static MenuItem showIconTextItem;
	private static MenuItem iconDimensionItem;
	private static MenuItem preferencesItem;
	private static MenuItem helpLicenseItem;
	private static MenuItem aboutItem;
}
