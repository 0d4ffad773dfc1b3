/*
 * Shows one numbered filter group: a titled box holding an ordered list of filter items, with a
 * read-only OR/AND combo beside it that joins this group to the next one. Items are looked up by
 * name in FilterManager or TableViewBuilder, attached to this group and appended. Each add, remove
 * or clear then asks both managers to rebuild their models and relays out the main window and the
 * message panel. Appending an item shows the operator combo of the item before it, and a removal
 * hides the combo of the item that is now last.
 */
package flattened.filter2;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import flattened.filterview.FilterItem;
import flattened.listeners.FilterListeners;
import flattened.gui.MainWindow;
import flattened.messageview.MessageViewPanel;
import flattened.tableview.TableViewBuilder;
import flattened.config.ExplorerConfig.LogicalOperator;

public class FilterGroup extends Composite {

	public String namePostfix;
	public Combo logOpCombo;
	public Group groupBox;
	public Vector<FilterItem> filterItems = new Vector<FilterItem>();
	private final Composite parent;
	
	public FilterGroup(Composite parent, int style,  String strNamePostfix,LogicalOperator binLogOp) {
		
		super(parent, style);
		this.parent = parent;
		this.namePostfix = strNamePostfix;
		GridLayout thisLayout = new GridLayout();
		// Two columns: the group box on the left and the logical operator combo to its right.
		thisLayout.numColumns = 2;
		thisLayout.verticalSpacing = 0;
		thisLayout.marginHeight = 0;
		GridData thisLData = new GridData();
		thisLData.grabExcessHorizontalSpace = true;
		thisLData.horizontalAlignment = GridData.FILL;
		thisLData.horizontalSpan = 5;
		this.setLayoutData(thisLData);
		this.setLayout(thisLayout);
		// createControls must run before the selection below, because it creates logOpCombo.
		createControls();
		
		// Index 0 holds OR and index 1 holds AND, so AND selects 1. A null operator leaves the OR
		// chosen in createControls.
		if(binLogOp!=null){
			if(binLogOp == LogicalOperator.AND){
				logOpCombo.select(1);
			}else if(binLogOp == LogicalOperator.OR){
				logOpCombo.select(0);
			}
		}
		
		// Rebuilds both managers' models so the new group is taken into account at once.
		refreshManagers();
	}
	
	public void createControls(){
		
		groupBox = new Group(this, SWT.NONE);
		GridLayout groupBoxLayout = new GridLayout();
		groupBoxLayout.numColumns = 5;
		groupBoxLayout.verticalSpacing = 0;
		groupBoxLayout.marginHeight = 1;
		groupBox.setLayout(groupBoxLayout);
		
		GridData groupBoxLData = new GridData();
		groupBoxLData.grabExcessHorizontalSpace = true;
		groupBoxLData.horizontalAlignment = GridData.FILL;
		
		groupBox.setLayoutData(groupBoxLData);
		groupBox.setText("Group "+namePostfix);

		logOpCombo = new Combo(this, SWT.READ_ONLY);
		logOpCombo.setToolTipText("Select type of boolean operation used for combination of given groups.");
		GridData logOpComboLData = new GridData();
		logOpComboLData.verticalIndent = 5;
		logOpCombo.setLayoutData(logOpComboLData);
		String[] items = {"OR", "AND"};
		logOpCombo.setItems(items);
		logOpCombo.addSelectionListener(FilterListeners.logOpListener(this, parent));

		logOpCombo.select(0);
	
	}
	
	public void addFilterItemByName(String sName){

		if(sName == null){ return; }
		
		// FilterManager.findFilterItem loads new instances on every call, so each add gets its own
		// item object.
		FilterItem filterItem = FilterManager.getInstance().findFilterItem(sName);
		
		// if a filter item with that name was found
		if(filterItem != null){
			filterItem.attachTo(this, null);
			addFilterItem(filterItem);
		}
	}

	public void addMessageFilterItemByName(String sName){
		
		if(sName == null){ return; }
		
		// Same flow as addFilterItemByName, but the name is resolved through TableViewBuilder.
		FilterItem filterItem = TableViewBuilder.getInstance().findFilterItem(sName);
		
		// if a filter item with that name was found
		if(filterItem != null){
			filterItem.attachTo(this, null);
			addFilterItem(filterItem);
		}
	}
	
	public void addFilterItem(FilterItem filterItem){
		
		if(filterItem == null){return;}

		filterItems.add(filterItem);
		
		// the previous item now has a successor, so show its operator combo
		if(filterItems.size() > 1){filterItems.get(filterItems.size()-2).binaryOpCombo.setVisible( true );}

		// Both top-level views are relaid out because this group's content changed size.
		refreshManagers();
		MainWindow.getInstance().layout();
		MessageViewPanel.getInstance().layout();
	}
	
	public void removeFilterItem(FilterItem filterItem){
		
		// Remove Filter Item from parent FilterGroup
		filterItems.remove(filterItem);
		
		// Update boolean operator selection combo
		if(filterItems.size() > 0){
			// The new last item has no successor, so its operator combo is hidden.
			filterItems.lastElement().binaryOpCombo.setVisible(false);
		}
		// The item is disposed only after it leaves filterItems, so refreshManagers never reads a
		// disposed widget.
		filterItem.dispose();
		refreshManagers();
		layout();
		MainWindow.getInstance().layout();
		MessageViewPanel.getInstance().layout();
	}
	
	public void clearFilterItems(){

		if(!(filterItems != null && filterItems.size() > 0)){
			return;
		}
		
		// delete gui and data
		Enumeration<FilterItem> enu = filterItems.elements();
		while(enu.hasMoreElements()){
			FilterItem filterItem = enu.nextElement();
			filterItem.dispose();
		}
		// All widgets are disposed first, and the vector is emptied before the models are rebuilt.
		filterItems.removeAllElements();
		
		refreshManagers();
		layout();
		MainWindow.getInstance().layout();
		MessageViewPanel.getInstance().layout();
	}
	
	/**
	 * 
	 * @return true if the group has filter items and all of them are valid
	 */
	public boolean isValid(){
		
		Enumeration<FilterItem> enu = filterItems.elements();
		// An empty group counts as invalid, so FilterManager.updateModel skips its update until an
		// item is added.
		if(filterItems.size() == 0){
			return false;
		}
		while(enu.hasMoreElements()){
			FilterItem item = enu.nextElement();
			if(!item.valid){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Let both managers update their models.
	 */
	public void refreshManagers() {
		
		// FilterManager.updateModel does nothing unless that manager is active and every group is
		// valid.
		FilterManager.getInstance().updateModel();
		TableViewBuilder.getInstance().updateModel();
	}

	@Override
	public void setEnabled(boolean enabled){
		
		super.setEnabled(enabled);
		// logOpCombo is a direct child of this composite, so it is set explicitly alongside each
		// item.
		logOpCombo.setEnabled(enabled);
		
		// Recursion: Distribute the change to all childs
		Enumeration<FilterItem> enu = filterItems.elements();
		while(enu.hasMoreElements()){
			enu.nextElement().setEnabled(enabled);
		}
	}
}
