/*
 * Runs catalog formulas through the whole report engine and checks what each prints in the detail
 * section. place adds a formula to the test catalog and drops a field showing it beside the AMOUNT
 * field. run starts a set engine, reads the texts of page 1 and picks, for each customer, the text
 * two places after the name. assertTree then checks the same formula outside the engine: its
 * parsed tree printed back, and its value evaluated on that tree.
 */
package jet.formula;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.connect.DbBigInt;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.SimpleComponentLogic;
import jet.rptengine.JCommunicator;
import jet.rptengine.ReportRunTest;
import jet.universe.JetUDatabase;
import jet.universe.JetUFormula;
import jet.universe.RenameTool;
import jet.util.TreeIterater;

/**
 * Catalog formulas with an array, a range, subscripts and variables, shown in the detail of the
 * test report after each customer's amount and run by the report engine.
 */
class FormulaSyntaxReportTest {

	/** The customers' names in the order the report lists them. */
	private static final String[] NAMES = {"Alice Adams", "Bob Brown", "Eve Evans", "Carol Clark", "Dan Dorsey"};

	/** Adds the formula to the catalog and shows it after the amount in the detail; the formula. */
	private static JetUFormula place(TestReports t, String name, String text) {
		JetUDatabase db = t.universe.getDatabase(TestReports.DATA_SOURCE);
		JetUFormula formula = new JetUFormula(name, "", text);
		db.add(formula);
		// The map table is rebuilt after every add here; the rename test below does the same
		// before RenameTool reads the catalog.
		db.resetMapTable();
		JetRptDBField amount = null;
		// Walks the whole report tree; if several fields are named AMOUNT, the last one found is
		// kept.
		TreeIterater ti = new TreeIterater(t.report, true);
		for (Object o; (o = ti.next()) != null;)
			if (o instanceof JetRptDBField && "AMOUNT".equals(((JetRptDBField) o).getInstName()))
				amount = (JetRptDBField) o;
		// The field takes the formula's name for both name arguments, is placed to the right of
		// the amount and is added to the AMOUNT field's parent, so it prints in the same band on
		// each record.
		JetRptField f = ObjectLogicFactory.getSimpleComponentLogic().createSimpleField(name, name,
				SimpleComponentLogic.FIELD_SIMPLE_DBFIELD);
		f.x.setUnitValue(13000);
		f.width.setUnitValue(6000);
		f.height.setUnitValue(1037);
		ObjectLogicFactory.getBasicComponentLogic().add(amount.getParent(), f);
		return formula;
	}

	/** Runs the report with the formula placed; its text for each customer, in the order of NAMES. */
	private static String run(TestReports t, String name, String text) throws Exception {
		place(t, name, text);
		return run(t, t.newSetEngine());
	}

	/** Runs the report on the set engine; the text after each customer's amount, in the order of NAMES. */
	private static String run(TestReports t, jet.rptservice.engine.JRptSetEngine se) throws Exception {
		JCommunicator comm = (JCommunicator) t.run(se).getCommunicator();
		assertTrue(comm.isEngineFinished());
		List<String> texts = ReportRunTest.texts(comm.getPage(1));
		StringBuilder sb = new StringBuilder();
		// Each customer's texts run name, amount, then the new field, so +2 lands on the formula's
		// text; an empty text leaves nothing between two bars.
		for (String customer : NAMES)
			sb.append(texts.get(texts.indexOf(customer) + 2)).append('|');
		return sb.toString();
	}

	/** The parsed tree as text, and its value on the tree, of the catalog's formula. */
	private static void assertTree(JetUFormula f, String text, long value) {
		JetRptFormula rf = f.getRptFormula();
		// The tree prints fully parenthesized, with each statement ended by a semicolon.
		assertEquals(text, rf.getSyntaxTree().toString(false));
		assertEquals(value, ((DbBigInt) rf.evaluate()).get());
	}

	/** An array's value on its tree is its last element; it has no Java code, so the report cell is empty. */
	@Test
	void anArrayFormulaRunsInTheReport() throws Exception {
		TestReports t = TestReports.create();
		// Five empty cells, one for each customer.
		assertEquals("|||||", run(t, "Arr", "{2 + 3, 2, 4}"));
		assertTree(t.universe.getDatabase(TestReports.DATA_SOURCE).getFormulaByResourceName("Arr"), "{(2 + 3), 2, 4};", 4);
	}

	/** A range's value on its tree is its from; it has no Java code, so the report cell is empty. */
	@Test
	void aRangeFormulaRunsInTheReport() throws Exception {
		TestReports t = TestReports.create();
		assertEquals("|||||", run(t, "Rng", "{1:20}"));
		assertTree(t.universe.getDatabase(TestReports.DATA_SOURCE).getFormulaByResourceName("Rng"), "{1:20};", 1);
	}

	/** An index and a sub-range give no value (NULL), and the formula goes on with it. */
	@Test
	void subscriptsGiveNoValueInTheReport() throws Exception {
		TestReports t = TestReports.create();
		// Both subscripts give null, and joining null into the text adds nothing, so every
		// customer prints just the two angle brackets.
		assertEquals("<>|<>|<>|<>|<>|", run(t, "Sub", "\"<\" + @NAME[2] + @NAME[2:5] + \">\""));
		JetUFormula f = t.universe.getDatabase(TestReports.DATA_SOURCE).getFormulaByResourceName("Sub");
		assertEquals("(((\"<\" + @\"NAME\"[2]) + @\"NAME\"[2:5]) + \">\");", f.getRptFormula().getSyntaxTree().toString(false));
	}

	/** A declaration, an if block (a statement list), an assignment and a variable, per record. */
	@Test
	void variablesAndAssignmentsRunInTheReport() throws Exception {
		TestReports t = TestReports.create();
		// In the order of NAMES, 120 becomes 20, 80 stays, 10 stays, 200 becomes 100 and 50 stays;
		// n starts again from AMOUNT on each record.
		assertEquals("20|80|10|100|50|", run(t, "Var", "integer n = @AMOUNT; if (n > 100) { n = n - 100 }; n"));
	}

	/** A rename of a field rebuilds the formula's text from its tree: an array, a range and a sub-range keep their form. */
	@Test
	void aRenameKeepsArraysRangesAndSubRanges() throws Exception {
		JetUDatabase db = TestReports.create().universe.getDatabase(TestReports.DATA_SOURCE);
		String[][] cases = {{"{@AMOUNT, 2}", "{@\"TOTAL\", 2};"}, {"{1:@AMOUNT}", "{1:@\"TOTAL\"};"},
				{"@AMOUNT[1:2]", "@\"TOTAL\"[1:2];"}};
		for (int i = 0; i < cases.length; i++) {
			JetUFormula f = new JetUFormula("F" + i, "", cases[i][0]);
			db.add(f);
			db.resetMapTable();
			// The rename rewrites the expression from its tree, so the field comes back quoted and
			// the text ends with a semicolon.
			new RenameTool(db).updateFormula(f, "AMOUNT", "TOTAL");
			assertEquals(cases[i][1], f.getExpression());
		}
	}

	/** A catalog formula reads its parameter as the parameter, with the value the run is given. */
	@Test
	void aParameterInAFormulaTakesTheRunsValue() throws Exception {
		TestReports t = TestReports.create();
		t.universe.getDatabase(TestReports.DATA_SOURCE).add(new jet.universe.JetUParameter("P_MIN", "", "Min", "Integer", "0"));
		place(t, "Big", "if (@AMOUNT >= @P_MIN) { \"big\" } else { \"small\" }");
		jet.rptservice.engine.JRptSetEngine se = t.newSetEngine();
		// The run's value is handed in as the text 80 though the parameter is declared Integer.
		// With >=, the amount of exactly 80 counts as big, like 120 and 200, while 10 and 50 are
		// small.
		se.setParamValues(java.util.Map.of("P_MIN", new jet.connect.DbChar("80")));
		assertEquals("big|big|small|big|small|", run(t, se));
	}
}
