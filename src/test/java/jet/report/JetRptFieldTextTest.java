/*
 * Checks a text field placed in rich text: its inserted text carries its rtfId, and its bold flag
 * and font face appear as character format properties. Changes reach the owner set with
 * setTxtOwner, and copyTxtPropsToJet copies the text's format back into another field.
 */
package jet.report;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.textobj.ChrObj;
import jet.textobj.RtfDest;

class JetRptFieldTextTest {

	@Test
	void aFieldInRichTextShowsItsIdAndFormatTellsItsOwnerOfChangesAndGivesItsTextFormatBack() {
		JetRptTextField field = ObjectLogicFactory.getSimpleComponentLogic().createTextField("Total");
		field.rtfId.set("42");
		field.bNBold = true;
		RtfDest rtf = new RtfDest();
		field.setRtf(rtf);

		ChrObj inst = field.getInst();
		assertEquals(42, JetRptField.getJetRtfId(new String(inst.getText().getMainBuf())));
		assertEquals("true", inst.getPropValue("chrfmt.b", rtf));
		assertEquals(field.sNFontFace, inst.getPropValue("chrfmt.f", rtf));
		// Before any value is set, the result text is the null field placeholder.
		assertEquals("[Null Field]", new String(field.getRslt().getText().getMainBuf()));

		boolean[] told = new boolean[2];
		field.setTxtOwner(formatChanged -> {
			told[0] = true;
			told[1] = formatChanged;
		});
		Vector names = new Vector();
		names.add("Italic");
		names.add("Name_");
		// For this pair of property names the owner is called with formatChanged false.
		field.propsUpdated(names);
		assertTrue(told[0]);
		assertFalse(told[1]);

		// the text's format goes back into a field
		inst.setPropValue("chrfmt.i", "true", rtf);
		JetRptTextField other = ObjectLogicFactory.getSimpleComponentLogic().createTextField("Other");
		JetRptField.copyTxtPropsToJet(inst, other, rtf);
		assertTrue(other.bNBold);
		assertTrue(other.bNItalic);
		assertEquals(field.sNFontFace, other.sNFontFace);
	}
}
