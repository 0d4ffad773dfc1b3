/*
 * Checks a device's scopes against one stored scope using the chosen match algorithm, then applies
 * NOT. The device is taken from a service reference first, else from an operation, else from the
 * argument itself. Each scope URI of the device is compared in turn, and the loop stops at the
 * first match.
 */
package flattened.filter;

import java.io.Serializable;
import java.util.Iterator;

import org.minovel.jmeds.communication.CommunicationException;
import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.Operation;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;
import org.minovel.jmeds.types.URI;
import org.minovel.jmeds.util.Log;

import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.filtermodel.UnaryFilterItem;

/**
 * Represents a filter item on scopes.
 */
public class ScopeFilterItem extends UnaryFilterItem implements Serializable {

	private static final long	serialVersionUID	= -7033417288299032689L;

	/**
	 * The scope string.
	 */
	public String				scope;

	/**
	 * The match algorithm string. Either rfc3986 or strcmp0
	 */
	public String				matchAlgo;

	/**
	 * Instantiates a new filter item on scopes.
	 * 
	 * @param scope The scope string
	 * @param matchAlgo The match algorithm (strcmp0, rfc3986)
	 */
	public ScopeFilterItem(String scope, String matchAlgo, LogicalOperator unaryOp, LogicalOperator binaryOp) {
		this.scope = scope;
		this.matchAlgo = matchAlgo;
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
		URI uri;
		Iterator<URI> itURI;

		try {
			if (servRef != null) {
				devRef = servRef.getService().getParentDeviceReference(servRef.getSecurityKey());
			} else if (operation != null) {
				devRef = operation.getService().getParentDeviceReference(SecurityKey.EMPTY_KEY);
			}
		} catch (CommunicationException e) {
			Log.printStackTrace(e);
		}

		// Returning here bypasses negation, so a missing device is filtered out even under NOT.
		if (devRef == null) {
			return false;
		}

		boolean result = false;

		try {
			itURI = (devRef).getScopes(true);

			if (itURI != null) {
				while (itURI.hasNext()) {
					uri = itURI.next();

					// With rfc3986 the stored scope is parsed into a URI on every iteration and
					// compared through equalsWsdRfc3986. With strcmp0 it is a plain string
					// equality. Any other matchAlgo value never matches, so the item is false, or
					// true under NOT.
					if (this.matchAlgo.equals("rfc3986")) {
						result = uri.equalsWsdRfc3986(new URI(this.scope));
					} else if (this.matchAlgo.equals("strcmp0")) {
						result = uri.toString().equals(this.scope);
					}

					// result is overwritten on each pass, so the break is what keeps a match from
					// being lost to a later scope that does not match.
					if (result) {
						break;
					}
				}
			}
		} catch (CommunicationException e) {
			if (Log.isDebug()) {
				Log.debug("No Scopes found for deviceReference!");
				Log.printStackTrace(e);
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
		return "FilterItemScope: "
			+ "Scope==" + this.scope + ", "
			+ "MatchAlgo==" + this.matchAlgo + ", "
			+ "LogOPUnary==" + this.unaryOp + ", " + " "
			+ "LogOpBinary==" + this.binaryOp;

	}

}
