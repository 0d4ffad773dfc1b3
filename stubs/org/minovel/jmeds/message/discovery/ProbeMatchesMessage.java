/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message.discovery;

import java.util.List;

import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.message.MessageHeader;

/** The devices answering a probe. */
public class ProbeMatchesMessage extends SignableMessage {
	private final List<ProbeMatch> matches;

	public ProbeMatchesMessage(MessageHeader header, List<ProbeMatch> matches) {
		super(MessageConstants.PROBE_MATCHES_MESSAGE, header);
		this.matches = matches;
	}

	public List<ProbeMatch> getProbeMatches() {
		return matches;
	}

	@Override
	protected String bodyXml() {
		StringBuilder sb = new StringBuilder();
		for (ProbeMatch match : matches) {
			sb.append("<ProbeMatch>").append(ProbeMatch.toXml(match)).append("</ProbeMatch>");
		}
		return sb.toString();
	}
}
