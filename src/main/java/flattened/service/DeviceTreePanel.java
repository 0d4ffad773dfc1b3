package flattened.service;

import flattened.config.ExplorerConfig;
import flattened.config.ViewOptions;
import flattened.events.EventManager;
import flattened.filtermodel.FilterEvaluator;
import flattened.images.ImageFactory;
import flattened.views.AppLocator;

import java.util.BitSet;
import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeNodeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.minovel.jmeds.communication.CommunicationException;
import org.minovel.jmeds.service.DefaultEventSource;
import org.minovel.jmeds.service.Operation;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;
import org.minovel.jmeds.types.LocalizedString;

/**
 * The device tree of the Service Management tab: devices with their services, and below each
 * service its operations and event sources. The nodes live below ExplorerConfig.getRoot(); the
 * device filter decides which are shown.
 */
public class DeviceTreePanel extends Composite {
	public TreeViewer viewer;

	public DeviceTreePanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		createViewer();
	}

	/**
	 * Creates the tree anew, keeping the expanded nodes: a tree takes the image size of its first
	 * images, so a new icon size needs a new tree.
	 */
	public void createViewer() {
		// On the first call nothing is expanded.
		Object[] expanded = new Object[0];
		if (viewer != null) {
			expanded = viewer.getExpandedElements();
			// The old tree control is disposed before the new one is created, so the FillLayout
			// holds only one tree.
			viewer.getControl().dispose();
		}
		viewer = new TreeViewer(this, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new TreeNodeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				// The top-level rows are the root's children, so the root node itself is never
				// shown.
				return getChildren(input);
			}

			@Override
			public Object[] getChildren(Object parent) {
				TreeNode[] children = ((TreeNode) parent).getChildren();
				// A TreeNode without children returns null, but the viewer needs an array.
				return children == null ? new Object[0] : children;
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return label((ViewOptions) element);
			}

			@Override
			public Image getImage(Object element) {
				return icon((ViewOptions) element);
			}
		});
		viewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer v, Object parentElement, Object element) {
				return passesFilter((TreeNode) element);
			}
		});
		// An operation or event source shows its own view in the right pane.
		viewer.addSelectionChangedListener(e -> {
			ViewOptions node = (ViewOptions) ((IStructuredSelection) e.getSelection()).getFirstElement();
			// Selecting a device or service opens no view.
			if (node != null && (node.getValue() instanceof Operation || node.getValue() instanceof DefaultEventSource)) {
				AppLocator.show(node);
			}
		});
		viewer.setInput(ExplorerConfig.getRoot());
		// Expansion is restored by node object, so it only covers nodes that are still in the
		// tree.
		viewer.setExpandedElements(expanded);
		layout();
	}

	private static String label(ViewOptions node) {
		Object value = node.getValue();
		if (value instanceof DeviceReference) {
			DeviceReference devRef = (DeviceReference) value;
			String address = devRef.getEndpointReference().getAddress().toString();
			// Only a resolved device shows its friendly name. A device with no names, or whose
			// request fails, shows just its address.
			if (node.state == ViewOptions.RESOLVED) {
				try {
					Iterator<LocalizedString> names = devRef.getDevice().getFriendlyNames();
					if (names.hasNext()) {
						return names.next().getValue() + " (" + address + ")";
					}
				}
				catch (CommunicationException e) {
					// shown by its address
				}
			}
			return address;
		}
		if (value instanceof ServiceReference) {
			return ((ServiceReference) value).getServiceId().toString();
		}
		if (value instanceof Operation) {
			return ((Operation) value).getName();
		}
		if (value instanceof DefaultEventSource) {
			return ((DefaultEventSource) value).getName() + (EventManager.isSubscribed(value) ? " (subscribed)" : "");
		}
		// a service node created from a WSDL, or one of its operations
		return String.valueOf(value);
	}

	/**
	 * Placeholder icons at ExplorerConfig.deviceViewIconSize, one colour per kind and state.
	 */
	private static Image icon(ViewOptions node) {
		Object value = node.getValue();
		// One bit per kind and state. Operations and event sources have their own bit whatever
		// their state. Among other nodes, a resolved device differs from a resolved service, and
		// an unreachable node differs from an unresolved one.
		int bit;
		if (value instanceof Operation) {
			bit = 2;
		}
		else if (value instanceof DefaultEventSource) {
			bit = 5;
		}
		else if (node.state == ViewOptions.RESOLVED) {
			bit = value instanceof DeviceReference ? 4 : 1;
		}
		else {
			bit = node.state == ViewOptions.UNREACHABLE ? 3 : 0;
		}
		// The key has exactly one bit set.
		BitSet key = new BitSet();
		key.set(bit);
		return ImageFactory.getDeviceImage(key, ExplorerConfig.deviceViewIconSize);
	}

	/**
	 * The device filter: each node is handed to FilterEvaluator in the slot of its kind; an event
	 * source is judged by its service.
	 */
	private static boolean passesFilter(TreeNode node) {
		Object value = node.getValue();
		if (value instanceof DeviceReference) {
			return FilterEvaluator.evaluateDevice((DeviceReference) value, null, null);
		}
		if (value instanceof ServiceReference) {
			return FilterEvaluator.evaluateDevice(null, (ServiceReference) value, null);
		}
		if (value instanceof Operation) {
			return FilterEvaluator.evaluateDevice(null, null, (Operation) value);
		}
		// Event sources and other nodes take the result of their nearest ancestor, so an event
		// source follows its service. A node without a parent passes.
		return node.getParent() == null || passesFilter(node.getParent());
	}
}
