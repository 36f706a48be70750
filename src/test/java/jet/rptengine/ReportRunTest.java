package jet.rptengine;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.JRObjectResult;

/** Runs a report view over the test database and lays out its pages. */
public class ReportRunTest {

	/** The texts of the fields under the result, in layout order. */
	public static List<String> texts(JRObjectResult r) {
		List<String> out = new ArrayList<>();
		collect(r, out);
		return out;
	}

	private static void collect(JRObjectResult r, List<String> out) {
		if (r instanceof DSField)
			out.add(((DSField) r).getText());
		if (r instanceof DSContainer) {
			DSContainer c = (DSContainer) r;
			for (int i = 0; i < c.size(); i++)
				collect(c.getObject(i), out);
		}
	}

	private static boolean hasNumber(List<String> texts, double n) {
		for (String s : texts) {
			try {
				if (Double.parseDouble(s.replace(",", "").trim()) == n)
					return true;
			} catch (NumberFormatException e) {
				// not a number
			}
		}
		return false;
	}

	@Test
	void laysOutTheCustomersGroupedByRegion() throws Exception {
		TestReports t = TestReports.create();
		JReportEngine engine = t.run(t.newSetEngine());
		JCommunicator comm = (JCommunicator) engine.getCommunicator();
		assertTrue(comm.isEngineFinished());
		assertEquals(1, comm.getPageNum());
		List<String> texts = texts(comm.getPage(1));
		assertEquals(TestReports.TITLE, texts.get(0), texts.toString());
		// regions in ascending order: East (Alice, Bob), North (Eve), West (Carol, Dan)
		String[] order = {"Alice Adams", "Bob Brown", "North", "Eve Evans", "West", "Carol Clark", "Dan Dorsey"};
		int last = -1;
		for (String name : order) {
			int i = texts.indexOf(name);
			assertTrue(i > last, name + " out of order in " + texts);
			last = i;
		}
		assertTrue(hasNumber(texts, 120) && hasNumber(texts, 10), texts.toString());
		// each region's footer, after its last customer's amount, sums the region: 200, 10, 250
		String[] lastOfRegion = {"Bob Brown", "Eve Evans", "Dan Dorsey"};
		double[] sums = {200, 10, 250};
		for (int i = 0; i < lastOfRegion.length; i++)
			assertEquals(sums[i], Double.parseDouble(texts.get(texts.indexOf(lastOfRegion[i]) + 2).replace(",", "")), texts.toString());
	}
}
