/*
 * Keeps a cross-reference catalog for one universe, held in a CrossRefManager, that records which
 * resources refer to which others under a data source name. The resources are tables, views,
 * procedures, file queries, business-logic nodes, filters and reports. One shared instance is
 * bound to a universe, and getInstance replaces it when a different universe is passed.
 * CreateCatalog and RefreshCatalog rebuild every relation from the configured databases and from
 * the catalog's reports. insert, remove, modify, the rename method and the report methods update
 * relations one object at a time. Most of these first pass isReferenceTracked, which needs a live
 * manager, a configured type and a configured data source, and they end by calling
 * notifyRefChanged so that registered listeners refresh.
 */
package jet.universe;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import jet.controls.JetObject;
import jet.log.JRLogger;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptChartPlatform;
import jet.report.JetRptQueryFloat;
import jet.report.JetRptSubReport;
import jet.reportset.JetRptReportSet;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.CategoryInfo;
import jet.universe.businesslogic.DetailInformation;
import jet.universe.businesslogic.DimensionInfo;
import jet.universe.businesslogic.FilterInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.MeasureInfo;
import jet.universe.businesslogic.impl.BLNodeImpl;
import jet.universe.businesslogic.impl.BusinessLogic;
import jet.universe.businesslogic.impl.Category;
import jet.universe.businesslogic.impl.DataElement;
import jet.universe.businesslogic.impl.DetailInfo;
import jet.universe.businesslogic.impl.Dimension;
import jet.universe.businesslogic.impl.Measure;
import jet.util.CrossRefException;
import jet.util.CrossRefManager;
import jet.util.ReferObject;
import jet.util.ReferRelation;

public class ReferenceResource {

    /**
     * Listeners called by notifyRefChanged; addRefListener skips a listener that the vector's
     * contains check finds already present.
     */
    private Vector refListeners = new Vector();

    /**
     * Stays null until an existing reference database is opened or CreateCatalog builds one, and
     * isCreated tests exactly this. getCfgDsNames, getCfgTypes and exportToFile use it directly,
     * so callers need isCreated() to be true first.
     */
    private CrossRefManager crossRefManager = null;
    private JetUUniverse universe = null;
    private ReferTool referTool = null;

    /**
     * The shared instance; getInstance replaces it when the universe changes, and exit clears it.
     */
    private static ReferenceResource instance = null;

    private static JRLogger logger = JRLogger.getLogger(ReferenceResource.class.getName());

    /**
     * Holds the result of the last renameReferredEntities call from alterObjName and starts empty;
     * getUpdatedObjects hands out this vector itself, not a copy.
     */
    private Vector updatedObjects = new Vector();

    /**
     * Returns the shared instance for the universe. It builds one when none exists, and reuses it
     * when the cached universe equals the argument. Otherwise it closes the old manager, logging
     * any failure, and constructs a new one. A null universe is rejected before any state changes,
     * and a constructor failure comes out as RefResourceException.
     */
    public static synchronized ReferenceResource
        getInstance(JetUUniverse universe)
        throws RefResourceException
    {
        if (universe == null) {
            throw new RefResourceException(
                "Universe is null, can not initialize ReferenceResource");
        }

        if (instance == null) {
            instance = new ReferenceResource(universe);
        }
        else if (!instance.universe.equals(universe)) {
            // The old manager is only exited if it was opened; the finally block drops the
            // instance even when exit fails, so a stale manager is never reused.
            if (instance.isCreated()) {
                try {
                    instance.crossRefManager.exit();
                }
                catch (CrossRefException e) {
                    if (logger.isErrorEnabled()) {
                        logger.error("refManager.exit() failed", e);
                    }
                }
                finally {
                    instance = null;
                }
            }
            instance = new ReferenceResource(universe);
        }

        return instance;
    }

    /**
     * Does nothing without a manager. The finally block clears both the manager and the shared
     * static instance even when the manager's exit throws, so the next getInstance call builds a
     * fresh object.
     */
    public void exit() {
        if (!isCreated()) {
            return;
        }

        try {
            crossRefManager.exit();
        }
        catch (CrossRefException e) {
            if (logger.isErrorEnabled()) {
                logger.error("exit failed", e);
            }
        }
        finally {
            crossRefManager = null;
            instance = null;
        }
    }

    /**
     * Construction only loads an existing catalog; when none exists the manager stays null and
     * isCreated() reports false until CreateCatalog runs.
     */
    private ReferenceResource(JetUUniverse universe) throws RefResourceException {
        this.universe = universe;
        loadCatalog();
    }

    /**
     * Opens the manager only if ReferTool reports a reference database already created for this
     * universe's file path and name. A missing database is not an error: the manager stays null,
     * and an open failure is rethrown as RefResourceException.
     */
    private void loadCatalog() throws RefResourceException {
        referTool = ReferTool.getInstance();

        String filePath = universe.getFilePath();
        String universeName = universe.getName();
        if (crossRefManager == null) {
            if (referTool.isEverCreatedDB(filePath, universeName)) {
                try {
                    crossRefManager = openManager();
                }
                catch (CrossRefException e) {
                    throw new RefResourceException("Load CrossRefManager failed", e);
                }
            }
        }
    }

    /**
     * Returns a shallow clone, so adding or removing names in the result leaves the manager's list
     * untouched.
     */
    public Vector getCfgDsNames() {
        return (Vector) crossRefManager.getDataSources().clone();
    }

    /**
     * Type 0 is always added by CreateCatalog (ensureZeroType) and stripped here, so callers see
     * only the types they configured; RefreshCatalog relies on this round trip to pass the same
     * configuration back.
     */
    public Vector getCfgTypes() {
        Vector types = (Vector) crossRefManager.getReferTypes().clone();
        removeZeroType(types);
        return types;
    }

    /**
     * Replaces nothing: it only adds relations from obj to each object it refers to whose type is
     * configured, then notifies listeners. An untracked obj returns early without notification.
     */
    public void insert(JetObject obj) throws RefResourceException {
        if (!isReferenceTracked(obj)) {
            return;
        }
        Vector referringObjs = referTool.getReferringObj(obj, universe, null);
        referringObjs = filterRequired(referringObjs, crossRefManager.getReferTypes());
        Vector relations = new Vector();
        String dsName = getDatabaseName(obj);

        // For a business-logic node, referred formulas, fields, parameters, file-query,
        // user-data-source and procedure fields are also recorded against the logic's underlying
        // query. For example, a node referring to field F yields both (query, F) and (node, F).
        if (obj instanceof BLNodeImpl) {
            BLNodeImpl logicObj = (BLNodeImpl) obj;
            for (int i = 0, n = referringObjs.size(); i < n; i ++) {
                Object refobj = referringObjs.get(i);
                if (refobj instanceof JetUFormula || refobj instanceof JetUField ||
                    refobj instanceof JetUParameter || refobj instanceof JetUFileQueryField ||
                    refobj instanceof JetUUDSField || refobj instanceof JetUProcField) {
                    Vector vec = new Vector();
                    vec.add(refobj);
                    relations.addAll(createRelations(((BusinessLogic) logicObj.getBusinessLogic()).getQuery(), vec, dsName));
                }
            }
        }
        // The node-level relations are appended after the query-level ones; both use the node's
        // own database name as the data source.
        relations.addAll(createRelations(obj, referringObjs, dsName));

        // 去除重复的Relation
        removeDuplicates(relations);

        try {
            crossRefManager.importReferences(relations);
        }
        catch (CrossRefException e) {
            throw new RefResourceException("Insert to CrossRefManager failed", e);
        }
        notifyRefChanged();
    }

    /**
     * Collects the data source name of every data set in the wrapped report set, walking the ids
     * from last to first. A null report gives an empty list, and containsAll of an empty list is
     * true.
     */
    private List getReportDataSourceNames(RefReport report) {
        List names = new Vector();
        if (report == null) {
            return names;
        }
        JetRptReportSet reportSet = report.getReport();
        String[] dsIds = reportSet.getDataSetIds();
        for (int i = dsIds.length; i > 0;) {
            i --;
            names.add(reportSet.getDataSet(dsIds[i]).getDataSourceName());
        }
        return names;
    }

    /**
     * getDatabase signals an unsupported object type with IllegalArgumentException, which passes
     * through here unchecked rather than as RefResourceException.
     */
    private String getDatabaseName(JetObject obj) throws RefResourceException {
        return getDatabase(obj).name.get();
    }

    /**
     * Decides whether obj takes part in the catalog. It needs an open manager and a type that
     * ReferTool accepts for the configured types. A report also needs every data source of its
     * data sets configured, so data sets on A and B with only A configured give false. Any other
     * object needs its database name configured. A name lookup failure is logged and treated as
     * untracked.
     */
    private boolean isReferenceTracked(JetObject obj) {
        if (!isCreated()) {
            return false;
        }
        Vector types = crossRefManager.getReferTypes();
        if (!referTool.isRequired(obj, types)) {
            return false;
        }
        Vector dsNames = crossRefManager.getDataSources();
        if (obj instanceof RefReport) {
            return dsNames.containsAll(getReportDataSourceNames((RefReport) obj));
        }
        else {
            String dsName = null;
            try {
                dsName = getDatabaseName(obj);
            }
            catch (RefResourceException e) {
                if (logger.isErrorEnabled()) {
                    logger.error(e);
                }
                return false;
            }
            if (!dsNames.contains(dsName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes obj's catalog entry under its database name. Each delObject failure stops at once,
     * and deletions already made stay done; listeners are notified only when everything succeeds.
     */
    public void remove(JetObject obj) throws RefResourceException {
        if (!isReferenceTracked(obj)) {
            return;
        }
        String name = null;
        String dsName = getDatabaseName(obj);
        int type = referTool.getType(obj);

        // A business-logic table also owns its dimension, measure, detail and category nodes and
        // its query, so each of those entries is deleted. The nodes go first, then the logic
        // itself, then the query, all under the same data source name.
        if (obj instanceof BusinessLogic) {// 如果自定义逻辑表,它的kids和query也需要处理
            BusinessLogic blNode = (BusinessLogic) obj;
            Vector objs = new Vector();
            objs.addAll(referTool.getDimension(blNode));
            objs.addAll(referTool.getMeasure(blNode));
            objs.addAll(referTool.getDetailInfo(blNode));
            objs.addAll(referTool.getCategory(blNode));

            name = null;
            for (int i = 0, n = objs.size(); i < n; i ++) {
                JetObject iObj = (JetObject) objs.get(i);
                name = getName(iObj);
                type = referTool.getType(iObj);

                try {
                    crossRefManager.delObject(name, type, dsName);
                }
                catch (CrossRefException e) {
                    throw new RefResourceException("Remove object from CrossRefManager failed", e);
                }
            }

            // 主题，内存表本身信息
            name = getName(obj);
            type = referTool.getType(obj);
            try {
                crossRefManager.delObject(name, type, dsName);
            }
            catch (CrossRefException e) {
                throw new RefResourceException("Remove object from CrossRefManager failed", e);
            }

            // 物理表信息
            JetObject iObj = blNode.getQuery();
            String name1 = getName(iObj);
            int type1 = referTool.getType(iObj);

            try {
                crossRefManager.delObject(name1, type1, dsName);
            }
            catch (CrossRefException e) {
                throw new RefResourceException("Remove object from CrossRefManager failed", e);
            }
        }
        else {
            name = getName(obj);
            try {
                crossRefManager.delObject(name, type, dsName);
            }
            catch (CrossRefException e) {
                throw new RefResourceException("Remove object from CrossRefManager failed", e);
            }
        }

        notifyRefChanged();
    }

    /**
     * Replaces obj's outgoing references by deleting them and inserting them afresh; both steps
     * are no-ops for untracked objects. insert already notifies on success, so listeners can be
     * refreshed twice here.
     */
    public void modify(JetObject obj) throws RefResourceException {
        deleteReferences(obj);
        insert(obj);

        notifyRefChanged();
    }

    /**
     * Removes each relation stored with obj in the first (referring) position, the position insert
     * uses for it, one delReference call per referred object. Relations pointing at obj and obj's
     * own entry are left in place.
     */
    private void deleteReferences(JetObject obj) throws RefResourceException {
        if (!isReferenceTracked(obj)) {
            return;
        }
        String dsName = getDatabaseName(obj);
        String name = getName(obj);
        int type = referTool.getType(obj);

        try {
            Vector referObjs = crossRefManager.getReferObjects(name, type, dsName);
            if (referObjs != null && referObjs.size() > 0) {
                // del all its referObjs.
                for (int i = 0; i < referObjs.size(); i ++) {
                    ReferObject iObj = (ReferObject) referObjs.elementAt(i);
                    crossRefManager.delReference(name, type, iObj.getName(), iObj.getType(), dsName);
                }
            }
        }
        catch (CrossRefException e) {
            throw new RefResourceException("Remove object from CrossRefManager failed", e);
        }
    }

    /**
     * 图表、交叉表、查询浮动块和子报表会为其引用的每个对象添加引用。
     */
    public void insertIntoReport(Object obj, JetRptReportSet rSet) throws RefResourceException {
        Vector objs = new Vector();
        // A report name without a .cls, .rpt or .cls.xml ending gets ".cls" appended, so "sales"
        // becomes "sales.cls" while "sales.rpt" is kept.
        String reportName = rSet.getInstName();
        if (!reportName.endsWith(".cls") && !reportName.endsWith(".rpt") && !reportName.endsWith(".cls.xml")) {
            reportName += ".cls";
        }
        // Charts, cross tabs, query floats and subreports are expanded into the objects they refer
        // to, and each of those gets its own report relation; any other argument is cast to
        // JetObject and recorded directly.
        if (obj instanceof JetRptChartPlatform) {
            JetRptChartPlatform c = (JetRptChartPlatform) obj;
            Vector referObjs = referTool.getReferringObj(c, universe, rSet);
            for (int i = 0; i < referObjs.size(); i ++) {
                JetObject iObj = (JetObject) referObjs.elementAt(i);
                addReportReference(rSet, reportName, iObj);
            }
            return;
        }
        if (obj instanceof JetRptCTCrossTab) {
            JetRptCTCrossTab c = (JetRptCTCrossTab) obj;
            Vector referObjs = referTool.getReferringObj(c, universe, rSet);
            for (int i = 0; i < referObjs.size(); i ++) {
                JetObject iObj = (JetObject) referObjs.elementAt(i);
                addReportReference(rSet, reportName, iObj);
            }
            return;
        }
        if (obj instanceof JetRptQueryFloat) {
            JetRptQueryFloat c = (JetRptQueryFloat) obj;
            Vector referObjs = referTool.getReferringObj(c, universe, rSet);
            for (int i = 0; i < referObjs.size(); i ++) {
                JetObject iObj = (JetObject) referObjs.elementAt(i);
                addReportReference(rSet, reportName, iObj);
            }
            return;
        }
        if (obj instanceof JetRptSubReport) {
            JetRptSubReport c = (JetRptSubReport) obj;
            Vector referObjs = referTool.getReferringObj(c, universe, rSet);
            for (int i = 0; i < referObjs.size(); i ++) {
                JetObject iObj = (JetObject) referObjs.elementAt(i);
                addReportReference(rSet, reportName, iObj);
            }
            return;
        }
        addReportReference(rSet, reportName, (JetObject) obj);
    }

    /**
     * Adds one relation from the report to obj, stored under obj's database name rather than the
     * report's data sources. An untracked obj or a report name whose type ReferTool does not
     * support is skipped silently. The RefReport is built only to obtain the report's type code.
     */
    private void addReportReference(JetRptReportSet rSet, String reportName, JetObject obj) throws RefResourceException {
        if (!isReferenceTracked(obj)) {
            return;
        }
        if (!referTool.isSupportReportType(reportName)) {
            return;
        }
        RefReport newReport = new RefReport(universe.getFilePath(), reportName);
        newReport.setReport(rSet);

        String dsName = getDatabaseName(obj);
        try {
            crossRefManager.addReference(reportName, referTool.getType(newReport), getName(obj), referTool.getType(obj), dsName);
        }
        catch (CrossRefException e) {
            throw new RefResourceException("Remove object from report " + reportName + " failed", e);
        }
        catch (RefResourceException e) {
            throw new RefResourceException("Remove object from report " + reportName + " failed", e);
        }
        notifyRefChanged();
    }

    /**
     * Deletes the report's entry and saves the report in the manager once per data set, using that
     * data set's data source name. The name's type is checked before the report is loaded, and a
     * report with no data sets deletes nothing but still notifies listeners.
     */
    public void removeReport(String reportName) throws RefResourceException {
        if (!referTool.isSupportReportType(reportName)) {
            return;
        }
        RefReport oldReport = new RefReport(universe.getFilePath(), reportName);
        JetRptReportSet rSet = oldReport.loadReport(universe);
        if (!isReferenceTracked(oldReport)) {
            return;
        }

        String dsName = "";
        int type = -1;
        String[] dsIds = rSet.getDataSetIds();
        for (int i = 0; i < dsIds.length; i ++) {
            dsName = rSet.getDataSet(dsIds[i]).getDataSourceName();
            type = referTool.getType(oldReport);
            try {
                crossRefManager.delObject(reportName, type, dsName);
                crossRefManager.saveReport(reportName);
            }
            catch (CrossRefException e) {
                throw new RefResourceException("Remove object from CrossRefManager failed", e);
            }
        }

        notifyRefChanged();
    }

    /**
     * 图表、交叉表、查询浮动块和子报表会为其引用的每个对象删除引用。
     */
    public void removeFromReport(JetObject obj, JetRptReportSet rSet) throws RefResourceException {
        Vector objs = new Vector();
        String reportName = rSet.getInstName();
        // Same suffix rule as insertIntoReport: names lacking .cls, .rpt or .cls.xml get ".cls"
        // appended before use.
        if (!reportName.endsWith(".cls") && !reportName.endsWith(".rpt") && !reportName.endsWith(".cls.xml")) {
            reportName += ".cls";
        }
        // Mirrors insertIntoReport: each container kind is expanded into its referred objects, and
        // each one is removed separately through removeReportReference.
        if (obj instanceof JetRptChartPlatform) {
            JetRptChartPlatform c = (JetRptChartPlatform) obj;
            Vector referObjs = referTool.getReferringObj(c, universe, rSet);
            for (int i = 0; i < referObjs.size(); i ++) {
                JetObject iObj = (JetObject) referObjs.elementAt(i);
                removeReportReference(rSet, reportName, iObj);
            }
            return;
        }
        if (obj instanceof JetRptCTCrossTab) {
            JetRptCTCrossTab c = (JetRptCTCrossTab) obj;
            Vector referObjs = referTool.getReferringObj(c, universe, rSet);
            for (int i = 0; i < referObjs.size(); i ++) {
                JetObject iObj = (JetObject) referObjs.elementAt(i);
                removeReportReference(rSet, reportName, iObj);
            }
            return;
        }
        if (obj instanceof JetRptQueryFloat) {
            JetRptQueryFloat c = (JetRptQueryFloat) obj;
            Vector referObjs = referTool.getReferringObj(c, universe, rSet);
            for (int i = 0; i < referObjs.size(); i ++) {
                JetObject iObj = (JetObject) referObjs.elementAt(i);
                removeReportReference(rSet, reportName, iObj);
            }
            return;
        }
        if (obj instanceof JetRptSubReport) {
            JetRptSubReport c = (JetRptSubReport) obj;
            Vector referObjs = referTool.getReferringObj(c, universe, rSet);
            for (int i = 0; i < referObjs.size(); i ++) {
                JetObject iObj = (JetObject) referObjs.elementAt(i);
                removeReportReference(rSet, reportName, iObj);
            }
            return;
        }
        removeReportReference(rSet, reportName, obj);
    }

    /**
     * Removes the relation from the report to obj under every data source of the report's data
     * sets. For data sets on A and B that is two delReference calls, one per source. Both obj and
     * the report must be tracked, and the report type must be supported.
     */
    private void removeReportReference(JetRptReportSet rSet, String reportName, JetObject obj) throws RefResourceException {
        if (!isReferenceTracked(obj)) {
            return;
        }
        if (!referTool.isSupportReportType(reportName)) {
            return;
        }
        RefReport oldReport = new RefReport(universe.getFilePath(), reportName);
        oldReport.setReport(rSet);
        if (!isReferenceTracked(oldReport)) {
            return;
        }

        String[] dsIds = rSet.getDataSetIds();
        for (int i = 0; i < dsIds.length; i ++) {
            String dsName = rSet.getDataSet(dsIds[i]).getDataSourceName();
            int type = referTool.getType(oldReport);
            try {
                crossRefManager.delReference(reportName, type, getName(obj), referTool.getType(obj), dsName);
            }
            catch (CrossRefException e) {
                throw new RefResourceException("Remove object from report " + reportName + " failed", e);
            }
        }

        notifyRefChanged();
        return;
    }

    /**
     * Reads the old name and database name while obj still carries its current name, so it has to
     * run before the object is actually renamed. With isRename, the referring entities are updated
     * first and the manager renames the entry in place. Without isRename, each outgoing reference
     * is deleted under the old name and re-added under newName. Untracked objects stop after the
     * first step.
     */
    public void renameRefBeforeAction(JetObject obj, String newName, boolean isRename, Hashtable mapTable) throws RefResourceException {
        String oldName = getName(obj);
        String dsName = getDatabaseName(obj);
        boolean toProcessRef = isReferenceTracked(obj);
        if (isRename) {
        	alterObjName(obj, newName, oldName, isRename, mapTable);
        }
        if (!toProcessRef) {
            return;
        }
        int type = referTool.getType(obj);
        try {
            if (!isRename) {
                Vector referObjs = crossRefManager.getReferObjects(oldName, type, dsName);
                for (int i = 0; i < referObjs.size(); i ++) {
                    ReferObject iObj = (ReferObject) referObjs.elementAt(i);
                    crossRefManager.delReference(oldName, type, iObj.getName(), iObj.getType(), dsName);
                    crossRefManager.addReference(newName, type, iObj.getName(), iObj.getType(), dsName);
                }
            }
            else {
                crossRefManager.alterObjName(oldName, type, newName, dsName);
            }
        }
        catch (CrossRefException e) {
            throw new RefResourceException("Rename RefObject in CrossRefManager failed", e);
        }
    }

    /**
     * Exposes the vector produced by the last rename; callers see the stored vector, and later
     * renames replace it rather than change it.
     */
    public Vector getUpdatedObjects() {
        return updatedObjects;
    }

    /**
     * Fetches the entities that refer to obj from the manager and lets ReferTool rewrite their
     * references from oldName to newName within obj's database; the returned list becomes
     * updatedObjects.
     */
    private void alterObjName(JetObject obj, String newName, String oldName, boolean isRename, Hashtable mapTable) throws RefResourceException {
        if (!isRename) {
            return;
        }
        Vector referredObjs = getReferredEntityFromManager(obj);
        JetUDatabase database = getDatabase(obj);

        updatedObjects = referTool.renameReferredEntities(obj, referredObjs, newName, oldName, database, mapTable);
    }

    // 返回节点或逻辑表Kid所属的数据库
    private JetUDatabase getDatabase(JetObject obj) {
        JetUDatabase database = null;
        if (obj instanceof JetUDBTreeNode) {
            database = ((JetUDBTreeNode) obj).getDatabase();
        }
        else if (obj instanceof BLNodeImpl) {// 如果自定义逻辑表的某个Kid
            // A logic-table kid has no database of its own, so it is taken from the query of the
            // business logic the kid belongs to.
            database = ((JetUQueriable) ((BLNodeImpl) obj).getBusinessLogic().getQuery()).getDatabase();
        }
        else {
            throw new IllegalArgumentException();
        }
        return database;
    }

    /**
     * Turns the manager's referred-by ReferObjects into JetObjects resolved in obj's database,
     * reached directly for tree nodes or through the logic's query for kids. Any other type leaves
     * the result null.
     */
    public Vector getReferredEntityFromManager(JetObject obj) throws RefResourceException {
        Vector referredEntities = null;
        Vector refObjs = collectReferredByObjects(obj);
        if (obj instanceof JetUDBTreeNode) {
            referredEntities = referTool.convertReferObjectToJetObject(refObjs, ((JetUDBTreeNode) obj).getDatabase());
        }
        else if (obj instanceof BLNodeImpl) {
            referredEntities = referTool.convertReferObjectToJetObject(refObjs, ((JetUQueriable) ((BLNodeImpl) obj).getBusinessLogic().getQuery()).getDatabase());
        }
        return referredEntities;
    }

    /**
     * Writes the manager's references to filePath; a manager failure is rethrown with the path in
     * the message.
     */
    public void exportToFile(String filePath) throws RefResourceException {
        try {
            crossRefManager.exportReferences(filePath);
        }
        catch (CrossRefException e) {
            throw new RefResourceException("export to file: " + filePath + " failed", e);
        }

    }

    /**
     * Adds type 0 to the caller's types vector, which changes that argument. It then readies the
     * manager and fills it with relations rebuilt from databases and reports before saving.
     * prepareManager has to come first because rebuildReferences imports into the manager it sets.
     */
    public void CreateCatalog(Vector dsNames, Vector types) throws RefResourceException {
        ensureZeroType(types);
        try {
            prepareManager(dsNames, types);
            rebuildReferences(dsNames, types);
            crossRefManager.saveCatalog();
        }
        catch (CrossRefException e) {
            throw new RefResourceException("Create CrossRef Table failed", e);
        }

        notifyRefChanged();
    }

    /**
     * Rebuilds the catalog with its current configuration; does nothing when no catalog exists.
     */
    public void RefreshCatalog() throws RefResourceException {
        if (!isCreated()) {
            return;
        }
        Vector dsNames = getCfgDsNames();
        Vector types = getCfgTypes();
        CreateCatalog(dsNames, types);
    }

    /**
     * Integer.equals compares values, so any Integer 0 already present prevents a second one being
     * added.
     */
    private void ensureZeroType(Vector types) {
        Integer zero = new Integer(0);
        if (!types.contains(zero)) {
            types.add(zero);
        }
    }

    /**
     * Vector.remove(Object) drops only the first matching 0; a vector holding two zeros keeps one.
     */
    private void removeZeroType(Vector types) {
        Integer zero = new Integer(0);
        if (types.contains(zero)) {
            types.remove(zero);
        }
    }

    /**
     * Builds one combined list from configured databases and from every report found under the
     * universe path. Duplicates are removed before a single import, so a failing import leaves
     * none of the rebuilt relations recorded.
     */
    private void rebuildReferences(Vector dsNames, Vector types)
        throws CrossRefException
    {
        Vector relations = new Vector();

        relations.addAll(collectDatabaseReferences(dsNames, types));

        Vector reports = getCatalogReports();
        // Reports are taken from the end of the vector, which empties it as it goes.
        for (int i = reports.size(); i > 0;) {
            i --;
            RefReport iReport = (RefReport) reports.remove(i);
            relations.addAll(collectReportReferences(dsNames, types, iReport));
        }

        // 去除重复的Relation
        removeDuplicates(relations);
        crossRefManager.importReferences(relations);
    }

    /**
     * Only databases whose resource name is in dsNames are scanned; a database whose collection
     * fails is logged and skipped so the others still contribute.
     */
    private Vector collectDatabaseReferences(Vector dsNames, Vector types) {
        // collect info from the databases whose names are configured.
        JetUDatabase database;
        Vector relations = new Vector();
        Vector dbs = universe.getAllDatabases();

        JetUDatabase iDb = null;
        for (int i = 0; i < dbs.size(); i ++) {
            iDb = (JetUDatabase) dbs.elementAt(i);
            if (dsNames.contains(iDb.getResourceName())) {
                database = iDb;
                Vector iRels = null;
                try {
                    iRels = collectReferences(database, types);
                }
                catch (RefResourceException e) {
                    if (logger.isErrorEnabled()) {
                        logger.error(e);
                    }
                    continue;
               }
                relations.addAll(iRels);
            }
        }

        return relations;
    }

    /**
     * Gathers relations for one database, all stored under the database's name. Every connection's
     * tables, views, procedures and file queries are scanned, and the procedures and file queries
     * also add their business-logic nodes and filters. The database's direct children are then
     * scanned as well. A queriable child with a business logic adds that logic's relations too,
     * and a null logic means the child has none.
     */
    private Vector collectReferences(JetUDatabase database, Vector types)
        throws RefResourceException
    {
        Vector relations = new Vector();
        String dsName = database.name.get();
        Vector components = database.getChildren();
        Vector connections = database.getConnections();
        JetUDBTreeNode iComp = null;
        for (int i = 0; i < connections.size(); i ++) {
            JetUConnection iConn = (JetUConnection) connections.elementAt(i);
            Vector tables = iConn.getTables();
            Vector views = iConn.getViews();
            Vector procs = iConn.getProcedures();
            Vector fileQueries = iConn.getFileQueries();

            // process tables,views and procs and fileQuery in connection
            relations.addAll(collectObjectReferences(tables, types, dsName)); // 表
            relations.addAll(collectObjectReferences(views, types, dsName)); // 视图
            relations.addAll(collectObjectReferences(procs,types,dsName));//存储过程
            for(int k=0,size=procs.size();k<size;k++){
            	BusinessLogic logic = (BusinessLogic)getBusinessLogic((JetUQueriable)procs.get(k));
            	if(logic != null){
            		collectLogicReferences(database,relations,dsName,logic);
            	}
            }

            relations.addAll(collectObjectReferences(fileQueries, types, dsName));

            for(int k=0,size=fileQueries.size();k<size;k++){
            	BusinessLogic logic = (BusinessLogic)getBusinessLogic((JetUQueriable)fileQueries.get(k));
            	if(logic != null){
            		collectLogicReferences(database,relations,dsName,logic);
            	}
            }
        }

        // process other customer objects begin
        for (int i = 0; i < components.size(); i ++) {
            iComp = (JetUDBTreeNode) components.elementAt(i);

            // JDBC connections are skipped
            if (iComp instanceof JetUJDBCConnection) {
                continue;
            }

            // Children whose type is not configured contribute nothing; their referred objects are
            // filtered by type before relations are made.
            if (!referTool.isRequired(iComp, types)) {
                continue;
            }
            Vector objs = filterRequired(referTool.getReferringObj(iComp, universe, null), types);
            relations.addAll(createRelations(iComp, objs, dsName));
            if (iComp instanceof JetUQueriable) { // 物理表作为逻辑表的Fork
            	if(getBusinessLogic((JetUQueriable)iComp)==null)
            		continue;

                JBusinessLogic logicObj;
                logicObj = getBusinessLogic((JetUQueriable)iComp);
                collectLogicReferences(database,relations,dsName,(BusinessLogic) logicObj);
            }
        }

        return relations;
    }

    /**
     * Appends into the caller's relations vector. Each node group is recorded with the logic as
     * container, then the filters. Nodes are not filtered by the configured types.
     */
    private void collectLogicReferences(JetUDatabase database,Vector relations,String dsName,BusinessLogic logicObj){
    	collectNodeReferences(database,relations,dsName,logicObj,logicObj.getDimensions());
        collectNodeReferences(database,relations,dsName,logicObj,logicObj.getMeasures());
        collectNodeReferences(database,relations,dsName,logicObj,logicObj.getDetailInfos());
        collectNodeReferences(database,relations,dsName,logicObj,logicObj.getCategories());

        collectFilterReferences(database,relations,dsName,logicObj);
    }

    /**
     * Returns the business logic of a file query, procedure, query or user data source, testing in
     * that order so the first matching type wins; any other queriable gives null, which callers
     * use to skip logic handling.
     */
    public static JBusinessLogic getBusinessLogic(JetUQueriable obj) {
        if (obj instanceof JetUFileQuery) {
            return ((JetUFileQuery)obj).getBL();
        }
        else if (obj instanceof JetUProcedure) {
            return ((JetUProcedure)obj).getBL();
        }
        else if (obj instanceof JetUQuery) {
            return ((JetUQuery) obj).getBL();
        }
        else if (obj instanceof JetUUserDataSource) {
            return ((JetUUserDataSource) obj).getBL();
        }
        return null;
    }

    /**
     * The BC filter, when present, refers to its referred resource entities. Each prefilter refers
     * to both its resource entities and its data elements. A null prefilter array ends the method
     * after the BC filter.
     */
    private void collectFilterReferences(JetUDatabase database,Vector relations,String dsName,JBusinessLogic logicObj){
    	//params from treenode
    	FilterInfo bcFilterInfo = logicObj.getBCFilterInfo();

    	if(bcFilterInfo != null){
            relations.addAll(
                    createRelations(
                            (JetObject) bcFilterInfo,
                            bcFilterInfo.getReferredResourceEntities(),
                            dsName));
    	}

    	//params from filterInfo
    	FilterInfo[] preFilterInfLst = logicObj.getPrefilterInfo();
    	if(preFilterInfLst == null) return;
    	for(int i=0;i<preFilterInfLst.length;i++){
    		FilterInfo filterInf = preFilterInfLst[i];
    		relations.addAll(
                    createRelations(
                            (JetObject) filterInf,
                            filterInf.getReferredResourceEntities(),
                            dsName));
    		relations.addAll(
                    createRelations(
                            (JetObject) filterInf,
                            filterInf.getReferredDataElements(),
                            dsName));
    	}
    }

    /**
     * Records category as container of every node, and links each DataElement to the resource
     * entity named by its mapping name when the database finds one. When the first node is a
     * CategoryInfo, the whole array is treated as categories and each one recurses over its four
     * groups with itself as container. Logic → C1 with dimension D1 gives (logic, C1), (C1, D1)
     * and (D1, entity). A null node makes createRelation fail, and that relation is logged and
     * skipped.
     */
    private void collectNodeReferences(JetUDatabase database,Vector relations,String dsName,Category category,BLNode[] nodes){
        Vector dependsList = new Vector();
        BLNode node = null;
        for(int i=0,size=nodes.length;i<size;i++){
            node=nodes[i];
            // check the dependence
            dependsList.add(node);

            if (node instanceof DataElement) {
                DataElement de = (DataElement) node;
                Vector vec = new Vector();
                JetUResourceEntity entity= database.getResourceByName(null, de.getRefMappingName());
                if(entity != null){
                   vec.add(entity);
                   relations.addAll(createRelations(de,vec,dsName));
                }
            }
        }
        relations.addAll(createRelations(category,dependsList, dsName));
        if(dependsList.size() > 0 && dependsList.get(0) != null && dependsList.get(0) instanceof CategoryInfo){
            node =null;
            for(int i=0,size=nodes.length;i<size;i++){
                CategoryInfo info = (CategoryInfo)dependsList.get(i);
                DimensionInfo[] dimInfos = info.getDimensions();
                collectNodeReferences(database,relations,dsName,(Category)info,dimInfos);
                MeasureInfo[] measureInfos = info.getMeasures();
                collectNodeReferences(database,relations,dsName,(Category)info,measureInfos);
                DetailInformation[] detailInfos = info.getDetailInfos();
                collectNodeReferences(database,relations,dsName,(Category)info,detailInfos);
                CategoryInfo[] categoryInfos = info.getCategories();
                collectNodeReferences(database,relations,dsName,(Category)info,categoryInfos);
            }

        }
    }


    // collect the references of the given resources
    private Vector collectObjectReferences(Vector components, Vector types, String dsName) throws RefResourceException {
        Vector relations = new Vector();
        for (int i = 0; i < components.size(); i ++) {
            JetUDBTreeNode iComp = (JetUDBTreeNode) components.elementAt(i);
            if (!referTool.isRequired(iComp, types)) {
                continue;
            }
            Vector objs = filterRequired(referTool.getReferringObj(iComp, universe, null), types);
            relations.addAll(createRelations(iComp, objs, dsName));
        }
        return relations;
    }

    /**
     * Loads the report; a load failure is logged and yields no relations. Each data set whose
     * source is configured gets relations from the report to its referred objects of configured
     * types. Data sets on A (configured) and B (not) produce relations only under A, and a failure
     * on one data set skips just that one.
     */
    private Vector collectReportReferences(Vector cfgDsNames, Vector types, RefReport iReport) {
        Vector relations = new Vector();
        JetRptReportSet rSet = null;
        try {
            rSet = iReport.loadReport(universe);
        }
        catch (RefResourceException e) {
            if (logger.isErrorEnabled()) {
                logger.error(e);
            }
            return relations;
        }

        iReport.setReport(rSet);
        String[] dsIds = rSet.getDataSetIds();
        for (int i = 0; i < dsIds.length; i ++) {
            String dsName = rSet.getDataSet(dsIds[i]).getDataSourceName();
            if (!cfgDsNames.contains(dsName)) {
                continue;
            }

            Vector objs = null;
            try {
                objs = referTool.getReferringObj(iReport, universe, rSet);
                relations.addAll(createRelations(iReport, filterRequired(objs, types), dsName));
            }
            catch (RefResourceException e) {
                if (logger.isErrorEnabled()) {
                    logger.error("Load Report Panel failed", e);
                }
                continue;
            }
        }

        return relations;
    }

    // remove undesired objects
    private Vector filterRequired(Vector objs, Vector types) {
        Vector objs1 = new Vector();
        for (int i = 0; i < objs.size(); i ++) {
            JetObject iObj = (JetObject) objs.elementAt(i);
            if (iObj == null) {
            	continue;
            }
            if (referTool.isRequired(iObj, types)) {
                objs1.add(iObj);
            }
        }

        return objs1;
    }

    /**
     * Removes, in place, every later element equal to an earlier one, keeping first occurrences in
     * order. After remove(j) the next element has shifted into j, so j is not advanced. [r1, r2,
     * r1, r1] becomes [r1, r2].
     */
    private void removeDuplicates(Vector relations) {
        for (int i = 0; i < relations.size() - 1; i ++) {
            int j = i + 1;
            while(j < relations.size()) {
                if (relations.elementAt(i).equals(relations.elementAt(j))) {
                    relations.remove(j);
                    continue;
                }
                j ++;
            }
        }
    }

    /**
     * Maps a business-logic node to a ReferObject with the type code of the first class it
     * matches, testing Category, then Dimension, Measure and DetailInfo; any other node throws.
     */
    private ReferObject toReferObject(BLNodeImpl impl) throws RefResourceException {
        String name = getName(impl);

        if (impl instanceof Category) {
            return new ReferObject(name, 16);
        }
        if (impl instanceof Dimension) {
            return new ReferObject(name, 12);
        }
        if (impl instanceof Measure) {
            return new ReferObject(name, 13);
        }
        if (impl instanceof DetailInfo) {
            return new ReferObject(name, 14);
        }
        throw new RefResourceException("Unknow Node Type!");
    }

    /**
     * Makes one relation from fathRef to each son. A son whose name or type cannot be resolved is
     * logged and left out, so the result can be shorter than sons, and empty sons give an empty
     * vector.
     */
    private Vector createRelations(JetObject fathRef, Vector sons, String dsName) {
        Vector relations = new Vector();
        for (int i = 0; i < sons.size(); i ++) {
            JetObject son = (JetObject) sons.elementAt(i);
            ReferRelation r = null;
            try {
                r = createRelation(fathRef, son, dsName);
            }
            catch (RefResourceException e) {
                if (logger.isErrorEnabled()) {
                    logger.error(e);
                }
                continue;
            }
            relations.add(r);
        }
        return relations;
    }

    /**
     * The father goes first in the relation and the son second; the delete and rename calls rely
     * on this order when they pass the referring object first.
     */
    private ReferRelation createRelation(JetObject father,JetObject son, String dsName) throws RefResourceException {
        String name1 = getName(father);
        int type1 = referTool.getType(father);
        String name2 = getName(son);
        int type2 = referTool.getType(son);



        return new ReferRelation(dsName, name1, type1, name2, type2);
    }

    /**
     * Builds the catalog name, testing types in order so JetUDemandQuery is matched before the
     * general JetUDBTreeNode branch. Demand query "orders" in database "sales" gives
     * "sales.orders", and a logic kid with qualify name "Region" on that query gives
     * "sales.orders.Region". Other tree nodes use their resource name and reports their file name;
     * anything else throws.
     */
    private String getName(JetObject obj) throws RefResourceException {
        String name = null;
        if (obj instanceof JetUDemandQuery) { // 物理表
            name = ((JetUDemandQuery) obj).getDatabase().name.get() + "." + ((JetUDemandQuery) obj).name.get();
        }
        else if (obj instanceof BLNodeImpl) { // 自定义逻辑表的某个Kid
            BLNodeImpl impl = (BLNodeImpl) obj;
            name = ((JetUQueriable) impl.getBusinessLogic().getQuery()).getDatabase().name.get() + "." +
                    ((JetUQueriable) impl.getBusinessLogic().getQuery()).getResourceName() + "." + impl.getBLQualifyName();
        }
        else if (obj instanceof JetUDBTreeNode) { // 自定义逻辑表
        	name=((JetUDBTreeNode)obj).getResourceName();
        }
        else if (obj instanceof RefReport) {
            name = ((RefReport)obj).getFileName();
        }
        else {
            throw new RefResourceException("Can not get Name of Unknown type: " + obj);
        }
        return name;
    }

    /**
     * Reuses or opens the existing reference database and resets its configuration, or creates a
     * new one configured with dsNames and types; either way the field is replaced.
     */
    private void prepareManager(Vector dsNames, Vector types) throws CrossRefException {

        String filePath = universe.getFilePath();
        String universeName = universe.getName();
        if (referTool.isEverCreatedDB(filePath, universeName)) {
            crossRefManager = obtainManager(dsNames, types);
        }
        else {
            crossRefManager = createManager(dsNames, types);
        }
    }

    /**
     * Registers each configured data source name and type code with the manager.
     */
    private void restoreManagerState(CrossRefManager crossRefManager, Vector dsNames, Vector types) {

        for (int i = 0; i < dsNames.size(); i ++) {
            crossRefManager.addDataSource((String) dsNames.elementAt(i));
        }

        for (int i = 0; i < types.size(); i ++){
            crossRefManager.addType((Integer) types.elementAt(i));
        }

    }

    /**
     * Iterates over clones because delDataSource and delType change the manager's live lists,
     * which would shift indices if they were walked directly.
     */
    private void clearManager(CrossRefManager crossRefManager) throws CrossRefException {
        Vector oldDsNames = (Vector) crossRefManager.getDataSources().clone();
        for (int i = 0; i < oldDsNames.size(); i ++) {
            crossRefManager.delDataSource((String) oldDsNames.elementAt(i));
        }

        Vector oldTypes = (Vector) crossRefManager.getReferTypes().clone();
        for (int i = 0; i < oldTypes.size(); i ++) {
            crossRefManager.delType((Integer) oldTypes.elementAt(i));
        }
    }

    /**
     * Creates a new reference database configured with the given data sources and types.
     */
    private CrossRefManager createManager(Vector dsNames, Vector types) throws CrossRefException {
        String filePath = universe.getFilePath();
        String universeName = universe.getName();
        return new CrossRefManager(universeName, filePath, dsNames, types);
    }

    /**
     * Opens the existing reference database for this universe's name and path without changing its
     * configuration.
     */
    private CrossRefManager openManager() throws CrossRefException {
        String filePath = universe.getFilePath();
        String universeName = universe.getName();
        return new CrossRefManager(universeName, filePath);
    }

    /**
     * Uses the current manager when one is open, otherwise opens the stored database, then clears
     * and re-adds configuration so it matches exactly the given sources and types.
     */
    private CrossRefManager obtainManager(Vector dsNames, Vector types) throws CrossRefException {
        CrossRefManager crossRefManager = null;
        if (isCreated()) {
            crossRefManager = this.crossRefManager;
        }
        else {
            crossRefManager = openManager();
        }
        clearManager(crossRefManager);
        restoreManagerState(crossRefManager, dsNames, types);
        return crossRefManager;
    }

    public boolean isCreated() {
        if (crossRefManager == null) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Unlike most entry points, this throws when no manager exists. The tree node's user object
     * must be a JetObject, and an untracked one yields an empty vector.
     */
    public Vector getReferredBy(DefaultMutableTreeNode db) throws RefResourceException {
        if (!isCreated()) {
            throw new RefResourceException("No usable CrossRefManager!");
        }

        JetObject node = (JetObject) db.getUserObject();
        if (!isReferenceTracked(node)) {
            return new Vector();
        }
        return getReferredEntityFromManager(node);
    }

    /**
     * Asks the manager which objects refer to obj, then appends obj's own business-logic nodes as
     * ReferObjects. For a queriable that is its categories, dimensions, measures and details; for
     * a Category it is what ReferTool collects from it. A queriable without business logic, or any
     * other object, returns the manager's result alone.
     */
    private Vector collectReferredByObjects(JetObject obj) throws RefResourceException {
        String dsName = getDatabaseName(obj);
        String name = getName(obj);
        int type = referTool.getType(obj);
        Vector referObjs = null;

        try {
            referObjs = crossRefManager.getReferredByObject(name, type, dsName);
        }
        catch (CrossRefException e) {
            throw new RefResourceException("Get RefferredBy from CrossRefManager failed", e);
        }

        Vector bcs = new Vector();

        if (obj instanceof JetUDBTreeNode) {
            JetUDBTreeNode iNode = (JetUDBTreeNode) obj;

            // 也有可能是逻辑表
            if(iNode instanceof JetUQueriable){
                JBusinessLogic blNode=getBusinessLogic((JetUQueriable)iNode);
                if(blNode == null) return referObjs;
                bcs.addAll(referTool.getCategory(blNode));
                bcs.addAll(referTool.getDimension(blNode));
                bcs.addAll(referTool.getMeasure(blNode));
                bcs.addAll(referTool.getDetailInfo(blNode));

                for (int i = 0, nbfc = bcs.size(); i < nbfc; i ++) {
                	BLNodeImpl temp = (BLNodeImpl) bcs.get(i);
                	referObjs.add(toReferObject(temp));
                }
                return referObjs;
            }
        }
        else if (obj instanceof Category) {
            Category iNode = (Category) obj;
            referTool.getCategory(iNode, bcs);
            referTool.getDimension(iNode, bcs);
            referTool.getMeasure(iNode, bcs);
            referTool.getDetailInfo(iNode, bcs);

            for (int i = 0, nbfc = bcs.size(); i < nbfc; i ++) {
            	BLNodeImpl temp = (BLNodeImpl) bcs.get(i);
            	referObjs.add(toReferObject(temp));
            }
            return referObjs;
        }

        return referObjs;
    }

    /**
     * Type check for arbitrary objects: null, non-JetObject and a missing manager all give false
     * before ReferTool is consulted.
     */
    public boolean isRequired(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof JetObject)) {
            return false;
        }
        if (!isCreated()) {
            return false;
        }
        Vector types = crossRefManager.getReferTypes();
        return referTool.isRequired((JetObject) obj, types);
    }

    /**
     * Wraps each report name that ReferTool finds under the universe path in a RefReport; the
     * report sets are loaded later, in collectReportReferences.
     */
    private Vector getCatalogReports() {
        Vector reports = new Vector();
        Vector reportNames = referTool.searchReportByCatPath(universe.getFilePath());
        for (int i = 0; i < reportNames.size(); i ++) {
            String iReportName = (String) reportNames.elementAt(i);
            reports.add(new RefReport(universe.getFilePath(), iReportName));
        }
        return reports;
    }

    /**
     * Passes the close to the manager only for a tracked report of a supported type;
     * dataWindowClosing is forwarded unchanged.
     */
    public void closeReport(JetRptReportSet rSet, String reportName, boolean dataWindowClosing) throws RefResourceException {
        if (!isCreated()) {
            return;
        }
        if (!referTool.isSupportReportType(reportName)) {
            return;
        }
        RefReport oldReport = new RefReport(universe.getFilePath(), reportName);
        oldReport.setReport(rSet);
        if (!isReferenceTracked(oldReport)) {
            return;
        }

        try {
            crossRefManager.closeReport(reportName, dataWindowClosing);
        }
        catch (CrossRefException e) {
            throw new RefResourceException("Closing report in Reference Table failed: " + reportName, e);
        }
    }

    /**
     * Persists the catalog; a missing manager makes this a no-op.
     */
    public void saveCatalog() throws RefResourceException {
        if (!isCreated()) {
            return;
        }
        try {
            crossRefManager.saveCatalog();
        }
        catch (CrossRefException e) {
            throw new RefResourceException("Save Catalog To CrossRef Table failed", e);
        }
    }

    /**
     * Tracking is checked against the new report. Closing the old report name is best effort: a
     * failure is logged and the new report's references are still imported.
     */
    public void saveAsReport(JetRptReportSet newRSet, String newReportName, String oldReportName) throws RefResourceException {
        if (!isCreated()) {
            return;
        }
        if (!referTool.isSupportReportType(newReportName)) {
            return;
        }
        RefReport newReport = new RefReport(universe.getFilePath(), newReportName);
        newReport.setReport(newRSet);
        if (!isReferenceTracked(newReport)) {
            return;
        }

        try {
            crossRefManager.closeReport(oldReportName, false);
        }
        catch (CrossRefException e) {
            if (logger.isErrorEnabled()) {
                logger.error(e);
            }
        }
        importReportReferences(newReportName, newReport);
    }

    /**
     * Saves the report's state in the manager, only for a tracked report of a supported type.
     */
    public void saveReport(JetRptReportSet rSet, String reportName) throws RefResourceException {
        if (!isCreated()) {
            return;
        }
        if (!referTool.isSupportReportType(reportName)) {
            return;
        }
        RefReport report = new RefReport(universe.getFilePath(), reportName);
        report.setReport(rSet);
        if (!isReferenceTracked(report)) {
            return;
        }

        try {
            crossRefManager.saveReport(reportName);
        }
        catch (CrossRefException e) {
            throw new RefResourceException("Save report " + reportName + " To CrossRef Table failed", e);
        }
    }

    /**
     * 为报表的每个数据源导入该报表的所有引用。
     *
     * @param reportPath    String
     * @param report    RefReport
     */
    private void importReportReferences(String reportPath, RefReport report) throws RefResourceException {
        // The referred objects are computed and filtered once, then one relation set per data set
        // is imported under that data set's source. A failure stops the remaining data sets and
        // skips notification.
        Vector objs = referTool.getReferringObj(report, universe, null);
        Vector types = crossRefManager.getReferTypes();
        objs = filterRequired(objs, types);
        JetRptReportSet rSet = report.getReport();
        String dsname = null;
        String[] dsIds = rSet.getDataSetIds();
        for (int i = 0; i < dsIds.length; i ++) {
            dsname = rSet.getDataSet(dsIds[i]).getDataSourceName();

            Vector relations = createRelations(report, objs, dsname);
            removeDuplicates(relations);
            try {
                crossRefManager.importReferences(relations);
            }
            catch (CrossRefException e) {
                throw new RefResourceException("Saveas report failed: " + reportPath, e);
            }
        }

        notifyRefChanged();
    }

    /**
     * Registration is idempotent: a listener the vector already contains is not added again.
     */
    public void addRefListener(IReferenceListener listener) {
        if (refListeners.contains(listener)) {
            return;
        }
        refListeners.add(listener);
    }

    public void removeRefListener(IReferenceListener listener) {
        if (refListeners.contains(listener)) {
            refListeners.remove(listener);
        }
    }

    /**
     * Calls each listener in registration order on the calling thread; an exception from one stops
     * the rest.
     */
    public void notifyRefChanged() {
        for (int i = 0; i < refListeners.size(); i ++) {
            ((IReferenceListener)refListeners.elementAt(i)).refRefresh();
        }
    }
    /**
     * Does nothing unless a shared instance with an open manager exists. The database path is the
     * universe path, then its name, then "_ref", with no separator added, so "/cat/" and "u" give
     * "/cat/u_ref". exit runs first, closing the manager and clearing the instance before
     * deletion.
     */
    public static void deleteDatabase(){
    	if(instance == null  || instance.universe == null) return;
    	if(!instance.isCreated()) return;
    	String universePath = instance.universe.getFilePath();
    	String universeName = instance.universe.getName();
    	String databasePath = universePath+universeName+"_ref";
   	    instance.exit();
   	    CrossRefManager.deleteDatabase(databasePath);
    }

}
