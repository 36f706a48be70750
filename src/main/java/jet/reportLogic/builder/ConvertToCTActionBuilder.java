/*
 * Supplies ConvertActionBuilder with a cross table that the crosstab logic builds from
 * crosstableInfo; the base build then copies the source's data settings and position onto it and
 * swaps it in.
 */
package jet.reportLogic.builder;

import jet.report.JetRptDataContainer;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

/**
 * Turns a data container (a chart) into the cross table crosstableInfo describes.
 */
public class ConvertToCTActionBuilder extends ConvertActionBuilder {

	private CrosstableInfo crosstableInfo;

	public ConvertToCTActionBuilder(Object report, Object source, CrosstableInfo crosstableInfo) {
		super(report, source);
		this.crosstableInfo = crosstableInfo;
	}

	protected JetRptDataContainer createTarget() {
		return ObjectLogicFactory.getCrosstabLogic().createCrossTable(this.crosstableInfo);
	}
}
