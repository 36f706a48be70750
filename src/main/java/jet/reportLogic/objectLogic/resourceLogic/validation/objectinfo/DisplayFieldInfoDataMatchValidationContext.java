/*
 * Reuses the report-object context for its cached name lookup, while carrying a DisplayFieldInfo
 * instead of a report object.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.objectinfo;

import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectLogic.resourceLogic.validation.jetrptobject.JetRptObjectDataMatchValidationContext;
import jet.reportset.JetRptDataSet;

/**
 * A display field about to be placed and the data set it is to be checked against.
 */
public class DisplayFieldInfoDataMatchValidationContext extends JetRptObjectDataMatchValidationContext
{

	private DisplayFieldInfo field;

	public DisplayFieldInfoDataMatchValidationContext(DisplayFieldInfo field, JetRptDataSet dataSet)
	{
		// No report object is given, so getJetRptObject returns null here and the data set alone
		// backs isResourceName.
		super(null, dataSet);
		this.field = field;
	}

	public DisplayFieldInfo getDisplayFieldInfo()
	{
		return field;
	}
}
