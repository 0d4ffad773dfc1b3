package flattened.devicetable;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.minovel.jmeds.dispatch.LocalBus;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.DefaultDevice;
import org.minovel.jmeds.util.Log;

import com.googlecode.ixmerix.classparser.impl.AccessFlagParserImpl;
import com.googlecode.ixmerix.classparser.impl.AttributeInfoParserImpl;
import com.googlecode.ixmerix.classparser.impl.ClassFileParserImpl;
import com.googlecode.ixmerix.classparser.impl.ClassInfoParserImpl;
import com.googlecode.ixmerix.classparser.impl.ConstantParserImpl;
import com.googlecode.ixmerix.classparser.impl.ConstantPoolParserImpl;
import com.googlecode.ixmerix.classparser.impl.FieldInfoParserImpl;
import com.googlecode.ixmerix.classparser.impl.FileHeaderInfoParserImpl;
import com.googlecode.ixmerix.classparser.impl.TypesInfoParserImpl;
import com.googlecode.ixmerix.domain.JavaClass;

import flattened.config.ExplorerConfig;
import flattened.devices.DeviceFile;
import flattened.devices.DeviceInstance;
import flattened.devices.LaunchMode;
import flattened.gui.MainTabFolder;
import flattened.search.SearchMode;
import flattened.util.PluginClassLoader;

/**
 * The device starter's actions (load, start, stop, stop all, open) and what the device table
 * allows for its selected row; getActionBar().refresh() applies that to the buttons.
 */
public class ActionController {

	private static ActionController instance;

	private boolean selectionActive;
	private boolean stopAllEnabled;
	private boolean instanceSelected;
	private boolean loadEnabled;
	private boolean startEnabled;
	private boolean stopEnabled;
	/**
	 * The device table replaces this with the history of the selected device. refresh() fills the
	 * combo from whatever list is set here.
	 */
	private LinkedList<String> argumentHistory = new LinkedList<String>();
	private ActionBar actionBar;

	public static synchronized ActionController getInstance() {
		if (instance == null) {
			instance = new ActionController();
		}
		return instance;
	}

	public void setSelectionActive(boolean selectionActive) {
		this.selectionActive = selectionActive;
	}

	public void setStopAllEnabled(boolean stopAllEnabled) {
		this.stopAllEnabled = stopAllEnabled;
	}

	public void setInstanceSelected(boolean instanceSelected) {
		this.instanceSelected = instanceSelected;
	}

	public void setArgumentHistory(LinkedList<String> argumentHistory) {
		this.argumentHistory = argumentHistory;
	}

	public void setLoadEnabled(boolean loadEnabled) {
		this.loadEnabled = loadEnabled;
	}

	public void setStartEnabled(boolean startEnabled) {
		this.startEnabled = startEnabled;
	}

	public void setStopEnabled(boolean stopEnabled) {
		this.stopEnabled = stopEnabled;
	}

	public ActionBar getActionBar() {
		return actionBar;
	}

	/**
	 * Builds the action bar of the device starter window; nothing is selected yet.
	 */
	public ActionBar createActionBar(Composite parent) {
		// A new bar starts with every action disabled until the device table reports a selection.
		selectionActive = false;
		actionBar = new ActionBar(parent);
		return actionBar;
	}

	// ----------------------------------------------------------------------------
	/**
	 * Loads the device class of the device's file; a file without one gives a message.
	 */
	public void load(DeviceFile dev) {
		// Any failure is shown, not thrown. Callers tell success by the status, which stays 0 when
		// no class was taken.
		try {
			dev.setDeviceClass(findDeviceClass(dev.getFile()));
		} catch (Exception e) {
			SearchMode.showError("Load device", "No device class loaded from " + dev.getFile().getName() + ": " + e.getMessage());
		}
		DeviceStarterWindow.refresh();
	}

	/**
	 * Finds the device class of a .class file, or of a .jar's classes: the class-file parser
	 * gives the names, and the first public concrete class that extends DefaultDevice is loaded
	 * from the file's class root (the file's folder less its package folders) or from the jar.
	 * 
	 * @throws ClassNotFoundException if the file holds no device class
	 */
	public static Class<?> findDeviceClass(File file) throws Exception {
		// Made absolute so that getParentFile() has folders to climb for the class root.
		file = file.getAbsoluteFile();
		List<JavaClass> classes = new ArrayList<JavaClass>();
		URL root;
		if (file.getName().endsWith(".jar")) {
			root = file.toURI().toURL();
			try (JarFile jar = new JarFile(file)) {
				for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
					JarEntry entry = entries.nextElement();
					if (entry.getName().endsWith(".class")) {
						// Every .class entry is parsed; one that the parser rejects ends the
						// search with its exception.
						classes.add(parse(jar.getInputStream(entry).readAllBytes()));
					}
				}
			}
		} else {
			JavaClass javaClass = parse(Files.readAllBytes(file.toPath()));
			File dir = file.getParentFile();
			// Climbs one folder per package segment: a.b.Dev in /x/plugins/a/b gives the root
			// /x/plugins. The empty segment of the default package is skipped, so the file's own
			// folder becomes the root.
			for (String folder : javaClass.packageName().split("\\.")) {
				if (!folder.isEmpty() && dir != null) {
					dir = dir.getParentFile();
				}
			}
			root = dir.toURI().toURL();
			classes.add(javaClass);
			// Nested classes (Outer$...) from the same folder are parsed too, so one of them can
			// be the device class.
			for (File nested : file.getParentFile().listFiles((d, name) -> name.startsWith(javaClass.className() + "$") && name.endsWith(".class"))) {
				classes.add(parse(Files.readAllBytes(nested.toPath())));
			}
		}
		// Only a direct subclass of DefaultDevice matches, since the superclass name is compared.
		// The first match in list order wins.
		for (JavaClass javaClass : classes) {
			if (javaClass.isValid() && javaClass.isPublic() && !javaClass.isAbstract()
					&& DefaultDevice.class.getName().equals(javaClass.fullyQualifiedSuperClassName())) {
				// Each found class gets a loader of its own.
				PluginClassLoader loader = new PluginClassLoader(new URL[] { root });
				Class<?> deviceClass = loader.findPluginClass(javaClass.fullyQualifiedName());
				// Its nested classes are taken from the same place, so that they share its package
				// even where the class path holds them too.
				for (JavaClass nested : classes) {
					if (nested.fullyQualifiedName().startsWith(javaClass.fullyQualifiedName() + "$")) {
						loader.findPluginClass(nested.fullyQualifiedName());
					}
				}
				return deviceClass;
			}
		}
		throw new ClassNotFoundException("the file holds no public class that extends " + DefaultDevice.class.getSimpleName());
	}

	/**
	 * The parser reads from a file; here its input is the given bytes instead, so parse(null)
	 * needs no file.
	 */
	private static JavaClass parse(final byte[] classFile) throws Exception {
		AccessFlagParserImpl afp = new AccessFlagParserImpl();
		return new ClassFileParserImpl(new FileHeaderInfoParserImpl(), new ConstantPoolParserImpl(new ConstantParserImpl()), new ClassInfoParserImpl(afp),
				new FieldInfoParserImpl(), new AttributeInfoParserImpl(), afp, new TypesInfoParserImpl()) {
			@Override
			protected DataInput createDataInputStream(File file) {
				return new DataInputStream(new ByteArrayInputStream(classFile));
			}
		}.parse(null);
	}

	// ----------------------------------------------------------------------------
	/**
	 * Starts a device (loading it first if needed) or a stopped instance again. By constructor the
	 * new device object is started here; by main method, main runs on a thread of its own and the
	 * devices of this class that it starts become the instances.
	 */
	public void start(Object element) {
		try {
			if (element instanceof DeviceInstance) {
				DeviceInstance inst = (DeviceInstance) element;
				// A stopped instance is started again on its same device object.
				inst.getDevice().start();
				inst.setStatus(1);
				inst.getParent().setStatus(2);
			} else {
				final DeviceFile dev = (DeviceFile) element;
				if (dev.getStatus() == 0) {
					load(dev);
					// If load() failed it has already shown why, so nothing more is reported.
					if (dev.getStatus() == 0) {
						return;
					}
				}
				// BOTH means the user has not chosen a way yet.
				if (dev.getLaunchMode() == LaunchMode.BOTH) {
					SearchMode.showWarning("Start device", "Please choose Constructor or Main Method in the Call column first.");
					return;
				}
				if (dev.getLaunchMode() == LaunchMode.CONSTRUCTOR) {
					DefaultDevice device = (DefaultDevice) dev.getDeviceClass().getConstructor().newInstance();
					device.start();
					addInstance(dev, device);
				} else {
					startMain(dev);
				}
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
			SearchMode.showError("Start device", e.toString());
		}
		DeviceStarterWindow.refresh();
	}

	private void startMain(final DeviceFile dev) throws Exception {
		final Method main = dev.getDeviceClass().getMethod("main", String[].class);
		final String[] args = dev.getArguments();
		// Taken before main runs, so devices that already ran are not counted as its instances.
		final List<DefaultDevice> before = LocalBus.runningDevices();
		// An empty argument line is not recorded. Removing the line first keeps it once, at the
		// front.
		if (args.length > 0) {
			dev.getArgumentHistory().remove(dev.getArgumentsText());
			dev.getArgumentHistory().addFirst(dev.getArgumentsText());
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The cast passes the array as main's one argument instead of spreading it as
					// varargs.
					main.invoke(null, (Object) args);
				} catch (Exception e) {
					Log.printStackTrace(e);
				}
			}
		}, dev.getDeviceClass().getSimpleName() + ".main");
		// A daemon thread, so a main that never returns does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		// Looks for the devices that main started, for up to 10 seconds.
		DPWSExplorer3.display.timerExec(100, new Runnable() {
			int tries = 0;

			@Override
			public void run() {
				// This runs on the display thread. The first poll that finds any new device of
				// this class ends the search, so devices that main starts later are not taken. If
				// none appears, the file keeps status 1 and gets no instance.
				boolean found = false;
				for (DefaultDevice device : LocalBus.runningDevices()) {
					// The class must match exactly, so devices of subclasses or of other classes
					// started by main are ignored.
					if (!before.contains(device) && device.getClass() == dev.getDeviceClass()) {
						addInstance(dev, device);
						found = true;
					}
				}
				if (found) {
					DeviceStarterWindow.refresh();
				} else if (++tries < 100) {
					DPWSExplorer3.display.timerExec(100, this);
				}
			}
		});
	}

	private void addInstance(DeviceFile dev, DefaultDevice device) {
		dev.addInstance(new DeviceInstance(dev, device));
		dev.setStatus(2);
	}

	/**
	 * Stops a running instance (bye); its device is loaded, not started, once none runs.
	 */
	public void stop(DeviceInstance inst) {
		inst.getDevice().stop();
		inst.setStatus(0);
		boolean running = false;
		// The stopped instance already has status 0, so only the others can keep the file at
		// status 2.
		for (Iterator<DeviceInstance> it = inst.getParent().getInstances(); it.hasNext();) {
			running |= it.next().getStatus() == 1;
		}
		if (!running) {
			inst.getParent().setStatus(1);
		}
		DeviceStarterWindow.refresh();
	}

	public void stopAll(DeviceFile dev) {
		// stop() changes only statuses, not the instance list, so iterating here does not fail.
		for (Iterator<DeviceInstance> it = dev.getInstances(); it.hasNext();) {
			DeviceInstance inst = it.next();
			if (inst.getStatus() == 1) {
				stop(inst);
			}
		}
	}

	// ----------------------------------------------------------------------------
	/**
	 * Shows a device file: its running instance in the device tree, else what is known of it.
	 */
	public void openDevice(DeviceFile dev) {
		for (Iterator<DeviceInstance> it = dev.getInstances(); it.hasNext();) {
			DeviceInstance inst = it.next();
			if (inst.getStatus() == 1) {
				openInstance(inst);
				return;
			}
		}
		SearchMode.showMessage("Device", "File: " + dev.getFile().getPath()
				+ (dev.getDeviceClass() == null ? "\nnot loaded" : "\nClass: " + dev.getDeviceClass().getName() + "\nCall: " + dev.getLaunchMode()));
	}

	/**
	 * Selects the instance's device in the main device tree, or tells where it is.
	 */
	public void openInstance(DeviceInstance inst) {
		TreeNode node = null;
		TreeNode[] devices = ExplorerConfig.getRoot().getChildren();
		// getChildren() may be null. With several matching nodes, the last one is selected.
		for (int i = 0; devices != null && i < devices.length; i++) {
			if (devices[i].getValue() instanceof DeviceReference
					&& ((DeviceReference) devices[i].getValue()).getEndpointReference().equals(inst.getDevice().getEndpointReference())) {
				node = devices[i];
			}
		}
		if (node != null) {
			MainTabFolder.deviceTreeRef.viewer.setSelection(new StructuredSelection(node), true);
			DPWSExplorer3.shell.forceActive();
		} else {
			SearchMode.showMessage("Device", inst.getDevice().getEndpointReference().getAddress() + "\n" + inst.getDevice().getXAddress()
					+ (inst.getStatus() == 1 ? "\nis not in the device tree." : "\nis stopped."));
		}
	}

	// ----------------------------------------------------------------------------
	/**
	 * Load, Start, Stop and Stop all for the selected row of the device table, and the argument
	 * history of the selected device: choosing an entry sets its arguments.
	 */
	public class ActionBar extends Composite {

		private final Button loadButton;
		private final Button startButton;
		private final Button stopButton;
		private final Button stopAllButton;
		private final Combo historyCombo;

		ActionBar(Composite parent) {
			super(parent, SWT.NONE);
			setLayout(new RowLayout());
			loadButton = button("Load", 0);
			startButton = button("Start", 1);
			stopButton = button("Stop", 2);
			stopAllButton = button("Stop all", 3);
			historyCombo = new Combo(this, SWT.READ_ONLY);
			historyCombo.setToolTipText("Arguments used before");
			historyCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
				Object obj = selected();
				// Only a loaded main-method device that is not running takes arguments. The entry
				// is split at single spaces, as getArgumentsText() joined them, so an argument
				// that held a space comes back as two.
				if (obj instanceof DeviceFile && ((DeviceFile) obj).getLaunchMode() == LaunchMode.MAINMETHOD && ((DeviceFile) obj).getStatus() == 1) {
					((DeviceFile) obj).setArguments(historyCombo.getText().split(" "));
					DeviceStarterWindow.refresh();
				}
			}));
			refresh();
		}

		private Button button(String text, final int action) {
			Button button = new Button(this, SWT.PUSH);
			button.setText(text);
			button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
				Object obj = selected();
				// Codes follow the button order: 0 Load, 1 Start, 2 Stop, 3 Stop all. Stop on a
				// device row stops all its running instances.
				switch (action) {
				case 0:
					load((DeviceFile) obj);
					break;
				case 1:
					start(obj);
					break;
				case 2:
					if (obj instanceof DeviceInstance) {
						stop((DeviceInstance) obj);
					} else {
						stopAll((DeviceFile) obj);
					}
					break;
				default:
					stopAll((DeviceFile) obj);
				}
			}));
			return button;
		}

		private Object selected() {
			return ((IStructuredSelection) DeviceStarterWindow.getDeviceViewer().getSelection()).getFirstElement();
		}

		/**
		 * Applies the flags that the device table set for its selection.
		 */
		public void refresh() {
			// Each button needs a selection and its own flag from the device table.
			loadButton.setEnabled(selectionActive && loadEnabled);
			startButton.setEnabled(selectionActive && startEnabled);
			stopButton.setEnabled(selectionActive && stopEnabled);
			stopAllButton.setEnabled(selectionActive && stopAllEnabled);
			historyCombo.setItems(argumentHistory.toArray(new String[0]));
			// The history is offered only on a device row, and only when it has entries.
			historyCombo.setEnabled(selectionActive && !instanceSelected && !argumentHistory.isEmpty());
			layout();
		}
	}
}
