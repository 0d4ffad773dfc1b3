package flattened.devicetable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.minovel.jmeds.explorer3.DPWSExplorer3;

import flattened.config.ExplorerConfig;
import flattened.devices.DeviceFile;
import flattened.search.SearchMode;
import flattened.util.FileUtils;

/**
 * The device starter (Extras > Start Device(s)...): the action bar, the device files of ./plugins
 * (double-click one to add it) and the device table over ExplorerConfig.devices.
 */
public class DeviceStarterWindow {

	private static final File PLUGINS = new File("plugins");

	private static Shell shell;
	private static TableViewer fileList;
	private static DeviceTablePanel deviceTable;

	public static void open() {
		// There is only one window: opening again refreshes and activates the existing one.
		if (shell != null && !shell.isDisposed()) {
			refresh();
			shell.setActive();
			return;
		}
		shell = new Shell(DPWSExplorer3.shell, SWT.SHELL_TRIM);
		shell.setText("Start Device(s)");
		shell.setLayout(new GridLayout(2, false));
		ActionController.getInstance().createActionBar(shell).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		fileList = new TableViewer(shell, SWT.BORDER | SWT.V_SCROLL);
		GridData fileListData = new GridData(SWT.FILL, SWT.FILL, false, true);
		fileListData.widthHint = 180;
		fileList.getTable().setLayoutData(fileListData);
		fileList.getTable().setToolTipText("Device files in ./plugins: double-click one to add it");
		fileList.setContentProvider(ArrayContentProvider.getInstance());
		fileList.setLabelProvider(new FileLabelProvider());
		// The file list holds bare names from ./plugins, so the path is rebuilt under PLUGINS.
		fileList.addDoubleClickListener(e -> addDevice(new File(PLUGINS, (String) ((IStructuredSelection) e.getSelection()).getFirstElement())));

		deviceTable = new DeviceTablePanel(shell, SWT.NONE);
		refresh();
		shell.setSize(800, 400);
		Rectangle parent = DPWSExplorer3.shell.getBounds();
		// Centred on the main window: a parent at x 100 and 1200 wide gives x = 100 + (1200 - 800)
		// / 2 = 300.
		shell.setLocation(parent.x + (parent.width - 800) / 2, parent.y + (parent.height - 400) / 2);
		shell.open();
	}

	/**
	 * Lets the user choose a device file from ./plugins, adds it to the device table and loads it.
	 */
	public static void loadPlugin() {
		FileDialog dialog = new FileDialog(DPWSExplorer3.shell, SWT.OPEN);
		dialog.setText("Load Plugin");
		dialog.setFilterPath(PLUGINS.getAbsolutePath());
		dialog.setFilterExtensions(new String[] { "*.jar;*.class" });
		String path = dialog.open();
		if (path != null) {
			// The window is opened first, so that the refresh after loading has a table to show
			// the new row in.
			open();
			ActionController.getInstance().load(addDevice(new File(path)));
		}
	}

	/**
	 * Lets the user choose any device file, copies it into ./plugins and loads the copy.
	 */
	public static void createAndLoadPlugin() {
		FileDialog dialog = new FileDialog(DPWSExplorer3.shell, SWT.OPEN);
		dialog.setText("Create and Load Plugin");
		dialog.setFilterExtensions(new String[] { "*.jar;*.class" });
		String path = dialog.open();
		if (path != null) {
			open();
			createAndLoadPlugin(path);
		}
	}

	public static DeviceFile createAndLoadPlugin(String path) {
		try {
			FileUtils.copyToPluginsDir(path);
		} catch (IOException e) {
			SearchMode.showError("Create and Load Plugin", e.getMessage());
			// Null when the copy fails; the error has been shown already.
			return null;
		}
		// The copy is found in ./plugins by the chosen file's name alone.
		DeviceFile dev = addDevice(new File(PLUGINS, new File(path).getName()));
		ActionController.getInstance().load(dev);
		return dev;
	}

	/**
	 * The device of this file in ExplorerConfig.devices, added if it is not there yet.
	 */
	public static DeviceFile addDevice(File file) {
		for (DeviceFile dev : ExplorerConfig.devices) {
			// Compared by absolute path, so plugins/x.jar and its full path give one device.
			if (dev.getFile().getAbsoluteFile().equals(file.getAbsoluteFile())) {
				return dev;
			}
		}
		DeviceFile dev = new DeviceFile(file);
		ExplorerConfig.devices.add(dev);
		refresh();
		return dev;
	}

	public static TableViewer getDeviceViewer() {
		return deviceTable.getDeviceViewer();
	}

	/**
	 * Shows the current files and devices, and sets the actions for the selected row again.
	 */
	public static void refresh() {
		if (shell == null || shell.isDisposed()) {
			return;
		}
		List<String> files = new ArrayList<String>();
		// list() gives null when ./plugins is missing or unreadable, and the file list is then
		// empty.
		String[] names = PLUGINS.list();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].endsWith(".jar") || names[i].endsWith(".class")) {
				files.add(names[i]);
			}
		}
		Collections.sort(files);
		fileList.setInput(files);
		TableViewer viewer = deviceTable.getDeviceViewer();
		viewer.refresh();
		deviceTable.packColumns();
		// Setting the same selection again makes the viewer notify its listeners, so the action
		// flags are worked out anew for the changed rows.
		viewer.setSelection(viewer.getSelection());
	}
}
