/*
 * Keeps the absolutely positioned children of one flow container across passes: a pending list of
 * templates still to lay out, and a subset, continued, of those whose layout broke. The owning
 * BasicFlowLayoutManager runs layout from its breaking step. Each pass sends every pending
 * template through its creator, adds the result as absolute, and keeps only the templates that
 * broke or that start below the container. setLayoutManager must come before layout, because the
 * container size and the environment are read from that manager. Subclasses change placement
 * through getY, getAvailableHeight and placed.
 */
package jet.rptengine.layoutManager;

import java.util.ArrayList;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.reportLogic.objectLogic.paragraphLogic.Paragraph;
import jet.rptengine.creator.AbstractCreator;
import jet.rptengine.creator.BreakStateProcessor;
import jet.rptengine.creator.CreatorFactory;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * The absolutely positioned children of a flow container: each is placed where its template's x
 * and y put it, inside the container's space, and goes on at the top of the next pass when its
 * layout breaks. The manager is finished when none is left.
 */
public class ABSCompManager
{
	protected BasicFlowLayoutManager layoutManager;
	/**
	 * The templates still to lay out. add skips a template already in the list, so no template is
	 * laid out twice in one pass; setUnprocessedChildren replaces the list by reference.
	 */
	protected ArrayList unProcessedABSComps = new ArrayList();
	/** The children whose layout broke and go on in the next pass. */
	protected ArrayList continued = new ArrayList();

	public void setLayoutManager(BasicFlowLayoutManager layoutManager)
	{
		this.layoutManager = layoutManager;
	}

	public void init()
	{
		// A new list is made rather than the old one cleared, so a list handed in through
		// setUnprocessedChildren is left as it was.
		unProcessedABSComps = new ArrayList();
		continued.clear();
	}

	public void setUnprocessedChildren(ArrayList children)
	{
		unProcessedABSComps = children;
	}

	public ArrayList getUnProcessedABSComps()
	{
		return unProcessedABSComps;
	}

	public void add(JRObjectTemplate template)
	{
		if (!unProcessedABSComps.contains(template))
			unProcessedABSComps.add(template);
	}

	public void add(ArrayList templates)
	{
		for (int i = 0; i < templates.size(); i++)
			add((JRObjectTemplate) templates.get(i));
	}

	public boolean isFinished()
	{
		// Only the pending list is checked; layout keeps every template of continued in that list
		// as well.
		return unProcessedABSComps.size() == 0;
	}

	/** The absolutely positioned objects among the paragraph's descendants, in tree order. */
	public ArrayList getABSPosterity(Paragraph paragraph)
	{
		ArrayList posterity = new ArrayList();
		// The paragraph is tested as a JetObject through Object; when it is not one, the returned
		// list stays empty.
		Object root = paragraph;
		if (root instanceof JetObject)
			collectABS((JetObject) root, posterity);
		return posterity;
	}

	private void collectABS(JetObject parent, ArrayList posterity)
	{
		Vector children = parent.getChildren();
		if (children == null)
			return;
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			// The recursion runs whether or not the child was added, so absolute objects nested
			// inside other absolute objects are all collected, parents before their descendants.
			if (child instanceof JRObjectTemplate && FlowPropertyProcessor.isAbsolute((JRObjectTemplate) child))
				posterity.add(child);
			if (child instanceof JetObject)
				collectABS((JetObject) child, posterity);
		}
	}

	/**
	 * Lays out the children that are left, in order, each in the space from its position to the
	 * container's bottom. A child that starts below the container stays for the next pass when
	 * bBreak is set; one whose layout breaks stays and goes on at the top of the next pass, or
	 * where it stands when it stored its result under force.
	 */
	public void layout(boolean bBreak) throws UserException, JRScheduleException, DSException, JRStopEngineException
	{
		// The container size is read once per pass; results placed during the loop do not change
		// it.
		int containerWidth = layoutManager.spaceManager.getContainerWidth();
		int containerHeight = layoutManager.spaceManager.getContainerHeight();
		// The templates for the next pass are gathered here and swapped in after the loop, so the
		// list being indexed does not change while it is walked.
		ArrayList left = new ArrayList();
		for (int i = 0; i < unProcessedABSComps.size(); i++) {
			JRObjectTemplate template = (JRObjectTemplate) unProcessedABSComps.get(i);
			boolean goesOn = continued.contains(template);
			AbstractCreator creator = CreatorFactory.getCreator(template, layoutManager.getEnv());
			int x = template.iNX;
			// A continuing template whose creator holds no parked currentComp starts again at the
			// top of the new space (y 0); every other template uses getY.
			int y = goesOn && creator.layoutManager.currentComp == null ? 0 : getY(template);
			// Only with bBreak is a template held back. For example, iNY 500 in a 400-high
			// container is kept for the next pass and is not initialised. Without bBreak the
			// template is laid out with height 0.
			if (bBreak && y >= containerHeight) {
				left.add(template);
				continue;
			}
			// Only a first run is initialised; a continuing creator keeps the state it had when
			// its layout broke.
			if (!goesOn)
				creator.init(layoutManager);
			// Only a creator with its own layout manager gets a new space. The width is clipped at
			// zero: x 600 in a 500-wide container gives 0.
			if (creator.layoutManager != null && creator.layoutManager != layoutManager)
				creator.layoutManager.setAvailableSpace(x, y, Math.max(containerWidth - x, 0), getAvailableHeight(y, containerHeight));
			JRVisiableResult result = creator.doLayout(bBreak);
			placed(template, result);
			if (result != null)
				layoutManager.addAbsolute(result);
			// A BREAKED template stays in continued and in the next pass; any other state drops it
			// from continued, so it is not laid out again.
			if (creator.getStateCode() == BreakStateProcessor.BREAKED) {
				continued.add(template);
				left.add(template);
			} else {
				continued.remove(template);
			}
		}
		// Clearing and refilling keeps the same list object, so whoever holds it sees the
		// remaining templates.
		unProcessedABSComps.clear();
		unProcessedABSComps.addAll(left);
	}

	/** Where the child starts in the container: its template's y. */
	protected int getY(JRObjectTemplate template)
	{
		return template.iNY;
	}

	/** The height a child starting at y gets. */
	protected int getAvailableHeight(int y, int containerHeight)
	{
		// For example, y 300 in a 400-high container gets 100, and y 450 gets 0.
		return Math.max(containerHeight - y, 0);
	}

	/** Called for each child once its layout has run. */
	protected void placed(JRObjectTemplate template, JRVisiableResult result)
	{
	}
}
