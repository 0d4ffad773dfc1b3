/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message.discovery;

import org.minovel.jmeds.message.MessageHeader;
import org.minovel.jmeds.types.DiscoveryData;

/** A discovery message carrying a device's discovery data. */
public abstract class MessageWithDiscoveryData extends SignableMessage {
	private final DiscoveryData data;

	protected MessageWithDiscoveryData(int type, MessageHeader header, DiscoveryData data) {
		super(type, header);
		this.data = data;
	}

	public DiscoveryData getDiscoveryData() {
		return data;
	}

	@Override
	protected String bodyXml() {
		return ProbeMatch.toXml(data);
	}
}
