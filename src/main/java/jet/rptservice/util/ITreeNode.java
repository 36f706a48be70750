/*
 * Lets a walker move both ways through a tree: up through getParent, down through indexed
 * children, and to a sibling by finding a child's index under its parent.
 */
package jet.rptservice.util;

/**
 * A node of a tree that the tree iterators walk: its parent and its ordered children.
 */
public interface ITreeNode {

	ITreeNode getParent();

	int getChildrenCount();

	ITreeNode getChildAt(int childIndex);

	int getChildIndex(ITreeNode child);
}
