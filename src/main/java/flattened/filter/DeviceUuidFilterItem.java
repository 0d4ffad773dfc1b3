/*
 * Decides whether a device, or the device owning a given service or operation, has an endpoint
 * address whose string form exactly equals the stored uuid, inverted when the unary operator is
 * NOT. The binary operator is only stored here; FilterEvaluator reads it to join this result to
 * the next item's result.
 */
package flattened.filter;

import java.io.Serializable;

import org.minovel.jmeds.communication.CommunicationException;
import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.Operation;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;
import org.minovel.jmeds.types.AttributedURI;
import org.minovel.jmeds.util.Log;

import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.filtermodel.UnaryFilterItem;

/**
 * Represents a filter item on UUID.
 */
public class DeviceUuidFilterItem extends UnaryFilterItem implements Serializable {

	private static final long	serialVersionUID	= -193013011851109280L;

	/**
	 * Constructor.
	 */
	public DeviceUuidFilterItem() {
		// Leaves uuid and both operators null; with a null uuid the equality test in evaluate
		// never succeeds, so the item is false.
		super();
	}

	/**
	 * The UUID string.
	 */
	public String				uuid;

	/**
	 * Instantiates a new filter item on UUID.
	 */
	public DeviceUuidFilterItem(String uuid, LogicalOperator unaryOp, LogicalOperator binaryOp) {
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
		AttributedURI attURI;

		try {
			// Both lookups run in order, so when an operation and a service reference are both
			// given, the service reference's parent device wins. A CommunicationException is only
			// logged, and devRef keeps whatever value it already had.
			if (operation != null) {
				devRef = operation.getService().getParentDeviceReference(SecurityKey.EMPTY_KEY);
			}
			if (servRef != null) {
				devRef = servRef.getService().getParentDeviceReference(servRef.getSecurityKey());
			}
		} catch (CommunicationException ex) {
			Log.printStackTrace(ex);
		}

		if (devRef != null) {
			attURI = devRef.getEndpointReference().getAddress();
			boolean result = false;

			if (attURI.toString().equals(this.uuid)) {
				result = true;
			}

			if (this.unaryOp == LogicalOperator.NOT) { // do we have negation?
				return !result;
			}

			return result;
		}

		// No device to test yields false, even under NOT.
		return false;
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
