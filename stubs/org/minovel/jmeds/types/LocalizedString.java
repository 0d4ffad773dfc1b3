/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.types;

/** A text with its language. */
public class LocalizedString {
	private final String value;
	private final String lang;

	public LocalizedString(String value, String lang) {
		this.value = value;
		this.lang = lang;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return lang == null ? value : value + " (" + lang + ")";
	}
}
