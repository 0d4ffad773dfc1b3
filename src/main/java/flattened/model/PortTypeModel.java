package flattened.model;

import org.minovel.jmeds.types.QName;

/**
 * One row of the WSDL repository table: the port type that names a WSDL.
 */
public class PortTypeModel {
	private final QName portType;

	/**
	 * Kept as given; the row has no setter.
	 */
	public PortTypeModel(QName portType) {
		this.portType = portType;
	}

	public QName getPortType() {
		return portType;
	}
}
