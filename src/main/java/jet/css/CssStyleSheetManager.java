/*
 * Three sources feed one parse path. getCSSStyleSheet resolves a name to a file and caches the
 * parsed sheet by absolute path and modification time, while readers are parsed again on every
 * call. Every sheet goes through read, which parses with the SAC DOM parser and then validates
 * against the regulation library. The handler methods wrap a sheet's rules in a CSSHandler, and
 * getHandlerOfStyleGroup builds such rules from catalog styles instead of text. The cache tables
 * are touched only inside the synchronized getCSSStyleSheet.
 */
package jet.css;

import com.mirevo.css.dom.CSSRuleListImpl;
import com.mirevo.css.dom.CSSStyleDeclarationImpl;
import com.mirevo.css.dom.CSSStyleRuleImpl;
import com.mirevo.css.dom.CSSStyleSheetImpl;
import com.mirevo.css.parser.CSSDOMParser;
import com.mirevo.css.parser.SelectorListImpl;
import com.mirevo.css.parser.selectors.SelectorFactoryImpl;
import com.mirevo.css.resource.RegulationV8ValidateKit;
import com.mirevo.dom.JCSSProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jet.Env;
import jet.controls.JetProperty;
import jet.report.JetRptObject;
import jet.universe.JetUStyleGroup;
import jet.universe.JetUStyleNode;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * Reads the style sheets (.css files of the style folder, other files or readers), checks them
 * against the regulation library and gives their handlers and the property values they set.
 * A style named "Name&lt;CSS&gt;" or "Name*" is the file Name.css of the style folder. Sheets
 * read from files are kept until the file changes.
 */
public class CssStyleSheetManager {

    /**
     * Case is ignored when this suffix is stripped, but names built from the style folder use it
     * exactly as written.
     */
    private static final String CSS_SUFFIX = "<CSS>";
    private static final CssStyleSheetManager instance = new CssStyleSheetManager();

    /**
     * Maps the absolute file path to the parsed sheet. It pairs with stamps, which holds the
     * modification time the sheet was read at.
     */
    private final Hashtable sheets = new Hashtable();
    private final Hashtable stamps = new Hashtable();

    public static CssStyleSheetManager getCSSStyleSheetManager() {
        return instance;
    }

    /**
     * The styles of the style folder, as "Name&lt;CSS&gt;", sorted.
     */
    public static List getSupportStyleNameList() {
        List names = new ArrayList();
        // A style folder that is unset, missing or cannot be listed gives an empty list.
        String[] files = (Env.stylePath == null) ? null : new File(Env.stylePath).list();
        if (files != null) {
            // Sorted before filtering, so the names come out in case-sensitive file-name order.
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                // The extension is matched in any case, and its four characters are cut off:
                // "Blue.CSS" gives "Blue<CSS>".
                if (files[i].toLowerCase().endsWith(".css")) {
                    names.add(files[i].substring(0, files[i].length() - 4) + CSS_SUFFIX);
                }
            }
        }
        return names;
    }

    /**
     * The file of a style name: its "&lt;CSS&gt;" or "*" suffix dropped, ".css" added, and a
     * relative name placed in the style folder. Null when there is no such file.
     */
    public static String getSuportStyleFullPath(String styleName) {
        if (styleName == null) {
            return null;
        }
        String name = styleName;
        // The <CSS> suffix is matched in any case. Only one suffix is removed, and <CSS> is
        // checked before "*".
        if (name.toLowerCase().endsWith(CSS_SUFFIX.toLowerCase())) {
            name = name.substring(0, name.length() - CSS_SUFFIX.length());
        } else if (name.endsWith("*")) {
            name = name.substring(0, name.length() - 1);
        }
        // For example, "Blue<CSS>" and "Blue*" both become "Blue.css", and "Blue.css" stays as it
        // is.
        if (!name.toLowerCase().endsWith(".css")) {
            name = name + ".css";
        }
        File file = new File(name);
        // A relative name is placed in the style folder when one is set; without a folder it stays
        // relative to the working directory.
        if (!file.isAbsolute() && Env.stylePath != null) {
            file = new File(Env.stylePath, name);
        }
        // Only an existing regular file counts; a directory with that name gives null.
        return file.isFile() ? file.getPath() : null;
    }

    /**
     * Error 210501 means there is no name, 210503 that the sheet cannot be read.
     */
    public synchronized CSSStyleSheet getCSSStyleSheet(String styleSheetName) throws JCSSException {
        if (styleSheetName == null) {
            throw new JCSSException(210501, new String[]{styleSheetName}, null);
        }
        // A name that is itself an existing file is used directly; only otherwise is it treated as
        // a style name.
        File file = new File(styleSheetName);
        if (!file.isFile()) {
            String path = getSuportStyleFullPath(styleSheetName);
            if (path == null) {
                throw new JCSSException(210503, new String[]{styleSheetName}, null);
            }
            file = new File(path);
        }
        // The cache key is the absolute path, so different names for the same file share one
        // entry.
        String key = file.getAbsolutePath();
        Long stamp = new Long(file.lastModified());
        // The cached sheet is reused only while the modification time equals the stored one; any
        // change forces a new read. A file seen for the first time has no stamp, and equals(null)
        // is false.
        if (stamp.equals(stamps.get(key))) {
            return (CSSStyleSheet) sheets.get(key);
        }
        Reader reader = null;
        try {
            // Style files are always decoded as UTF-8.
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            // sheets and stamps are updated together only after a successful parse, so a failed
            // read leaves the previous entry in place.
            CSSStyleSheet sheet = read(reader);
            sheets.put(key, sheet);
            stamps.put(key, stamp);
            return sheet;
        } catch (IOException e) {
            throw new JCSSException(210503, new String[]{styleSheetName}, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // the sheet has been read
                }
            }
        }
    }

    private static CSSStyleSheet read(Reader reader) throws IOException {
        // Parsing comes before validation, and the sheet returned is whatever the regulation check
        // gives back.
        CSSStyleSheet sheet = CSSDOMParser.newInstance().parseStyleSheet(new InputSource(reader));
        return RegulationV8ValidateKit.regulationValidate(sheet);
    }

    /** Null when the file cannot be read. */
    public CSSHandler getHandlerOfCssFile(String fileName) {
        // Any JCSSException, including one for a null name, turns into a null handler.
        try {
            return new CSSHandler(getCSSStyleSheet(fileName).getCssRules());
        } catch (JCSSException e) {
            return null;
        }
    }

    /** Null when the sheet cannot be read. */
    public CSSHandler getHandlerOfReader(Reader reader) {
        // The reader is not closed here; it stays with the caller.
        try {
            return new CSSHandler(read(reader).getCssRules());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A style group of the catalog as a style sheet: each style of the group is a rule for the
     * components its name names, setting the style's properties (its name and description
     * aside). Null when the group is null.
     */
    public CSSHandler getHandlerOfStyleGroup(JetUStyleGroup group) {
        if (group == null) {
            return null;
        }
        // Built in memory with no parsing, then wrapped the same way as a parsed sheet's rules.
        CSSStyleSheetImpl sheet = new CSSStyleSheetImpl();
        CSSRuleListImpl rules = (CSSRuleListImpl) sheet.getCssRules();
        // Only children of type JetUStyleNode become rules, in the order getChildren returns them.
        Vector styles = group.getChildren(JetUStyleNode.class);
        for (int i = 0; i < styles.size(); i++) {
            JetUStyleNode style = (JetUStyleNode) styles.elementAt(i);
            SelectorListImpl selectors = new SelectorListImpl();
            // The style's resource name becomes an element selector with no namespace, so the rule
            // matches components of that name.
            selectors.addSelector(new SelectorFactoryImpl().createElementSelector(null, style.getResourceName()));
            CSSStyleRuleImpl rule = new CSSStyleRuleImpl(sheet, null, selectors);
            CSSStyleDeclarationImpl declarations = new CSSStyleDeclarationImpl(rule);
            // Iterates the names in the style's property table and resolves each through
            // nameToProperty; names with no property are skipped, along with Name and Description.
            for (Enumeration e = style.getProperties().keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                JetProperty property = style.nameToProperty(name);
                if (name.equals("Name") || name.equals("Description") || property == null) {
                    continue;
                }
                try {
                    // Each value goes in as its unit text form.
                    declarations.setProperty(name, property.toUnitString(), "");
                } catch (DOMException notAValue) {
                    // a value CSS cannot read is left out
                }
            }
            // The declarations are attached after every property is added; a style with none still
            // gives a rule with an empty block.
            rule.setStyle(declarations);
            rules.add(rule);
        }
        return new CSSHandler(rules);
    }

    public Hashtable getDeclarationModifyedFromStyleSheet(Reader reader, JetRptObject object, boolean isView)
            throws JCSSException {
        try {
            // A reader's sheet is never cached; it is parsed and validated on every call.
            return getDeclarationModifyedFromStyleSheet(read(reader), object, isView);
        } catch (IOException e) {
            // The reader's toString is the only name available for the error's argument.
            throw new JCSSException(210503, new String[]{String.valueOf(reader)}, e);
        }
    }

    public Hashtable getDeclarationModifyedFromStyleSheet(String styleSheetName, JetRptObject object, boolean isView)
            throws JCSSException {
        // Goes through the file cache, so repeated calls for an unchanged file parse it only once.
        return getDeclarationModifyedFromStyleSheet(getCSSStyleSheet(styleSheetName), object, isView);
    }

    /**
     * The values the sheet sets on the object, and with isView on every object below it: each
     * property object to the CSS text of its value.
     */
    public Hashtable getDeclarationModifyedFromStyleSheet(CSSStyleSheet sheet, JetRptObject object, boolean isView) {
        Hashtable result = new Hashtable();
        // Builds a new handler for each call. The result maps JetProperty objects, not names, to
        // CSS text.
        CSSHandler handler = new CSSHandler(sheet.getCssRules());
        collect(handler, object, isView, result);
        return result;
    }

    private static void collect(CSSHandler handler, JetRptObject object, boolean recursive, Hashtable result) {
        // Both kinds of declaration a handler may return are reduced to a name and a CSS text;
        // anything else is skipped.
        Collection declarations = handler.getDeclareations(object);
        for (Iterator it = declarations.iterator(); it.hasNext();) {
            Object declaration = it.next();
            String name;
            String value;
            if (declaration instanceof JCSSProperty) {
                name = ((JCSSProperty) declaration).getName();
                value = ((JCSSProperty) declaration).getValue().getCssText();
            } else if (declaration instanceof JetProperty) {
                name = ((JetProperty) declaration).getName();
                value = ((JetProperty) declaration).toUnitString();
            } else {
                continue;
            }
            // The name is resolved on this object, so a declaration for a property the object
            // lacks is dropped. Keys are property objects, so different objects never overwrite
            // each other's entries; for the same property, the last declaration met wins.
            JetProperty property = object.nameToProperty(name);
            if (property != null && value != null) {
                result.put(property, value);
            }
        }
        // Only the first call's flag matters, since below the top object the walk always recurses
        // through the whole subtree. Children that are not JetRptObject are neither collected nor
        // descended into.
        Vector children = recursive ? object.getChildren() : null;
        for (int i = 0; children != null && i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetRptObject) {
                collect(handler, (JetRptObject) children.elementAt(i), true, result);
            }
        }
    }
}
