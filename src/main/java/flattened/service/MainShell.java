package flattened.service;

import flattened.gui.MainTabFolder;
import flattened.gui.MainWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The content of the Service Management tab: a sash with the device tree on the left and the view
 * area, where the views of operations and event sources are shown, on the right.
 */
public class MainShell extends Composite {
	/**
	 * The parent of the filter manager: the main window's composite, above the tab folder.
	 */
	public static Composite shell = MainWindow.getInstance();

	/**
	 * The right pane; AppLocator shows one view at a time in it.
	 */
	public static Composite viewArea;

	public MainShell(CTabFolder parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		SashForm sash = new SashForm(this, SWT.HORIZONTAL);
		// The tree registers itself where AuthSession looks for it to refresh.
		MainTabFolder.deviceTreeRef = new DeviceTreePanel(sash, SWT.NONE);
		viewArea = new Composite(sash, SWT.NONE);
		// StackLayout shows only the top child, so one view is visible at a time.
		viewArea.setLayout(new StackLayout());
		// The tree gets one third of the width and the view area two thirds.
		sash.setWeights(new int[] { 1, 2 });
	}
}
