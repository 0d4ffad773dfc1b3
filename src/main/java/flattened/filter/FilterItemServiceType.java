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
 * FilterItemServiceType<br>
 * <p>Filter by the supported Port Types of a device or service.</p>
 */
public class FilterItemServiceType extends UnaryFilterItem implements Serializable {
	private static final long	serialVersionUID	= 7651937217065271515L;

	/**
	 * PortType of the Filter.
	 */
	public String		portTypeName;

	/**
	 * Checks whether the given Iterator of QNames contains the specified name.
	 * 
	 * @param it
	 *        Iterator of QNames, which could contain the specified portType
	 * @param name
	 *        QName of the portType to search for
	 * 
	 * @return boolean whether the Iterator contains the specified portType
	 */
	private static boolean containsName(Iterator<QName> it, QName name) {
		// Consumes the iterator, so each call needs a fresh one. Names are compared with
		// QName.equals.
		while (it.hasNext()) {
			QName othername = it.next();
			if (othername.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Constructor, which take a logical operator for unary and binary
	 * operations.
	 * @param portTypeName
	 *            The Name of the Service Type to filter by.
	 * @param logOpUnary
	 *            An enum for a possible unary logical Operator. Currently, only
	 *            NOT-Filter can be applied. Use "null" for neutral Filter.
	 * @param logOpBinary
	 *            An enum for a possible binary Logical Operator. Use "null" for
	 *            neutral Filter.
	 */
	public FilterItemServiceType(String portTypeName, LogicalOperator logOpUnary, LogicalOperator logOpBinary) {
		this.portTypeName = portTypeName;
		unaryOp = logOpUnary;
		binaryOp = logOpBinary;
	}

	@Override
	public boolean evaluate(DeviceReference devRef, ServiceReference servRef, Operation op) {
		boolean result = false;

		// An operation replaces the servRef argument with its own service's reference. A non-null
		// devRef still takes precedence over it.
		if (op != null) {
			servRef = op.getService().getServiceReference(SecurityKey.EMPTY_KEY);
		}
		if (devRef != null) {
			try {
				Iterator<ServiceReference> itServ = devRef.getDevice().getServiceReferences(SecurityKey.EMPTY_KEY);
				// The device matches as soon as any one of its services lists the port type. The
				// remaining services are not visited.
				while (itServ.hasNext()) {
					ServiceReference servTemp = itServ.next();
					// The filter string is turned into a QName again for every service, so it is
					// compared in the same form as the service's port types.
					result = containsName(servTemp.getPortTypes(), QName.construct(portTypeName));
					if (result) {
						break;
					}
				}
			}
			catch (CommunicationException e) {
				// A device whose services cannot be listed counts as not matching, before any
				// negation.
				if (Log.isDebug()) {
					Log.debug("No serviceReferences found for device!");
					Log.printStackTrace(e);
				}
			}
		}
		else if (servRef != null) {
			result = containsName(servRef.getPortTypes(), QName.construct(portTypeName));
		}

		// NOT is applied last, so it also inverts the false left by a failed lookup or by null
		// references.
		if (unaryOp == LogicalOperator.NOT) {
			result = !result;
		}
		return result;
	}

	@Override
	public String toString() {
		return "FilterItemServiceType: Namespace/Porttype==" + portTypeName + ", LogOPUnary==" + unaryOp + ",  LogOpBinary==" + binaryOp;
	}
}
