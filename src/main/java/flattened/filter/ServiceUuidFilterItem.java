/*
 * Decides whether a service, or any service hosted by a device, has an endpoint reference whose
 * address equals the stored uuid, then applies NOT. An operation is first converted to its
 * service's reference, replacing the passed one. A service reference is then preferred over a
 * device reference. When neither is available the result stays false, which NOT turns into true.
 */
package flattened.filter;

import java.io.Serializable;
import java.util.Iterator;

import org.minovel.jmeds.communication.CommunicationException;
import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.Operation;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;
import org.minovel.jmeds.types.AttributedURI;
import org.minovel.jmeds.types.EndpointReference;
import org.minovel.jmeds.types.EprInfo;
import org.minovel.jmeds.util.Log;

import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.filtermodel.UnaryFilterItem;

/**
 * Represents a filter item on service UUID.
 */
public class ServiceUuidFilterItem extends UnaryFilterItem implements Serializable {

	private static final long	serialVersionUID	= -193013011851109280L;

	/**
	 * The service UUID string.
	 */
	public String				uuid;

	/**
	 * Instantiates a new filter item on service UUID.
	 * 
	 * @param uuid
	 */
	public ServiceUuidFilterItem(String uuid, LogicalOperator unaryOp, LogicalOperator binaryOp) {
		this.uuid = uuid;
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
		boolean result = false;
		Iterator<EprInfo> it;
		EprInfo eprInfo;
		AttributedURI uri;

		if (operation != null) {
			servRef = operation.getService().getServiceReference(SecurityKey.EMPTY_KEY);
		}

		if (servRef != null) {

			it = servRef.getEprInfos();

			while (it.hasNext()) {
				eprInfo = it.next();
				uri = eprInfo.getEndpointReference().getAddress();

				// A new AttributedURI is built from uuid for every endpoint compared, and matching
				// uses its equals method rather than comparing string text.
				if (uri.equals(new AttributedURI(this.uuid))) {
					result = true;
					break;
				}

			}
		} else if (devRef != null) {
			Iterator<ServiceReference> itServ;

			try {
				// Example: for a device with two services where only the second carries the
				// matching address, every endpoint of the first is checked before the result
				// becomes true.
				itServ = devRef.getDevice().getServiceReferences(devRef.getSecurityKey());

				// The inner break only leaves the endpoint loop; the !result test here is what
				// stops the scan over services after a match.
				while (itServ.hasNext() && !result) {
					ServiceReference servTemp = itServ.next();

					it = servTemp.getEprInfos();

					while (it.hasNext()) {
						EndpointReference epRef = it.next().getEndpointReference();
						uri = epRef.getAddress();

						if (uri.equals(new AttributedURI(this.uuid))) {
							result = true;
							break;
						}

					}
				}
			} catch (CommunicationException e) {
				// A failed service lookup keeps result false, so NOT makes the device pass.
				if (Log.isDebug()) {
					Log.debug("No ServiceReferences found for device!");
					Log.printStackTrace(e);
				}
			}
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
		return "FilterItemUUID: "
			+ "UUID==" + this.uuid + ", "
			+ "LogOPUnary==" + this.unaryOp + ", " + " "
			+ "LogOpBinary==" + this.binaryOp;

	}

}
