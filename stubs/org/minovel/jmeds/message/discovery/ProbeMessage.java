/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message.discovery;

import java.util.Collection;

import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.message.MessageHeader;
import org.minovel.jmeds.types.ProbeScopeSet;
import org.minovel.jmeds.types.QName;

/** A search for devices by types and scopes. */
public class ProbeMessage extends SignableMessage {
	private final ProbeScopeSet scopes;
	private final Collection<QName> deviceTypes;

	public ProbeMessage(MessageHeader header, ProbeScopeSet scopes, Collection<QName> deviceTypes) {
		super(MessageConstants.PROBE_MESSAGE, header);
		this.scopes = scopes;
		this.deviceTypes = deviceTypes;
	}

	public ProbeScopeSet getScopes() {
		return scopes;
	}

	public Collection<QName> getDeviceTypes() {
		return deviceTypes;
	}

	@Override
	protected String bodyXml() {
		return "<Types>" + list(deviceTypes) + "</Types><Scopes>" + list(scopes) + "</Scopes>";
	}
}
