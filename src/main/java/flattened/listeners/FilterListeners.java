package flattened.listeners;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

import flattened.filter2.FilterGroup;
import flattened.filter2.FilterManager;
import flattened.filterview.FilterItem;
import flattened.tableview.TableViewBuilder;

/**
 * Listeners of the device filter manager, the message filter manager and their items. The
 * manager listeners act on the message filter manager when they are given it, else on the
 * device filter manager.
 */
public class FilterListeners {

	/**
	 * Validates the item after each edit and lets both managers update their models.
	 * 
	 * @param filterItem The edited item.
	 * @param parent Not used; the item's group is laid out.
	 */
	public static ModifyListener createModifyListener(final FilterItem filterItem, Composite parent) {
		return new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The item's state is refreshed before the managers read the group, and the group
				// is laid out last so it shows both.
				filterItem.refreshState();
				filterItem.group.refreshManagers();
				filterItem.group.layout();
			}
		};
	}

	/**
	 * Lets both managers update their models when the operator of a group changes.
	 */
	public static SelectionListener logOpListener(final FilterGroup group, Composite parent) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				group.refreshManagers();
			}
		};
	}

	/**
	 * Adds a filter item to the selected group. A TableViewBuilder parent handles this itself; any
	 * other parent goes to the FilterManager singleton.
	 */
	public static SelectionListener addItemListener(final Composite parent) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (parent instanceof TableViewBuilder) {
					((TableViewBuilder) parent).addSelectedFilterItem();
				} else {
					FilterManager.getInstance().addSelectedFilterItem();
				}
			}
		};
	}

	/**
	 * Clears the items of the selected group, through the parent if it is a TableViewBuilder, else
	 * through FilterManager.
	 */
	public static SelectionListener clearItemsListener(final Composite parent) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (parent instanceof TableViewBuilder) {
					((TableViewBuilder) parent).clearSelectedGroup();
				} else {
					FilterManager.getInstance().clearSelectedGroup();
				}
			}
		};
	}

	/**
	 * Adds a group. The FilterManager branch passes null to addGroup.
	 */
	public static SelectionListener addGroupListener(final Composite parent) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (parent instanceof TableViewBuilder) {
					((TableViewBuilder) parent).addGroup();
				} else {
					FilterManager.getInstance().addGroup(null);
				}
			}
		};
	}

	/**
	 * Removes a group, through the parent if it is a TableViewBuilder, else through FilterManager.
	 */
	public static SelectionListener removeGroupListener(final Composite parent) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (parent instanceof TableViewBuilder) {
					((TableViewBuilder) parent).removeGroup();
				} else {
					FilterManager.getInstance().removeGroup();
				}
			}
		};
	}

	/**
	 * Removes every group, with the same choice of target as the other listeners.
	 */
	public static SelectionListener clearGroupsListener(final Composite parent) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (parent instanceof TableViewBuilder) {
					((TableViewBuilder) parent).removeAllGroups();
				} else {
					FilterManager.getInstance().removeAllGroups();
				}
			}
		};
	}
}
