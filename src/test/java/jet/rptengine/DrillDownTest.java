package jet.rptengine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.controls.JetVector;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSSection;
import jet.datastream.JRObjectResult;
import jet.jetc.JetCWriter;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptSectionObject;
import jet.reportset.JetRptReport;
import jet.util.TreeIterater;

/** Drill down into a group of a run's result; open the report a field links to. */
class DrillDownTest {

	/** The section in the result that shows the text, searched depth first. */
	private static DSSection sectionOf(JRObjectResult r, String text) {
		if (r instanceof DSSection)
			for (int i = 0; i < ((DSSection) r).size(); i++)
				if (((DSSection) r).getObject(i) instanceof DSField && text.equals(((DSField) ((DSSection) r).getObject(i)).getText()))
					return (DSSection) r;
		for (int i = 0; r instanceof DSContainer && i < ((DSContainer) r).size(); i++) {
			DSSection s = sectionOf(((DSContainer) r).getObject(i), text);
			if (s != null)
				return s;
		}
		return null;
	}

	@Test
	void drillsDownIntoOneGroup() throws Exception {
		TestReports t = TestReports.create();
		JCommunicator comm = (JCommunicator) t.run(t.newSetEngine()).getCommunicator();
		DSSection north = sectionOf(comm.getPage(1), "North");
		// as the HTML export asks for the page of a group header it drills into
		DSPage page = comm.getDrillDownPage(north.getDataStream().getSubIndex(), 1, north.getRecordIndex(),
				north.getTemplateIndex(), ((Integer) north.getTemplate().getPropertyByName("BranchIdx").getObject()).intValue(), north);
		List<String> texts = ReportRunTest.texts(page);
		// the group's header, its one detail and its footer, up to the next group's header
		assertEquals(List.of("North", "East", "Eve Evans", "10"), texts.subList(0, 4));
		assertEquals(5, texts.size(), texts.toString());
	}

	@Test
	void opensTheLinkedReportOfAFieldWithItsParameter(@TempDir File dir) throws Exception {
		TestReports t = TestReports.create();
		JetRptReport linked = t.addReport();
		JetRptField name = null;
		TreeIterater it = new TreeIterater(t.report, true);
		for (Object o = it.next(); o != null; o = it.next())
			if (o instanceof JetRptDBField && "NAME".equals(((JetRptDBField) o).columnName.get()))
				name = (JetRptField) o;
		// the name links to the other report of the set: its P_REGION from REGION, its row by NAME
		String d = "\u0001";
		name.getLinkProperty().setObject("0:" + new File(t.reportSet.getFullFileName()).getName()
				+ "~'@~" + linked.getInstName() + "~'@~" + linked.getCurViewName() + ";REGION" + d + "=" + d + TestReports.PARAM
				+ "}NAME" + d + "=" + d + "NAME}");
		Vector banded = new Vector();
		for (Object o : linked.getRptBody().getChildren())
			if (o instanceof JetRptSectionObject)
				banded.add(((JetRptSectionObject) o).getInstName());
		((JetVector) name.getPropertyByName("LinkTargetComponent")).set(banded);
		new JetCWriter().write(t.reportSet, new File(dir, new File(t.reportSet.getFullFileName()).getName()).getPath(), t.reportSet.getInstName());
		t.reportSet.setPath(dir.getPath() + File.separator);
		JCommunicator comm = (JCommunicator) t.run(t.newSetEngine()).getCommunicator();
		DSField dan = (DSField) sectionOf(comm.getPage(1), "Dan Dorsey").getObject(0);
		JCommunicator target = (JCommunicator) comm.getLinkedComm(dan.getLinkComm());
		List<String> texts = ReportRunTest.texts(target.getPage(1));
		// the linked report ran with Dan's region as P_REGION (shown before each group's rows)
		assertEquals("West", texts.get(texts.indexOf("Alice Adams") - 1), texts.toString());
		assertTrue(texts.contains("Dan Dorsey"), texts.toString());
		// its target is Dan's row, found on page 1
		assertEquals("Integer:1", target.getLinkTargets()[dan.getLinkCondition()]);
		assertEquals(1, target.getLinkedPage(dan.getLinkCondition()));
	}
}
