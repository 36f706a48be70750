/*
 * Turns XML records into rows of one relation pool, with one handler per mapping rule. The
 * constructor resolves every mapping rule once into a column number, a SQL type, a source path
 * relative to the record and an optional date pattern. Each record then follows the call order
 * startNewRecord, any number of dealNode calls, then apendRecord, which converts the collected
 * text and appends the row. Key fields are filled at record start from a per-thread map of open
 * record keys, which is how a nested record finds the key of its enclosing record; close drops an
 * unfinished record and its map entry.
 */
package com.mirevo.dataservice.relational.datasource.xml;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.swap.RelationPool;
import com.mirevo.dataservice.schema.relational.datasource.xml.IXmlMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlNFKMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelationRule;
import com.mirevo.datatypes.MirevoDate;
import com.mirevo.datatypes.MirevoTime;
import com.mirevo.datatypes.MirevoTimeStamp;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;

import jet.dataengine.api.DSException;

import org.xml.sax.Attributes;

/**
 * Builds the rows of one relation from the XML records of one rule. XMLDataFetchHandler starts a
 * record at each element of the rule's xpath, hands over the text and attributes of every element
 * inside it (by its path relative to the record, "." for the record element itself) and appends
 * the row when the record element closes. A record's key is its number among the records of its
 * xpath, from 1; a nested record's foreign key is the key of the enclosing record it names.
 * Text is converted to the field's type: empty text of a non-text field is NULL; dates, times and
 * timestamps are read by the source's pattern, else as XML Schema writes them.
 */
public class TupleHandler {

    /** The key of the record open at each xpath, shared by the handlers of one parse. */
    private static final ThreadLocal openKeys = new ThreadLocal() {
        // Each thread gets its own map, so parses on different threads never see each other's
        // keys, while the handlers on one thread share it and an inner record's handler can read
        // the key an outer record's handler stored.
        protected Object initialValue() {
            return new HashMap();
        }
    };

    private final XmlTransformToRelationRule rule;
    private final RelationPool pool;
    private final IXmlMappingRule[] rules;
    /**
     * For mapping rule i: the relation column it fills (from 1), that column's java.sql.Types
     * code, its source path relative to the record (null for key rules) and its date pattern (null
     * when there is none).
     */
    private final int[] columns;
    private final int[] types;
    private final String[] relativeSources;
    private final String[] patterns;
    private final TimeZone timeZone;
    private final Locale locale;
    private final String recordXpath;

    /**
     * Values collected for the open record, one per mapping rule; null between records, which
     * makes dealNode and apendRecord do nothing.
     */
    private Object[] values;
    private boolean[] filled;
    /**
     * Number of records this handler has started, which is also the current record's primary key:
     * records get 1, 2, 3 in document order.
     */
    private int count = 0;
    /**
     * The xpath under which the open record's key was stored, removed again when the record is
     * appended or the handler is closed.
     */
    private String openPath;

    /**
     * Error 5870 means a mapping rule names no field of the relation, 5871 that the relation data
     * cannot take appended rows.
     */
    public TupleHandler(XmlTransformToRelationRule rule, IRelationData relationData, TimeZone timeZone,
            Locale locale) throws DSException {
        // Checked first because rows are only ever appended through RelationPool.append.
        if (!(relationData instanceof RelationPool)) {
            throw new DSException(5871, new Object[]{relationData.getName()});
        }
        this.rule = rule;
        this.pool = (RelationPool) relationData;
        // A null time zone or locale falls back to the JVM default, and both are used when dates
        // are parsed.
        this.timeZone = (timeZone != null) ? timeZone : TimeZone.getDefault();
        this.locale = (locale != null) ? locale : Locale.getDefault();
        this.recordXpath = rule.getXmlTransformSource().getXpath();
        JRelationMetaData metaData = relationData.getMetaData();
        rules = rule.getXmlMappingRules();
        columns = new int[rules.length];
        types = new int[rules.length];
        relativeSources = new String[rules.length];
        patterns = new String[rules.length];
        for (int i = 0; i < rules.length; i++) {
            String field = rules[i].getXmlTransformTarget().getTransformDataFieldName();
            // A result below 1 means the relation has no such field, and construction fails at
            // once rather than writing to a wrong column later.
            columns[i] = metaData.findColumn(field);
            if (columns[i] < 1) {
                throw new DSException(5870, new Object[]{field});
            }
            types[i] = metaData.getColumnType(columns[i]);
            // Only simple mapping rules read XML text; key rules leave relativeSources and
            // patterns null, and dealNode skips them by that null.
            if (rules[i] instanceof XmlMappingRule) {
                XmlMappingRule simple = (XmlMappingRule) rules[i];
                relativeSources[i] = relative(simple.getXmlTransformSource().getXpath());
                patterns[i] = simple.getXmlTransformSource().getPattern();
            }
        }
    }

    /**
     * "/a/b/c" under the record "/a/b" is "./c"; a record xpath with "//" is matched by its
     * last step.
     */
    private String relative(String source) {
        String record = recordXpath;
        if (record.indexOf("//") >= 0) {
            // For the record xpath "//item" the step is "/item".
            String step = record.substring(record.lastIndexOf('/'));
            int at = source.lastIndexOf(step);
            // A match counts only when the step ends the source or is followed by '/': for the
            // step "/item" and the source "/a/item/items/x", the last hit at index 7 is followed
            // by 's', so the search goes on, finds index 2 followed by '/', and gives "./items/x".
            while (at >= 0 && !(source.length() == at + step.length() || source.charAt(at + step.length()) == '/')) {
                at = source.lastIndexOf(step, at - 1);
            }
            // A source in which the step never occurs as a whole step is returned unchanged.
            return (at < 0) ? source : "." + source.substring(at + step.length());
        }
        // A source equal to the record xpath becomes ".", and one that does not start with it is
        // returned unchanged.
        return source.startsWith(record) ? "." + source.substring(record.length()) : source;
    }

    public void startNewRecord(String path, Stack attributeStack, Stack depthStack) throws DSException {
        // Count and arrays are renewed for every record, so values of the previous record never
        // carry into this one.
        count++;
        openPath = path;
        values = new Object[columns.length];
        filled = new boolean[columns.length];
        ((Map) openKeys.get()).put(path, new Integer(count));
        // This record's key was stored under its own path just before, so the map holds the keys
        // of every record open on this thread, including this one; for the second record of "/a/b"
        // it holds "/a/b" mapped to 2.
        Map keys = (Map) openKeys.get();
        for (int i = 0; i < rules.length; i++) {
            if (rules[i].getType() == IXmlMappingRule.NODE_PRIMARY_KEY) {
                // The primary key is the record's number: the third record of the xpath gets 3.
                values[i] = new Integer(count);
                filled[i] = true;
            } else if (rules[i].getType() == IXmlMappingRule.NODE_FOREIGN_KEY) {
                // Null when no record of that xpath is open on this thread; the field is marked
                // filled either way, so dealNode never overwrites it.
                values[i] = keys.get(((XmlNFKMappingRule) rules[i]).getSource_xpath());
                filled[i] = true;
            }
        }
    }

    /**
     * Takes the element's text, or an attribute of it, for each field mapped from that path. The
     * first value found for a field is kept.
     */
    public void dealNode(String recordPath, String relativePath, Stack attributeStack, String text) {
        // Calls outside a record, or with no relative path, are ignored.
        if (values == null || relativePath == null) {
            return;
        }
        for (int i = 0; i < rules.length; i++) {
            // Skips fields already filled, so the first matching element wins, and key rules,
            // which have no source path.
            if (filled[i] || relativeSources[i] == null) {
                continue;
            }
            String source = relativeSources[i];
            // A source containing "/@" names an attribute: "./price/@cur" takes attribute cur of
            // the element at "./price".
            int at = source.lastIndexOf("/@");
            if (at >= 0) {
                // The top of attributeStack is taken as the attributes of the element being
                // reported; an absent attribute leaves the field open for a later element.
                if (source.substring(0, at).equals(relativePath) && !attributeStack.isEmpty()) {
                    String value = ((Attributes) attributeStack.peek()).getValue(source.substring(at + 2));
                    if (value != null) {
                        values[i] = value;
                        filled[i] = true;
                    }
                }
            } else if (source.equals(relativePath)) {
                // Text is kept raw and untrimmed; conversion waits for apendRecord.
                values[i] = text;
                filled[i] = true;
            }
        }
    }

    /**
     * Error 5872 means a value cannot be read as its field's type.
     */
    public void apendRecord() throws DSException {
        if (values == null) {
            return;
        }
        // The row is indexed like columns, from 1, so slot 0 stays null and columns no rule maps
        // stay null.
        Object[] row = new Object[pool.getMetaData().getColumnCount() + 1];
        for (int i = 0; i < rules.length; i++) {
            // Only strings are converted: key values are already Integer, and a field that was
            // never found stays null.
            row[columns[i]] = (values[i] instanceof String) ? convert((String) values[i], types[i], patterns[i])
                    : values[i];
        }
        // If a conversion above throws, nothing is appended and values and the open key stay in
        // place until close or the next startNewRecord.
        pool.append(row);
        ((Map) openKeys.get()).remove(openPath);
        // Clearing values ends the record, so further dealNode or apendRecord calls do nothing
        // until the next startNewRecord.
        values = null;
    }

    private Object convert(String text, int type, String pattern) throws DSException {
        // Trimmed text is used for every non-text type, while text columns keep the original
        // spacing.
        String value = text.trim();
        try {
            switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                // Text columns never become NULL: empty text stays an empty string.
                return text;
            default:
                break;
            }
            // Empty or all-blank text of any other type is NULL, for example "  " in an INTEGER
            // column.
            if (value.length() == 0) {
                return null;
            }
            switch (type) {
            // TINYINT and SMALLINT also come back as Integer; text beyond the int range, such as
            // "3000000000", throws NumberFormatException and so error 5872.
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.valueOf(value);
            case Types.BIGINT:
                return Long.valueOf(value);
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.valueOf(value);
            case Types.NUMERIC:
            case Types.DECIMAL:
                return new BigDecimal(value);
            case Types.BIT:
            case Types.BOOLEAN:
                // Only "1" and "true" in any case are true; other text, such as "yes", is false
                // and never an error.
                return Boolean.valueOf(value.equals("1") || value.equalsIgnoreCase("true"));
            case Types.DATE:
                // Dates, times and timestamps use the field's pattern when it has a non-empty one,
                // else the XML Schema form given here.
                return new MirevoDate(millis(value, pattern, "yyyy-MM-dd"));
            case Types.TIME:
                return new MirevoTime(millis(value, pattern, "HH:mm:ss"));
            case Types.TIMESTAMP:
                return new MirevoTimeStamp(millis(value, pattern, "yyyy-MM-dd'T'HH:mm:ss"));
            // Any other SQL type keeps the untrimmed text.
            default:
                return text;
            }
        } catch (NumberFormatException e) {
            throw new DSException(5872, new Object[]{text}, e);
        } catch (ParseException e) {
            throw new DSException(5872, new Object[]{text}, e);
        }
    }

    private long millis(String value, String pattern, String xmlPattern) throws ParseException {
        String use = (pattern != null && pattern.length() > 0) ? pattern : xmlPattern;
        // A new formatter on every call, since SimpleDateFormat holds parse state and is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(use, locale);
        // Text without a zone is read in the handler's time zone, so the same text gives different
        // millisecond values under different zones.
        format.setTimeZone(timeZone);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        format.setLenient(false);
        // DateFormat.parse reads from the start of the text and may stop before its end, so text
        // after a full match is ignored.
        return format.parse(value).getTime();
    }

    public XmlTransformToRelationRule getRule() {
        return rule;
    }

    public void close() {
        values = null;
        // Removing the key again after apendRecord already did changes nothing, since removing an
        // absent key leaves the map as it was.
        if (openPath != null) {
            ((Map) openKeys.get()).remove(openPath);
        }
    }
}
