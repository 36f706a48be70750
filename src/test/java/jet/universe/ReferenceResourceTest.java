/*
 * Gives the test catalog a file, adds a formula on SumAmount, writes the report, and builds the
 * reference database for one data source and resource types 1 to 19. It checks what refers to the
 * AMOUNT field and to the summary, and that insert and remove keep the references current. It also
 * checks that renaming the summary rewrites the formula, the saved report's columns and the
 * references. After exit, a new instance for the same catalog is expected to find the database
 * already created.
 */
package jet.universe;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.jetc.JetCWriter;
import jet.jetc.ReportLoader;
import jet.report.JetRptDBField;
import jet.util.TreeIterater;

/** The cross references of a catalog, kept in the catalog folder's reference database. */
class ReferenceResourceTest {

	/**
	 * Maps referring objects to names: a report by its file name and a catalog resource by its
	 * resource name. Any other type fails the cast.
	 */
	private static Vector names(Vector objects) {
		Vector v = new Vector();
		for (Object o : objects)
			v.add(o instanceof RefReport ? ((RefReport) o).getFileName() : ((JetUResourceEntity) o).getResourceName());
		return v;
	}

	@Test
	void referencesOfTheCatalogAndItsReportsAreKeptAndFollowChanges(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		JetUUniverse u = t.universe;
		u.setFullFileName(dir.resolve("Refs.cat").toFile());
		JetUDatabase db = u.getDatabase(TestReports.DATA_SOURCE);
		db.add(new JetUFormula("Double", "", "@SumAmount * 2"));
		db.resetMapTable();
		new JetCWriter().write(t.reportSet, dir.resolve("Customers.cls").toString(), t.reportSet.getClass().getName());

		ReferenceResource refs = ReferenceResource.getInstance(u);
		// exit runs in finally, so it happens even when an assertion fails, before the second
		// instance is opened.
		try {
			assertFalse(refs.isCreated());
			Vector ds = new Vector();
			ds.add(TestReports.DATA_SOURCE);
			Vector types = new Vector();
			// The resource type codes 1 to 19 are passed as given.
			for (int i = 1; i <= 19; i++)
				types.add(Integer.valueOf(i));
			refs.CreateCatalog(ds, types);
			// The creation is expected to be recorded under the catalog's folder and name.
			assertTrue(ReferTool.getInstance().isEverCreatedDB(u.getFilePath(), u.getName()));

			JetUResourceEntity amount = db.getResourceByName("AMOUNT");
			// getReferredBy takes a tree node, so the resource is wrapped in one.
			Vector by = names(refs.getReferredBy(new DefaultMutableTreeNode(amount)));
			assertTrue(by.containsAll(java.util.Arrays.asList("CUSTOMERS", TestReports.SUM_AMOUNT, TestReports.QUERY,
					"Customers.cls")), by.toString());
			JetUSummary sum = (JetUSummary) db.getResourceByName(TestReports.SUM_AMOUNT);
			// The summary is expected to be referred to by exactly the Double formula, then the
			// report file, in that order.
			assertEquals(java.util.Arrays.asList("Double", "Customers.cls"), names(refs.getReferredBy(new DefaultMutableTreeNode(sum))));

			JetUFormula triple = new JetUFormula("Triple", "", "@AMOUNT * 3");
			db.add(triple);
			db.resetMapTable();
			// db.add alone is not enough: the reference from Triple is only expected after insert.
			refs.insert(triple);
			assertTrue(names(refs.getReferredBy(new DefaultMutableTreeNode(amount))).contains("Triple"));
			refs.remove(triple);
			assertFalse(names(refs.getReferredBy(new DefaultMutableTreeNode(amount))).contains("Triple"));

			// a rename reaches what refers to the summary, and the references follow the name
			refs.renameRefBeforeAction(sum, "SumAmt", true, new java.util.Hashtable());
			// The rewritten expression comes back in normalised form, quoted, in parentheses and
			// with a trailing semicolon.
			assertEquals("(@\"SumAmt\" * 2);", db.getFormulaByResourceName("Double").getExpression());
			ReportLoader loader = new ReportLoader(dir.resolve("Customers.cls").toString());
			loader.setEditable(true);
			TreeIterater ti = new TreeIterater(loader.loadNoInit(), false, true);
			Vector columns = new Vector();
			for (Object o; (o = ti.next()) != null;)
				if (o instanceof JetRptDBField)
					columns.add(((JetRptDBField) o).columnName.get());
			assertTrue(columns.contains("SumAmt") && !columns.contains(TestReports.SUM_AMOUNT), "the report file follows: " + columns);
			// The summary itself takes the new name only after renameRefBeforeAction. The map
			// table is then rebuilt so lookups by SumAmt work.
			sum.setResourceName("SumAmt");
			db.resetMapTable();
			assertEquals(java.util.Arrays.asList("Double", "Customers.cls"), names(refs.getReferredBy(new DefaultMutableTreeNode(sum))));
		} finally {
			refs.exit();
		}
		// a later start finds the database the catalog folder keeps
		ReferenceResource again = ReferenceResource.getInstance(u);
		try {
			assertTrue(again.isCreated());
			// Only the data source given to CreateCatalog is expected back.
			assertEquals(java.util.Arrays.asList(TestReports.DATA_SOURCE), again.getCfgDsNames());
		} finally {
			again.exit();
		}
	}
}
