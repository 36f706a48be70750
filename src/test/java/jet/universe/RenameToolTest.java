/*
 * Checks the UniverseUtil helpers that rewrite @ and : references, the element rename in
 * UMapTable, and ReferTool.renameReferredEntities. The last is applied to a parameter, a union
 * query and a field. The test then inspects formulas, column conditions, condition groups, unions,
 * the extended where and summaries.
 */
package jet.universe;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlUnion;

/** A rename spreads to the names that refer to the renamed resource. */
class RenameToolTest {

	@Test
	void namesAreReplacedInExpressionsAndTheMapTable() {
		// A new name with a space is written quoted and upper-cased, as @"TOTAL DUE". @B is a
		// different name and stays as it is.
		assertEquals("@\"TOTAL DUE\" * 2 + @B", UniverseUtil.replaceName("@Amount * 2 + @B", "Amount", "Total Due"));
		// When nothing changes the result is null, not the unchanged text.
		assertNull(UniverseUtil.replaceName("@B", "Amount", "X"), "nothing to replace");
		assertEquals("@X+@X", UniverseUtil.replaceName("@Amount+@\"Amount\"", "Amount", "X"), "the quoted form too");
		// After the colon, :pRegion becomes :PAREA, upper-cased.
		assertEquals("REGION = :PAREA", UniverseUtil.replaceParamName("REGION = :pRegion", "pRegion", "pArea"));
		// This helper keeps the new name's case and quotes it. @AB only shares a prefix with A, so
		// it is left alone.
		assertEquals("@\"New Name\"+@AB*@\"New Name\"", UniverseUtil.replaceMappingName("@A+@AB*@\"A\"", "A", "New Name", '@'));

		JetUSummary sum = new JetUSummary("S", "", "Sum", "AMOUNT", "REGION");
		JetUFormula f = new JetUFormula("F", "", "@REGION + \"x\"");
		// The match is case-insensitive: "region" changes REGION in both the summary's group field
		// and the formula, and true reports that something changed.
		assertTrue(UniverseUtil.replaceMappedName(new JetUFormula[] {sum, f}, "region", "AREA"));
		assertEquals("AREA", sum.getGroupByFld());
		assertEquals("@AREA + \"x\"", f.getExpression());

		UMapTable map = new UMapTable();
		map.addElement(f);
		f.setResourceName("G");
		// The old name is passed after the element has been renamed, and the table re-keys it. G
		// finds f, F finds nothing, and the count stays at 1.
		map.updateElementName(f, "F");
		assertSame(f, map.getElementByName("G"));
		assertNull(map.getElementByName("F"));
		assertEquals(1, map.getElementCount());
	}

	@Test
	void renamingAParameterQueryOrFieldSpreadsToTheFormulasQueriesAndSummariesThatUseIt() throws Exception {
		TestReports t = TestReports.create();
		JetUDatabase db = t.universe.getDatabase(TestReports.DATA_SOURCE);
		JetUParameter p = new JetUParameter("pMin", "", "?", "Integer", "10");
		db.add(p);
		JetUFormula over = new JetUFormula("Over", "", "@AMOUNT > @pMin");
		JetUFormula twice = new JetUFormula("Twice", "", "@AMOUNT * 2");
		db.add(over);
		db.add(twice);
		db.resetMapTable();
		JetUQuery q = db.GetQueryByResourceName(TestReports.QUERY);
		PsqlSelColumn amount = (PsqlSelColumn) q.getPsqlQuery().vSelCols.get(3);
		// One condition names pMin and the other names pMax, so only the first is expected to
		// change.
		amount.vConditions.add("> @pMin");
		amount.vConditions.add("< @pMax");
		Vector group = new Vector();
		group.add(new String[] {"@AMOUNT", ">", "@pMin", "AND"});
		q.getPsqlQuery().vSCGrps.add(group);
		JetUQuery west = new JetUQuery();
		west.name.set("West");
		db.add(west);
		q.getPsqlQuery().vUnion.add(new PsqlUnion("West", false));
		JetUSummary sum = (JetUSummary) db.getResourceByName(TestReports.SUM_AMOUNT);

		ReferTool tool = ReferTool.getInstance();
		Vector refs = new Vector();
		refs.add(q);
		refs.add(over);
		refs.add(twice);
		// the new name comes first, as ReferenceResource hands it on
		assertEquals(3, tool.renameReferredEntities(p, refs, "pLow", "pMin", db, new Hashtable()).size());
		// The changed formula is rebuilt in normalised form, with pLow in place of pMin.
		assertEquals("(@\"AMOUNT\" > @\"pLow\");", over.getExpression());
		assertEquals("@AMOUNT * 2", twice.getExpression(), "a formula without the name keeps its text");
		// Only the query stays in refs for the renames that follow.
		refs.remove(over);
		refs.remove(twice);
		assertEquals("> @pLow", amount.vConditions.get(0));
		assertEquals("< @pMax", amount.vConditions.get(1), "a condition on another parameter stays");
		// Index 2 of a condition group row holds the right-hand value, which is now @pLow.
		assertEquals("@pLow", ((String[]) ((Vector) q.getPsqlQuery().vSCGrps.get(0)).get(0))[2]);

		tool.renameReferredEntities(west, refs, "WestCustomers", "West", db, new Hashtable());
		// After West is renamed, the query's union entry names WestCustomers.
		assertEquals("WestCustomers", ((PsqlUnion) q.getPsqlQuery().getUnionVector().get(0)).getUnionQuery());

		// a field: the queries' conditions and the summaries over it
		q.getPsqlQuery().setExtendedWhere("@AMOUNT > 10");
		refs.add(sum);
		// Renaming the AMOUNT field changes the summary's field but not its group field REGION,
		// and it rewrites the extended where.
		tool.renameReferredEntities(db.getResourceByName("AMOUNT"), refs, "AMT", "AMOUNT", db, new Hashtable());
		assertEquals("AMT", sum.getFieldName());
		assertEquals("REGION", sum.getGroupByFld());
		assertEquals("@AMT > 10", q.getPsqlQuery().sExtWhere);
	}
}
