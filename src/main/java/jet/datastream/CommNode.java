/*
 * Wraps a communicator as a tree node whose children are new CommNode wrappers for its linked
 * communicators.
 */
package jet.datastream;

import java.util.Vector;

/**
 * A communicator as a node of the tree of linked reports: its children are the communicators of
 * the reports it links to, so a TreeIterater walks a result with all its linked results.
 */
public class CommNode
{
	private Communicator comm;

	public CommNode(Communicator comm)
	{
		this.comm = comm;
	}

	public Communicator getComm()
	{
		return comm;
	}

	public Vector getChildren()
	{
		// Builds a new vector and new wrappers on every call. A null communicator or a null link
		// list gives no children, and link entries that are not Communicators are skipped.
		Vector children = new Vector();
		Vector links = comm == null ? null : comm.getLinkComms();
		if (links != null)
		{
			for (int i = 0; i < links.size(); i++)
			{
				if (links.elementAt(i) instanceof Communicator)
					children.addElement(new CommNode((Communicator)links.elementAt(i)));
			}
		}
		return children;
	}
}
