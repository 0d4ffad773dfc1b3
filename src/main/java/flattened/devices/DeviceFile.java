package flattened.devices;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A device file of the device starter: the class loaded from it, how it is started, the arguments
 * for its main method and the instances started from it. Status 0 not loaded, 1 loaded, 2
 * started.
 */
public class DeviceFile {

	/**
	 * The path is kept as given; DeviceStarterWindow matches files by their absolute path.
	 */
	private final File file;
	private int status = 0;
	private Class<?> deviceClass;
	private LaunchMode launchMode;
	private boolean editable;
	private String[] arguments = new String[0];
	private final LinkedList<String> argumentHistory = new LinkedList<String>();
	private final List<DeviceInstance> instances = new ArrayList<DeviceInstance>();

	public DeviceFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Class<?> getDeviceClass() {
		return deviceClass;
	}

	/**
	 * Takes the loaded class and its launch mode: CONSTRUCTOR for a public no-argument
	 * constructor, MAINMETHOD for a public static main(String[]), BOTH (to be chosen in the Call
	 * column) for both. The device is then loaded.
	 * 
	 * @throws IllegalArgumentException if the class offers neither
	 */
	public void setDeviceClass(Class<?> deviceClass) {
		// An abstract class cannot be constructed, so it never gets CONSTRUCTOR, even with a
		// public no-argument constructor. getConstructor() finds only public constructors.
		boolean constructor = !Modifier.isAbstract(deviceClass.getModifiers());
		try {
			deviceClass.getConstructor();
		} catch (NoSuchMethodException e) {
			constructor = false;
		}
		boolean main;
		try {
			// getMethod finds only public methods, inherited ones included. A public main that is
			// not static counts as none.
			main = Modifier.isStatic(deviceClass.getMethod("main", String[].class).getModifiers());
		} catch (NoSuchMethodException e) {
			main = false;
		}
		if (!constructor && !main) {
			throw new IllegalArgumentException(deviceClass.getName() + " has neither a public no-argument constructor nor a public static main(String[])");
		}
		this.deviceClass = deviceClass;
		editable = constructor && main;
		launchMode = editable ? LaunchMode.BOTH : (constructor ? LaunchMode.CONSTRUCTOR : LaunchMode.MAINMETHOD);
		// Fields and status change only after both checks pass, so a class that offers neither
		// leaves the file as it was.
		status = 1;
	}

	public LaunchMode getLaunchMode() {
		return launchMode;
	}

	public void setLaunchMode(LaunchMode launchMode) {
		this.launchMode = launchMode;
	}

	/**
	 * True when the class offers both ways to start, so the user may choose.
	 */
	public boolean isEditable() {
		return editable;
	}

	public String[] getArguments() {
		return arguments;
	}

	public void setArguments(String[] arguments) {
		this.arguments = arguments;
	}

	/**
	 * The arguments joined by single spaces.
	 */
	public String getArgumentsText() {
		return String.join(" ", arguments);
	}

	/**
	 * Argument lines this device was started with, the latest first.
	 */
	public LinkedList<String> getArgumentHistory() {
		// The live list is returned. Starting by main method moves the used argument line to its
		// front.
		return argumentHistory;
	}

	/**
	 * The iterator runs over the live list, so adding an instance while iterating fails.
	 */
	public Iterator<DeviceInstance> getInstances() {
		return instances.iterator();
	}

	public void addInstance(DeviceInstance instance) {
		instances.add(instance);
	}

}
