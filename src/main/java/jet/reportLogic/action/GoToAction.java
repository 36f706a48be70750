/*
 * Records and applies "go to" navigation on a report data container by switching the suppressed
 * and invisible flags of report sections, with undo and redo. One of the prepareToX methods must
 * run first. Each calls prepare, which snapshots the flags of every relevant section, and then
 * stores the container's previous and new GoToInfo. edit writes newInfo into the GoToInfoCenter
 * and rewrites the section flags according to goToType. undo writes back previousInfo and the
 * snapshot, while done and undone drive isUndoable and isRedoable.
 */
package jet.reportLogic.action;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbValue;
import jet.controls.JetObject;
import jet.report.JetRptDataContainer;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptPagePanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.rptservice.engine.infocenter.GoToInfo;
import jet.rptservice.engine.infocenter.GoToInfoCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;

public class GoToAction
    extends AtomicAction
    implements Editable, UndoRedoable {
    /**
     * Operation codes stored in goToType; edit and undo each switch on them.
     */
    public final static int EDIT_GODOWN = 126;
    public final static int EDIT_GOUP = 127;
    public final static int EDIT_GOTO = 128;
    public final static int EDIT_GOTODETAIL = 129;
    public final static int EDIT_LINKTODETAIL = 130;
    private JetRptDataContainer dataContainer;
    private JetRptObject parent;
    /**
     * Keys are sections in the current tree; each value is that section's own {suppressed,
     * invisible} pair taken at preparation time. Undo writes these back, and the apply methods
     * walk its keys to choose which sections to change.
     */
    private Hashtable allSections;
    /**
     * Same key scheme as allSections, but the values are copied from the same-named section in the
     * initial view. The apply methods use them to restore the conditions that held before the
     * navigation.
     */
    private Hashtable childStates;
    private GoToInfoCenter infoCenter;
    private GoToInfo previousInfo;
    private GoToInfo newInfo;
    private int goToType;
    private boolean done;
    private boolean undone;

    public GoToAction() {
        super(-1);
    }

    /**
     * Clears both done and undone, so a reused instance starts as neither undoable nor redoable.
     */
    private void resetState(int aActionType) {
        actionType = aActionType;
        done = undone = false;
    }

    /**
     * Takes the sections of the initial-view object whose instance name matches the container,
     * adds every JetRptSection under the initial view's page, and maps each one to its same-named
     * mirror under the container's current root. The initial-view object is cast to
     * JetRptSectionObject when the container is one, and to JetRptNewTable otherwise.
     */
    private void prepare(int goToType, Object dataContainer, Object parent,
                         ReportViewCenter viewCenter,
                         GoToInfoCenter infoCenter) {
        // Type 4 is the code that GroupPanelAction's doAtomicAction dispatches to edit.
        resetState(4);
        this.goToType = goToType;
        this.dataContainer = (JetRptDataContainer) dataContainer;
        this.parent = (JetRptObject) parent;
        this.infoCenter = infoCenter;
        allSections = new Hashtable();
        childStates = new Hashtable();
        //获取在view对象层中此节上可能引起GoTo操作的所有节(JetRptSection)对象.
        JetObject root = JetObject.getRoot(this.dataContainer);
        Vector sections;
        if (this.dataContainer instanceof JetRptSectionObject) {
            sections = ( (JetRptSectionObject) JetObject.getRoot(viewCenter.
                    getInitialView()).nameToObject(this.dataContainer.
                                                   getInstName())).getSections();
        }
        else {
            sections = ( (JetRptNewTable) JetObject.getRoot(viewCenter.
                    getInitialView()).nameToObject(this.dataContainer.
                                                   getInstName())).getSections();
        }
        //将页节也加入进来
        JetRptPagePanel page = viewCenter.getInitialView().
            getPage();
        Vector pageSections = new Vector();
        // sectionClass is loaded by name on first use and then cached in the static field.
        ObjectLogicFactory.getBasicComponentLogic().
            getAllPosterityComponentByClass(page,
                                            (sectionClass == null ?
                                             (sectionClass = loadClass(
            "jet.report.JetRptSection")) : sectionClass), pageSections);
        sections.addAll(pageSections);
        //对所有节记录状态
        for (int i = 0; i < sections.size(); i++) {
            JetObject section = (JetObject) sections.get(i);
            JetObject mirror = root.nameToObject(section.getInstName());
            // GOTO records initial-view flags for every section, and GOUP only for sections whose
            // mirror is a direct child of parent. The other types leave childStates empty.
            if (goToType == EDIT_GOTO) {
                recordSectionState(childStates, mirror, section);
            }
            else if (goToType == EDIT_GOUP &&
                     this.parent.getChildren().contains(mirror)) {
                recordSectionState(childStates, mirror, section);
            }
            // Every section also gets its current mirror flags recorded; undo restores these for
            // every type except LINKTODETAIL.
            recordSectionState(allSections, mirror, mirror);
        }
    }

    /**
     * Prepares a GOTO. When the center holds no info for this container, an empty GoToInfo is used
     * as the previous info, so undo always has something to write back.
     */
    public void prepareToGoTo(Object action, Object dataContainer, Object parent,
                              ReportViewCenter viewCenter,
                              GoToInfoCenter infoCenter, int[] colIndexs,
                              DbValue[] dbValues) {
        prepare(EDIT_GOTO, dataContainer, parent, viewCenter, infoCenter);
        previousInfo = infoCenter.getGoToInfo(this.dataContainer.getInstName());
        if (previousInfo == null) {
            previousInfo = new GoToInfo();
        }
        // Only two or more column indexes produce a populated GoToInfo. Null, empty or
        // single-index input gives an empty one.
        if (colIndexs != null && colIndexs.length > 1) {
            newInfo = new GoToInfo(colIndexs, dbValues, false);
        }
        else {
            newInfo = new GoToInfo();
        }
    }

    public void prepareToGoToDetail(Object action, Object dataContainer,
                                    Object parent,
                                    ReportViewCenter viewCenter,
                                    GoToInfoCenter infoCenter, int[] colIndexs,
                                    DbValue[] dbValues) {
        // When parent is a section object, its page takes its place, so applyDetail works on the
        // page's children.
        if (parent instanceof JetRptSectionObject) {
            parent = ( (JetRptSectionObject) parent).getPage();
        }
        prepare(EDIT_GOTODETAIL, dataContainer, parent, viewCenter,
                infoCenter);
        previousInfo = infoCenter.getGoToInfo(this.dataContainer.getInstName());
        if (previousInfo == null) {
            previousInfo = new GoToInfo();
        }
        newInfo = new GoToInfo(colIndexs, dbValues, true);
    }

    public void prepareToGoDown(Object action, Object dataContainer,
                                Object parent,
                                ReportViewCenter viewCenter,
                                GoToInfoCenter infoCenter, int[] colIndexs,
                                DbValue[] dbValues) {
        prepare(EDIT_GODOWN, dataContainer, parent, viewCenter, infoCenter);
        previousInfo = infoCenter.getGoToInfo(this.dataContainer.getInstName());
        if (previousInfo == null) {
            previousInfo = new GoToInfo();
        }
        newInfo = new GoToInfo(colIndexs, dbValues, true);
    }

    public void prepareToGoUp(Object action, Object dataContainer,
                              Object parent,
                              ReportViewCenter viewCenter,
                              GoToInfoCenter infoCenter, int[] colIndexs,
                              DbValue[] dbValues) {
        prepare(EDIT_GOUP, dataContainer, parent, viewCenter, infoCenter);
        previousInfo = infoCenter.getGoToInfo(this.dataContainer.getInstName());
        if (previousInfo == null) {
            previousInfo = new GoToInfo();
        }
        newInfo = new GoToInfo(colIndexs, dbValues, true);
    }

    /**
     * Runs prepare with a null parent. For this type, edit and undo only swap the GoToInfo and
     * change no section.
     */
    public void prepareToLinkToDetail(Object action, Object dataContainer,
                                      ReportViewCenter viewCenter,
                                      GoToInfoCenter infoCenter, int[]
                                      colIndexs,
                                      DbValue[] dbValues) {
        prepare(EDIT_LINKTODETAIL, dataContainer, null, viewCenter,
                infoCenter);
        previousInfo = infoCenter.getGoToInfo(this.dataContainer.getInstName());
        if (previousInfo == null) {
            previousInfo = new GoToInfo();
        }
        newInfo = new GoToInfo(colIndexs, dbValues, false);
    }

    /**
     * 执行一个动作
     *
     * @return Object 返回执行本动作的结果
     */
    protected Object doAtomicAction() {
        //根据action的类型执行对某一对象或某几个对象的操作
        edit();
        // Marks the action as undoable and returns the container so the caller can refresh it.
        done = true;
        return dataContainer;
    }

    /**
     * 以一种输出的形式表示本动作
     */
    protected void export() {

    }

    /**
     * 将GoTo操作应用到各节上
     *
     */
    public void edit() {
        //将信息存入信息中心
        infoCenter.setGoToInfo(dataContainer.getInstName(), newInfo);
        //根据操作类型执行不同操作
        switch (goToType) {
            // newInfo is stored before any flag changes; the LINKTODETAIL branch leaves every
            // section as it is.
            case EDIT_GODOWN:
                applySections();
                break;
            case EDIT_GOUP:
                applyGoUp();
                break;
            case EDIT_GOTO:
                applyGoTo();
                break;
            case EDIT_GOTODETAIL:
                applyDetail();
                break;
            case EDIT_LINKTODETAIL:
                //不做任何操作
                redoLinkToDetail();
                break;
        }
    }

    /**
     * 将操作撤销
     *
     * @return Object 返回该操作所针对的对象
     */
    public Object undo() {
        // Every type except LINKTODETAIL writes back the allSections snapshot, so undo does not
        // depend on which apply method ran.
        infoCenter.setGoToInfo(dataContainer.getInstName(), previousInfo);
        //undo all the sections
        switch (goToType) {
            case EDIT_GODOWN:
                undoGoDown();
                break;
            case EDIT_GOUP:
                undoGoUp();
                break;
            case EDIT_GOTO:
                restoreAllSections();
                break;
            case EDIT_GOTODETAIL:
                restoreDetail();
                break;
            case EDIT_LINKTODETAIL:
                //不做任何更改
                undoLinkToDetail();
                break;
        }
        done = false;
        undone = true;
        //返回被操作的对象
        return dataContainer;
    }

    /**
     * 将被undo的操作重做
     *
     * @return Object 返回被redo的操作针对的对象
     */
    public Object redo() {
        edit();
        done = true;
        undone = false;
        return dataContainer;
    }

    /**
     * 获取本AtomicAction的undo/redo对应的AtomicAction.
     *
     * @return AtomicAction 总是返回null
     */
    public AtomicAction getConverse() {
        return null;
    }

    /**
     * 判定一个操作是否可以在undo队列中
     *
     * @return boolean 是否可以在undo队列中
     */
    public boolean isUndoable() {
        // True after doAtomicAction or redo, false after undo.
        return done;
    }

    /**
     * 判定一个操作是否在redo队列中
     *
     * @return boolean 判定一个操作是否在redo队列中
     */
    public boolean isRedoable() {
        return undone;
    }

    //行共享外部源切分
    private void applyGoTo() {
        // A null parent means the top-level source, and each recorded section simply gets back its
        // initial-view flags. Otherwise the direct children of parent are shown, sections nested
        // in parent's group panels get their initial-view flags, and every other recorded section
        // is suppressed and hidden.
        if (parent == null) { //就是外部源
            //应用childStates中的条件
            Enumeration enumeration = childStates.keys();
            while (enumeration.hasMoreElements()) {
                JetRptSection section = (JetRptSection) enumeration.nextElement();
                boolean[] suppress = (boolean[]) childStates.get(section);
                setSectionFlags(section, suppress[0], suppress[1]);
            }
        }
        else {
            //子外部源
            //记录parent下所有子节
            Vector oldChildren = new Vector();
            collectSections(oldChildren, parent);
            //所有其他节全部清空
            Enumeration enumeration = allSections.keys();
            while (enumeration.hasMoreElements()) {
                JetRptSection section = (JetRptSection) enumeration.nextElement();
                if (parent.getChildren().contains(section)) {
                    setSectionFlags(section, false, false);
                }
                else if (oldChildren.contains(section)) {
                    //应用行共享前的条件设置
                    boolean[] suppress = (boolean[]) childStates.get(section);
                    setSectionFlags(section, suppress[0], suppress[1]);
                }
                else {
                    setSectionFlags(section, true, true);
                }
            }
        }
    }

    //undo 行共享外部切分
    private void restoreAllSections() {
        Enumeration enumeration = allSections.keys();
        while (enumeration.hasMoreElements()) {
            JetRptSection section = (JetRptSection) enumeration.nextElement();
            boolean[] suppress = (boolean[]) allSections.get(section);
            setSectionFlags(section, suppress[0], suppress[1]);
        }
    }

    //列显示外部切分
    private void applyDetail() {
        //记录parent下所有子节
        Vector oldChildren = new Vector();
        // Uses the same split as the child branch of applyGoTo, with one difference: sections
        // nested under parent's group panels are left alone unless they are detail panels, which
        // are shown.
        collectSections(oldChildren, parent);
        //所有其他节全部清空,所有detail节设置为:!suppress,!invisible
        Enumeration enumeration = allSections.keys();
        while (enumeration.hasMoreElements()) {
            JetRptSection section = (JetRptSection) enumeration.nextElement();
            if (parent.getChildren().contains(section)) {
                setSectionFlags(section, false, false);
            }
            else if (oldChildren.contains(section)) {
                if (section instanceof JetRptDetailPanel) {
                    setSectionFlags(section, false, false);
                }
            }
            else {
                setSectionFlags(section, true, true);
            }
        }
    }

    //undo 列显示外部切分
    private void restoreDetail() {
        restoreAllSections();
    }

    //向下切分
    private void applySections() {
        //记录parent下所有子节
        Vector oldChildren = new Vector();
        // Direct children of parent are shown, and sections nested deeper in parent's group panels
        // keep their current flags. All other recorded sections are suppressed and hidden.
        collectSections(oldChildren, parent);
        //所有其他节全部清空
        Enumeration enumeration = allSections.keys();
        while (enumeration.hasMoreElements()) {
            JetRptSection section = (JetRptSection) enumeration.nextElement();
            if (parent.getChildren().contains(section)) {
                setSectionFlags(section, false, false);
            }
            else if (oldChildren.contains(section)) {
                continue;
            }
            else {
                setSectionFlags(section, true, true);
            }
        }
    }

    //undo 向下切分
    private void undoGoDown() {
        restoreAllSections();
    }

    //行独享向上切分
    private void applyGoUp() {
        //记录parent父节下所有子节
        Vector oldChildren = new Vector();
        // Example: grandparent G holds group panel P (the parent), and P holds header H. G's
        // direct sections are shown, H gets the initial-view flags recorded in childStates, other
        // sections reachable from G keep their flags, and everything outside G becomes suppressed
        // and invisible.
        collectSections(oldChildren, (JetObject) parent.getParent());
        //所有其他节全部清空
        Enumeration enumeration = allSections.keys();
        while (enumeration.hasMoreElements()) {
            JetRptSection section = (JetRptSection) enumeration.nextElement();
            if (parent.getParent().getChildren().contains(section)) {
                setSectionFlags(section, false, false);
            }
            else if (parent.getChildren().contains(section)) {
                //应用本节开始时的行共享外部切分条件
                boolean[] suppress = (boolean[]) childStates.get(section);
                setSectionFlags(section, suppress[0], suppress[1]);
            }
            else if (oldChildren.contains(section)) {
                continue;
            }
            else {
                setSectionFlags(section, true, true);
            }
        }
    }

    //undo 行独享向上切分
    private void undoGoUp() {
        restoreAllSections();
    }

    //redoLinkToDetail linkToDetail不改数据,只改变切分信息
    private void redoLinkToDetail() {
        //什么也不做
    }

    //undo linkToDetail
    private void undoLinkToDetail() {
        //什么也不做
    }

    /**
     * Stores the {suppressed, invisible} pair read from section under the key mirror. Objects that
     * are not JetRptSection are skipped, so a later lookup for them finds nothing.
     */
    private void recordSectionState(Hashtable collection, JetObject mirror,
                                    JetObject section) {
        if (section instanceof JetRptSection) {
            collection.put(mirror,
                           new boolean[] {
                           ( (JetRptSection) section).suppressed.
                           booleanValue(),
                           ( (JetRptSection) section).invisible.booleanValue()});
        }
    }

    /**
     * Sets both flag properties on the section together.
     */
    private void setSectionFlags(JetRptSection section, boolean suppressed,
                                 boolean invisible) {
        section.suppressed.set(suppressed);
        section.invisible.set(invisible);
    }


    /**
     * Appends child sections in child order and descends only through JetRptGroupPanel children,
     * so sections inside other kinds of container are not collected.
     */
    private void collectSections(Vector sections, JetObject parent) {
        Vector children = parent.getChildren();
        for (int i = 0; i < children.size(); i++) {
            JetObject child = (JetObject) children.get(i);
            if (child instanceof JetRptSection) {
                sections.add(child);
            }
            else if (child instanceof JetRptGroupPanel) {
                collectSections(sections, child);
            }
        }
    }

    static Class sectionClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
     * checked-exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
