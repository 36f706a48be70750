/*
 * Supplies ConvertActionBuilder with a table that the table logic builds from tableInfo; the base
 * build copies the source's data inheritance, data set and position onto it and puts it in the
 * source's place.
 */
package jet.reportLogic.builder;

import jet.report.JetRptDataContainer;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

/**
 * Turns a data container into the table tableInfo describes.
 */
public class ConvertToTableActionBuilder extends ConvertActionBuilder {

	private TableInfo tableInfo;

	public ConvertToTableActionBuilder(Object report, Object source, TableInfo tableInfo) {
		super(report, source);
		this.tableInfo = tableInfo;
	}

	protected JetRptDataContainer createTarget() {
		return ObjectLogicFactory.getTableLogic().createTable(this.tableInfo);
	}
}
