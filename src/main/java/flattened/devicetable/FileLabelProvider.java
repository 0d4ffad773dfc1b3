/*
 * Labels table rows whose elements are file-name strings: the text is the name itself, and the
 * icon comes from ImageFactory depending on whether the name ends in ".jar".
 */
package flattened.devicetable;

import java.util.BitSet;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import flattened.images.ImageFactory;

public class FileLabelProvider extends LabelProvider implements
		ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		BitSet devstat = new BitSet();
		// Every element must be a String. The column index is ignored, so every column shows the
		// same icon and text.
		String fileName = (String) element;
		if (fileName.endsWith(".jar")) {
			devstat.set(0);
			return ImageFactory.getImage(devstat);
		}
		devstat.set(1);
		return ImageFactory.getImage(devstat);
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		return (String) element;
	}

}
