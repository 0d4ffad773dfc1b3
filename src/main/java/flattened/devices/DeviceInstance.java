package flattened.devices;

import org.minovel.jmeds.service.DefaultDevice;

/**
 * A device object started from a device file of the device starter. Status 1 running, 0
 * stopped.
 */
public class DeviceInstance {

	private final DeviceFile parent;
	private final DefaultDevice device;
	/**
	 * An instance is only created for a device that already runs, so it starts at 1. Stop sets 0
	 * and start sets 1 again.
	 */
	private int status = 1;

	public DeviceInstance(DeviceFile parent, DefaultDevice device) {
		this.parent = parent;
		this.device = device;
	}

	/**
	 * The device file it was started from.
	 */
	public DeviceFile getParent() {
		return parent;
	}

	public DefaultDevice getDevice() {
		return device;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
