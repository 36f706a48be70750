/*
 * Always passes flowing as false, so placed children only grow the covered box and the flow
 * position stays where setFlowPosition puts it.
 */
package jet.rptengine.layoutManager;

/**
 * The space of a section-object report (a page or a subreport's area). The section layout keeps
 * its own cursor through the sections, so this manager only holds the area; the flow position
 * stays at the top.
 */
public class SectionObjSpaceManager extends SpaceManager
{
	public void occupy(int childX, int childY, int width, int height, boolean flowing)
	{
		super.occupy(childX, childY, width, height, false);
	}
}
