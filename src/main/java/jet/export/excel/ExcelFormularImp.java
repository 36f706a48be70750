/*
 * Turns report summary fields into spreadsheet formula records that reference the detail cells
 * they summarize, and falls back to plain number or blank records when no formula can be built.
 * registerFormular walks each page and caches, per summary template, its column, function and
 * scope. Group begin and end tags then open and close formula collectors, while detail rows extend
 * row ranges and summary cells are queued against those collectors. The columned flag chooses
 * between a path that records cell coordinates directly and one that keys areas by Cell objects
 * until their rows are known. Tables and subreports keep their own formula tables, group depth and
 * group stack, swapped per template through savedStates, and getFormulars builds the records
 * grouped by sheet index.
 */
package jet.export.excel;

import com.mirevo.util.JRLog;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.CTGridInfo;
import jet.datastream.Communicator;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSGroup;
import jet.datastream.DSPage;
import jet.datastream.DSReference;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.excel.v7x.xlsAffix.Cell;
import jet.export.excel.v7x.xlsAffix.Column;
import jet.export.excel.v7x.xlsAffix.ImageLink;
import jet.export.util.CCUtil;
import jet.export.util.ImageEngine;
import jet.report.xls.BLabel;
import jet.report.xls.BNumber;
import jet.report.xls.Blank;
import jet.report.xls.ChartLocInfo;
import jet.report.xls.Formula;
import jet.report.xls.FormulaInfo;
import jet.report.xls.GlobalWorksheet;
import jet.util.Containable;

/**
 * Generates ms formulas for number and summary fields.
 *
 * @see FormulaInformation
 */
public class ExcelFormularImp implements ExcelFormular {

    /**
     * Slot indices into the three-element summary array built by resolveSummary: FUNC_IDX selects
     * the upper-cased column name, SUMMARY_IDX the function name and SCOPE_IDX the scope, which is
     * a group name plus any suffix.
     */
    private static int FUNC_IDX = 0;
    private static int SUMMARY_IDX = 1;
    private static int SCOPE_IDX = 2;

    /** whether is Columned or not */
    private boolean columned;

    /** result of the last sub summary check */
    private boolean subSummary;

    /** base index passed to the columns when creating excel records */
    private int baseIndex;

    /**current templete*/
    private Object currentTemplate = null;

    /** current group depth */
    private int groupDepth;

    /**
     * Character encoding handed to Column and BLabel when text records are built; initOptions sets
     * it to UTF-8 when the constructor receives null.
     */
    private String encoding;

    /**This Hashtable contains all parameters.*/
    private Hashtable paramsMap;

    /**
     * Formula information keyed by column*scope*function.
     */
    private Hashtable formulaInfos = new Hashtable();

    /**
     * Column name ====&gt; groups (scopes) which have summaries on this column.
     */
    private Hashtable columnGroups = new Hashtable();

    /**
     * Group name ====&gt; (column name ====&gt; function names) for summaries
     * which are not in tables or subreports.
     */
    private Hashtable groupColumns = new Hashtable();

    /**
     * Column name ====&gt; (scope ====&gt; list of FormulaInformation).
     */
    private Hashtable formulasByColumn = new Hashtable();

    /**
     * Group name ====&gt; (column name ====&gt; function names) for summaries
     * in tables and subreports.
     */
    private Hashtable columnsByName = new Hashtable();

    /** The tree of saved groups and formulaByColumns for subreport and table;*/
    private Hashtable savedStates = new Hashtable();

    /** Summary key ====&gt; (sheet index ====&gt; blanks) for summaries in crosstab bodies. */
    private Hashtable functionBuckets;

    /** The tree of cell and FormulaInformation. Temporaly use FormulaInformation to
     * put cell (the value is not double) and summary function.and multiple formulas
     */
    private Hashtable cellFormulas;

    /** The tree <Cell - formulaInfomation> which don't sure need treat as formules.*/
    private Hashtable pendingCells = new Hashtable();

    /** Template ====&gt; "true" when all its groups are closed, else "false". */
    private Hashtable processedFlags;

    /** local for number*/
    private Locale locale;

    /** Globle worksheet.*/
    private GlobalWorksheet worksheet;

    /**
     * Passed to every Column built for a summary cell, which turns the field into either a
     * Blank-family record or an ImageLink.
     */
    private ImageEngine imageEngine;

    /**
     * The result tree: sheet index ====&gt; list of excel records.
     */
    private Hashtable resultsByIndex = new Hashtable(1);

    /** communicator*/
    private Communicator communicator;

    private boolean freed;

    /** whether any summary formula exists */
    private boolean summaryEnabled;

    /** template ====&gt; whether it has summary information */
    private Map templateSummarized = new HashMap(15);


    /**
     * One GroupInfo per open group: begin tags push and end tags pop, so an end tag recovers the
     * suffix its begin tag appended to the group name. enterTemplate replaces it per template and
     * savedStates keeps each template's stack.
     */
    private Stack groupStack = new Stack();

    /**
     * Shared entry pushed for groups that begin without a suffix; its suffix is null, so the
     * matching end tag leaves the group name unchanged. enterTemplate also places it at the bottom
     * of each new template's stack.
     */
    private GroupInfo emptyGroup = new GroupInfo(null);

    /**
     * Crate a object to add sum formula of detail to excel object.
     *
     * @param _baseIndex excel base index
     */
    public ExcelFormularImp(Communicator communicator, GlobalWorksheet worksheet,
                            int _baseIndex, String _encoding, Locale _locale, ImageEngine imageEngine) {
        // The parameter table comes from the communicator; resolveSummary later uses it to swap a
        // scope name for a parameter value.
        this.imageEngine = imageEngine;
        this.communicator = communicator;
        this.paramsMap = communicator.getparamsSting();
        this.worksheet = worksheet;
        this.baseIndex = _baseIndex;
        initOptions(_encoding, _locale);
    }

    /**
     * Get all ms formulars
     *
     * @return the ms formulas. The key is the Integer sheet index and the value is a list of records.
     */
    public Hashtable getFormulars() {
        // Each call runs buildResults again, which appends to the same per-sheet lists; the
        // saved-state part runs only on the first call because buildResults sets savedStates to
        // null.
        buildResults();
        return resultsByIndex;
    }

    private void initOptions(String encoding, Locale locale) {
        // Null arguments fall back to UTF-8 and the JVM default locale, so the Column objects
        // built later in this class never receive a null encoding or locale.
        if (encoding == null) {
            this.encoding = "UTF-8";
        } else {
            this.encoding = encoding;
        }

        if (locale == null) {
            this.locale = Locale.getDefault();
        } else {
            this.locale = locale;
        }
    }

    /**
     * set isColumned
     */
    public void setIsColumned(boolean isColumned) {
        // When true, getSummary writes formulas at group end and treatSubSummary and treadSummary
        // do their work; when false those three write nothing and parentBackground starts looking
        // up container backgrounds.
        this.columned = isColumned;
    }


    /**for sum formulars; registers the summaries of a page. */
    public void registerFormular(DSPage dspage) {
        // Top-level objects are processed with inTable false and subIdx -1, so summaries found
        // directly on the page go to formulaInfos, columnGroups and groupColumns; references are
        // unwrapped first and hidden or non-exported objects are skipped.
        for (int i = 0; i < dspage.size(); i++) {
            JRObjectResult result = unwrapReference(dspage.getObject(i));
            if (isPrintable(result)) {
                this.processObject(result, false, -1);
            }
        }
    }

    private void processTable(DSTableObject table) {
        // Switches the per-template state to this table before its children register, saving the
        // previous template's tables under that template.
        enterTemplate(table);

        Object nowTemp = templateOf(table);

        List children = table.getChildren();
        // hasGroup is overwritten for each child, so after the loop it only tells whether the last
        // child was a group tag that brought the depth back to zero.
        boolean hasGroup = false;
        int subIdx = table.getSubIdx();

        for (int i = 0; i < children.size(); i++) {
            JRObjectResult child = unwrapReference((JRObjectResult) children.get(i));
            hasGroup = checkGroupDepth(child, true);
            if (isPrintable(child)) {
                // Children register with inTable true and the table's sub index, so their
                // summaries go to formulasByColumn and columnsByName and the communicator is asked
                // with that index.
                this.processObject(child, true, subIdx);
            }
        }
        // Once a template is flagged "true", later enterTemplate calls for it return early without
        // restoring its saved tables.
        if (hasGroup) {
            //all groups of this template are closed
            processedFlags.put(nowTemp, "true");
        }
    }

    /**
     * Keeps one set of per-template tables active at a time: columnsByName, formulasByColumn,
     * groupDepth and groupStack. On a template change the current set is saved under the old
     * template; a template seen before gets its saved set back, a new one gets empty tables, depth
     * 0 and a stack holding emptyGroup, and is flagged "false". Entering the already active
     * template does nothing.
     */
    private void enterTemplate(JRObjectResult tableObj) {
        if (processedFlags == null) {
            processedFlags = new Hashtable(2);
        }
        Object nowTemp = templateOf(tableObj);
        if (this.currentTemplate == null || !this.currentTemplate.equals(nowTemp)) {
            if (this.currentTemplate != null) {
                //Save current state to savedStates map.
                saveState();
            }
            /**Template seen before, restore its saved information*/
            if (processedFlags.containsKey(nowTemp)) {
                // A template whose groups all closed returns here after the old state was saved
                // but before currentTemplate changes, so the previous template's tables stay
                // active.
                if ("true".equalsIgnoreCase((String) processedFlags.get(nowTemp))) {
                    return;
                }

                // The saved list holds, in order, columnsByName, formulasByColumn, the group depth
                // as an Integer and the group stack, the order saveState writes them in.
                List savedState = (List) savedStates.get(nowTemp);
                this.columnsByName = (Hashtable) savedState.get(0);
                this.formulasByColumn = (Hashtable) savedState.get(1);
                this.groupDepth = ((Integer) savedState.get(2)).intValue();
                this.groupStack = (Stack) savedState.get(3);
            } else {
                /**Init this table's information*/
                this.columnsByName = new Hashtable();
                this.formulasByColumn = new Hashtable();
                this.groupDepth = 0;
                processedFlags.put(nowTemp, "false");
                this.groupStack = new Stack();
                // The new stack starts with emptyGroup below the first real group entry.
                this.groupStack.push(emptyGroup);
            }
            this.currentTemplate = nowTemp;
        }
    }

    //for sum formulars; be careful for table
    private Object templateOf(JRObjectResult result) {
        // The template object is the key for savedStates, processedFlags and the currentTemplate
        // comparisons, so all results sharing a template share one summary state.
        return result.getTemplate();
    }

    //for number formulars;
    private void processContainer(DSContainer container, boolean inTable, int subIdx) {
        // Recurses into every printable child, passing inTable and subIdx through unchanged, so
        // fields in containers nested inside a table still register as table summaries.
        List children = null;
        JRObjectResult rtmp = null;
        children = container.getChildren();
        for (int i = 0, size = children.size(); i < size; i++) {
            rtmp = unwrapReference((JRObjectResult) children.get(i));
            if (isPrintable(rtmp)) {
                this.processObject(rtmp, inTable, subIdx);
            }
        }
    }

    /**
     * Builds spreadsheet column letters from a zero-based index: 0 gives "A", 25 gives "Z", 26
     * gives "AA" (q is 1, giving 'A', and 26 % 26 is 0, giving 'A'), 30 gives "AE". At most two
     * letters are produced.
     */
    private String columnLetters(int col) {
        int q = col / 26;
        char c[] = new char[1];
        if (q == 0) {
            c[0] = (char) (col % 26 + 65);
        } else {
            c = new char[2];
            c[0] = (char) (q + 64);
            c[1] = (char) (col % 26 + 65);
        }
        return new String(c);
    }

    /**
     * Same walk as processTable, for subreport results: switches to the subreport template's
     * state, counts group depth over its children and registers their summaries with the
     * subreport's sub index.
     */
    private void processSubReport(DSSubReport subreport) {
        enterTemplate(subreport);

        Object nowTemp = templateOf(subreport);

        List children = subreport.getChildren();
        boolean hasGroup = false;
        int subIdx = subreport.getSubIdx();

        for (int i = 0; i < children.size(); i++) {
            JRObjectResult child = unwrapReference((JRObjectResult) children.get(i));
            hasGroup = checkGroupDepth(child, true);
            if (isPrintable(child)) {
                this.processObject(child, true, subIdx);
            }
        }

        // As in processTable, only the depth check on the last child decides whether the template
        // is flagged closed.
        if (hasGroup) {
            //all groups of this template are closed
            processedFlags.put(nowTemp, "true");
        }

    }

    private void processObject(JRObjectResult objResult, boolean inTable, int subIdx) {
        int type = objResult.getObjectType();
        if ((type & 0x20) == 32) {
            switch (type) {
                case 33:
                case 37:
                case 45:
                    processSubReport((DSSubReport) objResult);
                    break;
                case 262179:
                    processTable((DSTableObject) objResult);
                    break;
                default:
                    processContainer((DSContainer) objResult, inTable, subIdx);
            }
        } else if ((type & 0x100) == 256 && ((DSField) objResult).getStartLine() == 0) {
            if (objResult instanceof DSDBField) {
                processDbField((DSDBField) objResult, inTable, subIdx);
            }
        } else if (objResult instanceof DSContainer) {
            processContainer((DSContainer) objResult, inTable, subIdx);
        } else if ((type & 0x100) != 256) {
            //Which type isn't treated currently, adds to log
            if (JRLog.isAd()) {
                JRLog.print("Now, Can not treat this object : " + objResult + " type is : " + type
                        + " When export to excel for formular");
            }
        }
    }

    //for number formulars
    //only for summary DSDBField
    private void processDbField(DSDBField dbField, boolean inTable, int subIdx) {
        // Only type 258 fields are considered, and only when the communicator reports summary
        // information for their template; registering one also turns summaryEnabled on, which
        // treadSummary checks.
        if (dbField.getObjectType() == 258) {
            if (this.resolveSummary(dbField, subIdx)) {
                this.summaryEnabled = true;
                // register
                String[] info = summaryParts(dbField);
                // funcName comes from the SUMMARY_IDX slot and fldName from the FUNC_IDX slot, as
                // filled by resolveSummary.
                String funcName = info[SUMMARY_IDX];
                String fldName = info[FUNC_IDX];
                String dimName = info[SCOPE_IDX];
                FormulaInformation formination = null;
                Hashtable dims = null;
                Vector functions = null;

                // Inside a table or subreport only empty-scope summaries create a
                // FormulaInformation here, under formulasByColumn[column][""]. Scoped ones are
                // created when their group begins, in getNotColumnedSubSum or getSubRSum, from the
                // columnsByName entry registered below.
                if (inTable) { //in table or subreport; formulasByColumn

                    if (dimName.length() == 0) {
                        if (this.formulasByColumn.get(fldName) == null) {
                            dims = new Hashtable();
                            functions = new Vector();
                            formination = new FormulaInformation(-1, -1, -1, 0, 15, funcName);
                            functions.addElement(formination);
                            dims.put(dimName, functions);
                            this.formulasByColumn.put(fldName, dims);
                        } else { // make sure just one function
                            dims = (Hashtable) this.formulasByColumn.get(fldName);
                            FormulaInformation pro = new FormulaInformation(-1, -1, -1, 0, 15, funcName);
                            functions = (Vector) dims.get(dimName);
                            if (functions == null) {
                                functions = new Vector();
                                functions.addElement(pro);
                                dims.put(dimName, functions);
                                formulasByColumn.put(fldName, dims);
                            } else {
                                if (!functions.contains(pro)) {
                                    functions.addElement(pro);
                                    dims.put(dimName, functions);
                                    formulasByColumn.put(fldName, dims);
                                }
                            }
                        }
                    }
                } else { //columnsByName = groupColumns; formulaInfos = columnGroups

                    // Outside tables the key is column*scope*function: column AMOUNT, scope REGION
                    // and function Sum give "AMOUNT*REGION*Sum". An existing entry is kept, so
                    // repeated summary fields of one template share one FormulaInformation.
                    String iden = fldName + '*' + dimName + '*' + funcName;
                    formination = (FormulaInformation) this.formulaInfos.get(iden);
                    if (formination == null) {
                        formination = new FormulaInformation(-1, -1, -1, 0, 15, funcName);
                        this.formulaInfos.put(iden, formination);
                    }
                    // An empty scope never sees a group begin tag, so its "" scope is put into
                    // columnGroups now; named scopes are added by getSummary when their group
                    // begins.
                    if (dimName.length() == 0) {
                        functions = (Vector) this.columnGroups.get(fldName);
                        if (functions == null) {
                            functions = new Vector();
                            functions.addElement(dimName);//be empty string here
                            this.columnGroups.put(fldName, functions);
                        } else { // make sure just one function
                            if (!functions.contains(dimName)) {
                                functions.addElement(dimName);
                                this.columnGroups.put(fldName, functions);
                            }
                        }
                    }
                }
                // Every registered summary is also recorded as group, column and function, in
                // columnsByName for tables and subreports and in groupColumns otherwise, so the
                // group handlers and addAreasForGroups can find which functions apply.
                registerGroupColumn(dimName, funcName, fldName, inTable);
            }
        }
    }

    /**
     * Returns three parts of summary: column name, function and scope
     */
    private String[] summaryParts(DSDBField field) {
        // Returns the cached array indexed by FUNC_IDX, SUMMARY_IDX and SCOPE_IDX; an entry exists
        // only after resolveSummary found summary information for the field's template, otherwise
        // the lookup yields null.
        return (String[]) this.summaryByTemplate.get(field.getTemplate());
    }

    /**
     * A tree relationship between template objects ( <code>DSTemplatible</code> )
     * and list of parts of summaries corresponded to those objects.
     * In other words, contains such information :<br>
     * TemplateObject -> [ColumnName, Function, Scope]
     */
    private Hashtable summaryByTemplate = new Hashtable();

    /**
     * Reads the cache filled by resolveSummary without asking the communicator, so a template
     * never resolved during registration counts as not summarized.
     */
    private boolean isSummarized(DSDBField field) {
        DSTemplatible template = field.getTemplate();
        Object cached = templateSummarized.get(template);
        if (cached == null) {
            return false;
        }
        return ((Boolean) cached).booleanValue();
    }

    /** Keys of the summary information returned by the communicator. */
    private Integer columnKey = new Integer(0);
    /**
     * Keys of the table returned by getFldSummaryInfo: 0 column, 1 function, 2 scope and 3 an
     * optional scope suffix.
     */
    private Integer summaryKey = new Integer(1);
    private Integer scopeKey = new Integer(2);
    private Integer suffixKey = new Integer(3);

    /**
     * Asks the communicator once per template and caches the answer in templateSummarized; a null
     * table means not summarized. For a summarized template the column and scope are upper-cased,
     * the scope is swapped for the parameter of that name when paramsMap has one, and the suffix
     * is appended. Example: scope "region" becomes "REGION"; if paramsMap maps REGION to "STATE"
     * the scope is "STATE", and suffix "1" makes it "STATE1".
     */
    private boolean resolveSummary(DSDBField field, int sheetIdx) {
        DSTemplatible template = field.getTemplate();
        Object cached = templateSummarized.get(template);
        boolean summarized;

        if (cached == null) {
            // sheetIdx here is the subIdx handed down from processObject, -1 for fields directly
            // on a page.
            Hashtable templateInfo = this.communicator.getFldSummaryInfo(sheetIdx, field.getTemplateIndex());
            if (templateInfo != null) {
                summarized = true;
                // Cache summarized template info
                String[] info = new String[3];
                info[SUMMARY_IDX] = (String) templateInfo.get(summaryKey);
                info[FUNC_IDX] = (String) templateInfo.get(columnKey);
                info[FUNC_IDX] = info[FUNC_IDX].toUpperCase();
                String scope = (String) templateInfo.get(scopeKey);
                scope = scope.toUpperCase();
                // The parameter lookup uses the already upper-cased scope as its key.
                if (paramsMap != null && paramsMap.get(scope) != null) {
                    scope = (String) paramsMap.get(scope);
                }
                String sufix = (String) templateInfo.get(suffixKey);
                if (sufix != null && sufix.length() != 0) {
                    scope += sufix;
                }
                info[SCOPE_IDX] = scope;
                this.summaryByTemplate.put(template, info);
            } else {
                summarized = false;
            }
            templateSummarized.put(template, new Boolean(summarized));
        } else {
            summarized = ((Boolean) cached).booleanValue();
        }

        return summarized;
    }

    /**
     * Handles the begin and end of a group for summaries which are not
     * in tables or subreports. If summaries don't exist yet, doesn't do anything.
     */
    public void getSummary(JRObjectResult group, int sheetIdx) {
        // Handles a group tag, chosen by the mask test on the type code, for page-level summaries.
        // Begin (flag -1) pushes a GroupInfo and opens fresh collectors; end (flag 1) pops it,
        // closes the collectors and, in columned mode, writes their records to sheetIdx. Begin and
        // end tags must pair, because the end tag takes its suffix from the popped entry.
        if ((group.getObjectType() & 0x2c) == 44) {
            DSGroup _group = (DSGroup) group;
            String groupName = _group.getName();
            GroupInfo groupInfo;
            if (_group.getFlag() == -1) {
                String suffix = _group.getBeginSpecialFInfo();
                if (suffix != null && suffix.length() != 0) {
                    groupInfo = new GroupInfo(suffix);
                    this.groupStack.push(groupInfo);
                    // The suffix becomes part of the group name, so one group with different
                    // suffixes keeps separate groupColumns, columnGroups and formulaInfos entries.
                    groupName = groupName + suffix;
                } else {
                    this.groupStack.push(this.emptyGroup);
                }
                // Groups without registered page-level summaries stop here, after the push, so the
                // matching end tag still has an entry to pop.
                if (this.groupColumns.get(groupName) == null) {  // one group use include many columns
                    return;
                }
                Hashtable columnNames = (Hashtable) this.groupColumns.get(groupName);
                Enumeration all = columnNames.keys();
                String fldName;
                String funcName;

                Vector dims;

                String dimName;
                Vector functions;

                while (all.hasMoreElements()) { //columnName
                    fldName = (String) all.nextElement();

                    // Marks this group as open for the column, so addAreasForGroups and
                    // addCellToGroups add the column's detail rows to this group's formulas.
                    dims = (Vector) this.columnGroups.get(fldName);
                    if (dims == null) {
                        dims = new Vector();
                        dims.addElement(groupName);
                        this.columnGroups.put(fldName, dims);
                    } else {
                        if (!dims.contains(groupName)) {
                            dims.addElement(groupName);
                            this.columnGroups.put(fldName, dims);
                        }
                    }
                    functions = (Vector) columnNames.get(fldName);
                    for (int i = 0; i < functions.size(); i++) {
                        funcName = (String) functions.elementAt(i);
                        dimName = keyOf(fldName, groupName, funcName);
                        // Each begin replaces the formula entry with a fresh one holding only the
                        // -1 placeholder coordinate and no areas, so each group instance covers
                        // only its own rows.
                        this.formulaInfos.put(dimName, new FormulaInformation(-1, -1, -1, 0, 15, funcName));
                    }
                }
            } else if (_group.getFlag() == 1) {
                // The pop happens before the lookup so the stack stays balanced even when the
                // group has nothing registered.
                GroupInfo groupInfo1 = (GroupInfo) this.groupStack.pop();
                String sfix = groupInfo1.suffix;
                if (sfix != null) {
                    groupName = groupName + sfix;
                }
                if (this.groupColumns.get(groupName) == null) {
                    return;
                }
                Hashtable columnNames = (Hashtable) this.groupColumns.get(groupName);
                Enumeration all = columnNames.keys();

                String fldName;
                String dimName;

                Vector functions;
                Vector dims;

                while (all.hasMoreElements()) { //columnName
                    fldName = (String) all.nextElement();

                    dims = (Vector) this.columnGroups.get(fldName);

                    // Removing the group from columnGroups stops further rows being added to its
                    // formulas; the column's entry goes once no group is open for it.
                    if (dims.contains(groupName)) {
                        dims.remove(groupName);
                        if (dims.size() == 0) {
                            this.columnGroups.remove(fldName);
                        }

                        functions = (Vector) columnNames.get(fldName);
                        for (int i = 0; i < functions.size(); i++) {
                            dimName = keyOf(fldName, groupName, (String) functions.elementAt(i));
                            // The formula entry is removed here, so buildResults does not emit it
                            // a second time.
                            FormulaInformation proce = (FormulaInformation) this.formulaInfos.remove(dimName);
                            if (proce != null && this.columned) { //Columned

                                // When formulaText gives null (no areas, a Cell key, more than 30
                                // ranges or an unmapped function), each coordinate gets a BNumber
                                // with the stored value; coordinates with row or column -1 are the
                                // unfilled placeholder and are skipped.
                                String formula = formulaText(proce); //one function one column
                                int size = proce.getCoorSize();
                                if (formula == null) {
                                    for (int ii = 0; ii < size; ii++) {
                                        int r = proce.getCoordinate()[ii][0];
                                        int c = proce.getCoordinate()[ii][1];
                                        if (r == -1 || c == -1) {
                                            continue;
                                        }
                                        this.addResult(new BNumber(r, c, proce.getCoordinate()[ii][2], proce.getVale()), sheetIdx);
                                    }
                                } else {
                                    for (int ii = 0; ii < size; ii++) {
                                        if (proce.getCoordinate()[ii][0] == -1 || proce.getCoordinate()[ii][1] == -1) {
                                            continue;
                                        }
                                        this.addResult(new Formula(proce.getCoordinate()[ii][0], proce.getCoordinate()[ii][1], proce.getCoordinate()[ii][2], 0, (short) 1, formula), sheetIdx);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends a record to the list for sheetIdx in resultsByIndex, creating the list on first use;
     * records keep their insertion order per sheet.
     */
    private void addResult(Object result, int sheetIdx) {
        Integer completeidx = new Integer(sheetIdx);
        ArrayList temp;
        if (resultsByIndex.containsKey(completeidx)) {
            temp = (ArrayList) resultsByIndex.get(completeidx);
        } else {
            temp = new ArrayList(5);
            resultsByIndex.put(completeidx, temp);
        }
        temp.add(result);
    }

    /**
     * This method will always return non-reference
     * result
     */
    private JRObjectResult unwrapReference(JRObjectResult result) {
        JRObjectResult _result = result;
        int type = _result.getObjectType();

        // Follows chains of type 8192 results, read as DSReference, to the data they point to and
        // stops at the first non-reference; a reference whose data is a DSChartPlatform is
        // returned itself.
        while ((type == 8192) && !(((DSReference) _result).getRefData() instanceof DSChartPlatform)) {
            _result = ((DSReference) _result).getRefData();
            type = _result.getObjectType();
        }

        return _result;
    }

    /**
     * Non-JRVisiableResult objects never take part. Subreports (33, 37, 45) marked as error and
     * types 36, 40, 71, 262178 and 262181 are excluded; the rest count when not Invisible, and a
     * non-null export-to-XLS flag then has the final say. An invisible object stays excluded even
     * if its export flag is true.
     */
    private boolean isPrintable(JRObjectResult result) {
        boolean flag = result instanceof JRVisiableResult;
        boolean invisibleFlag;
        int type = result.getObjectType();
        if (flag) {
            switch (type) {
                case 33:
                case 37:
                case 45: {
                    DSSubReport subreport = (DSSubReport) result;
                    if (subreport.isError()) {
                        return false;
                    }
                    break;
                }

                case 36:
                case 40:
                case 71:
                case 262178:
                case 262181: {
                    return false;
                }
            }
            invisibleFlag = this.isVisible(result);
            Boolean export = exportFlag(result);
            if (invisibleFlag && export != null) {
                invisibleFlag = export.booleanValue();
            }
            return invisibleFlag;
        }
        return flag;
    }

    private boolean isVisible(JRObjectResult result) {
        // True unless the object's Invisible property is set.
        return !CCUtil.getBooleanPropertyByName(result, "Invisible");
    }

    /** Tracks the group depth; returns true when it goes back to zero at a group */
    private boolean checkGroupDepth(JRObjectResult tag, boolean finded) {
        // Only type 44 results change the depth: flag -1 adds one, flag 1 subtracts one. The
        // result is true for any type 44 result that leaves the depth at 0, so begin, begin, end,
        // end gives false, false, false, true; other children give false.
        if (tag.getObjectType() == 44) {
            int flag = ((DSGroup) tag).getFlag();
            if (flag == -1) {
                groupDepth++;
            } else if (flag == 1) {
                groupDepth--;
            }
            if (groupDepth == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Columned-mode handling of a type 258 field in a table or subreport. A non-summarized field
     * in a table cell adds its row to the areas of every formula on its column and returns false.
     * A summarized one is matched by function name, ignoring case, in
     * formulasByColumn[column][scope]; a Blank record is queued on that formula with the sheet
     * index for getSubRSum or emitSavedObjects, an image record is written now, and true is
     * returned.
     */
    public boolean treatSubSummary(JRObjectResult result, int line, int col, int sheetIdx) throws JRStopEngineException {
        if (result == null) {
            return false;
        }
        if (this.columned && result instanceof DSDBField && result.getObjectType() == 258) {

            if (!this.isSummarized((DSDBField) result)) {
                if (isInTableCell(result)) {
                    this.addAreaForField((DSDBField) result, line, col, sheetIdx);
                }
                return false;
            }


            String[] info = summaryParts((DSDBField) result);
            String funcName = info[ExcelFormularImp.SUMMARY_IDX];
            String fldName = info[ExcelFormularImp.FUNC_IDX];
            String dimName = info[ExcelFormularImp.SCOPE_IDX];

            Hashtable dims = (Hashtable) formulasByColumn.get(fldName);
            if (dims != null) {
                Vector formuVect = (Vector) dims.get(dimName);
                if (formuVect != null) {
                    FormulaInformation formulOne = null;
                    for (int indx = 0; indx < formuVect.size(); indx++) {
                        formulOne = (FormulaInformation) formuVect.elementAt(indx);
                        if (funcName.equalsIgnoreCase(formulOne.getFunction())) {
                            DSField dsField = (DSField) result;

                            //Get column from dsField.
                            String labelValue = dsField.toString();
                            // Column builds the record for this field with its colors, encoding
                            // and locale, but nothing is written to the sheet at this step.
                            int[] color = this.colorIndices(dsField);
                            Column column = new Column(col, labelValue, color, dsField, this.encoding, this.locale, this.imageEngine, this.columned);

                            //Create blank object but not write it to excel
                            Object obj = column.getField(line, this.worksheet, this.baseIndex);
                            if (this.columned) {
                                if (obj instanceof Blank) {
                                    formulOne.addObject(obj);
                                    formulOne.setSheetNum(sheetIdx);
                                    return true;
                                } //MSImage
                                else {
                                    // The anchor covers exactly one cell, from (column.index,
                                    // line) to (column.index + 1, line + 1), with zero offsets.
                                    ChartLocInfo locInfo = new ChartLocInfo(
                                        (short) column.index, (short) 0,
                                        (short) line, (short) 0,
                                        (short) (column.index + 1), (short) 0,
                                        (short) (line + 1), (short) 0);
                                    ImageLink lb = (ImageLink) obj;
                                    // When the image carries a format index, an empty label with
                                    // that format is written first under the image.
                                    if (lb.xfIndex != -1) {
                                        BLabel blb = new BLabel(
                                            line, (short) column.index,
                                            lb.xfIndex, "", encoding);
                                        //Save to image sheet
                                        this.addResult(blb, sheetIdx);
                                    }
                                    lb.setPicLoc(locInfo);
                                    this.addResult(lb, sheetIdx);
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * True when the parent is type 519, or when the parent is a DSTableCell whose own parent is
     * type 16777217. The parent is cast without a null check, so the result must have a parent.
     */
    private boolean isInTableCell(JRObjectResult result) {
        //Walk thought template DSTableObject
        if (((JRObjectResult) result.getParent()).getObjectType() == 519) {
            return true;

        }
        //Walk thought template DSTableCell
        JRObjectResult objParent = (JRObjectResult) result.getParent();
        if ( (objParent instanceof DSTableCell) && ( ( (JRObjectResult) objParent.getParent()).getObjectType() == 16777217)) {
            return true;
        }
        return false;
    }


    private void addAreaForField(DSDBField dsDBField, int line, int col, int sheetIdx) {
        String fldName = this.columnName(dsDBField);
        FormulaInformation proce = null;

        if (this.formulasByColumn.get(fldName) != null) {
            Hashtable dims = (Hashtable) this.formulasByColumn.get(fldName);
            Enumeration all = dims.keys();

            Vector formulas = null;
            String scope = null;

            while (all.hasMoreElements()) {
                scope = (String) all.nextElement();
                formulas = (Vector) dims.get(scope);
                for (int i = 0; i < formulas.size(); i++) {
                    proce = (FormulaInformation) formulas.elementAt(i);
                    // The tag is the sheet prefix plus column letters, so sheet 0 and col 1 give
                    // "sheet0!B"; formulaText appends the row numbers to it.
                    String tag = "sheet" + sheetIdx + '!' + this.columnLetters(col);
                    if (proce.getAreas() == null) {
                        Hashtable hast = new Hashtable();
                        Vector vect = new Vector();
                        vect.add(new int[] {
                                 line + 1, line + 1});
                        hast.put(tag, vect);
                        proce.setAreas(hast);
                    } else {
                        Hashtable hast = proce.getAreas();
                        if (hast.get(tag) != null) {
                            Vector vect = (Vector) hast.get(tag);
                            int j = 0;
                            for (j = 0; j < vect.size(); j++) {
                                //for subsummary
                                int[] pair = (int[]) vect.elementAt(j);
                                // Only a pair ending exactly at line, the previous row in
                                // one-based terms, is extended; the loop stops at the first match.
                                if (pair[1] == line) {
                                    pair[1] = line + 1;
                                    vect.setElementAt(pair, j);
                                    hast.put(tag, vect);
                                    break;
                                }
                            }
                            // No pair could be extended, so a new single-row range starts.
                            if (j >= vect.size()) {
                                vect.addElement(new int[] {
                                                line + 1, line + 1});
                                hast.put(tag, vect);
                            }
                        } else {
                            Vector vect = new Vector();
                            vect.add(new int[] {
                                     line + 1, line + 1});
                            hast.put(tag, vect);
                        }
                        proce.setAreas(hast);
                    }
                    dims.put(scope, formulas);
                    this.formulasByColumn.put(fldName, dims);
                }
            }
        }
    }

    /** Trad Summary fied to ms' Formula objct. If there is no summary formula, do nothing, or Adds Number to formula.
     */
    public Blank treadSummary(DSDBField field, Blank blank, int line, int col, int sheetIdx) {
        // Until some summary has been registered the blank passes through untouched.
        if (!this.hasSummary()) { //no any formulas
            return blank;
        }
        // Acts in columned mode for type 258 fields whose grandparent is a DSPage. Under a type
        // 519 parent a summarized field's blank goes to functionBuckets by key and sheet for
        // buildResults; elsewhere its position joins the matching formulaInfos entry and null is
        // returned instead of the blank. Fields that are not summarized only extend the areas of
        // the groups open on their column.
        if (this.columned && field.getObjectType() == 258 && ( ((JRObjectResult) field.getParent()).getParent() instanceof DSPage)) {

            if (isSummarized(field)) {

                String[] info = summaryParts(field);
                String funcName = info[ExcelFormularImp.SUMMARY_IDX];
                String fldName = info[ExcelFormularImp.FUNC_IDX];
                String dimName = info[ExcelFormularImp.SCOPE_IDX];

                String iden = fldName + '*' + dimName + '*' + funcName;
                if ( ( (JRObjectResult) field.getParent()).getObjectType() == 519) {
                    if (this.functionBuckets == null) {
                        this.functionBuckets = new Hashtable();
                    }
                    if (this.functionBuckets.get(iden) == null) {
                        Vector blanks = new Vector();
                        blanks.addElement(blank);
                        Hashtable blanksBySheet = new Hashtable();
                        blanksBySheet.put(new Integer(sheetIdx), blanks);
                        this.functionBuckets.put(iden, blanksBySheet);
                    } else {
                        Hashtable blanksBySheet = (Hashtable) this.functionBuckets.get(iden);
                        Vector blanks = (Vector) blanksBySheet.get(new Integer(sheetIdx));
                        if (blanks != null) {
                            blanks.addElement(blank);
                        } else {
                            blanks = new Vector();
                            blanks.addElement(blank);
                            blanksBySheet.put(new Integer(sheetIdx), blanks);
                        }
                    }
                } else {
                    FormulaInformation proce = (FormulaInformation) this.formulaInfos.get(iden);

                    if (proce != null) {
                        // A fresh FormulaInformation holds one placeholder coordinate with column
                        // -1: the first real cell replaces it and keeps its number for the BNumber
                        // fallback, and later cells are appended.
                        if (proce.getCoordinate().length == 1 && proce.getCoordinate()[0][1] == -1) {
                            proce.replace(sheetIdx, blank.getRow(), blank.getCol(), blank.getIxfe(), 0);
                            if (blank instanceof BNumber) {
                                proce.setValue(((BNumber) blank).getValue());
                            }
                        } else {
                            proce.addCoor(sheetIdx, blank.getRow(), blank.getCol(), blank.getIxfe());
                        }
                        this.formulaInfos.put(iden, proce);
                        blank = null;
                    }
                    else {
                        // With no matching formula entry, for instance after its group ended, the
                        // blank is written as a result here and is also returned.
                        this.addResult(blank, sheetIdx);
                    }
                }
            } else { // add areas even if not summarized.
                this.addAreasForGroups(field, line, col, sheetIdx);
            }

        }
        return blank;
    }

    /**
     * Same range bookkeeping as addAreaForField, for page-level formulas: for each group open on
     * the field's column (columnGroups) and each function registered for that group and column
     * (groupColumns), the row is added to formulaInfos[column*group*function]. Pairs are changed
     * in place, so an existing table needs no further put.
     */
    private void addAreasForGroups(DSDBField dsDBField, int line, int col, int sheetIdx) {
        String fldName = this.columnName(dsDBField);
        FormulaInformation proce = null;

        if (this.columnGroups.get(fldName) != null) {

            Vector cn = (Vector) this.columnGroups.get(fldName);
            for (int i = 0; i < cn.size(); i++) {//for group
                String scope = (String) cn.get(i);
                Vector formulas = (Vector) ((Hashtable) this.groupColumns.get(
                        scope)).get(fldName);
                for (int ii = 0; ii < formulas.size(); ii++) {
                    String funcName = (String) formulas.elementAt(ii);
                    String iden = fldName + '*' + scope + '*' + funcName;
                    proce = (FormulaInformation) this.formulaInfos.get(iden);
                    String tag = "sheet" + sheetIdx + '!' + this.columnLetters(col);
                    if (proce.getAreas() == null) {
                        Hashtable hast = new Hashtable();
                        Vector vect = new Vector();
                        vect.add(new int[] {
                                 line + 1, line + 1});
                        hast.put(tag, vect);
                        proce.setAreas(hast);
                    } else {
                        Hashtable hast = proce.getAreas();
                        if (hast.get(tag) != null) {
                            Vector vect = (Vector) hast.get(tag);
                            int j;
                            for (j = 0; j < vect.size(); j++) {
                                int[] pair = (int[]) vect.get(j);
                                if (pair[1] == line) {
                                    pair[1] = line + 1;
                                    vect.setElementAt(pair, j);
                                    break;
                                }
                            }
                            if (j >= vect.size()) { //no such Cell description
                                vect.addElement(new int[] {
                                                line + 1, line + 1});
                                hast.put(tag, vect);
                            }
                        } else {
                            Vector vect = new Vector();
                            vect.add(new int[] {
                                     line + 1, line + 1});
                            hast.put(tag, vect);
                        }
                    }
                }
            }
        }
    }

    /** Adds the row of a number cell to the areas of the formulas and writes
     * the formula of the cell when it is known.
     * @return true if the cell was written as a formula or kept for later
     */
    public boolean treatNotColumnedFormular(Cell cell, int line, int col, int sheetIdx) throws JRStopEngineException {
        // Non-columned path, run per number cell; only cells flagged isDBField are handled. The
        // cell is offered to every known formula, and addAreaForCell turns it into a row range
        // only where it was registered as a detail cell. If the cell is itself a summary cell in
        // cellFormulas, it is written as a Formula when the text is ready or queued in
        // pendingBlanks until buildResults.
        if (cell == null || !cell.isDBField) {
            return false;
        }

        // Moves queued summary cells into cellFormulas and drops released formulaInfos entries
        // before any range is added, so a summary cell queued at a group end is found below.
        this.collectPending(); //get all summaries

        for (Enumeration enm = this.pendingBlanks.keys(); enm.hasMoreElements();) {

            Object key = enm.nextElement();

            Hashtable tt = (Hashtable) this.pendingBlanks.get(key);
            for (Enumeration enm1 = tt.keys(); enm1.hasMoreElements();) {

                this.addAreaForCell((FormulaInformation) tt.get(enm1.nextElement()), cell, line, col, sheetIdx);
            }
        }

        for (Enumeration enm = this.formulaInfos.elements(); enm.hasMoreElements();) {
            this.addAreaForCell((FormulaInformation) enm.nextElement(), cell, line, col, sheetIdx);
        }

        for (Enumeration enm = this.formulasByColumn.elements();
             enm.hasMoreElements();) {
            Hashtable dims = (Hashtable) enm.nextElement();
            for (Enumeration enm1 = dims.elements();
                 enm1.hasMoreElements();) {
                Vector forms = (Vector) enm1.nextElement();
                FormulaInformation pro;
                for (int i = 0; i < forms.size(); i++) {
                    pro = (FormulaInformation) forms.get(i);
                    this.addAreaForCell(pro, cell, line, col, sheetIdx);
                }

            }
        }
        boolean success = false;
        for (Enumeration cellEnum = this.cellFormulas.keys(); cellEnum.hasMoreElements(); ) {
            Cell currentCell = (Cell) cellEnum.nextElement();
            FormulaInformation proce = (FormulaInformation) this.cellFormulas.get(currentCell);
            this.addAreaForCell(proce, cell, line, col, sheetIdx);
            // The summary cell is rendered through Column like a plain field; only Blank-family
            // results can carry a formula, other results leave success false.
            if (currentCell.equals(cell)) {
                DSField field = (DSField) currentCell.obj;
                String value = field.toString();
                if (value.length() >= 0) {
                    int[] color = this.colorIndices(field);
                    Column column = new Column(col, value, color, field, this.encoding, this.locale, this.imageEngine, this.columned);
                    Object obj = column.getField(line, this.worksheet, this.baseIndex);
                    String formula = this.formulaText(proce);
                    if (formula != null) {
                        if (obj instanceof Blank) {
                            success = true;
                            Blank blank = (Blank) obj;
                            if (formula == null && blank instanceof BNumber) {
                                this.addResult(new BNumber(blank.getRow(), blank.getCol(),
                                    blank.getIxfe(), ((BNumber) blank).getValue()), sheetIdx);
                            } else {
                                this.addResult(new Formula(blank.getRow(), blank.getCol(), blank.getIxfe(), 0, (short) 1, formula),
                                               sheetIdx);
                            }
                        } //MSImage
                        else {
                            success = false;
                        }
                    } else { //formula not known yet
                        if (obj instanceof Blank) {
                            // With no text yet (no areas or still some Cell keys) the blank is
                            // kept with its formula, and flushPendingBlanks tries formulaText
                            // again at build time.
                            success = true;
                            this.addPendingBlank((Blank) obj, sheetIdx, proce);
                        }
                    }
                }
                // Each summary cell is handled once; removing it stops later cells from matching
                // it again.
                this.cellFormulas.remove(currentCell);
            }
        }
        return success;
    }

    /**
     * Groups pending blanks by sheet index, each blank mapped to the formula whose text it
     * receives at build time.
     */
    private void addPendingBlank(Blank blank, int sheetIdx, FormulaInformation pro) {
        Integer key = new Integer(sheetIdx);
        Hashtable binfo;
        if (pendingBlanks.containsKey(key)) {
            binfo = (Hashtable) pendingBlanks.get(key);
        } else {
            binfo = new Hashtable();
        }
        binfo.put(blank, pro);
        pendingBlanks.put(key, binfo);
    }

    private Hashtable pendingBlanks = new Hashtable();

    /**
     * First step of buildResults: each pending blank becomes a Formula if its formula now has
     * text, else a BNumber copy with the same value and format, else the blank record itself, on
     * its original sheet.
     */
    private void flushPendingBlanks() {
        Blank blank;
        Integer key;
        for (Enumeration enm = this.pendingBlanks.keys();
             enm.hasMoreElements(); ) {
            key = (Integer) enm.nextElement();
            Hashtable binfo = (Hashtable) pendingBlanks.get(key);
            String formula;
            for (Enumeration enm1 = binfo.keys();
                 enm1.hasMoreElements(); ) {
                blank = (Blank) enm1.nextElement();
                formula = formulaText( (FormulaInformation) binfo.get(blank));
                if (formula != null) {
                    this.addResult(
                        new Formula(blank.getRow(), blank.getCol(), blank.getIxfe(), 0,
                                    (short) 1, formula), key);
                } else if (blank instanceof BNumber) {
                    this.addResult(new BNumber(blank.getRow(), blank.getCol(),
                        blank.getIxfe(), ( (BNumber) blank).getValue()), key);
                } else {
                    this.addResult(blank, key);
                }
            }
        }
    }

    /**
     * Move all elements from pendingCells to cellFormulas and release removed summaries
     */
    private void collectPending() {
        // cellFormulas is created on first use.
        if (this.cellFormulas == null) {
            this.cellFormulas = new Hashtable();
        }

        if (this.pendingCells.size() != 0) {
            this.cellFormulas.putAll(this.pendingCells);
            this.pendingCells.clear();
        }

        // Runs after the move, so formulaInfos entries whose cells now sit in cellFormulas are
        // removed there.
        releaseSummaries();
    }

    /**
     * Drops summaries listed for release. removedKeys entries delete matching functions, ignoring
     * case, from formulasByColumn[column][scope] and prune the scope and column once empty;
     * removedFuncKeys entries delete formulaInfos[column*scope*function]. Both lists are cleared
     * afterwards, so each release happens once.
     */
    private void releaseSummaries() {
        int size = this.removedKeys.size();
        String[] sums = null;
        if (size > 0) {
            String fldName;
            String funcName;
            String dimName;
            Hashtable dims;
            Vector funcs;
            for (int i = 0; i < size; i++) {
                sums = (String[]) removedKeys.get(i);
                fldName = sums[ExcelFormularImp.FUNC_IDX];
                dimName = sums[ExcelFormularImp.SCOPE_IDX];
                funcName = sums[ExcelFormularImp.SUMMARY_IDX];

                dims = (Hashtable) this.formulasByColumn.get(fldName);
                if (dims != null) {
                    funcs = (Vector) dims.get(dimName);
                    if (funcs != null) {
                        int j = 0;
                        for (; j < funcs.size(); j++) {
                            if ( ( (FormulaInformation) funcs.elementAt(j)).getFunction().equalsIgnoreCase(funcName)) {
                                // Stepping j back after the removal makes the loop check the
                                // element that moved into slot j.
                                funcs.remove(j);
                                j--;
                            }
                        }
                        if (funcs.size() == 0) {
                            dims.remove(dimName);
                        }
                        if (dims.size() == 0) {
                            this.formulasByColumn.remove(fldName);
                        }
                    }
                }
            }
            this.removedKeys.clear();
        }

        size = this.removedFuncKeys.size();

        if (size > 0) {
            String key = null;
            String fldName, funcName, dimName;
            for (int i = 0; i < size; i++) {
                sums = (String[]) removedFuncKeys.get(i);
                fldName = sums[ExcelFormularImp.FUNC_IDX];
                dimName = sums[ExcelFormularImp.SCOPE_IDX];
                funcName = sums[ExcelFormularImp.SUMMARY_IDX];
                key = keyOf(fldName, dimName, funcName);
                if (this.formulaInfos.containsKey(key)) {
                    this.formulaInfos.remove(key);
                }
            }
            this.removedFuncKeys.clear();
        }

        sums = null;
    }

    /**
     * Turns a Cell placeholder into a row range: only when the formula's areas hold this cell as a
     * key, put there by addCellToGroups or addCellToFormulas, is the key removed and row line of
     * column col on sheetIdx added, extending a pair that ends at line or starting [line+1,
     * line+1]. Formulas that never registered the cell stay unchanged.
     */
    private void addAreaForCell(FormulaInformation pro, Cell cell, int line, int col, int sheetIdx) {
        Hashtable hast = pro.getAreas();
        if (hast != null) {
            if (hast.containsKey(cell)) {
                hast.remove(cell);

                String tag = "sheet" + sheetIdx + '!' + this.columnLetters(col);
                if (hast.get(tag) != null) {
                    Vector vect = (Vector) hast.get(tag);
                    int j = 0;
                    for (j = 0; j < vect.size(); j++) {
                        int[] pair = (int[]) vect.elementAt(j);
                        if (pair[1] == line) {
                            pair[1] = line + 1;
                            vect.setElementAt(pair, j);
                            hast.put(tag, vect);
                            break;
                        }
                    }
                    // j equals the size only when the loop ended without extending any pair.
                    if (j == vect.size()) {
                        vect.addElement(new int[] {
                                        line + 1, line + 1});
                        hast.put(tag, vect);
                    }
                } else {
                    Vector vect = new Vector();
                    vect.add(new int[] {
                             line + 1, line + 1});
                    hast.put(tag, vect);
                }
                pro.setAreas(hast);
            }
        }
    }

    /**
     * Summary arrays waiting for releaseSummaries: removedKeys targets formulasByColumn and
     * removedFuncKeys targets formulaInfos; addSummary fills the second.
     */
    private ArrayList removedKeys = new ArrayList(2);
    private ArrayList removedFuncKeys = new ArrayList(2);

    /**
     * Registers a summary field cell with the formulas it belongs to.
     */
    public void addSummary(DSDBField field, boolean addChildren, Cell cell) {
        String[] sums;
        String funcName, fldName, dimName;
        // Non-columned registration of a cell holding a type 258 field. A summarized field with
        // addChildren joins the pending objects of matching functions in
        // formulasByColumn[column][scope]; without addChildren the cell is queued in pendingCells
        // with its formulaInfos entry, which is scheduled for release. A plain field in a table
        // cell adds the Cell as a placeholder to the areas of its column's formulas.
        if (field.getObjectType() == 258) {
            if (this.isSummarized(field)) {

                sums = this.summaryParts(field);
                funcName = sums[ExcelFormularImp.SUMMARY_IDX];
                fldName = sums[ExcelFormularImp.FUNC_IDX];
                dimName = sums[ExcelFormularImp.SCOPE_IDX];
                if (addChildren) {
                    Hashtable dims = (Hashtable) formulasByColumn.get(fldName);
                    if (dims != null) {
                        Vector funcs = (Vector) dims.get(dimName);
                        if (funcs != null) {
                            FormulaInformation funcInf;
                            for (int i = 0; i < funcs.size(); i++) {
                                funcInf = (FormulaInformation) funcs.get(i);
                                if (funcName.equalsIgnoreCase(funcInf.getFunction())) {
                                    funcInf.addObject(cell);
                                }
                            }
                        }
                    }
                } else {
                    String key = keyOf(fldName, dimName, funcName);
                    FormulaInformation proce = (FormulaInformation) this.formulaInfos.get(key);
                    if (proce != null) {
                        // Once collectPending runs, this formula lives on only under the cell in
                        // cellFormulas, and formulaInfos drops it.
                        this.removedFuncKeys.add(sums);
                        this.pendingCells.put(cell, proce);
                    }
                }
            } else {
                // Plain fields outside table cells are not tracked on this path.
                if (!this.isInTableCell(field)) {
                    return;
                }
                if (addChildren) {
                    this.addCellToFormulas(field, cell);
                } else {
                    this.addCellToGroups(field, cell);
                }
            }
        }
    }

    /**
     * Adds the cell as a key, mapped to the column name, in the areas of every formulaInfos entry
     * for a group open on the column. Such Cell keys make formulaText return null until
     * addAreaForCell replaces each one with a row range.
     */
    private void addCellToGroups(DSDBField dsDBField, Cell cell) {
        String fldName = this.columnName(dsDBField);

        FormulaInformation proce;

        if (this.columnGroups.get(fldName) != null) {

            Vector cn = (Vector) this.columnGroups.get(fldName);
            String scope;

            List formulas;
            String iden;
            Hashtable maps;
            for (int i = 0; i < cn.size(); i++) {//for group
                scope = (String) cn.get(i);
                formulas = (List) ( (Hashtable) this.groupColumns.get(scope)).get(fldName);
                for (int ii = 0; ii < formulas.size(); ii++) {
                    iden = keyOf(fldName, scope, (String) formulas.get(ii));
                    proce = (FormulaInformation) this.formulaInfos.get(iden);
                    if (proce != null) {
                        if (proce.getAreas() == null) {
                            maps = new Hashtable();
                            maps.put(cell, fldName);
                            proce.setAreas(maps);
                        } else {
                            maps = proce.getAreas();
                            maps.put(cell, fldName);
                            proce.setAreas(maps);
                        }
                    }
                }
            }
        }
    }

    /**
     * The ColumnName property is used as is as key into formulasByColumn and columnGroups, which
     * registration filled with upper-cased column names.
     */
    private String columnName(DSDBField field) {
        return CCUtil.getStringPropertyByName(field, "ColumnName");
    }

    /**
     * Like addCellToGroups, but for every formula of the column in formulasByColumn, across all
     * scopes.
     */
    private void addCellToFormulas(DSDBField dsDBField, Cell cell) {
        String fldName = this.columnName(dsDBField);
        FormulaInformation proce = null;

        if (this.formulasByColumn.get(fldName) != null) {
            Hashtable dims = (Hashtable) this.formulasByColumn.get(fldName);
            Enumeration all = dims.keys();

            Vector formulas;
            String scope;
            Hashtable maps;
            while (all.hasMoreElements()) {
                scope = (String) all.nextElement();
                formulas = (Vector) dims.get(scope);
                for (int i = 0; i < formulas.size(); i++) {
                    proce = (FormulaInformation) formulas.get(i);
                    if (proce.getAreas() == null) {
                        maps = new Hashtable();
                        maps.put(cell, fldName);
                        proce.setAreas(maps);
                    } else {
                        maps = proce.getAreas();
                        maps.put(cell, fldName);
                        proce.setAreas(maps);
                    }
                    dims.put(scope, formulas);
                    this.formulasByColumn.put(fldName, dims);
                }
            }
        }
    }

    /**
     * Records group, column and function names, in columnsByName when isDetail and in groupColumns
     * otherwise. Missing levels are created, and a function already listed for the column is not
     * added twice; the puts store tables that were changed in place.
     */
    private void registerGroupColumn(String groupName, String Function, String columnName, boolean isDetail) {
        Hashtable columns;
        if (isDetail) { //for details
            columns = (Hashtable) this.columnsByName.get(groupName);
        } else {
            columns = (Hashtable) this.groupColumns.get(groupName);
        }
        Vector function;
        if (columns == null) { //one group use include many columns
            columns = new Hashtable();
            function = new Vector();
            function.addElement(Function);
            columns.put(columnName, function);
            if (isDetail) { //for details
                this.columnsByName.put(groupName, columns);
            } else {
                this.groupColumns.put(groupName, columns);
            }
        } else if (columns.get(columnName) == null) { //one column has one or more functions
            function = new Vector();
            function.addElement(Function);
            columns.put(columnName, function);
            if (isDetail) { //for details
                this.columnsByName.put(groupName, columns);
            } else {
                this.groupColumns.put(groupName, columns);
            }
        } else { // make sure just one function
            function = (Vector) columns.get(columnName);
            if (!function.contains(Function)) {
                function.addElement(Function);
                columns.put(columnName, function);
                if (isDetail) { //for details
                    this.columnsByName.put(groupName, columns);
                } else {
                    this.groupColumns.put(groupName, columns);
                }
            }
        }
    }

    /** Adds summary formulas according to current group row. Summary cells
     * are moved to the pending cells after group closing
     * @param group the group result
     */
    public void getNotColumnedSubSum(JRObjectResult group) {
        // Group tag handler for table and subreport summaries on the non-columned path. Begin
        // pushes the suffix entry and makes sure formulasByColumn[column][group] holds a
        // FormulaInformation for each function in columnsByName[group]. End pops the stack,
        // removes those formulas and moves their pending cells into pendingCells, where
        // treatNotColumnedFormular writes them once their ranges are known.
        if ((group.getObjectType() & 0x2c) == 44) {
            DSGroup _group = (DSGroup) group;
            String groupName = _group.getName();
            GroupInfo groupInfo;
            String suffix;

            Hashtable dims, formula;
            Vector functions;
            Vector infos;
            FormulaInformation info;
            Enumeration all;
            String funcName;
            if (_group.getFlag() == -1) { //begin group
                suffix = _group.getBeginSpecialFInfo();
                if (suffix != null && suffix.length() != 0) {
                    groupInfo = new GroupInfo(suffix);
                    this.groupStack.push(groupInfo);
                    groupName = groupName + suffix;
                } else {
                    this.groupStack.push(this.emptyGroup);
                }

                if (groupName != null && this.columnsByName != null &&
                    this.columnsByName.get(groupName) != null) {

                    dims = (Hashtable) this.columnsByName.get(groupName);

                    all = dims.keys();

                    while (all.hasMoreElements()) { //columnName

                        String fldName = (String) all.nextElement();

                        functions = (Vector) dims.get(fldName);

                        // The first scope of a column creates its scope table; later scopes add
                        // their own key beside it.
                        if (this.formulasByColumn.get(fldName) == null) { //no functions before
                            formula = new Hashtable();
                            infos = new Vector();
                            for (int i = 0; i < functions.size(); i++) {
                                funcName = (String) functions.elementAt(i);
                                infos.addElement(new FormulaInformation(-1, -1, -1, 0, 15, funcName));
                            }
                            formula.put(groupName, infos);

                            this.formulasByColumn.put(fldName, formula);

                        } else {
                            formula = (Hashtable) this.formulasByColumn.get(fldName);
                            if (!formula.containsKey(groupName)) { //no functions for this summary function
                                infos = new Vector();
                                for (int i = 0; i < functions.size(); i++) {
                                    funcName = (String) functions.elementAt(i);
                                    infos.addElement(new FormulaInformation(-1, -1, -1, 0, 15, funcName));
                                }
                                formula.put(groupName, infos);
                                this.formulasByColumn.put(fldName, formula);
                            } else {
                                infos = (Vector) formula.get(groupName);
                                for (int i = 0; i < functions.size(); i++) {
                                    funcName = (String) functions.elementAt(i);
                                    info = new FormulaInformation(-1, -1, -1, 0, 15, funcName);
                                    if (!infos.contains(info)) {
                                        infos.addElement(info);
                                        formula.put(groupName, infos);
                                        this.formulasByColumn.put(fldName, formula);
                                    }
                                }
                            }
                        }
                    }
                }

            } else if (_group.getFlag() == 1) {//end group
                GroupInfo groupInfo1 = (GroupInfo) this.groupStack.pop();
                suffix = groupInfo1.suffix;
                if (suffix != null) {
                    groupName = groupName + suffix;
                }
                if (groupName != null && this.columnsByName.get(groupName) != null) {
                    all = ( (Hashtable) this.columnsByName.get(groupName)).keys();
                    while (all.hasMoreElements()) {
                        String fldName = (String) all.nextElement();

                        formula = (Hashtable) this.formulasByColumn.get(fldName);
                        if (formula != null && formula.containsKey(groupName)) {

                            functions = (Vector) formula.remove(groupName);

                            for (int i = 0; i < functions.size(); i++) {
                                info = (FormulaInformation) functions.get(i);

                                // nextObject walks the formula's pending objects from its cursor;
                                // each cell is mapped to this formula in pendingCells and its slot
                                // cleared, and the loop stops past the end of the array.
                                Object obj = info.nextObject();
                                if (obj != null) {
                                    while (obj != null) {
                                        info.setCurObjAsNull();
                                        this.pendingCells.put(obj, info);
                                        obj = info.nextObject();
                                    }
                                }
                            }

                            if (formula.size() == 0) {
                                this.formulasByColumn.remove(fldName);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same begin handling as getNotColumnedSubSum, paired with treatSubSummary, which queues Blank
     * records on these formulas. At the group end each queued Blank is written at once to the
     * sheet the formula recorded, as a Formula when formulaText gives text and as a BNumber copy
     * otherwise.
     */
    public void getSubRSum(JRObjectResult group) {
        if ((group.getObjectType() & 0x2c) == 44) {
            DSGroup _group = (DSGroup) group;
            String groupName = _group.getName();
            GroupInfo groupInfo;
            String suffix;

            Hashtable dims, formula;
            Vector functions;
            Vector infos;
            FormulaInformation info;
            Enumeration all;
            String funcName;
            Blank bn;
            if (_group.getFlag() == -1) { //begin group
                suffix = _group.getBeginSpecialFInfo();
                if (suffix != null && suffix.length() != 0) {
                    groupInfo = new GroupInfo(suffix);
                    this.groupStack.push(groupInfo);
                    groupName = groupName + suffix;
                } else {
                    this.groupStack.push(this.emptyGroup);
                }
                if (groupName != null && this.columnsByName != null &&
                    this.columnsByName.get(groupName) != null) {

                    dims = (Hashtable) this.columnsByName.get(groupName);

                    all = dims.keys();

                    while (all.hasMoreElements()) { //columnName

                        String fldName = (String) all.nextElement();

                        functions = (Vector) dims.get(fldName);

                        if (this.formulasByColumn.get(fldName) == null) { //no functions before
                            formula = new Hashtable();
                            infos = new Vector();
                            for (int i = 0; i < functions.size(); i++) {
                                funcName = (String) functions.elementAt(i);
                                infos.addElement(new FormulaInformation(-1, -1, -1, 0, 15, funcName));
                            }
                            formula.put(groupName, infos);

                            this.formulasByColumn.put(fldName, formula);

                        } else {
                            formula = (Hashtable) this.formulasByColumn.get(fldName);

                            if (!formula.containsKey(groupName)) { //no functions for this summary function
                                infos = new Vector();
                                for (int i = 0; i < functions.size(); i++) {
                                    funcName = (String) functions.elementAt(i);
                                    infos.addElement(new FormulaInformation(-1, -1, -1, 0, 15, funcName));
                                }
                                formula.put(groupName, infos);

                                this.formulasByColumn.put(fldName, formula);
                            } else {
                                infos = (Vector) formula.get(groupName);
                                for (int i = 0; i < functions.size(); i++) {

                                    funcName = (String) functions.elementAt(i);
                                    info = new FormulaInformation(-1, -1, -1, 0, 15, funcName);
                                    if (!infos.contains(info)) {
                                        infos.addElement(info);
                                        formula.put(groupName, infos);
                                        this.formulasByColumn.put(fldName, formula);
                                    }
                                }
                            }
                        }
                    }

                }

            } else if (_group.getFlag() == 1) { //end group
                GroupInfo groupInfo1 = (GroupInfo) this.groupStack.pop();
                suffix = groupInfo1.suffix;
                if (suffix != null) {
                    groupName = groupName + suffix;
                }
                if (groupName != null && this.columnsByName.get(groupName) != null) {
                    all = ( (Hashtable) this.columnsByName.get(groupName)).keys();
                    while (all.hasMoreElements()) {
                        String fldName = (String) all.nextElement();

                        formula = (Hashtable) this.formulasByColumn.get(fldName);
                        if (formula != null && formula.containsKey(groupName)) {

                            functions = (Vector) formula.remove(groupName);

                            for (int i = 0; i < functions.size(); i++) {
                                info = (FormulaInformation) functions.get(i);
                                //Calc formula
                                Object obj = info.nextObject();
                                if (obj != null) {
                                    while (obj != null) {
                                        int line, col;
                                        int ixfe;
                                        // Objects that are not Blank are passed over without
                                        // output.
                                        if (obj instanceof Blank) {
                                            String formula1 = this.formulaText(info);

                                            bn = (Blank) obj;
                                            line = bn.getRow();
                                            col = bn.getCol();
                                            ixfe = bn.getIxfe();

                                            if (formula1 == null && bn instanceof BNumber) {
                                                this.addResult(
                                                        new BNumber(line, col, ixfe, ((BNumber) bn).getValue())
                                                        , info.sheetNum);
                                            } else {
                                                this.addResult(
                                                        new Formula(line, col, ixfe, 0, (short) 1, formula1),
                                                        info.sheetNum);
                                            }
                                        }
                                        info.setCurObjAsNull();
                                        obj = info.nextObject();
                                    }
                                }
                            }

                            // The column entry is dropped once no scope remains under it.
                            if (formula.size() == 0) {
                                this.formulasByColumn.remove(fldName);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Thin wrapper over CCUtil for integer properties; it is protected, so subclasses can use it.
     */
    protected int getIntPropertyByName(JRObjectResult result, String name) {
        return CCUtil.getIntPropertyByName(result, name);
    }

    /**
     * Null means the object has no export-to-XLS setting, and isPrintable then keeps the
     * visibility result.
     */
    private Boolean exportFlag(JRObjectResult result) {
        return CCUtil.getExportToXLS(result);
    }

    /** Return formula string from FormulaInformation object.
     * In fact, the coordinates was stored in FormulaInformation.Areas variable
     */
    private String formulaText(FormulaInformation proce) {
        // Joins the areas into an argument list: each key is a tag with one-based row pairs,
        // single rows give "sheet0!B9", ranges "sheet0!B5:B7", all comma-separated inside
        // parentheses, and the function name from ExcelConstant.functions goes in front. Example:
        // {"sheet0!B": [[5,7],[9,9]]} gives "(sheet0!B5:B7,sheet0!B9)", and a lookup result X
        // gives "X(sheet0!B5:B7,sheet0!B9)".
        Hashtable vv = proce.getAreas();
        if (vv == null) {
            return null;
        }
        String formula = "(";
        Enumeration all;

        Object obj;
        String str;
        int[] pair;
        Vector vect = null;
        int size;
        String tt;

        int n = 0; // count of ranges

        for (all = vv.keys(); all.hasMoreElements(); ) {
            obj = all.nextElement();
            // A Cell key stands for a detail cell whose row is not known yet, so no text can be
            // built.
            if (! (obj instanceof String)) {
                return null; // no formlar
            }
            str = (String) obj;
            // tt takes the column letters after '!', used at the end of a range: "sheet0!B" gives
            // "B".
            tt = str.substring(str.indexOf('!') + 1);

            vect = (Vector) vv.get(str);
            size = vect.size();

            // The limit counts ranges over all keys together; past 30 the callers fall back to a
            // plain value record.
            n += size;
            if (n > 30) {
                return null; //too many ranges
            }

            for (int j = 0; j < size - 1; j++) {
                pair = (int[]) vect.elementAt(j);
                if (pair[0] != pair[1]) {
                    formula += str + pair[0] + ':' + tt + pair[1] + ',';

                } else {
                    formula += str + pair[0] + ',';
                }

            }
            pair = (int[]) vect.get(size - 1);
            if (pair[0] != pair[1]) {
                // The last range of a key ends with ')' when no keys follow and with ','
                // otherwise.
                formula += str + pair[0] + ':' + tt + pair[1] + (all.hasMoreElements() ? ',' : ')');

            } else {
                formula += str + pair[0] + (all.hasMoreElements() ? ',' : ')');
            }

        }
        // Special lookup results become compound expressions over the same list, e.g. DEVSQ1 with
        // list L gives "SQRT(DEVSQL/CountL)"; COUNT becomes COUNTA, and any other name is put in
        // front as is. An unmapped function leaves tt null, so null is returned.
        tt = (String) ExcelConstant.functions.get(proce.getFunction());
        if (tt != null) {
            if ("DEVSQ1".equalsIgnoreCase(tt)) {
                tt = "SQRT(DEVSQ" + formula + '/' + "Count" + formula + ')';
            } else if ("DEVSQ2".equalsIgnoreCase(tt)) {
                tt = "SQRT(DEVSQ" + formula + '/' + "(Count" + formula + "-1))";
            } else if ("DEVSQ3".equalsIgnoreCase(tt)) {
                tt = "DEVSQ" + formula + '/' + "Count" +
                    formula;
            } else if ("DEVSQ4".equalsIgnoreCase(tt)) {
                tt = "DEVSQ" + formula + '/' + "(Count" + formula +
                    "-1)";
            }
            else if ("COUNT".equalsIgnoreCase(tt)) {
                tt = "COUNTA" + formula;
            } else {
                tt += formula;
            }
        }

        return tt;
    }

    /**
     * Same column*scope*function form used inline for formulaInfos and functionBuckets keys.
     */
    private String keyOf(String fieldName, String scope, String function) {
        return fieldName + '*' + scope + '*' + function;
    }

    /**Frees memory held by the fields of this object*/
    public void free() {
        // Registration and building must not follow this call, since the summary tables,
        // parameters, saved states and the group stack are null afterwards.
        if (freed) {
            return;
        }
        freed = false;
        if (formulaInfos != null) {
            formulaInfos.clear();
            formulaInfos = null;
        }
        if (columnGroups != null) {
            columnGroups.clear();
            columnGroups = null;
        }
        if (groupColumns != null) {
            groupColumns.clear();
            groupColumns = null;
        }
        if (paramsMap != null) {
            paramsMap.clear();
            paramsMap = null;
        }
        if (savedStates != null) {
            savedStates.clear();
            savedStates = null;
        }
        if (functionBuckets != null) {
            functionBuckets.clear();
            functionBuckets = null;
        }
        this.emptyGroup = null;
        this.groupStack = null;
    }

    /** 
     * @return true if there is any summary formula
     */
    public boolean hasSummary() { //MSFormula
        // Set by processDbField when a summary field registers; treadSummary uses it as a quick
        // exit.
        return this.summaryEnabled;
    }

    /**Save all sum summary data such like subreport and table*/
    private void saveState() {
        // Stores references to the active tables, depth and stack under currentTemplate, in the
        // order enterTemplate and hasSubSummary read back: 0 columnsByName, 1 formulasByColumn, 2
        // depth, 3 stack.
        List keys = new ArrayList(4);
        keys.add(this.columnsByName);
        keys.add(this.formulasByColumn);
        keys.add(new Integer(this.groupDepth));
        keys.add(this.groupStack);
        savedStates.put(this.currentTemplate, keys);
    }

    /**Judge do this object has subsummary
     */
    public boolean hasSubSummary(JRObjectResult result) {
        // Makes the result's template the active one and reports whether it has table or subreport
        // group summaries, meaning a non-empty columnsByName. Switching saves the current state
        // first and restores the saved tables, plus the stack when a template was active; with no
        // saved entry the previous tables stay active and false is returned. The answer is also
        // kept in subSummary.
        Object nowTemp = templateOf(result);

        if (this.currentTemplate != null) {
            if (this.currentTemplate.equals(nowTemp)) {
                if (columnsByName.size() == 0) {
                    return false;
                } else {
                    return true; //have new formula add in formulasByColumn
                }
            }
            saveState();
            List savedState = (List) savedStates.get(nowTemp);
            if (savedState != null) {
                this.columnsByName = (Hashtable) savedState.get(0);
                this.formulasByColumn = (Hashtable) savedState.get(1);
                this.groupStack = (Stack) savedState.get(3);
                if (columnsByName.size() != 0) {
                    subSummary = true;
                } else {
                    subSummary = false;
                }
            } else {
                subSummary = false;
            }
            this.currentTemplate = nowTemp;
            return subSummary;
        } else {
            List savedState = (List) savedStates.get(nowTemp);
            if (savedState != null) {
                this.columnsByName = (Hashtable) savedState.get(0);
                this.formulasByColumn = (Hashtable) savedState.get(1);
                if (columnsByName.size() != 0) {
                    subSummary = true;
                } else {
                    subSummary = false;
                }
            } else {
                subSummary = false;
            }
            this.currentTemplate = nowTemp;
            return subSummary;
        }
    }

    /** Returns rgb values of foreground, background and border colors */
    private int[] colorIndices(DSField field) {
        // Returns {foreground, background, border} as 0xRRGGBB integers, -1 where no color is
        // found. A missing background comes from the crosstab grid cell containing the field's
        // position when the parent is type 34, and otherwise from parentBackground.
        int[] colors = new int[3];
        colors[0] = -1;
        colors[1] = -1;
        colors[2] = -1;

        Color foreground = this.colorOf(field, "Foreground");
        Color background = this.colorOf(field, "Background");
        Color border = this.colorOf(field, "BorderColor");

        colors[0] = this.toRgb(foreground);
        if (background != null) {
            colors[1] = this.toRgb(background);
        } else {
            if ( ( (JRObjectResult) field.getParent()).getObjectType() == 34) {
                List gridInfos = ( (DSCrossTab) field.getParent()).getGridInfos();

                CTGridInfo gridInfo = null;
                List crto = null;

                // The labelled break leaves both loops at the first grid rectangle containing the
                // field's x and y, even when that grid has no fill color.
                __tst:for (int i = 0; i < gridInfos.size(); i++) {
                    crto = (List) gridInfos.get(i);
                    for (int j = 0; j < crto.size(); j++) {
                        gridInfo = (CTGridInfo) crto.get(j);

                        if (gridInfo.bgRect.contains(field.getX(), field.getY())) {
                            if (gridInfo.fillColor != null) {
                                colors[1] = this.toRgb(gridInfo.fillColor);
                            }
                            break __tst;
                        }
                    }
                }
                if (colors[1] == -1) {
                    Color bgColor = this.parentBackground(field);
                    if (bgColor != null) {
                        colors[1] = toRgb(bgColor);
                    }
                }
            } else {
                Color bgColor = this.parentBackground(field);
                if (bgColor != null) {
                    colors[1] = toRgb(bgColor);
                }
            }
        }

        colors[2] = this.toRgb(border);
        return colors;
    }

    /**
     * Drops the alpha byte: opaque red has getRGB 0xFFFF0000 and gives 0xFF0000, which is
     * 16711680.
     */
    private int toRgb(Color color) {
        return color.getRGB() & 0xffffff;
    }

    /**
     * On the non-columned path looks up Background on a DSContainer parent and, if it has none, on
     * the grandparent when that is a DSContainer too; no further ancestors are checked.
     */
    private Color parentBackground(JRVisiableResult visible) {
        if (this.columned) {
            return null;
        }
        Color bgColor = null;
        if (visible.getParent() != null) {
            Containable parent = visible.getParent();
            if (parent instanceof DSContainer) {
                DSContainer cont = (DSContainer) parent;
                bgColor = this.colorOf(cont, "Background");
                if (bgColor == null) {
                    if (cont.getParent() != null) {
                        parent = cont.getParent();
                        if (parent instanceof DSContainer) {
                            bgColor = this.colorOf( (JRObjectResult) parent, "Background");
                        }
                    }
                }
            }
        }
        return bgColor;
    }

    private Color colorOf(JRObjectResult result, String name) {
        return CCUtil.getColorPropertyByName(result, name);
    }

    /**
     * Build final objects from formulaInfos, functionBuckets and the formulas by column.
     */
    private void buildResults() {
        // Builds records in a fixed order: pending blanks first, then every page-level formula
        // with its bucketed blanks and coordinates, then the table and subreport formulas of the
        // active and saved templates.
        flushPendingBlanks();
        String key;
        int coorSize;
        if (formulaInfos.size() != 0) {
            for (Enumeration enm = formulaInfos.keys(); enm.hasMoreElements(); ) {
                key = (String) enm.nextElement();
                FormulaInformation proce = (FormulaInformation) formulaInfos.get(key);
                // One text serves every cell under this key; null turns each cell into a plain
                // value record.
                String formula = formulaText(proce);

                if (this.functionBuckets != null) {
                    Hashtable indexheet = (Hashtable) functionBuckets.get(key);
                    if (indexheet != null) {
                        for (Enumeration enm1 = indexheet.keys();
                                     enm1.hasMoreElements(); ) {
                            Integer idx = (Integer) enm1.nextElement();

                            int sheetNum = idx.intValue();

                            Vector vec = (Vector) indexheet.get(idx);

                            if (vec != null) {
                                for (int ii = 0; ii < vec.size(); ii++) {
                                    Blank bn = (Blank) vec.elementAt(ii);
                                    // Bucketed blanks are written unchanged when there is no text,
                                    // otherwise replaced by Formula records at the same position
                                    // and format.
                                    if (formula == null) {
                                        this.addResult(bn, sheetNum);
                                    } else {
                                        this.addResult(
                                                new Formula(bn.getRow(), bn.getCol(), bn.getIxfe(), 0,
                                                        (short) 1, formula), sheetNum);
                                    }
                                }
                            }
                        }
                    }
                }
                // Each coordinate holds row, column, format index and sheet; with no text a
                // BNumber carries the value stored from the first cell.
                coorSize = proce.getCoorSize();
                for (int i = 0; i < coorSize; i++) {
                    int[] coor = proce.getCoordinate()[i];
                    int sheetNum = coor[3];
                    if (formula == null) {
                        this.addResult(new BNumber(coor[0], coor[1], coor[2], proce.getVale()), sheetNum);
                    } else {
                        this.addResult(
                                new Formula(coor[0], coor[1], coor[2], 0, (short) 1, formula), sheetNum);
                    }
                }
            }
        }

        //Added to resolve table and subreport summary
        Hashtable formulas;

        // The active template's formulasByColumn is emitted directly and its saved entry removed
        // so it is not walked again; every other saved template is emitted from slot 1 of its
        // list.
        if (this.savedStates != null) {
            if (this.formulasByColumn != null) {
                this.emitSavedObjects(this.formulasByColumn);
            }
            if (this.currentTemplate != null) {
                this.savedStates.remove(this.currentTemplate);
            }
            for (Enumeration enm = this.savedStates.keys();
                         enm.hasMoreElements(); ) {
                Object keyTemplate = enm.nextElement();
                formulas = (Hashtable) ( (List) this.savedStates.get(keyTemplate)).
                        get(1);
                this.emitSavedObjects(formulas);
            }

            this.savedStates = null;
        }
    }

    /**
     * Drains the pending objects of every formula in a column, scope and formulas table. Each
     * Blank goes to the formula's sheetNum as a Formula when text exists, else as a BNumber copy,
     * or an empty label for other blanks; objects that are not Blank are only logged. Draining
     * clears the slots, so written objects are not visited again.
     */
    private void emitSavedObjects(Hashtable formulas) {
        int sheetNum;
        Blank bl;
        int line, col;
        int ixfe;
        Hashtable dims;
        Enumeration all;
        Object key;
        Vector functions;
        Enumeration funcs;
        FormulaInformation info;
        for (all = formulas.keys(); all.hasMoreElements(); ) {
            key = all.nextElement();

            dims = (Hashtable) formulas.get(key);
            if (dims != null) {

                for (funcs = dims.keys(); funcs.hasMoreElements(); ) {
                    functions = (Vector) dims.get(funcs.nextElement());
                    if (functions != null) {
                        Object obj;
                        String formula;
                        for (int i = 0; i < functions.size(); i++) {
                            info = (FormulaInformation) functions.elementAt(i);
                            obj = info.nextObject();
                            if (obj != null) {

                                while (obj != null) {
                                    formula = formulaText(info);
                                    sheetNum = info.sheetNum;
                                    if (obj instanceof Blank) {
                                        bl = (Blank) obj;
                                        line = bl.getRow();
                                        col = bl.getCol();
                                        ixfe = bl.getIxfe();
                                        if (formula == null) {
                                            if (bl instanceof BNumber) {
                                                this.addResult(
                                                        new BNumber(line, col, ixfe, ((BNumber) bl).getValue())
                                                        , sheetNum);
                                            } else {
                                                this.addResult(new BLabel(line, col, ixfe, "", this.encoding),
                                                               sheetNum);
                                            }
                                        } else {
                                            this.addResult(new Formula(line, col, ixfe, 0, (short) 1, formula),
                                                           sheetNum);
                                        }
                                    } else {
                                        if (JRLog.isAd()) {
                                            JRLog.print("Now, this summary can not be exported as a formular");
                                        }
                                    }
                                    info.setCurObjAsNull();
                                    obj = info.nextObject();
                                }
                            }

                        }
                    }
                }
            }
        }
    }

   /** Mine version of FormlaInfo.
    * Adds Areas for summarys calculation
    * Adds suport for multiple Blank objects
    */
    class FormulaInformation extends FormulaInfo {

        /** pending objects (summary cells) of this formula */
        private Object[] pendingObjects;

    /**
     * Sheet index recorded by treatSubSummary when it queues a Blank; getSubRSum and
     * emitSavedObjects write the queued records to it, and it stays 0 until set.
     */
    int sheetNum;

    /**
     * The constructors pass their arguments straight to FormulaInfo; this class creates instances
     * only through the six-argument form, with -1 for row, column and format index.
     */
    public FormulaInformation(int[][] coor, double vale, String function, Hashtable areas) {
        super(coor, vale, function, areas);
        }

    public FormulaInformation(int row, int col, int ixfe, int len, double vl, String function) {
        super(row, col, ixfe, len, vl, function);
        }

    public FormulaInformation(int _r, int _c, int _ixfe, int _len, double vl, String function, Hashtable areas) {
        super(_r, _c, _ixfe, _len, vl, function, areas);
    }

    /**Appends an object to the pending objects*/
    public void addObject(Object obj) {
        // Grows the array by one slot per call, copying the old entries, so nextObject returns
        // objects in the order they were added; objects added after a drain are visited by the
        // next drain, because the cursor is kept.
        if (this.pendingObjects != null) {
            int arrayLen = this.pendingObjects.length;
            Object[] tmpObject = new Object[arrayLen + 1];

            for (int i = 0; i < arrayLen; i++) {
                tmpObject[i] = this.pendingObjects[i];
            }
            tmpObject[arrayLen] = obj;
            this.pendingObjects = tmpObject;

        } else {
            this.pendingObjects = new Object[1];
            this.pendingObjects[0] = obj;
        }
    }

    /**clears the object at the cursor, or all objects when the cursor is past the end*/
    public void setCurObjAsNull() {
        // Callers clear the slot nextObject just returned; a cursor past the end drops the whole
        // array, after which nextObject returns null.
        if (this.pendingObjects != null) {
            if (cursor >= 0 && cursor < this.pendingObjects.length) {
                this.pendingObjects[cursor] = null;
            } else if (cursor >= this.pendingObjects.length) {
                this.pendingObjects = null;
            }
        }
    }

    /**
     * Index of the last object returned by nextObject; it starts at -1 and only moves forward.
     */
    private int cursor = -1;

    /**get cursor next object in the array box*/
    public Object nextObject() {
        // Advances the cursor and returns that slot, or null past the end; a slot already cleared
        // also yields null, which ends the drain loops in this class.
        if (this.pendingObjects == null) {
            return null;
        }
        cursor++;
        if (cursor < this.pendingObjects.length) {
            return this.pendingObjects[cursor];
        } else {
            return null;
        }
    }

    public void setSheetNum(int sheetNum) {
        this.sheetNum = sheetNum;
    }
    }
/**
 * Suffix of an open group, kept on the group stack
 */
   private class GroupInfo {
        /**
         * Suffix from the group's begin tag, or null in emptyGroup; the end tag reads it back to
         * rebuild the group name.
         */
        String suffix;
        GroupInfo(String suffix) {
        this.suffix = suffix;
    }
}

}
