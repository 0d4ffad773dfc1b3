/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.schema;

import org.minovel.jmeds.types.QName;

/** An attribute declaration: name, type, use ("optional", "required", "prohibited") and a fixed value or null. */
public class Attribute {
	private final QName name;
	private final Type type;
	private final String use;
	private final String fixed;

	public Attribute(QName name, Type type, String use, String fixed) {
		this.name = name;
		this.type = type;
		this.use = use;
		this.fixed = fixed;
	}

	public QName getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	public String getUse() {
		return use;
	}

	public String getFixed() {
		return fixed;
	}
}
