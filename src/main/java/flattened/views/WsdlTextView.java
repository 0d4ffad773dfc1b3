package flattened.views;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.minovel.jmeds.util.Log;
import org.w3c.dom.Document;

/**
 * Plain view of a document: its indented XML text, read-only. The text is created on the given
 * parent; a null document leaves it empty.
 */
public class WsdlTextView {
	private final Text text;

	public WsdlTextView(Composite parent, int style, Document doc) {
		// The caller's style bits are kept. The text is always multi-line, read-only and
		// scrollable.
		text = new Text(parent, style | SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		if (doc != null) {
			try {
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
				// The JDK's built-in transformer reads the indent width from this key. Without it,
				// INDENT may add line breaks but no spaces.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
				StringWriter writer = new StringWriter();
				transformer.transform(new DOMSource(doc), new StreamResult(writer));
				// No output property is set to omit the XML declaration, so the text starts with
				// one.
				text.setText(writer.toString());
			} catch (TransformerException e) {
				// On a failure the text stays empty and no error reaches the caller.
				Log.printStackTrace(e);
			}
		}
	}

	public Text getText() {
		return text;
	}
}
