/*
 * Saves a scope string and a match algorithm string to a Memento and reads them back under fixed
 * keys. getAsMemento fills a fresh Memento through saveToMemento.
 */
package flattened.memento;

import org.minovel.jmeds.persistence.Memento;
import org.minovel.jmeds.persistence.MementoSupport;

public class SearchOptions implements MementoSupport {
	public String scope = null;
	public String matchAlgorithm = null;

	@Override
	public void readFromMemento(Memento memento) {
		// These keys must stay identical to the ones written in saveToMemento, or saved values
		// will not be read back.
		scope = memento.get("sScope", scope); //$NON-NLS-1$
		matchAlgorithm = memento.get("sMatchAlgo", matchAlgorithm); //$NON-NLS-1$
	}

	@Override
	public Memento getAsMemento() {
		Memento result = new Memento();
		saveToMemento(result);
		return result;
	}

	@Override
	public void saveToMemento(Memento memento) {
		memento.put("sScope", scope); //$NON-NLS-1$
		memento.put("sMatchAlgo", matchAlgorithm); //$NON-NLS-1$

	}
}
