/*
 * Base for one row of the search form: a remove button, a type label and a statement text field,
 * plus an AND label that each subclass adds. The constructor builds the controls and then calls
 * validate, which calls register. Both are overridable, so the subclass versions run inside this
 * constructor, before the subclass constructor sets the label or the initial text. Subclasses must
 * assign andLabel in createControls, because setAndVisible uses it.
 */
package flattened.search;

import flattened.listeners.ItemListeners;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class SearchParameterItem extends Composite {
	// The input text field that includes all information of the statement
	protected Text valueText;
    // The label
    protected Label typeLabel;
	// The "and" label
	protected Label andLabel;
	// The layout data of the input text field
    protected GridData textLayoutData;
    // Check flag
    protected boolean valid = true;
	
	public SearchParameterItem(Composite parent, int style) {
		super(parent, style);
		createControls();
		validate();
	}
	
	public void setAndVisible(boolean isVisible) {
		andLabel.setVisible(isVisible);
	}

	protected void createControls() {

		GridData thisLData = new GridData();
		thisLData.horizontalAlignment = GridData.FILL;
		thisLData.grabExcessHorizontalSpace = true;
		// Spans all three columns of the search group's grid, so each item fills a whole row.
		thisLData.horizontalSpan = 3;
		GridLayout thisLayout = new GridLayout();
		// Six columns: button, label and a text field spanning three, plus one for the AND label
		// that subclasses add.
		thisLayout.numColumns = 6;
		thisLayout.marginHeight = 0;
		this.setLayout(thisLayout);
		this.setLayoutData(thisLData);

		Button buttonDelSearchParamItem = new Button(this, SWT.PUSH
				| SWT.CENTER);
		buttonDelSearchParamItem.setText("-");
		buttonDelSearchParamItem.setToolTipText("Remove this item.");
		buttonDelSearchParamItem.addSelectionListener(ItemListeners.removeListener(this));
		
		typeLabel = new Label(this, SWT.NONE);
		GridData typeLabelLayoutData = new GridData();
		typeLabel.setLayoutData(typeLabelLayoutData);
		
		// Kept as a field so subclasses can change the span after super.createControls;
		// DeviceScopeItem narrows it to one.
		textLayoutData = new GridData();
		textLayoutData.horizontalAlignment = GridData.FILL;
		textLayoutData.grabExcessHorizontalSpace = true;
		textLayoutData.horizontalSpan = 3;
		
		valueText = new Text(this, SWT.BORDER);
		valueText.setLayoutData(textLayoutData);
		valueText.setToolTipText("Search Parameter Item statement.");
		valueText.addModifyListener(ItemListeners.textListener(this));
	}
	
	public void validate() {
		register();
	}
	
	/**
	 * Empty here; the subclasses record their current value in ExplorerConfig.
	 */
	protected void register() { }
}
