/*
 * Holds one operation's input element, at most one of an output or fault value, and a map from
 * attachments to file names. setOutput and setFault clear each other, so only one result is kept.
 * disposeAttachments releases the attachments of whichever result is set.
 */
package flattened.util;

import java.util.HashMap;

import org.minovel.jmeds.attachment.interfaces.Attachment;
import org.minovel.jmeds.service.parameter.ParameterValue;
import org.minovel.jmeds.service.parameter.TypedElement;

/**
 * Container class which contains for a given method an input and either output or
 * fault output parameter.
 */
public class ParameterContainer {
    
	private TypedElement input;
    private ParameterValue output = null;
    private ParameterValue fault = null;
    
    /**
     * Keys use Attachment's own equals and hashCode. Putting the same attachment again replaces
     * its file name, and looking up an unknown attachment returns null.
     */
    private final HashMap<Attachment, String> attachmentFileNames = new HashMap<Attachment, String>();
    
    public ParameterContainer(TypedElement input) {
        this.input = input;
    }

    public TypedElement getInput() {
        return input;
    }

    public void setInput(TypedElement input) {
        this.input = input;
        if (output != null) {
            fault = null;
        }
    }

    public ParameterValue getOutput() {
        return output;
    }

    public void setOutput(ParameterValue output) {
        this.output = output;
        fault = null;
    }

    public ParameterValue getFault() {
        return fault;
    }

    public void setFault(ParameterValue fault) {
        this.fault = fault;
        output = null;
    }
    
    public void disposeAttachments() {
    	// The setters make output and fault mutually exclusive, so checking output first misses
    	// nothing. When both are null, nothing is disposed.
    	if (output != null) {
    		output.disposeAllAttachments();
    	} else if (fault != null) {
    		fault.disposeAllAttachments();
    	}
    }
        
    public void putAttachmentFileName(Attachment attachment, String fileName) {
    	attachmentFileNames.put(attachment, fileName);
    }
    
    public String getAttachmentFileName(Attachment attachment) {
    	return attachmentFileNames.get(attachment);
    }
    
}
