/*
 * Tests how the JREngine bean manages catalog contents: named WHERE portions, file queries and
 * saving the catalog. Each test points a fixture universe at a temporary file and gives it to the
 * bean, either through a catalog-bean supplier or by the catalog's file name. Changes are checked
 * through the bean's getters and, after a save, by loading the file again with LoadUniverse. The
 * last test ties WHERE portions to the query of a report written to disk first.
 */
package jet.bean;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.jetc.JetCWriter;
import jet.universe.JetUUniverse;

/** The bean keeps the catalog's named WHERE portions and file queries and saves the catalog, its own or the one named. */
class JREngineCatalogTest {

	@Test
	void namedWherePortionsAndFileQueriesAreKeptAndSaved(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		File cat = dir.resolve("TestCatalog.cat").toFile();
		// The universe is pointed at a file under the temporary directory, so a save writes there.
		t.universe.setFullFileName(cat);
		JREngine bean = new JREngine();
		// The supplier hands the bean the in-memory fixture universe.
		bean.setCatalogBean(() -> t.universe);

		assertTrue(bean.saveWherePortion("rich", "sales", TestReports.QUERY, "AMOUNT > 100"));
		// Saving the same name again replaces the first SQL, as the next check shows.
		assertTrue(bean.saveWherePortion("rich", "sales", TestReports.QUERY, "AMOUNT > 150"));
		assertEquals("AMOUNT > 150", bean.getWherePortionsSQL("rich", "sales"));
		assertNull(bean.getWherePortionsSQL("rich", "other"));
		assertEquals(Collections.singletonList("rich"),
				Collections.list(bean.getAvailableWherePortions("sales", TestReports.QUERY)));

		File sql = dir.resolve("east.sql").toFile();
		Files.write(sql.toPath(), "SELECT NAME FROM CUSTOMERS WHERE REGION = 'East'".getBytes());
		assertTrue(bean.addFileQuery("EastQuery", sql, TestReports.DATA_SOURCE));
		// A second add with a name already in use returns false.
		assertFalse(bean.addFileQuery("EastQuery", sql, TestReports.DATA_SOURCE), "a name is taken once");

		assertTrue(bean.saveCatalog());
		// The catalog is loaded from disk to confirm that both the portion and the query were
		// written.
		JetUUniverse read = JetUUniverse.LoadUniverse(cat.getPath());
		assertEquals("AMOUNT > 150", read.getWherePortion("rich", "sales"));
		assertNotNull(read.getDatabase(TestReports.DATA_SOURCE).getQueriableByResourceName("EastQuery"));

		assertTrue(bean.deleteWherePortion("rich", "sales"));
		assertNull(bean.getWherePortionsSQL("rich", "sales"));
		// Deleting a portion that no longer exists returns false.
		assertFalse(bean.deleteWherePortion("rich", "sales"));
	}

	@Test
	void aFileQueryAddedToTheNamedCatalogIsSaved(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		File cat = dir.resolve("TestCatalog.cat").toFile();
		t.universe.setFullFileName(cat);
		// The catalog is saved first, so a file exists at the path the bean is then given by name.
		assertTrue(t.universe.saveCatalog());
		JREngine bean = new JREngine();
		bean.setCatName(cat.getPath());
		File sql = dir.resolve("east.sql").toFile();
		Files.write(sql.toPath(), "SELECT NAME FROM CUSTOMERS WHERE REGION = 'East'".getBytes());
		assertTrue(bean.addFileQuery("EastQuery", sql, TestReports.DATA_SOURCE));
		assertFalse(bean.addFileQuery("EastQuery", sql, TestReports.DATA_SOURCE), "a name is taken once");
		assertTrue(bean.saveCatalog());
		assertNotNull(JetUUniverse.LoadUniverse(cat.getPath()).getDatabase(TestReports.DATA_SOURCE)
				.getQueriableByResourceName("EastQuery"));
	}

	@Test
	void aCatalogBeanWithoutAUniverseLeavesTheNamedCatalog(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		File cat = dir.resolve("TestCatalog.cat").toFile();
		t.universe.setFullFileName(cat);
		assertTrue(t.universe.saveCatalog());
		JREngine bean = new JREngine();
		// Even with the supplier giving null, the add succeeds against the catalog named by
		// setCatName.
		bean.setCatalogBean(() -> null);
		bean.setCatName(cat.getPath());
		File sql = dir.resolve("east.sql").toFile();
		Files.write(sql.toPath(), "SELECT NAME FROM CUSTOMERS WHERE REGION = 'East'".getBytes());
		assertTrue(bean.addFileQuery("EastQuery", sql, TestReports.DATA_SOURCE));
	}

	@Test
	void wherePortionsOfTheReportAreKeptForItsQuery(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		t.universe.setFullFileName(dir.resolve("TestCatalog.cat").toFile());
		String file = dir.resolve("customers.cls").toString();
		// The report set is written to a file so setReportName can open it.
		new JetCWriter().write(t.reportSet, file, t.reportSet.getInstName());
		JREngine bean = new JREngine();
		bean.setCatalogBean(() -> t.universe);
		bean.setReportName(file);

		// Modifying a portion that was never saved returns false.
		assertFalse(bean.modifyWherePortion("east", "REGION = 'East'"), "nothing to modify yet");
		assertTrue(bean.saveWherePortion("east", "REGION = 'East'"));
		// A portion saved through the report-based form is then found under the data source's name
		// and, below, by the one-argument getter.
		assertEquals("REGION = 'East'", bean.getWherePortionsSQL("east", TestReports.DATA_SOURCE));
		assertEquals(Collections.singletonList("east"), Collections.list(bean.getAvailableWherePortions()));
		assertTrue(bean.modifyWherePortion("east", "REGION = 'East' AND AMOUNT > 100"));
		assertEquals("REGION = 'East' AND AMOUNT > 100", bean.getWherePortionsSQL("east"));
		assertTrue(bean.deleteWherePortion("east"));
		assertFalse(bean.getAvailableWherePortions().hasMoreElements());
	}
}
