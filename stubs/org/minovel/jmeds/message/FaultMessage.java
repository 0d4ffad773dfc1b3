/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message;

import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.service.parameter.ParameterValue;
import org.minovel.jmeds.types.QName;

/** A SOAP fault with code, reason and detail. */
public class FaultMessage extends Message {
	private final QName code;
	private final QName subcode;
	private final String reason;
	private final ParameterValue detail;

	public FaultMessage(MessageHeader header, QName code, QName subcode, String reason, ParameterValue detail) {
		super(MessageConstants.FAULT_MESSAGE, header);
		this.code = code;
		this.subcode = subcode;
		this.reason = reason;
		this.detail = detail;
	}

	public QName getCode() {
		return code;
	}

	public QName getSubcode() {
		return subcode;
	}

	/**
	 * Always null here, unlike the library, which returns any nested subcode.
	 */
	public QName getSubsubcode() {
		return null;
	}

	public String getReason() {
		return reason;
	}

	public ParameterValue getDetail() {
		return detail;
	}

	@Override
	protected String bodyXml() {
		return element("Code", code) + element("Subcode", subcode) + element("Reason", reason) + (detail == null ? "" : "<Detail>" + detail + "</Detail>");
	}
}
