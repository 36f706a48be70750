package jet.rptengine;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSSection;
import jet.datastream.JRObjectResult;

/** Drill down into a group of a run's result. */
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
}
