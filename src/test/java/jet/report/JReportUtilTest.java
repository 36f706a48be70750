/*
 * Adds a picture named Logo to a report body and sets its embedded bytes through JReportUtil's
 * image mapping table, keyed by instance name, then reads them back with getImgMappingTable.
 */
package jet.report;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.util.PictureFileFormatDetector;

/** The embedded images of a report set, taken out and put back as saved result files keep them. */
class JReportUtilTest {

	/**
	 * Builds bytes of the given length that start with the PNG signature, so the format detector
	 * sees PNG, followed by filler that changes with position.
	 */
	private static byte[] png(int length) {
		byte[] b = new byte[length];
		byte[] head = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
		System.arraycopy(head, 0, b, 0, head.length);
		for (int i = head.length; i < length; i++)
			b[i] = (byte) i;
		return b;
	}

	@Test
	void aSmallerImagePutBackReplacesTheEmbeddedOneWhole() throws Exception {
		TestReports t = TestReports.create();
		JetRptPicture picture = ObjectLogicFactory.getSimpleComponentLogic().createSimplePicture("logo.png");
		picture.setInstName("Logo");
		ObjectLogicFactory.getBasicComponentLogic().add(t.report.getRptBody(), picture);
		Hashtable images = new Hashtable();
		images.put("Logo", png(10000));
		JReportUtil.setImgMappingtable(t.reportSet, images);
		assertEquals(PictureFileFormatDetector.PNG, picture.embedType);

		// A 3000-byte image put after a 10000-byte one must come back equal in length and content,
		// so no tail of the larger image may remain.
		byte[] small = png(3000);
		images.put("Logo", small);
		JReportUtil.setImgMappingtable(t.reportSet, images);
		assertArrayEquals(small, (byte[]) JReportUtil.getImgMappingTable(t.reportSet).get("Logo"));
	}
}
