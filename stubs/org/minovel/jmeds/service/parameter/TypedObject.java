/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.service.parameter;

/** A row of an editable instance tree: 0 element, 1 model group, 2 attribute. */
public abstract class TypedObject {
	public static final int TYPED_ELEMENT = 0;
	public static final int TYPED_MODEL = 1;
	public static final int TYPED_ATTRIBUTE = 2;

	public abstract int getTypedId();

	public abstract String getPath();

	/** Wildcards (xs:any) are not modelled by the stand-in. */
	public boolean isAny() {
		return false;
	}
}
