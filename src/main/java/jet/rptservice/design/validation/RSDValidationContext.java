/*
 * Carries the data set name, the result file info and the names to check to ActionValidator. The
 * validator looks up the data set's bind info in the file info and requires every name to appear
 * in its first row. The class only stores the values as given.
 */
package jet.rptservice.design.validation;

import com.mirevo.validation.ValidationContext;

import jet.rptservice.pub.RSDInfoForSingleRptSet;

/**
 * An action on a report run from a result file (.rsd) may use only the columns the file keeps:
 * the resources (mapping names) the action adds to a data set, and what the file holds for it.
 */
public class RSDValidationContext implements ValidationContext {

	private String dataSetName;
	private RSDInfoForSingleRptSet rsdInfo;
	private String[] resourceNames;

	public RSDValidationContext(String dataSetName, RSDInfoForSingleRptSet rsdInfo, String[] resourceNames) {
		this.dataSetName = dataSetName;
		this.rsdInfo = rsdInfo;
		this.resourceNames = resourceNames;
	}

	public String getDataSetName() {
		return dataSetName;
	}

	public RSDInfoForSingleRptSet getRsdInfo() {
		return rsdInfo;
	}

	public String[] getResourceNames() {
		return resourceNames;
	}
}
