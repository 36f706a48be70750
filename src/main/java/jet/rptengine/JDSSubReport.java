/*
 * Pages are opened lazily by getCurPage and filled through append. breakPage sizes the current
 * page, records it in pages under its number, queues it in closedPages and adds its height to
 * heightBefore, so the next page opened starts where the closed ones end. The waiting count keeps
 * nextPage in step with what breakPage queued, and finish fixes the total page count and the whole
 * height once layout stops. checkSuppLastPage and RFToBottom rework the children of the page still
 * open, so they must run before breakPage closes it. A clone shares the pages but gets a fresh,
 * empty buffer.
 */
package jet.rptengine;

import java.util.Hashtable;
import java.util.Vector;

import jet.datastream.Communicator;
import jet.datastream.DSSection;
import jet.datastream.JRObjectResult;
import jet.datastream.DSSubReport;
import jet.datastream.JRVisiableResult;
import jet.datastream.SubReportBuffer;
import jet.report.JetRptDataContainer;
import jet.report.JetRptPageFooterPanel;
import jet.report.JetRptSection;

/**
 * The result of a subreport or a section object as the engine lays it out: the sections go into
 * the current page of the subreport; breakPage closes that page and opens the next, and the
 * creator takes the closed pages one by one (nextPage) to place them in the pages of the report
 * that holds it. Y values of sections count from the top of the subreport's first page; each page
 * keeps where it starts (its start Y).
 */
public class JDSSubReport extends DSSubReport
{
	private boolean bHorizontal = false;
	/** The page size the subreport's own page setting asks for; -1 when it takes the holder's. */
	private int newPageSize = -1;
	/** The page of the holding report the subreport starts on. */
	private int startPage = 1;
	private int totalBlockNum = -1;
	private String blockedInstName;
	/**
	 * Not serialized; getCommunicator uses it only while the result has no parent.
	 */
	private transient JReportEngine engine;
	private transient JetRptDataContainer dataContainer;
	private String engineKeyWord;
	private boolean cache = false;

	/** The page being filled; null until something is added to it. */
	private transient DSSubReport curPage;
	/** Hands the closed pages to nextPage, first first, with the buffer's own settings (in memory). */
	private transient SubReportBuffer closedPages = new SubReportBuffer(0, null, false);
	/** How many closed pages nextPage has not taken yet: the buffer is asked only for those. */
	private transient int waiting = 0;
	/** Every closed page, by its page number in the subreport. */
	private transient Hashtable pages = new Hashtable();
	/** The height of all the pages before the current one. */
	private int heightBefore = 0;

	public void setbHorizontal(boolean bHorizontal)
	{
		this.bHorizontal = bHorizontal;
	}

	public boolean isbHorizontal()
	{
		return bHorizontal;
	}

	public void setNewPageSize(int size)
	{
		newPageSize = size;
	}

	public int getNewPageSize()
	{
		return newPageSize;
	}

	public void setStartPage(int page)
	{
		startPage = page;
	}

	public int getStartPageNum()
	{
		return startPage;
	}

	public int getTotalBlockNum()
	{
		return totalBlockNum;
	}

	public void setTotalBlockNum(int num)
	{
		totalBlockNum = num;
	}

	public void setBlockedInstName(String name)
	{
		blockedInstName = name;
	}

	public String getBlockedInstName()
	{
		return blockedInstName;
	}

	public void setDataContainer(JReportEngine engine, JetRptDataContainer dataContainer)
	{
		this.engine = engine;
		this.dataContainer = dataContainer;
	}

	public JetRptDataContainer getDataContainer()
	{
		return dataContainer;
	}

	public void setEngineKeyWord(String keyWord)
	{
		engineKeyWord = keyWord;
	}

	public String getEngineKeyWord()
	{
		return engineKeyWord;
	}

	/** Marks the result as kept for reuse. */
	public void setCache()
	{
		cache = true;
	}

	public boolean isCache()
	{
		return cache;
	}

	/** The page being filled, opened on first use with the next page number. */
	public DSSubReport getCurPage()
	{
		if (curPage == null)
		{
			curPage = new DSSubReport();
			curPage.setTemplate(getTemplate());
			curPage.setTemplateIndex(getTemplateIndex());
			curPage.setSubIdx(getSubIdx());
			curPage.setParameterKey(getParameterKey());
			// A provisional number, the count of closed pages plus one, so after two closed pages
			// it is 3; breakPage replaces it with the real page number.
			curPage.setPageNumber(pages.size() + 1);
			// The new page starts at the summed height of the closed ones, for example 1000 after
			// two pages of 500.
			curPage.setStartYPos(heightBefore);
			curPage.setX(getX());
			curPage.setWidth(getWidth());
			// until the creator places it in the holder's page, the page reaches the communicator through this
			curPage.setParent(this);
		}
		return curPage;
	}

	/** The communicator of the engine laying it out while it is placed in no page (the buffer measures its pages). */
	public Communicator getCommunicator()
	{
		// Once placed (a parent is set), the lookup goes through the base class; with no parent
		// and no engine it also falls back to the base class.
		return getParent() == null && engine != null ? engine.getCommunicator() : super.getCommunicator();
	}

	/** Adds a result to the current page. */
	public void append(JRObjectResult obj)
	{
		// A null result is ignored; otherwise the call opens the current page if none is open.
		if (obj != null)
			getCurPage().add(obj);
	}

	/** Adds the part of a section that goes on the current page; an invisible one is left out. */
	public void append(DSSection section, int pageHeight, boolean invisible)
	{
		// Nothing is added for a null or invisible section, and no page is opened for it.
		if (section == null || invisible)
			return;
		getCurPage().add(section);
	}

	/**
	 * Closes the current page and opens the next. A last page not filled to the page height
	 * ends below its lowest result. Gives the height of all the closed pages, which the Y of what
	 * comes next counts from.
	 */
	public int breakPage(int realPageNum, int pageHeight, boolean isLast, boolean fillPage)
	{
		DSSubReport page = getCurPage();
		int height = pageHeight;
		// A last page that need not fill the page height ends at its lowest visible child. With
		// the page starting at 1000 and the lowest child ending at 1300, the height is 300; with
		// no visible child, contentBottom gives the start Y and the height is 0.
		if (isLast && !fillPage)
			height = contentBottom(page) - heightBefore;
		page.setHeight(Math.max(height, 0));
		page.setPageNumber(realPageNum);
		// Pages are kept by their real number, which getPreviousPart and finish look up.
		pages.put(new Integer(realPageNum), page);
		closedPages.cachePage(page);
		// Counted so nextPage asks the buffer only for pages it has been given.
		waiting++;
		heightBefore += page.getHeight();
		// Clearing the page makes the next getCurPage open a fresh one below this one.
		curPage = null;
		return heightBefore;
	}

	private static int contentBottom(DSSubReport page)
	{
		// Starting at the page's start Y means a page with no visible child has zero content
		// height.
		int bottom = page.getStartYPos();
		Vector children = page.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			// a shape has no bounds of its own: it is drawn between the sections it is attached to
			if (child instanceof JRVisiableResult)
				bottom = Math.max(bottom, ((JRVisiableResult)child).getY() + ((JRVisiableResult)child).getHeight());
		}
		return bottom;
	}

	/**
	 * Ends the subreport: the number of pages is known, and the last page reaches at least down
	 * to pageEnd (the lowest point of the underlays on it).
	 */
	public void finish(int pageEnd)
	{
		// Tells the buffer that no more pages come before the final sizes are set.
		closedPages.finish();
		setTotalPageNumber(pages.size());
		// The last page is looked up as number pages.size(), which holds when pages were numbered
		// 1 to n. Example: a last page of height 300 with pageEnd 400 grows to 400 and the total
		// height gains 100; a taller last page is left as it is.
		DSSubReport last = (DSSubReport)pages.get(new Integer(pages.size()));
		if (last != null && pageEnd > last.getHeight())
		{
			heightBefore += pageEnd - last.getHeight();
			last.setHeight(pageEnd);
		}
		setHeight(heightBefore);
	}

	/** Drops the current page, which holds nothing to show. */
	public void removeBlankPage()
	{
		// The page never enters pages or the buffer, so page numbers, heightBefore and the waiting
		// count stay unchanged.
		curPage = null;
	}

	/** The next closed page not yet placed; null when there is none. */
	public DSSubReport nextPage()
	{
		// The count, not the buffer, decides whether a page is ready, so a clone with an empty
		// buffer hands on nothing.
		if (waiting == 0)
			return null;
		waiting--;
		return closedPages.nextPage();
	}

	/** A page made before the current one, by the number of the holder's page it is on. */
	public DSSubReport getPreviousPart(int globalPage)
	{
		// Converts the holder's page number to the subreport's: with startPage 3, holder page 5 is
		// subreport page 3. A page not yet closed gives null.
		return (DSSubReport)pages.get(new Integer(globalPage - startPage + 1));
	}

	/**
	 * On the last page, takes out the page footers that are not shown on the last page, and
	 * moves the footers below them down by their height. Gives that height.
	 */
	public int checkSuppLastPage()
	{
		// Opens a page if none is open, so right after a break it works on an empty page and gives
		// 0.
		DSSubReport page = getCurPage();
		Vector children = page.getChildren();
		int removed = 0;
		// Walks from the end so that removing an element does not shift the ones still to be
		// visited.
		for (int i = children.size() - 1; i >= 0; i--)
		{
			Object o = children.elementAt(i);
			if (!(o instanceof DSSection) || !(((DSSection)o).getTemplate() instanceof JetRptPageFooterPanel))
				continue;
			DSSection section = (DSSection)o;
			JetRptPageFooterPanel footer = (JetRptPageFooterPanel)section.getTemplate();
			// A suppress formula, when present, decides for each section; otherwise the fixed flag
			// decides.
			boolean suppress = footer.bFSuppressInLastPage ? footer.getSuppressInLastPage(section) : footer.bNSuppressInLastPage;
			if (!suppress)
				continue;
			int y = section.getY();
			int h = section.getHeight();
			children.removeElementAt(i);
			removed += h;
			// Footers above the removed one move down by its height so the block stays against the
			// bottom. Footers at Y 900 and 950, each 50 high: removing the one at 950 leaves the
			// other at 950.
			for (int j = 0; j < children.size(); j++)
			{
				JRVisiableResult other = (JRVisiableResult)children.elementAt(j);
				if (other instanceof DSSection && ((DSSection)other).getTemplate() instanceof JetRptPageFooterPanel && other.getY() < y)
					other.setY(other.getY() + h);
			}
		}
		// The sum of the removed heights; 0 when nothing was suppressed.
		return removed;
	}

	/**
	 * Moves the report footer on the current page down, so it ends where the page footers start
	 * (footerTop, from the top of the page), or at the page bottom when there is no footer.
	 */
	public void RFToBottom(int footerTop, JetRptSection reportFooter, int pageHeight)
	{
		DSSubReport page = getCurPage();
		// An absolute bottom line; a footerTop of 0 or less means there is no page footer, so the
		// page height is used. With start Y 1000 and footerTop 700, the line is at 1700.
		int bottom = page.getStartYPos() + (footerTop > 0 ? footerTop : pageHeight);
		Vector children = page.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			Object o = children.elementAt(i);
			if (o instanceof DSSection && ((DSSection)o).getTemplate() == reportFooter)
			{
				DSSection section = (DSSection)o;
				// Only moves down: a 100-high footer at Y 1200 goes to 1600, and one already at
				// 1650 stays.
				section.setY(Math.max(section.getY(), bottom - section.getHeight()));
			}
		}
	}

	/** A copy to keep for reuse, with the pages made so far; it is placed whole, so it hands on no page. */
	public JDSSubReport getCacheDSSubReport()
	{
		return (JDSSubReport)clone();
	}

	public Object clone()
	{
		// dup copies the base result state into a new instance, whose field initializers give it
		// an empty closedPages buffer and a waiting count of zero.
		JDSSubReport target = (JDSSubReport)dup(new JDSSubReport());
		target.bHorizontal = bHorizontal;
		target.newPageSize = newPageSize;
		target.startPage = startPage;
		target.totalBlockNum = totalBlockNum;
		target.blockedInstName = blockedInstName;
		target.engine = engine;
		target.dataContainer = dataContainer;
		target.engineKeyWord = engineKeyWord;
		target.cache = cache;
		// The open page object is shared, not copied.
		target.curPage = curPage;
		// A new table holding the same page objects.
		target.pages = (Hashtable)pages.clone();
		target.heightBefore = heightBefore;
		return target;
	}
}
