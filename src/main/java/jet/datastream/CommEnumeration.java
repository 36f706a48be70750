/*
 * Walks a tree of communicators with TreeIterater, starting at a CommNode for the one given, and
 * gives each one's pages by number. hasMoreElements moves to the next communicator once nextPage
 * passes getPageNum, so it changes state. nextElement calls it first before reading a page.
 */
package jet.datastream;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import jet.JRStopEngineException;
import jet.util.TreeIterater;

/**
 * The pages of a result and of all the results it links to, in the order of the link tree
 * (a result's pages before those of the results it links to), each result's pages from 1 on.
 * getCurrentCommunicator gives the result whose page comes next, after hasMoreElements, and the
 * result of the page just returned, after nextElement.
 */
public class CommEnumeration implements Enumeration
{
	private TreeIterater tree;
	private Communicator current;
	private int nextPage = 1;

	public CommEnumeration(Communicator comm)
	{
		tree = new TreeIterater(new CommNode(comm), false);
		// Reads the first node at once, so current is set before any call.
		current = nextComm();
	}

	private Communicator nextComm()
	{
		CommNode node = (CommNode)tree.next();
		// A null from the iterator ends the walk and makes current null.
		return node == null ? null : node.getComm();
	}

	public boolean hasMoreElements()
	{
		// A loop rather than an if, so several communicators in a row with zero pages are all
		// skipped.
		while (current != null && nextPage > current.getPageNum())
		{
			current = nextComm();
			nextPage = 1;
		}
		return current != null;
	}

	public Object nextElement()
	{
		if (!hasMoreElements())
			throw new NoSuchElementException();
		try
		{
			// Post-increment reads page nextPage and then advances, so pages 1 to getPageNum are
			// each read once.
			DSPage page = current.getPage(nextPage++);
			return page;
		}
		catch (JRStopEngineException e)
		{
			// A cancelled task ends the enumeration with NoSuchElementException, keeping the
			// JRStopEngineException as its cause.
			NoSuchElementException ex = new NoSuchElementException("The task has been cancelled");
			ex.initCause(e);
			throw ex;
		}
	}

	public Communicator getCurrentCommunicator()
	{
		return current;
	}
}
