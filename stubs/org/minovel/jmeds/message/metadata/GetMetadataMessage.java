/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message.metadata;

import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.message.MessageHeader;
import org.minovel.jmeds.types.URI;

/** Asks a service for its metadata (WSDL). */
public class GetMetadataMessage extends Message {
	private final URI dialect;

	public GetMetadataMessage(MessageHeader header, URI dialect) {
		super(MessageConstants.GET_METADATA_MESSAGE, header);
		this.dialect = dialect;
	}

	public URI getDialect() {
		return dialect;
	}

	public URI getIdentifier() {
		return null;
	}

	@Override
	protected String bodyXml() {
		return element("Dialect", dialect);
	}
}
