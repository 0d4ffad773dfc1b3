/*
 * Builds a read-only SWT tree view of a received parameter value: one row per value with its name,
 * namespace, type and text, one row per declared attribute of its type, and, for complex types,
 * one recursive row per child value. Each named value row carries an ElementData holding the value
 * and its type name.
 */
package flattened.parametertree;

import flattened.images.ImageFactory;
import flattened.data.ElementData;

import java.util.BitSet;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TreeItem;
import org.minovel.jmeds.schema.Attribute;
import org.minovel.jmeds.schema.Type;
import org.minovel.jmeds.service.parameter.ParameterValue;
import org.minovel.jmeds.service.parameter.QNameValue;
import org.minovel.jmeds.service.parameter.StringValue;
import org.minovel.jmeds.types.QName;

public class ParameterTreeBuilder {
	/**
	 * A null value adds nothing; otherwise one row, with its whole subtree, goes under parent.
	 */
	public static final void addElement(TreeItem parent, ParameterValue value) {
		if (value == null) {
			return;
		}
		createElementItem(parent, value);
	}

	private static final TreeItem createElementItem(TreeItem parent, ParameterValue value) {
		TreeItem item = new TreeItem(parent, SWT.NONE);
		item.setData("_TOOLTIPTEXT", "XMLSchema Element"); //$NON-NLS-1$ //$NON-NLS-2$

		// Null or unnamed child values still get a row, but only with icons and the tooltip and no
		// text or data.
		if (value == null || value.getName() == null) {
			BitSet param = new BitSet();
			param.set(5);
			item.setImage(3, ImageFactory.getImage(false, param));

			param.clear(5);
			param.set(3);
			item.setImage(ImageFactory.getImage(false, param));
			return item;
		}
		String elementName = value.getName().getLocalPart();
		Type type = value.getInstanceType();
		// Stays 'anonymous' when the type is missing or has no name; a missing type also skips all
		// attribute and child rows.
		String typeName = "anonymous";
		if (type != null) {
			QName typeQN = type.getName();

			if (typeQN != null) {
				typeName = typeQN.getLocalPart();
			}

			if (type.hasAttributeElements()) {
				for (Iterator<Attribute> it = type.allAttributeElements(); it.hasNext();) {
					Attribute attribute = it.next();
					TreeItem aItem = new TreeItem(item, SWT.NONE);

					QName attributeName = attribute.getName();
					if (attributeName != null) {
						aItem.setText(attributeName.getLocalPart());
						aItem.setText(4, attributeName.getNamespace());
					}
					QName attributeTypeName = attribute.getType().getName();
					if (attributeTypeName != null) {
						aItem.setText(3, attributeTypeName.getLocalPart());
					}
					// Looked up even when the attribute has no name, in which case that row also
					// gets no name or namespace text.
					String attributeValue = value.getAttributeValue(attributeName);
					if (attributeValue != null) {
						aItem.setText(2, attributeValue);
					} else {
						aItem.setText(2, "");
					}

					BitSet param = new BitSet();
					param.set(5);
					aItem.setImage(3, ImageFactory.getImage(false, param));

					param.clear(5);
					param.set(6);
					aItem.setImage(ImageFactory.getImage(false, param));
				}
			}

			// Child rows are built before this row's own text is set; the order is harmless
			// because each row's texts are set independently.
			if (type.isComplexType()) {
				for (Iterator<ParameterValue> it = value.children(); it.hasNext();) {
					ParameterValue v = it.next();
					createElementItem(item, v);
				}
			}
		}
		String elementNamespace = value.getName().getNamespace();

		item.setText(elementName);
		item.setText(4, elementNamespace);
		item.setText(3, typeName);
		if (value != null && value.getValueType() == ParameterValue.TYPE_STRING) {
			StringValue sv = (StringValue) value;
			item.setText(2, sv.get() == null ? "" : sv.get());
		} else if (value != null && value.getValueType() == ParameterValue.TYPE_QNAME) {
			QNameValue qv = (QNameValue) value;
			item.setText(2, qv.get() == null ? "" : qv.get().toStringPlain());
		} else if (value != null && value.getValueType() == 2) {
			item.setText(2, "attachment");
		} else {
			item.setText(2, "");
		}

		// The row's data keeps the original value together with the resolved type name.
		ElementData data = new ElementData(value, typeName);
		item.setData(data);

		BitSet param = new BitSet();
		param.set(5);
		item.setImage(3, ImageFactory.getImage(false, param));

		param.clear(5);
		param.set(3);
		item.setImage(ImageFactory.getImage(false, param));

		return item;
	}
}
