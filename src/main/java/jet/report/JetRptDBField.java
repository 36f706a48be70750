/*
 * Models a report field bound to one data column. It keeps design-time property objects and,
 * beside them, plain values for three primitives: SuppressedIfNull, DisplayNull and ColumnName.
 * toPrimitive, or the setInt, setPrimUnit and setChangeBy calls, fill those values. writePrim
 * serializes them after the superclass's primitives, and the runtime getters evaluate a change-by
 * formula through JRObjectResult only when its flag is set. Summary and formula queries resolve
 * the column in the universe of the field's JetRptDataSet, or in the bound DataSource property
 * when no such data set is found. Static tables give each property name an index and a display
 * group.
 */
package jet.report;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.connect.Record;
import jet.controls.JetBLColumnName;
import jet.controls.JetBoolean;
import jet.controls.JetColumnName;
import jet.controls.JetContainable;
import jet.controls.JetMultiValue;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetString;
import jet.datastream.JRObjectResult;
import jet.formula.JetRptFormula;
import jet.ie.WriterTool;
import jet.naming.PropertyNameConstant;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.util.HashVector;

/**
 * Runtime code reads the public primitive fields, while designers edit the property objects;
 * toPrimitive copies from the second to the first, so both must be kept in step when either side
 * changes.
 */
public class JetRptDBField extends JetRptField {

    /**
     * Created only by initEditableProperties, so this stays null until setEditable runs;
     * suppressedIfNull and displayNull follow the same rule.
     */
    public JetColumnName columnName;
    public JetBoolean suppressedIfNull;
    public JetString displayNull;
    /**
     * The primitive fields follow one pattern: sN holds the fixed value, cF holds the change-by
     * formula name read from the property's getChangeByObject, and bF is true exactly when a
     * formula name is present. The runtime getters check bF before using cF.
     */
    public String sNDisplayNull = "";
    public String cFDisplayNull;
    /**
     * Column name used for lookups in the universe and the data source; setPrimUnit stores it
     * upper-cased, while sDisColumnName keeps the text as given for display and instance prefixes.
     */
    public String sNColumnName = "";
    public String sDisColumnName;

    public String cFColumnName;
    public boolean bFDisplayNull = false;

    public boolean bFColumnName = false;
    /**
     * Editor type and flag for the column name; the constructor gives them the same values that
     * initEditableProperties gives the columnName property.
     */
    public int iColNameEdType;
    public int iColNameEdFlag;
    public boolean bNSuppressedIfNull = false;
    public boolean bFSuppressedIfNull = false;
    public String cFSuppressedIfNull;

    /**
     * Set once getPrimProp has merged this class's ids into the table, so later calls return that
     * same table without adding the entries again.
     */
    private boolean primPropLoaded = false;
    private Hashtable primPropTable = new Hashtable();
    /**
     * Maps the three primitive names owned by this class to their ids; every switch below keys off
     * these ids, and every method passes names missing from this map to the superclass.
     */
    private static Hashtable primPropIds = new Hashtable();

    static {
        primPropIds.put("SuppressedIfNull", new Integer(32));
        primPropIds.put("DisplayNull", new Integer(44));
        primPropIds.put("ColumnName", new Integer(45));
    }


    public JetRptDataSourceProperty dataSource;
    public JetString valueDelimiter;
    public JetString attLabel;
    public JetString qualifyName;
    public JetBoolean isModifyWidth;
    public JetReference title;
    public JetReference bind;
    public JetReference next;
    public JetReference prev;
    public JetBoolean cacheValue;
    public JetBLColumnName blColumnName;
    public JetString runtimeColumnName;
    public JetMultiValue filterOptions;

    public JetBoolean forTable;

    public JetBoolean drillToDetail;
    public JetString dataMappingFile;

    Boolean cachedIsSummary = null;

    public JetRptDBField() {
        initProperties();
        // Adds two to the primitive count kept by the superclass.
        primProSize += 2;
        sNDisplayNull = "";
        iColNameEdType = JetProperty.DBCOL_EDITOR;
        iColNameEdFlag = 2;
        // Sets the object type code for this field kind.
        setObjectType(258);
    }


    /**
     * return  the primative property table when be added to a property set
     */
    public Hashtable getPrimProp() {
        // Built lazily: the table returned by the superclass receives the same three name-to-id
        // pairs as primPropIds.
        if (!primPropLoaded) {
            primPropLoaded = true;
            primPropTable = super.getPrimProp();
            primPropTable.put("SuppressedIfNull", new Integer(32));
            primPropTable.put("DisplayNull", new Integer(44));
            primPropTable.put("ColumnName", new Integer(45));
        }

        return primPropTable;
    }

    public void setEditable() {
        super.setEditable();
        initEditableProperties();
    }


    public void toPrimitive(String sNPrimPropName) {

        // Nothing is copied until setEditable has created the editable properties, and displayNull
        // serves as the marker for all three of them.
        if (displayNull != null) {

            String cFCstr = null;
            int iID = 0;

            // Names this class does not own are handed to the superclass unchanged.
            if (primPropIds.get(sNPrimPropName) == null) {
                super.toPrimitive(sNPrimPropName);
                return;
            }

            iID = ((Integer) primPropIds.get(sNPrimPropName)).intValue();

            // For SuppressedIfNull and DisplayNull the fixed value and the formula name are both
            // copied, and cFCstr is set only when a formula exists so that it gets registered
            // through addPrimByF below.
            switch (((Integer) primPropIds.get(sNPrimPropName)).intValue()) {
                case 32:
                    bNSuppressedIfNull = suppressedIfNull.get();
                    cFSuppressedIfNull = (String) suppressedIfNull.getChangeByObject();
                    bFSuppressedIfNull = (cFSuppressedIfNull != null);

                    if (bFSuppressedIfNull) {
                        cFCstr = cFSuppressedIfNull;
                    }

                    break;

                case 44:
                    sNDisplayNull = displayNull.get();
                    cFDisplayNull = (String) displayNull.getChangeByObject();
                    bFDisplayNull = (cFDisplayNull != null);

                    if (bFDisplayNull) {
                        cFCstr = cFDisplayNull;
                    }

                    break;

                // The column name itself is registered under id 45; unlike setPrimUnit, this path
                // does not upper-case sNColumnName, so both columns fields hold the same text.
                case 45:
                    sNColumnName = columnName.get();
                    sDisColumnName = sNColumnName;
                    addPrimByF(sNColumnName, 45);
                    break;
            }

            // Only cases 32 and 44 can reach this point with a formula, and they register it under
            // their own id.
            if (cFCstr != null) {
                addPrimByF(cFCstr, iID);
            }
        }
    }

    /**
     * Defaults to true; dup and deepDupWithoutCopyProperties pass it on so that duplicates keep
     * the same save setting as their source.
     */
    boolean savable = true;

    /**
     * Sets whether this field can be saved.
     */
    public void setSaved(boolean canSaved) {
        this.savable = canSaved;
    }

    public boolean canSaved() {
        return this.savable;
    }

    /**
     * Returns a duplicate of this object that keeps the saved flag.
     */
    public JetObject dup() {
        // The superclass builds the copy; only the save flag is set here afterwards.
        JetRptDBField obj = (JetRptDBField) super.dup();
        obj.setSaved(canSaved());
        return obj;
    }

    /**
     * Duplicates this object without copying its properties and keeps the saved flag.
     */
    public JetObject deepDupWithoutCopyProperties(Hashtable copyHashtable, Hashtable revCopyHashtable, boolean withTemplate, boolean withName) {
        JetRptDBField obj = (JetRptDBField) super.deepDupWithoutCopyProperties(copyHashtable, revCopyHashtable, withTemplate, withName);
        obj.setSaved(canSaved());
        return obj;
    }


    /**
     *  check whether this field is based on a summary object; the result is cached
     */
    public boolean checkIsSummary() {

        // Computed on the first call and cached in cachedIsSummary, so later calls return the
        // stored answer without any lookup.
        if (cachedIsSummary == null) {

            JetUResourceEntity res = null;
            DataContainerLogic dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
            // The data set is the one used by the data container found for this field; with no
            // data set the field cannot be a summary, and false is cached.
            JetRptDataSet currentDs = (JetRptDataSet) dataContainerLogic.getUsedDataSet(dataContainerLogic.getDataContainer(this, true));

            if (currentDs == null) {
                cachedIsSummary = Boolean.FALSE;
                return false;
            }

            String blName = blColumnName.get();
            String resName = null;

            // A non-blank business-logic column name takes precedence over columnName. A name that
            // does not resolve to a node gives false.
            if (blName != null && blName.trim().length() != 0) {
                BLNode blValue = ObjectLogicFactory.getDataSetLogic().getRefDataElement(currentDs, blName);

                if (blValue == null) {
                    cachedIsSummary = Boolean.FALSE;
                    return false;
                }

                if (blValue instanceof DataElementInfo) {

                    // Element type 5 counts as a summary at once; other DataElementInfo nodes are
                    // resolved through their mapping name, and any other node type leaves resName
                    // null for the lookup below.
                    if (((DataElementInfo) blValue).getElementType() == 5) {
                        cachedIsSummary = Boolean.TRUE;
                        return true;
                    }

                    resName = ((DataElementInfo) blValue).getRefMappingName();
                }
            } else {
                resName = columnName.get();
            }

            // Example: with no business-logic name and columnName "SUM_SALES" naming a JetUSummary
            // in the data set, the result is true, and that TRUE is returned on every later call.
            res = (JetUResourceEntity) currentDs.getResourceByName(resName);

            if (res instanceof JetUSummary) { // it is based on a summary object
                cachedIsSummary = Boolean.TRUE;
                return true;
            }

            // Nothing in this class clears the cache, so changing the column or data set later
            // does not change the answer.
            cachedIsSummary = Boolean.FALSE;
            return false;
        }

        return cachedIsSummary.booleanValue();
    }


    /**
     *  return the group by vector of the formula this field refers to, if any
     */
    public Vector getGroupByVector() {
        // Looks up a formula in the bound data source by the stored column name; the result is
        // null when no data source is bound or when that column is not a formula there.
        String columnName = this.sNColumnName;
        JetRptDataSource jetRptDataSource = ((JetRptDataSource) dataSource.get());

        if (jetRptDataSource != null) {
            JetRptFormula formula = jetRptDataSource.getFormula(columnName);

            if (formula != null) {
                return formula.getGroupByVector();
            }
        }

        return null;
    }

    public String getInstancePrefix() {
        return getDspFldName();
    }

    protected String getDspFldName() {
        String name = null;

        // Uses the column name as given, not the upper-cased lookup form; before any column is
        // set, the literal "DBField" is used instead.
        name = sDisColumnName;

        if (name == null || name.length() == 0) {
            name = "DBField";
        }

        return name;
    }

    public String getPrefix() {
        // Localized prefix text, unlike getInstancePrefix, which derives its prefix from the
        // column name.
        return JResource.getMessage("DBField");
    }

    protected boolean addToDatasource() {
        return true;
    }

    /**
     * Climbs the parent chain until it reaches a JetRptSection. Reaching the top without one
     * throws an Error, so this may only be called on a field placed inside a section.
     */
    public JetRptSection getTheParentSection() {
        JetContainable p = getParent();

        while (p != null && !(p instanceof JetRptSection)) {
            p = ((JetObject) p).getParent();
        }

        if (p == null) {
            throw new Error("Error parent! the object is " + this);
        }

        return (JetRptSection) p;
    }

    /**
     * Decides whether a summary may be built on this column by looking it up by source, query and
     * column name.
     */
    public boolean canSummary() {
        String usedColName = this.sNColumnName;
        String usedQuery;

        String usedSource;

        JetUUniverse universe;
        JetUResourceEntity ent;
        DataSet currentDs = ReportTools.getDataSet(this);

        // Source, query and universe come from the field's JetRptDataSet when there is one,
        // otherwise from the bound data source; if any of the three is null, the answer is false.
        if (currentDs != null && currentDs instanceof JetRptDataSet) {
            usedSource = ((JetRptDataSet) currentDs).getDataSourceName();
            usedQuery = ((JetRptDataSet) currentDs).getQueryName();
            universe = currentDs.getCurrentUniverse();
        } else {
            JetRptDataSource ds = ((JetRptDataSource) dataSource.get());
            universe = ds.getUniverse();
            usedSource = ds.sNSourceName;
            usedQuery = ds.sNQueryName;
        }

        if ((universe == null) || (usedSource == null) || (usedQuery == null)) {
            return false;
        }

        ent = universe.getResourceByName(usedSource, usedQuery, usedColName);

        boolean canS = false;

        // Example: a plain column, or a formula whose canSummary is true, gives true; a summary, a
        // formula that cannot be summarized, or a name not found in the universe gives false.
        if (ent != null) {

            if (ent instanceof JetUSummary) {
                canS = false;
            } else if (ent instanceof JetUFormula && (((JetUFormula) ent).canSummary() == false)) {

                canS = false;
            } else {
                canS = true;
            }
        }

        return canS;
    }

    /**
     * Uses the same resolution as canSummary and returns true only when the column resolves to a
     * JetUSummary.
     */
    public boolean beSummary() {
        JetUResourceEntity res = null;
        String usedColName = this.sNColumnName;
        String usedSource;
        String usedQuery;
        JetUUniverse universe;
        DataSet currentDs = ReportTools.getDataSet(this);
        if (currentDs != null && currentDs instanceof JetRptDataSet) {
            usedSource = ((JetRptDataSet) currentDs).getDataSourceName();
            usedQuery = ((JetRptDataSet) currentDs).getQueryName();
            universe = currentDs.getCurrentUniverse();
        } else {
            JetRptDataSource ds = ((JetRptDataSource) this.dataSource.get());
            universe = ds.getUniverse();
            usedSource = ds.sNSourceName;
            usedQuery = ds.sNQueryName;
        }

        if (universe == null || usedSource == null || usedQuery == null) {
            return false;
        }

        res = universe.getResourceByName(usedSource, usedQuery, usedColName);
        boolean bSummary = false;

        if (res != null) {

            if (res instanceof JetUSummary) {
                bSummary = true;
            } else {
                bSummary = false;
            }
        }

        return bSummary;
    }

    /**
     * Uses the same resolution again and returns true only when the column resolves to a
     * JetUFormula; an unknown name gives false.
     */
    public boolean beFormula() {
        JetUResourceEntity res = null;
        String usedColName = this.sNColumnName;
        String usedSource;
        String usedQuery;
        JetUUniverse universe;
        DataSet currentDs = ReportTools.getDataSet(this);
        if (currentDs != null && currentDs instanceof JetRptDataSet) {
            usedSource = ((JetRptDataSet) currentDs).getDataSourceName();
            usedQuery = ((JetRptDataSet) currentDs).getQueryName();
            universe = currentDs.getCurrentUniverse();
        } else {
            JetRptDataSource ds = ((JetRptDataSource) this.dataSource.get());
            universe = ds.getUniverse();
            usedSource = ds.sNSourceName;
            usedQuery = ds.sNQueryName;
        }

        if (universe == null || usedSource == null || usedQuery == null) {
            return false;
        }

        res = universe.getResourceByName(usedSource, usedQuery, usedColName);
        boolean bFormula = false;

        if (res != null) {

            if (res instanceof JetUFormula) {
                bFormula = true;
            } else {
                bFormula = false;
            }
        }

        return bFormula;
    }

    /**
     * Unlike the three methods above, this looks the column up by source and column name only,
     * without the query, and returns the summary's function.
     */
    public String getFunction() {

        String result = null;
        String usedColName = this.sNColumnName;
        String usedSource;
        JetUUniverse universe;

        DataSet currentDs = ReportTools.getDataSet(this);

        JetUResourceEntity ent;
        if (currentDs != null && currentDs instanceof JetRptDataSet) {
            usedSource = ((JetRptDataSet) currentDs).getDataSourceName();
            universe = currentDs.getCurrentUniverse();
        } else {
            JetRptDataSource ds = ((JetRptDataSource) this.dataSource.get());

            // An unbound data source returns null here instead of being dereferenced.
            if (ds == null) {
                return result;
            }

            universe = ds.getUniverse();

            usedSource = ds.sNSourceName;
        }

        if ((universe == null) || (usedSource == null)) {
            return result;
        }

        ent = universe.getResourceByName(usedSource, usedColName);

        // Columns that are not summaries, including formulas and plain columns, give null.
        if (ent != null && ent instanceof JetUSummary) {
            result = ((JetUSummary) ent).function.get();
        }

        return result;
    }

    /**
     * Same source-and-column lookup as getFunction, returning the summary's fldName value, or null
     * for anything that is not a summary.
     */
    public String getSumFldName() {
        String result = null;
        String usedColName = this.sNColumnName;
        String usedSource;
        JetUUniverse universe;
        DataSet currentDs = ReportTools.getDataSet(this);
        JetUResourceEntity ent;
        if (currentDs != null && currentDs instanceof JetRptDataSet) {
            usedSource = ((JetRptDataSet) currentDs).getDataSourceName();
            universe = currentDs.getCurrentUniverse();
        } else {
            JetRptDataSource ds = ((JetRptDataSource) this.dataSource.get());
            universe = ds.getUniverse();
            usedSource = ds.sNSourceName;
        }

        if ((universe == null) || (usedSource == null)) {
            return result;
        }

        ent = universe.getResourceByName(usedSource, usedColName);

        if (ent != null && ent instanceof JetUSummary) {
            result = ((JetUSummary) ent).fldName.get();
        }

        return result;
    }

    /**
     * Same lookup as getFunction, returning the summary's groupbyFld value, or null when the
     * column is not a summary.
     */
    public String getGroupByFld() {
        String result = null;
        String usedColName = this.sNColumnName;
        String usedSource;
        JetUUniverse universe;
        JetUResourceEntity ent;
        DataSet currentDs = ReportTools.getDataSet(this);

        if (currentDs != null && (currentDs instanceof JetRptDataSet)) {
            usedSource = ((JetRptDataSet) currentDs).getDataSourceName();
            universe = currentDs.getCurrentUniverse();
        } else {
            JetRptDataSource ds = ((JetRptDataSource) this.dataSource.get());
            universe = ds.getUniverse();
            usedSource = ds.sNSourceName;
        }

        if ((universe == null) || (usedSource == null)) {
            return result;
        }

        ent = universe.getResourceByName(usedSource, usedColName);

        if (ent != null && ent instanceof JetUSummary) {
            result = ((JetUSummary) ent).groupbyFld.get();
        }

        return result;
    }

    public void afterInit() {
        JetRptDataSource rptDS = this.getRptDataSource();
        // The data source must be bound first, because getFunction below falls back on this
        // property when no JetRptDataSet is found.
        dataSource.setObject(rptDS);
        qualifyName.set(this.getQualifyName());

        // The anchor default is applied only when anchor has no value: true when the column is a
        // summary with a function, otherwise false. The superclass's afterInit runs last.
        if (anchor.isNull()) {
            if (getFunction() != null) {
                anchor.set(true);
            } else {
                anchor.set(false);
            }
        }

        super.afterInit();
    }


    public String getFldName() {
        return this.sNColumnName;
    }

    /**
     * With no formula the fixed value is returned; otherwise the formula named by
     * cFSuppressedIfNull is evaluated through rt, with the fixed value as the default.
     */
    public boolean getSuppressedIfNull(JRObjectResult rt) {
        if (!bFSuppressedIfNull) {
            return bNSuppressedIfNull;
        }

        return rt.getBoolean(cFSuppressedIfNull, bNSuppressedIfNull);
    }


    /**
     * Same as the single-argument form, but the formula is evaluated against the given record.
     */
    public boolean getSuppressedIfNull(JRObjectResult rt, Record record) {
        if (!bFSuppressedIfNull) {
            return bNSuppressedIfNull;
        }

        return rt.getBoolean(cFSuppressedIfNull, record, bNSuppressedIfNull);
    }


    /**
     * With no formula the fixed text, initially empty, is returned; otherwise the formula's string
     * result is used, with the fixed text as the default.
     */
    public String getDisplayNull(JRObjectResult rt) {
        if (!bFDisplayNull) {
            return sNDisplayNull;
        } else {
            return rt.getString(cFDisplayNull, sNDisplayNull);
        }
    }


    /**
     * The column name is not formula-driven at runtime, so rt is unused and the stored lookup name
     * is returned.
     */
    public String getColumnName(JRObjectResult rt) {
        return sNColumnName;
    }


    /**
     * True once setChangeBy has been called for ColumnName; writePrim still writes the column name
     * as a fixed value.
     */
    public boolean getColumnNameChBy() {
        return bFColumnName;
    }


    public String getDisplayNull(JRObjectResult rt, Record record) {
        if (!bFDisplayNull) {
            return sNDisplayNull;
        } else {
            return rt.getString(cFDisplayNull, record, sNDisplayNull);
        }
    }


    /**
     * Only SuppressedIfNull takes an int, and any non-zero value means true. DisplayNull and
     * ColumnName are in primPropIds, so they match no case and are neither stored nor passed to
     * the superclass.
     */
    public void setInt(String name, int value, int index) {
        if (primPropIds.get(name) != null) {

            switch (((Integer) primPropIds.get(name)).intValue()) {
                case 32:
                    bNSuppressedIfNull = (value != 0) ? true : false;
                    break;
            }
        } else {
            super.setInt(name, value, index);
        }
    }

    /**
     * Example: "orders.total" is stored as "ORDERS.TOTAL" in sNColumnName, kept as given in
     * sDisColumnName, and registered under id 45. SuppressedIfNull matches no case here and is
     * ignored.
     */
    public void setPrimUnit(String name, String value) {
        if (primPropIds.get(name) != null) {

            switch (((Integer) primPropIds.get(name)).intValue()) {
                case 44:
                    sNDisplayNull = value;
                    break;

                case 45:
                    sNColumnName = value.toUpperCase();
                    sDisColumnName = value;
                    addPrimByF(value, 45);
                    break;
            }
        } else {
            super.setPrimUnit(name, value);
        }
    }

    /**
     * Sets the ChangeByObject field of the primative item.
     */
    public void setChangeBy(String name, String cachedObject) {
        // Marks the named primitive as formula-driven and records the formula name, so the runtime
        // getters evaluate it from then on; names not owned here go to the superclass.
        boolean found = false;
        int iID = 0;

        if (primPropIds.get(name) != null) {
            iID = ((Integer) primPropIds.get(name)).intValue();

            switch (((Integer) primPropIds.get(name)).intValue()) {
                case 32:
                    bFSuppressedIfNull = true;
                    cFSuppressedIfNull = cachedObject;
                    found = true;
                    break;

                case 44:
                    bFDisplayNull = true;
                    cFDisplayNull = cachedObject;
                    found = true;

                    break;

                case 45:
                    bFColumnName = true;
                    cFColumnName = cachedObject;
                    found = true;

                    break;
            }
        }

        if (!found) {
            super.setChangeBy(name, cachedObject);
        }

        // Runs on every call, including names passed to the superclass, which are registered with
        // id 0.
        addPrimByF(cachedObject, iID);
    }

    public short writePrim(short idx, HashVector nameIdxs,
                           DataOutput pw) throws IOException {
        // The superclass writes its primitives first and returns the next free name index; each
        // key below reuses an index already in nameIdxs or takes the next free one.
        short idx1 = super.writePrim(idx, nameIdxs, pw);
        Short sIdx = null;
        // Media fields skip DisplayNull. Example: if super returns 7 and neither key is known yet,
        // DisplayNull gets 7, ColumnName gets 8 and 9 is returned; for a media field ColumnName
        // gets 7 and 8 is returned.
        if (!(this instanceof JetRptMediaField)) {
            String key = "DisplayNull";
            sIdx = (Short) nameIdxs.get(key);

            if (sIdx == null) {
                sIdx = new Short(idx1++);
                nameIdxs.put(key, sIdx);
            }

            WriterTool.writePrimString(sIdx, bFDisplayNull, sNDisplayNull, cFDisplayNull, pw);
        }

        String key1 = "ColumnName";
        sIdx = (Short) nameIdxs.get(key1);

        if (sIdx == null) {
            sIdx = new Short(idx1++);
            nameIdxs.put(key1, sIdx);
        }

        // The column name is always written as a fixed value with no formula, whatever
        // bFColumnName holds.
        WriterTool.writePrimString(sIdx, false, sNColumnName, null, pw);

        return idx1;
    }

    /**
     * Creates the properties present on every instance, each with this field as owner, its
     * property name and, for some, a default value.
     */
    private void initProperties() {
        dataSource = new JetRptDataSourceProperty(this, "DataSource");
        valueDelimiter = new JetString(this, "ValueDelimiter", " LF");
        attLabel = new JetString(this, "attLabel");
        isModifyWidth = new JetBoolean(this, "__isModifyWidth", false);
        qualifyName = new JetString(this, "QualifyName");
        title = new JetReference(this, "Title");
        bind = new JetReference(this, "Bind");
        next = new JetReference(this, "Next");
        prev = new JetReference(this, "Prev");
        cacheValue = new JetBoolean(this, "CacheValue", true);
        blColumnName = new JetBLColumnName(this, "BLColumnName", null);
        runtimeColumnName = new JetString(this, "RuntimeColumnName");
        filterOptions = new JetMultiValue(this, "FilterOptions");
        forTable = new JetBoolean(this, "ForTable", false);

        drillToDetail = new JetBoolean(this, "DrillToDetail", true);

        dataMappingFile = new JetString(this, PropertyNameConstant.getNameByID(616));

        // Five filter option items are added in this fixed order, each one enabled.
        filterOptions.addItem(0, true);
        filterOptions.addItem(2, true);
        filterOptions.addItem(3, true);
        filterOptions.addItem(1, true);
        filterOptions.addItem(4, true);

        // filterOptions, dataMappingFile and cacheValue are marked as not changeable by others.
        filterOptions.setCanChangeByOthers(false);

        dataMappingFile.setCanChangeByOthers(false);

        dataMappingFile.setEditorType(JetString.COMBO_EDITOR);

        attLabel.setTransient(true);
        isModifyWidth.setTransient(true);
        cacheValue.setCanChangeByOthers(false);
        // The data-field style becomes the default and must appear in the style list; when the
        // list exists without it, it is inserted first.
        this.style.setDefault(JRObjectTemplate.DBFIELD_STL);

        if (style.getList() == null) {
            Vector v = new Vector();
            v.add(JRObjectTemplate.DBFIELD_STL);
            style.setList(v);
        } else if (!style.getList().contains(JRObjectTemplate.DBFIELD_STL)) {
            style.getList().insertElementAt(JRObjectTemplate.DBFIELD_STL, 0);
        }

    }

    /**
     * Called from setEditable. displayNull starts as an empty string, which matches the initial
     * value of sNDisplayNull.
     */
    private void initEditableProperties() {
        columnName = new JetColumnName(this, "ColumnName");
        suppressedIfNull = new JetBoolean(this, "SuppressedIfNull", false);
        displayNull = new JetString(this, "DisplayNull");
        displayNull.set("");
        columnName.setEditorType(JetProperty.DBCOL_EDITOR);
        columnName.setEditFlag(2);
        columnName.setCanChangeByOthers(false);

        suppressedIfNull.setTransient(true);
    }

    /**
     * Maps property names to indices taken in insertion order, starting at 0; moving or inserting
     * a name shifts every later index. 114 is only the initial capacity.
     */
    private static final HashMap indecialMap = new HashMap(114);

    private static final HashVector propGroups = new HashVector(10);


    static {
        int i = 0;
        indecialMap.put("LinkURLTargetFrame", new Integer(i++));
        indecialMap.put("DetailJoin", new Integer(i++));
        indecialMap.put("QualifyName", new Integer(i++));
        indecialMap.put("RTFID", new Integer(i++));
        indecialMap.put("Suppressed", new Integer(i++));
        indecialMap.put("EnableHyperlinkOnPDF", new Integer(i++));
        indecialMap.put("SuppressedIfNoRecords", new Integer(i++));
        indecialMap.put("AnchorDispValue", new Integer(i++));
        indecialMap.put("padding-top", new Integer(i++));
        indecialMap.put("EnableHyperlinkOnExcel", new Integer(i++));
        indecialMap.put("UDORenderName", new Integer(i++));
        indecialMap.put("DetailCols", new Integer(i++));
        indecialMap.put("ExportToXLS", new Integer(i++));
        indecialMap.put("BLMasterJoin", new Integer(i++));
        indecialMap.put("DetailReport", new Integer(i++));
        indecialMap.put("TransWhileToHtml", new Integer(i++));
        indecialMap.put("Next", new Integer(i++));
        indecialMap.put("BLDetailJoin", new Integer(i++));
        indecialMap.put("padding-bottom", new Integer(i++));
        indecialMap.put("LeftLine", new Integer(i++));
        indecialMap.put("ExportToCSV", new Integer(i++));
        indecialMap.put("DisplayName", new Integer(i++));
        indecialMap.put("clear", new Integer(i++));
        indecialMap.put("BLMasterCols", new Integer(i++));
        indecialMap.put("Width", new Integer(i++));
        indecialMap.put("PatternStyle", new Integer(i++));
        indecialMap.put("BLDetailCols", new Integer(i++));
        indecialMap.put("Shadow", new Integer(i++));
        indecialMap.put("ParaInDetail", new Integer(i++));
        indecialMap.put("DrillToDetail", new Integer(i++));

        indecialMap.put("FilterOptions", new Integer(i++));
        indecialMap.put("Bold", new Integer(i++));

        indecialMap.put("Format", new Integer(i++));
        indecialMap.put("Invisible", new Integer(i++));
        indecialMap.put("HorizontalAlignment", new Integer(i++));
        indecialMap.put("BorderColor", new Integer(i++));
        indecialMap.put("CacheValue", new Integer(i++));
        indecialMap.put("PopUpNewWindow", new Integer(i++));
        indecialMap.put("SameEncode", new Integer(i++));
        indecialMap.put("Background", new Integer(i++));
        indecialMap.put("__isModifyWidth", new Integer(i++));
        indecialMap.put("FontSize", new Integer(i++));
        indecialMap.put("Operators", new Integer(i++));
        indecialMap.put("DetailTargetComponent", new Integer(i++));
        indecialMap.put("padding-left", new Integer(i++));
        indecialMap.put("ValueDelimiter", new Integer(i++));
        indecialMap.put("ObjectIndex", new Integer(i++));
        indecialMap.put("PatternColor", new Integer(i++));
        indecialMap.put("Y_by", new Integer(i++));
        indecialMap.put("FontFace", new Integer(i++));
        indecialMap.put("WordWrap", new Integer(i++));
        indecialMap.put("TopLine", new Integer(i++));
        indecialMap.put("ShadowColor", new Integer(i++));
        indecialMap.put("Y", new Integer(i++));
        indecialMap.put("float", new Integer(i++));
        indecialMap.put("Link", new Integer(i++));
        indecialMap.put("X", new Integer(i++));
        indecialMap.put("Alignment", new Integer(i++));
        indecialMap.put("EnableHyperlinkOnHTML", new Integer(i++));
        indecialMap.put("DisplayNull", new Integer(i++));
        indecialMap.put("padding-right", new Integer(i++));
        indecialMap.put("UDOName", new Integer(i++));
        indecialMap.put("z-order", new Integer(i++));
        indecialMap.put("attLabel", new Integer(i++));
        indecialMap.put("BottomLine", new Integer(i++));
        indecialMap.put("TOCAnchor", new Integer(i++));
        indecialMap.put("refMode", new Integer(i++));
        indecialMap.put("Height", new Integer(i++));
        indecialMap.put("BorderWidth", new Integer(i++));
        indecialMap.put("DataSource", new Integer(i++));
        indecialMap.put("Title", new Integer(i++));
        indecialMap.put("ColumnName", new Integer(i++));
        indecialMap.put("StrikeOut", new Integer(i++));
        indecialMap.put("X_by", new Integer(i++));
        indecialMap.put("GotoDetail", new Integer(i++));
        indecialMap.put("Width_by", new Integer(i++));
        indecialMap.put("Prev", new Integer(i++));
        indecialMap.put("DataMappingFile", new Integer(i++));
        indecialMap.put("Logics", new Integer(i++));

        indecialMap.put("TransferStyle", new Integer(i++));
        indecialMap.put("position", new Integer(i++));
        indecialMap.put("AutoFit", new Integer(i++));
        indecialMap.put("Name_", new Integer(i++));
        indecialMap.put("ExternalCSSClassValue", new Integer(i++));
        indecialMap.put("UDOResultName", new Integer(i++));
        indecialMap.put("ForTable", new Integer(i++));
        indecialMap.put("VerticalAlignment", new Integer(i++));
        indecialMap.put("Italic", new Integer(i++));
        indecialMap.put("id", new Integer(i++));
        indecialMap.put("Underline", new Integer(i++));
        indecialMap.put("Style", new Integer(i++));
        indecialMap.put("SuppressedIfNull", new Integer(i++));
        indecialMap.put("JoinOP", new Integer(i++));
        indecialMap.put("LinkCatalog", new Integer(i++));
        indecialMap.put("ParaValueInMaster", new Integer(i++));
        indecialMap.put("Bind", new Integer(i++));
        indecialMap.put("MasterJoin", new Integer(i++));
        indecialMap.put("BLColumnName", new Integer(i++));
        indecialMap.put("RightLine", new Integer(i++));
        indecialMap.put("RuntimeColumnName", new Integer(i++));
        indecialMap.put("Foreground", new Integer(i++));
        indecialMap.put("RecordLocation", new Integer(i++));
        indecialMap.put("WebStyleGroup", new Integer(i++));
        indecialMap.put("display", new Integer(i++));
        indecialMap.put("MaxWidth", new Integer(i++));
        indecialMap.put("WebStyleName", new Integer(i++));
        indecialMap.put("ColumnIndex", new Integer(i++));
        indecialMap.put("Height_by", new Integer(i++));
        indecialMap.put("LinkTargetComponent", new Integer(i++));
        indecialMap.put("MasterCols", new Integer(i++));
        indecialMap.put("StyleName", new Integer(i++));
        indecialMap.put("class", new Integer(i++));
        indecialMap.put("RowIndex", new Integer(i++));
        indecialMap.put("ExportToDHTML", new Integer(i++));
        indecialMap.put("HrefLang", new Integer(i++));
        indecialMap.put("Lang", new Integer(i++));
        indecialMap.put("ExternalStyle", new Integer(i++));
        indecialMap.put("ExternalAccessKey", new Integer(i++));
        indecialMap.put("ExternalDir", new Integer(i++));
        indecialMap.put("ExternalTabIndex", new Integer(i++));
        indecialMap.put("LongDesc", new Integer(i++));
        indecialMap.put("ExternalTitle", new Integer(i++));
        indecialMap.put("ExternalID", new Integer(i++));
    }

    /**
     * Returns the shared static map itself, so any change made by a caller affects every instance.
     */
    public HashMap getIndecialMap() {
        return indecialMap;
    }

    static {

        // Each group name maps to the property names listed under it, in the order added; s only
        // sets each Vector's initial capacity and does not limit its size.
        String key = "Geometry";
        Vector v = null;
        int s = 4;

        v = new Vector(s);
        v.add("X");
        v.add("Y");
        v.add("Width");
        v.add("Height");

        propGroups.put(key, v);

        key = "Color";

        s = 2;
        v = new Vector(s);
        v.add("Background");
        v.add("Foreground");
        propGroups.put(key, v);

        key = "CSS";

        s = 3;
        v = new Vector(s);
        v.add("Style");
        v.add("id");
        v.add("class");

        propGroups.put(key, v);

        key = "Excel";
        s = 2;

        v = new Vector(s);
        v.add("ColumnIndex");
        v.add("RowIndex");

        propGroups.put(key, v);

        key = "Padding";

        s = 4;

        v = new Vector(s);
        v.add("padding-top");
        v.add("padding-bottom");
        v.add("padding-left");
        v.add("padding-right");

        propGroups.put(key, v);

        key = "Border";

        s = 8;

        v = new Vector(s);
        v.add("BorderWidth");
        v.add("TopLine");
        v.add("BottomLine");
        v.add("LeftLine");
        v.add("RightLine");
        v.add("Shadow");
        v.add("BorderColor");
        v.add("ShadowColor");

        propGroups.put(key, v);

        key = "Pattern";

        s = 2;

        v = new Vector(s);
        v.add("PatternColor");
        v.add("PatternStyle");

        propGroups.put(key, v);


        key = "TextFormat";

        s = 13;

        v = new Vector(s);
        v.add("FontFace");
        v.add("FontSize");

        v.add("Bold");
        v.add("Italic");
        v.add("StrikeOut");
        v.add("Underline");
        v.add("Format");
        v.add("AutoFit");
        v.add("MaxWidth");
        v.add("WordWrap");
        v.add("TransWhileToHtml");
        v.add("VerticalAlignment");
        v.add("HorizontalAlignment");

        propGroups.put(key, v);


        key = "Others";

        s = 22;

        v = new Vector(s);

        v.add("position");
        v.add("ExportToDHTML");

        v.add("Invisible");
        v.add("Suppressed");
        v.add("SuppressedIfNoRecords");
        v.add("RecordLocation");

        v.add("ExportToCSV");

        v.add("ExportToXLS");
        v.add("Link");


        v.add("EnableHyperlinkOnPDF");

        v.add("EnableHyperlinkOnExcel");

        v.add("EnableHyperlinkOnHTML");

        v.add("DetailReport");
        v.add("TransferStyle");
        v.add("GotoDetail");
        v.add("FilterOptions");

        v.add("DataMappingFile");

        // The three primitives owned by this class are listed in the Others group.
        v.add("SuppressedIfNull");

        v.add("DisplayNull");
        v.add("ColumnName");

        v.add("ValueDelimiter");
        v.add("CacheValue");

        propGroups.put(key, v);

        key = "TOC";

        s = 2;
        v = new Vector(s);
        v.add("TOCAnchor");
        v.add("AnchorDispValue");

        propGroups.put(key, v);

        // Accessibility-related properties are grouped separately from Others.
        key = "Accessibility";

        s = 10;
        v = new Vector(s);
        v.add("ExternalCSSClassValue");
        v.add("ExternalID");
        v.add("ExternalStyle");
        v.add("ExternalAccessKey");
        v.add("ExternalDir");
        v.add("ExternalTabIndex");
        v.add("ExternalTitle");
        v.add("LongDesc");
        v.add("Lang");
        v.add("HrefLang");

        propGroups.put(key, v);
    }

    /**
     * The static group table goes through specialCaseOfPropGrps, and its result is returned.
     */
    public HashVector getPropGrpsDesc() {
        return specialCaseOfPropGrps(propGroups);
    }


}
