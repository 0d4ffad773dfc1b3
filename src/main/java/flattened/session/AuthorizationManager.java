package flattened.session;

import flattened.config.ExplorerConfig;
import flattened.config.ViewOptions;

import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;

/**
 * Hands the user name and password given in the login dialog to the stack, which keeps them for
 * that device or service reference, and tries the refused request again.
 */
public class AuthorizationManager {

	/**
	 * Gives the credentials for the device and resolves it again.
	 */
	public void authorize(final DeviceReference devRef, String user, String password) {
		devRef.setCredentials(user, password);
		// Resolving runs on a new thread, not on the caller's.
		new Thread(() -> AuthSession.getInstance().getTreeUpdater().addResolvedDevice(devRef)).start();
	}

	/**
	 * Gives the credentials for the service and fetches it again below its device's node.
	 */
	public void authorize(final ServiceReference servRef, String user, String password) {
		servRef.setCredentials(user, password);
		ViewOptions node = ExplorerConfig.findTreeNode(ExplorerConfig.getRoot(), servRef);
		// The parent value is read now. A service not in the tree, or one directly below the root,
		// is fetched again below the root.
		final Object parent = node != null ? node.getParent().getValue() : null;
		new Thread(() -> AuthSession.getInstance().getTreeUpdater().addResolvedService(parent instanceof DeviceReference ? (DeviceReference) parent : null, servRef)).start();
	}
}
