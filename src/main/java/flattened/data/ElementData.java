package flattened.data;

import org.minovel.jmeds.service.parameter.ParameterValue;

/**
 * Kept on an output row: the value shown and its resolved type name.
 */
public class ElementData {
	private final ParameterValue value;
	private final String typeName;

	public ElementData(ParameterValue value, String typeName) {
		// Neither argument is checked, and the value is held by reference, not copied.
		this.value = value;
		this.typeName = typeName;
	}

	public ParameterValue getValue() {
		return value;
	}

	public String getTypeName() {
		return typeName;
	}
}
