/*
 * Drives the device starter window after the program has started: each test adds ExampleDevice's
 * class file, loads it and starts or stops instances through ActionController, then reads statuses
 * and table cells back. All window and controller calls are wrapped in ui. Statuses are checked as
 * numbers: a loaded file is 1 and a file with a running instance is 2; an instance is 1 while
 * running and 0 once stopped. The device tree is polled with waitFor because a started or stopped
 * device shows up there only later. The last test needs no window and checks only how DeviceFile
 * picks the launch mode.
 */
package flattened.devicetable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.minovel.jmeds.explorer3.UiTestSupport.ui;
import static org.minovel.jmeds.explorer3.UiTestSupport.waitFor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;
import org.minovel.jmeds.example.ExampleDevice;
import org.minovel.jmeds.explorer3.UiTestSupport;
import org.minovel.jmeds.service.DefaultDevice;
import org.minovel.jmeds.service.reference.DeviceReference;

import flattened.config.ExplorerConfig;
import flattened.devices.DeviceFile;
import flattened.devices.DeviceInstance;
import flattened.devices.LaunchMode;
import flattened.util.PluginClassLoader;

/**
 * The device starter on the stand-in device's class file, from the program's own start.
 */
public class DeviceStarterTest {

	private static File exampleClass;

	@BeforeClass
	public static void startProgram() throws Exception {
		UiTestSupport.start();
		// new File(URI) accepts only a file: URI, so the class must sit in a directory, not a jar.
		exampleClass = new File(ExampleDevice.class.getResource("ExampleDevice.class").toURI());
		ui(DeviceStarterWindow::open);
	}

	/**
	 * Adds the file to the window and loads it, returning the entry that addDevice gave.
	 */
	private static DeviceFile loaded(File file) {
		return ui(() -> {
			DeviceFile dev = DeviceStarterWindow.addDevice(file);
			ActionController.getInstance().load(dev);
			return dev;
		});
	}

	/**
	 * Finds the row by identity, so it serves file and instance rows alike; gives null when the
	 * element has no row.
	 */
	private static String cell(Object element, int column) {
		return ui(() -> {
			TableViewer viewer = DeviceStarterWindow.getDeviceViewer();
			for (int i = 0; i < viewer.getTable().getItemCount(); i++) {
				if (viewer.getElementAt(i) == element) {
					return viewer.getTable().getItem(i).getText(column);
				}
			}
			return null;
		});
	}

	/**
	 * Casts each root child's value to DeviceReference and compares endpoint references; a tree
	 * with no children gives false.
	 */
	private static boolean inDeviceTree(DefaultDevice device) {
		TreeNode[] nodes = ExplorerConfig.getRoot().getChildren();
		for (int i = 0; nodes != null && i < nodes.length; i++) {
			if (((DeviceReference) nodes[i].getValue()).getEndpointReference().equals(device.getEndpointReference())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks the iterator to its end; null when the file has no instances.
	 */
	private static DeviceInstance lastInstance(DeviceFile dev) {
		DeviceInstance last = null;
		for (Iterator<DeviceInstance> it = dev.getInstances(); it.hasNext();) {
			last = it.next();
		}
		return last;
	}

	@Test
	public void loadsStartsAndStopsByConstructor() {
		DeviceFile dev = loaded(exampleClass);
		assertEquals(1, dev.getStatus());
		assertEquals("ExampleDevice", cell(dev, 1));
		// Column 1 shows the class name; column 2 shows "Please choose..." until a launch mode is
		// set.
		assertEquals("Please choose...", cell(dev, 2));

		ui(() -> {
			dev.setLaunchMode(LaunchMode.CONSTRUCTOR);
			ActionController.getInstance().start(dev);
		});
		DeviceInstance inst = lastInstance(dev);
		assertEquals(2, dev.getStatus());
		assertEquals(1, inst.getStatus());
		assertEquals("Example Calculator", cell(inst, 1));
		// Polls for up to 10000 ms.
		waitFor(() -> inDeviceTree(inst.getDevice()), 10000);

		ui(() -> ActionController.getInstance().stop(inst));
		assertEquals(0, inst.getStatus());
		assertEquals(1, dev.getStatus());
		assertFalse(inst.getDevice().isRunning());
		waitFor(() -> !inDeviceTree(inst.getDevice()), 10000);
	}

	@Test
	public void startsByMainMethodAndStopsAll() {
		DeviceFile dev = loaded(exampleClass);
		ui(() -> {
			dev.setLaunchMode(LaunchMode.MAINMETHOD);
			dev.setArguments(new String[] { "-x", "1" });
			ActionController.getInstance().start(dev);
		});
		// A main-method start is polled for rather than checked at once, and the whole condition
		// is evaluated inside ui.
		waitFor(() -> ui(() -> lastInstance(dev) != null && lastInstance(dev).getStatus() == 1 && dev.getStatus() == 2), 10000);
		// The arguments are joined with one space into the first history entry.
		assertEquals("-x 1", dev.getArgumentHistory().getFirst());
		DefaultDevice device = lastInstance(dev).getDevice();
		assertTrue(device.isRunning());
		assertTrue(device.getClass().getClassLoader() instanceof PluginClassLoader);

		ui(() -> ActionController.getInstance().stopAll(dev));
		assertFalse(device.isRunning());
		assertEquals(1, dev.getStatus());
	}

	@Test
	public void callAndArgumentCellsKeepAndSplitValues() {
		DeviceFile dev = loaded(exampleClass);
		ui(() -> {
			dev.setLaunchMode(LaunchMode.MAINMETHOD);
			dev.setArguments(new String[] { "a", "b" });
			// Opening and leaving the Call cell keeps the mode and the arguments.
			DeviceStarterWindow.getDeviceViewer().editElement(dev, 2);
			DeviceStarterWindow.getDeviceViewer().applyEditorValue();
		});
		assertEquals(LaunchMode.MAINMETHOD, dev.getLaunchMode());
		assertArrayEquals(new String[] { "a", "b" }, dev.getArguments());

		editArguments(dev, "one two");
		assertArrayEquals(new String[] { "one", "two" }, dev.getArguments());
		// Empty text gives zero arguments, not one empty argument.
		editArguments(dev, "");
		assertEquals(0, dev.getArguments().length);
	}

	private static void editArguments(DeviceFile dev, String text) {
		ui(() -> {
			TableViewer viewer = DeviceStarterWindow.getDeviceViewer();
			viewer.editElement(dev, 3);
			// Fills every Text child of the table, which is where the open cell editor lives.
			for (Control child : viewer.getTable().getChildren()) {
				if (child instanceof Text) {
					((Text) child).setText(text);
				}
			}
			viewer.applyEditorValue();
		});
	}

	@Test
	public void pluginIsCopiedIntoPluginsAndLoaded() throws Exception {
		File jar = new File(Files.createTempDirectory("plugin").toFile(), "example-plugin.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// Takes every class file whose name begins with ExampleDevice, so its nested classes
			// go into the jar too.
			for (File file : exampleClass.getParentFile().listFiles((d, name) -> name.startsWith("ExampleDevice"))) {
				out.putNextEntry(new JarEntry("org/minovel/jmeds/example/" + file.getName()));
				out.write(Files.readAllBytes(file.toPath()));
			}
		}
		// Removes any existing copy, so the isFile check shows that createAndLoadPlugin made the
		// copy; "plugins" is relative to the working directory.
		new File("plugins", jar.getName()).delete();
		DeviceFile dev = ui(() -> DeviceStarterWindow.createAndLoadPlugin(jar.getPath()));
		assertTrue(new File("plugins", jar.getName()).isFile());
		assertEquals(new File("plugins", jar.getName()), dev.getFile());
		assertEquals(1, dev.getStatus());
		assertEquals(ExampleDevice.class.getName(), dev.getDeviceClass().getName());
	}

	@Test
	public void fileWithoutDeviceClassIsRefused() throws Exception {
		try {
			// PluginClassLoader's own class file holds no device class.
			ActionController.findDeviceClass(new File(PluginClassLoader.class.getResource("PluginClassLoader.class").toURI()));
			fail();
		} catch (ClassNotFoundException e) {
			// refused
		}
	}

	/**
	 * A private constructor and a static main leave starting by main as the only way.
	 */
	public static class OnlyMain {
		private OnlyMain() {
		}

		public static void main(String[] args) {
		}
	}

	@Test
	public void launchModeFollowsTheClassMembers() {
		// The file need not exist; only setDeviceClass decides the mode.
		DeviceFile dev = new DeviceFile(new File("x.class"));
		dev.setDeviceClass(OnlyMain.class);
		assertEquals(LaunchMode.MAINMETHOD, dev.getLaunchMode());
		// Only the BOTH case below is editable.
		assertFalse(dev.isEditable());
		// Object has a public constructor but no main.
		dev.setDeviceClass(Object.class);
		assertEquals(LaunchMode.CONSTRUCTOR, dev.getLaunchMode());
		dev.setDeviceClass(ExampleDevice.class);
		assertEquals(LaunchMode.BOTH, dev.getLaunchMode());
		assertTrue(dev.isEditable());
		try {
			// Math has no usable constructor and no main.
			dev.setDeviceClass(Math.class);
			fail();
		} catch (IllegalArgumentException e) {
			// neither way to start
		}
	}
}
