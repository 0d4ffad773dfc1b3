/*
 * Builds the message list as an SWT table with eleven fixed columns and makes it reachable through
 * a static instance. The constructor records itself as that instance and then builds the table,
 * its headers and its columns. Each column gets a sort listener from ViewActions, keyed by the
 * column's position. The columns are sized to their text at the end. getInstance returns null
 * until the first MessageTable is constructed, and after that it returns the most recent one.
 */
package flattened.messageview;

import flattened.actions.ViewActions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class MessageTable {
	// Parent composite
    private final Composite parent;
    /**
     * Style bits handed unchanged to the Table constructor; the constructor must set this before
     * createTable runs, because createTable reads it there.
     */
    int style;
    // SWT Objects
    private Table table;
    private String[] headers;
    private TableColumn[] columns;
	/**
	 * Must equal the length of headers: it sizes the columns array and bounds the loop in
	 * packColumns. Adding a column therefore means raising this value, adding a header and adding
	 * a matching column block.
	 */
	private static final int COLUMN_COUNT = 11;
	/**
	 * Overwritten by every constructor call, so a second MessageTable replaces the first as the
	 * shared instance.
	 */
	private static MessageTable instance;

	public static MessageTable getInstance() {
		return instance;
	}

	public MessageTable(Composite parent, int style) {
		instance = this;
		this.parent = parent;
		this.style = style;
		createTable();
	}
	
	/**
	 * pack gives each column its preferred width from its header and cell text. It needs all
	 * COLUMN_COUNT entries of columns filled first, which createTable does before calling it.
	 */
	public void packColumns() {
		// Auto resize the columns to length of text.
		for (int i = 0; i < COLUMN_COUNT; i++) {
			columns[i].pack();
		}

	}

	private void createTable() {
		// The set of columns headers
	    headers = new String[] { "ID", "Valid?", "Start Time", "End Time",
	    		"Direction", "Type", "Protocol/Action", "From", "To",
				"MessageId ", "Discard Reason" };

	    columns = new TableColumn[COLUMN_COUNT];

	    // The table
	    table = new Table(parent, style);
	    table.setLinesVisible(true);
	    table.setHeaderVisible(true);
	    table.setLayoutData(new GridData(GridData.FILL_BOTH));

	    // The columns
	    
		columns[0] = new TableColumn(table, SWT.LEFT);
		columns[0].setText(headers[0]);
		columns[0].setWidth(40);
		// Each column passes its own position to columnSortAction, so the listener on column 0
		// receives 0, column 1 receives 1, and so on up to 10.
		columns[0].addSelectionListener(ViewActions.columnSortAction(0));
		
		columns[1] = new TableColumn(table, SWT.LEFT);
		columns[1].setText(headers[1]);
		columns[1].setWidth(40);
		columns[1].addSelectionListener(ViewActions.columnSortAction(1));
		
		// SWT.NULL is zero, so this column and the ones after it use the default style, while the
		// first two ask for SWT.LEFT explicitly.
		columns[2] = new TableColumn(table, SWT.NULL);
		columns[2].setText(headers[2]);
		columns[2].setWidth(100);
		columns[2].addSelectionListener(ViewActions.columnSortAction(2));
		
		columns[3] = new TableColumn(table, SWT.NULL);
		columns[3].setText(headers[3]);
		columns[3].setWidth(100);
		columns[3].addSelectionListener(ViewActions.columnSortAction(3));
		
		columns[4] = new TableColumn(table, SWT.NULL);
		columns[4].setText(headers[4]);
		columns[4].setWidth(180);
		columns[4].addSelectionListener(ViewActions.columnSortAction(4));
				
		columns[5] = new TableColumn(table, SWT.NULL);
		columns[5].setText(headers[5]);
		columns[5].setWidth(70);
		columns[5].addSelectionListener(ViewActions.columnSortAction(5));
		
		columns[6] = new TableColumn(table, SWT.NULL);
		columns[6].setText(headers[6]);
		columns[6].setWidth(100);
		columns[6].addSelectionListener(ViewActions.columnSortAction(6));
		
		columns[7] = new TableColumn(table, SWT.NULL);
		columns[7].setText(headers[7]);
		columns[7].setWidth(100);
		columns[7].addSelectionListener(ViewActions.columnSortAction(7));
		
		columns[8] = new TableColumn(table, SWT.NULL);
		columns[8].setText(headers[8]);
		columns[8].setWidth(100);
		columns[8].addSelectionListener(ViewActions.columnSortAction(8));
		
		columns[9] = new TableColumn(table, SWT.NULL);
		columns[9].setText(headers[9]);
		columns[9].setWidth(100);
		columns[9].addSelectionListener(ViewActions.columnSortAction(9));
		
		columns[10] = new TableColumn(table, SWT.NULL);
		columns[10].setText(headers[10]);
		columns[10].setWidth(50);
		columns[10].addSelectionListener(ViewActions.columnSortAction(10));

		// Runs after all eleven columns exist; the resize replaces the fixed widths set above with
		// each column's preferred width.
		packColumns();
	}

	public Table getTable() {
		return table;
	}
	
}
