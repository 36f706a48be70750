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
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;

class RegulationV8ValidateKitTest {

    private static CSSStyleSheet sheet(String css) throws Exception {
        return CSSDOMParser.newInstance().parseStyleSheet(new InputSource(new StringReader(css)));
    }

    /**
     * Property names are the property ids' text, which the CSS grammar cannot write as a name, so
     * the declarations go in through the object model: "name=value" pairs, in order.
     */
    private static void declare(CSSStyleSheet css, int rule, String... declarations) {
        CSSStyleDeclaration style = ((CSSStyleRule) css.getCssRules().item(rule)).getStyle();
        for (String d : declarations) {
            style.setProperty(d.substring(0, d.indexOf('=')), d.substring(d.indexOf('=') + 1), "");
        }
    }

    @Test
    void keepsOnlyComponentRulesWithAllowedConvertibleProperties() throws Exception {
        CSSStyleSheet css = sheet("DBField { color: red }\n"
                + "Unknown { color: red }\n"
                + "TextField.big, Unknown2 { color: red }\n"
                + "Box, * { color: red }\n"
                + "@page :first { margin: 1cm }");
        declare(css, 0, "525=12px", "9999999=red");
        declare(css, 1, "525=red");
        declare(css, 2, "522=50%");
        declare(css, 3, "522=2pt", "530=\"a\u4E2D\"");
        CSSRuleList rules = RegulationV8ValidateKit.regulationValidate(css).getCssRules();
        assertEquals(3, rules.getLength());

        CSSStyleRule dbField = (CSSStyleRule) rules.item(0);
        assertEquals("DBField", dbField.getSelectorText());
        // Unknown properties ("color", "9999999") are dropped; the pixel length is converted to
        // report units.
        assertEquals(1, dbField.getStyle().getLength());
        CSSPrimitiveValue width = (CSSPrimitiveValue) dbField.getStyle().getPropertyCSSValue("525");
        assertEquals(CSSPrimitiveValue.CSS_NUMBER, width.getPrimitiveType());
        assertEquals(ValueToUnit.convertPixelToUnit(12), width.getFloatValue(CSSPrimitiveValue.CSS_NUMBER));

        CSSStyleRule box = (CSSStyleRule) rules.item(1);
        assertEquals("Box, *", box.getSelectorText());
        assertEquals((float) ValueToUnit.convertPointToUnit(2),
                ((CSSPrimitiveValue) box.getStyle().getPropertyCSSValue("522")).getFloatValue(CSSPrimitiveValue.CSS_NUMBER));
        // The parser escapes text beyond ASCII; the validation turns it back.
        assertEquals("a\u4E2D", ((CSSPrimitiveValue) box.getStyle().getPropertyCSSValue("530")).getStringValue());

        assertEquals("@page :first { margin: 1cm }", rules.item(2).getCssText());
    }

    @Test
    void selectorsAndConditionsOutsideTheRulesAreRemoved() throws Exception {
        CSSStyleSheet css = sheet("Box[x|=\"a\"], Line:lang(en), Box > Line#l1, TextField + DBField { x: y }");
        declare(css, 0, "522=1in");
        CSSRuleList rules = RegulationV8ValidateKit.regulationValidate(css).getCssRules();
        assertEquals(1, rules.getLength());
        // A named attribute condition passes, a language condition does not.
        assertEquals("Box[x|=\"a\"], Box > Line#l1, TextField + DBField", ((CSSStyleRule) rules.item(0)).getSelectorText());
    }

    @Test
    void colourNamesAndCharsets() {
        assertEquals("#ffA500", SupportColor.toRGBHex("orange"));
        assertEquals("#ffA500", SupportColor.toRGBHex("FFA500"));
        assertEquals("#123", SupportColor.toRGBHex("#123"));
        assertEquals("pink", SupportColor.toRGBHex("pink"));
        assertTrue(CharsetValidate.isSupportCharset("utf-8"));
        assertFalse(CharsetValidate.isSupportCharset("no-such-charset"));
        assertNull(CharsetValidate.getCharsetIndext(CharsetValidate.getCharsetIndex("no-such-charset")));
        assertTrue(CharsetValidate.getSupportCharsets().contains(CharsetValidate.getDefaultCharset()));
    }
}
