/*
 * Saves a single type string to a Memento and reads it back under one fixed key, using the same
 * read, save and build-new pattern as SearchOptions.
 */
package flattened.memento;

import org.minovel.jmeds.persistence.Memento;
import org.minovel.jmeds.persistence.MementoSupport;

public class TypeOption implements MementoSupport {
	public String type = null;

	@Override
	public void readFromMemento(Memento memento) {
		type = memento.get("sType", type); //$NON-NLS-1$
	}

	@Override
	public Memento getAsMemento() {
		Memento result = new Memento();
		saveToMemento(result);
		return result;
	}

	@Override
	public void saveToMemento(Memento memento) {
		memento.put("sType", type); //$NON-NLS-1$

	}

}
