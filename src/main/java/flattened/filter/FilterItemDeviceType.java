/*
 * Tests whether a device, or the parent device of a given service reference or operation, lists a
 * port type equal to the stored namespace/port type string, with NOT inverting the outcome. The
 * string is parsed into a QName once per call. That QName is compared with each entry of the
 * device's port type iterator, and the scan stops at the first match.
 */
package flattened.filter;

import java.io.Serializable;
import java.util.Iterator;

import org.minovel.jmeds.communication.CommunicationException;
import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.Operation;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;
import org.minovel.jmeds.types.QName;
import org.minovel.jmeds.util.Log;

import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.filtermodel.UnaryFilterItem;

/**
 * Represents a filter item on device types.
 */
public class FilterItemDeviceType extends UnaryFilterItem implements Serializable {

	private static final long	serialVersionUID	= 7273207461020877109L;

	/**
	 * The ns:porttype String.
	 */
	private String				portType;

	/**
	 * Instantiates a new filter item on device types.
	 * 
	 * @param portType The namespace/port type string
	 */
	public FilterItemDeviceType(String portType, LogicalOperator unaryOp, LogicalOperator binaryOp) {
		this.portType = portType;
		this.unaryOp = unaryOp;
		this.binaryOp = binaryOp;
	}

	/**
	 * @see flattened.filtermodel.FilterItem#evaluate(org.minovel.jmeds.service.reference.DeviceReference,
	 *      org.minovel.jmeds.service.reference.ServiceReference,
	 *      org.minovel.jmeds.service.Operation)
	 */
	@Override
	public boolean evaluate(DeviceReference devRef, ServiceReference servRef, Operation operation) {
		Iterator<QName> itQName;

		// A service reference takes precedence over an operation. If resolving the parent fails,
		// the error is logged and the passed device reference is used as it is.
		try {
			if (servRef != null) {
				devRef = servRef.getService().getParentDeviceReference(servRef.getSecurityKey());
			} else if (operation != null) {
				devRef = operation.getService()
					.getParentDeviceReference(SecurityKey.EMPTY_KEY);
			}
		} catch (CommunicationException e) {
			Log.printStackTrace(e);
		}

		// Returning here skips negation, so a missing device fails the filter even under NOT.
		if (devRef == null) {
			return false;
		}

		boolean result = false;

		try {
			itQName = (devRef).getDevicePortTypes(true);

			if (itQName != null) {
				QName testQName = QName.construct(this.portType);

				while (itQName.hasNext()) {
					QName port = itQName.next();

					if (port.equals(testQName)) {
						result = true;
						break;
					}
				}
			}
		} catch (CommunicationException e) {
			// A null or non-matching port type list gives false, which NOT turns into true. A
			// failed port type query instead returns false before negation, so NOT does not turn
			// it into a match.
			return false;
		}

		if (this.unaryOp == LogicalOperator.NOT) { // do we have negation?
			return !result;
		}

		return result;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "FilterItemDeviceType: "
			+ "Namespace/Porttype==" + this.portType + ", "
			+ "LogOPUnary==" + this.unaryOp + ", " + " "
			+ "LogOpBinary==" + this.binaryOp;

	}

	/**
	 * @return the portType
	 */
	public String getPortType() {
		return this.portType;
	}

	/**
	 * @param portType the portType to set
	 */
	public void setPortType(String portType) {
		this.portType = portType;
	}

}
