/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.service.parameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.schema.Element;
import org.minovel.jmeds.schema.Type;
import org.minovel.jmeds.types.QName;

/** An element instance: name, type, attributes and child elements. Value type 0 = complex. */
public class ParameterValue {
	public static final int TYPE_COMPLEX = 0;
	public static final int TYPE_STRING = 1;
	public static final int TYPE_QNAME = 3;

	private final QName name;
	private final Type type;
	private final Map<QName, String> attributes = new LinkedHashMap<QName, String>();
	private final List<ParameterValue> children = new ArrayList<ParameterValue>();

	public ParameterValue(QName name, Type type) {
		this.name = name;
		this.type = type;
	}

	/** A value for the declaration: a StringValue or QNameValue for simple types, else one child per required occurrence. */
	public static ParameterValue create(Element declaration) {
		Type type = declaration.getType();
		if (!type.isComplexType()) {
			return Type.QNAME.getName().equals(type.getName()) ? new QNameValue(declaration.getName(), type) : new StringValue(declaration.getName(), type);
		}
		ParameterValue value = new ParameterValue(declaration.getName(), type);
		for (Iterator<Element> it = type.elements(); it.hasNext();) {
			Element child = it.next();
			for (int i = 0; i < child.getMinOccurs() && type.getModelType() != Type.MODEL_CHOICE; i++) {
				value.add(create(child));
			}
		}
		return value;
	}

	public QName getName() {
		return name;
	}

	public Type getInstanceType() {
		return type;
	}

	public int getValueType() {
		return TYPE_COMPLEX;
	}

	public String getAttributeValue(QName attributeName) {
		return attributes.get(attributeName);
	}

	public void setAttributeValue(QName attributeName, String value) {
		attributes.put(attributeName, value);
	}

	public Iterator<ParameterValue> children() {
		return children.iterator();
	}

	public void add(ParameterValue child) {
		children.add(child);
	}

	/** The first child with the local name, or null. */
	public ParameterValue get(String localName) {
		for (ParameterValue child : children) {
			if (child.getName() != null && child.getName().getLocalPart().equals(localName)) {
				return child;
			}
		}
		return null;
	}

	/** Frees attachments; the stand-in creates none. */
	public void disposeAllAttachments() {
	}

	/** The text content of a simple value. */
	protected String text() {
		return null;
	}

	/** The value as XML. */
	@Override
	public String toString() {
		return toXml("");
	}

	private String toXml(String parentNamespace) {
		String tag = name == null ? "any" : name.getLocalPart();
		String namespace = name == null ? parentNamespace : name.getNamespace();
		StringBuilder sb = new StringBuilder("<").append(tag);
		if (!namespace.equals(parentNamespace)) {
			sb.append(" xmlns=\"").append(name.getNamespace()).append("\"");
		}
		for (Map.Entry<QName, String> attribute : attributes.entrySet()) {
			sb.append(" ").append(attribute.getKey().getLocalPart()).append("=\"").append(Message.escape(attribute.getValue())).append("\"");
		}
		sb.append(">");
		if (text() != null) {
			sb.append(Message.escape(text()));
		}
		for (ParameterValue child : children) {
			sb.append(child.toXml(namespace));
		}
		return sb.append("</").append(tag).append(">").toString();
	}
}
