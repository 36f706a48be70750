/*
 * Both methods return nothing, so an implementation works by changing the page or subreport it is
 * given, or its own state.
 */
package jet.export.excel;

import jet.datastream.DSPage;
import jet.datastream.DSSubReport;

/**
 * Gives the report objects of a columned report their row and column in the sheet before the
 * columned Excel export lays out a linked report's page or a subreport.
 */
public interface ExportColumnedTool
{
	void setLinkRpCor(DSPage page);

	void setSubCor(DSSubReport subReport);
}
