/*
 * Shifts each template down by the growth of the templates above it (getY) and records growth as
 * results come in (placed). This relies on layout visiting templates in list order, so a
 * template's growth is recorded before the templates below it ask for their y.
 */
package jet.rptengine.layoutManager;

import java.util.ArrayList;

import jet.datastream.JRVisiableResult;
import jet.report.JRObjectTemplate;

/**
 * The containers of a section (subreports, crosstabs, tables, tabulars, section objects, text
 * boxes): each stands at its template's place in the section, and a container that grows beyond
 * its template's height pushes the ones below it down by as much.
 */
public class SectionABSCompManager extends ABSCompManager
{
	/** The bottoms of the placed templates, and how much each grew. */
	private ArrayList bottoms = new ArrayList();
	private ArrayList growths = new ArrayList();

	public void init()
	{
		super.init();
		bottoms.clear();
		growths.clear();
	}

	protected int getY(JRObjectTemplate template)
	{
		int shift = 0;
		for (int i = 0; i < bottoms.size(); i++) {
			// Only templates whose bottom is at or above this top count. For example, one at y 0,
			// 100 high, that grew to 160 moves a template at y 120 to y 180, but not one at y 50.
			if (((Integer) bottoms.get(i)).intValue() <= template.iNY)
				shift += ((Integer) growths.get(i)).intValue();
		}
		return template.iNY + shift;
	}

	protected void placed(JRObjectTemplate template, JRVisiableResult result)
	{
		// Only growth is recorded; a result shorter than its template does not pull later ones up.
		if (result == null || result.getHeight() <= template.iNHeight)
			return;
		bottoms.add(new Integer(template.iNY + template.iNHeight));
		growths.add(new Integer(result.getHeight() - template.iNHeight));
	}
}
