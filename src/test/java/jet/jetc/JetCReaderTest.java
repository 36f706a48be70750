/*
 * Writes a report set with JetCWriter and reads it back with JetCReader and ReportLoader. The
 * tests check the file header, the catalog name and formula sections, the refusal of bad files,
 * and the loader's cache. Each test takes its set from TestReports and writes into its own
 * temporary directory. The loader tests rely on the order write, then load: the file's
 * modification time, or a save through ReportLoader, decides whether the cached bytes are used
 * again.
 */
package jet.jetc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.report.JetRptSystemField;
import jet.reportset.JetRptReportSet;

/** The binary form of a report file, its catalog name and formulas, and the loader that caches it. */
class JetCReaderTest {

	@Test
	void aReportSetIsWrittenInTheBinaryFormWithItsCatalogNameAndFormulas(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		JetRptReportSet set = t.reportSet;
		String catalog = set.getCatalogName();
		assertNotNull(catalog);
		byte[] formulas = {1, 2, 3, 0, (byte) 0xFF};
		String file = dir.resolve("Customers.cls").toString();
		new JetCWriter().write(set, file, "Customers", formulas);

		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			// The file starts with a fixed int and then the version, both read big-endian by
			// readInt.
			assertEquals(0xFACEFADE, in.readInt());
			assertEquals(BinaryJetC.currentVersion, in.readInt());
		}
		// A reader made with no file argument still reads these sections when it is given the
		// path.
		assertEquals(catalog, new JetCReader().getUniverseName(file));
		assertArrayEquals(formulas, new JetCReader().getFormula(file));

		JetCReader reader = new JetCReader(file);
		JetRptReportSet back = (JetRptReportSet) reader.read(file);
		assertEquals(BinaryJetC.currentVersion, reader.getVersion());
		assertEquals("Customers", back.getInstName());
		assertEquals(catalog, back.getCatalogName(), "the catalog name comes back from its own section");
		assertArrayEquals(set.getAllReportsName(), back.getAllReportsName());
		assertNotNull(back.getReportView(t.reportName(), null));

		// without formulas there is no formula section
		new JetCWriter().write(set, file, "Customers");
		assertNull(new JetCReader().getFormula(file));

		// a file of another form, or of a newer version, is refused
		Files.write(Path.of(file), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
		assertEquals(200034, assertThrows(ReadFailureException.class, () -> new JetCReader(file).read(file)).getErrorKey());
		new JetCWriter().write(set, file, "Customers");
		byte[] newer = Files.readAllBytes(Path.of(file));
		// readInt takes the version from bytes 4 to 7 with byte 4 highest, so setting byte 5 to 2
		// gives a version the test expects to be newer than currentVersion, which is refused with
		// 200033.
		newer[5] = 2;
		Files.write(Path.of(file), newer);
		assertEquals(200033, assertThrows(ReadFailureException.class, () -> new JetCReader(file).read(file)).getErrorKey());
		String missing = dir.resolve("None.cls").toString();
		assertEquals(200030, assertThrows(ReadFailureException.class, () -> new JetCReader(missing).read(missing)).getErrorKey());
	}

	@Test
	void theLoaderReadsAChangedFileAgainAndSavesThroughTheWriter(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		JetRptReportSet set = t.reportSet;
		File file = dir.resolve("Customers.cls").toFile();
		ReportLoader.save(set, "Customers", file.getPath());

		// as the report logic opens a linked report set: by its directory and name
		ReportLoader loader = new ReportLoader(dir.toString(), "Customers.cls");
		loader.setEditable(true);
		// The file path is resolved against the directory and given back absolute with a trailing
		// separator.
		assertEquals(dir.toFile().getAbsolutePath() + File.separator, loader.getFilePath());
		JetRptReportSet first = (JetRptReportSet) loader.load();
		JetRptReportSet again = (JetRptReportSet) loader.loadNoInit(java.util.Locale.GERMAN);
		assertNotSame(first, again, "every load builds a new tree");
		assertArrayEquals(first.getAllReportsName(), again.getAllReportsName());

		// the file is changed behind the loader's back: the cached bytes are not used
		set.getReport(t.reportName()).setDisplayName("Changed");
		new JetCWriter().write(set, file.getPath(), "Renamed");
		// Adding five seconds makes the modification time differ from the one seen when the bytes
		// were cached, even where file times are kept only to the second.
		file.setLastModified(file.lastModified() + 5000);
		JetRptReportSet changed = (JetRptReportSet) new ReportLoader(file.getPath()).load();
		assertEquals("Renamed", changed.getInstName());
		assertEquals("Changed", changed.getReport(t.reportName()).getDisplayName());

		// saving through the loader forgets the cached bytes even when the time stays the same
		long time = file.lastModified();
		ReportLoader.save(set, "", file.getPath());
		// The old time is put back so that only the save itself can have dropped the cache; the
		// loaded set must then carry the name of the set in memory.
		file.setLastModified(time);
		assertEquals(set.getInstName(), ((JetRptReportSet) new ReportLoader(file.getPath()).load()).getInstName());

		String missing = dir.resolve("None.cls").toString();
		assertThrows(ReadFailureException.class, () -> new ReportLoader(missing).load());
		// the XML form goes to XMLToObject, whose licence gate stays shut without a licence
		Path xml = Files.writeString(dir.resolve("Customers.cls.xml"), "<Report/>");
		assertEquals(200073, assertThrows(ReadFailureException.class, () -> new ReportLoader(xml.toString()).load()).getErrorKey());
	}

	@Test
	void anEnumerationIsKeptByItsKeySoAPlainLoadReadsItBack(@TempDir Path dir) throws Exception {
		String file = dir.resolve("Customers.cls").toString();
		ReportLoader.save(TestReports.create().reportSet, "Customers", file);
		// the group header's group name field (type 9); a plain load fills only the field's own values
		assertEquals(9, systemField(new ReportLoader(file).load()).getFieldType());
		ReportLoader editable = new ReportLoader(file);
		editable.setEditable(true);
		assertEquals(9, systemField(editable.load()).fieldType.intValue());
	}

	/**
	 * Depth-first search that returns the first system field in child order, descending only into
	 * containers, or null when none is found.
	 */
	private static JetRptSystemField systemField(JetObject o) {
		if (o instanceof JetRptSystemField)
			return (JetRptSystemField) o;
		for (int i = 0; o instanceof JetContainable && i < ((JetContainable) o).getChildren().size(); i++) {
			JetRptSystemField f = systemField((JetObject) ((JetContainable) o).getChildren().get(i));
			if (f != null)
				return f;
		}
		return null;
	}
}
