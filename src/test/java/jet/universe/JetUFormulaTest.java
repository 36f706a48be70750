/*
 * Adds formulas to the test catalog's data source, rebuilds the database's map table, and checks
 * both parsing and the generated formula class. One test runs a constant formula through the
 * loaded JavaFormula. It also expects the class to be reused on a second load and its compile
 * folder to be gone. The other test expects an unknown field, a syntax error and two formulas that
 * refer to each other to be refused at every stage.
 */
package jet.universe;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.connect.DbBigInt;
import jet.formula.JavaFormula;
import jet.universe.exception.GenerateFormulasCodeException;
import jet.universe.exception.LoadJavaFormulaException;

/** Formulas of a catalog: parsed against their data source and compiled into one class by javac. */
class JetUFormulaTest {

	@Test
	void theCatalogCompilesItsFormulasOnceAndRunsThem() throws Exception {
		TestReports t = TestReports.create();
		JetUDatabase db = t.universe.getDatabase(TestReports.DATA_SOURCE);
		// This formula uses no field, so it is expected to parse as constant: a = 5 and 5 * 2
		// gives 10.
		JetUFormula ten = new JetUFormula("Ten", "", "integer a = 5; a * 2");
		db.add(ten);
		db.add(new JetUFormula("Twice", "", "@AMOUNT * 2"));
		// The parse checks read state after this call, so it must follow the adds.
		db.resetMapTable();
		assertTrue(ten.isParsedOK());
		assertTrue(ten.isConstant());

		JavaFormula jf = t.universe.loadJavaFormula(TestReports.DATA_SOURCE);
		assertEquals(10L, ((DbBigInt) db.getFormula("Ten").execConstFML(jf)).get());
		assertSame(jf.getClass(), t.universe.loadJavaFormula(TestReports.DATA_SOURCE).getClass(), "compiled once");
		// The code source location is the folder the class was loaded from, and it is expected not
		// to exist any more.
		assertFalse(new java.io.File(jf.getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).exists(),
				"the compile folder is removed");
		// A data source name with no database is expected to fail loading.
		assertThrows(LoadJavaFormulaException.class, () -> t.universe.loadJavaFormula("NoSource"));
	}

	@Test
	void aFormulaOnAnUnknownFieldWithASyntaxErrorOrInARingIsRefused() throws Exception {
		String[][] bad = {{"Unknown", "@NOSUCH + 1"}, {"Broken", "@AMOUNT *"}, {"RingA", "@RingB + 1"}};
		for (String[] b : bad) {
			TestReports t = TestReports.create();
			JetUDatabase db = t.universe.getDatabase(TestReports.DATA_SOURCE);
			JetUFormula f = new JetUFormula(b[0], "", b[1]);
			db.add(f);
			// RingB refers back to RingA, which closes a cycle.
			if (b[0].equals("RingA"))
				db.add(new JetUFormula("RingB", "", "@RingA"));
			db.resetMapTable();
			assertFalse(f.isParsedOK(), b[1]);
			assertNull(f.getRptFormula());
			// A refused formula has no report formula and the SQL type OTHER.
			assertEquals(java.sql.Types.OTHER, f.getSqlType());
			SyntaxTreeCreator stc = new SyntaxTreeCreator(db);
			stc.parseFormula(b[0]);
			assertTrue(stc.hasError(), b[1]);
			GenerateFormulasCodeException e = assertThrows(GenerateFormulasCodeException.class,
					() -> t.universe.loadJavaFormula(TestReports.DATA_SOURCE), b[1]);
			// The code generation error message starts with the failing formula's name and ": ".
			assertTrue(e.getMessage().startsWith(b[0] + ": "), e.getMessage());
		}
	}
}
