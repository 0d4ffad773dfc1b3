package flattened.session;

import flattened.client.Explorer3Client;
import flattened.config.ExplorerConfig;
import flattened.config.ViewOptions;
import flattened.gui.MainTabFolder;
import flattened.ui.LoginDialog;
import flattened.util.TreeNodeKey;
import flattened.views.AppLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.TreeNode;
import org.minovel.jmeds.communication.CommunicationException;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.security.AuthorizationException;
import org.minovel.jmeds.service.Device;
import org.minovel.jmeds.service.Service;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;
import org.minovel.jmeds.util.Log;

/**
 * Session of the device tree: owns the updates of the tree model below ExplorerConfig.getRoot()
 * and the refresh of the device tree view. One instance, reached through getInstance().
 */
public class AuthSession {
	private static final AuthSession instance = new AuthSession();
	private final TreeUpdater treeUpdater = new TreeUpdater();
	private final AuthorizationManager authorizationManager = new AuthorizationManager();

	public static AuthSession getInstance() {
		return instance;
	}

	public TreeUpdater getTreeUpdater() {
		return treeUpdater;
	}

	public AuthorizationManager getAuthorizationManager() {
		return authorizationManager;
	}

	/**
	 * Empties the tree but keeps the root object, which callers lock on. The known references and
	 * cached parameters go too, so a repeated search or hello finds the devices again.
	 */
	public void clearTree() {
		TreeNode root = ExplorerConfig.getRoot();
		synchronized (root) {
			// The root's children are cleared rather than the root being replaced, because every
			// update locks on this root object. A new root would split the lock.
			root.setChildren(null);
			ExplorerConfig.deviceReferences.clear();
			ExplorerConfig.cacheEntries.clear();
		}
		// The refresh is called directly, not through asyncExec, so clearTree must run on the UI
		// thread.
		refresh(root, true);
	}

	/**
	 * Refreshes the device tree view below root on the UI thread, re-applying the device filter;
	 * updateLabels also renews the labels and icons.
	 */
	public void refresh(TreeNode root, boolean updateLabels) {
		// Does nothing before the tree exists or after its control is disposed.
		if (MainTabFolder.deviceTreeRef != null && !MainTabFolder.deviceTreeRef.viewer.getControl().isDisposed()) {
			if (root == ExplorerConfig.getRoot()) {
				MainTabFolder.deviceTreeRef.viewer.refresh(updateLabels);
			}
			else {
				MainTabFolder.deviceTreeRef.viewer.refresh(root, updateLabels);
			}
		}
	}

	/**
	 * Updates the tree model from stack threads: every change to the nodes holds the root's lock,
	 * and the view is refreshed afterwards on the UI thread.
	 */
	public class TreeUpdater {

		public void addUnresolvedDevice(DeviceReference devRef) {
			synchronized (ExplorerConfig.getRoot()) {
				deviceNode(devRef);
			}
			refreshLater();
		}

		/**
		 * Adds the device or upgrades its node: its services with their operations and event
		 * sources are fetched from the stack. An unreachable device is marked so.
		 */
		public void addResolvedDevice(DeviceReference devRef) {
			ViewOptions node;
			synchronized (ExplorerConfig.getRoot()) {
				// The lock is released before getDevice runs and taken again only for the model
				// changes.
				node = deviceNode(devRef);
			}
			try {
				Device device = devRef.getDevice();
				synchronized (ExplorerConfig.getRoot()) {
					Iterator<ServiceReference> services = device.getServiceReferences(devRef.getSecurityKey());
					while (services.hasNext()) {
						serviceNode(node, services.next(), true);
					}
					// The device is marked RESOLVED only after all its services have been added.
					node.state = ViewOptions.RESOLVED;
				}
				Explorer3Client.getInstance().markDeviceAvailable(devRef);
			}
			catch (AuthorizationException e) {
				node.state = ViewOptions.UNREACHABLE;
				// asyncExec, so this stack thread does not wait for the dialog.
				DPWSExplorer3.display.asyncExec(() -> new LoginDialog(devRef).open());
			}
			catch (CommunicationException e) {
				Log.printStackTrace(e);
				node.state = ViewOptions.UNREACHABLE;
			}
			refreshLater();
		}

		public void replaceDevice(DeviceReference newRef, DeviceReference oldRef) {
			synchronized (ExplorerConfig.getRoot()) {
				// The old node and its cached parameters are removed before the new reference is
				// added. A missing old node is skipped by removeNode.
				removeNode(ExplorerConfig.findTreeNode(ExplorerConfig.getRoot(), oldRef));
			}
			// forceOnline resolves the device even when no device object exists yet.
			if (newRef.isDeviceObjectExisting() || ExplorerConfig.forceOnline) {
				addResolvedDevice(newRef);
			}
			else {
				addUnresolvedDevice(newRef);
			}
		}

		/**
		 * Removes the device's node, its cached parameters and its entry in deviceReferences, so a
		 * later hello or search adds it again.
		 */
		public void removeDevice(DeviceReference devRef) {
			synchronized (ExplorerConfig.getRoot()) {
				removeNode(ExplorerConfig.findTreeNode(ExplorerConfig.getRoot(), devRef));
				// deviceReferences is keyed by the endpoint reference.
				ExplorerConfig.deviceReferences.remove(devRef.getEndpointReference());
			}
		}

		public void markDeviceUnreachable(DeviceReference devRef) {
			ViewOptions node = ExplorerConfig.findTreeNode(ExplorerConfig.getRoot(), devRef);
			if (node != null) {
				node.state = ViewOptions.UNREACHABLE;
				refreshLater();
			}
		}

		public void updateDevice(DeviceReference devRef) {
			addResolvedDevice(devRef);
		}

		public void addResolvedService(DeviceReference parent, ServiceReference servRef) {
			addService(parent, servRef, true);
		}

		public void addUnresolvedService(DeviceReference parent, ServiceReference servRef) {
			addService(parent, servRef, false);
		}

		private void addService(DeviceReference parent, ServiceReference servRef, boolean resolved) {
			synchronized (ExplorerConfig.getRoot()) {
				// A null parent puts the service directly below the root.
				serviceNode(parent == null ? ExplorerConfig.getRoot() : deviceNode(parent), servRef, resolved);
			}
			refreshLater();
		}

		private ViewOptions deviceNode(DeviceReference devRef) {
			ViewOptions node = ExplorerConfig.findTreeNode(ExplorerConfig.getRoot(), devRef);
			// The search covers the whole tree, but a new device node is always added directly
			// below the root.
			return node != null ? node : child(ExplorerConfig.getRoot(), devRef);
		}

		/**
		 * The service's node below parent; when resolved, with its operations and event sources.
		 */
		private void serviceNode(TreeNode parent, ServiceReference servRef, boolean resolved) {
			ViewOptions node = child(parent, servRef);
			// An unresolved service gets a node with no children, and its state is left unchanged.
			if (!resolved) {
				return;
			}
			try {
				Service service = servRef.getService();
				for (Iterator<?> it = service.getOperations(); it.hasNext();) {
					// Operations are added before event sources. If fetching event sources fails,
					// the operations stay and the service is marked unreachable.
					child(node, it.next()).state = ViewOptions.RESOLVED;
				}
				for (Iterator<?> it = service.getEventSources(); it.hasNext();) {
					child(node, it.next()).state = ViewOptions.RESOLVED;
				}
				node.state = ViewOptions.RESOLVED;
				Explorer3Client.getInstance().markServiceAvailable(servRef);
			}
			catch (AuthorizationException e) {
				node.state = ViewOptions.UNREACHABLE;
				DPWSExplorer3.display.asyncExec(() -> new LoginDialog(servRef).open());
			}
			catch (CommunicationException e) {
				Log.printStackTrace(e);
				node.state = ViewOptions.UNREACHABLE;
			}
		}

		/**
		 * The child of parent holding value; an existing node is kept, as views and cached
		 * parameters are keyed by the node object.
		 */
		private ViewOptions child(TreeNode parent, Object value) {
			TreeNode[] children = parent.getChildren();
			if (children != null) {
				for (TreeNode child : children) {
					// Values are matched with equals, so a repeated add finds the existing node.
					// The value must not be null.
					if (value.equals(child.getValue())) {
						return (ViewOptions) child;
					}
				}
			}
			ViewOptions node = new ViewOptions(value);
			node.setParent(parent);
			// Arrays.asList is fixed-size, so it is copied before adding. Null children start from
			// an empty list.
			List<TreeNode> list = new ArrayList<TreeNode>(children == null ? List.of() : Arrays.asList(children));
			list.add(node);
			parent.setChildren(list.toArray(new TreeNode[list.size()]));
			return node;
		}

		/**
		 * Removes the node, if any, with its cached parameters from the tree.
		 */
		public void removeNode(final TreeNode node) {
			if (node == null) {
				return;
			}
			synchronized (ExplorerConfig.getRoot()) {
				// The node must have a parent, so the root itself cannot be removed this way.
				List<TreeNode> siblings = new ArrayList<TreeNode>(Arrays.asList(node.getParent().getChildren()));
				siblings.remove(node);
				node.getParent().setChildren(siblings.toArray(new TreeNode[siblings.size()]));
				forgetCache(node);
			}
			// Views are removed and the tree refreshed on the UI thread, after the root lock is
			// released.
			DPWSExplorer3.display.asyncExec(new Runnable() {
				@Override
				public void run() {
					AppLocator.removeViews(node);
					refresh(ExplorerConfig.getRoot(), true);
				}
			});
		}

		/**
		 * Drops the cache entries of the node and of all its descendants.
		 */
		private void forgetCache(TreeNode node) {
			ExplorerConfig.cacheEntries.remove(new TreeNodeKey(node));
			if (node.getChildren() != null) {
				for (TreeNode child : node.getChildren()) {
					forgetCache(child);
				}
			}
		}

		private void refreshLater() {
			DPWSExplorer3.display.asyncExec(new Runnable() {
				@Override
				public void run() {
					refresh(ExplorerConfig.getRoot(), true);
				}
			});
		}
	}
}
