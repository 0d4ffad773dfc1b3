/*
 * Hosts the message filter manager above the message table: one instance, built once by create,
 * holds a row of controls for choosing a filter item type and a group, plus a Vector of
 * FilterGroup widgets in the order they were added. The buttons' listeners from FilterListeners
 * call back into addGroup, removeGroup, removeAllGroups, addSelectedFilterItem and
 * clearSelectedGroup. Each group change ends in updateModel, which turns the widgets into
 * filtermodel groups, stores them in ExplorerConfig.messageFilters and refreshes the message table
 * viewer. Every group except the last shows its AND/OR combo, which joins it to the group after
 * it.
 */
package flattened.tableview;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

import flattened.config.ExplorerConfig;
import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.filter2.FilterGroup;
import flattened.filter2.FilterManager;
import flattened.filterview.FilterItem;
import flattened.icons.IconResources;
import flattened.listeners.FilterListeners;
import flattened.messageview.MessageTable;
import flattened.messageview.MessageTableViewer;
import flattened.messageview.MessageViewPanel;

/**
 * The message filter manager above the message table: groups of message filter items, joined
 * by AND/OR. Every change rebuilds ExplorerConfig.messageFilters and filters the table again.
 */
public class TableViewBuilder extends Composite {

	private static TableViewBuilder instance;
	private Group filterGroup;
	private Combo filterItemCombo;
	private Combo groupCombo;
	/**
	 * Same order as the group combo's entries, so a combo index is also an index into this Vector.
	 */
	private final Vector<FilterGroup> groups = new Vector<FilterGroup>();

	private TableViewBuilder(Composite parent, int style) {
		super(parent, style);
	}

	public static synchronized void create(Composite parent, int style) {
		// Later calls are ignored, even with another parent, so the controls are built exactly
		// once.
		if (instance == null) {
			instance = new TableViewBuilder(parent, style);
			instance.createControls();
		}
	}

	public static TableViewBuilder getInstance() {
		return instance;
	}

	private void createControls() {
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setLayout(new GridLayout());
		filterGroup = new Group(this, SWT.NONE);
		GridLayout groupLayout = new GridLayout(5, false);
		groupLayout.marginHeight = 0;
		groupLayout.verticalSpacing = 0;
		filterGroup.setLayout(groupLayout);
		filterGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		filterGroup.setText("Message Filter Manager");

		Composite itemComposite = new Composite(filterGroup, SWT.BORDER);
		// Four columns for the label, the item combo and the two buttons.
		itemComposite.setLayout(new GridLayout(4, false));
		itemComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(itemComposite, SWT.NONE).setText("Filter Item:");
		filterItemCombo = new Combo(itemComposite, SWT.READ_ONLY);
		filterItemCombo.setToolTipText("Select Type of Filter Item.");
		filterItemCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Vector<String> names = new Vector<String>();
		for (FilterItem item : loadFilterItems()) {
			names.add(item.getName());
		}
		filterItemCombo.setItems(names.toArray(new String[names.size()]));
		// With no filter items loaded the combo is empty and select(0) chooses nothing.
		filterItemCombo.select(0);
		createButton(itemComposite, "+", "Add a single Filter Item to the group currently selected in the group combobox.")
				.addSelectionListener(FilterListeners.addItemListener(this));
		createButton(itemComposite, "Clear all", "Remove all Filter Items of the group currently selected in the group combobox.")
				.addSelectionListener(FilterListeners.clearItemsListener(this));

		Composite groupComposite = new Composite(filterGroup, SWT.BORDER);
		groupComposite.setLayout(new GridLayout(5, false));
		GridData groupData = new GridData(GridData.FILL_HORIZONTAL);
		groupData.horizontalSpan = 4;
		// Spans the four remaining columns of the five-column group layout, so both panels share
		// one row.
		groupComposite.setLayoutData(groupData);
		new Label(groupComposite, SWT.NONE).setText("Group:");
		groupCombo = new Combo(groupComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
		groupCombo.setToolTipText("Select Group.");
		groupCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createButton(groupComposite, "+", "Add a new group.").addSelectionListener(FilterListeners.addGroupListener(this));
		createButton(groupComposite, "-", "Remove the group currently selected in the group combobox.")
				.addSelectionListener(FilterListeners.removeGroupListener(this));
		createButton(groupComposite, "Clear all", "Remove all groups.").addSelectionListener(FilterListeners.clearGroupsListener(this));
	}

	private static Button createButton(Composite parent, String text, String toolTip) {
		Button button = new Button(parent, SWT.PUSH | SWT.CENTER);
		button.setText(text);
		button.setToolTipText(toolTip);
		return button;
	}

	private static Vector<FilterItem> loadFilterItems() {
		Vector<FilterItem> items = FilterManager.loadFilterItems(IconResources.messageFilterItemsPackagePath + "/",
				IconResources.messageFilterItemsPackageName);
		// Each call loads a fresh set, and a null result from the loader becomes an empty list, so
		// callers can always iterate.
		return items == null ? new Vector<FilterItem>() : items;
	}

	/**
	 * @param name The name shown in the item combo.
	 * @return A new, unattached message filter item of that name, or null.
	 */
	public FilterItem findFilterItem(String name) {
		// Goes through loadFilterItems, so the item returned is a new instance that no group holds
		// yet.
		for (FilterItem item : loadFilterItems()) {
			if (item.getName().equals(name)) {
				return item;
			}
		}
		return null;
	}

	public FilterGroup addGroup() {
		// The name is one more than the last group's postfix, not the group count: with groups 1,
		// 2, 3 and group 2 removed, the next group is named 4.
		String name = groups.isEmpty() ? "1" : String.valueOf(Integer.parseInt(groups.lastElement().namePostfix) + 1);
		FilterGroup groupItem = new FilterGroup(filterGroup, SWT.NONE, name, null);
		groups.add(groupItem);
		// only the last group has no operator
		groupItem.logOpCombo.setVisible(false);
		// The previous last group now has a follower, so its operator combo is shown again.
		if (groups.size() > 1) {
			groups.elementAt(groups.size() - 2).logOpCombo.setVisible(true);
		}
		// Refilling the combo selects the new group, which addSelectedFilterItem then fills.
		refreshGroupCombo();
		updateModel();
		MessageViewPanel.getInstance().layout(true, true);
		return groupItem;
	}

	private FilterGroup getSelectedGroup() {
		int index = groupCombo.getSelectionIndex();
		// An index below zero means the combo has no selection, such as when there are no groups.
		return index < 0 ? null : groups.get(index);
	}

	private void refreshGroupCombo() {
		groupCombo.removeAll();
		for (FilterGroup groupItem : groups) {
			groupCombo.add(groupItem.groupBox.getText());
		}
		// Selects the last group; with no groups the index is -1.
		groupCombo.select(groups.size() - 1);
	}

	public void removeGroup() {
		FilterGroup groupItem = getSelectedGroup();
		if (groupItem == null) {
			return;
		}
		groupItem.dispose();
		groups.remove(groupItem);
		// Whichever group is now last must hide its operator combo, as nothing follows it.
		if (groups.size() > 0) {
			groups.lastElement().logOpCombo.setVisible(false);
		}
		refreshGroupCombo();
		updateModel();
		MessageViewPanel.getInstance().layout(true, true);
	}

	public void removeAllGroups() {
		for (FilterGroup groupItem : groups) {
			groupItem.dispose();
		}
		groups.clear();
		refreshGroupCombo();
		updateModel();
		MessageViewPanel.getInstance().layout(true, true);
	}

	public void addSelectedFilterItem() {
		// When no group exists, one is created first, so the first "+" on an item always has a
		// target group.
		FilterGroup groupItem = groups.isEmpty() ? addGroup() : getSelectedGroup();
		groupItem.addMessageFilterItemByName(filterItemCombo.getText());
		MessageViewPanel.getInstance().layout(true, true);
	}

	public void clearSelectedGroup() {
		FilterGroup groupItem = getSelectedGroup();
		if (groupItem != null) {
			groupItem.clearFilterItems();
		}
	}

	/**
	 * Rebuilds ExplorerConfig.messageFilters from the groups and filters the message table again.
	 */
	public synchronized void updateModel() {
		Vector<flattened.filtermodel.FilterGroup> model = new Vector<flattened.filtermodel.FilterGroup>();
		for (FilterGroup groupItem : groups) {
			LogicalOperator logOp = null;
			// A hidden combo marks the last group, whose operator stays null.
			if (groupItem.logOpCombo.getVisible()) {
				// Any text other than "AND" counts as OR.
				logOp = groupItem.logOpCombo.getText().equals("AND") ? LogicalOperator.AND : LogicalOperator.OR;
			}
			flattened.filtermodel.FilterGroup groupModel = new flattened.filtermodel.FilterGroup(logOp);
			for (FilterItem item : groupItem.filterItems) {
				groupModel.addFilterItem(item.createModel());
			}
			model.add(groupModel);
		}
		// The whole Vector is replaced rather than changed in place, so readers of the old list
		// never see it half built.
		ExplorerConfig.messageFilters = model;
		// Before the message table exists there is nothing to refresh; the stored filters are used
		// once it is built.
		if (MessageTable.getInstance() != null) {
			MessageTableViewer.getInstance().refresh();
		}
	}
}
