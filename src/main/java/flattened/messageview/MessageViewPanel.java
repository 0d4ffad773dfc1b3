/*
 * Builds the single message view panel: a row of toolbar shortcuts in a coolbar, above a vertical
 * sash form that holds the message table and a tab folder. create constructs the panel once and
 * builds its controls. getInstance blocks the calling thread, checking every 500 ms, until create
 * has set the instance. The tab folder and most toolbar items are public static fields, so other
 * code can reach them without a panel reference.
 */
package flattened.messageview;

import flattened.actions.ViewActions;
import flattened.tableview.TableViewBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.minovel.jmeds.util.Log;

public class MessageViewPanel extends Composite {
	// SWT Objects
	private CoolBar coolBar;
	public static CTabFolder tabFolder;
	public static ToolItem clearItem;
	public static ToolItem refreshItem;
	private ToolItem saveItem;
	public static ToolItem removeItem;
	public static ToolItem scrollLockItem;
	public static ToolItem parsedItem;
	public static ToolItem arrangeItem;
	private ToolBar refreshToolBar;
	private ToolBar removeToolBar;
	private ToolBar saveToolBar;
	private ToolBar viewToolBar;
	private CoolItem refreshCoolItem;
	private CoolItem removeCoolItem;
	private CoolItem saveCoolItem;
	private CoolItem viewCoolItem;
	public static Button toggleButton;
	public static Combo firstCombo;
	public static Combo secondCombo;
	public static Combo thirdCombo;
	public static Combo fourthCombo;
	public static Combo fifthCombo;
	public static Combo sixthCombo;
	public static Combo seventhCombo;
	public static Combo eighthCombo;
	public static Combo ninthCombo;
	public static Combo tenthCombo;
	// Main Panel
	private static volatile MessageViewPanel instance = null;

	/**
	 * Synchronized, and guarded by the null check, so only the first call builds a panel; later
	 * calls do nothing, even with a different parent or style.
	 */
	public static synchronized void create(Composite parent, int style) {
		if (instance == null) {
			instance = new MessageViewPanel(parent, style);
			instance.createControls();
		} 
	}
	
	/**
	 * Never returns null: it sleeps in 500 ms steps until create has run, and waits forever if
	 * create is never called. An interrupt is logged and the waiting goes on.
	 */
	public static MessageViewPanel getInstance() {
		while (instance == null)
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Log.printStackTrace(e);
			}
		return instance;
	}

	/**
	 * Private, so the panel is built only through create.
	 */
	private MessageViewPanel(Composite parent, int style) {
		super(parent, style);
	}
	
	private void createControls() {
		try {
			// Zero margins and spacing let the children sit edge to edge. With the default single
			// column, each child takes its own row in creation order.
			GridLayout thisLayout = new GridLayout();
			thisLayout.verticalSpacing = 0;
			thisLayout.horizontalSpacing = 0;
			thisLayout.marginHeight = 0;
			thisLayout.marginWidth = 0;
			setLayout(thisLayout);

			// Called with this panel as parent before the coolbar exists, so anything it adds to
			// the panel lands above the coolbar in the one-column grid.
			TableViewBuilder.create(this, SWT.NONE);

			// The coolbar of tableview
			coolBar = new CoolBar(this, SWT.NONE);
			GridData coolBar1LData = new GridData();
			coolBar1LData.horizontalAlignment = SWT.FILL;
			coolBar1LData.grabExcessHorizontalSpace = true;
			coolBar1LData.verticalAlignment = GridData.FILL;
			coolBar.setLayoutData(coolBar1LData);
			coolBar.addListener(SWT.Resize, ViewActions.resizeListener());
			// The refresh shortcuts.
			refreshCoolItem = new CoolItem(coolBar, SWT.NONE);
			refreshToolBar = new ToolBar(coolBar, SWT.NONE);
			refreshItem = new ToolItem(refreshToolBar, SWT.NONE);
			refreshItem.setText("Refresh");
			refreshItem.setToolTipText("Refresh Message View.");
			// Starts disabled, as do clear, remove and scroll lock; only save, parsed and arrange
			// start enabled.
			refreshItem.setEnabled(false);
			refreshItem.addSelectionListener(ViewActions.refreshAction());
			clearItem = new ToolItem(refreshToolBar, SWT.NONE);
			clearItem.setText("Clear");
			clearItem.setToolTipText("Clear Message View.");
			clearItem.setEnabled(false);
			clearItem.addSelectionListener(ViewActions.clearAction());
			refreshToolBar.pack();
			// The toolbar is packed first so getSize reports its natural size. computeSize then
			// adds the cool item's own trim, and using that result as both minimum and current
			// size keeps the buttons from being clipped when the user drags cool items.
			Point size = refreshToolBar.getSize();
			refreshCoolItem.setControl(refreshToolBar);
			refreshCoolItem.setText("Simple TableView Shortcuts");
			Point preferred = refreshCoolItem
					.computeSize(size.x, size.y);
			refreshCoolItem.setMinimumSize(preferred);
			refreshCoolItem.setSize(preferred);
			// The remove shortcuts
			removeCoolItem = new CoolItem(coolBar, SWT.NONE);
			removeToolBar = new ToolBar(coolBar, SWT.NONE);
			removeItem = new ToolItem(removeToolBar, SWT.NONE);
			removeItem.setText("Remove");
			removeItem.setToolTipText("Remove selected message item(s).");
			removeItem.setEnabled(false);
			removeItem.addSelectionListener(ViewActions.removeAction());
			// Same pack, measure and size sequence as the refresh group, applied to the single
			// remove button.
			removeToolBar.pack();
			Point size1 = removeToolBar.getSize();
			removeCoolItem.setControl(removeToolBar);
			removeCoolItem.setText("Selection-specific TableView Shortcuts");
			Point preferred1 = removeCoolItem.computeSize(size1.x, size1.y);
			removeCoolItem.setMinimumSize(preferred1);
			removeCoolItem.setSize(preferred1);
			// The save shortcuts
			saveCoolItem = new CoolItem(coolBar, SWT.NONE);
			saveToolBar = new ToolBar(coolBar, SWT.NONE);
			saveItem = new ToolItem(saveToolBar, SWT.NONE);
			saveItem.setText("Save to file");
			saveItem.setToolTipText("Save all data to file " +
					"(based on the filter settings).");
			saveItem.addSelectionListener(ViewActions.saveAction());
			saveItem.setEnabled(true);
			saveToolBar.pack();
			Point size2 = saveToolBar.getSize();
			saveCoolItem.setControl(saveToolBar);
			saveCoolItem.setText("Advanced TableView Shortcuts");
			Point preferred2 = saveCoolItem.computeSize(size2.x, size2.y);
			saveCoolItem.setMinimumSize(preferred2);
			saveCoolItem.setSize(preferred2);
			// The view shortcuts
			viewCoolItem = new CoolItem(coolBar, SWT.NONE);
			viewToolBar = new ToolBar(coolBar, SWT.NONE);
			// SWT.CHECK makes scroll lock and parsed toggle items that keep an on or off state,
			// unlike the push-style arrange item.
			scrollLockItem = new ToolItem(viewToolBar, SWT.CHECK);
			scrollLockItem.setText("Scroll Lock");
			scrollLockItem.setToolTipText("Scroll Lock on/off");
			scrollLockItem.addSelectionListener(ViewActions.scrollLockAction());
			scrollLockItem.setEnabled(false);
			parsedItem = new ToolItem(viewToolBar, SWT.CHECK);
			parsedItem.setText("Parsed");
			parsedItem.setToolTipText("Show parsed messages only");
			parsedItem.addSelectionListener(ViewActions.parsedAction());
			parsedItem.setEnabled(true);
			arrangeItem = new ToolItem(viewToolBar, SWT.NONE);
			arrangeItem.setText("Arrange");
			arrangeItem.setToolTipText("Arrange table columns");
			arrangeItem.addSelectionListener(ViewActions.arrangeAction());
			arrangeItem.setEnabled(true);

			viewToolBar.pack();
			Point size3 = viewToolBar.getSize();
			viewCoolItem.setControl(viewToolBar);
			viewCoolItem.setText("Advanced TableView Shortcuts");
			Point preferred3 = viewCoolItem.computeSize(size3.x, size3.y);
			viewCoolItem.setMinimumSize(preferred3);
			viewCoolItem.setSize(preferred3);
			
			// A sash form holding the table and the tab folder.
			coolBar.layout();
			// SWT.VERTICAL places the table above the tab folder; SashForm takes no notice of
			// SWT.CENTER.
			SashForm sashForm1 = new SashForm(this, SWT.VERTICAL | SWT.BORDER | SWT.CENTER);
			// Grabbing space in both directions lets the sash form fill everything left below the
			// coolbar.
			GridData sashForm1LData = new GridData();
			sashForm1LData.grabExcessHorizontalSpace = true;
			sashForm1LData.horizontalAlignment = GridData.FILL;
			sashForm1LData.verticalAlignment = GridData.FILL;
			sashForm1LData.grabExcessVerticalSpace = true;
			sashForm1.setLayoutData(sashForm1LData);
			// The table part
			MessageTableViewer.createInstance(sashForm1,
					SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
			// The table tab selection
			tabFolder = new CTabFolder(sashForm1, SWT.NONE);
			tabFolder.addSelectionListener(ViewActions.tabSelectionAction());
			// tabSelectionAction above added the Raw, XML and Parsed tabs; Raw is shown first.
			tabFolder.setSelection(0);
			tabFolder.setBorderVisible(true);
			tabFolder.setSimple(false);
			tabFolder.setTabHeight(20);
			// The table has to exist by this point, because createInstance above sets the
			// instance that getInstance() returns.
			MessageTableViewer.getInstance().getTable().setFocus();
			// Lays the panel out again now that every child exists, so the sizes set above take
			// effect.
			layout();
		} catch (Exception e1) {
			// Any failure while building is only logged, so create still returns normally.
			Log.printStackTrace(e1);
		}
	}
}
