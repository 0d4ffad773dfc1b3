/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.service.parameter;

import org.minovel.jmeds.schema.Type;
import org.minovel.jmeds.types.QName;

/** A simple value held as text. */
public class StringValue extends ParameterValue {
	private String value;

	public StringValue(QName name, Type type) {
		super(name, type);
	}

	public String get() {
		return value;
	}

	public void set(String value) {
		this.value = value;
	}

	@Override
	public int getValueType() {
		return TYPE_STRING;
	}

	@Override
	protected String text() {
		return value;
	}
}
