package jet.bean;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.universe.JetUUniverse;

/** The bean keeps the catalog's named WHERE portions and file queries and saves the catalog. */
class JREngineCatalogTest {

	@Test
	void namedWherePortionsAndFileQueriesAreKeptAndSaved(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		File cat = dir.resolve("TestCatalog.cat").toFile();
		t.universe.setFullFileName(cat);
		JREngine bean = new JREngine();
		bean.setCatalogBean(() -> t.universe);

		assertTrue(bean.saveWherePortion("rich", "sales", TestReports.QUERY, "AMOUNT > 100"));
		assertTrue(bean.saveWherePortion("rich", "sales", TestReports.QUERY, "AMOUNT > 150"));
		assertEquals("AMOUNT > 150", bean.getWherePortionsSQL("rich", "sales"));
		assertNull(bean.getWherePortionsSQL("rich", "other"));
		assertEquals(Collections.singletonList("rich"),
				Collections.list(bean.getAvailableWherePortions("sales", TestReports.QUERY)));

		File sql = dir.resolve("east.sql").toFile();
		Files.write(sql.toPath(), "SELECT NAME FROM CUSTOMERS WHERE REGION = 'East'".getBytes());
		assertTrue(bean.addFileQuery("EastQuery", sql, TestReports.DATA_SOURCE));
		assertFalse(bean.addFileQuery("EastQuery", sql, TestReports.DATA_SOURCE), "a name is taken once");

		assertTrue(bean.saveCatalog());
		JetUUniverse read = JetUUniverse.LoadUniverse(cat.getPath());
		assertEquals("AMOUNT > 150", read.getWherePortion("rich", "sales"));
		assertNotNull(read.getDatabase(TestReports.DATA_SOURCE).getQueriableByResourceName("EastQuery"));

		assertTrue(bean.deleteWherePortion("rich", "sales"));
		assertNull(bean.getWherePortionsSQL("rich", "sales"));
		assertFalse(bean.deleteWherePortion("rich", "sales"));
	}
}
