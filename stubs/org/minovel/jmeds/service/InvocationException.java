/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.service;

import org.minovel.jmeds.service.parameter.ParameterValue;

/** An operation answered with a fault; the detail is the fault's content. */
public class InvocationException extends Exception {
	private static final long serialVersionUID = 1L;

	private final transient ParameterValue detail;

	public InvocationException(String reason, ParameterValue detail) {
		super(reason);
		this.detail = detail;
	}

	public ParameterValue getDetail() {
		return detail;
	}
}
