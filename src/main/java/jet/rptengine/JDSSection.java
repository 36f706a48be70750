/*
 * A section result is first filled by its SectionPanelCreator. When it runs past the page, split
 * is called once per page with the height left there; each call cuts the next slice from
 * endYOfLastPage on and files it under the page number, where getSplittedComponentInPage finds it.
 * layoutForCurrentpage asks the creator for more content once the earlier slices have reached the
 * section's bottom. Children whose suppression is known only after calculation are held aside and
 * removed by suppressObjs. clear and clearMem drop the layout state when the section is done.
 */
package jet.rptengine;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.datastream.DSSection;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptSection;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.Propertiable;

/**
 * The result of a report section as the engine lays it out: it keeps the creator that fills it,
 * so a section whose content goes on over pages can be laid out again, and it is cut into one
 * part per page (split) when it does not fit in the space left on a page.
 */
public class JDSSection extends DSSection implements SplittableDSComponent
{
	/** A section made only for one page, freed once placed. */
	public boolean createTemp = false;
	/** Whether the section already started on a new page of its own. */
	public boolean hasOnNewPage = false;
	public boolean isDHTML = false;
	/** The value of the group the section belongs to, with the values of its parent groups. */
	public DbValue fullGroupValue;

	/**
	 * Transient, so a serialized copy comes back without a creator and therefore counts as
	 * finished.
	 */
	private transient SectionPanelCreator creator;
	private boolean calculated = false;
	/** The children whose suppression depends on a formula and is known only once calculated. */
	private ArrayList maySuppressedObjs = new ArrayList();
	/** The parts of the section by page number. */
	private Hashtable parts = new Hashtable();
	/** Where, from the section's top, the part on the last page ends; -1 while not split. */
	private int endYOfLastPage = -1;

	public void setCreator(SectionPanelCreator creator)
	{
		this.creator = creator;
	}

	public void setCalculated(boolean calculated)
	{
		this.calculated = calculated;
	}

	public boolean isCalculated()
	{
		return calculated;
	}

	public void addMaySuppressedObj(JRVisiableResult obj)
	{
		maySuppressedObjs.add(obj);
	}

	public void clearMaySuppressedObjs()
	{
		maySuppressedObjs.clear();
	}

	/** Removes the children whose suppression formula holds now that the section is calculated. */
	public void suppressObjs()
	{
		for (int i = 0; i < maySuppressedObjs.size(); i++)
		{
			JRVisiableResult obj = (JRVisiableResult)maySuppressedObjs.get(i);
			JRObjectTemplate template = (JRObjectTemplate)obj.getTemplate();
			if (template.getSuppressed(obj) || isSuppressedForExportType(obj))
				getChildren().removeElement(obj);
		}
		// The list is emptied so that each child is checked only once.
		maySuppressedObjs.clear();
	}

	/** Whether the result is left out of DHTML output by its ExportToDHTML property. */
	public boolean isSuppressedForExportType(JRObjectResult result)
	{
		if (!isDHTML)
			return false;
		Propertiable p = result.getPropertyByName("ExportToDHTML", getRecord());
		// A missing or non-Boolean property keeps the result; only a Boolean false leaves it out.
		return p != null && p.getObject() instanceof Boolean && !((Boolean)p.getObject()).booleanValue();
	}

	/** Whether the other section's template is a sibling of this one's in the report. */
	public boolean isSibling(JDSSection other)
	{
		return ((JetRptSection)getTemplate()).isSibling((JetRptSection)other.getTemplate());
	}

	/** Whether the other section's template lies inside this one's group in the report. */
	public boolean isDescendant(JDSSection other)
	{
		return ((JetRptSection)getTemplate()).isDescendant((JetRptSection)other.getTemplate());
	}

	/** Whether the creator has no more content to lay out into the section. */
	public boolean isFinished()
	{
		return creator == null || creator.getCurFLM() == null || creator.getStateCode() == 0;
	}

	/** Whether content of the section is only known later (page-controlled values). */
	public boolean isExistUpdateArea()
	{
		return creator != null && creator.isExistUpdateArea();
	}

	/**
	 * Whether the section's values depend on the page, that is the section queue holds formulas
	 * calculated for its template. The answer is kept in the creator.
	 */
	public boolean isControlByPage(Hashtable sectionQ)
	{
		if (creator == null)
			return sectionQ != null && sectionQ.get(getTemplate()) != null;
		// The creator caches the answer, computed at the first call; without a creator it is
		// computed on every call.
		if (creator.isControlByPage() == SectionPanelCreator.UNKNOWN)
			creator.setControlByPage(sectionQ != null && sectionQ.get(getTemplate()) != null
				? SectionPanelCreator.CONTROLBYPAGE : SectionPanelCreator.NOT_CONTROLBYPAGE);
		return creator.isControlByPage() == SectionPanelCreator.CONTROLBYPAGE;
	}

	/** Whether the section holds flowed content beside its fixed children, so it must be split. */
	public boolean hasDSFlowAndAbs()
	{
		return creator != null && creator.getCurFLM() != null && getChildren().size() > 0;
	}

	/** Lays out the section's content again through its creator. */
	public void resumeDoLayout(boolean isExistUpdateArea) throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		if (creator != null)
			creator.doLayout(isExistUpdateArea);
	}

	/**
	 * Lays out the content of the section that goes on the given page, once what was laid out
	 * before is cut into parts. A flowing child that goes on in a new result (a subreport's next
	 * part) joins the section.
	 */
	public void layoutForCurrentpage(int page) throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		// Also returns while the section is not split (-1), or while the slices cut so far end
		// above its bottom.
		if (isFinished() || endYOfLastPage < getHeight())
			return;
		resumeDoLayout(false);
		// isFinished was false, so the creator and its flow manager exist here. The contains check
		// keeps a child from being added twice over repeated calls.
		Vector flowed = creator.getCurFLM().currentResult.getChildren();
		for (int i = 0; i < flowed.size(); i++)
			if (!getChildren().contains(flowed.elementAt(i)))
				add((JRVisiableResult)flowed.elementAt(i));
	}

	public int getEndYOfLastPage()
	{
		return endYOfLastPage;
	}

	/**
	 * Cuts the part of the section that fits in availableHeight on the page, from where the part
	 * on the previous page ended. A child that does not fit and cannot be split goes to the next
	 * page, unless it starts at the top of the part; a splittable one is split. Gives where the
	 * new part ends, from the section's top.
	 */
	public int split(int page, int availableHeight, boolean isOverLeft) throws UserException, DSException, JRScheduleException
	{
		// A section that was never split starts at its top.
		int start = endYOfLastPage == -1 ? 0 : endYOfLastPage;
		int cut = start + availableHeight;
		Vector children = getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			JRVisiableResult child = (JRVisiableResult)children.elementAt(i);
			int y = child.getY();
			// A fixed child that starts inside the slice and crosses its bottom pulls the cut up
			// to its top; one starting at the slice top is kept whole. Example: start 0, height
			// 100 and a child at 80 of height 40 make the cut 80.
			if (y > start && y < cut && y + child.getHeight() > cut && !(child instanceof SplittableDSComponent))
				cut = y;
		}
		// A finished section's last slice ends at its bottom, but never above where the slice
		// starts.
		if (isFinished() && cut >= getHeight())
			cut = Math.max(getHeight(), start);

		// The clone starts with no parts and with endYOfLastPage at -1, so the slice answers for
		// itself on any page.
		JDSSection part = (JDSSection)clone();
		part.getChildren().removeAllElements();
		for (int i = 0; i < children.size(); i++)
		{
			JRVisiableResult child = (JRVisiableResult)children.elementAt(i);
			int y = child.getY();
			int bottom = y + child.getHeight();
			// Children ending at or above the start (unless of zero height) or starting at or
			// below the cut belong to other slices. A fixed child that started above the start was
			// placed on an earlier page and is skipped below.
			if (bottom <= start && child.getHeight() > 0 || y >= cut)
				continue;
			JRVisiableResult piece;
			if (child instanceof SplittableDSComponent && (y < start || bottom > cut))
			{
				SplittableDSComponent sc = (SplittableDSComponent)child;
				// A splittable child crossing either edge is split for the height it has in this
				// slice, and its piece for this page is used; if it has none, nothing is placed.
				sc.split(page, cut - Math.max(y, start), isOverLeft);
				piece = sc.getSplittedComponentInPage(page);
				if (piece == null)
					continue;
				piece = (JRVisiableResult)piece.clone();
			}
			else if (y < start)
				continue;
			else
				piece = (JRVisiableResult)child.clone();
			// Children are placed from the slice's top: with start 100, a child at 130 goes to 30.
			piece.setY(Math.max(y, start) - start);
			part.add(piece);
		}
		part.setHeight(cut - start);
		parts.put(new Integer(page), part);
		// The next split starts here.
		endYOfLastPage = cut;
		return endYOfLastPage;
	}

	/** The part of the section on the page: the whole section while it is not split; null when none was cut for it. */
	public JRVisiableResult getSplittedComponentInPage(int page)
	{
		JRVisiableResult part = (JRVisiableResult)parts.get(new Integer(page));
		// Until the first split, every page gets the whole section; after it, only pages that have
		// a slice do.
		return part == null && endYOfLastPage == -1 ? this : part;
	}

	/** The part of the section on the page, or the whole section when none was cut for it. */
	public JRVisiableResult getSplittedComponentInPage(int page, boolean orWhole)
	{
		JRVisiableResult part = getSplittedComponentInPage(page);
		return part == null && orWhole ? this : part;
	}

	/**
	 * Drops the layout state of a finished section once placed: its page parts and its creator.
	 * The section itself may stand in the stream, so its children stay.
	 */
	public void clear()
	{
		parts.clear();
		maySuppressedObjs.clear();
		// Dropping the creator makes isFinished true and stops further layout.
		creator = null;
	}

	/** Frees what a placed temporary section holds. */
	public void clearMem()
	{
		// Unlike clear, this also drops the children and the records.
		getChildren().removeAllElements();
		parts.clear();
		maySuppressedObjs.clear();
		synRecord = null;
		calculateRecord = null;
		availableValues = null;
		creator = null;
	}

	public Object clone()
	{
		JDSSection target = (JDSSection)dup(new JDSSection());
		target.createTemp = createTemp;
		target.hasOnNewPage = hasOnNewPage;
		target.isDHTML = isDHTML;
		target.fullGroupValue = fullGroupValue;
		// The creator is shared, so the copy lays out through the same one. The suppression list
		// is a copy of its own, and the split parts are not copied.
		target.creator = creator;
		target.calculated = calculated;
		target.maySuppressedObjs = (ArrayList)maySuppressedObjs.clone();
		return target;
	}
}
