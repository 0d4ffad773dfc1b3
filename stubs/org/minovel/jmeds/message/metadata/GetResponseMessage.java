/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message.metadata;

import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.message.MessageHeader;
import org.minovel.jmeds.types.RelationshipMData;
import org.minovel.jmeds.types.ThisDeviceMData;
import org.minovel.jmeds.types.ThisModelMData;

/** A device's metadata: model, device and hosted services. */
public class GetResponseMessage extends Message {
	private final RelationshipMData relationship;
	private final ThisDeviceMData thisDevice;
	private final ThisModelMData thisModel;

	public GetResponseMessage(MessageHeader header, RelationshipMData relationship, ThisDeviceMData thisDevice, ThisModelMData thisModel) {
		super(MessageConstants.GET_RESPONSE_MESSAGE, header);
		this.relationship = relationship;
		this.thisDevice = thisDevice;
		this.thisModel = thisModel;
	}

	public RelationshipMData getRelationship() {
		return relationship;
	}

	public ThisDeviceMData getThisDevice() {
		return thisDevice;
	}

	public ThisModelMData getThisModel() {
		return thisModel;
	}

	@Override
	protected String bodyXml() {
		return "<ThisModel>" + element("Manufacturer", list(thisModel.getManufacturerNames())) + element("ModelName", list(thisModel.getModelNames())) + "</ThisModel><ThisDevice>" + element("FriendlyName", list(thisDevice.getFriendlyNames())) + "</ThisDevice><Relationship>" + element("Host", relationship.getHost().getEndpointReference()) + "<Hosted>" + list(relationship.getHosted()) + "</Hosted></Relationship>";
	}
}
