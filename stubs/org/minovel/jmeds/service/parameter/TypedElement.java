/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.service.parameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.minovel.jmeds.schema.Attribute;
import org.minovel.jmeds.schema.Element;
import org.minovel.jmeds.schema.Type;
import org.minovel.jmeds.types.QName;

/**
 * One occurrence of an element in an editable instance tree. Optional elements not yet added are
 * shadows (placeholders); getValue() builds the parameter value to send from the edited tree.
 */
public class TypedElement extends TypedObject {
	private final Element declaration;
	private final TypedModel parent;
	private final String path;
	private boolean shadow;
	private String text = "";
	private final List<TypedAttribute> attributes = new ArrayList<TypedAttribute>();
	private final List<TypedModel> models = new ArrayList<TypedModel>();

	/** The root of an instance tree for the declaration. */
	public TypedElement(Element declaration) {
		this(declaration, null, "", false);
	}

	TypedElement(Element declaration, TypedModel parent, String parentPath, boolean shadow) {
		this.declaration = declaration;
		this.parent = parent;
		this.path = parentPath + "/" + declaration.getName().getLocalPart();
		this.shadow = shadow;
		Type type = declaration.getType();
		for (Iterator<Attribute> it = type.allAttributeElements(); it.hasNext();) {
			attributes.add(new TypedAttribute(it.next(), path));
		}
		if (type.isComplexType()) {
			models.add(new TypedModel(type, path));
		}
	}

	@Override
	public int getTypedId() {
		return TYPED_ELEMENT;
	}

	public QName getName() {
		return declaration.getName();
	}

	Element getDeclaration() {
		return declaration;
	}

	public String getDisplayType() {
		QName typeName = declaration.getType().getName();
		return typeName == null ? "anonymous" : typeName.getLocalPart();
	}

	public Type getXSDType() {
		return declaration.getType();
	}

	@Override
	public String getPath() {
		return path;
	}

	public Iterator<TypedAttribute> attributes() {
		return attributes.iterator();
	}

	public Iterator<TypedModel> getModels() {
		return models.iterator();
	}

	public boolean isSimple() {
		return !declaration.getType().isComplexType();
	}

	public boolean isShadow() {
		return shadow;
	}

	public boolean isLast() {
		return parent == null || parent.isLastOccurrence(this);
	}

	public int getMinOccurs() {
		return parent == null ? 1 : declaration.getMinOccurs();
	}

	public int getMaxOccurs() {
		return parent == null ? 1 : declaration.getMaxOccurs();
	}

	public int getCount() {
		return parent == null ? 1 : parent.count(declaration);
	}

	/** Instantiates a shadow, or adds another occurrence after this one. */
	public void add() {
		if (shadow) {
			shadow = false;
		} else if (parent != null) {
			parent.insertAfter(this, new TypedElement(declaration, parent, path.substring(0, path.lastIndexOf('/')), false));
		}
	}

	/** Removes this occurrence; the last optional one becomes a shadow again. */
	public void remove() {
		if (parent != null) {
			parent.remove(this);
		}
	}

	/** Sets the text of a simple element. */
	public void setValue(String text) {
		this.text = text == null ? "" : text;
	}

	/** The value to send: a StringValue or QNameValue for simple elements, else the children's values. */
	public ParameterValue getValue() {
		ParameterValue value;
		if (isSimple()) {
			value = ParameterValue.create(declaration);
			if (value instanceof QNameValue) {
				((QNameValue) value).set(text.isEmpty() ? null : QName.construct(text));
			} else {
				((StringValue) value).set(text);
			}
		} else {
			value = new ParameterValue(declaration.getName(), declaration.getType());
			for (TypedModel model : models) {
				model.addValues(value);
			}
		}
		for (TypedAttribute attribute : attributes) {
			if (attribute.isChecked() || attribute.isRequired()) {
				value.setAttributeValue(attribute.getName(), attribute.getValue());
			}
		}
		return value;
	}

	@Override
	public String toString() {
		return declaration.getName().getLocalPart();
	}
}
