/*
 * Matches a device by host. The device, or the parent device of a given service reference or
 * operation, passes when any of its transport address entries reports a host equal to the stored
 * string. NOT inverts the result, but only once a device reference is available; without one the
 * item is false. The host can be changed after construction through setHost.
 */
package flattened.filter;

import java.io.Serializable;
import java.util.Iterator;

import org.minovel.jmeds.communication.CommunicationException;
import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.Operation;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;
import org.minovel.jmeds.types.XAddressInfo;
import org.minovel.jmeds.util.Log;

import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.filtermodel.UnaryFilterItem;

/**
 * Represents a filter item on host addresses.
 */
public class HostFilterItem extends UnaryFilterItem implements Serializable {

	private static final long	serialVersionUID	= -4644727796063763993L;

	private String				host;

	/**
	 * Instantiates a new filter item on host addresses.
	 * 
	 * @param host
	 */
	public HostFilterItem(String host, LogicalOperator unaryOp, LogicalOperator binaryOp) {
		this.host = host;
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
		Iterator<XAddressInfo> itXAddressInfo;

		try {

			// A service reference is preferred over an operation. A failed parent lookup is only
			// logged, leaving the device reference that was passed in.
			if (servRef != null) {
				devRef = servRef.getService().getParentDeviceReference(servRef.getSecurityKey());
			} else if (operation != null) {
				devRef = operation.getService()
						.getParentDeviceReference(SecurityKey.EMPTY_KEY);
			}
		} catch (CommunicationException e) {
			Log.printStackTrace(e);
		}

		if (devRef != null) {
			boolean result = false;

			try {
				// A CommunicationException here is logged only in debug mode and leaves result
				// false, so under NOT the device passes.
				itXAddressInfo = devRef.getXAddressInfos(true);

				while (itXAddressInfo.hasNext()) {
					XAddressInfo xAddressInfo = itXAddressInfo.next();

					// Exact, case-sensitive comparison of the host string; the loop stops at the
					// first equal entry.
					if (xAddressInfo.getHost().equals(this.host)) {
						result = true;
						break;
					}
				}
			} catch (CommunicationException e) {
				if (Log.isDebug()) {
					Log.debug("No XAddressInfos found for deviceReference!");
					Log.printStackTrace(e);
				}
			}

			if (this.unaryOp == LogicalOperator.NOT) { // do we have negation?
				return !result;
			}

			return result;
		}

		// Reached only when no device could be determined.
		return false;

	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "FilterItemHost: "
			+ "Host==" + this.host + ", "
			+ "LogOPUnary==" + this.unaryOp + ", " + " "
			+ "LogOpBinary==" + this.binaryOp;

	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return this.host;
	}

	/**
	 * @param host the host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}

}
