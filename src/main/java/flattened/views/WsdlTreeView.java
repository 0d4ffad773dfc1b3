package flattened.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * XML view of a document: one row per element, with its attributes, and one per non-blank text.
 * The tree is created on the given parent; a null document leaves it empty.
 */
public class WsdlTreeView {
	private final Tree tree;

	public WsdlTreeView(Composite parent, int style, Document doc) {
		tree = new Tree(parent, style);
		// A document without a root element also leaves the tree empty.
		if (doc != null && doc.getDocumentElement() != null) {
			TreeItem root = new TreeItem(tree, 0);
			addNode(root, doc.getDocumentElement());
			root.setExpanded(true);
		}
	}

	private static void addNode(TreeItem item, Node node) {
		StringBuilder label = new StringBuilder(node.getNodeName());
		NamedNodeMap attributes = node.getAttributes();
		// getAttributes is null for nodes that are not elements.
		for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			// Attribute values are shown as they are, without escaping quotes.
			label.append(' ').append(attribute.getNodeName()).append("=\"").append(attribute.getNodeValue()).append('"'); //$NON-NLS-1$
		}
		item.setText(label.toString());
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				addNode(new TreeItem(item, 0), child);
			} else if (child.getNodeType() == Node.TEXT_NODE && !child.getNodeValue().trim().isEmpty()) {
				new TreeItem(item, 0).setText(child.getNodeValue().trim());
			}
		}
	}

	public Tree getTree() {
		return tree;
	}
}
