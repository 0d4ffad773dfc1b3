package flattened.config;

import org.eclipse.jface.viewers.TreeNode;

/**
 * A node of the device tree. Its value is a DeviceReference, ServiceReference, Operation or
 * DefaultEventSource; the state tells whether a device or service has been resolved. JFace
 * TreeNode equality is by value, hence TreeNodeKey for maps keyed by the node itself.
 */
public class ViewOptions extends TreeNode {
	/**
	 * The values of state.
	 */
	public static final int UNRESOLVED = 0;
	public static final int RESOLVED = 1;
	public static final int UNREACHABLE = 2;

	/**
	 * Volatile, so a state written on one thread is seen by readers on other threads without
	 * locking.
	 */
	public volatile int state = UNRESOLVED;

	public ViewOptions(Object value) {
		super(value);
	}
}
