/*
 * Holds one report's design state: its typed properties (page mode, status, type, style groups per
 * export format, applet size, run hooks) and its child containers for body, views, modes and
 * actions, each found by scanning direct children. Viewing goes through getView, which initializes
 * the object tree, looks up a named JetRptView, copies its page settings into this report, merges
 * the view's properties and sets isOnView. That flag then changes how getReportset and
 * getUniversePath find the owning JetRptReportSet. Static tables give each property name a fixed
 * index and sort property names into editing groups. getSortParameters reconciles the stored sort
 * order with the report's parameters, and clearReport strips data links from the tree.
 */
package jet.reportset;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.controls.JetURLCommand;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.css.CSSHandler;
import jet.css.JCSSException;
import jet.formula.ParamDesc;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGeometryObject;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptPagePanel;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportPanel;
import jet.report.JetRptView;
import jet.report.JetRptViewComponent;
import jet.report.JetRptViews;
import jet.report.mode.JetRptModeContainer;
import jet.report.mode.actions.JetRptActionContainer;
import jet.report.navigator.NavigatorAttacher;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ViewLogic;
import jet.universe.JetUUniverse;
import jet.util.HashVector;
import jet.util.TreeIterater;

/**
 * Extends JetRptReportPanel and reads its inherited members directly (displayName,
 * showSubHeaderFooter, bEditable, page), so those are not declared here.
 */
public class JetRptReport extends JetRptReportPanel implements NavigatorAttacher {
    // 标识逻辑页
    public static final String LOGIC_PAGE = JetRptView.LOGIC_PAGE;
    // 标识物理页
    public static final String PHYSICAL_PAGE = JetRptView.PHYSICAL_PAGE;

    /**
     * Integer forms of the two page modes; initFields seeds pageMode from PHYSICAL_PAGE_VALUE, so
     * a new report starts in physical paging.
     */
    public static final int LOGIC_PAGE_VALUE = 0;
    public static final int PHYSICAL_PAGE_VALUE = 1;

    // 视图的状态：打开
    public static final int STATUS_OPEN = 0;

    // 视图的状态：关闭
    public static final int STATUS_CLOSE = 1;

    // 报表类型： 内嵌
    public static final int TYPE_EMBED = 0;

    // 报表类型： 链接
    public static final int TYPE_LINK = 1;

    /**
     * Set true only by getView(String); once true, getReportset stops falling back to the tree
     * root and getUniversePath asks getReportset instead of the root.
     */
    public boolean isOnView = false;
    /**
     * Held only in this field, with no backing property, and returned exactly as set.
     */
    private String appliedStyle;

    /**
     * 用来保存报表运行时的名称
     */
    private String runtimeReportAlias = null;

    /**
     * 资源路径
     */
    private String resourcePath = null;

    /**
     * 指向ReportSet
     */
    private JetRptReportSet reportSet = null;

    // 页面分页模式
    public JetEnumeration pageMode;
    // 报表说明
    private JetString description;
    // 视图的状态
    private JetNumber status;

    // 报表类型
    private JetNumber type;

    // 当前页面索引值
    public JetNumber currentPageIndex;
    // 分栏标记
    public JetBoolean isColumned;
    // 精度敏感标志
    public JetBoolean precisionSense;

    // 组件显示类型（本地）
    public JetStringList stlGrpOfDHTML;
    // 组件显示类型（远程）
    public JetStringList stlGrpOfRST;
    // 组件显示类型（HTML）
    public JetStringList stlGrpOfHTML;
    // 组件显示类型（EXCEL）
    public JetStringList stlGrpOfExcel;
    // 组件显示类型（Acrobat）
    public JetStringList stlGrpOfPDF;
    // 组件显示类型（Text）
    public JetStringList stlGrpOfText;
    // 组件显示类型（RTF）
    public JetStringList stlGrpOfRTF;
    // 组件显示类型（XML）
    public JetStringList stlGrpOfXML;
    // 组件显示类型（PostScript）
    public JetStringList stlGrpOfPS;
    // 组件显示类型（Fax）
    public JetStringList stlGrpOfFax;

    // 是否为olap报表的初始化属性
    public JetBoolean initRptCube;

    // The size of the report in an applet viewer, in units.
    public JetUnitNumber appletWidth;
    public JetUnitNumber appletHeight;
    // The actions run before the report runs, after it has run and after its parameters are set.
    public JetURLCommand beforeRun;
    public JetURLCommand afterRun;
    public JetURLCommand afterInitParameter;

    /**
     * Primitive copies of appletWidth and appletHeight; they stay 0 until toPrimitive is called
     * with "AppletWidth" or "AppletHeight".
     */
    public int iNAppletWidth = 0;
    public int iNAppletHeight = 0;
    /**
     * Copy of the inherited showSubHeaderFooter flag, filled only by
     * toPrimitive("ShowSubHeaderFooter").
     */
    public boolean bNShowSubHeaderFooter = false;

    /** The error text of the last run; the engine clears it when a run starts. */
    public String errorMsg = "";

    /**
     * 构造函数
     */
    public JetRptReport() {
        super();
        // Creates every typed property with its default; the property fields are null until this
        // runs, so all getters and setters here need a fully constructed report.
        initFields();
    }

    /** A page navigator on the report moves its current page (currentPageIndex). */
    public int getCurrentIndex() {
        return currentPageIndex.get();
    }

    /**
     * After getView, currentPageIndex is the view's own JetNumber object, so moving the page here
     * also moves the page stored in the view.
     */
    public void setCurrentIndex(int index) {
        currentPageIndex.set(index);
    }

    /** The number of pages is known only when the report runs: -1 (unknown) before. */
    public int getTotalBlockOrPage() {
        return -1;
    }

    /**
     * 设置报表的显示名称
     *
     * @param strName 显示的名称
     */
    public void setDisplayName(String strName) {
        displayName.set(strName);
    }
    
    public void setReportPagePanel(JetRptPagePanel panel){
    	page = panel;
    }

    /**
     * 获取报表的显示名称
     *
     * @return 显示的名称
     */
    public String getDisplayName() {
        // A blank or whitespace-only name is replaced by the instance name and stored, so a name
        // of "  " becomes getInstName() and later calls return that without recomputing.
        if (displayName.get().trim().length() == 0) {
            displayName.set(getInstName());
        }
        return displayName.get();
    }

    /**
     * 设置报表的描述
     *
     * @param aDesc 该报表的描述信息
     */
    public void setDescription(String aDesc) {
        description.set(aDesc);
    }

    /**
     * 获取报表的描述
     *
     * @return 该报表的描述信息
     */
    public String getDescription() {
        return description.get();
    }

    /**
     * 设置报表的状态
     *
     * @param aStatus 视图的状态
     */
    public void setStatus(int aStatus) {
        status.set(aStatus);
    }

    /**
     * 获取报表的状态
     *
     * @return 报表的状态
     */
    public int getStatus() {
        return status.get();
    }

    /**
     * 获取报表的分页模式
     *
     * @return 分页模式
     */
    public String getPageMode() {
        // Returns the key of the selected enumeration entry, not its integer value; setPageMode
        // takes the same kind of key.
        return pageMode.getCurKey();
    }

    /**
     * 设置报表的分页模式
     *
     * @param pageMode
     */
    public void setPageMode(String pageMode) {
        // Sets by key; getView passes the view's getPageMode() string here to copy the view's
        // paging into the report.
        this.pageMode.set(pageMode);
    }

    /**
     * 获取报表打开的视图
     *
     * @return 打开的视图名称
     */
    public String[] getOpenedViewNames() {
        // This and the other view delegates below need a JetRptViews child, since getViews returns
        // null when there is none.
        return getViews().getOpenedViewNames();
    }

    /**
     * 设置报表的类型并入类型为"内嵌"或"链接"
     *
     * @param aType 报表类型
     */
    public void setType(int aType) {
        type.set(aType);
    }

    /**
     * 获取报表的类型
     *
     * @return 报表类型
     */
    public int getType() {
        return type.get();
    }

    /**
     * 获取报表所对应的报表主体
     *
     * @return 报表主体
     */
    public JetRptReportBody getRptBody() {
        // Scans only direct children in order and returns the first body found, or null;
        // getModeContainer, getActionContainer and getViews work the same way for their own types.
        JetRptObject object;
        Vector children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            object = (JetRptObject)children.elementAt(i);
            if (object instanceof JetRptReportBody) {
                return (JetRptReportBody)object;
            }
        }
        return null;
    }

    /**
     * 获取报表所对应的报表关系容器
     *
     * @return 报表关系容器
     */
    public JetRptModeContainer getModeContainer() {
        JetRptObject object;
        Vector children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            object = (JetRptObject)children.elementAt(i);
            if (object instanceof JetRptModeContainer) {
                return (JetRptModeContainer)object;
            }
        }
        return null;
    }

    /**
     * 获取报表所对应的动作容器
     *
     * @return 动作容器
     */
    public JetRptActionContainer getActionContainer() {
        JetRptObject object;
        Vector children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            object = (JetRptObject)children.elementAt(i);
            if (object instanceof JetRptActionContainer) {
                return (JetRptActionContainer)object;
            }
        }
        return null;
    }

    /**
     * 获取报表的所对应的报表内容
     *
     * @return 报表内容
     */
    public Vector getBodyObjs() {
        // Keeps only direct body children that are geometry objects, in child order; a report body
        // child must exist, as getRptBody's result is dereferenced at once.
        Vector vRet = new Vector();
        Vector children = getRptBody().getChildren();
        Object object;
        for (int i = 0; i < children.size(); i++) {
            object = children.elementAt(i);
            if (object instanceof JetRptGeometryObject) {
                vRet.addElement(object);
            }
        }
        return vRet;
    }

    public JetRptView addView(JetRptView view) {
        return getViews().addRptView(view);
    }

    public JetRptView removeView(String aViewName) {
        return getViews().removeView(aViewName);
    }

    /**
     * 获取报表的视图容器
     *
     * @return 视图类型的容器对象
     */
    public JetRptViews getViews() {
        JetRptObject object;
        Vector children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            object = (JetRptObject)children.elementAt(i);
            if (object instanceof JetRptViews) {
                return (JetRptViews)object;
            }
        }
        return null;
    }

    /**
     * 获取当前视图的名称
     *
     * @return 获取当前视图的名称
     */
    public String getCurViewName() {
        return getViews().getCurViewName();
    }

    /**
     * 设置当前视图名称
     */
    public void setCurViewName(String aViewName){
        getViews().setCurrentViewName(aViewName);
    }

    public String[] getAllViewName() {
        return getViews().getAllViewNames();
    }

    /**
     * 获取当前视图的说明
     *
     * @return 当前视图对应的对象
     */
    public JetRptView getCurrentViewObject() {
        return getViews().getCurRptView();
    }

    public JetRptView getViewObject(String viewName){
        return getViews().getRptView(viewName);
    }

    /**
     * 获取当前运行或设计的视图
     *
     * @return 视图的实例对象
     */
    protected JetRptReport getCurrentView() {
        // Goes through getView(String), so it has the same effects on this report and gives null
        // for a missing or closed current view.
        return getView(getCurViewName());
    }

    /**
     * 获取指定的视图
     *
     * @param viewName 视图的名称
     * @param css      应用到视图上的CSS
     * @return 视图的实例对象
     */
    protected JetRptReport getView(String viewName, String css) {
        // A null, empty or blank css string returns the view as built; otherwise the text is
        // parsed into a CSSHandler and applied to the view with the flag true.
        JetRptReport view = getView(viewName);
        if (css == null || css.trim().length() == 0) {
            return view;
        }
        CSSHandler cssHandler = null;
        try {
            cssHandler = new CSSHandler(css);
        } catch (JCSSException e) {
            // A parse failure is only logged with the css text as its argument; the view is then
            // returned with no style applied.
            JRLog.trace(3, 3215000, new String[] { css });
        }
        if (cssHandler != null) {
            cssHandler.applyCSS(view, true);
        }

        return view;

    }

    /**
     * 根据视图的名字填充视图的实例对象
     *
     * @param viewName 视图的名字
     * @return 实例好的视图实例对象
     */
    protected JetRptReport getView(String viewName) {

        // The view is this report itself, not a copy: every step below changes this object, so
        // showing one view after another acts on the same report.
        JetRptReport view = this;
        // Naming setup and the afterInit pass run before the view lookup, so they take effect even
        // when the method then returns null.
        view.createNamingSystem();
        afterInitRecursive(view);
        JetRptView vView = view.getViews().getRptView(viewName);
        // Both an unknown name and a view whose status is STATUS_CLOSE (1) give null; only views
        // in another status, such as STATUS_OPEN (0), are applied.
        if (vView == null) {
            return null;
        }
        if (vView.getStatus() == JetRptReport.STATUS_CLOSE) {
            return null;
        }
        // 设置报表的分页模式
        view.setPageMode(vView.getPageMode());
        // 设置报表的当前页面索引值
        view.currentPageIndex = vView.currentPageIndex;
        // 将视图属性合并到报表
        ViewLogic viewLogic = ObjectLogicFactory.getViewLogic();
        // By now currentPageIndex has been replaced by the view's own JetNumber, so report and
        // view share one page index; the view's component properties are applied first, then its
        // render properties merged into this report.
        viewLogic.applyViewCompProps(viewLogic.getViewCompProps(view, viewName));
        viewLogic.mergeRenderProperty(view);

        // 设置是在视图
        view.isOnView = true;

        return view;
    }

    /**
     * Calls afterInit on each node depth first, parent before its children; a node whose
     * getChildren is null is treated as a leaf, and recursion goes one call deep per tree level.
     */
    private void afterInitRecursive(JetObject object) {
        object.afterInit();
        Vector children = object.getChildren();
        if (children == null) {
            return;
        }
        int childrenCount = children.size();
        for (int i = 0; i < childrenCount; i++) {
            JetObject child = (JetObject)children.elementAt(i);
            afterInitRecursive(child);
        }
    }

    /**
     * get method for runtime report alias.
     *
     * @return runtimeReportAlias
     */
    public synchronized String getRuntimeReportAlias() {
        // Getter and setter both synchronize on this report, so a thread reading the alias sees
        // the value most recently set by another thread.
        return runtimeReportAlias;
    }

    /**
     * set method for runtime report alias.
     *
     * @param runtimeReportAlias 要设置的 runtimeReportAlias
     */
    public synchronized void setRuntimeReportAlias(String runtimeReportAlias) {
        this.runtimeReportAlias = runtimeReportAlias;
    }

    /**
     * get resource path
     *
     * @return resourcePath
     */
    public String getResourcePath() {
        // An explicitly set path wins; without one the universe path is returned, which may itself
        // be null.
        if (resourcePath != null) {
            return resourcePath;
        } else {
            return getUniversePath();
        }
    }

    /**
     * get catalog path .
     *
     * @return
     */
    public String getUniversePath() {
        // On a view the path comes from getReportset, so an explicit setReportset link is used;
        // off a view only the tree root is checked and the explicit link is ignored.
        if (isOnView) {
            JetRptReportSet reportSet = getReportset();
            if (reportSet != null) {
                return reportSet.getUniversePath();
            }
        } else {
            JetRptObject repsetObj = (JetRptObject)JetObject.getRoot(this);
            if (repsetObj instanceof JetRptReportSet) {
                return ((JetRptReportSet)repsetObj).getUniversePath();
            }
        }
        return null;

    }

    /**
     * get the universe.
     *
     * @return
     */
    public JetUUniverse getUniverse() {
        // Null when no report set is found, by the same rules as getReportset.
        JetRptReportSet reportSet = getReportset();
        if (reportSet != null) {
            return reportSet.getUniverse();
        }
        return null;

    }

    /**
     * set resource path
     *
     * @param string 路径信息
     */
    public void setResourcePath(String string) {
        resourcePath = string;
    }

    /**
     * 取得当前对象所在的报表，如果对象自身及其祖先都没有报表实例，则返回空
     *
     * @param object 要返回被包含的报表的对象
     * @return 对象被包含的报表
     */
    public static JetRptReport getReport(JetObject object) {
        // Looks up the nearest report panel for the object and returns it only when it is a
        // JetRptReport; any other panel type, or none, gives null.
        JetRptReportPanel reportPanel = JetRptReportPanel.getReportPanel(object);
        if (reportPanel instanceof JetRptReport) {
            return (JetRptReport)reportPanel;
        }
        return null;
    }

    /**
     * get the reportset of the report .
     *
     * @return JetRptReportSet 报表集合对象
     */
    public JetRptReportSet getReportset() {
        // A link stored by setReportset takes priority whether or not the report is on a view.
        if (reportSet != null) {
            return reportSet;
        }
        // Off a view, the tree root is used if it is a report set. On a view with
        // no report set set, the result is null.
        if (!isOnView) {
            JetRptObject repsetObj = (JetRptObject)JetObject.getRoot(this);
            if (repsetObj instanceof JetRptReportSet) {
                return (JetRptReportSet)repsetObj;
            }
        }
        return null;
    }

    /**
     * set the reportset
     *
     * @param reportSet
     */
    public void setReportset(JetRptReportSet reportSet) {
        this.reportSet = reportSet;
    }

    /**
     * 清除报表内容
     */
    public void clearReport() {
        JRLog.trace(4, "Clear memory for the report .");
        // Visits every node of this report's tree and drops its data links according to its type.
        TreeIterater iterater = new TreeIterater(this, false);
        JetObject currentObject;
        while ((currentObject = (JetObject)iterater.next()) != null) {
            // The data-container test comes first, so a container gets both dataSet and refMode
            // cleared and skips the later branches; the cast requires every data container to also
            // be a JRObjectTemplate.
            if (currentObject instanceof JetRptDataContainer) {
                ((JetRptDataContainer)currentObject).dataSet.set((String)null);
                ((JRObjectTemplate)currentObject).refMode.set((String)null);
            } else // 删除与数据相关的属性
            if (currentObject instanceof JetRptViewComponent) {
                ((JetRptViewComponent)currentObject).refObject.set((String)null);
                // After its refObject is cleared, a view component is also handed to the basic
                // component logic's remove.
                ObjectLogicFactory.getBasicComponentLogic().remove(currentObject);
            } else
            if (currentObject instanceof JRObjectTemplate) {
                ((JRObjectTemplate)currentObject).refMode.set((String)null);
            }
        }

        // Dropping the link last means getReportset then falls back to the tree root off a view,
        // or returns null on a view.
        reportSet = null;
    }

    /**
     * Reconciles the stored SortParameter list with the report's current parameters and returns a
     * copy, so callers changing the result do not change the stored list.
     */
    public Vector getSortParameters() {
        // Stored names are upper-cased before each lookup in this table.
        Hashtable hsParameters = ObjectLogicFactory.getReportLogic().getParameters(this, true);
        JetVector sortParametersProperty = (JetVector)nameToProperty("SortParameter");
        // With no parameters table the stored list is returned unchanged.
        if (hsParameters == null) {
            // do nothing
        } else {
            Vector vSortParm = sortParametersProperty.get();
            // An empty stored list skips the filtering, and every parameter in the table is then
            // appended below.
            if (sortParametersProperty.get().size() == 0) {
                // do nothing
            } else {
                Vector vSortParmNew =
                    (Vector)vSortParm.clone();
                // Both list and table are cloned, so filtering edits neither the stored Vector nor
                // the table handed back by the report logic.
                hsParameters = (Hashtable)hsParameters.clone();
                int vSize = vSortParmNew.size();
                int iFlag = vSize - 1;
                // Walks backwards so removeElementAt does not shift entries not yet visited.
                // Example: stored [a, b, x] with parameters A, B and C drops x and takes A and B
                // out of the table copy, leaving C.
                for (; iFlag >= 0; iFlag--) {
                    Object currentObjectUCase =
                        vSortParmNew.elementAt(iFlag);
                    if (hsParameters.get(
                                ((String)currentObjectUCase).toUpperCase()) == null) {
                        // 如果参数描述容器中不存在，则删除该参数
                        vSortParmNew.removeElementAt(iFlag);
                    } else {
                        hsParameters.remove(((String)currentObjectUCase).toUpperCase());
                    }
                }

                // The property is cleared and refilled from the kept names in their stored order,
                // so an order chosen earlier survives.
                sortParametersProperty.clear();
                Object currentObjectName;
                for (int i = 0; i < vSortParmNew.size(); i++) {
                    currentObjectName = vSortParmNew.elementAt(i);
                    addParameter((String)currentObjectName);
                }
            }
            // 加入尚未在排序列表中的参数
            Enumeration hsKeys = hsParameters.keys();
            // Whatever remains in the table copy is a parameter not yet listed; in the example C's
            // name is appended after a and b. Such appends follow Hashtable enumeration order.
            while (hsKeys.hasMoreElements()) {
                Object currentParamDesc = hsParameters.get(hsKeys.nextElement());
                addParameter(((ParamDesc)currentParamDesc).getName());
            }
        }
        return (Vector)sortParametersProperty.get().clone();
    }

    /**
     * Collects group panels in tree-iteration order, skipping every node that is itself a
     * JetRptReport, whether this one or a nested one.
     */
    public Vector getGroupPanels() {
        Vector vRet = new java.util.Vector();
        TreeIterater it = new TreeIterater(this, false);
        JetObject jobj;
        while ((jobj = (JetObject)it.next()) != null) {
            if (!(jobj instanceof JetRptGroupPanel) ||
                jobj instanceof JetRptReport) {
                continue;
            }
            vRet.add(jobj);
        }
        return vRet;
    }

    /**
     * Applies the same filter over the same iteration as getGroupPanels, so both return equal
     * lists.
     */
    public Vector getParallelGroupPanels() {
        Vector vRet = new java.util.Vector();
        TreeIterater it = new TreeIterater(this, false);
        JetObject jobj;
        while ((jobj = (JetObject)it.next()) != null) {
            if (!(jobj instanceof JetRptGroupPanel) ||
                jobj instanceof JetRptReport) {
                continue;
            }
            vRet.add(jobj);
        }
        return vRet;
    }

    public String getAppliedStyle() {
        return appliedStyle;
    }

    public void setAppliedStyle(String appliedStyle) {
        this.appliedStyle = appliedStyle;
    }

    /**
     * 获取报表中非继承的数据容器所使用的数据集
     * @return 不重复的数据集列表
     */
    public List getUsedDataSet() {
        // Returns distinct data sets in first-seen tree order; containers that inherit data or
        // have no data set are skipped, and duplicates are found with Vector.contains, which uses
        // equals.
        Vector vRet = new Vector();
        TreeIterater it = new TreeIterater(this, false);
        JetObject jobj;

        while ((jobj = (JetObject) it.next()) != null) {
            if (jobj instanceof JetRptDataContainer) {
                JetRptDataContainer dataContainer = (JetRptDataContainer) jobj;
                Object tempSet = dataContainer.dataSet.getObject();

                if (!dataContainer.dataInherit.get() && (tempSet != null) && !vRet.contains(tempSet)) {
                    vRet.add(tempSet);
                }
            }
        }

        return vRet;
    }

    /**
     * Maps each property name to a fixed index assigned from 0 upward in the order of the put
     * calls: StyleGroupOfText is 0 and StyleGroupOfPDF, the 92nd entry, is 91. Inserting a name
     * mid-list shifts every later index, and the map is static, so all reports share it.
     */
    private static final HashMap indecialMap = new HashMap(92);
    /**
     * Static grouping of property names under group names, handed out by getPropGrpsDesc only
     * while editable.
     */
    private static final HashVector propGroupsDesc;

    static {
        int index = 0;
        indecialMap.put("StyleGroupOfText", new Integer(index++));
        indecialMap.put("StyleGroupOfHTML", new Integer(index++));
        indecialMap.put("ShowSubHeaderFooter", new Integer(index++));
        indecialMap.put("ParaListAuto", new Integer(index++));
        indecialMap.put("SpecialNames", new Integer(index++));
        indecialMap.put("StyleGroupOfPS", new Integer(index++));
        indecialMap.put("SpecialOperators", new Integer(index++));
        indecialMap.put("GroupOrder", new Integer(index++));
        indecialMap.put("AnchorDispValue", new Integer(index++));
        indecialMap.put("ZipResult", new Integer(index++));
        indecialMap.put("FastPass", new Integer(index++));
        indecialMap.put("ExcelBufferSize", new Integer(index++));
        indecialMap.put("IsColumned", new Integer(index++));
        indecialMap.put("itemsPerBlock", new Integer(index++));
        indecialMap.put("StyleGroupOfRTF", new Integer(index++));
        indecialMap.put("ColumnWidthList", new Integer(index++));
        indecialMap.put("DisplayName", new Integer(index++));
        indecialMap.put("EmbeddedFonts", new Integer(index++));
        indecialMap.put("TOCEnd", new Integer(index++));
        indecialMap.put("ImportParamValues", new Integer(index++));
        indecialMap.put("SortParameter", new Integer(index++));
        indecialMap.put("KeepOthers", new Integer(index++));
        indecialMap.put("AppletWidth", new Integer(index++));
        indecialMap.put("StyleGroupOfRST", new Integer(index++));
        indecialMap.put("Branch", new Integer(index++));
        indecialMap.put("SortOrder", new Integer(index++));
        indecialMap.put("Horizontal", new Integer(index++));
        indecialMap.put("tplName", new Integer(index++));
        indecialMap.put("currentBlockIndex", new Integer(index++));
        indecialMap.put("NeedTopN", new Integer(index++));
        indecialMap.put("StyleGroup", new Integer(index++));
        indecialMap.put("GroupMask", new Integer(index++));
        indecialMap.put("StyleGroupOfExcel", new Integer(index++));
        indecialMap.put("Cascade", new Integer(index++));
        indecialMap.put("StyleGroupOfXML", new Integer(index++));
        indecialMap.put("status", new Integer(index++));
        indecialMap.put("RecordsPerPage", new Integer(index++));
        
        indecialMap.put("DataDriver", new Integer(index++));
        indecialMap.put("pageMode", new Integer(index++));
        indecialMap.put("BLSortBy", new Integer(index++));
        indecialMap.put("AppletHeight", new Integer(index++));
        indecialMap.put("SelectType", new Integer(index++));
        indecialMap.put("MaxPageNumber", new Integer(index++));
        indecialMap.put("TopN", new Integer(index++));
        indecialMap.put("StyleGroupOfFax", new Integer(index++));
        indecialMap.put("itemID", new Integer(index++));
        indecialMap.put("groupID", new Integer(index++));
        indecialMap.put("isExpandData", new Integer(index++));
        indecialMap.put("GroupType", new Integer(index++));
        indecialMap.put("PageBackground", new Integer(index++));
        indecialMap.put("SortBy", new Integer(index++));
        indecialMap.put("ResultBufferSize", new Integer(index++));
        indecialMap.put("RowsPerSheet", new Integer(index++));
        indecialMap.put("TOCAnchor", new Integer(index++));
        indecialMap.put("SpecialFunc", new Integer(index++));
        indecialMap.put("KeepGroupTogether", new Integer(index++));
        indecialMap.put("Olap", new Integer(index++));
        indecialMap.put("NoTempFile", new Integer(index++));
        indecialMap.put("SelectN", new Integer(index++));
        indecialMap.put("CatalogName", new Integer(index++));

        indecialMap.put("PrecisionSensitive", new Integer(index++));
        indecialMap.put("restrict", new Integer(index++));
        indecialMap.put("AfterRun", new Integer(index++));
        indecialMap.put("SpecialOpNum", new Integer(index++));
        indecialMap.put("RootLabel", new Integer(index++));
        indecialMap.put("StyleGroupOfDHTML", new Integer(index++));
        indecialMap.put("currentPageIndex", new Integer(index++));
        indecialMap.put("description", new Integer(index++));
        indecialMap.put("ImportJavaScript", new Integer(index++));

        indecialMap.put("SpecialOperands", new Integer(index++));
        indecialMap.put("Name_", new Integer(index++));
        indecialMap.put("SelectStartPosition", new Integer(index++));
        indecialMap.put("BeforeRun", new Integer(index++));
        indecialMap.put("Columned", new Integer(index++));
        indecialMap.put("NoRecordTip", new Integer(index++));
        indecialMap.put("AfterInitParameter", new Integer(index++));
        indecialMap.put("TOCBegin", new Integer(index++));
        indecialMap.put("Grant", new Integer(index++));

        indecialMap.put("MaxRecords", new Integer(index++));
        indecialMap.put("CompressIfNoRecord", new Integer(index++));
        indecialMap.put("key", new Integer(index++));
        indecialMap.put("Underline", new Integer(index++));
        indecialMap.put("RepeatWhileGF", new Integer(index++));
        indecialMap.put("ShrinkFooter", new Integer(index++));
        indecialMap.put("nationalLanguageSupport", new Integer(index++));
        indecialMap.put("Template", new Integer(index++));
        indecialMap.put("BLColumnName", new Integer(index++));

        indecialMap.put("OthersName", new Integer(index++));
        indecialMap.put("type", new Integer(index++));
        indecialMap.put("StyleName", new Integer(index++));
        indecialMap.put("GroupBy", new Integer(index++));
        indecialMap.put("StyleGroupOfPDF", new Integer(index++));
    }

    // 属性分组描述：key为分组名，value为该组包含的属性名
    static {
        // Six groups are built: DataBuffer with no names, ResultBuffer and Data with one each,
        // Others with 14, Excel with 5, and StyleGroupOnExport with one name for each of the 10
        // export formats.
        propGroupsDesc = new HashVector(5);
        Object key = null;
        Object value = null;
        String newKey = "DataBuffer";
        value = new Vector(0);
        propGroupsDesc.put(newKey, value);
        newKey = "ResultBuffer";
        value = new Vector(1);
        ((Vector)value).add("ResultBufferSize");
        propGroupsDesc.put(newKey, value);
        newKey = "Data";
        value = new Vector(1);
        ((Vector)value).add("InitReportCube");
        propGroupsDesc.put(newKey, value);

        newKey = "Others";
        value = new Vector(14);
        ((Vector) value).add("ShrinkFooter");
        ((Vector) value).add("nationalLanguageSupport");
        ((Vector) value).add("AppletWidth");
        ((Vector) value).add("AppletHeight");
        ((Vector) value).add("PageBackground");
        ((Vector) value).add("BeforeRun");
        ((Vector) value).add("AfterRun");
        ((Vector) value).add("AfterInitParameter");
        ((Vector) value).add("ShowSubHeaderFooter");
        ((Vector) value).add("EmbeddedFonts");
        ((Vector) value).add("StyleGroup");
        ((Vector) value).add("NoTempFile");
        ((Vector) value).add("ImportJavaScript");
        ((Vector) value).add("PrecisionSensitive");

        propGroupsDesc.put(newKey, value);

        newKey = "Excel";
        value = new Vector(5);
        ((Vector)value).add("ExcelBufferSize");
        ((Vector)value).add("RowsPerSheet");
        ((Vector)value).add("ColumnWidthList");
        ((Vector)value).add("FastPass");
        ((Vector)value).add("Columned");
        propGroupsDesc.put(newKey, value);

        newKey = "StyleGroupOnExport";
        value = new Vector(10);
        ((Vector)value).add("StyleGroupOfDHTML");
        ((Vector)value).add("StyleGroupOfRST");
        ((Vector)value).add("StyleGroupOfHTML");
        ((Vector)value).add("StyleGroupOfExcel");
        ((Vector)value).add("StyleGroupOfPDF");
        ((Vector)value).add("StyleGroupOfText");
        ((Vector)value).add("StyleGroupOfRTF");
        ((Vector)value).add("StyleGroupOfXML");
        ((Vector)value).add("StyleGroupOfPS");
        ((Vector)value).add("StyleGroupOfFax");
        propGroupsDesc.put(newKey, value);
    }

    /**
     * Returns the shared static map itself, not a copy; changes made through it affect every
     * report.
     */
    public HashMap getIndecialMap() {
        return indecialMap;
    }

    /**
     * 报表的属性定义
     */
    private void initFields() {
        // Each property is created against this report under a name; every name used here except
        // InitReportCube is also a key of indecialMap.
        pageMode = new JetEnumeration(this, "pageMode", 73);

        description = new JetString(this, "description");
        // status and type start at 0, which is STATUS_OPEN and TYPE_EMBED.
        status = new JetNumber(this, "status", 0);
        type = new JetNumber(this, "type", 0);
        currentPageIndex = new JetNumber(this, "currentPageIndex");
        isColumned = new JetBoolean(this, "IsColumned");
        precisionSense=new JetBoolean(this,"PrecisionSensitive",false);
        stlGrpOfDHTML = new JetStringList(this, "StyleGroupOfDHTML");
        stlGrpOfRST = new JetStringList(this, "StyleGroupOfRST");
        stlGrpOfHTML = new JetStringList(this, "StyleGroupOfHTML");
        stlGrpOfExcel = new JetStringList(this, "StyleGroupOfExcel");
        stlGrpOfPDF = new JetStringList(this, "StyleGroupOfPDF");
        stlGrpOfText = new JetStringList(this, "StyleGroupOfText");
        stlGrpOfRTF = new JetStringList(this, "StyleGroupOfRTF");
        stlGrpOfXML = new JetStringList(this, "StyleGroupOfXML");
        stlGrpOfPS = new JetStringList(this, "StyleGroupOfPS");
        stlGrpOfFax = new JetStringList(this, "StyleGroupOfFax");
        initRptCube = new JetBoolean(this, "InitReportCube");
        appletWidth = new JetUnitNumber(this, "AppletWidth");
        appletHeight = new JetUnitNumber(this, "AppletHeight");
        beforeRun = new JetURLCommand(this, "BeforeRun");
        afterRun = new JetURLCommand(this, "AfterRun");
        afterInitParameter = new JetURLCommand(this, "AfterInitParameter");


        // Defaults the page mode to PHYSICAL_PAGE_VALUE (1), so getPageMode returns the key at
        // that value until it is set.
        pageMode.set(new Integer(PHYSICAL_PAGE_VALUE));
        // The ten export style groups and InitReportCube are all marked
        // setCanChangeByOthers(false); the other properties keep their default for that setting.
        stlGrpOfDHTML.setCanChangeByOthers(false);
        stlGrpOfRST.setCanChangeByOthers(false);
        stlGrpOfHTML.setCanChangeByOthers(false);
        stlGrpOfExcel.setCanChangeByOthers(false);
        stlGrpOfPDF.setCanChangeByOthers(false);
        stlGrpOfText.setCanChangeByOthers(false);
        stlGrpOfRTF.setCanChangeByOthers(false);
        stlGrpOfXML.setCanChangeByOthers(false);
        stlGrpOfPS.setCanChangeByOthers(false);
        stlGrpOfFax.setCanChangeByOthers(false);
        initRptCube.setCanChangeByOthers(false);

    }

    /** Copies the applet size and the sub header/footer flag into their primitive fields. */
    public void toPrimitive(String name) {
        // The inherited conversion runs first for every name; only the three names below update
        // this class's primitive copies, and any other name leaves them as they were.
        super.toPrimitive(name);
        if ("AppletWidth".equals(name))
            iNAppletWidth = appletWidth.get();
        else if ("AppletHeight".equals(name))
            iNAppletHeight = appletHeight.get();
        else if ("ShowSubHeaderFooter".equals(name))
            bNShowSubHeaderFooter = showSubHeaderFooter.get();
    }

    /**
     * 获取属性分组描述，不可编辑时返回空
     * @return  描述属性分组的Hastable,key为分组值，value为包含的属性名元素为String类型的Vector;
     */
    public HashVector getPropGrpsDesc(){
        // bEditable is inherited; when it is false callers get null and must handle that, and
        // otherwise they get the shared static table, not a copy.
        if (bEditable) {
            return propGroupsDesc;
        }
        return null;
    }
}
