/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message.metadata;

import java.util.Collection;

import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.message.MessageHeader;
import org.minovel.jmeds.types.RelationshipMData;
import org.minovel.jmeds.types.URI;

/** A service's metadata: its host relationship and where its WSDL is. */
public class GetMetadataResponseMessage extends Message {
	private final RelationshipMData relationship;
	private final Collection<URI> locations;

	public GetMetadataResponseMessage(MessageHeader header, RelationshipMData relationship, Collection<URI> locations) {
		super(MessageConstants.GET_METADATA_RESPONSE_MESSAGE, header);
		this.relationship = relationship;
		this.locations = locations;
	}

	public RelationshipMData getRelationship() {
		return relationship;
	}

	public Collection<URI> getMetadataReferences() {
		return null;
	}

	public Collection<URI> getMetadataLocations() {
		return locations;
	}

	@Override
	protected String bodyXml() {
		return "<MetadataLocations>" + list(locations) + "</MetadataLocations>";
	}
}
