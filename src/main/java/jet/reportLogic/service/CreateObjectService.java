/*
 * Builds report objects through the factory's object logics and returns them untyped: a group
 * panel trimmed of a header or footer it should not have, a table from its description or from a
 * column count, and a tabular of a given size. Nothing here places the object in a report; the
 * caller does that with the result.
 */
package jet.reportLogic.service;

import jet.report.JetRptGroupPanel;
import jet.report.table.JetRptNewTable;
import jet.report.tabular.JetRptTabular;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptservice.engine.infocenter.ReportViewCenter;

/**
 * Makes new report objects, not yet placed in a report (the insert services place them).
 */
public class CreateObjectService {

	/**
	 * A group panel that groups by the business logic column blName or the column groupName,
	 * with its header and footer; withGroupField puts the group name field into the header.
	 */
	public Object createGroupPanel(String blName, String groupName, boolean withHeader, boolean withFooter,
			boolean withGroupField, ReportViewCenter center) {
		JetRptGroupPanel panel = ObjectLogicFactory.getSectionObjectLogic().createGroupPanel(blName, groupName, withGroupField);
		// The panel is walked only when one of the two parts is unwanted. Its children are copied
		// to an array first, so removing one does not disturb the walk over the panel's own list.
		if (!withHeader || !withFooter) {
			Object[] children = panel.getChildren().toArray();
			for (int i = 0; i < children.length; i++) {
				if ((!withHeader && children[i] instanceof jet.report.JetRptGroupHeaderPanel)
					|| (!withFooter && children[i] instanceof jet.report.JetRptGroupFooterPanel))
					ObjectLogicFactory.getBasicComponentLogic().remove((jet.controls.JetObject)children[i]);
			}
		}
		return panel;
	}

	/**
	 * The table tableInfo describes.
	 */
	public Object createTable(TableInfo tableInfo) {
		return ObjectLogicFactory.getTableLogic().createTable(tableInfo);
	}

	/**
	 * An empty table with a header, a detail and a footer row of columns columns.
	 */
	public Object createTable(int columns, ReportViewCenter center) {
		JetRptNewTable table = ObjectLogicFactory.getTableLogic().createTable(1, columns, 0, false);
		return table;
	}

	/**
	 * A tabular of rows x columns cells.
	 */
	public Object createTabula(int rows, int columns, ReportViewCenter center) {
		JetRptTabular tabular = ObjectLogicFactory.getTabularLogic().createTabular(rows, columns);
		return tabular;
	}
}
