/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.communication.filter;

import java.util.ArrayList;
import java.util.List;

import org.minovel.jmeds.persistence.Memento;
import org.minovel.jmeds.persistence.MementoSupport;

/** Hosts allowed to be found; an empty or disabled filter allows every host. */
public class AddressFilter implements MementoSupport {
	private static boolean globallyEnabled = false;

	private boolean enabled = false;
	private List<String> addresses = new ArrayList<String>();

	public static void setGloballyEnabled(boolean enabled) {
		globallyEnabled = enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** The allowed hosts, editable. */
	public List<String> getAddresses() {
		return addresses;
	}

	public boolean isAllowed(String host) {
		return !globallyEnabled || !enabled || addresses.isEmpty() || addresses.contains(host);
	}

	@Override
	public void readFromMemento(Memento memento) {
		enabled = memento.get("enabled", enabled);
		addresses = memento.get("addresses", addresses);
	}

	@Override
	public Memento getAsMemento() {
		Memento m = new Memento();
		saveToMemento(m);
		return m;
	}

	@Override
	public void saveToMemento(Memento memento) {
		memento.put("enabled", enabled);
		memento.put("addresses", addresses);
	}
}
