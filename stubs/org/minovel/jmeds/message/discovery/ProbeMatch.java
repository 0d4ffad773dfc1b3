/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message.discovery;

import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.types.DiscoveryData;

/** One device answering a probe. */
public class ProbeMatch extends DiscoveryData {
	public ProbeMatch(DiscoveryData data) {
		super(data);
	}

	static String toXml(DiscoveryData data) {
		return "<wsa:EndpointReference><wsa:Address>" + Message.escape(data.getEndpointReference().toString()) + "</wsa:Address></wsa:EndpointReference>" + "<Types>" + Message.list(data.getTypes()) + "</Types><Scopes>" + Message.list(data.getScopes()) + "</Scopes><XAddrs>" + Message.list(data.getXAddressInfoSet()) + "</XAddrs><MetadataVersion>" + data.getMetadataVersion() + "</MetadataVersion>";
	}
}
