/*
 * Checks RegulationV8ValidateKit.regulationValidate, which takes a parsed style sheet and keeps
 * only the rules, selectors and properties that fit the known report components. Along the way it
 * converts lengths to report units and turns escaped text back into plain characters. Sheets are
 * parsed with CSSDOMParser before validation. The last test covers colour name conversion in
 * SupportColor and the charset lookups of CharsetValidate.
 */
package com.mirevo.css.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.css.parser.CSSDOMParser;

import java.io.StringReader;

import jet.util.ValueToUnit;

import org.junit.jupiter.api.Test;
import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;

class RegulationV8ValidateKitTest {

    private static CSSStyleSheet sheet(String css) throws Exception {
        return CSSDOMParser.newInstance().parseStyleSheet(new InputSource(new StringReader(css)));
    }

    @Test
    void keepsComponentRulesWithTheComponentsOwnConvertibleProperties() throws Exception {
        // Six rules go in. Unknown, the TextField.big/Unknown2 rule and Line are expected to
        // vanish, leaving DBField, "Box, *" and the page rule.
        CSSStyleSheet css = sheet("DBField { FontSize: 12px; NoSuch: red }\n"
                + "Unknown { Foreground: red }\n"
                + "TextField.big, Unknown2 { Width: 50% }\n"
                + "Line { FontSize: 10pt }\n"
                + "Box, * { Width: 2pt; DisplayName: \"a\u4E2D\" }\n"
                + "@page :first { margin: 1cm }");
        // Three of the six rules remain, in their input order.
        CSSRuleList rules = RegulationV8ValidateKit.regulationValidate(css).getCssRules();
        assertEquals(3, rules.getLength());

        CSSStyleRule dbField = (CSSStyleRule) rules.item(0);
        assertEquals("DBField", dbField.getSelectorText());
        // Names that are no property of a DB field are dropped; the pixel length is converted to
        // report units.
        assertEquals(1, dbField.getStyle().getLength());
        CSSPrimitiveValue size = (CSSPrimitiveValue) dbField.getStyle().getPropertyCSSValue("FontSize");
        assertEquals(CSSPrimitiveValue.CSS_NUMBER, size.getPrimitiveType());
        // The expected value comes from ValueToUnit itself, so the test does not fix the
        // pixel-to-unit ratio.
        assertEquals(ValueToUnit.convertPixelToUnit(12), size.getFloatValue(CSSPrimitiveValue.CSS_NUMBER));

        // a line has no font: its rule is gone; a box (no class of its own) takes what any component has
        CSSStyleRule box = (CSSStyleRule) rules.item(1);
        assertEquals("Box, *", box.getSelectorText());
        // Points are also converted through ValueToUnit, and the cast matches the float the value
        // returns.
        assertEquals((float) ValueToUnit.convertPointToUnit(2),
                ((CSSPrimitiveValue) box.getStyle().getPropertyCSSValue("Width")).getFloatValue(CSSPrimitiveValue.CSS_NUMBER));
        // The parser escapes text beyond ASCII; the validation turns it back.
        assertEquals("a\u4E2D", ((CSSPrimitiveValue) box.getStyle().getPropertyCSSValue("DisplayName")).getStringValue());

        assertEquals("@page :first { margin: 1cm }", rules.item(2).getCssText());
    }

    @Test
    void selectorsAndConditionsOutsideTheRulesAreRemoved() throws Exception {
        // Four selectors: an attribute condition, a language condition, a child combinator with an
        // id, and an adjacent-sibling combinator.
        CSSStyleSheet css = sheet("Box[x|=\"a\"], Line:lang(en), Box > Line#l1, TextField + DBField { Width: 1in }");
        CSSRuleList rules = RegulationV8ValidateKit.regulationValidate(css).getCssRules();
        assertEquals(1, rules.getLength());
        // A named attribute condition passes, a language condition does not.
        assertEquals("Box[x|=\"a\"], Box > Line#l1, TextField + DBField", ((CSSStyleRule) rules.item(0)).getSelectorText());
    }

    @Test
    void colourNamesAndCharsets() {
        // A known colour name and bare hex digits both give #ffA500, a value that already starts
        // with # is kept, and pink comes back unchanged.
        assertEquals("#ffA500", SupportColor.toRGBHex("orange"));
        assertEquals("#ffA500", SupportColor.toRGBHex("FFA500"));
        assertEquals("#123", SupportColor.toRGBHex("#123"));
        assertEquals("pink", SupportColor.toRGBHex("pink"));
        assertTrue(CharsetValidate.isSupportCharset("utf-8"));
        assertFalse(CharsetValidate.isSupportCharset("no-such-charset"));
        // The index of an unknown charset maps back to null.
        assertNull(CharsetValidate.getCharsetIndext(CharsetValidate.getCharsetIndex("no-such-charset")));
        // The default charset is one of the supported charsets.
        assertTrue(CharsetValidate.getSupportCharsets().contains(CharsetValidate.getDefaultCharset()));
    }
}
