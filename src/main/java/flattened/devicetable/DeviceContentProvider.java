package flattened.devicetable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

import flattened.devices.DeviceFile;

/**
 * Rows of the device table: each device of the input collection, followed by its instances.
 */
public class DeviceContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		List<Object> rows = new ArrayList<Object>();
		// The input must be a collection of DeviceFile. Rows form one flat list: each file, then
		// its instances in the order they were added.
		for (Object obj : (Collection<?>) inputElement) {
			DeviceFile dev = (DeviceFile) obj;
			rows.add(dev);
			for (Iterator<?> it = dev.getInstances(); it.hasNext();) {
				rows.add(it.next());
			}
		}
		return rows.toArray();
	}

}
