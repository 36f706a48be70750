/*
 * Checks the banded-object logic on the fixture report. It looks up the banded object, group and
 * detail panel of a field, describes the banded object and its fields with their SQL types, and
 * builds group panels. The last test runs the report and checks that each region's group name is
 * actually drawn on page 1.
 */
package jet.reportLogic.objectLogic;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.sql.Types;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.controls.JetContainable;
import jet.report.JetRptDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSystemField;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.SectionObjectInfo;
import jet.rptengine.JCommunicator;
import jet.rptengine.JDSSystemField;
import jet.rptengine.ReportRunTest;

class SectionObjectLogicImplTest {

	private final SectionObjectLogic logic = ObjectLogicFactory.getSectionObjectLogic();

	@Test
	void aFieldKnowsItsBandedObjectGroupAndDetailAndTheBandedObjectDescribesItself() throws Exception {
		TestReports fixture = TestReports.create();
		JetRptSectionObject banded = null;
		for (Object o : fixture.report.getRptBody().getChildren())
			if (o instanceof JetRptSectionObject)
				banded = (JetRptSectionObject) o;
		// Path from the body: the banded object's first child holds the group panel, whose second
		// child is the detail panel.
		JetRptGroupPanel group = (JetRptGroupPanel) ((JetContainable) banded.getChildren().get(0)).getChildren().get(0);
		JetRptDetailPanel detail = (JetRptDetailPanel) group.getChildren().get(1);
		JetRptDBField name = (JetRptDBField) detail.getChildren().get(0);

		// All three lookups start from the field and find its enclosing objects.
		assertSame(banded, logic.getSectionObject(name));
		assertSame(group, logic.getGroupPanel(name));
		assertSame(detail, logic.getDetailPanel(name));

		SectionObjectInfo info = logic.getSectionObjectInfo(banded);
		assertSame(fixture.dataSet, info.getDataSet());
		Vector children = info.getChildren();
		// The fixture has one group, so the description has one child, a GroupInfo on REGION.
		assertEquals(1, children.size());
		assertEquals("REGION", ((GroupInfo) children.get(0)).getGroupFieldName());
		assertEquals("REGION", logic.getGroupInfo(group, fixture.dataSet).getGroupFieldName());
	}

	@Test
	void aFieldIsDescribedWithTheTypeOfItsColumn() throws Exception {
		TestReports fixture = TestReports.create();
		JetRptDetailPanel detail = null;
		// Breadth-first search for the first detail panel, as in the action tests; it throws if
		// the body holds none.
		Vector todo = new Vector(fixture.report.getRptBody().getChildren());
		while (detail == null) {
			Object o = todo.remove(0);
			if (o instanceof JetRptDetailPanel)
				detail = (JetRptDetailPanel) o;
			else if (o instanceof JetContainable)
				todo.addAll(((JetContainable) o).getChildren());
		}
		JetRptDBField name = (JetRptDBField) detail.getChildren().get(0);
		JetRptDBField amount = (JetRptDBField) detail.getChildren().get(1);

		DisplayFieldInfo info = logic.getDisplayFieldInfo(name, fixture.dataSet);
		assertEquals("NAME", info.getFieldName());
		// The SQL type comes from the column in the data set: VARCHAR for NAME, INTEGER for
		// AMOUNT.
		assertEquals(Types.VARCHAR, logic.getFieldSqlType(fixture.dataSet, name));
		assertEquals(Types.INTEGER, logic.getFieldSqlType(fixture.dataSet, amount));
	}

	@Test
	void aNewGroupPanelGroupsByItsColumnAndShowsItInItsHeader() {
		// With true, the header's first child is a system field showing the group. With false, no
		// child panel holds any object.
		JetRptGroupPanel group = logic.createGroupPanel(null, "REGION", true);
		assertEquals("REGION", group.groupBy.get());
		JetRptGroupHeaderPanel header = (JetRptGroupHeaderPanel) group.getChildren().get(0);
		assertTrue(header.getChildren().get(0) instanceof JetRptSystemField);
		assertTrue(logic.createGroupPanel(null, "REGION", false).getChildren().stream()
				.noneMatch(p -> p instanceof JetContainable && !((JetContainable) p).getChildren().isEmpty()));
	}

	@Test
	void theGroupNameOfANewGroupPanelIsDrawnOnThePage() throws Exception {
		// the fixture groups the customers with logic.createGroupPanel(null, "REGION", true)
		TestReports fixture = TestReports.create();
		// Runs the fixture report on a new engine and reads the rendered pages through its
		// communicator.
		JCommunicator comm = (JCommunicator) fixture.run(fixture.newSetEngine()).getCommunicator();
		for (String region : new String[] {"East", "North", "West"}) {
			// Finds on page 1 the system field showing this region's text. The region counts as
			// drawn when its bounds hold more than 20 by ReportRunTest.inked.
			Rectangle name = ReportRunTest.boundsOn(comm.getPage(1),
					r -> r instanceof JDSSystemField && region.equals(((JDSSystemField) r).getText()));
			assertTrue(ReportRunTest.inked(ReportRunTest.pageImage(comm, 1), name) > 20, region + " " + name);
		}
	}
}
