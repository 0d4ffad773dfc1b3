/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.schema;

import org.minovel.jmeds.types.QName;

/** A restriction facet such as maxLength. */
public class Facet {
	private final QName name;
	private final String value;

	public Facet(String name, String value) {
		this.name = new QName(name, Type.XSD_NAMESPACE);
		this.value = value;
	}

	public QName getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
