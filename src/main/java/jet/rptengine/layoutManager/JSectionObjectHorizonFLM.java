/*
 * Swaps the x and y of the section just added, so its flow coordinate becomes its horizontal place
 * on the page.
 */
package jet.rptengine.layoutManager;

import jet.datastream.DSSection;
import jet.rptengine.JDSSection;
import jet.rptengine.JDSSubReport;

/**
 * The layout of a section object whose sections run across the page (its Horizontal property):
 * the flow of the section layout is measured along the page width (the page size of a horizontal
 * object limits the flow position), so each section, once placed, takes its flow position as its
 * x and its x as its y.
 */
public class JSectionObjectHorizonFLM extends JSectionObjectFLM
{
	public JSectionObjectHorizonFLM(LayoutManager layoutManager, JDSSubReport subReport, boolean isPageHeaderFooter, boolean bHorizontal)
	{
		super(layoutManager, subReport, isPageHeaderFooter, bHorizontal);
	}

	protected void addSectionToDataStream(JDSSection section)
	{
		super.addSectionToDataStream(section);
		// The section is read after the super call; when lastSectionInPage is null nothing is
		// swapped. For example, x 10 and y 200 become x 200 and y 10.
		DSSection part = lastSectionInPage;
		if (part != null) {
			int x = part.getX();
			part.setX(part.getY());
			part.setY(x);
		}
	}
}
