/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.service.parameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.minovel.jmeds.schema.Element;
import org.minovel.jmeds.schema.Type;

/**
 * The model group of a complex element (0 all, 1 sequence, 2 choice) with its element
 * occurrences. A group occurs exactly once in the stand-in.
 */
public class TypedModel extends TypedObject {
	private final Type type;
	private final String path;
	private final List<TypedObject> content = new ArrayList<TypedObject>();
	private TypedObject selected;

	TypedModel(Type type, String ownerPath) {
		this.type = type;
		this.path = ownerPath + "/" + getDisplayName();
		for (Iterator<Element> it = type.elements(); it.hasNext();) {
			Element declaration = it.next();
			if (type.getModelType() == Type.MODEL_CHOICE) {
				content.add(new TypedElement(declaration, this, ownerPath, false));
			} else if (declaration.getMinOccurs() == 0) {
				content.add(new TypedElement(declaration, this, ownerPath, true));
			} else {
				for (int i = 0; i < declaration.getMinOccurs(); i++) {
					content.add(new TypedElement(declaration, this, ownerPath, false));
				}
			}
		}
	}

	@Override
	public int getTypedId() {
		return TYPED_MODEL;
	}

	public int getModelType() {
		return type.getModelType();
	}

	public String getDisplayName() {
		return type.getModelType() == Type.MODEL_ALL ? "all" : type.getModelType() == Type.MODEL_CHOICE ? "choice" : "sequence";
	}

	@Override
	public String getPath() {
		return path;
	}

	public Iterator<TypedObject> content() {
		return new ArrayList<TypedObject>(content).iterator();
	}

	public boolean isShadow() {
		return false;
	}

	public boolean isLast() {
		return true;
	}

	public int getMinOccurs() {
		return 1;
	}

	public int getMaxOccurs() {
		return 1;
	}

	public int getCount() {
		return 1;
	}

	/** Groups occur once, so there is no occurrence to add. */
	public void add() {
	}

	/** Groups occur once, so there is no occurrence to remove. */
	public void remove() {
	}

	public TypedObject getSelectedChild() {
		return selected;
	}

	public void setSelectedTypedElement(TypedObject child) {
		selected = child;
	}

	int count(Element declaration) {
		int count = 0;
		for (TypedObject object : content) {
			if (((TypedElement) object).getDeclaration() == declaration && !((TypedElement) object).isShadow()) {
				count++;
			}
		}
		return count;
	}

	boolean isLastOccurrence(TypedElement element) {
		for (int i = content.indexOf(element) + 1; i < content.size(); i++) {
			if (((TypedElement) content.get(i)).getDeclaration() == element.getDeclaration()) {
				return false;
			}
		}
		return true;
	}

	void insertAfter(TypedElement element, TypedElement added) {
		content.add(content.indexOf(element) + 1, added);
	}

	void remove(TypedElement element) {
		int index = content.indexOf(element);
		if (count(element.getDeclaration()) == 1 && element.getDeclaration().getMinOccurs() == 0) {
			content.set(index, new TypedElement(element.getDeclaration(), this, element.getPath().substring(0, element.getPath().lastIndexOf('/')), true));
		} else {
			content.remove(index);
		}
	}

	/** Adds the values of the occurrences (of a choice: the selected one) to the parent value. */
	void addValues(ParameterValue parent) {
		for (TypedObject object : content) {
			TypedElement element = (TypedElement) object;
			if (!element.isShadow() && (type.getModelType() != Type.MODEL_CHOICE || element == selected)) {
				parent.add(element.getValue());
			}
		}
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
