/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.configuration;

import org.minovel.jmeds.persistence.Memento;
import org.minovel.jmeds.persistence.MementoSupport;

/** IP settings; the stand-in stores them and saves them in a memento. */
public class IPProperties implements MementoSupport {
	private static final IPProperties INSTANCE = new IPProperties();

	private boolean ipv4Enabled = true;
	private boolean ipv6Enabled = false;
	private boolean loopbackEnabled = true;
	private boolean multicastEnabled = true;

	public static IPProperties getInstance() {
		return INSTANCE;
	}

	public boolean getIpv4Enabled() {
		return ipv4Enabled;
	}

	public void setIpv4Enabled(boolean enabled) {
		ipv4Enabled = enabled;
	}

	public boolean getIpv6Enabled() {
		return ipv6Enabled;
	}

	public void setIpv6Enabled(boolean enabled) {
		ipv6Enabled = enabled;
	}

	public boolean getLoopbackEnabled() {
		return loopbackEnabled;
	}

	public void setLoopbackEnabled(boolean enabled) {
		loopbackEnabled = enabled;
	}

	public boolean getMulticastEnabled() {
		return multicastEnabled;
	}

	public void setMulticastEnabled(boolean enabled) {
		multicastEnabled = enabled;
	}

	@Override
	public void readFromMemento(Memento memento) {
		ipv4Enabled = memento.get("ipv4", ipv4Enabled);
		ipv6Enabled = memento.get("ipv6", ipv6Enabled);
		loopbackEnabled = memento.get("loopback", loopbackEnabled);
		multicastEnabled = memento.get("multicast", multicastEnabled);
	}

	@Override
	public Memento getAsMemento() {
		Memento memento = new Memento();
		saveToMemento(memento);
		return memento;
	}

	@Override
	public void saveToMemento(Memento memento) {
		memento.put("ipv4", ipv4Enabled);
		memento.put("ipv6", ipv6Enabled);
		memento.put("loopback", loopbackEnabled);
		memento.put("multicast", multicastEnabled);
	}
}
