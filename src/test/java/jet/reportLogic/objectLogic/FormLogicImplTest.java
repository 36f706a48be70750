/*
 * Checks web forms in the fixture's detail panel. Whether an object can belong to a form depends
 * on where the form sits among the panel's children. A field belongs to at most one form, and a
 * later form placed before it takes the field over.
 */
package jet.reportLogic.objectLogic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.report.JetRptDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptForm;
import jet.util.TreeIterater;

class FormLogicImplTest {

	private final FormLogic logic = ObjectLogicFactory.getFormLogic();

	@Test
	void aFormHoldsTheObjectsWithAModeThatFollowItAndAnObjectIsInOneFormOnly() throws Exception {
		TestReports t = TestReports.create();
		JetRptDBField name = null, amount = null;
		TreeIterater ti = new TreeIterater(t.report, true);
		// Scans the whole report tree and keeps the NAME and AMOUNT fields. AMOUNT's parent is
		// then taken as the detail panel.
		for (Object o; (o = ti.next()) != null;)
			if (o instanceof JetRptDBField && "NAME".equals(((JetRptDBField) o).getInstName()))
				name = (JetRptDBField) o;
			else if (o instanceof JetRptDBField && "AMOUNT".equals(((JetRptDBField) o).getInstName()))
				amount = (JetRptDBField) o;
		JetRptDetailPanel detail = (JetRptDetailPanel) amount.getParent();
		// fields made by the logic have a web mode: they may go in a form, their panel may not
		assertTrue(logic.canAddToForm(amount));
		assertFalse(logic.canAddToForm(detail));

		JetRptForm form = logic.createForm();
		// Index 0 places the form ahead of the panel's fields.
		ObjectLogicFactory.getBasicComponentLogic().add(detail, form, 0);
		// Adding the panel adds the fields it holds, NAME then AMOUNT, rather than the panel
		// itself.
		logic.addObjectToForm(form, detail);
		assertEquals(new Vector(java.util.List.of(name, amount)), logic.getFromContainObjects(form));
		assertSame(form, logic.getObjectBelongFrom(amount));
		assertEquals(new Vector(java.util.List.of(form)), logic.getFormNodes(detail));

		// a second form before the field takes it over from the first
		JetRptForm second = logic.createForm();
		// Index 1 places the second form after the first but still before the fields.
		ObjectLogicFactory.getBasicComponentLogic().add(detail, second, 1);
		logic.addObjectToForm(second, amount);
		assertEquals(new Vector(java.util.List.of(name)), logic.getFromContainObjects(form));
		assertEquals(1, logic.getFromContainObjects(second).size());
		logic.deleteObjectFromForm(second, amount);
		// Deleting the field from the second form does not return it to the first; it belongs to
		// no form.
		assertNull(logic.getObjectBelongFrom(amount));

		// a form that comes after the field in the report cannot hold it
		JetRptForm after = logic.createForm();
		// Adding with no index appends the form after the fields.
		ObjectLogicFactory.getBasicComponentLogic().add(detail, after);
		logic.addObjectToForm(after, amount);
		assertTrue(logic.getFromContainObjects(after).isEmpty());
	}
}
