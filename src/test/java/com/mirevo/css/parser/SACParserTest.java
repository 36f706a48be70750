/*
 * Exercises the CSS parser in two ways: SACParser reports a sheet as handler events to the
 * recording handler, and CSSDOMParser builds a DOM rule list from the same kind of text. Every
 * input is a string wrapped in a fresh in-memory InputSource. The tests check the order and text
 * of the events, the shape of parsed selectors and the kind and unit of parsed values. They also
 * check that broken input is logged and skipped while the rest is still parsed, and how page,
 * font-face and repeated style rules behave once they are in a rule list.
 */
package com.mirevo.css.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.css.dom.CSSFontFaceRuleImpl;
import com.mirevo.css.dom.CSSPageRuleImpl;
import com.mirevo.css.dom.CSSRuleListImpl;
import com.mirevo.css.dom.CSSStyleDeclarationImpl;
import com.mirevo.css.sac.MirevoDocumentHandler;
import com.mirevo.dom.JCSSStyleRule;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;
import org.w3c.css.sac.CombinatorCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.DescendantSelector;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.SACMediaList;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.css.CSSValue;

class SACParserTest {

    /**
     * Each call wraps the text in a new StringReader, and a reader can be consumed only once, so a
     * test that parses the same text twice asks for two sources.
     */
    private static InputSource source(String css) {
        return new InputSource(new StringReader(css));
    }

    /**
     * Builds the whole DOM style sheet at once rather than streaming handler events; only the
     * rule-list test uses it.
     */
    private static CSSStyleSheet sheet(String css) throws Exception {
        return CSSDOMParser.newInstance().parseStyleSheet(source(css));
    }

    /** Records every handler event as text. */
    static final class Recorder implements MirevoDocumentHandler {
        /**
         * Events are added in the order the parser calls the handler, so a test can compare the
         * whole list with one expected List.of(...).
         */
        final List events = new ArrayList();

        public void charsetRule(String charset) { events.add("charset " + charset); }
        public void startDocument(InputSource source) { events.add("start"); }
        public void endDocument(InputSource source) { events.add("end"); }
        public void comment(String text) { }
        public void ignorableAtRule(String atRule) { }
        public void namespaceDeclaration(String prefix, String uri) { }
        /**
         * The media list is printed by its own toString, which the first test expects as "print,
         * screen".
         */
        public void importStyle(String uri, SACMediaList media, String ns) { events.add("import " + uri + " " + media); }
        public void startMedia(SACMediaList media) { events.add("media " + media); }
        public void endMedia(SACMediaList media) { events.add("/media"); }
        public void startPage(String name, String pseudo) { events.add("page " + pseudo); }
        public void endPage(String name, String pseudo) { events.add("/page"); }
        public void startFontFace() { events.add("font-face"); }
        public void endFontFace() { events.add("/font-face"); }
        public void startSelector(SelectorList selectors) { events.add("rule " + selectors); }
        public void endSelector(SelectorList selectors) { events.add("/rule"); }
        public void property(String name, LexicalUnit value, boolean important) {
            // Records name=text/type, where the text joins the whole chain of units (for example
            // "1px 2px") and the type is that of the first unit only; "!" marks an !important
            // declaration, as in "width=12pt/21!".
            events.add(name + "=" + LexicalUnitImpl.chainText(value) + "/" + value.getLexicalUnitType()
                    + (important ? "!" : ""));
        }
    }

    /** Collects what JRLog writes. */
    static final class Captured extends AppenderSkeleton {
        final List messages = new ArrayList();

        /**
         * String.valueOf turns a null message into "null", so the prefix checks in the
         * broken-input test never meet null.
         */
        protected void append(LoggingEvent event) { messages.add(String.valueOf(event.getMessage())); }
        public void close() { }
        public boolean requiresLayout() { return false; }
    }

    @Test
    void styleSheetReachesHandlerAsEvents() throws Exception {
        Recorder recorder = new Recorder();
        SACParser parser = new SACParser();
        parser.setDocumentHandler(recorder);
        // The input covers a charset, an import with two media, a comment, two compound selectors,
        // an !important value, a two-unit value, a three-digit hex colour and an rgb() call with
        // out-of-range parts.
        parser.parseStyleSheet(source("@charset \"UTF-8\";\n@import url(\"base.css\") print, screen;\n"
                + "/* note */ Label.big#t1:hover, Table > Label { color: red; width: 12pt !important; "
                + "margin: 1px 2px; background: #fc0; border-color: rgb(300, -5, 10) }\n"
                + "@page :first { margin: 2cm }\n@media print { TextBox { width: 50% } }"));
        // Each value is normalised: red becomes #ff0000, #fc0 expands to rgb(255, 204, 0), and
        // rgb(300, -5, 10) is clamped to rgb(255, 0, 10).
        assertEquals(List.of("start", "charset UTF-8", "import base.css print, screen",
                "rule Label.big#t1:hover, Table > Label",
                "color=#ff0000/44", "width=12pt/21!", "margin=1px 2px/17", "background=rgb(255, 204, 0)/27",
                "border-color=rgb(255, 0, 10)/27", "/rule",
                "page first", "margin=2cm/19", "/page",
                "media print", "rule TextBox", "width=50%/23", "/rule", "/media", "end"), recorder.events);
    }

    @Test
    void selectorsCarryTheirConditionsAndCombinators() throws Exception {
        // The text is parsed as a bare selector list, with no document handler set.
        SelectorList list = new SACParser().parseSelectors(source("Label.big#t1, Table Label, *:hover"));
        assertEquals(3, list.getLength());
        // An element name followed by class and id becomes a ConditionalSelector whose simple
        // selector is the element name.
        ConditionalSelector first = (ConditionalSelector) list.item(0);
        assertEquals("Label", first.getSimpleSelector().toString());
        // Each further condition wraps the earlier ones: And(class, id).
        CombinatorCondition and = (CombinatorCondition) first.getCondition();
        assertEquals(Condition.SAC_AND_CONDITION, and.getConditionType());
        assertEquals(Condition.SAC_CLASS_CONDITION, and.getFirstCondition().getConditionType());
        assertEquals(Condition.SAC_ID_CONDITION, and.getSecondCondition().getConditionType());
        // The space between Table and Label is parsed as a descendant combinator.
        DescendantSelector second = (DescendantSelector) list.item(1);
        assertEquals(Selector.SAC_DESCENDANT_SELECTOR, second.getSelectorType());
        assertEquals("Table", second.getAncestorSelector().toString());
        assertEquals(Condition.SAC_PSEUDO_CLASS_CONDITION,
                ((ConditionalSelector) list.item(2)).getCondition().getConditionType());
    }

    @Test
    void valuesKeepTheirUnitsAndKinds() throws Exception {
        SACParser parser = new SACParser();
        // The unknown unit "abc" still gives a dimension, and its unit text is kept as written.
        assertEquals(LexicalUnit.SAC_DIMENSION, parser.parsePropertyValue(source("12.5abc")).getLexicalUnitType());
        assertEquals("abc", parser.parsePropertyValue(source("12.5abc")).getDimensionUnitText());
        // The minus sign is folded into the float value rather than kept as a separate unit.
        assertEquals(-3f, parser.parsePropertyValue(source("-3mm")).getFloatValue());
        LexicalUnit hex = parser.parsePropertyValue(source("#1a2b3c"));
        assertEquals(LexicalUnit.SAC_RGBCOLOR, hex.getLexicalUnitType());
        // Each pair of hex digits becomes one channel: 1a = 26, 2b = 43, 3c = 60.
        assertEquals("rgb(26, 43, 60)", hex.toString());
        // The identifier TRUE comes back in lower case.
        assertEquals("true", parser.parsePropertyValue(source("TRUE")).getStringValue());
        assertEquals(LexicalUnit.SAC_INHERIT, parser.parsePropertyValue(source("inherit")).getLexicalUnitType());
        // A function the parser does not know keeps its name.
        assertEquals("foo", parser.parsePropertyValue(source("foo(1, 2)")).getFunctionName());
        // A space between "!" and "important" is still read as a priority.
        assertTrue(parser.parsePriority(source("! important")));
    }

    @Test
    void brokenInputIsReportedAndParsingGoesOn() throws Exception {
        Captured log = new Captured();
        // The appender hangs on the logger named com.mirevo.util.JRLog, and the finally block
        // removes it again so later tests do not collect into it.
        Logger.getLogger("com.mirevo.util.JRLog").addAppender(log);
        try {
            Recorder recorder = new Recorder();
            SACParser parser = new SACParser();
            parser.setDocumentHandler(recorder);
            // The input holds an empty value, an attribute selector compared with a bare number,
            // and a last block that is never closed.
            parser.parseStyleSheet(source("Label { color: ; width: 5px } [a=5] { b: c } TextBox { x: y"));
            // The broken declaration is dropped; the rest of its block and the sheet are kept.
            assertTrue(recorder.events.contains("width=5px/17"));
            // The declaration is still reported even though the closing brace is missing, because
            // the end of the input ends the open block.
            assertTrue(recorder.events.contains("x=y/35"));
            // Each message is trimmed before its code prefix is checked; the message list is the
            // failure text, so a failed check shows what was logged.
            assertTrue(log.messages.stream().anyMatch(m -> ((String) m).trim().startsWith("3205015")), log.messages.toString());
            // A selector that fails is logged too, and its rule applies to any element.
            assertTrue(log.messages.stream().anyMatch(m -> ((String) m).trim().startsWith("3205014")), log.messages.toString());
            assertTrue(recorder.events.contains("rule *"));
        } finally {
            Logger.getLogger("com.mirevo.util.JRLog").removeAppender(log);
        }
    }

    @Test
    void textInTheDeclaredCharsetIsKept() throws Exception {
        Recorder recorder = new Recorder();
        SACParser parser = new SACParser();
        parser.setDocumentHandler(recorder);
        // The selector and the string value contain the Latin-1 characters é and è.
        parser.parseStyleSheet(source("@charset \"ISO-8859-1\"; Caf\u00e9 { font-family: \"Cr\u00e8me\" }"));
        // Both non-ASCII characters come back as six-digit CSS escapes, \0000E9 in the selector
        // and \0000E8 in the string.
        assertEquals(List.of("start", "charset ISO-8859-1", "rule Caf\\0000E9",
                "font-family=\"Cr\\0000E8me\"/36", "/rule", "end"), recorder.events);
    }

    @Test
    void importWithMediaAtEndOfInputStops() throws Exception {
        Recorder recorder = new Recorder();
        SACParser parser = new SACParser();
        parser.setDocumentHandler(recorder);
        // An import with a media list that reaches the end of the input with no semicolon reports
        // nothing between start and end.
        parser.parseStyleSheet(source("@import \"a.css\" print"));
        assertEquals(List.of("start", "end"), recorder.events);
    }

    @Test
    void domRuleListHoldsTheRulesInOrder() throws Exception {
        // The sheet has two charset rules and two rules for Label.
        CSSRuleList rules = sheet("@charset \"UTF-8\"; Label { color: red } @charset \"ASCII\"; @page :first { margin: 2cm } "
                + "@media print { TextBox { width: 3in } } Label { width: 2px; color: blue }").getCssRules();
        // The five rules are the first charset, Label, page, media and the second Label.
        assertEquals(5, rules.getLength());
        // Only a leading charset rule counts; a later one is read past.
        assertEquals("@charset \"UTF-8\";", rules.item(0).getCssText());
        JCSSStyleRule label = (JCSSStyleRule) rules.item(1);
        CSSValue color = label.getStyle().getPropertyCSSValue("color");
        // The colour is held as an identifier whose text is "#ff0000", not as an RGB value.
        assertEquals(CSSPrimitiveValue.CSS_IDENT, ((CSSPrimitiveValue) color).getPrimitiveType());
        assertEquals("#ff0000", ((CSSPrimitiveValue) color).getStringValue());
        assertEquals("@page :first { margin: 2cm }", rules.item(2).getCssText());
        assertEquals("@media print { TextBox { width: 3in } }", rules.item(3).getCssText());

        CSSRuleListImpl merged = new CSSRuleListImpl();
        merged.addRuleList(rules, false);
        // The two Label rules fold into the first one, the later value winning.
        assertEquals(4, merged.getLength());
        // The merged rule keeps the first rule's property order, takes blue (#0000ff) from the
        // later rule, and appends width after color.
        assertEquals("Label { color: #0000ff; width: 2px }", merged.item(1).getCssText());
    }

    @Test
    void pageAndFontFaceRulesKeepTheirText() throws Exception {
        CSSPageRuleImpl page = new CSSPageRuleImpl();
        page.setCssText("@page :left { margin: 1in }");
        assertEquals("@page :left { margin: 1in }", page.getCssText());
        page.setSelectorText("a:b:c");
        // Of "a:b:c" only ":b", the part from the first colon up to the next one, is kept.
        assertEquals(":b", page.getSelectorText());

        CSSFontFaceRuleImpl fontFace = new CSSFontFaceRuleImpl(null, null);
        // The declaration is created with the font-face rule as its parent and then attached to it
        // with setStyle.
        CSSStyleDeclarationImpl style = new CSSStyleDeclarationImpl(fontFace);
        style.setCssText("font-family: \"A\"");
        fontFace.setStyle(style);
        assertEquals("@font-face { font-family: \"A\" }", fontFace.getCssText());
        // A font-face rule is dropped when merged into a rule list.
        CSSRuleListImpl list = new CSSRuleListImpl();
        list.addAndMerge(fontFace);
        // addAndMerge drops the font-face rule, so the list stays empty.
        assertEquals(0, list.getLength());
    }
}
