/*
 * There are two ways to build one. From a picture, it also records that picture's template; from a
 * template alone, picture stays null. The link and location start null and are filled later
 * through their setters.
 */
package jet.export.excel.v7x.xlsAffix;

import jet.datastream.DSPicture;
import jet.datastream.DSTemplatible;
import jet.report.xls.ChartLocInfo;
import jet.report.xls.HLink;

/**
 * A picture waiting for its sheet: the picture (or the template whose cached image it shares),
 * its link and where it goes.
 */
public class PictureInfo
{
	private DSPicture picture;
	private DSTemplatible template;
	private HLink link;
	private ChartLocInfo loc;

	public PictureInfo(DSPicture picture)
	{
		this.picture = picture;
		// The template is read once here, so a later template change on the picture is not seen.
		this.template = picture.getTemplate();
	}

	public PictureInfo(DSTemplatible template)
	{
		this.template = template;
	}

	public DSPicture getPicture() { return picture; }
	public DSTemplatible getTemplate() { return template; }
	public HLink getLink() { return link; }
	public void setLink(HLink link) { this.link = link; }
	public ChartLocInfo getLoc() { return loc; }
	public void setLoc(ChartLocInfo loc) { this.loc = loc; }
}
