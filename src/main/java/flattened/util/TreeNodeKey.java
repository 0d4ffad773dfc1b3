package flattened.util;

import org.eclipse.jface.viewers.TreeNode;

public class TreeNodeKey {
	private final TreeNode node;

	/**
	 * Tree node key that protects equals in hashmap for treenode keys. Equals function is based on
	 * object pointer
	 * 
	 * @param node
	 */
	public TreeNodeKey(TreeNode node) {
		this.node = node;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TreeNodeKey) {
			TreeNode newNode = ((TreeNodeKey) obj).getNode();
			if (newNode == node)
				return true;
			return false;
		}
		return false;
	}

	private TreeNode getNode() {
		return node;
	}

	@Override
	public int hashCode() {
		// The identity hash pairs with the reference comparison in equals: two keys are equal only
		// when they wrap the same node instance.
		return System.identityHashCode(node);
	}
}
