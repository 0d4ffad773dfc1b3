package flattened.actions;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import flattened.messageview.MessageTable;
import flattened.messageview.MessageTableViewer;
import flattened.messageview.MessageViewPanel;
import flattened.model.MessageItemModel;

/**
 * Actions of the message view: its toolbar, the column headers of the message table, the row
 * selection and the Raw, XML and Parsed tabs below the table.
 */
public class ViewActions {

	/** The tabs that show the selected message as raw text, as an XML tree and parsed. */
	public static CTabItem rawTab, xmlTab, detailTab;

	/**
	 * Lays out the message view when its cool bar changes size.
	 */
	public static Listener resizeListener() {
		return new Listener() {
			@Override
			public void handleEvent(Event event) {
				MessageViewPanel.getInstance().layout();
			}
		};
	}

	public static SelectionListener refreshAction() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MessageTableViewer.getInstance().refresh();
			}
		};
	}

	public static SelectionListener clearAction() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MessageTableViewer.getInstance().clear();
			}
		};
	}

	public static SelectionListener removeAction() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MessageTableViewer.getInstance().removeSelectedMessages();
			}
		};
	}

	public static SelectionListener saveAction() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MessageTableViewer.getInstance().exportToCsv();
			}
		};
	}

	public static SelectionListener scrollLockAction() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The setting comes from the toolbar item's check state at click time; the refresh
				// applies it to the table.
				MessageTableViewer.getInstance().setScrollLock(MessageViewPanel.scrollLockItem.getSelection());
				MessageTableViewer.getInstance().refresh();
			}
		};
	}

	public static SelectionListener parsedAction() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MessageTableViewer.getInstance().setParsed(MessageViewPanel.parsedItem.getSelection());
				MessageTableViewer.getInstance().refresh();
			}
		};
	}

	public static SelectionListener arrangeAction() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MessageTable.getInstance().packColumns();
			}
		};
	}

	/**
	 * Creates the Raw, XML and Parsed tabs in the message view's tab folder; the returned
	 * listener shows the selected message in the tab chosen.
	 */
	public static SelectionListener tabSelectionAction() {
		// Every call creates three new tabs and replaces the static fields. showSelection compares
		// by identity, so only the latest tabs are recognised.
		rawTab = new CTabItem(MessageViewPanel.tabFolder, SWT.NONE);
		rawTab.setText("Raw");
		xmlTab = new CTabItem(MessageViewPanel.tabFolder, SWT.NONE);
		xmlTab.setText("XML");
		detailTab = new CTabItem(MessageViewPanel.tabFolder, SWT.NONE);
		detailTab.setText("Parsed");
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showSelection((IStructuredSelection) MessageTableViewer.getInstance().getSelection());
			}
		};
	}

	/**
	 * Sorts the table by the given column; a second click on the same column reverses the order.
	 */
	public static SelectionListener columnSortAction(final int column) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MessageTableViewer viewer = MessageTableViewer.getInstance();
				Table table = viewer.getTable();
				TableColumn sortColumn = (TableColumn) e.widget;
				viewer.sorter.setColumn(column);
				// Clicking the same column while it is not sorted DOWN gives DOWN; any other click
				// gives UP. On a new column, clicks go UP, DOWN, UP.
				int direction = (table.getSortColumn() == sortColumn && table.getSortDirection() != SWT.DOWN) ? SWT.DOWN : SWT.UP;
				table.setSortColumn(sortColumn);
				table.setSortDirection(direction);
				viewer.refresh();
			}
		};
	}

	/**
	 * Enables Remove for a selection and shows the selected message in the current tab.
	 */
	public static ISelectionChangedListener getSelectionListener() {
		return new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// Remove is enabled exactly while at least one row is selected.
				MessageViewPanel.removeItem.setEnabled(!selection.isEmpty());
				showSelection(selection);
			}
		};
	}

	private static void showSelection(IStructuredSelection selection) {
		CTabItem tab = MessageViewPanel.tabFolder.getSelection();
		// With no selection or no selected tab, the tab keeps whatever it showed before.
		if (selection.isEmpty() || tab == null) {
			return;
		}
		// With several rows selected, only the first is shown.
		MessageItemModel item = (MessageItemModel) selection.getFirstElement();
		// The show methods may give the tab a new control. The previous control is disposed only
		// when it was replaced, so a reused control survives.
		Control old = tab.getControl();
		MessageTableViewer viewer = MessageTableViewer.getInstance();
		if (tab == rawTab) {
			viewer.showRawMessage(item);
		} else if (tab == xmlTab) {
			viewer.showXmlView(item);
		} else if (tab == detailTab) {
			viewer.showMessageDetails(item);
		}
		if (old != null && old != tab.getControl()) {
			old.dispose();
		}
	}
}
