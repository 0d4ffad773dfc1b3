package flattened.search;

import flattened.config.ExplorerConfig;
import flattened.gui.MainWindow;
import flattened.memento.SearchOptions;
import flattened.memento.TypeOption;
import flattened.searchitems.DeviceScopeItem;
import flattened.searchitems.DeviceTypeItem;
import flattened.searchitems.ServiceTypeItem;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.minovel.jmeds.util.Log;

/**
 * Holds the search mode radio buttons and the list of search parameter items; only one instance is
 * built, through create().
 */
public class SearchPanel extends Composite {
	public GridData layoutData;
	public Group searchGroup;
	private Composite itemsComposite;
	/**
	 * Static so setItemTypes can stay static; it is null until create() has run, so setItemTypes
	 * must not be called earlier.
	 */
	private static Combo paramItemCombo;
	// The found search parameter items.
	public Vector<SearchParameterItem> items = new Vector<SearchParameterItem>();
	// The names of search parameter items.
	private static final String deviceTypeName = "Device Type";
	private static final String serviceTypeName = "Service Type";
	private static final String deviceScopeName = "Device Scope";
	// List of all search parameter items.
	private static final String[] allItemNames = { deviceTypeName,
			serviceTypeName, deviceScopeName };
	// Item types offered while a device scope item exists.
	private static final String[] reducedItemNames = { deviceTypeName,
			serviceTypeName };
	// An instance of the main search panel in search manager.
	public static volatile SearchPanel instance = null;
	
	// Main Search Composite Constructor
	private SearchPanel(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Blocks the caller, polling every 500 ms, until create() has set the instance; called before
	 * create() on the UI thread it never returns.
	 */
	public static SearchPanel getInstance() {
		while (instance == null)
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				Log.printStackTrace(e1);
			}
		return instance;
	}

	/**
	 * Synchronized so concurrent callers build at most one panel; later calls are ignored and keep
	 * the first parent and style.
	 */
	public static synchronized void create(Composite parent, int style) {
		if (instance == null) {
			// The panel is published only once its controls exist.
			SearchPanel panel = new SearchPanel(parent, style);
			panel.createControls();
			instance = panel;
		}
	}
	
	private void createControls() {
		
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		layoutData.verticalIndent = 2;
		layoutData.horizontalIndent = 2;
		setLayoutData(layoutData);

		GridLayout thisLayout = new GridLayout();
		setLayout(thisLayout);

		// The search manager group composite
		searchGroup = new Group(this, SWT.NONE);
		GridLayout groupSearchManagerLayout = new GridLayout();
		groupSearchManagerLayout.marginLeft = 5;
		groupSearchManagerLayout.marginHeight = 0;
		groupSearchManagerLayout.verticalSpacing = 0;
		groupSearchManagerLayout.numColumns = 3;
		searchGroup.setLayout(groupSearchManagerLayout);
		GridData groupSearchManagerLData = new GridData();
		groupSearchManagerLData.grabExcessVerticalSpace = true;
		groupSearchManagerLData.grabExcessHorizontalSpace = true;
		groupSearchManagerLData.horizontalAlignment = SWT.FILL;
		groupSearchManagerLData.verticalAlignment = GridData.FILL;
		searchGroup.setLayoutData(groupSearchManagerLData);
		searchGroup.setText("Search Manager");

		// The mode composite
		Composite composite = new Composite(searchGroup, SWT.BORDER);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		composite.setLayout(layout);
		Label lblSearchType = new Label(composite, SWT.NONE);
		lblSearchType.setText("Search");
		Button btnDevice = new Button(composite, SWT.RADIO);
		btnDevice.setText("Device");
		// The radio buttons mirror ExplorerConfig.searchType, where 0 selects Device and 1 selects
		// Service.
		btnDevice.setSelection(ExplorerConfig.searchType == 0);
		btnDevice.addSelectionListener(SearchListeners
				.typeListener(0));
		Button btnService = new Button(composite, SWT.RADIO);
		btnService.setText("Service");
		btnService.setSelection(ExplorerConfig.searchType == 1);
		btnService.addSelectionListener(SearchListeners
				.typeListener(1));

		// The parameter items composite
		itemsComposite = new Composite(searchGroup, SWT.BORDER);
		GridLayout itemsCompositeLayout = new GridLayout();
		itemsCompositeLayout.numColumns = 4;
		GridData itemsCompositeLData = new GridData();
		itemsCompositeLData.grabExcessHorizontalSpace = true;
		itemsCompositeLData.horizontalAlignment = SWT.FILL;
		itemsComposite.setLayoutData(itemsCompositeLData);
		itemsComposite.setLayout(itemsCompositeLayout);
		
		// The item type selector label.
		Label labelParameterItem = new Label(itemsComposite, SWT.NONE);
		labelParameterItem.setText("Parameter Item:");
		// The item type selector combo.
		GridData comboParameterLData = new GridData();
		comboParameterLData.grabExcessHorizontalSpace = true;
		comboParameterLData.horizontalAlignment = GridData.FILL;
		paramItemCombo = new Combo(itemsComposite, SWT.READ_ONLY);
		paramItemCombo.setLayoutData(comboParameterLData);
		// setItems replaces the combo's contents and clears its selection, so select(0) has to
		// follow it.
		setItemTypes(true);
		paramItemCombo.setToolTipText("Select Type of Parameter Item.");
		paramItemCombo.select(0);
		// The item add button.
		Button buttonAddParameterItem = new Button(itemsComposite, SWT.PUSH
				| SWT.CENTER);
		buttonAddParameterItem.setText("+");
		buttonAddParameterItem.setToolTipText("Add ParameterItem currently "
				+ "selected in the ParameterItem combobox.");
		buttonAddParameterItem.addSelectionListener(SearchListeners.addItemListener(
				this, paramItemCombo));
		// The clear button.
		Button buttonClearAllParameterItems = new Button(itemsComposite,
				SWT.PUSH | SWT.CENTER);
		buttonClearAllParameterItems.setText("Clear all");
		buttonClearAllParameterItems.setToolTipText("Remove all parameter items.");
		buttonClearAllParameterItems.addSelectionListener(SearchListeners
				.clearItemsListener(this));
		
		restoreParameterItems();
		layout();
	}

	/**
	 * Rebuilds the items saved with the configuration. Each new item registers itself under its
	 * own hashCode, so the saved entries are taken out of the tables first.
	 */
	private void restoreParameterItems() {
		Vector<TypeOption> deviceTypes = new Vector<TypeOption>(ExplorerConfig.smDeviceTypes.values());
		Vector<TypeOption> serviceTypes = new Vector<TypeOption>(ExplorerConfig.smServiceTypes.values());
		Vector<SearchOptions> scopes = new Vector<SearchOptions>(ExplorerConfig.smScopes.values());
		ExplorerConfig.smDeviceTypes.clear();
		ExplorerConfig.smServiceTypes.clear();
		ExplorerConfig.smScopes.clear();
		for (TypeOption option : deviceTypes)
			restoreParameterItem(new DeviceTypeItem(searchGroup, SWT.NONE, option.type));
		for (TypeOption option : serviceTypes)
			restoreParameterItem(new ServiceTypeItem(searchGroup, SWT.NONE, option.type));
		// Only one device scope item may exist.
		for (SearchOptions option : scopes) {
			restoreParameterItem(new DeviceScopeItem(searchGroup, SWT.NONE, option.matchAlgorithm, option.scope));
			setItemTypes(false);
			break;
		}
	}

	private void restoreParameterItem(SearchParameterItem item) {
		if (items.size() > 0)
			items.lastElement().setAndVisible(true);
		items.add(item);
	}

	//
	// search parameter item manager
	//
	public void addParameterItem(String sSearchParamItemName) {

		// An unknown name leaves item null, and that null is still added to items, where a later
		// call on it would fail.
		SearchParameterItem item = null;

		// Create new controls and default values
		if (sSearchParamItemName.equals(serviceTypeName))
			item = new ServiceTypeItem(searchGroup, SWT.NONE, null);
		else if (sSearchParamItemName.equals(deviceTypeName))
			item = new DeviceTypeItem(searchGroup, SWT.NONE, null);
		else if (sSearchParamItemName.equals(deviceScopeName)) {
			// Only one device scope item may exist, so the combo is reduced to the other two types
			// until that item is removed.
			item = new DeviceScopeItem(searchGroup, SWT.NONE, null, null);
			setItemTypes(false);
		}

		// Make previous "and" visible
		int size = items.size();
		// Every item but the last shows its "AND" label; the new item starts with its label
		// hidden.
		if (size > 0)
			items.get(size - 1).setAndVisible(true);

		items.add(item);
		
		// Update gui
		searchGroup.layout();
		// The main window is laid out again because the group's height changes with the number of
		// items.
		MainWindow.getInstance().layout();
	}

	/**
	 * Removing the last item hides the "AND" of the new last item; the control is disposed only
	 * after it has left the list.
	 */
	public void removeParameterItem(SearchParameterItem searchParameterItemComposite) {

		items.remove(searchParameterItemComposite);

		// Make last item again invisible
		int size = items.size();
		if (size > 0)
			items.get(size - 1).setAndVisible(false);

		searchParameterItemComposite.dispose();
		// Restores the full type list, because the single device scope item is now gone.
		if (searchParameterItemComposite instanceof DeviceScopeItem)
			setItemTypes(true); // Device scope can be added again
		
		// Update gui
		searchGroup.layout();
		MainWindow.getInstance().layout();
	}

	// Returns false as soon as one item is flagged invalid.
	public boolean areAllValid() {
		Enumeration<SearchParameterItem> enu = items.elements();
		while (enu.hasMoreElements()) {
			// The result is true only when items is empty or every item is valid.
			if (!enu.nextElement().valid)
				return false;
		}
		return true;
	}

	public void clearParameterItems() {
		// Does nothing if the list is empty or the user does not confirm it.
		if (items.size() > 0 && SearchMode.confirmClearAll() == 0) {
			Enumeration<SearchParameterItem> enu = items.elements();
			while (enu.hasMoreElements())
				enu.nextElement().dispose();
			items.removeAllElements();
			setItemTypes(true); // Device scope can be added again
			// Update gui
			searchGroup.layout();
			MainWindow.getInstance().layout();
		}
	}

	/**
	 * True offers all three item types; false leaves out Device Scope. Either call leaves the
	 * first entry chosen.
	 */
	public static void setItemTypes(boolean allItems) {
		if (allItems)
			paramItemCombo.setItems(allItemNames);
		else
			paramItemCombo.setItems(reducedItemNames);
		paramItemCombo.select(0);
	}
}
