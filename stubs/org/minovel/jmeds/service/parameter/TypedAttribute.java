/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.service.parameter;

import org.minovel.jmeds.schema.Attribute;
import org.minovel.jmeds.types.QName;

/** An editable attribute of a TypedElement; sent only when checked or required. */
public class TypedAttribute extends TypedObject {
	private final Attribute declaration;
	private final String path;
	private boolean checked;
	private String value;

	TypedAttribute(Attribute declaration, String elementPath) {
		this.declaration = declaration;
		this.path = elementPath + "/@" + declaration.getName().getLocalPart();
		this.value = declaration.getFixed() == null ? "" : declaration.getFixed();
		this.checked = isRequired();
	}

	@Override
	public int getTypedId() {
		return TYPED_ATTRIBUTE;
	}

	public QName getName() {
		return declaration.getName();
	}

	public String getDisplayName() {
		return declaration.getName().getLocalPart();
	}

	public String getDisplayType() {
		return declaration.getType().getName().getLocalPart();
	}

	@Override
	public String getPath() {
		return path;
	}

	public boolean isFixed() {
		return declaration.getFixed() != null;
	}

	public boolean isOptional() {
		return "optional".equals(declaration.getUse());
	}

	public boolean isProhibited() {
		return "prohibited".equals(declaration.getUse());
	}

	public boolean isRequired() {
		return "required".equals(declaration.getUse());
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getValue() {
		return value;
	}

	/** Sets the value; a fixed attribute keeps its fixed value. */
	public void setValue(String value) {
		if (!isFixed()) {
			this.value = value;
		}
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
