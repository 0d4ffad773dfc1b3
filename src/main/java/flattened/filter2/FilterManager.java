/*
 * Builds and holds the single filter editor panel: an Apply checkbox, a row for choosing a filter
 * item type and adding it to the selected group, and a row for choosing, adding and removing
 * numbered groups. Item types are found by scanning a package on the classpath, from a directory
 * or a jar, and instantiating each class found there. The static groups vector is the shared
 * state. Adding or removing groups refreshes the group combo and calls updateModel. When the
 * manager is active and all groups are valid, updateModel rebuilds ExplorerConfig.filterGroups and
 * refreshes the session. init must run once before the controls are used.
 */
package flattened.filter2;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.minovel.jmeds.util.Log;

import flattened.service.MainShell;
import flattened.gui.MainTabFolder;
import flattened.gui.MainWindow;
import flattened.filter.ApplyListener;
import flattened.listeners.FilterListeners;
import flattened.search.SearchMode;
import flattened.session.AuthSession;
import flattened.filterview.FilterItem;
import flattened.icons.IconResources;
import flattened.config.ExplorerConfig;

public class FilterManager extends Composite {

	private final Composite parent;
	/**
	 * Set by init so that the controls are created only once.
	 */
	public static boolean initialized = false;
	/**
	 * Built when the class is first loaded, with whatever MainShell.shell holds at that moment as
	 * parent. The controls themselves are created later by init.
	 */
	public static FilterManager instance = new FilterManager (MainShell.shell, SWT.NONE);
	public GridData gridData;
	public Group filterGroup;
	private Composite itemComposite;
	private Label filterItemLabel;
	private Combo filterItemCombo;
	private Button addItemButton;
	private Button clearItemsButton;
	private Composite groupComposite;
	private Label groupLabel;
	private Combo groupCombo;
	private Button addGroupButton;
	private Button removeGroupButton;
	private Button clearGroupsButton;
	/**
	 * updateModel does nothing while this is false.
	 */
	public boolean active = false;
	private Button applyButton;
	
	/**
	 * Groups in display order. A new group's number is derived from the last element's postfix.
	 */
	public static Vector<FilterGroup> groups = new Vector<FilterGroup>();
	
	private FilterManager(Composite parent, int style){
		super(parent, style);
		this.parent = parent;
		// hidden until the user shows it for the first time
		setVisible(false);
		gridData = new GridData();
		// exclude keeps the hidden panel out of the parent's grid layout. createControls later
		// replaces this GridData with one that takes part in layout.
		gridData.exclude = true;
		setLayoutData(gridData);
	}
	
	public static FilterManager getInstance (){
		return instance;
	}
	
	public static synchronized void init(){
		// The flag is checked and set under the class lock, so concurrent calls build the controls
		// only once.
		if(!initialized){
			initialized = true;
			// populateFilterItems needs filterItemCombo, which createControls makes, so the order
			// matters.
			instance.createControls();
			instance.populateFilterItems();
			// the manager sits above the tab folder of the main window
			instance.moveAbove(MainTabFolder.tabFolder);
		}
	}
	
	/**
	 * Add all new items to the Filter Item Combo box. Select first item after initialization.
	 */
	private void populateFilterItems() {
		String[] items = getFilterItemNames();
		
		if(items!= null){
			filterItemCombo.setItems(items);
			filterItemCombo.select(0);
		}else{
			// No filter item package was found, so the whole panel is disabled.
			this.setEnabled(false);
		}
	}

	private void createControls(){
		
		// Replaces the excluded GridData set in the constructor.
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.verticalIndent = 2;
		gridData.horizontalIndent = 2;
		setLayoutData(gridData);
		GridLayout thisLayout = new GridLayout();
		this.setLayout(thisLayout);
		
		/*  Filter Manager */
		
		filterGroup = new Group(this, SWT.NONE);
		GridLayout groupFilterManagerLayout = new GridLayout();
		groupFilterManagerLayout.numColumns = 6;
		groupFilterManagerLayout.marginHeight = 0;
		groupFilterManagerLayout.verticalSpacing = 0;
		filterGroup.setLayout(groupFilterManagerLayout);
		GridData groupFilterManagerLData = new GridData();
		groupFilterManagerLData.grabExcessVerticalSpace = true;
		groupFilterManagerLData.grabExcessHorizontalSpace = true;
		groupFilterManagerLData.horizontalAlignment = GridData.FILL;
		groupFilterManagerLData.verticalAlignment = GridData.FILL;
		filterGroup.setLayoutData(groupFilterManagerLData);
		filterGroup.setText("Filter Manager");
		
		applyButton = new Button(filterGroup, SWT.CHECK);
		applyButton.setText("Apply");
		applyButton.addSelectionListener(ApplyListener.getInstance());
		
		/* First Row: 'Filter Item',  Filter Items ComboBox  , 'Add' Button, 'Clear all' Button */
		
		itemComposite = new Composite(filterGroup, SWT.BORDER);
		GridLayout itemCompositeLayout = new GridLayout();
		itemCompositeLayout.numColumns = 4;
		GridData itemCompositeLData = new GridData();
		itemCompositeLData.grabExcessHorizontalSpace = true;
		itemCompositeLData.horizontalAlignment = GridData.FILL;
		itemComposite.setLayoutData(itemCompositeLData);
		itemComposite.setLayout(itemCompositeLayout);
		
		filterItemLabel = new Label(itemComposite, SWT.NONE);
		filterItemLabel.setText("Filter Item:");
		
		filterItemCombo = new Combo(itemComposite, SWT.READ_ONLY);
		filterItemCombo.setToolTipText("Select Type of Filter Item.");
		GridData comboFilterTypeLData = new GridData();
		comboFilterTypeLData.grabExcessHorizontalSpace = true;
		comboFilterTypeLData.horizontalAlignment = GridData.FILL;
		filterItemCombo.setLayoutData(comboFilterTypeLData);
		
		addItemButton = new Button(itemComposite, SWT.PUSH | SWT.CENTER);
		addItemButton.setText("+");
		addItemButton.setToolTipText("Add a single Filter Item to the group currently selected in the group combobox.");
		addItemButton.addSelectionListener(FilterListeners.addItemListener(parent));
		
		clearItemsButton = new Button(itemComposite, SWT.PUSH | SWT.CENTER);
		clearItemsButton.setText("Clear all");
		clearItemsButton.setToolTipText("Remove all Filter Items of the group currently selected in the group combobox.");
		clearItemsButton.addSelectionListener(FilterListeners.clearItemsListener(parent));
		
		/*  Second Row: 'Group'  Group ComboBox  , 'Add' Button, 'Delete' Button, 'Clear all' Button */
		
		groupComposite = new Composite(filterGroup, SWT.BORDER);
		GridLayout groupCompositeLayout = new GridLayout();
		groupCompositeLayout.numColumns = 5;
		GridData groupCompositeLData = new GridData();
		groupCompositeLData.horizontalAlignment = GridData.CENTER;
		groupCompositeLData.grabExcessHorizontalSpace = true;
		groupCompositeLData.horizontalAlignment = GridData.FILL;
		groupCompositeLData.horizontalSpan = 4;
		groupComposite.setLayoutData(groupCompositeLData);
		groupComposite.setLayout(groupCompositeLayout);
		
		groupLabel = new Label(groupComposite, SWT.NONE);
		groupLabel.setText("Group:");
		
		groupCombo = new Combo(groupComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
		groupCombo.setToolTipText("Select Group.");
		GridData comboGroupLData = new GridData();
		comboGroupLData.grabExcessHorizontalSpace = true;
		comboGroupLData.horizontalAlignment = GridData.FILL;
		groupCombo.setLayoutData(comboGroupLData);
		
		addGroupButton = new Button(groupComposite, SWT.PUSH | SWT.CENTER);
		addGroupButton.setText("+");
		addGroupButton.setToolTipText("Add a new group.");
		addGroupButton.addSelectionListener(FilterListeners.addGroupListener(parent));
			
		removeGroupButton = new Button(groupComposite, SWT.PUSH | SWT.CENTER);
		removeGroupButton.setText("-");
		removeGroupButton.setToolTipText("Remove the group currently selected in the group combobox.");
		removeGroupButton.addSelectionListener(FilterListeners.removeGroupListener(parent));
		
		clearGroupsButton = new Button(groupComposite, SWT.PUSH | SWT.CENTER);
		clearGroupsButton.setText("Clear all");
		clearGroupsButton.setToolTipText("Remove all groups.");
		clearGroupsButton.addSelectionListener(FilterListeners.clearGroupsListener(parent));
		
		this.layout();
	}

	@Override
	public void setEnabled(boolean enabled){
		
		// Each control is set explicitly, and each group then passes the state on to its items.
		// The Apply checkbox is not touched here.
		super.setEnabled(enabled);
		
		// First Row
		filterItemCombo.setEnabled(enabled);
		addItemButton.setEnabled(enabled);
		clearItemsButton.setEnabled(enabled);
		filterItemLabel.setEnabled(enabled);
		
		// Second Row
		groupCombo.setEnabled(enabled);
		addGroupButton.setEnabled(enabled);
		removeGroupButton.setEnabled(enabled);
		clearGroupsButton.setEnabled(enabled);
		groupLabel.setEnabled(enabled);
		
		// Recursion: Distribute the change to all childs
		Enumeration<FilterGroup> enu = groups.elements();
		while(enu.hasMoreElements()){
			enu.nextElement().setEnabled(enabled);
		}
	}
	

	
	public static Vector<FilterItem> loadFilterItems(String packagePath, String packageName){
		
		Vector<FilterItem> vFilterItems = new Vector<FilterItem>();
		// Returns null when the package is not on the system classpath or its location cannot be
		// opened. Any protocol other than file or jar yields an empty vector.
		URL url = ClassLoader.getSystemResource(packagePath);
		
		if(url == null){return null;}
		
		File dirFilterItemsFile = null;
		JarFile dirFilterItemsJar = null;
		
		// if loaded from a local directory
		String protocol = url.getProtocol();
		try {
			if(protocol.equals("file")){
				dirFilterItemsFile = new File(url.toURI());
			// if loaded from a jar
			}else if(protocol.equals("jar")){
				// Decoding turns escaped characters such as %20 back into plain text. Example:
				// jar:file:/opt/app/tool.jar!/pkg/items/ is cut at .jar! to
				// jar:file:/opt/app/tool, then taken from its first slash to /opt/app/tool, and
				// .jar is appended to give /opt/app/tool.jar.
				String sURL = URLDecoder.decode(url.toString(),"UTF-8");
				String name = sURL.substring(0,sURL.lastIndexOf(".jar!"));
				name = name.substring(name.indexOf("/")) + ".jar";
				dirFilterItemsJar = new JarFile(new File(name));
			}
		} catch (URISyntaxException e1) {
			Log.printStackTrace(e1);
			return null;
		} catch (IOException e) {
			Log.printStackTrace(e);
			return null;
		}
		
		// if run from jar file
		FilterItem filterItem;
		if(dirFilterItemsJar != null){
			
			Enumeration<JarEntry> entryEnu = dirFilterItemsJar.entries();
			while(entryEnu.hasMoreElements()){
				JarEntry entry = entryEnu.nextElement();
				String entryName = entry.getName();
				
				// Keeps entries under the package other than the package directory itself, and
				// skips nested and anonymous classes, whose names contain $.
				if(entryName.startsWith(packagePath) 
						&& ! entryName.equals(packagePath)
							&& ! entryName.contains("$")){
					// pkg/items/Foo.class yields Foo: the text after the last slash, up to the
					// last dot.
					String className = entryName.substring(entryName.lastIndexOf("/") + 1, entryName.lastIndexOf("."));
					filterItem = null;
					 try {
						// Each match is built with its no-argument constructor. Failures are
						// logged and that class is skipped, so the result can be shorter than the
						// entry count.
						filterItem = (FilterItem) Class.forName(packageName + className).newInstance();
						vFilterItems.add(filterItem);
					} catch (InstantiationException e) {
						Log.printStackTrace(e);
					} catch (IllegalAccessException e) {
						Log.printStackTrace(e);
					} catch (ClassNotFoundException e) {
						Log.printStackTrace(e);
					} 
				}
			}
			
		// if run from a class directory
		}else if(dirFilterItemsFile != null){
		
		// Only readable .class files directly in the directory are used; subdirectories are
		// ignored.
		File[] files = dirFilterItemsFile.listFiles();
				
		if(files != null){
			for(File file : files){
				if(file.isFile() && file.canRead() && file.getName().endsWith(".class")){
					try{
						// load class
						String className = file.getName();
						// The name is cut at its first dot, so Foo.class becomes Foo.
						className = className.substring(0, className.indexOf("."));
						// create a new instance
						filterItem = (FilterItem) Class.forName(packageName + className).newInstance();
						vFilterItems.add(filterItem);
						}catch(InstantiationException  e){
							Log.printStackTrace(e);
						}catch(IllegalAccessException  e){
							Log.printStackTrace(e);
						}catch(ClassNotFoundException  e){
							Log.printStackTrace(e);
						}
				}
			}
		
		}
			
		}
			
		// The jar is closed after all entries are read; a failure to close is only logged.
		if(dirFilterItemsJar != null){try {
			dirFilterItemsJar.close();
		} catch (IOException e) {
			Log.printStackTrace(e);
		}}
		
		return vFilterItems;
	}
	
	private String[] getFilterItemNames(){
	
		// Every item type is instantiated just to ask for its name. Null means the package was not
		// found.
		Vector<FilterItem> vFilterItems = loadFilterItems(IconResources.filterItemsPackagePath, IconResources.filterItemsPackageName);
		if(vFilterItems == null){
			return null;
		}
		Vector<String> vFilterItemName = new Vector<String>();
		Enumeration<FilterItem> enu = vFilterItems.elements();

		while(enu.hasMoreElements()){
			vFilterItemName.add(enu.nextElement().getName());
		}

		String[] filterItems = new String[vFilterItemName.size()];
		vFilterItemName.toArray(filterItems);
		
		return filterItems;
	}
	
	public FilterItem findFilterItem(String name){
		
		// Each call loads fresh instances, so the returned item is a new object. The first type
		// whose getName equals name wins; otherwise the result is null.
		Vector<FilterItem> vFilterItems = loadFilterItems(IconResources.filterItemsPackagePath, IconResources.filterItemsPackageName);
		if(vFilterItems == null){
			return null;
		}
		Enumeration<FilterItem> enu = vFilterItems.elements();
		while(enu.hasMoreElements()){
			FilterItem item = enu.nextElement();
			if(item.getName().equals(name)){
				return item;
			}
		}

		return null;
	}
	
	public FilterGroup addGroup(flattened.filtermodel.FilterGroup groupItemModel){
	
		// The number follows the last group, not the count. Example: with groups named 1, 2 and 4,
		// the new group is named 5.
		String sGroupItemName = (groups.size() == 0) ? "1" : String.valueOf(Integer.parseInt(groups.lastElement().namePostfix) + 1 );
		// The new group is placed inside filterGroup and takes its operator from the model when
		// one is given.
		FilterGroup groupItem = new FilterGroup(getInstance().filterGroup, SWT.NONE, sGroupItemName, groupItemModel == null ? null : groupItemModel.getBinaryOp());
		groups.add(groupItem);
		
		// The newest group has no successor, so its operator combo is hidden
		refreshGroupCombo();
			groupItem.logOpCombo.setVisible(false);
		if(groups.size()>1){groups.elementAt(groups.size()-2).logOpCombo.setVisible( true );}
		
		// An empty group fails isValid, so this updateModel call leaves the config unchanged until
		// the group gets an item.
		groupItem.refreshManagers();
		MainWindow.getInstance().layout();
		
		return groupItem;
	}
	
	private void refreshGroupCombo(){
		
		if(groups != null && groups.size() > 0){
			Enumeration<FilterGroup> enuGroupComposite = groups.elements();
			String[] items = new String[groups.size()];
			int i = 0;
			while(enuGroupComposite.hasMoreElements()){
				items[i++] = enuGroupComposite.nextElement().groupBox.getText();
			}
			groupCombo.setItems(items);
			// Selects the last entry, which is the newest group.
			groupCombo.select(i-1);
		}else{
			groupCombo.removeAll();
		}
	}
	
	// remove gui from shell and data from Vector
	public synchronized void removeGroup(){
		
		if(groups != null && groups.size() > 0){
			
			Enumeration<FilterGroup> enu = groups.elements();
			FilterGroup groupItem = null;
			String groupName = null;
			while(enu.hasMoreElements()){
				groupItem = enu.nextElement();
				groupName = groupItem.groupBox.getText();
				// Groups are matched by their box title, which is the same text shown in the combo
				// entry.
				if(groupName.equals(groupCombo.getItem(groupCombo.getSelectionIndex()))){
					break;
				}
			}
			
			groupItem.dispose();
			groups.removeElement(groupItem);
			
			// Update boolean operator selection combo
			if(groups.size() > 0){
				// The new last group has no successor, so its operator combo is hidden.
				groups.lastElement().logOpCombo.setVisible(false);
			}
			
			// refresh group combo list
			refreshGroupCombo();
			updateModel();
			MainWindow.getInstance().layout();
		}
	}
	
	// remove all groups
	public void removeAllGroups(){
		
		// Groups are only cleared once the user confirms it.
		if(! (groups != null && groups.size() > 0) || SearchMode.confirmClearAll() != 0){
			return;
		}
		
		Enumeration<FilterGroup> enu = groups.elements();
		while(enu.hasMoreElements()){
			FilterGroup groupItem = enu.nextElement();
			groupItem.dispose();
		}
		
		groups.clear();
		
		refreshGroupCombo();
		updateModel();
		MainWindow.getInstance().layout();
	}
	
	public boolean allGroupsValid(){

		// Returns true for an empty list, so removing every group lets updateModel write an empty
		// group list.
		Enumeration<FilterGroup> enu = groups.elements();
		while(enu.hasMoreElements()){
			FilterGroup group = enu.nextElement();
			if(!group.isValid()){
				return false;
			}
		}

		return true;
	}
	
	public void addSelectedFilterItem(){
		
		FilterGroup groupItem = null;
		
		// if no groups are present yet, add new
		if( groups == null || groups.size() == 0 ){
			
			// The first item creates group 1, and addGroup also selects that group in the combo.
			groupItem = getInstance().addGroup(null);
			
		// if groups are present, add to selected	
		}else{
			
			String sSelGroup = getInstance().groupCombo.getItem(getInstance().groupCombo.getSelectionIndex());
			Enumeration<FilterGroup> enu = groups.elements();
			while(enu.hasMoreElements()){
				groupItem = enu.nextElement();
				if( groupItem.groupBox.getText().equals(sSelGroup) ){
					break;
				}
			}
		}

		// add selected filter items
		String selectedItemName = getInstance().filterItemCombo.getText();
		groupItem.addFilterItemByName(selectedItemName);
	}
	
	public void clearSelectedGroup(){

		// Confirmation is asked before clearing; a result other than 0 cancels.
		if(!(groups.size() > 0) || SearchMode.confirmClearAll() != 0){
			return;
		}

		String sSelGroup = getInstance().groupCombo.getItem(getInstance().groupCombo.getSelectionIndex());
		Enumeration<FilterGroup> enu = groups.elements();
		while(enu.hasMoreElements()){
			FilterGroup groupItem = enu.nextElement();
			if(groupItem.groupBox.getText().equals(sSelGroup)){
				// clearFilterItems already refreshes both managers, so the updateModel below runs
				// once more afterward.
				groupItem.clearFilterItems();
				break;
			}
		}

		updateModel();
	}
	
	public synchronized void updateModel(){
		
		// only update the model if the filter manager is active and every item can be used
		if(!active || !allGroupsValid()){
			// Example: with groups 1 and 2 where 2 is empty, isValid fails on 2, so the previous
			// ExplorerConfig.filterGroups stays in place.
			return;
		}
		
		// The config list is replaced on each pass, not edited in place.
		ExplorerConfig.filterGroups = new Vector<flattened.filtermodel.FilterGroup>();
		flattened.filtermodel.FilterGroup groupItemModel;

		Enumeration<FilterGroup> enuGroupItem = groups.elements();

		while(enuGroupItem.hasMoreElements()){
			FilterGroup groupItem = enuGroupItem.nextElement();
			
			ExplorerConfig.LogicalOperator logOP = null;
			// Only a visible combo yields an operator. The last group's combo is hidden, so its
			// model gets null. With group 1 set to AND followed by group 2, the models hold AND
			// and then null.
			if(groupItem.logOpCombo.getVisible()){
				if(groupItem.logOpCombo.getText().equals("AND")){
					logOP = ExplorerConfig.LogicalOperator.AND;
				}else if(groupItem.logOpCombo.getText().equals("OR")){
					logOP = ExplorerConfig.LogicalOperator.OR;
				}
			}
			
			groupItemModel = new flattened.filtermodel.FilterGroup(logOP);
			ExplorerConfig.filterGroups.add(groupItemModel);
			
			/*Filter Item*/
			Enumeration<FilterItem> enuFilterItem = groupItem.filterItems.elements();
			
			while(enuFilterItem.hasMoreElements()){
				FilterItem filterItem = enuFilterItem.nextElement();
				
				// Each item builds its own model object, in item order.
				groupItemModel.addFilterItem(filterItem.createModel());
			}
		}
		// The session is refreshed from the config root once all groups are written.
		AuthSession.getInstance().refresh(ExplorerConfig.getRoot(), false);
	}

	public GridData getGridData() {
		return gridData;
	}

	/**
	 * Unlike setEnabled(false), this leaves the labels and the panel's own enabled state
	 * unchanged. The groups are still disabled together with their items.
	 */
	public void disableControls() {
		
		// First Row
		filterItemCombo.setEnabled(false);
		addItemButton.setEnabled(false);
		clearItemsButton.setEnabled(false);
		
		// Second Row
		groupCombo.setEnabled(false);
		addGroupButton.setEnabled(false);
		removeGroupButton.setEnabled(false);
		clearGroupsButton.setEnabled(false);
		
		for(FilterGroup item : groups){
			item.setEnabled(false);
		}
	}
	
	/**
	 * Reverses disableControls for the same controls and groups.
	 */
	public void enableControls() {
		
		// First Row
		filterItemCombo.setEnabled(true);
		addItemButton.setEnabled(true);
		clearItemsButton.setEnabled(true);
		
		// Second Row
		groupCombo.setEnabled(true);
		addGroupButton.setEnabled(true);
		removeGroupButton.setEnabled(true);
		clearGroupsButton.setEnabled(true);
		
		for(FilterGroup item : groups){
			item.setEnabled(true);
		}
	}
}
