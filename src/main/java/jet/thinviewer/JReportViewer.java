/*
 * A Container that shows one page of a report result. gotoPage fetches the page from the main
 * Communicator, and addChild copies that page's objects into the client area. paint prints the
 * page onto the graphics at the client area's position. clearMem drops the page, the client's
 * children and the pages the communicator keeps.
 */
package jet.thinviewer;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.util.Vector;

import guitools.toolkit.TContainer;
import jet.JRStopEngineException;
import jet.datastream.Communicator;
import jet.datastream.DSPage;
import jet.datastream.DataStream;

/**
 * Plain stand-in for the report viewer window: it holds one page of a result at a time and
 * paints that page's objects, the way the exporters that print through the viewer use it.
 */
public class JReportViewer extends Container
{
	/**
	 * The area of the viewer that shows the page; its children are the objects of the current
	 * page.
	 */
	protected interface ClientArea extends TContainer
	{
		void setBounds(Rectangle r);

		void removeAll();

		int getX();

		int getY();
	}

	/**
	 * Keeps its own children vector apart from the AWT component list; removeAll clears both.
	 */
	protected static class ViewerClient extends Container implements ClientArea
	{
		private Vector children = new Vector();

		public Vector getChildren()
		{
			return children;
		}

		public void removeAll()
		{
			super.removeAll();
			// Assigns a new vector rather than clearing the old one, so a vector handed out
			// earlier by getChildren keeps its content.
			children = new Vector();
		}
	}

	protected Communicator mainComm;
	protected Communicator curComm;
	protected DataStream dataStream;
	protected int res;
	protected ClientArea viewerClient = new ViewerClient();
	protected boolean doSaveUndoRedoInfo = true;
	protected boolean isForPS = false;
	protected int currentPage = 1;
	protected DSPage page;

	public JReportViewer(Communicator comm)
	{
		// Both communicators start as the given one; gotoPage sets the current one back to the
		// main.
		mainComm = comm;
		curComm = comm;
	}

	protected boolean usingThread = false;

	/**
	 * Whether pages are fetched on a thread of their own; the stand-in fetches each page when it
	 * is gone to.
	 */
	public void setUsingThread(boolean usingThread)
	{
		this.usingThread = usingThread;
	}

	/**
	 * Lets go of the current page and of the pages the communicator keeps.
	 */
	public void clearMem()
	{
		page = null;
		((ViewerClient) viewerClient).removeAll();
		mainComm.clearMem();
	}

	public void setIsForPS(boolean forPS)
	{
		isForPS = forPS;
	}

	public int getTotalPageNumber()
	{
		return mainComm.getPhysicalTotalPageNum();
	}

	public void gotoPage(int pageNumber) throws JRStopEngineException
	{
		gotoPage(pageNumber, doSaveUndoRedoInfo);
	}

	/**
	 * Makes the page (counted from 1) the current one.
	 */
	public void gotoPage(int pageNumber, boolean saveUndoRedoInfo) throws JRStopEngineException
	{
		// Pages are counted from 1 here; paint passes the page counted from 0.
		currentPage = pageNumber;
		curComm = mainComm;
		page = mainComm.getPage(pageNumber);
	}

	/**
	 * Puts the objects of the current page into the client area.
	 */
	public void addChild()
	{
		((ViewerClient) viewerClient).children = (page == null) ? new Vector() : new Vector(page.getChildren());
	}

	/**
	 * Paints the objects of the current page at the position of the client area.
	 */
	public void paint(Graphics g)
	{
		if (page == null)
			return;
		// A copy of the graphics is translated, so the caller's g keeps its origin; finally
		// disposes of the copy even when printing throws.
		Graphics pg = g.create();
		try
		{
			pg.translate(viewerClient.getX(), viewerClient.getY());
			// A default paper with the imageable area set to the whole sheet, so page.print gets
			// no margins.
			PageFormat pf = new PageFormat();
			java.awt.print.Paper paper = new java.awt.print.Paper();
			paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
			pf.setPaper(paper);
			page.print(pg, pf, currentPage - 1);
		}
		finally
		{
			pg.dispose();
		}
	}
}
