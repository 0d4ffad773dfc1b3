/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.service;

import org.minovel.jmeds.communication.CommunicationException;
import org.minovel.jmeds.dispatch.LocalBus;
import org.minovel.jmeds.schema.Element;
import org.minovel.jmeds.service.parameter.ParameterValue;
import org.minovel.jmeds.service.parameter.TypedElement;
import org.minovel.jmeds.types.QName;

/** A request-response operation; devices implement invokeImpl. */
public abstract class Operation {
	private final String name;
	private final QName portType;
	private Element input;
	private Element output;
	DefaultService service;

	protected Operation(String name, QName portType) {
		this.name = name;
		this.portType = portType;
	}

	public String getName() {
		return name;
	}

	public QName getPortType() {
		return portType;
	}

	public Service getService() {
		return service;
	}

	public void setInput(Element input) {
		this.input = input;
	}

	public Element getInput() {
		return input;
	}

	public void setOutput(Element output) {
		this.output = output;
	}

	public Element getOutput() {
		return output;
	}

	/** A fresh editable input tree, or null if the operation takes no input. */
	public TypedElement createInput() {
		return input == null ? null : new TypedElement(input);
	}

	/** An output value for the device code to fill. */
	public ParameterValue createOutputValue() {
		return ParameterValue.create(output);
	}

	/** Calls the operation on its device; the messages go to the monitor. */
	public ParameterValue invoke(ParameterValue parameters) throws InvocationException, CommunicationException {
		return LocalBus.invoke(this, parameters);
	}

	/** The device's code: computes the output from the input. */
	public abstract ParameterValue invokeImpl(ParameterValue parameters) throws InvocationException;
}
