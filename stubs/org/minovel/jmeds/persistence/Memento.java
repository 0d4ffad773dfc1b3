/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

/** An ordered key-value store of settings. */
public class Memento {
	final Map<String, Object> values = new LinkedHashMap<String, Object>();

	/** Stores a value; null stores nothing. */
	public void put(String key, Object value) {
		if (value != null) {
			values.put(key, value);
		}
	}

	/** The nested memento under the key, or null. */
	public Object get(String key) {
		Object value = values.get(key);
		return value instanceof Memento ? value : null;
	}

	/** The value under the key, or dflt if it is absent or of another class. */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, T dflt) {
		Object value = values.get(key);
		if (value == null || (dflt != null && !dflt.getClass().isInstance(value))) {
			return dflt;
		}
		return (T) value;
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
