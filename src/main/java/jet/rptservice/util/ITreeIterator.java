/*
 * Base of walks over ITreeNode trees; it keeps nothing itself, so a subclass must hold the root
 * and its own place in the walk.
 */
package jet.rptservice.util;

/**
 * Walks the nodes of a tree from a given root; subclasses fix the order.
 */
public abstract class ITreeIterator {

	protected ITreeIterator(ITreeNode root) {
	}

	public abstract boolean hasNext();

	public abstract ITreeNode next();
}
