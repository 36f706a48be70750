/*
 * Parses CSS text into SAC events. Each public parse method wraps its input in a character stream,
 * resets the token state with ReInit, and runs one grammar method. The grammar methods share one
 * linked chain of tokens: `token` is the last consumed token, `token.next` is filled lazily from
 * `token_source`, and `lookaheadKind` caches the kind of the next token until the chain moves.
 * Most rule methods log their own errors, skip tokens by counting braces, and carry on with the
 * next statement. Selectors, conditions and value chains go to the handler through the current
 * factories, and identifiers and strings are checked against the active charset.
 */
package com.mirevo.css.parser;

import com.mirevo.css.parser.selectors.ConditionFactoryImpl;
import com.mirevo.css.parser.selectors.SelectorFactoryImpl;
import com.mirevo.css.resource.CharsetValidate;
import com.mirevo.css.resource.SupportColor;
import com.mirevo.css.sac.MirevoDocumentHandler;
import com.mirevo.dom.JSelectorList;
import com.mirevo.util.JRLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import org.w3c.css.sac.AttributeCondition;
import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionFactory;
import org.w3c.css.sac.DocumentHandler;
import org.w3c.css.sac.ErrorHandler;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.LangCondition;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorFactory;
import org.w3c.css.sac.SelectorList;
import org.w3c.css.sac.SimpleSelector;

/**
 * One instance keeps a single token chain, input source and charset, and every public parse call
 * replaces the chain through ReInit, so calls on one instance run one after another and never
 * overlap.
 */
public class SACParser implements Parser, SACParserConstants {

    /**
     * Kept so that the startDocument and endDocument calls of one parse receive the same source
     * that was read.
     */
    private InputSource inputSource = null;
    /**
     * Null until setDocumentHandler is called. Every rule method calls it, so it must be set
     * before any parse that reaches a rule. A charset rule that is honoured casts it to
     * MirevoDocumentHandler, so such sheets need that handler type.
     */
    private DocumentHandler documentHandler = null;
    /**
     * Defaults used by the selector methods; setSelectorFactory and setConditionFactory may
     * replace them between parses, and the next selector built uses the replacement.
     */
    private SelectorFactory selectorFactory = new SelectorFactoryImpl();
    private ConditionFactory conditionFactory = new ConditionFactoryImpl();
    private boolean expectSelector = true;

    /**
     * The null stream is only a placeholder chain; every public parse method calls ReInit with a
     * real stream before reading any token.
     */
    public SACParser() {
        this((CharStream) null);
    }

    public SACParser(CharStream stream) {

        token_source = new SACParserTokenManager(stream);
        token = new Token();
        // -1 means no kind is cached, so the next switch calls peekKind instead of trusting a
        // stale value.
        lookaheadKind = -1;
        tokenIndex = 0;
        // Resets all 95 slots of expectedKinds, matching the array's fixed size.
        for (int i = 0; i < 95; i++)
            expectedKinds[i] = -1;
        // recordLookahead walks from a slot without a null check, so each slot needs an entry
        // object before the first scan.
        for (int i = 0; i < lookaheadCalls.length; i++)
            lookaheadCalls[i] = new LookaheadCall();
    }

    /**
     * A fresh empty Token becomes the head, so the first expect or peekKind pulls the first real
     * token of the new stream into token.next.
     */
    public void ReInit(CharStream stream) {
        token_source.ReInit(stream);
        token = new Token();
        lookaheadKind = -1;
        tokenIndex = 0;
        for (int i = 0; i < 95; i++)
            expectedKinds[i] = -1;
        for (int i = 0; i < lookaheadCalls.length; i++)
            lookaheadCalls[i] = new LookaheadCall();
    }

    /**
     * Same reset as the stream constructor, but the caller supplies an already built token
     * manager.
     */
    public SACParser(SACParserTokenManager tm) {

        token_source = tm;
        token = new Token();
        lookaheadKind = -1;
        tokenIndex = 0;
        for (int i = 0; i < 95; i++)
            expectedKinds[i] = -1;
        for (int i = 0; i < lookaheadCalls.length; i++)
            lookaheadCalls[i] = new LookaheadCall();
    }

    /**
     * Swaps in another token manager instead of re-pointing the current one, then clears the same
     * token and lookahead state.
     */
    public void ReInit(SACParserTokenManager tm) {
        token_source = tm;
        token = new Token();
        lookaheadKind = -1;
        tokenIndex = 0;
        for (int i = 0; i < 95; i++)
            expectedKinds[i] = -1;
        for (int i = 0; i < lookaheadCalls.length; i++)
            lookaheadCalls[i] = new LookaheadCall();
    }

    public void setLocale(Locale locale) throws CSSException {
    }

    /**
     * The handler set here receives every start, end, property and import callback of later
     * parses.
     */
    public void setDocumentHandler(DocumentHandler handler) {
        documentHandler = handler;
    }

    public void setSelectorFactory(SelectorFactory selectorFactory) {
        this.selectorFactory = selectorFactory;
    }

    public void setConditionFactory(ConditionFactory conditionFactory) {
        this.conditionFactory = conditionFactory;
    }

    public void setErrorHandler(ErrorHandler handler) {
    }

    /**
     * A ParseException that escapes parseStylesheet is logged and not rethrown, so the caller only
     * sees the callbacks made before the failure. IOException or CSSException from opening the
     * stream does propagate.
     */
    public void parseStyleSheet(InputSource source)
            throws CSSException, IOException {

        inputSource = source;
        ReInit(createCharStream(source));
        try {
            parseStylesheet();
        } catch (ParseException e) {
            JRLog.error(1, 1205000, e.getMessage());
        }
    }

    /**
     * The system ID becomes the source's URI, which createCharStream then opens as a URL.
     */
    public void parseStyleSheet(String systemId)
            throws CSSException, IOException {

        parseStyleSheet(new InputSource(systemId));
    }

    /**
     * The input must begin with the token that parseDeclarationList expects first. Declarations go
     * straight to the handler with no startDocument or endDocument around them.
     */
    public void parseStyleDeclaration(InputSource source)
            throws CSSException, IOException {

        inputSource = source;
        ReInit(createCharStream(source));
        try {
            parseDeclarationList();
        } catch (ParseException e) {
            JRLog.error(2, 2205023, e.getMessage());
        }
    }

    /**
     * startDocument runs before the rule and endDocument runs in the finally block. They stay
     * paired even when the catch returns early after logging.
     */
    public void parseRule(InputSource source)
            throws CSSException, IOException {

        inputSource = source;
        ReInit(createCharStream(source));
        try {
            documentHandler.startDocument(inputSource);
            parseSingleRule();
        } catch (ParseException e) {
            JRLog.error(2, 2205021, e.getMessage());
            return;
        } finally {
            documentHandler.endDocument(inputSource);
        }
    }

    public String getParserVersion() {
        return "http://www.w3.org/TR/CSS21";
    }

    /**
     * Returns null when the selector list fails to parse; the error is only logged.
     */
    public SelectorList parseSelectors(
        InputSource source) throws CSSException, IOException {

        inputSource = source;
        ReInit(createCharStream(source));
        JSelectorList list = null;
        try {
            list = parseSelectorList();
        } catch (ParseException e) {
            JRLog.error(2, 2205022, e.getMessage());
        }
        return list;
    }

    /**
     * Returns null on a parse failure. Otherwise it returns the first unit of the linked value
     * chain.
     */
    public LexicalUnit parsePropertyValue(
        InputSource source) throws CSSException, IOException {

        inputSource = source;
        ReInit(createCharStream(source));
        LexicalUnit unit = null;
        try {
            unit = parseExpression();
        } catch (ParseException e) {
            JRLog.error(2, 2205020, e.getMessage());
        }
        return unit;
    }

    /**
     * True only when the priority token was consumed; a failure is logged and false is returned.
     */
    public boolean parsePriority(InputSource source)
            throws CSSException, IOException {

        inputSource = source;
        ReInit(createCharStream(source));

        boolean rc = false;
        try {
            rc = parseImportant();
        } catch (ParseException e) {
            JRLog.error(3, 2205019, e.getMessage());
        }
        return rc;
    }

    /**
     * The character stream of the source is preferred, then its byte stream, then its system ID,
     * both read with the platform default encoding. A source with none of them yields null here.
     */
    private CharStream createCharStream(InputSource source)
            throws CSSException, IOException {

        // A supplied character stream wins because it needs no decoding. Byte streams and URIs are
        // decoded with the platform default encoding, not with any charset declared in the sheet.
        if (source.getCharacterStream() != null) {
            return new ASCII_CharStream(source.getCharacterStream(), 1, 1);
        }
        if (source.getByteStream() != null) {
            return new ASCII_CharStream(new InputStreamReader(source.getByteStream()), 1, 1);
        }
        // A URI that java.net.URL cannot parse raises MalformedURLException, an IOException, which
        // propagates to the public caller.
        if (source.getURI() != null) {
            return new ASCII_CharStream(
                    new InputStreamReader(new URL(source.getURI()).openStream()), 1, 1);
        }
        return null;
    }

    /**
     * expect(0) requires the end of input after the rules. parseRules only leaves its main loop on
     * kind 0, so this check normally passes.
     */
    private final void parseStylesheet() throws ParseException {

        try {
            documentHandler.startDocument(inputSource);
            parseRules();
            expect(0);
        } finally {
            documentHandler.endDocument(inputSource);
        }
    }

    /**
     * Works in three phases: an optional leading charset rule, then a run of import statements
     * that are reported, then a loop over all remaining statements until end of input.
     */
    private final void parseRules() throws ParseException {

        skipIgnorable();

        // A charset rule counts only as the first significant token. Otherwise the default charset
        // from CharsetValidate stays active and is traced.
        switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
        case 32:
            parseCharsetRule();
            break;
        default:
            JRLog.trace(5, 5205000, CharsetValidate.getDefaultCharset());
            break;
        }

        skipIgnorable();

        // Leading imports are honoured and reported. The loop stops at the first token that is not
        // kind 28.
        while (true) {
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 28:
                parseImportStatement();
                skipIgnorable();
                continue;
            default:
                break;
            }
            break;
        }

        skipIgnorable();

        // Ends only at kind 0. Each branch below consumes at least one token or recovers past one,
        // so the loop makes progress.
        loop_2:
        while (true) {
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 0:
                break loop_2;
            default:
                break;
            }

            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            // An import after other rules is still parsed and checked, but ignore=true keeps it
            // from reaching the handler.
            case 28:
                parseImport(true); /* ignore */
                break;
            case 29:
                parseCommaRule();
                break;
            case 30:
                parseMediaRule();
                break;
            case 31:
                parseUnknownRule();
                break;
            // A later charset rule is consumed with ignore=true, so the charset chosen at the
            // start is not changed.
            case 32:
                parseCharset(true);
                break;
            // Kind-33 statements are skipped whole: up to a semicolon outside braces or past the
            // closing brace of their block.
            case 33:
                skipStatement();
                break;
            // Any other token is taken as the start of a style rule's selector list.
            default:
                parseStyleRule();
                break;
            }

            skipIgnorable();

        }
    }

    /**
     * Same dispatch as the main rule loop, but imports and charsets are honoured, and the first
     * token is examined without skipping anything before it.
     */
    private final void parseSingleRule() throws ParseException {

        switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
        case 28:
            parseImport(false); /* no ignore */
            break;
        case 29:
            parseCommaRule();
            break;
        case 30:
            parseMediaRule();
            break;
        case 31:
            parseUnknownRule();
            break;
        case 32:
            parseCharsetRule();
            break;
        case 33:
            skipStatement();
            break;
        default:
            parseStyleRule();
            break;
        }

    }

    private final void parseCharsetRule() throws ParseException {
        parseCharset(false); /* no ignore */
    }

    /**
     * Grammar: kind 32, spaces, a kind-20 token whose image is the charset name, spaces, kind 9.
     * With ignore set, the statement is validated and consumed, but neither the charset nor the
     * handler changes.
     */
    private final void parseCharset(boolean ignore) throws ParseException {

        Token token;
        try {
            expect(32);
            skipSpace();
            token = expect(20);
            skipSpace();
            expect(9);
            /** 如果忽略错误不处理 */
            if (!ignore) {
                // A supported name becomes the encoding for all later validateCharset and
                // escapeToken calls. An unsupported name falls back to the default, and both names
                // are logged.
                if (CharsetValidate.isSupportCharset(token.image)) {
                    this.charset = token.image;
                } else { /* not support charset, reset charsetName */
                    this.charset = CharsetValidate.getDefaultCharset();
                    JRLog.error(3, 3205000,
                            new String[]{token.image, this.charset});
                }
                // 改变 charset
                ((MirevoDocumentHandler) documentHandler).charsetRule(this.charset);

            }
        } catch (ParseException ex) {
            // recoverCharset consumes tokens through the next kind-9 token or to end of input, so
            // the rule loop resumes after the broken statement.
            JRLog.error(3, 3205002, ex.getMessage());
            this.recoverCharset();
            return;
        }
    }

    /**
     * Gathers the text of the current token and the ones after it, stopping after a kind-9 token
     * (which is consumed) or before end of input.
     */
    private final String recoverCharset() throws ParseException {

        StringBuffer text = new StringBuffer();

        // A failed expect restores token to the last consumed token, so the loop starts on that
        // token and includes its image.
        for (Token token = this.token; token.kind != 0; token = advanceToken()) {
            text.append(token.image);
            if (token.kind == 9) {
                break;
            }
        }
        /** 可以不处理 */
        return "@charset " + text.toString();
    }

    /**
     * After consuming the kind-33 token, skipTokens consumes the rest of the statement, including
     * a whole braced block if one follows.
     */
    private final void skipStatement() throws ParseException {
        expect(33);
        skipTokens();
    }

    private final void parseImportStatement() throws ParseException {
        parseImport(false); /* no ignore */
    }

    /**
     * Errors with an empty message are not logged, but recovery still runs. recoverImport consumes
     * through the next kind-9 token so the rule loop can continue.
     */
    private final void parseImport(boolean ignore) throws ParseException {

        try {
            parseImportRule(ignore);
        } catch (ParseException ex) {
            String message = ex.getMessage();
            if (message != null && message.length() > 0) {
                JRLog.error(3, 3205003, message);
            }
            this.recoverImport();
        }
    }

    /**
     * The target is a kind-20 or kind-23 token whose raw image is passed to importStyle. An
     * optional media list follows, then a required kind 9.
     */
    private final void parseImportRule(boolean ignore) throws ParseException {

        Token token;

        expect(28);
        skipSpace();
        {
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 20:
                token = expect(20);
                break;
            case 23:
                token = expect(23);
                break;
            // The position in the message comes from the last consumed token, because the
            // offending token has only been peeked.
            default:
                StringBuffer buffer = new StringBuffer("Exception--Import-Rule Format Error.");
                buffer.append("at line ").append(this.token.beginLine).append(
                        ", column ").append(this.token.beginColumn).append(
                        ",need <String>/<URL> ");
                throw new ParseException(buffer.toString());
            }
        }
        skipSpace();
        SACMediaListImpl mediaList;
        {
            mediaList = new SACMediaListImpl();
            // The media list is parsed only when a kind-56 token follows. Its failures are traced
            // at level 5 and swallowed, and media added before the failure stay in the list.
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 56:
                try {
                    parseMediaList(mediaList);
                } catch (ParseException e) {
                    JRLog.trace(5, 5205001, e.getMessage());
                } catch (NullPointerException fe) {
                    JRLog.trace(5, 5205001, fe.getMessage());
                }
                break;
            default:
                break;
            }
            // Whatever the media list did, the statement must end with kind 9; otherwise
            // parseImport logs the error and recovers.
            expect(9);
        }
        // With ignore set the rule is checked but not reported. The third argument to importStyle
        // is always an empty string here.
        if (!ignore) {
            documentHandler.importStyle(token.image, mediaList, "");
        }
    }

    private final String recoverImport() throws ParseException {

        StringBuffer text = new StringBuffer();

        for (Token token = this.token; token.kind != 0; token = advanceToken()) {
            text.append(token.image);

            if (token.kind == 9) {
                break;
            }
        }
        /** 可以不处理 */
        return "@import " + text.toString();
    }

    /**
     * Handles the header, the opening kind 5, the body and the closing kind 6 in separate stages,
     * each with its own error handling. startMedia fires only after the opening brace has been
     * consumed.
     */
    private final void parseMediaRule() throws ParseException {

        SACMediaListImpl mediaList = new SACMediaListImpl();
        boolean started = false;

        try {
            expect(30);
            {
                skipSpace();
                parseMediaList(mediaList);
            }
        } catch (ParseException ex) {
            // A broken header is skipped with skipTokens, which also consumes the braced body that
            // follows, so no media callbacks happen.
            JRLog.error(3, 3205004, ex.getMessage());
            this.skipFrom(0);
            return;
        }

        try {
            expect(5);
            skipSpace();
        } catch (ParseException ex) {
            JRLog.error(3, 3205005, ex.getMessage());
            this.skipFrom(1);
            return;
        }

        started = true;
        documentHandler.startMedia(mediaList);
        try {
            // The body is parsed only when the next token can start a rule inside media. Any other
            // token goes straight to the closing-brace check.
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 8:
            case 10:
            case 11:
            case 17:
            case 19:
            case 29:
            case 33:
            case 56:
                parseRuleBody();
                break;
            default:
                break;
            }
        } catch (ParseException ex) {
            // Body errors are logged but do not end the rule; control still reaches the
            // closing-brace check and endMedia.
            JRLog.error(3, 3205006, ex.getMessage());
        }

        try {
            // If the closing brace is missing, the error is logged and nothing is consumed, but
            // the finally block still calls endMedia for the startMedia above.
            expect(6);
        } catch (ParseException ex) {
            JRLog.error(3, 3205005, ex.getMessage());
            return;
        } finally {
            if (started == true) {
                documentHandler.endMedia(mediaList);
                started = false;
            }
        }
    }

    /**
     * The loop ends at a kind-5 token (the media rule's brace) or a kind-9 token (the import's
     * semicolon), which is left for the caller to expect. Kind-7 separators are skipped, and
     * repeated separators are accepted. The end of input fails the list.
     */
    private final void parseMediaList(SACMediaListImpl mediaList)
            throws ParseException {

        String medium;

        skipSpace();

        while (true) {
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 0:
                throw new ParseException("Medium List is not closed");
            case 5:
            case 9:
                // A list that closes with no media fails. For example, a media rule followed
                // directly by its brace throws "Medium List is Empty".
                if (mediaList.getLength() == 0) {
                    throw new ParseException("Medium List is Empty");
                }
                return;
            case 7:
                expect(7);
                skipSpace();
                break;
            // Any other token is tried as a medium. If parseIdentifier rejects it, advanceToken
            // drops that one token, so stray tokens are skipped without failing the list.
            default:
                try {
                    medium = parseIdentifier();
                } catch (ParseException e) {
                    // A failed expect consumes nothing, so this call is what moves past the bad
                    // token and keeps the loop from repeating on it.
                    advanceToken();
                    medium = null;
                }
                skipSpace();
                if (medium != null) {
                    mediaList.add(medium);
                }
                break;
            }
        }
    }

    /**
     * Parses rules until a token that cannot start one, which is left for the caller (normally the
     * closing kind 6). Kind-29 rules are skipped with parsePage(true), and kind-33 statements are
     * skipped.
     */
    private final void parseRuleBody() throws ParseException {

        while (true) {
            skipSpace();
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 8:
            case 10:
            case 11:
            case 17:
            case 19:
            case 56:
                parseStyleRule();
                break;
            case 29:
                parsePage(true);  /* ignore */
                break;
            case 33:
                skipStatement();
                break;
            default:
                return;
            }
        }
    }

    private final String skipFrom(int inclusiveStop) throws ParseException {
        return skipTokens();
    }

    /**
     * Unlike parseProperty, charset validation and escaping failures are swallowed here, and the
     * image of a fresh Token is returned in place of the identifier.
     */
    private final String parseIdentifier() throws ParseException {

        Token token;
        new Token();
        token = expect(56);
        skipSpace();
        try {
            // 判断编码是否符合
            this.validateCharset(token.image);
            // 转换符合编码Unicode编码字符
            this.escapeToken(token);
        } catch (ParseException ex) {
            // The identifier's own image is dropped on this path, and the caller receives whatever
            // a newly constructed Token holds.
            token = new Token();
        }
        return token.image;
    }

    private final void parseCommaRule() throws ParseException {
        parsePage(false); /* no ignore */
    }

    /**
     * With ignore set, skipTokens consumes the whole rule from the current token, e.g. a kind-29
     * token, a kind-5 block and its matching kind 6. Otherwise the header, block and close are
     * handled in stages, like a media rule.
     */
    private final void parsePage(boolean ignore) throws ParseException {

        if (ignore) {
            skipUntil(0);
            return;
        }

        Token token = null;
        String page = null;

        // After kind 29 and spaces, the next token is either the opening kind 5 or a kind-10 token
        // followed by a name that becomes page. Anything else throws and the rule is skipped.
        try {
            expect(29);
            skipSpace();
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 5:
                break;
            case 10:
                {
                    page = this.parseCounters();
                    skipSpace();
                }
                break;
            default:
                throw new ParseException();
            }

        } catch (ParseException ex) {
            JRLog.error(3, 3205007, ex.getMessage());
            this.skipUntil(0);
            return;
        }

        try {
            expect(5);
            skipSpace();
        } catch (ParseException ex) {
            JRLog.error(3, 3205008, ex.getMessage());
            this.skipUntil(1);
            return;
        }

        // token is never assigned in this method, so startPage and endPage get null as the first
        // argument. The second is the page name or null.
        documentHandler.startPage(token != null ? asText(token.image) : null,
                page);
        // parseDeclarationBlock does its own recovery and stops before the closing kind 6 or at
        // end of input, so it needs no try here.
        parseDeclarationBlock();
        try {
            // endPage runs in the finally block, so it pairs with startPage even when the closing
            // brace is missing.
            expect(6);
        } catch (ParseException ex) {
            JRLog.error(3, 3205008, ex.getMessage());
            return;
        } finally {
            documentHandler.endPage(token != null ? asText(token.image) : null,
                    page);
        }
    }

    private final String skipUntil(int inclusiveStop) throws ParseException {
        return skipTokens();
    }

    /**
     * The name must follow the kind-10 token directly, because no spaces are skipped between them.
     * The raw image of the kind-56 token is returned.
     */
    private final String parseCounters() throws ParseException {

        String result;
        Token token;
        expect(10);
        token = expect(56);
        result = token.image;
        return result;
    }

    /**
     * Grammar: kind 31, spaces, a braced declaration block, spaces. Declarations inside go to the
     * handler's property callback with no start or end callback around them.
     */
    private final void parseUnknownRule() throws ParseException {
    /**
     * ( any )* [ '{' S* declaration [ ';' S* declaration ]* '}' S* ] */
        skipSpace();
        try {
            expect(31);
            skipSpace();
            expect(5);
            skipSpace();
            parseDeclarationBlock();
            skipSpace();
            expect(6);
            skipSpace();
        } catch (ParseException ex) {
            // On failure, skipRule consumes the rest of the statement, including a braced block,
            // so the caller's loop resumes after it.
            JRLog.error(3, 3205009, ex.getMessage());
            this.skipRule();
            return;
        } finally {
            JRLog.error(3, 3205010);
        }
    }

    private final String skipRule() throws ParseException {
        return skipTokens();
    }

    /**
     * A kind-7 token gives a comma operator unit, and a kind-12 token gives a slash operator unit.
     * Each is linked after the preceding unit, and trailing spaces are consumed.
     */
    private final LexicalUnit parseOperator(
            LexicalUnit preceedingLexicalUnit)
            throws ParseException {

        switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
        case 7:
            expect(7);
            skipSpace();
            return new LexicalUnitImpl(preceedingLexicalUnit,
                    LexicalUnit.SAC_OPERATOR_COMMA);
        case 12:
            expect(12);
            skipSpace();
            return new LexicalUnitImpl(preceedingLexicalUnit,
                    LexicalUnit.SAC_OPERATOR_SLASH);
        default:
            // Stores the token position for this switch, then expect(-1) throws a ParseException
            // naming the unexpected token.
            expectedKinds[46] = tokenIndex;
            expect(-1);
            throw new ParseException();
        }
    }

    /**
     * Returns ' ' for a descendant step, '+' or '>' otherwise. For example, a kind-1 token
     * followed by a kind-16 token yields '>' with the trailing spaces consumed. A kind-1 token
     * followed by a name yields ' ' and leaves the name for the next selector part.
     */
    private final char combinator() throws ParseException {

        int character = ' ';
        switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
        case 1:
            expect(1);
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 13:
            case 16:
                switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
                case 13:
                    expect(13);
                    character = '+';
                    break;
                case 16:
                    expect(16);
                    character = '>';
                    break;
                default:
                    expectedKinds[49] = tokenIndex;
                    expect(-1);
                    throw new ParseException();
                }
                skipSpace();
                return (char) character;
            default:
                return (char) character;
            }
        // Without leading whitespace, the combinator token itself is consumed, then any spaces
        // after it.
        case 13:
            expect(13);
            character = '+';
            skipSpace();
            break;
        case 16:
            expect(16);
            character = '>';
            skipSpace();
            break;
        default:
            expectedKinds[52] = tokenIndex;
            expect(-1);
            throw new ParseException();
        }
        return (char) character;
    }

    /**
     * Returns '+' or '-' for a sign in front of a term; signedValue negates only for '-'.
     */
    private final char parseAdjacentOperator() throws ParseException {

        switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
        case 13:
            expect(13);
            return '+';

        case 14:
            expect(14);
            return '-';

        default:
            expectedKinds[53] = tokenIndex;
            expect(-1);
            throw new ParseException("Unkown Operator");
        }
    }

    /**
     * Unlike parseIdentifier, a charset failure propagates here and fails the whole declaration.
     * escapeToken rewrites token.image in place, so the escaped form is returned.
     */
    private final String parseProperty() throws ParseException {

        Token token;
        token = expect(56);
        skipSpace();
        this.validateCharset(asText(token.image));
        /** 进行反编码处理 */
        this.escapeToken(token);
        return token.image;
    }

    /**
     * The header is the selector list and the opening kind 5; a failure there is logged and
     * recoverDeclaration skips the whole rule. startSelector fires only after a good header, and
     * endSelector is paired with it in the finally block.
     */
    private final void parseStyleRule() throws ParseException {

        JSelectorList parsedSelectorList = null;
        boolean started = false;

        skipSpace();
        try {
            parsedSelectorList = parseSelectorList();
            skipSpace();
            expect(5);
            skipSpace();
        } catch (ParseException ex) {
            JRLog.error(3, 3205011, ex.getMessage());
            // Recovery consumes up to the first kind-6 token that brings the brace count to zero,
            // so the broken rule's block is skipped as well.
            recoverDeclaration();
            return;
        }

        started = true;
        documentHandler.startSelector(parsedSelectorList);
        parseDeclarationBlock();
        skipSpace();
        try {
            expect(6);
            skipSpace();
        } catch (ParseException ex) {
            JRLog.error(3, 3205012, ex.getMessage());
            // With no open brace counted, recovery stops after the first kind-6 token it meets, or
            // at end of input.
            recoverDeclaration();
            return;
        } finally {
            if (started == true) {
                documentHandler.endSelector(parsedSelectorList);
            }
        }
    }

    /**
     * Counts braces while consuming: kind 5 increments, and a kind 6 that brings the count to zero
     * or below ends the scan after being consumed. For a header failure before "{ a: b }", the
     * opening brace makes the count 1 and the closing one makes it 0, so both are consumed.
     */
    private final String recoverDeclaration() throws ParseException {
        StringBuffer text = new StringBuffer();
        int count = 0; /* Brace count */
        Token snext = peekToken(0);
        // When not looking ahead, peekToken(0) is the current token, so its image starts the text
        // unless it is whitespace.
        if (snext.image != null && snext.kind != 1) {
            text.append(token.image);
        }
        while (true) {
            Token next = advanceToken();
            if (next.kind == 0) {
                break;
            }
            text.append(next.image);
            if (next.kind == 5) {
                count++;
                continue;
            }
            if (next.kind == 6 && --count <= 0) {
                break;
            }
        }
        // Clears the cached kind so the next switch re-reads token.next after the jump.
        lookaheadKind = -1;
        return text.toString();
    }

    /**
     * Reads selectors separated by kind-7 tokens until kind 5 or end of input, which are left for
     * the caller. Selectors that failed come back null and are not added.
     */
    private final JSelectorList parseSelectorList() throws ParseException {

        JSelectorList list;
        list = new SelectorListImpl();
        Selector sel;

        skipSpace();
        sel = parseSelector();
        while (true) {

            skipSpace();

            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 0:
            case 5:
                // A trailing empty selector becomes a universal element selector. So "a," directly
                // before the brace yields the list [a, universal].
                if (sel == null) {
                    // Creates an universal element selector.
                    sel = this.selectorFactory.createElementSelector(null, null);
                }
                skipSpace();
                if (sel != null) {
                    list.addSelector(sel);
                }
                // Fails only if nothing at all was collected, which is possible only when the
                // factory returned null above.
                if (list.getLength() == 0) {
                    throw new ParseException(token, "empty Selector list");
                }
                return list;
            case 7:
                expect(7);
                break;
            // A name right after a finished selector, with no comma, starts a new selector in the
            // same list.
            case 56:
                break;
            // The message uses the offending token's text and position. recoverSelector then skips
            // to the next comma, brace or end, and sel is cleared so the broken selector is not
            // added.
            default:
                StringBuffer buffer = new StringBuffer("\"");
                buffer.append(token.next.image + "\" at line ").
                        append(token.next.beginLine).
                        append(", column " + token.next.beginColumn).
                        append(". Was excepting of format of selector");

                JRLog.error(3, 3205013, buffer.toString());
                recoverSelector();
                sel = null;
                continue;
            }

            skipSpace();
            if (sel != null) {
                list.addSelector(sel);
            }
            sel = parseSelector();
        }
    }

    /**
     * Chains parts from left to right, so "a > b c" becomes descendant(child(a, b), c). Any
     * failure is logged, the rest of the selector is skipped, and null is returned.
     */
    private final Selector parseSelector() throws ParseException {

        Selector result = null;

        skipSpace();
        try {
            result = parseSelectorPart(null, ' ');
            // scanOptional(2) looks ahead without consuming. It reports whether a combinator form
            // and the start of another selector part follow, and only then is combinator() allowed
            // to consume tokens.
            while (this.scanOptional(2)) {
                result = parseSelectorPart(result, combinator());
            }
            return result;
        } catch (ParseException ex) {
            JRLog.error(3, 3205014, ex.getMessage());
            this.recoverSelector();
            return null;
        }
    }

    /**
     * Moves along token.next directly. It stops before kind 0, 5 or 7, leaving them for
     * parseSelectorList, but consumes a kind 6 before stopping.
     */
    private final String recoverSelector() throws ParseException {
        StringBuffer text = new StringBuffer();
        Token next = null;

        if (token.image != null) {
            text.append(token.image);
        }

        while (true) {

            // Tokens are pulled from token_source and linked into the chain, so later expect calls
            // reuse them and do not read past them.
            if (token.next == null) {
                token.next =
                        token_source.getNextToken();
            }

            next = token.next;

            if (next.kind == 0 || next.kind == 5) {
                break;
            }

            text.append(next.image);

            // A closing kind 6 is consumed through advanceToken so tokenIndex stays in step.
            if (next.kind == 6) {
                token = advanceToken();
                break;
            }
            if (next.kind == 7) {
                break;
            }

            // Moves token forward only over tokens that do not stop the scan, and links the
            // following token from token_source.
            token = token.next;
            token.next =
                    token_source.getNextToken();

        }
        // token was moved directly above, so the cached kind must be cleared.
        lookaheadKind = -1;
        return text.toString();
    }

    /**
     * 选择器解析。
     */
    private final Selector parseSelectorPart(
            final Selector parsedSelector,
            final char combi)
            throws ParseException {

        Selector sel = parsedSelector;
        SimpleSelector ss = null;
        Condition cond = null;

        // The first token picks the form of the part. Condition tokens alone (kinds 8, 10, 17, 19)
        // qualify a universal element selector, and kinds 11 and 56 name the element first. Kinds
        // 0, 5 and 6 add nothing, so with no preceding selector the result is null.
        switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
        case 0:
        case 5:
        case 6:
            break;
        // Conditions are folded left with AND in source order, so ".a#b" gives and(class a, id b)
        // on a universal selector.
        case 8:
        case 10:
        case 17:
        case 19:
            ss = selectorFactory.createElementSelector(null, null);
            loop_6:
            while (true) {
                switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
                case 8:
                case 10:
                case 17:
                case 19:
                    switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
                    case 8:
                        cond = parseClassCondition(cond);
                        break;
                    case 10:
                        cond = parsePseudoCondition(cond);
                        break;
                    case 17:
                        cond = parseAttributeSelector(cond);
                        break;
                    case 19:
                        cond = parseIdCondition(cond);
                        break;
                    default:
                        throw new ParseException(token, "format of simple selector");
                    }
                    continue;
                default:
                    break loop_6;
                }
            }
            break;
        // After the element name, the same condition loop runs, so "p.x" becomes a conditional
        // selector of element p with class x.
        case 11:
        case 56:
            ss = parseElementName();
            loop_7:
            while (true) {
                switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
                case 8:
                case 10:
                case 17:
                case 19:
                    switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
                    case 8:
                        cond = parseClassCondition(cond);
                        break;
                    case 10:
                        cond = parsePseudoCondition(cond);
                        break;
                    case 17:
                        cond = parseAttributeSelector(cond);
                        break;
                    case 19:
                        cond = parseIdCondition(cond);
                        break;
                    default:
                        throw new ParseException(token, "format of simple selector");
                    }
                    continue;
                default:
                    break loop_7;
                }
            }
            break;
        default:
            throw new ParseException(token, "format of simple selector ");

        }

        // Conditions wrap the simple selector, so its type becomes conditional and the element
        // selector sits inside it.
        if (cond != null) {
            ss = selectorFactory.createConditionalSelector(ss, cond);
        }
        // '+' builds a direct adjacent selector that passes the previous selector's type as its
        // node type, '>' builds a child selector, and ' ' builds a descendant selector. With no
        // previous selector, the simple selector is the result.
        if (sel != null) {
            switch (combi) {
            case '+':
                sel = selectorFactory.createDirectAdjacentSelector(
                        sel.getSelectorType(), sel, ss);
                break;
            case '>':
                sel = selectorFactory.createChildSelector(sel, ss);
                break;
            case ' ':
                sel = selectorFactory.createDescendantSelector(sel, ss);
                break;
            default:
                break;
            } /* switch combinator */
        } else {
            sel = ss;
        }
        return sel;
    }

    /**
     * The name token must follow kind 8 directly, since no spaces are skipped. Its raw image
     * becomes the class value with no escaping or charset check.
     */
    private final Condition parseClassCondition(Condition pre)
            throws ParseException {

        Token token;
        expect(8);
        token = expect(56);
        AttributeCondition ac;
        ac = conditionFactory.createClassCondition((String) null, token.image);
        // The new condition goes on the right of the AND, which keeps the source order of
        // conditions.
        return (pre == null) ? ac
                : (Condition) conditionFactory.createAndCondition(pre, ac);
    }

    /**
     * Both forms are charset-checked and escaped, and a failure propagates. A kind-11 token yields
     * an element selector with a null name; kind 56 uses the escaped image as the local name.
     */
    private final SimpleSelector parseElementName() throws ParseException {

        Token token;
        switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
        case 11:
            {
                token = expect(11);
                this.validateCharset(token.image);
                this.escapeToken(token);
                return selectorFactory.createElementSelector(null, null);
            }
        case 56:
            {
                token = expect(56);
                this.validateCharset(token.image);
                this.escapeToken(token);
                return selectorFactory.createElementSelector(null, asText(token.image));
            }
        default:
            break;
        }
        throw new ParseException(this.token, "element name format, in simple selector");
    }

    private final Condition parseAttributeSelector(Condition pre)
            throws ParseException {

        String att = null;
        String val = null;
        // The operator kinds 15, 26 and 27 map to 1, 2 and 3, which later choose the equals,
        // one-of and begin-hyphen conditions.
        int selectorType = 0; /* 0 = none 1=eq 2=Inc 3=Hyph */

        expect(17);
        skipSpace();
        att = asText(expect(56).image); /* attribute name */
        skipSpace();
        // Spaces are allowed around the name, operator and value. The value may be a kind-20 or
        // kind-56 token.
        switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
        case 15:
        case 26:
        case 27:
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 15:
                expect(15);
                selectorType = 1;
                break;
            case 26:
                expect(26);
                selectorType = 2;
                break;
            case 27:
                expect(27);
                selectorType = 3;
                break;
            default:
                expectedKinds[71] = tokenIndex;
                expect(-1);
                throw new ParseException();
            }
            skipSpace();
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 20:
                val = asText(expect(20).image);
                break;
            case 56:
                val = expect(56).image;
                break;
            default:
                expectedKinds[73] = tokenIndex;
                expect(-1);
                throw new ParseException();
            }
            skipSpace();
            break;
        // With no operator, the value stays null, and the condition tests only the attribute name.
        default:
            expectedKinds[75] = tokenIndex;
            break;
        }

        // The closing kind-18 token is required in both forms.
        expect(18);
        AttributeCondition ac = null;
        switch (selectorType) {
        case 0:
            ac = conditionFactory.createAttributeCondition(att, null, false, null);
            break;
        case 1:
            ac = conditionFactory.createAttributeCondition(att, null, false, val);
            break;
        case 2:
            ac = conditionFactory.createOneOfAttributeCondition(att, null, false, val);
            break;
        case 3:
            ac = conditionFactory.createBeginHyphenAttributeCondition(att,
                    null, false, val);
            break;
        default:
            break;
        }
        return (pre == null) ? ac
                : (Condition) conditionFactory.createAndCondition(pre, ac);
    }

    /**
     * After kind 10, either a kind-56 name gives a pseudo-class condition, or a kind-55 function
     * token with a single name argument and a closing kind 21 is read.
     */
    private final Condition parsePseudoCondition(Condition pre)
            throws ParseException {

        String pseudo = null;
        String param = null;

        expect(10);
        switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
        case 55:
            pseudo = asText(expect(55).image);
            skipSpace();
            param = asText(expect(56).image);
            skipSpace();
            expect(21);
            /** language 条件 */
            if (pseudo.equalsIgnoreCase("lang(")) {
                // Only a function image equal to "lang(" (any case) is accepted. For example, a
                // lang function with argument en gives a lang condition on "en".
                LangCondition lc = conditionFactory.createLangCondition(asText(param));
                return (pre == null) ? lc
                        : (Condition) conditionFactory.createAndCondition(pre, lc);
            }
            // 移动语法处理指针，只能向前进处理，不能回退
            token.next = token_source.getNextToken();
            // Every other function name fails here after its closing token has been consumed. The
            // message joins the name and the position without separating spaces.
            throw new ParseException(
                    new StringBuffer().append("invalid pseudo function name").
                    append(pseudo).append("at line:").
                    append(token.beginLine).append(",column:").
                    append(token.beginColumn).toString());
        case 56:
            pseudo = asText(expect(56).image);
            AttributeCondition ac = conditionFactory.createPseudoClassCondition(null, pseudo);
            return (pre == null) ? ac
                    : (Condition) conditionFactory.createAndCondition(pre, ac);
        default:
            break;
        }
        // Any token other than kinds 55 and 56 after kind 10 fails the condition.
        throw new ParseException(token, "format of pseudo");
    }

    private final Condition parseIdCondition(Condition pre)
            throws ParseException {

        Token token;

        token = expect(19);
        // The token image starts with '#', so substring(1) drops it: "#main" gives the ID "main".
        AttributeCondition ac = conditionFactory.createIdCondition(token.image.substring(1));
        return (pre == null) ? ac
                : (Condition) conditionFactory.createAndCondition(pre, ac);
    }

    /**
     * Grammar: kind 5, spaces, an optional declaration, then any number of kind-9 separators each
     * followed by an optional declaration, then kind 6. Empty declarations such as ";;" are
     * accepted.
     */
    private final void parseDeclarationList() throws ParseException {

        expect(5);
        skipSpace();
        // The expectedKinds writes in this method only record token positions and do not change
        // the parse.
        switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
        case 56:
            parseDeclaration();
            break;
        default:
            expectedKinds[80] = tokenIndex;
            break;
        }

        loop_12:
        while (true) {
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 9:
                expect(9);
                skipSpace();
                switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
                case 56:
                    parseDeclaration();
                    break;
                default:
                    expectedKinds[83] = tokenIndex;
                    break;
                }
                break;
            default:
                expectedKinds[81] = tokenIndex;
                break loop_12;
            }
        }
        expect(6);
    }

    /**
     * Reads a property name, kind 10, an expression and an optional kind-34 priority. On any
     * failure the error is logged, recoverStatement skips the declaration, and no property
     * callback is made.
     */
    private final void parseDeclaration() throws ParseException {

        String property = "";
        LexicalUnit expr;
        boolean imp = false;

        skipSpace();

        try {
            property = parseProperty();
            skipSpace();
            expect(10);
            skipSpace();
            expr = parseExpression();
            skipSpace();
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 34:
                imp = parseImportant();
                break;
            default:
                break;
            }
        } catch (ParseException ex) {
            JRLog.error(3, 3205015, ex.getMessage());
            this.recoverStatement();
            return;
        } catch (Exception e) {
            // Non-parse exceptions also land here, for example a NumberFormatException from a
            // malformed hex color or a number that Float.parseFloat rejects.
            JRLog.error(2, 2205007, e.getMessage());
            this.recoverStatement();
            return;
        }
        // Runs only after the whole declaration parsed, so the handler never sees a partial
        // property.
        documentHandler.property(property, expr, imp);
    }

    /**
     * Consumes up to, but not including, a kind-9 token, or a kind 6 that brings the brace count
     * to zero or below. Both are left for the caller. If a property's kind 10 is missing, recovery
     * takes the value tokens and stops before the semicolon.
     */
    private final String recoverStatement()
            throws ParseException {
        StringBuffer text = new StringBuffer();
        int count = 0; /* Brace count */
        Token next;

        while (true) {
            if (token.next == null) {
                token.next =
                        token_source.getNextToken();
            }

            next = token.next;

            // End of input stops the scan without being consumed.
            if (next.kind == 0) {
                break;
            }

            text.append(next.image);

            // Braces inside the declaration are counted so that a kind 6 closing an inner block is
            // told apart from one closing the outer block.
            if (next.kind == 5) {
                count++;
            } else if (next.kind == 6) {
                count--;
                if (count <= 0) {
                    break;
                }
            } else if (next.kind == 9) {
                break;
            }
            token = token.next;
            token.next =
                    token_source.getNextToken();
        }

        // token was moved directly, so the cached kind is cleared.
        lookaheadKind = -1;
        return text.toString();
    }

    /**
     * Returns true or throws; false comes only from callers that never reach it.
     */
    private final boolean parseImportant() throws ParseException {

        expect(34);
        skipSpace();
        return true;
    }

    /**
     * Reads the first term, then keeps reading while the next kind can start a term or an
     * operator. Comma or slash operators get their own units, and space-separated terms follow
     * directly, so "1px, 2px" becomes pixel, comma, pixel.
     */
    private final LexicalUnit parseExpression()
            throws ParseException {

        LexicalUnit lexicalUnit, result;

        // Each unit is built with the previous one as its predecessor, so returning the first unit
        // returns the whole linked chain.
        lexicalUnit = parseTerm(null);
        result = lexicalUnit;

        loop_14:
        while (true) {
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 7:
            case 12:
            case 13:
            case 14:
            case 19:
            case 20:
            case 23:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 59:
                break;
            default:
                break loop_14;
            }
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 7:
            case 12:
                lexicalUnit = parseOperator(lexicalUnit);
                break;
            default:
                break;
            }
            lexicalUnit = parseTerm(lexicalUnit);
        }
        /** 验证lexicalUnit 是否是合法字符 */
        this.validateCharset(result.toString());
        // The charset check runs on result.toString(); a failure throws and fails the whole
        // surrounding declaration.
        return result;
    }

    /**
     * Reads one optional sign, then one term chosen by the next token's kind, then trailing
     * spaces. The new unit is linked after preceedingLexicalUnit.
     */
    private final LexicalUnit parseTerm(
            LexicalUnit preceedingLexicalUnit)
            throws ParseException {

        LexicalUnit lexicalUnit = null;
        Token token;
        char sign = ' ';

        // The sign only affects the numeric cases that pass sign to signedValue; for other terms
        // it is read and dropped.
        switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
        case 13:
        case 14:
            sign = parseAdjacentOperator();
            break;
        default:
            break;
        }

        switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
        case 19:
            lexicalUnit = parseHexColor(preceedingLexicalUnit);
            break;
        // String terms are escaped before use, so characters outside printable ASCII appear as
        // backslash escapes in the value.
        case 20:
            token = expect(20);
            /** 进行反编码处理 */
            this.escapeToken(token);
            lexicalUnit = new LexicalUnitImpl(
                    preceedingLexicalUnit,
                    LexicalUnit.SAC_STRING_VALUE,
                    asText(token.image));
            break;
        // URI terms keep their raw image, without charset checks or escaping.
        case 23:
            token = expect(23);
            lexicalUnit = new LexicalUnitImpl(
                    preceedingLexicalUnit,
                    LexicalUnit.SAC_URI,
                    token.image);
            break;
        case 35:
            token = expect(35);
            lexicalUnit = new LexicalUnitImpl(
                    preceedingLexicalUnit,
                    LexicalUnit.SAC_INHERIT,
                    token.image);
            break;
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 50:
        case 52:
        case 53:
        case 55:
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 36:
                token = expect(36);
                lexicalUnit = LexicalUnitImpl.createEm(
                        preceedingLexicalUnit,
                        signedValue(sign, token.image));
                break;
            case 37:
                token = expect(37);
                lexicalUnit = LexicalUnitImpl.createEx(
                        preceedingLexicalUnit,
                        signedValue(sign, token.image));
                break;
            case 38:
                token = expect(38);
                lexicalUnit = LexicalUnitImpl.createPixel(
                        preceedingLexicalUnit,
                        signedValue(sign, token.image));
                break;
            case 39:
                token = expect(39);
                lexicalUnit = LexicalUnitImpl.createCentimeter(
                        preceedingLexicalUnit,
                        signedValue(sign, token.image));
                break;
            case 40:
                token = expect(40);
                lexicalUnit = LexicalUnitImpl.createMillimeter(
                        preceedingLexicalUnit,
                        signedValue(sign, token.image));
                break;
            case 41:
                token = expect(41);
                lexicalUnit = LexicalUnitImpl.createInch(preceedingLexicalUnit,
                        signedValue(sign, token.image));
                break;
            case 42:
                token = expect(42);
                lexicalUnit = LexicalUnitImpl.createPoint(
                        preceedingLexicalUnit,
                        signedValue(sign, token.image));
                break;
            case 43:
                token = expect(43);
                lexicalUnit = LexicalUnitImpl.createPica(
                        preceedingLexicalUnit,
                        signedValue(sign, token.image));
                break;
            case 44:
                token = expect(44);
                lexicalUnit = LexicalUnitImpl.createDegree(
                        preceedingLexicalUnit,
                        signedValue(sign, token.image));
                break;
            case 45:
                token = expect(45);
                lexicalUnit = LexicalUnitImpl.createRadian(
                        preceedingLexicalUnit,
                        signedValue(sign, token.image));
                break;
            case 46:
                token = expect(46);
                lexicalUnit = LexicalUnitImpl.createGradian(
                        preceedingLexicalUnit,
                        signedValue(sign, token.image));
                break;
            case 47:
                token = expect(47);
                lexicalUnit = LexicalUnitImpl.createMillisecond(
                        preceedingLexicalUnit,
                        signedValue(sign, token.image));
                break;
            case 48:
                token = expect(48);
                lexicalUnit = LexicalUnitImpl.createSecond(
                        preceedingLexicalUnit,
                        signedValue(sign, token.image));
                break;
            case 49:
                token = expect(49);
                lexicalUnit = LexicalUnitImpl.createHertz(
                        preceedingLexicalUnit,
                        signedValue(sign, token.image));
                break;
            case 50:
                token = expect(50);
                lexicalUnit = LexicalUnitImpl.createKiloHertz(
                        preceedingLexicalUnit,
                        signedValue(sign, token.image));
                break;
            case 52:
                token = expect(52);
                lexicalUnit = LexicalUnitImpl.createPercentage(
                        preceedingLexicalUnit,
                        signedValue(sign, token.image));
                break;
            case 53:
                token = expect(53);
                lexicalUnit = LexicalUnitImpl.createNumber(
                        preceedingLexicalUnit,
                        signedValue(sign, token.image));
                break;
            // A function token gets its own argument expression and closing kind 21 through
            // parseFunction.
            case 55:
                lexicalUnit = parseFunction(preceedingLexicalUnit);
                break;
            default:
                expectedKinds[90] = tokenIndex;
                expect(-1);
                throw new ParseException();
            }
            break;
        case 51:
            token = expect(51);
            // Splits number from unit at the first letter. For "12abc", findUnitIndex returns 1,
            // so the value text is "12" and the unit is "abc".
            int index = findUnitIndex(token.image);
            lexicalUnit = LexicalUnitImpl.createDimension(
                    preceedingLexicalUnit,
                    signedValue(sign, token.image.substring(0, index + 1)),
                    token.image.substring(index + 1));
            break;
        // rgb terms go to parseRgb, which clamps each component.
        case 54:
            lexicalUnit = parseRgb(preceedingLexicalUnit);
            break;
        // Identifiers are escaped first, then classified by identifierUnit, which can turn them
        // into color or boolean units.
        case 56:
            token = expect(56);
            /** 进行反编码处理 */
            this.escapeToken(token);
            lexicalUnit = this.identifierUnit(preceedingLexicalUnit, token);
            break;
        // Unicode-range tokens keep their raw image as the unit's text.
        case 59:
            token = expect(59);
            lexicalUnit = new LexicalUnitImpl(
                    preceedingLexicalUnit,
                    LexicalUnit.SAC_UNICODERANGE,
                    token.image);
            break;
        default:
            expectedKinds[91] = tokenIndex;
            expect(-1);
            throw new ParseException();
        }
        // Trailing whitespace is consumed here, so the caller's next kind check sees the following
        // term or operator.
        skipSpace();
        return lexicalUnit;
    }

    // Identifiers become colors (43/44 are this parser's own unit types for booleans and hex colors).
    private LexicalUnit identifierUnit(final LexicalUnit preceedingLexicalUnit, final Token token) {
        // The identifier is first looked up through SupportColor.toRGBHex. A result that starts
        // with "#" becomes a type-44 unit carrying that result.
        final String value = token.image;
        final String color = SupportColor.toRGBHex(value);
        // Without a '#', the result is matched case-insensitively against true/1 and false/0,
        // which give a type-43 unit holding "true" or "false". Otherwise the unit keeps the
        // original identifier text, not the lookup result.
        if (!color.startsWith("#")) {
            if (color.equalsIgnoreCase("true") || color.equalsIgnoreCase("1")) {
                return new LexicalUnitImpl(preceedingLexicalUnit, (short) 43, "true");
            } else if (color.equalsIgnoreCase("false") || color.equalsIgnoreCase("0")) {
                return new LexicalUnitImpl(preceedingLexicalUnit, (short) 43, "false");
            }
            if (token.kind == 56) {
                return new LexicalUnitImpl(
                        preceedingLexicalUnit,
                        LexicalUnit.SAC_IDENT,
                        value);
            }
            return new LexicalUnitImpl(
                    preceedingLexicalUnit,
                    LexicalUnit.SAC_STRING_VALUE,
                    value);
        }
        return new LexicalUnitImpl(
                preceedingLexicalUnit,
                (short) 44,
                color);
    }

    /**
     * The function token's image ends with '(' (the comparisons below rely on this). The argument
     * is one full expression followed by a required kind 21, so an empty argument list fails in
     * parseTerm.
     */
    private final LexicalUnit parseFunction(
            LexicalUnit preceedingLexicalUnit)
            throws ParseException {

        LexicalUnit lexicalUnit = null;
        Token token = null;

        token = expect(55);
        skipSpace();
        LexicalUnit param = parseExpression();
        expect(21);

        // counter, counters, attr and rect get dedicated SAC unit types; the match ignores case.
        if (token.image.equalsIgnoreCase("counter(")) {
            lexicalUnit = LexicalUnitImpl.createCounter(
                    preceedingLexicalUnit,
                    param);
        } else if (token.image.equalsIgnoreCase("counters(")) {
            lexicalUnit = LexicalUnitImpl.createCounters(
                    preceedingLexicalUnit,
                    param);
        } else if (token.image.equalsIgnoreCase("attr(")) {
            lexicalUnit = LexicalUnitImpl.createAttr(
                    preceedingLexicalUnit,
                    param);
        } else if (token.image.equalsIgnoreCase("rect(")) {
            lexicalUnit = LexicalUnitImpl.createRect(
                    preceedingLexicalUnit,
                    param);
        } else {
            // Other functions are named by their image minus the trailing '(', so "foo(" gives
            // "foo".
            lexicalUnit = LexicalUnitImpl.createFunction(
                    preceedingLexicalUnit,
                    token.image.substring(0, token.image.length() - 1),
                    param);
        }
        return lexicalUnit;
    }

    /**
     * Arguments are parsed as a general expression, so commas arrive as operator units in the
     * chain passed to createRgbColor.
     */
    private final LexicalUnit parseRgb(
            LexicalUnit preceedingLexicalUnit)
            throws ParseException {

        LexicalUnit lexicalUnit = null;
        expect(54);
        skipSpace();
        // The argument chain is clamped in place before it is wrapped, so the rgb unit only ever
        // holds values from 0 to 255.
        LexicalUnit params = parseExpression();
        expect(21);
        // Clamp colors to the range 0-255
        this.clampColors((LexicalUnitImpl) params);
        lexicalUnit = LexicalUnitImpl.createRgbColor(
                preceedingLexicalUnit,
                params);
        return lexicalUnit;
    }

    /**
     * Walks the chain from the first argument to its end. A value above 255 becomes 255 and a
     * value below 0 becomes 0, so rgb(300, -5, 10) yields 255, 0, 10.
     */
    private void clampColors(LexicalUnitImpl terms) {
        LexicalUnitImpl lu = terms;
        do {
            float f = lu.getFloatValue();
            if (f > 255.0F) {
                lu.setFloatValue(255.0F);
            } else if (f < 0.0F) {
                lu.setFloatValue(0.0F);
            }

            lu = (LexicalUnitImpl) lu.getNextLexicalUnit();
            if (lu == null) {
                break;
            }
        } while (true);

    }

    /**
     * Only images with three or six hex digits after '#' set the components. Any other length
     * leaves all three at 0. A non-hex digit throws NumberFormatException, which parseDeclaration
     * catches.
     */
    private final LexicalUnit parseHexColor(
            LexicalUnit preceedingLexicalUnit)
            throws ParseException, NumberFormatException {

        LexicalUnit lexicalUnit = null;
        Token token;
        int red = 0;
        int green = 0;
        int blue = 0;
        int length = 0;
        int offset = 1;

        token = expect(19);
        // First char is #
        length = token.image.length() - 1;
        // Each single digit is doubled into a byte, so "#fa0" gives 255, 170, 0.
        if (length == 3) {
            int v0 = Integer.parseInt(token.image.substring(offset + 0, offset + 1), 16);
            int v1 = Integer.parseInt(token.image.substring(offset + 1, offset + 2), 16);
            int v2 = Integer.parseInt(token.image.substring(offset + 2, offset + 3), 16);
            // Shifting a nibble left by four and OR-ing it back repeats it: 0xa becomes 0xaa,
            // which is 170.
            red = (v0 << 4) | v0;
            green = (v1 << 4) | v1;
            blue = (v2 << 4) | v2;
        } else if (length == 6) {
            // Two digits per component: "#1e90ff" gives 30, 144, 255.
            red = Integer.parseInt(token.image.substring(offset + 0, offset + 2), 16);
            green = Integer.parseInt(token.image.substring(offset + 2, offset + 4), 16);
            blue = Integer.parseInt(token.image.substring(offset + 4, offset + 6), 16);
        }

        // Builds red, comma, green, comma, blue as a linked chain in the same shape that an rgb
        // function's argument expression produces.
        LexicalUnit redLexicalUnit = LexicalUnitImpl.createNumber(null, red);
        LexicalUnit greenLexicalUnit =
                LexicalUnitImpl.createNumber(
                        LexicalUnitImpl.createComma(redLexicalUnit),
                        green);
        LexicalUnit blueLexicalUnit =
                LexicalUnitImpl.createNumber(
                        LexicalUnitImpl.createComma(greenLexicalUnit),
                        blue);
        // The chain is linked only through its first unit, which becomes the rgb unit's argument.
        lexicalUnit =
                LexicalUnitImpl.createRgbColor(
                        preceedingLexicalUnit,
                        redLexicalUnit);
        return lexicalUnit;
    }

    /**
     * A sign of '-' negates the value, so '-' with "12" gives -12.0. Any other sign keeps the
     * sign of the text.
     */
    float signedValue(char sign, String _floatValue)
            throws ParseException {
        return((sign == '-') ? -1 : +1) * Float.parseFloat(_floatValue);
    }

    /**
     * Returns the index of the last character before the first letter. With no letter it returns
     * length - 1, so the whole text is numeric and the unit is empty. A leading letter gives -1,
     * and the empty number text makes Float.parseFloat throw.
     */
    private final int findUnitIndex(String dim) throws ParseException {
        int index = 0;
        while (index < dim.length()) {
            if (Character.isLetter(dim.charAt(index))) {
                break;
            }
            index++;
        }
        return index - 1;
    }

    private final String asText(String text) throws ParseException {

        return text;
    }

    // Skips tokens up to a ';' outside braces or up to the closing '}'.
    private final String skipTokens() throws ParseException {

        StringBuffer text = new StringBuffer();
        int count = 0; /* Brace count */
        Token next;
        // The current token's image starts the text unless it is whitespace. Consumption begins
        // with the token after it.
        Token snext = peekToken(0);

        if (snext.image != null && snext.kind != 1) {
            text.append(snext.image);
        }
        // A kind 6 with the count at zero or below ends the loop after being consumed. That covers
        // both a balanced block and a stray closing brace that drives the count to -1.
        do {
            next = advanceToken();
            if (next.kind == 0) {
                break;
            }
            text.append(next.image);
            // A semicolon inside braces does not stop the skip, so "x { a; b }" is consumed
            // through its closing brace.
            if (next.kind == 5) {
                count++;
            } else if (next.kind == 6) {
                count--;
            } else if (next.kind == 9 && count <= 0) {
                break;
            }
        } while (next.kind != 6 || count > 0);
        return text.toString();
    }

    /**
     * peekToken walks from scanToken instead of token while this flag is true.
     */
    public boolean lookingAhead = false;

    /**
     * Runs a syntactic lookahead of at most scanDepth new tokens, starting after the current
     * token, without moving token itself. Tokens pulled during the scan are linked into the chain
     * and are reused by later expect calls.
     */
    private final boolean scanOptional(int scanDepth) {
        this.scanDepth = scanDepth;
        this.scanToken =
                this.scanStart =
                this.token;
        // The scan methods return true on a mismatch, so the negation means the pattern matched
        // within the depth.
        boolean retval = !scanTail();
        // Records how far this lookahead reached, against the current tokenIndex.
        recordLookahead(1, scanDepth);
        return retval;
    }

    /**
     * The scan methods share one protocol. Returning true means a mismatch. Once scanDepth reaches
     * 0 with scanToken at the frontier (scanStart), the stop checks return false, so a pattern
     * that is still matching when the depth runs out counts as a match. This method is the
     * sequence of a combinator form followed by the start of a selector part.
     */
    private final boolean scanTail() {
        if (scanClass()) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        if (scanPairList()) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Matches one kind-13 token.
     */
    private final boolean scanPartA() {
        if (scanNotKind(13)) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Tries a kind-13 token, and on a mismatch rewinds scanToken to try kind 16. Rewinding moves
     * only scanToken, so scanStart and scanDepth keep the furthest point already reached.
     */
    private final boolean scanPartB() {
        Token tk;
        tk = this.scanToken;
        if (scanPartA()) {
            this.scanToken = tk;
            if (scanWord()) {
                return true;
            }
            if (this.scanDepth == 0 &&
                    this.scanToken == this.scanStart) {
                return false;
            }
        } else if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Matches one kind-11 token.
     */
    private final boolean scanMedia() {
        if (scanNotKind(11)) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Matches one kind-10 token through scanDeclaration.
     */
    private final boolean scanPage() {
        if (scanDeclaration()) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Matches a kind-1 token followed by an optional kind 13 or 16. A failed option rewinds
     * scanToken and still counts as a match.
     */
    private final boolean scanSelector() {
        if (scanNotKind(1)) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        // Saves the position so the optional part can be undone on a mismatch.
        Token tk = this.scanToken;
        if (scanPartB()) {
            this.scanToken = tk;
        } else if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Matches one kind-17 token through scanKeyword.
     */
    private final boolean scanCharset() {
        if (scanKeyword()) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Matches kind 16 followed by any number of kind-1 tokens. The loop rewinds and stops at the
     * first token that is not whitespace.
     */
    private final boolean scanCharsetList() {
        if (scanNotKind(16)) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        // Repeats until the depth budget runs out at the frontier; each mismatch rewinds and ends
        // the repetition as a match.
        do {
            Token tk = this.scanToken;
            if (scanEnd()) {
                this.scanToken = tk;
                return false;
            }
        } while (this.scanDepth != 0 ||
                this.scanToken != this.scanStart);
        return false;
    }

    /**
     * Matches one kind-8 token through scanPrefix.
     */
    private final boolean scanSimple() {
        if (scanPrefix()) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Matches one kind-56 token.
     */
    private final boolean scanIdent() {
        if (scanNotKind(56)) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Tries a kind-56 token, and after a mismatch tries kind 11, the two kinds that
     * parseElementName accepts.
     */
    private final boolean scanIdentPair() {
        Token tk;
        tk = this.scanToken;
        if (scanIdent()) {
            this.scanToken = tk;
            if (scanMedia()) {
                return true;
            }
            if (this.scanDepth == 0 &&
                    this.scanToken == this.scanStart) {
                return false;
            }
        } else if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Matches kind 13 followed by any number of kind-1 tokens, the same shape combinator consumes
     * for a '+' without leading space.
     */
    private final boolean scanNext() {
        if (scanNotKind(13)) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        // Zero-or-more loop: a mismatch rewinds and ends the repetition as a match.
        do {
            Token tk = this.scanToken;
            if (scanOptional2()) {
                this.scanToken = tk;
                return false;
            }
        } while (this.scanDepth != 0 ||
                this.scanToken != this.scanStart);
        return false;
    }

    /**
     * Matches one kind-19 token through scanBare.
     */
    private final boolean scanLength() {
        if (scanBare()) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Tries kinds 19, 8, 17 and 10 in turn, rewinding scanToken after each mismatch. These are the
     * kinds that can begin a condition in a selector part.
     */
    private final boolean scanValue() {
        Token tk;
        tk = this.scanToken;
        if (scanLength()) {
            this.scanToken = tk;
            if (scanSimple()) {
                this.scanToken = tk;
                if (scanCharset()) {
                    this.scanToken = tk;
                    if (scanPage()) {
                        return true;
                    }
                    if (this.scanDepth == 0 &&
                            this.scanToken == this.scanStart) {
                        return false;
                    }
                } else if (this.scanDepth == 0 &&
                        this.scanToken == this.scanStart) {
                    return false;
                }
            } else if (this.scanDepth == 0 &&
                    this.scanToken == this.scanStart) {
                return false;
            }
        } else if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Tries the three combinator forms in turn: kind 13 with spaces, kind 16 with spaces, or
     * whitespace with an optional 13 or 16. A true result means none of them fits.
     */
    private final boolean scanClass() {
        Token tk;
        tk = this.scanToken;
        if (scanNext()) {
            this.scanToken = tk;
            if (scanCharsetList()) {
                this.scanToken = tk;
                if (scanSelector()) {
                    return true;
                }
                if (this.scanDepth == 0 &&
                        this.scanToken == this.scanStart) {
                    return false;
                }
            } else if (this.scanDepth == 0 &&
                    this.scanToken == this.scanStart) {
                return false;
            }
        } else if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Matches one or more condition-starting tokens, using the same zero-or-more loop after the
     * first.
     */
    private final boolean scanTerm() {
        if (scanValue()) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        // Each further condition token is optional; a mismatch rewinds and ends the loop as a
        // match.
        do {
            Token tk = this.scanToken;
            if (scanValue()) {
                this.scanToken = tk;
                return false;
            }
        } while (this.scanDepth != 0 ||
                this.scanToken != this.scanStart);
        return false;
    }

    /**
     * Matches one kind-8 token.
     */
    private final boolean scanPrefix() {
        if (scanNotKind(8)) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Delegates to scanIdentPair, the element-name alternative.
     */
    private final boolean scanPair() {
        if (scanIdentPair()) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Matches one kind-16 token.
     */
    private final boolean scanWord() {
        if (scanNotKind(16)) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Matches one kind-10 token.
     */
    private final boolean scanDeclaration() {
        if (scanNotKind(10)) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Tries an element name (kind 56 or 11) first, and otherwise a run of condition tokens, which
     * are the two ways parseSelectorPart can begin.
     */
    private final boolean scanPairList() {
        Token tk;
        tk = this.scanToken;
        if (scanPair()) {
            this.scanToken = tk;
            if (scanTerm()) {
                return true;
            }
            if (this.scanDepth == 0 &&
                    this.scanToken == this.scanStart) {
                return false;
            }
        } else if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Matches one kind-17 token.
     */
    private final boolean scanKeyword() {
        if (scanNotKind(17)) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Matches one kind-1 token as a repetition step inside scanNext.
     */
    private final boolean scanOptional2() {
        if (scanNotKind(1)) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Matches one kind-1 token as a repetition step inside scanCharsetList.
     */
    private final boolean scanEnd() {
        if (scanNotKind(1)) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * Matches one kind-19 token.
     */
    private final boolean scanBare() {
        if (scanNotKind(19)) {
            return true;
        }
        if (this.scanDepth == 0 &&
                this.scanToken == this.scanStart) {
            return false;
        }
        return false;
    }

    /**
     * One record of how far a lookahead reached. The records are chained per slot of
     * lookaheadCalls and reused once their index falls behind tokenIndex.
     */
    static final class LookaheadCall {

        /**
         * Token position up to which the recorded lookahead looked.
         */
        int index;
        /**
         * Token current when the lookahead ran. expect clears it every 101 matches for records
         * already passed.
         */
        Token tokenAt;
        int amount;
        LookaheadCall next;
    }

    // Advances the scan position; true when the scanned token is not of the given kind.
    private final boolean scanNotKind(int kind) {
        // At the frontier each step uses one unit of depth and moves both markers forward, pulling
        // a new token from the source if none is linked yet. Behind the frontier, after a rewind,
        // only scanToken moves, and no depth is used.
        if (this.scanToken == this.scanStart) {
            --this.scanDepth;
            if (this.scanToken.next == null) {
                this.scanToken =
                        this.scanStart =
                        this.scanToken.next =
                        token_source.getNextToken();
            } else {
                this.scanStart =
                        this.scanToken =
                        this.scanToken.next;
            }
        } else {
            this.scanToken = this.scanToken.next;
        }
        // While tracing is set, the distance from token to scanToken is counted and recorded as an
        // expected kind, but only if scanToken lies on the chain from token.
        if (tracing) {
            int i = 0;
            Token tok = token;
            for (i = 0; tok != null && tok != this.scanToken; i++) {
                tok = tok.next;
            }
            if (tok != null) {
                recordExpectedKind(kind, i);
            }
        }
        // True on a mismatch, which matches the return protocol of every scan method.
        return this.scanToken.kind != kind;
    }
    /**
     * Count of tokens consumed through expect and advanceToken since the last ReInit. It is stored
     * into expectedKinds and compared with lookahead records.
     */
    private int tokenIndex;
    /**
     * 95 slots, each holding the tokenIndex at which a particular switch last found no matching
     * case; -1 after ReInit.
     */
    private final int[] expectedKinds = new int[95];
    private final int[] expectedTable1 = {0, 50331650, 50331650, 268435456, 50331650, 50331650, -536212224,
            -536212224, 50331650, 50331650, -267776768, 2, 2, 2, 9437184, 2, 0, 2, 2, 537529600, 128, 2, 537529600, 2,
            537529600, 537529600, 2, 2, 2, 2, 2, 1024, 1024, 2, 0, 512, 2, 0, 2, 2, 0, 512, 2, 0, 2, 2, 4224, 2, 2,
            73728, 2, 73728, 73730, 24576, 2, 2, 0, 512, 2, 0, 128, 2, 2, 656640, 656640, 656640, 656640, 658688, 2048,
            2, 2, 201359360, 2, 1048576, 2, 201359360, 2, 2, 0, 2, 0, 512, 2, 0, 2, 0, 2, 9990272, 4224, 24576, 0,
            9961472, 2, 2, 2};
    private final int[] expectedTable2 = {1, 0, 0, 0, 0, 0, 16777218, 16777218, 0, 0, 16777219, 0,
            0, 0, 0, 0, 16777216, 0, 0, 16777218, 0, 0, 16777218, 0, 16777218, 16777218, 0, 0, 0, 0, 0, 16777216,
            16777216, 0, 16777216, 0, 0, 16777216, 0, 0, 16777216, 0, 0, 16777216, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            16777216, 0, 0, 16777216, 0, 0, 0, 0, 0, 0, 0, 16777216, 16777216, 0, 0, 0, 0, 16777216, 0, 0, 0, 0,
            25165824, 0, 16777216, 0, 0, 16777216, 0, 4, 0, 167772152, 0, 0, 12058608, 167772152, 0, 0, 0};
    private final int[] expectedTable3 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Two chain heads for lookahead records, filled with empty entries by every constructor and
     * ReInit.
     */
    private final LookaheadCall[] lookaheadCalls = new LookaheadCall[2];
    /**
     * Upper-case digits indexed by a value from 0 to 15, used by hexDigit for escapes.
     */
    private final char[] hexDigits = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',
    };
    /**
     * Distinct expected-kind paths. recordExpectedKind compares element by element before adding,
     * so no path is stored twice.
     */
    private Vector seenPaths = new Vector();
    /**
     * Snapshot of the path that recordExpectedKind is about to store.
     */
    private int[] currentPath;
    /**
     * Last kind a failed expect wanted; -1 until the first failure.
     */
    private int expectedKind = -1;
    /**
     * Enables the path recording in scanNotKind; it starts false.
     */
    private boolean tracing = false;
    /**
     * Fixed 100 slots. recordExpectedKind ignores depths of 100 or more, so no write goes past the
     * end.
     */
    private int[] pathBuffer = new int[100];
    /**
     * Number of valid entries in pathBuffer.
     */
    private int pathLength;
    /**
     * Successful expect calls since the last pass that cleared old lookahead records.
     */
    private int lookaheadCount = 0;

    /**
     * Extends or cuts the current path of expected kinds. A depth one past the end appends; any
     * other depth first stores the current path if it is new, then cuts the path to that depth
     * with kind in its last slot. Path [a] at depth 2 becomes [a, k]; depth 1 then stores [a, k]
     * and leaves [k].
     */
    private void recordExpectedKind(int kind, int depth) {
        if (depth >= 100) {
            return;
        }
        if (depth == pathLength + 1) {
            pathBuffer[pathLength++] = kind;
        } else {
            // An empty path has nothing to store and nothing to cut back to, so such calls are
            // dropped.
            if (pathLength == 0) {
                return;
            }
            currentPath = new int[pathLength];
            for (int i = 0; i < pathLength; ++i) {
                currentPath[i] = pathBuffer[i];
            }
            // Linear search over stored paths; a path matches only with the same length and equal
            // kinds at every index.
            boolean found = false;
            for (Enumeration enumerator = seenPaths.elements(); enumerator.hasMoreElements();) {
                int[] p = (int[]) enumerator.nextElement();
                if (p.length == currentPath.length) {
                    found = true;
                    for (int i = 0; i < currentPath.length; ++i) {
                        if (p[i] != currentPath[i]) {
                            found = false;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            }
            if (!found) {
                seenPaths.addElement(currentPath);
            }
            // Depth 0 stores the snapshot but keeps the current path length unchanged.
            if (depth != 0) {
                pathBuffer[(pathLength = depth) - 1] = kind;
            }
        }
    }

    /**
     * Reuses the first record in the chain whose index is not ahead of tokenIndex, or appends a
     * new one if all are ahead. It then stores where the scan stopped: with tokenIndex 10, amount
     * 2 and scanDepth 0 left, index becomes 12.
     */
    private final void recordLookahead(int num, int amount) {
        LookaheadCall temp;
        for (temp = lookaheadCalls[num]; temp.index > tokenIndex; temp = temp.next) {
            if (temp.next == null) {
                temp = (temp.next = new LookaheadCall());
                break;
            }
        }

        temp.index = tokenIndex + amount - scanDepth;
        temp.tokenAt = token;
        temp.amount = amount;
    }
    /**
     * Furthest token the current scan has reached; depth is used up only when moving past it.
     */
    private Token scanStart;
    /**
     * Current scan position, which rewinding alternatives can move back behind scanStart.
     */
    private Token scanToken;
    /**
     * Remaining new tokens the scan may examine; scanNotKind decrements it at the frontier.
     */
    private int scanDepth;
    /**
     * Set by peekKind to the token after token, or null when none was linked yet.
     */
    public Token jj_nt;

    // Consumes the next token, which must be of the given kind.
    private final Token expect(int kind) throws ParseException {
        Token oldToken;
        // A token already linked by a peek or a scan is reused, so each source token is read
        // exactly once.
        if ((oldToken = token).next != null) {
            token = token.next;
        } else {
            token = token.next = token_source.getNextToken();
        }
        // The chain moved, so the cached next kind no longer applies.
        lookaheadKind = -1;
        if (token.kind == kind) {
            tokenIndex++;
            // Every 101st match clears tokenAt in records whose index is behind tokenIndex, then
            // the counter starts again.
            if (++lookaheadCount > 100) {
                lookaheadCount = 0;
                for (int i = 0; i < lookaheadCalls.length; i++) {
                    for (LookaheadCall call = lookaheadCalls[i]; call != null; call = call.next) {
                        if (call.index < tokenIndex) {
                            call.tokenAt = null;
                        }
                    }
                }
            }
            return token;
        }
        // On a mismatch the chain position is restored, so a failed expect consumes nothing and
        // the offending token stays next.
        token = oldToken;
        expectedKind = kind;
        // expect(-1) is how a switch with no fitting case fails; no token kind is -1.
        throw new ParseException(token,
                (kind >= 0 ? SACParserConstants.tokenImage[kind] : "another token") + " required");
    }

    /**
     * Consumes the next token whatever its kind; the recovery methods use it to skip input. Unlike
     * expect, it does not advance lookaheadCount.
     */
    private final Token advanceToken() {
        if (token.next != null) {
            token = token.next;
        } else {
            token = token.next = token_source.getNextToken();
        }
        lookaheadKind = -1;
        tokenIndex++;
        return token;
    }

    /**
     * Index 0 returns the current (already consumed) token, not the next one; index n walks n
     * links, pulling tokens as needed.
     */
    private final Token peekToken(int index) {
        Token t = (lookingAhead) ? scanToken : token;
        for (int i = 0; i < index; ++i) {
            t = (t.next != null) ? t.next : (t.next = token_source.getNextToken());
        }
        return t;
    }

    /**
     * Caches the next kind in lookaheadKind, and every switch reads the cache while it is not -1.
     * Any code that moves token must reset the cache, as expect, advanceToken and the recovery
     * methods do.
     */
    final private int peekKind() {
        return ((lookaheadKind = (jj_nt = token.next) == null ?
                (token.next = token_source.getNextToken()).kind :
                jj_nt.kind));
    }
    /**
     * Encoding used by validateCharset and escapeToken. Only an honoured charset rule changes it,
     * and ReInit does not reset it, so a value set in one parse stays for later parses on the same
     * instance.
     */
    private String charset = CharsetValidate.getDefaultCharset();
    /**
     * Source of tokens; replaced by the token-manager ReInit and re-pointed by the stream ReInit.
     */
    public SACParserTokenManager token_source;
    /**
     * Last consumed token. After ReInit it is an empty head whose next link is filled on first
     * use.
     */
    public Token token;
    /**
     * Cached kind of token.next, or -1 when the next switch must call peekKind.
     */
    private int lookaheadKind;

    // Skips whitespace and comment-delimiter tokens (kinds 1, 24, 25).
    private void skipIgnorable() throws ParseException {

        // Stops at the first token that is not kind 1, 24 or 25, without consuming it.
        loop_22:
        while (true) {
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 1:
                expect(1);
                break;
            case 24:
                expect(24);
                break;
            case 25:
                expect(25);
                break;
            default:
                break loop_22;
            }
        }
    }

    /**
     * Consumes only kind-1 tokens, so kinds 24 and 25 stop it, unlike skipIgnorable.
     */
    private void skipSpace() throws ParseException {

        loop_22:
        while (true) {
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            case 1:
                expect(1);
                break;
            default:
                break loop_22;
            }
        }
    }

    /**
     * Parses declarations up to, but not including, the closing brace.
     */
    private void parseDeclarationBlock() throws ParseException {

        // Whitespace before the first declaration is skipped so the kind check sees its first real
        // token.
        skipSpace();
        switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
        case 14:
        case 56:
            parseDeclaration();
            break;

        default:
            break;
        }
        skipSpace();
        // Runs until kind 0 or kind 6, neither of which is consumed. Separators are consumed one
        // by one, so ";;" between declarations is accepted.
        while (true) {
            switch ((lookaheadKind == -1) ? peekKind() : lookaheadKind) {
            // End of input ends the block quietly; the caller's expect for kind 6 then reports the
            // error.
            case 0:
                return;
            case 6:
                skipSpace();
                return;
            case 56:
                parseDeclaration();
                skipSpace();
                continue;
            case 9:
                expect(9);
                skipSpace();
                continue;
            case 10:
                new StringBuffer("Exception--no property found.").append(
                        "at line ").append(token.beginLine).append(
                        ", column ").append(token.beginColumn);
                // The offending token is not kind 0, 6 or 9, so recoverStatement always consumes
                // at least that token, and the loop keeps making progress.
                recoverStatement();
                continue;
            default:
                new StringBuffer("\"").
                        append(token.next.image).append("\" at line ").
                        append(token.next.beginLine).
                        append(", column ").append(token.next.beginColumn).
                        append(". Was excepting of format of declaration.");
                // Same recovery for any other unexpected token: skip to the next separator or
                // closing brace and continue.
                recoverStatement();
                continue;
            }
        }
    }

    /**
     * 验证字符串能否用样式表的字符集表示
     */
    private void validateCharset(String value) throws ParseException {
        // Encodes and then decodes the value. A character the charset cannot hold is replaced
        // during encoding, so the decoded string differs and the check fails.
        try {
            byte[] bts = value.getBytes(this.charset);
            String newstr = new String(bts, this.charset);
            if (!value.equals(newstr)) {
                throw new Exception();
            }
        } catch (Exception ex) {
            // An unsupported charset name also ends up here, because getBytes throws
            // UnsupportedEncodingException.
            throw new ParseException(token, "invalidate of charset");
        }
    }

    /**
     * 转换Token字符到 Unicode
     * @param token Token
     */
    private void escapeToken(Token token) throws ParseException {
        // Unlike validateCharset, the round-tripped text is not compared with the original; only
        // an unsupported charset makes this fail.
        try { // 判断编码是否符合
            byte[] bts = token.image.getBytes(this.charset);
            String escape = new String(bts, this.charset);
            // Rewrites the token's image in place, so every later reader of this token sees the
            // escaped form.
            token.image = this.escapeString(escape); // 转换到Unicode表示形式
        } catch (Exception ex) {
            // The exception is reported at the parser's current token, not at the token passed in.
            throw new ParseException(this.token, "invalidate of charset");
        }
    }

    /**
     * Unicode表示形式
     * @param inputString string
     * @return string in xml chars(Unicode)
     */
    private final String escapeString(String inputString) {
        // Each non-ASCII char expands to seven characters, so the capacity of twice the length is
        // only a starting size.
        int length = inputString.length();
        // StringBuffer grows as needed when escapes exceed the initial capacity.
        StringBuffer sb = new StringBuffer(length * 2);
        for (int i = 0; i < length; i++) {
            char c = inputString.charAt(i);
            // Tab, line feed, form feed, carriage return, space and backslash are below the
            // printable range or need to stay raw, so they are copied unchanged.
            switch (c) {
            case '\t':
            case '\n':
            case '\f':
            case '\r':
            case ' ':
            case '\\':
                sb.append(c);
                break;
            default:
                /** ASCII 可显字符 */
                if (c >= 32 && c <= 126) {
                    // Printable ASCII from 32 to 126 passes through unchanged.
                    sb.append(c);
                } else {
                    /** 转换为 Unicode */
                    sb.append("\\");
                    // Writes a backslash and six upper-case hex digits from the high nibble down.
                    // A char has 16 bits, so the first two digits are always 0: é (U+00E9) becomes
                    // \0000E9.
                    sb.append(this.hexDigit(c >> 20 & 15));
                    sb.append(this.hexDigit(c >> 16 & 15));
                    sb.append(this.hexDigit(c >> 12 & 15));
                    sb.append(this.hexDigit(c >> 8 & 15));
                    sb.append(this.hexDigit(c >> 4 & 15));
                    sb.append(this.hexDigit(c & 15));
                }
            }
        }
        return sb.toString();
    }

    /**
     * 转换为16进制值
     * @param i
     */
    private char hexDigit(int i) {
        // Masking to 0 to 15 keeps the index within the 16-entry table for any input.
        return hexDigits[i & 15];
    }
}
