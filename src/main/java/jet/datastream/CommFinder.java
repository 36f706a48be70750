/*
 * Searches a communicator's pages for text and builds drill-down pages for group sections.
 * findNext and findPrev walk the pages in one direction and hand each page to findInPage, which
 * walks the result tree depth first and tests each field's text with indexOf; the first hit
 * becomes a FindResult holding the page, the field and the offset. getDrillDownPage uses
 * findHolder and matches to find the container whose children hold the section, steps back over
 * earlier pages that hold the same group, then copies children into a fresh DSPage page by page.
 * No state is kept between calls.
 */
package jet.datastream;

import java.util.Vector;

import jet.JRStopEngineException;

/**
 * Searches the pages of a result for a text: findNext from the start page on, findPrev from it
 * back to page 1. On each page the fields are searched in the order of the result tree; a match
 * is case sensitive when matchCase is set and must stand between non-letters and non-digits when
 * wholeWordOnly is set. Gives null when no page holds the text.
 */
public class CommFinder
{
	public FindResult findNext(Communicator comm, String key, int startPage, boolean matchCase, boolean wholeWordOnly)
		throws JRStopEngineException
	{
		// An empty or null key matches nothing, so no page is read.
		if (key == null || key.length() == 0)
			return null;
		// Pages run from 1, and a start below 1 is raised to 1. getPageNum() is asked again on
		// each pass, so the last page is whatever the communicator reports at that moment.
		for (int page = Math.max(startPage, 1); page <= comm.getPageNum(); page++)
		{
			FindResult result = findInPage(comm.getPage(page), page, key, matchCase, wholeWordOnly);
			if (result != null)
				return result;
		}
		return null;
	}

	public FindResult findPrev(Communicator comm, String key, int startPage, boolean matchCase, boolean wholeWordOnly)
	{
		if (key == null || key.length() == 0)
			return null;
		try
		{
			// A start past the last page is lowered to it, and the walk includes the start page
			// itself on its way down to page 1.
			for (int page = Math.min(startPage, comm.getPageNum()); page >= 1; page--)
			{
				FindResult result = findInPage(comm.getPage(page), page, key, matchCase, wholeWordOnly);
				if (result != null)
					return result;
			}
		}
		catch (JRStopEngineException e)
		{
			// An engine stop while a page is fetched ends the backward search with no result
			// instead of passing the exception on.
			return null;
		}
		return null;
	}

	private FindResult findInPage(DSContainer container, int pageNum, String key, boolean matchCase, boolean wholeWordOnly)
	{
		if (container == null)
			return null;
		Vector children = container.getChildren();
		// Children are visited in order, and a container is searched completely before the
		// children that follow it, so the first matching field in tree order wins; children that
		// are neither fields nor containers are passed over.
		for (int i = 0; i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			if (child instanceof DSField)
			{
				String text = ((DSField)child).getText();
				int index = indexOf(text, key, matchCase, wholeWordOnly);
				if (index >= 0)
					return new FindResult(pageNum, (DSField)child, index);
			}
			else if (child instanceof DSContainer)
			{
				FindResult result = findInPage((DSContainer)child, pageNum, key, matchCase, wholeWordOnly);
				if (result != null)
					return result;
			}
		}
		return null;
	}

	static int indexOf(String text, String key, boolean matchCase, boolean wholeWordOnly)
	{
		if (text == null)
			return -1;
		// Without matchCase, both text and key are lower-cased with the default locale, and the
		// offset returned is an offset in the lower-cased text.
		String t = matchCase ? text : text.toLowerCase();
		String k = matchCase ? key : key.toLowerCase();
		for (int from = 0;;)
		{
			int index = t.indexOf(k, from);
			// Without wholeWordOnly, the first occurrence (or -1) is the answer.
			if (index < 0 || !wholeWordOnly)
				return index;
			int end = index + k.length();
			boolean before = index == 0 || !Character.isLetterOrDigit(t.charAt(index - 1));
			boolean after = end >= t.length() || !Character.isLetterOrDigit(t.charAt(end));
			if (before && after)
				return index;
			// A rejected hit restarts one character later rather than after the key, so an
			// overlapping whole-word match is still found. For example, in "scat cat" with key
			// "cat", index 1 fails because 's' precedes it, and the next search finds 5, which
			// ends the text.
			from = index + 1;
		}
	}

	/**
	 * The drill-down page of a group section: a new page holding the section (found on the given
	 * page as the given result, else by its record and template index) and the sections after it
	 * down to the next section of the same template, copied. A group that runs over pages is
	 * gathered from the page where its section is first placed over the pages that follow, each of
	 * which repeats the section at its top. Null when the page does not hold the section.
	 */
	public DSPage getDrillDownPage(Communicator comm, int subIdx, int pageNum, int recordIndex, short templateIndex, int branchIdx, JRObjectResult section)
		throws JRStopEngineException
	{
		DSPage page = comm.getPage(pageNum);
		// The holder is the container whose direct children include the section; a given section
		// is matched by identity, otherwise by record and template index.
		DSContainer holder = findHolder(page, recordIndex, templateIndex, section);
		if (holder == null)
			return null;
		// Steps back while the previous page also holds a section of the same record and template.
		// A call on page 3 for a group whose section is first placed on page 2 therefore builds
		// the drill page from page 2.
		for (DSContainer before; pageNum > 1 && (before = findHolder(comm.getPage(pageNum - 1), recordIndex, templateIndex, null)) != null;)
		{
			holder = before;
			page = comm.getPage(--pageNum);
			// The given section object lies on the later page, so from an earlier page the match
			// falls back to record and template index.
			section = null;
		}
		// The drill page takes its number, its stream and its areas from the page where the group
		// starts.
		DSPage drill = new DSPage(page.getDataStream(), pageNum);
		drill.setPageArea(page.getPageArea());
		drill.setPrintableArea(page.getPrintableArea());
		// After each page, the next page's holder is looked up by record and template. The walk
		// stops past the last page, or at the first page that does not hold the group.
		for (int p = pageNum; holder != null; holder = ++p > comm.getPageNum() ? null : findHolder(comm.getPage(p), recordIndex, templateIndex, null))
		{
			Vector children = holder.getChildren();
			// in turns true at the section and stays true for the rest of this holder's children.
			boolean in = false;
			for (int i = 0; i < children.size(); i++)
			{
				JRObjectResult child = (JRObjectResult)children.elementAt(i);
				if (!in)
				{
					// on a page that follows, only what comes after the repeated section is taken
					if ((in = matches(child, recordIndex, templateIndex, p == pageNum ? section : null)) && p > pageNum)
						continue;
				}
				else if (child instanceof DSSection && child.getTemplateIndex() == templateIndex)
					return drill;
				// The drill page receives clones rather than the page's own objects.
				if (in)
					drill.add((JRObjectResult)child.clone());
			}
		}
		return drill;
	}

	public DSPage getDrillDownPage(Communicator comm, int subIdx, int pageNum, int recordIndex, short templateIndex, int branchIdx)
		throws JRStopEngineException
	{
		// Without a given section object, the section is matched by record and template index
		// alone.
		return getDrillDownPage(comm, subIdx, pageNum, recordIndex, templateIndex, branchIdx, (JRObjectResult)null);
	}

	/** The drill-down page of a chart's section; the series and category names do not narrow it. */
	public DSPage getDrillDownPage(Communicator comm, int subIdx, int pageNum, int recordIndex, short templateIndex, int branchIdx, int objectType, String sectionName, String paramName)
		throws JRStopEngineException
	{
		return getDrillDownPage(comm, subIdx, pageNum, recordIndex, templateIndex, branchIdx, (JRObjectResult)null);
	}

	public DSPage getDrillDownPage(Communicator comm, int subIdx, int pageNum, int recordIndex, short templateIndex, int branchIdx, int objectType, String sectionName, String paramName, JRObjectResult section)
		throws JRStopEngineException
	{
		return getDrillDownPage(comm, subIdx, pageNum, recordIndex, templateIndex, branchIdx, section);
	}

	private static boolean matches(JRObjectResult r, int recordIndex, short templateIndex, JRObjectResult section)
	{
		// A given result is matched by identity only; record and template index are then ignored.
		if (section != null)
			return r == section;
		return r instanceof DSSection && ((DSSection)r).getRecordIndex() == recordIndex && r.getTemplateIndex() == templateIndex;
	}

	/** The container whose children hold the section, searched through the result tree. */
	private static DSContainer findHolder(DSContainer container, int recordIndex, short templateIndex, JRObjectResult section)
	{
		if (container == null)
			return null;
		Vector children = container.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			JRObjectResult child = (JRObjectResult)children.elementAt(i);
			// Each child is tested before the search descends into it, so the holder found is the
			// first in depth-first order.
			if (matches(child, recordIndex, templateIndex, section))
				return container;
			if (child instanceof DSContainer)
			{
				DSContainer found = findHolder((DSContainer)child, recordIndex, templateIndex, section);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
