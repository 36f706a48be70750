/*
 * Builds one report table during report generation. init prepares an OrganizeData organizer from
 * the parent layout's current record, hands it to a TableCreater, and can hook a table-of-contents
 * node under the parent's node. doLayout then asks the TableCreater for the data-stream table,
 * places it at the layout's current position and, once creation finishes, runs finish to copy
 * sub-report return values into main-report parameters. init must run before doLayout, getAUL,
 * isPublic or finish, because those read the tableCreater and organizer it creates.
 */
package jet.table;

import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.datastream.DSTableObject;
import jet.datastream.JRVisiableResult;
import jet.datastream.TOCNode;
import jet.exception.UserException;
import jet.formula.ParamDesc;
import jet.report.JRObjectTemplate;
import jet.report.JetRptSubReturnValue;
import jet.report.table.JetRptNewTable;
import jet.rptengine.creator.ContainerCreator;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;

public class TableCreator extends ContainerCreator {
    private JetRptNewTable table;
    private TableCreater tableCreater;
    private OrganizeData organizer;

    /**
     * Key the engine assigns to this table in init; it is copied onto each created data-stream
     * table, and stays -1 until init runs.
     */
    private int parameterKey = -1;

    /**
     * The flow layout manager is created here, but it gets its environment only in init.
     */
    public TableCreator(JetRptNewTable table, ExecuteEnv executeEnv) {

        this.table = table;
        this.env = executeEnv;
        layoutManager = new BasicFlowLayoutManager();

    }

    /**
     * The steps run in order: the organizer is initialised from the parent's current record and
     * organizes its data before the TableCreater is built around it. groupRootIdx and treeCount
     * are read from the organizer before organize runs.
     */
    public void init(LayoutManager parentManager) throws JRScheduleException, JRStopEngineException {
        layoutManager.setEnv(env);

        organizer = new OrganizeData(table, env);
        organizer.ini(parentManager.getCurrentRecord());

        parameterKey = env.getParameterKey(table);

        groupRootIdx = organizer.getGroupRootIdx();
        if (organizer.isTreeCreated())
            treeCount++;

        organizer.organize();

        tableCreater = new TableCreater(table, env, layoutManager.spaceManager, layoutManager, organizer);

        // The TOC node's page is the page being produced now. Its value is the template's Name_
        // property. Its display text is the AnchorDispValue property unless that is "" or "NULL",
        // in which case the name is used; for example, AnchorDispValue "" gives null, so the node
        // shows the table name. The node joins the parent tree only when the table's anchor flag
        // is true.
        if (parentManager.currentNode != null) {//parent is not null
            TOCNode toc = organizer.getTocTree();
            toc.setPage(env.engine.communicator.getCurPageNum());
            String tocName = null;
            String objType = null;
            objType = String.valueOf(table.getObjectType());
            toc.setObjType(objType);
            tocName = (String) table.getPropertyByName("Name_").getObject();
            toc.setValue(tocName);

            String anchorValue = ((String) table.getPropertyByName("AnchorDispValue").getObject()).equals("") ? null : (String) table.getPropertyByName("AnchorDispValue").getObject();
            if (anchorValue == null || anchorValue.equals("NULL"))
                toc.setNodeDisplayValue(tocName);
            else
                toc.setNodeDisplayValue(anchorValue);

            if (table.anchor.booleanValue()) {
                parentManager.currentNode.add(toc);
            }
        }
    }

    /**
     * Static, so one count is shared by every TableCreator; it grows by one for each init whose
     * organizer reports a created tree.
     */
    static int treeCount = 0;

    public static int getGTNum() {
        return treeCount;
    }

    private int groupRootIdx = -1;

    /**
     * The local table returned by createDSTable hides the template field. It may be null, in which
     * case only the state handling below runs. State 3 while creating stores the table as the
     * layout's current component and returns null before the security update and finish. State 0
     * triggers finish.
     */
    public JRVisiableResult doLayout(boolean bCreate) throws UserException, JRScheduleException, DSException, JRStopEngineException {
        DSTableObject table = tableCreater.createDSTable(bCreate);
        if (table != null) {
            table.setX(layoutManager.spaceManager.getX());
            table.setY(layoutManager.spaceManager.getY());
            table.setGroupTreeIDX(groupRootIdx);
            table.setParameterKey(this.parameterKey);
        }

        stateCode = tableCreater.getStateCode();
        if (bCreate && stateCode == 3) {
            layoutManager.currentComp = table;
            return null;
        }

        env.getReportCreator().updateSecurity(this);

        if (stateCode == 0) {
            finish();
        }


        return table;

    }

    public JRObjectTemplate getTemplate() {
        return table;
    }

    public String getAUL() {
        return tableCreater.getAulTag();
    }

    /**
     * True exactly when the TableCreater has no AUL tag.
     */
    public boolean isPublic() {
        String aulTag = tableCreater.getAulTag();
        if (aulTag == null)
            return true;
        return false;
    }

    /**
     * For each sub-report return value child, the upper-cased sub column name is first looked up
     * as an engine parameter. If no such parameter exists, it is looked up as a return value at
     * the organizer's sub index. The value is then stored into the parameter named by the main
     * column, which is not upper-cased. If that parameter does not exist, the value is dropped.
     */
    public void finish() throws JRStopEngineException {
        Vector children = table.getChildren();
        int childrenNum = children.size();
        Object child;
        JetRptSubReturnValue subReturnV;
        for (int i = 0; i < childrenNum; i++) {
            child = children.elementAt(i);
            if (child instanceof JetRptSubReturnValue) {
                subReturnV = (JetRptSubReturnValue) child;
                DbValue v = null;
                String var = subReturnV.sNSubColumn.toUpperCase();
                ParamDesc pd = env.engine.getParameter(var);
                if (pd != null)
                    v = pd.getValue();
                else
                    v = env.engine.getReturnValue(var, organizer.getSubIdx());
                pd = env.engine.getParameter(subReturnV.sNMainColumn);
                if (pd != null)
                    pd.set(v);
            }
        }
    }
}
