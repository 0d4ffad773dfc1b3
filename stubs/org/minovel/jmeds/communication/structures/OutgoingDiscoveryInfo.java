/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.communication.structures;

import org.minovel.jmeds.persistence.Memento;
import org.minovel.jmeds.persistence.MementoSupport;

/** An interface searches and hellos go out on, by name. */
public class OutgoingDiscoveryInfo implements MementoSupport {
	private String name = "";

	public OutgoingDiscoveryInfo() {
	}

	public OutgoingDiscoveryInfo(String name) {
		this.name = name;
	}

	@Override
	public void readFromMemento(Memento memento) {
		name = memento.get("name", name);
	}

	@Override
	public Memento getAsMemento() {
		Memento m = new Memento();
		saveToMemento(m);
		return m;
	}

	@Override
	public void saveToMemento(Memento memento) {
		memento.put("name", name);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((OutgoingDiscoveryInfo) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
