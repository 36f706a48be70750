package jet.universe;

import java.util.Vector;

import jet.controls.JetObject;
import jet.formula.syntaxtree.FormulaSymbol;
import jet.formula.syntaxtree.SpecialVariable;
import jet.jetc.ReadFailureException;
import jet.jetc.WriteFailureException;
import jet.universe.businesslogic.impl.BusinessLogic;
import jet.universe.businesslogic.impl.Category;
import jet.universe.psql.FileQuery;
import jet.universe.psql.RptPsqlFormulaColumn;

import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlUnion;

/**
 * <p>Title: 元数据管理工具 </p>
 * <p>Description: 元数据管理工具</p>
 */
public class RenameTool {

    /**
     * Null when the no-argument constructor is used; updateFormula then cannot run, so formula
     * renames need the database constructor.
     */
    private SyntaxTreeCreator syntaxTreeCreator;

    /**
     * 创建RenameTool。
     * @param database 元数据库
     */
    public RenameTool(JetUDatabase database) {
        syntaxTreeCreator = new SyntaxTreeCreator(database);
    }

    /** 构造方法 */
    public RenameTool() {
    }

    /**
     * 更新计算字段定义中与被改名对象相关的表达式
     * @param formula 元数据资源
     * @param oldName 被修改对象的原名称
     * @param newName 被修改对象的新名称
     */
    public void updateFormula(JetUFormula formula, String oldName, String newName) {
        // The creator looks the formula up by its resource name and parses its expression. On a
        // parse error or an empty tree the formula is left unchanged.
        syntaxTreeCreator.parseFormula(formula.getResourceName());
        if (syntaxTreeCreator.hasError()) {
            return;
        }
        FormulaSymbol gn = syntaxTreeCreator.getSyntaxTree();
        if (gn == null) {
            return;
        }

        boolean bModify = false;
        Vector vector = gn.getAllSpecialVariables();
        SpecialVariable var;
        // Matches variable names case-insensitively. Every occurrence is renamed, not just the
        // first.
        for (int i = 0; i < vector.size(); i++) {
            var = (SpecialVariable) vector.elementAt(i);
            if (oldName.equalsIgnoreCase(var.getName())) {
                var.setName(newName);
                bModify = true;
            }
        }
        // The expression is rebuilt with toString(false) only when at least one variable matched,
        // so an unrelated formula keeps its text.
        if (bModify) {
            formula.setExpression(gn.toString(false));
        }
    }

    /**
     * 更新总计定义中与被改名对象相关的字段
     * @param summary 元数据资源
     * @param oldName 被修改对象的原名称
     * @param newName 被修改对象的新名称
     */
    public void updateSummary(JetUSummary summary, String oldName, String newName) {
        // The field name is read without a null check. Only the group-by field may be null.
        String s = summary.getFieldName();
        if (s.equalsIgnoreCase(oldName)) {
            summary.setFieldName(newName);
        }
        s = summary.getGroupByFld();
        if (s == null) {
            return;
        }
        if (s.equalsIgnoreCase(oldName)) {
            summary.setGroupByFld(newName);
        }
    }

    private void replaceInSelectionGroups(JetUQuery query, String oldName, String newName) {
        Vector vSCGrps = query.psqlQuery.vSCGrps;
        for (int i = 0; i < vSCGrps.size(); i++) {
            Vector vec = (Vector) vSCGrps.elementAt(i);
            for (int j = 0; j < vec.size(); j++) {
                String[] sc = (String[]) vec.elementAt(j);
                String s = sc[0];
                if (s.startsWith("@") && s.substring(1).equalsIgnoreCase(oldName)) {
                    sc[0] = "@" + newName;
                }
                s = sc[2];
                if (s.startsWith("@") && s.substring(1).equalsIgnoreCase(oldName)) {
                    sc[2] = "@" + newName;
                }
                vec.set(j, sc);
            }
        }
    }

    /**
     * 更新数据库查询中与被改名列相关的字段
     * @param query 元数据资源
     * @param oldName 被修改对象的原名称
     * @param newName 被修改对象的新名称
     */
    public void updateQueryField(JetUQuery query, String oldName, String newName) {
        // Field references held by the query itself are renamed first. Only the computed-column
        // expressions are then rewritten below.
        query.replaceFldName(oldName, newName);

        Vector vSelCols = query.psqlQuery.vSelCols;
        PsqlSelColumn psqlSelCol;
        for (int i = 0; i < vSelCols.size(); i++) {
            psqlSelCol = (PsqlSelColumn) vSelCols.elementAt(i);
            // Plain columns carry no expression to rewrite. Formula columns are skipped here;
            // updateQueryFPQ renames them by name instead.
            if (!psqlSelCol.isCompCol() || psqlSelCol instanceof RptPsqlFormulaColumn) {
                continue;
            }
            psqlSelCol.sExpression = UniverseUtil.replaceName(psqlSelCol.sExpression, oldName, newName);
        }
        // The psqlQuery edited in place is passed back through the setter.
        query.setPsqlQuery(query.psqlQuery);
    }

    /**
     * 更新数据库查询中与被改名表相关的字段
     * @param query 元数据资源
     * @param oldName 被修改对象的原名称
     * @param newName 被修改对象的新名称
     */
    public void updateQueryTable(JetUQuery query, String oldName, String newName) {
        query.replaceTabName(oldName, newName);
        query.setPsqlQuery(query.psqlQuery);
    }

    /**
     * 更新数据库查询中与公式查询、参数查询、子查询相关的字段
     * @param query 元数据资源
     * @param oldName 被修改对象的原名称
     * @param newName 被修改对象的新名称
     */
    public void updateQueryFPQ(JetUQuery query, String oldName, String newName) {
        Vector vSel, vCon;
        PsqlSelColumn psqlSelCol;

        vSel = query.psqlQuery.vSelCols;
        for (int i = 0; i < vSel.size(); i++) {
            psqlSelCol = (PsqlSelColumn) vSel.elementAt(i);
            vCon = psqlSelCol.getConditionsVector();    //输出格式条件表达式的替换
            if (vCon != null) {
                String s;
                int p;
                for (int j = 0; j < vCon.size(); j++) {
                    s = (String) vCon.elementAt(j);
                    if (s != null) {
                        p = s.indexOf("@");
                        if (p >= 0 && s.substring(p + 1).equalsIgnoreCase(oldName)) {
                            vCon.set(j, s.substring(0, p + 1) + newName);
                        }
                    }
                }
            }


            // A formula column is identified by its name, so both name and mappingName take the
            // new name together.
            if (psqlSelCol instanceof RptPsqlFormulaColumn) {
                if (psqlSelCol.name.equalsIgnoreCase(oldName)) {
                    psqlSelCol.mappingName = newName;
                    psqlSelCol.name = newName;
                }
            } else {
                if (psqlSelCol.isCompCol()) {
                    psqlSelCol.sExpression = UniverseUtil.replaceName(psqlSelCol.sExpression, oldName, newName);
                }
            }
        }
        // Selection groups are handled after the columns so that one setPsqlQuery call covers both
        // edits.
        replaceInSelectionGroups(query, oldName, newName);
        query.setPsqlQuery(query.psqlQuery);
    }

    /**
     * 更新数据库查询中与公式查询相关的字段
     * @param query 元数据资源
     * @param oldName 被修改对象的原名称
     * @param newName 被修改对象的新名称
     */
    public void updateQueryFormula(JetUQuery query, String oldName, String newName) {
        updateQueryFPQ(query, oldName, newName);
    }

    /**
     * 更新数据库查询中与参数查询相关的字段
     * @param query 元数据资源
     * @param oldName 被修改对象的原名称
     * @param newName 被修改对象的新名称
     */
    public void updateQueryParameter(JetUQuery query, String oldName, String newName) {
        updateQueryFPQ(query, oldName, newName);
    }

    /**
     * 更新数据库查询中与嵌套子查询相关的字段
     * @param query 元数据资源
     * @param oldName 被修改对象的原名称
     * @param newName 被修改对象的新名称
     */
    public void updateQuerySubquery(JetUQuery query, String oldName, String newName) {
        updateQueryFPQ(query, oldName, newName);
    }

    /**
     * 更新数据库查询中与合并查询相关的字段
     * @param query 元数据资源
     * @param oldName 被修改对象的原名称
     * @param newName 被修改对象的新名称
     */
    public void updateQueryUnion(JetUQuery query, String oldName, String newName) {
        Vector vUnions = query.psqlQuery.getUnionVector();
        PsqlUnion psqlUnion;
        for (int i = 0; i < vUnions.size(); i++) {
            psqlUnion = (PsqlUnion) vUnions.elementAt(i);
            // The union query name is read without a null check and compared ignoring case.
            if (psqlUnion.getUnionQuery().equalsIgnoreCase(oldName)) {
                psqlUnion.setUnionQuery(newName);
            }
        }
        query.setPsqlQuery(query.psqlQuery);
    }

    /** 对于用JDBC直接查询的FileQuery，修改参数名称 */
    protected String replaceParamName(String source, String oldParam, String newParam, String c) {
        int index;
        String ss, result;
        ss = source;
        index = 0;
        result = "";
        while (true) {
            index = ss.indexOf(c);
            if (!(index >= 0))
                break;
            result = result + ss.substring(0, index + 1);
            ss = ss.substring(index + 1);
            // The rest of the text is too short to hold oldParam, so no more matches are possible;
            // the remainder is appended after the loop.
            if (ss.length() < oldParam.length()) {
                break;
            }
            if (ss.substring(0, oldParam.length()).equalsIgnoreCase(oldParam)) {
                //参数名是在末尾或者是后面跟不是下列字符的，可以替换之。
                if (ss.length() == oldParam.length()) {
                    result = result + newParam;
                    ss = "";
                } else {
                    char cOne = ss.charAt(oldParam.length());
                    if (((cOne >= 'a') && (cOne <= 'z')) ||
                            ((cOne >= 'A') && (cOne <= 'Z')) ||
                            (cOne == '_') || ((cOne >= '0') && (cOne <= '9'))) {
                        // The name is only a prefix of a longer identifier. The text stays in ss
                        // and is copied through on the next search for c.
                        continue;
                    }
                    result = result + newParam;
                    ss = ss.substring(oldParam.length());
                }
            }
        }
        if (ss != null)
            result = result + ss;
        return (result);
    }

    /**
     * 更新JDBC查询
     * @param query JDBC查询
     * @param oldName JDBC查询参数的原名称
     * @param newName JDBC查询参数的新名称
     */
    public void updateFileQuery(JetUFileQuery query, String oldName, String newName) {
	FileQuery fileQuery = query.fileQuery;
	fileQuery.update (oldName, newName);
	// Prefers the original statement when it is non-empty, otherwise the current statement. The
	// rewritten text is stored as the statement.
	String originalStatement = fileQuery.getOriginalStatement ();
	//if original statement exist, using original statement, otherwise using statement
	if (originalStatement == null || originalStatement.length() == 0)
            originalStatement = fileQuery.getStatement ();
	//for old jdbc, using @
	originalStatement = replaceParamName (originalStatement, oldName, newName, "@");
	//for new jdbc, using :
	originalStatement = replaceParamName (originalStatement, oldName, newName, ":");
	// Both the "@" and the ":" reference styles are renamed, so a statement using either style
	// stays consistent.
	fileQuery.setStatement (originalStatement);
	query.setFileQuery (fileQuery);
    }

    /**
     * 更新JDBC查询中与被改名字段相关的信息
     * @param query JDBC查询
     * @param oldName 被修改字段的原名称
     * @param newName 被修改字段的新名称
     */
    public void updateFileQueryField(JetUFileQuery query, String oldName, String newName) {
        Vector vec = query.getFields();
        JetUFileQueryField jet;
        for (int i = 0; i < vec.size(); i++) {
            jet = (JetUFileQueryField) vec.elementAt(i);
            // Resource names are compared ignoring case, and every matching field is renamed.
            if (jet.getResourceName().equalsIgnoreCase(oldName)) {
                jet.setResourceName(newName);
            }
        }
    }

    /**
     * 更新用户数据源中与被改名参数相关的信息
     * @param uds 用户数据源
     * @param oldName 参数的原名称
     * @param newName 参数的新名称
     */
    public void updateUDSParameter(JetUUserDataSource uds, String oldName, String newName) {
        String s = uds.getParameter();
        // Only "@"-prefixed references are rewritten in the parameter string; ":" references are
        // left as they are.
        uds.setParameter(replaceParamName(s, oldName, newName, "@"));
    }

    /**
     * 更新存储过程所引用的参数
     * @param p  存储过程
     * @param oldName 被修改对象的原名称
     * @param newName 被修改对象的新名称
     */
    public void updateProcedureParameter(JetUProcedure p, String oldName, String newName) {
        Vector vec = p.getParameters();
        JetUProcParameter jet;
        for (int i = 0; i < vec.size(); i++) {
            jet = (JetUProcParameter) vec.elementAt(i);
            if (jet.getResourceName().equalsIgnoreCase(oldName)) {
                jet.setResourceName(newName);
            }
        }
    }

    /**
     * 修改指定对象中的指定的名字
     * @param obj 要修改的对象
     * @param cls 对象类型（未使用）
     * @param oldName 名字
     * @param newName 新名字.
     */
    public void replace(JetObject obj, Class cls, String oldName, String newName) {
        Replacement r = new Replacement();
        // Replacement is called with a null class, so every object under obj is visited.
        r.replace(obj, null, "Name_", oldName, newName);
    }

    /**
     * 修改指定文件中报表的指定的名字,然后保存对象.
     * @param fileName 要修改的报表文件
     * @param cls 对象类型（未使用）
     * @param oldName 名字
     * @param newName 新名字.
     */
    public void replace(String fileName, Class cls, String oldName, String newName)
            throws ReadFailureException, WriteFailureException {
        Replacement r = new Replacement();
        r.replace(fileName, fileName, null, "Name_", oldName, newName);
    }

    static Class jetRptDBFieldClass = null;

    /**
     * 在报表当中更新字段名。
     * @param obj 报表。
     * @param oldName 旧名称。
     * @param newName 新名称。
     */
    public void updateReportDBField(JetObject obj, String oldName, String newName) {
        // The class is looked up once and cached in the static field. A concurrent first call can
        // only look up the same class twice.
        replace(obj, jetRptDBFieldClass == null ?
                (jetRptDBFieldClass = loadClass("jet.report.JetRptDBField"))
                : jetRptDBFieldClass, oldName, newName);
    }

    /**
     * 更新报表属性中被报表参数名称。
     * @param obj 报表。
     * @param oldName 旧名称。
     * @param newName 新名称。
     */
    public void updateReportParameter(JetObject obj, String oldName, String newName) {
        replace(obj, null, oldName, newName);
    }

    /**
     * 在报表当中修改计算字段，与updateReportDBField相同。
     * @param obj 报表。
     * @param oldName 旧名称。
     * @param newName 新名称。
     */
    public void updateReportFormula(JetObject obj, String oldName, String newName) {
        updateReportDBField(obj, oldName, newName);
    }

    /**
     * 更新类别名称。
     * @param catg 类别。
     * @param oldName 旧名称。
     * @param newName 新名称。
     */
    public void updateCategory(Category catg, String oldName, String newName) throws Exception {
        // The category is renamed without comparing oldName with its current name.
        catg.setName(newName);
    }

    /**
     * 更新业务逻辑名称。
     * @param newName 新名称。
     * @param oldName 旧名称。
     * @param bl 业务逻辑。
     */
    public void updateBusinessLogic(BusinessLogic bl, String oldName, String newName) throws Exception {
        // The business logic is renamed without comparing oldName with its current name.
        bl.setName(newName);
    }

    /**
     * load a class
     * @param s class name
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            // Rethrown as an Error so callers need no throws clause. A missing class therefore
            // surfaces as an unchecked failure.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
