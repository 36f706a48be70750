/*
 * Base of every tree node: constructors pass each child through setChild, which records the parent
 * link that parent() later returns.
 */
package jet.util.expression.node;

/**
 * A node of a condition's tree. Each node knows the node that holds it.
 */
public abstract class Node implements Switchable
{
	private Node parent;

	public Node parent()
	{
		return this.parent;
	}

	void parent(Node parent)
	{
		this.parent = parent;
	}

	/** Makes the child this node's child and gives it back, so a constructor can keep it. */
	protected Node setChild(Node child)
	{
		// A null child is returned as is, with no parent set.
		if(child != null)
		{
			child.parent(this);
		}
		return child;
	}
}
