package flattened.filter;

import java.io.Serializable;
import java.util.Iterator;

import org.minovel.jmeds.communication.CommunicationException;
import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.Operation;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;
import org.minovel.jmeds.types.EndpointReference;
import org.minovel.jmeds.types.EprInfo;
import org.minovel.jmeds.types.URI;
import org.minovel.jmeds.util.Log;

import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.filtermodel.UnaryFilterItem;

/**
 * FilterItemTCPPort<br>
 * <p>Filter the TCP port of the endpoint addresses of a device or service.</p>
 * <p><b>Note:</b> The port is converted to an integer, so leading zeroes are
 * ignored.</p>
 */
public class FilterItemTCPPort extends UnaryFilterItem implements Serializable {
	/**
	 * The TCP Port Number, on which Devices/Services are required to be
	 * provided.
	 */
	public String tcpPort;

	/**
	 * Serial form of this filter, which is stored together with the public tcpPort string.
	 */
	private static final long serialVersionUID = -2754628852100230773L;

	/**
	 * Constructor, which take a logical operator for unary and binary
	 * operations.
	 * @param tcpPort
	 *            The TCP Port Number, which should be part of the URI for
	 *            Devices/Services.
	 * @param logOpUnary
	 *            An enum for a possible unary Logical Operator. Currently, only
	 *            NOT-Filter can be applied. Use "null" for neutral Filter.
	 * @param logOpBinary
	 *            An enum for a possible binary Logical Operator. Use "null" for
	 *            neutral Filter.
	 */
	public FilterItemTCPPort(String tcpPort, LogicalOperator logOpUnary, LogicalOperator logOpBinary) {
		this.tcpPort = tcpPort;
		unaryOp = logOpUnary;
		binaryOp = logOpBinary;
	}

	@Override
	public boolean evaluate(DeviceReference devRef, ServiceReference servRef, Operation op) {
		boolean result = false;

		// An operation replaces the servRef argument with its own service's reference. A non-null
		// devRef still takes precedence, and servRef is then ignored.
		if (op != null) {
			servRef = op.getService().getServiceReference(SecurityKey.EMPTY_KEY);
		}
		if (devRef != null) {
			try {
				Iterator<ServiceReference> itServRef = devRef.getDevice().getServiceReferences(devRef.getSecurityKey());
				// Stops at the first service with a matching endpoint. The inner break ends the
				// scan of that service's endpoints.
				while (itServRef.hasNext() && !result) {
					ServiceReference servRefTemp = itServRef.next();
					Iterator<EprInfo> it = servRefTemp.getEprInfos();
					while (it.hasNext()) {
						EndpointReference epr = it.next().getEndpointReference();
						URI uri = epr.getAddress();
						// The port string is parsed on every comparison, so "0080" matches port
						// 80. A null or non-numeric tcpPort throws NumberFormatException here.
						result = uri.getPort() == Integer.valueOf(tcpPort);
						if (result) {
							break;
						}
					}
				}
			}
			catch (CommunicationException e) {
				// If the services cannot be listed, result stays false. A NOT filter then turns
				// that into true.
				if (Log.isDebug()) {
					Log.debug("No serviceReferences found for device!");
					Log.printStackTrace(e);
				}
			}
		}
		else if (servRef != null) {
			Iterator<EprInfo> it = servRef.getEprInfos();
			while (it.hasNext()) {
				EprInfo eprInfo = it.next();
				EndpointReference epr = eprInfo.getEndpointReference();
				URI uri = epr.getAddress();
				result = uri.getPort() == Integer.valueOf(tcpPort);
				if (result) {
					break;
				}
			}
		}

		// Negation runs after matching, so devices and services with no endpoints pass a NOT
		// filter.
		if (unaryOp == LogicalOperator.NOT) {
			result = !result;
		}
		return result;
	}

	@Override
	public String toString() {
		return "FilterItemTCPPort: TCPPort==" + tcpPort + ", LogOPUnary==" + unaryOp + ",  LogOpBinary==" + binaryOp;
	}
}
