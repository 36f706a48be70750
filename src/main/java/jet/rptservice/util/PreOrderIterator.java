/*
 * Walks a tree of ITreeNode in pre-order starting from the given root, handing out each node once.
 * next returns the current node and moves on to its successor; hasNext turns false once no
 * successor is left.
 */
package jet.rptservice.util;

import java.util.NoSuchElementException;

public class PreOrderIterator extends ITreeIterator {
	private ITreeNode root, current;

	public PreOrderIterator(ITreeNode theRoot) {
		super(theRoot);
		root = theRoot;
		current = theRoot;
	}

	public boolean hasNext() {
		if (current == null) {
			return false;
		}
		return true;
	}

	public ITreeNode next() {
		if (current == null) {
			throw new NoSuchElementException();
		}
		ITreeNode node = current;
		current = findSuccessor();
		return node;
	}

	/**
	 * finds the node that follows the current one in pre-order
	 */
	private ITreeNode findSuccessor() {
		if (current == null) {
			return null;
		}
		if (current.getChildrenCount() > 0) {
			return current.getChildAt(0);
		}
		ITreeNode p = current;
		ITreeNode q = p.getParent();
		// Climbs until an ancestor has a later sibling; stopping at root keeps the walk inside the
		// subtree even when root has a parent.
		while (q != null && p != root) {
			int childIndex = q.getChildIndex(p);
			if (childIndex < q.getChildrenCount() - 1) {
				return q.getChildAt(childIndex + 1);
			} else {
				p = q;
				q = p.getParent();
			}
		}
		return null;

	}
}
