/*
 * Orders PortTypeModel rows by the local part of their port type name, flipping the sign for
 * descending order, so "a" before "b" becomes "b" before "a".
 */
package flattened.portviewer;

import flattened.model.PortTypeModel;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

class PortTypeSorter extends ViewerSorter {
	boolean ascending;
	public PortTypeSorter(boolean ascending) {
		this.ascending = ascending;
	}
	public int compare(Viewer viewer, Object e1, Object e2) {
		int result = ((PortTypeModel)e1).getPortType().getLocalPart().compareTo(((PortTypeModel)e2).getPortType().getLocalPart());
        return ascending ? result : result * -1;
    }
}
