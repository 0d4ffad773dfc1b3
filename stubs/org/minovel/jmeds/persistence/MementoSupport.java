/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.persistence;

/** An object that is saved to and restored from a memento. */
public interface MementoSupport {
	void readFromMemento(Memento memento);

	Memento getAsMemento();

	void saveToMemento(Memento memento);
}
