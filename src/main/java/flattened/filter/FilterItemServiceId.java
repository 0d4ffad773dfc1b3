/*
 * Checks a service id string against either the services of a device or a single service
 * reference, then applies NOT if set. A device reference takes priority: when one is given, only
 * the device's services are searched and any service or operation argument is ignored. An
 * operation is first turned into its service's reference, which replaces the passed service
 * reference.
 */
package flattened.filter;

import java.io.Serializable;
import java.util.Iterator;

import org.minovel.jmeds.communication.CommunicationException;
import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.Operation;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;
import org.minovel.jmeds.util.Log;

import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.filtermodel.UnaryFilterItem;

/**
 * Represents a filter item on ServiceIds.
 */
public class FilterItemServiceId extends UnaryFilterItem implements Serializable {

	private static final long	serialVersionUID	= -3498366951888094939L;

	/**
	 * The ServiceId string.
	 */
	public String				serviceId;

	/**
	 * Instantiates a new filter item on ServiceIds.
	 * 
	 * @param serviceId
	 */
	public FilterItemServiceId(String serviceId, LogicalOperator unaryOp, LogicalOperator binaryOp) {
		this.serviceId = serviceId;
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
		Iterator<ServiceReference> itServ;
		ServiceReference servTemp = null;
		boolean result = false;

		if (operation != null) {
			servRef = operation.getService().getServiceReference(SecurityKey.EMPTY_KEY);
		}

		if (devRef != null) {
			try {
				// Scans services in order and stops at the first whose id string equals serviceId.
				// A CommunicationException leaves result false, which NOT turns into true.
				itServ = devRef.getDevice().getServiceReferences(devRef.getSecurityKey());

				while (itServ.hasNext()) {
					servTemp = itServ.next();

					if (servTemp.getServiceId().toString().equals(this.serviceId)) {
						result = true;
						break;
					}
				}

			} catch (CommunicationException e) {
				if (Log.isDebug()) {
					Log.debug("No serviceReferences found for device!");
					Log.printStackTrace(e);
				}
			}
		} else if (servRef != null) {
			if (servRef.getServiceId().toString().equals(this.serviceId)) {
				result = true;
			}
		}

		// A null serviceId makes the item pass unconditionally, NOT included. This check comes
		// after the search, so the lookups above still run.
		if (this.serviceId == null) {
			return true;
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
		return "FilterItemServiceID: "
			+ "ServiceID==" + this.serviceId + ", "
			+ "LogOPUnary==" + this.unaryOp + ", " + " "
			+ "LogOpBinary==" + this.binaryOp;

	}

}
