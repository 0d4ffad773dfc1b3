/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.schema;

import org.minovel.jmeds.types.QName;

/** An element declaration: name, type and occurrences (maxOccurs -1 = unbounded). */
public class Element {
	private final QName name;
	private final Type type;
	private final int minOccurs;
	private final int maxOccurs;

	public Element(QName name, Type type) {
		this(name, type, 1, 1);
	}

	public Element(QName name, Type type, int minOccurs, int maxOccurs) {
		this.name = name;
		this.type = type;
		this.minOccurs = minOccurs;
		this.maxOccurs = maxOccurs;
	}

	public QName getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	public int getMinOccurs() {
		return minOccurs;
	}

	public int getMaxOccurs() {
		return maxOccurs;
	}

	/** Appends this declaration as XML Schema. */
	public void appendXsd(StringBuilder sb) {
		sb.append("<xs:element name=\"").append(name.getLocalPart()).append("\"");
		if (minOccurs != 1) {
			sb.append(" minOccurs=\"").append(minOccurs).append("\"");
		}
		if (maxOccurs != 1) {
			sb.append(" maxOccurs=\"").append(maxOccurs == -1 ? "unbounded" : String.valueOf(maxOccurs)).append("\"");
		}
		if (type.isComplexType()) {
			sb.append(">");
			type.appendXsd(sb);
			sb.append("</xs:element>");
		} else {
			sb.append(" type=\"").append(Type.prefixed(type.getName())).append("\"/>");
		}
	}
}
