/*
 * Two public fields and no constructor; both stay null until the caller assigns them.
 */
package jet.export.excel.v7x.xlsAffix;

import jet.datastream.JRObjectResult;
import jet.report.xls.FormulaInfo;

/**
 * A summary field and the formula that computes it on the sheet.
 */
public class SumInfo
{
	public JRObjectResult o;
	public FormulaInfo formulaInfo;
}
