/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.service.parameter;

import org.minovel.jmeds.schema.Type;
import org.minovel.jmeds.types.QName;

/** A simple value holding a qualified name. */
public class QNameValue extends ParameterValue {
	private QName value;

	public QNameValue(QName name, Type type) {
		super(name, type);
	}

	public QName get() {
		return value;
	}

	public void set(QName value) {
		this.value = value;
	}

	@Override
	public int getValueType() {
		return TYPE_QNAME;
	}

	@Override
	protected String text() {
		return value == null ? null : value.toStringPlain();
	}
}
