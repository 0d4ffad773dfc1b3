/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.minovel.jmeds.types.QName;

/** A schema type: simple, or complex with one model group (all, sequence or choice) of elements and with attributes. */
public class Type {
	public static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
	public static final Type STRING = new Type(new QName("string", XSD_NAMESPACE));
	public static final Type INT = new Type(new QName("int", XSD_NAMESPACE));
	public static final Type DOUBLE = new Type(new QName("double", XSD_NAMESPACE));
	public static final Type DATE_TIME = new Type(new QName("dateTime", XSD_NAMESPACE));
	public static final Type QNAME = new Type(new QName("QName", XSD_NAMESPACE));

	public static final int MODEL_ALL = 0;
	public static final int MODEL_SEQUENCE = 1;
	public static final int MODEL_CHOICE = 2;

	private final QName name;
	private final int modelType;
	private final List<Element> elements = new ArrayList<Element>();
	private final List<Attribute> attributes = new ArrayList<Attribute>();

	/** A simple type. */
	public Type(QName name) {
		this(name, -1);
	}

	/** A complex type (name null = anonymous) with the given model group. */
	public Type(QName name, int modelType) {
		this.name = name;
		this.modelType = modelType;
	}

	public QName getName() {
		return name;
	}

	public boolean isComplexType() {
		return modelType >= 0;
	}

	public int getModelType() {
		return modelType;
	}

	public Type addElement(Element element) {
		elements.add(element);
		return this;
	}

	public Iterator<Element> elements() {
		return elements.iterator();
	}

	public boolean hasAttributeElements() {
		return !attributes.isEmpty();
	}

	public Iterator<Attribute> allAttributeElements() {
		return attributes.iterator();
	}

	/** Appends this type as XML Schema: a type reference for named simple types, else inline. */
	void appendXsd(StringBuilder sb) {
		if (!isComplexType()) {
			return;
		}
		String group = modelType == MODEL_ALL ? "all" : modelType == MODEL_CHOICE ? "choice" : "sequence";
		sb.append("<xs:complexType><xs:").append(group).append(">");
		for (Element element : elements) {
			element.appendXsd(sb);
		}
		sb.append("</xs:").append(group).append(">");
		sb.append("</xs:complexType>");
	}

	static String prefixed(QName name) {
		return (XSD_NAMESPACE.equals(name.getNamespace()) ? "xs:" : "tns:") + name.getLocalPart();
	}

	@Override
	public String toString() {
		return name == null ? "anonymous" : name.toString();
	}
}
