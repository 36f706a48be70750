/*
 * Runs the test report over the test data and checks its single page. The checks cover field texts
 * in order, region grouping, detail amounts and footer sums. A Code 128 barcode is added to the
 * detail band and read back with ZXing from the image export. The public helpers are shared with
 * the other tests. texts flattens a result tree depth first. boundsOn turns nested relative bounds
 * into page coordinates. pageImage draws a page at the communicator's resolution, so those
 * coordinates match the image's pixels.
 */
package jet.rptengine;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import jet.TestReports;
import jet.datastream.DSBarcode;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.report.JetRptBarcode;
import jet.report.JetRptDetailPanel;
import jet.report.fax.ExportToImage;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

/** Runs a report view over the test database and lays out its pages. */
public class ReportRunTest {

	/** The texts of the fields under the result, in layout order. */
	public static List<String> texts(JRObjectResult r) {
		List<String> out = new ArrayList<>();
		collect(r, out);
		return out;
	}

	/**
	 * Pre-order walk: a field's text is added before any children it holds, and children are
	 * visited in index order.
	 */
	private static void collect(JRObjectResult r, List<String> out) {
		if (r instanceof DSField)
			out.add(((DSField) r).getText());
		if (r instanceof DSContainer) {
			DSContainer c = (DSContainer) r;
			for (int i = 0; i < c.size(); i++)
				collect(c.getObject(i), out);
		}
	}

	/** The page as the image export draws it, in the pixels of the results' bounds. */
	public static BufferedImage pageImage(JCommunicator comm, int page) {
		ExportToImage export = new ExportToImage(comm);
		// The DPI equals the communicator's resolution, so one pixel matches one unit of result
		// bounds, which the barcode crop relies on.
		export.setDPI(comm.getResolution());
		// Pages are numbered from 1 here but indexed from 0 by the export: page 1 is getImage(0).
		return (BufferedImage) export.getImage(page - 1);
	}

	/** The bounds on the page of the first result under r that is wanted, or null. */
	public static Rectangle boundsOn(JRObjectResult r, Predicate<JRObjectResult> wanted) {
		if (!(r instanceof DSContainer))
			return null;
		DSContainer c = (DSContainer) r;
		for (int i = 0; i < c.size(); i++) {
			JRObjectResult child = c.getObject(i);
			// A child without bounds adds no offset.
			Rectangle b = child instanceof JRVisiableResult ? ((JRVisiableResult) child).getBounds() : new Rectangle();
			// A match yields its own size at the origin; otherwise the recursion yields bounds
			// relative to this child. Translating by the child's position at each level builds the
			// page position, e.g. a barcode at (10,5) in a section at (0,100) ends at (10,105).
			Rectangle inner = wanted.test(child) ? new Rectangle(0, 0, b.width, b.height) : boundsOn(child, wanted);
			if (inner != null) {
				inner.translate(b.x, b.y);
				return inner;
			}
		}
		return null;
	}

	/** How many pixels of the area of the image are dark (the evaluation marks are light). */
	public static int inked(BufferedImage image, Rectangle area) {
		int n = 0;
		for (int x = area.x; x < area.x + area.width; x++)
			for (int y = area.y; y < area.y + area.height; y++) {
				Color c = new Color(image.getRGB(x, y));
				// A pixel is dark when its channel sum is below 384, about half of the 765
				// maximum. Mid grey (128,128,128) sums to exactly 384 and counts as light.
				if (c.getRed() + c.getGreen() + c.getBlue() < 384)
					n++;
			}
		return n;
	}

	private static boolean hasNumber(List<String> texts, double n) {
		for (String s : texts) {
			try {
				// Commas are stripped, so "1,200" parses as 1200. The comparison is exact, and
				// texts that are not numbers are skipped.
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
		// The whole report fits on one page.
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

	/**
	 * Depth-first search of the report tree for the first detail panel; returns null when there is
	 * none.
	 */
	private static JetRptDetailPanel detail(jet.controls.JetObject o) {
		if (o instanceof JetRptDetailPanel)
			return (JetRptDetailPanel) o;
		for (int i = 0; o.getChildren() != null && i < o.getChildren().size(); i++) {
			JetRptDetailPanel d = detail((jet.controls.JetObject) o.getChildren().elementAt(i));
			if (d != null)
				return d;
		}
		return null;
	}

	@Test
	void drawsACode128BarcodeThatZXingReadsBack() throws Exception {
		TestReports t = TestReports.create();
		// a barcode of the name beside the amount, made as a database field is: Code 128 by default
		JetRptBarcode barcode = new JetRptBarcode();
		barcode.setEditable();
		barcode.columnName.set("NAME");
		barcode.x.setUnitValue(13000);
		barcode.y.setUnitValue(0);
		barcode.width.setUnitValue(20160);
		barcode.height.setUnitValue(2880);
		JetRptDetailPanel detail = detail(t.report.getRptBody());
		// The detail band is made taller than the barcode's 2880 so the barcode fits in the band.
		detail.height.setUnitValue(3000);
		ObjectLogicFactory.getBasicComponentLogic().add(detail, barcode);
		JCommunicator comm = (JCommunicator) t.run(t.newSetEngine()).getCommunicator();
		Rectangle drawn = boundsOn(comm.getPage(1), r -> r instanceof DSBarcode);
		assertNotNull(drawn);
		BufferedImage page = pageImage(comm, 1);
		// The scan size equals the width, so the cropped area is copied row by row in the layout
		// RGBLuminanceSource expects.
		int[] pixels = page.getRGB(drawn.x, drawn.y, drawn.width, drawn.height, null, 0, drawn.width);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(drawn.width, drawn.height, pixels)));
		// the first customer's name, read back by a scanner's decoder
		assertEquals("Alice Adams", new Code128Reader().decode(bitmap).getText());
	}
}
