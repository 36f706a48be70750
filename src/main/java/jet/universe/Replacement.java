/*
 * Renames objects inside a saved report. The report is loaded through ReportLoader, then every
 * object in its tree is visited, and values that match an old name are rewritten to a new name.
 * This covers column properties, sub-report links, chart settings, filter expressions, and query
 * or sub-column names. The file-level replace methods run in a fixed order: load, apply the
 * renames in memory, rename the source to ".bak" when source and destination paths are equal, then
 * save to the destination. main picks an entry point by argument count. A parameter list file
 * holds one rename per line, split by splitArguments, and may start with a class name that
 * getClass resolves through classAliases.
 */
package jet.universe;

import chart.ChartDefinition;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.Env;
import jet.controls.JetColumnName;
import jet.controls.JetColumnable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetVector;
import jet.jetc.ReadFailureException;
import jet.jetc.ReportLoader;
import jet.jetc.WriteFailureException;
import jet.report.ChartDefine;
import jet.report.JetChartProperty;
import jet.report.JetLink;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSubLink;
import jet.report.SubReportLinks;
import jet.report.chart.JetRptChartPlatform;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.variable.JetFormulaExpression;
import jet.report.filter.variable.JetParameterExpression;
import jet.report.filter.variable.JetReferenceExpression;
import jet.reportset.JetRptReportSet;
import jet.util.TreeIterater;

/**
 * 替换指定对象名字
 */
public class Replacement {

    /**
     * Maps short section names to fully qualified report classes. getClass looks names up here
     * before calling Class.forName, and main prints the keys as the accepted abbreviations.
     * Hashtable enumerates keys in no fixed order, so the printed list is not in insertion order.
     */
    static final Hashtable classAliases = new Hashtable();

    static {
        classAliases.put("Report", "jet.report.JetRptReportPanel");
        classAliases.put("SubReport", "jet.report.JetRptSubReport");
        classAliases.put("ReportHeader", "jet.report.JetRptHeaderPanel");
        classAliases.put("ReportFooter", "jet.report.JetRptFooterPanel");
        classAliases.put("Page", "jet.report.JetRptPagePanel");
        classAliases.put("PageHeader", "jet.report.JetRptPageHeaderPanel");
        classAliases.put("PageFooter", "jet.report.JetRptPageFooterPanel");
        classAliases.put("Group", "jet.report.JetRptGroupPanel");
        classAliases.put("GroupHeader", "jet.report.JetRptGroupHeaderPanel");
        classAliases.put("GroupFooter", "jet.report.JetRptGroupFooterPanel");
        classAliases.put("Detail", "jet.report.JetRptDetail");
        classAliases.put("Arc", "jet.report.JetRptArcShape");
        classAliases.put("Box", "jet.report.JetRptGTBox");
        classAliases.put("Line", "jet.report.JetRptLine");
        classAliases.put("Oval", "jet.report.JetRptOvalShape");
        classAliases.put("RoundBox", "jet.report.JetRptRoundBoxShape");
        classAliases.put("Label", "jet.report.JetRptTextField");
        classAliases.put("DBField", "jet.report.JetRptDBField");
        classAliases.put("MediaField", "jet.report.JetRptMediaField");
        classAliases.put("SystemField", "jet.report.JetRptSystemField");
        classAliases.put("Parameter", "jet.report.JetRptParameterField");
        classAliases.put("Image", "jet.report.JetRptPicture");
        classAliases.put("Text", "jet.report.JetRptTextObject");

        // 图表部分
        classAliases.put("ChartPlatform", "jet.report.JetRptChartPlatform");
        classAliases.put("ChartCoordinatepaper", "jet.report.JetRptChartCoordinatepaper");
        classAliases.put("ChartLabel", "jet.report.JetRptChartLabel");
        classAliases.put("ChartLegend", "jet.report.JetRptChartLegend");

        // 交叉表部分
        classAliases.put("CrossTab", "jet.report.JetRptCTCrossTab");
        classAliases.put("CTAggField", "jet.report.JetRptCTAggField");
        classAliases.put("CTAggInfo", "jet.report.JetRptCTAggInfo");
        classAliases.put("CTDBField", "jet.report.JetRptCTDBField");
        classAliases.put("CTHdDBField", "jet.report.JetRptCTHdDBField");
        classAliases.put("CTHdTextField", "jet.report.JetRptCTHdTextField");
    }

    /**
     * The loader is made editable before loadNoInit is called. The returned object is the tree
     * that replace walks and save writes back.
     */
    private JetObject loadReport(String fileName) throws ReadFailureException {
        ReportLoader loader = new ReportLoader(fileName);
        loader.setEditable(true);

        return loader.loadNoInit();
    }

    /**
     * 对现存的报表段落替换成参数文件中指定的名称
     *@param sourceFile 报表文件名称，包括路径，本方法将修改此文
     *                  件的内容
     *@param destFile 目标文件名包括路径，如果目标文件名和源文件名相
     *                同，那么原来的源文件将被改名为.bak，作为备份
     *@param attrFile 参数文件具体内容参考main方法注释
     *@exception ReadFailureException 在读源文件出错的时候抛出
     *@exception WriteFailureException 在写目标文件出错的时候抛出
     *@exception IOException 在读参数文件出错的时候抛出
     *@exception ClassNotFoundException 在用getClass请求一个classname所指
     *                 定的类，但该类不存在时抛出。
     */
    public void replace(String sourceFile, String destFile, String attrFile)
            throws ReadFailureException, WriteFailureException,
            IOException, ClassNotFoundException {
        // The report is loaded once, before the parameter file is read. Every line therefore edits
        // the same in-memory tree, and the file is written only once at the end.
        JetObject obj = loadReport(sourceFile);

        // 读参数文件
        LineNumberReader read = new LineNumberReader(
                new FileReader(new File(attrFile)));

        String line = null;
        while ((line = read.readLine()) != null) {
            // A line with exactly three tokens is read as property, old and new value. A line with
            // more than three is read as class, property, old and new, and any tokens past the
            // fourth are ignored. Blank lines, and lines with fewer than three tokens, produce no
            // call. Example: `Label Text "Customer List" "New"` gives four tokens and takes the
            // class branch.
            Vector parsed = splitArguments(line);
            Class cls;

            //partName oldName newName 共3个参数
            if (parsed.size() == 3) {
                // Passing a null class means no type filter, so every object in the tree is
                // examined.
                cls = null;
                replace(obj, cls, (String) parsed.elementAt(0),
                        (String) parsed.elementAt(1),
                        (String) parsed.elementAt(2));
            } else if (parsed.size() > 3) { //className　partName oldName newName
                // The first token may be an alias such as Label or a full class name. An unknown
                // name throws ClassNotFoundException, which ends the run before anything is saved.
                cls = getClass((String) parsed.elementAt(0));

                replace(obj, cls, (String) parsed.elementAt(1),
                        (String) parsed.elementAt(2),
                        (String) parsed.elementAt(3));
            }
        }

        // The backup must come before save, because save writes to the same path. Renaming the
        // source first keeps the original content in the ".bak" file.
        if (sourceFile.equals(destFile)) {
            backupFile(sourceFile);
        }

        save(obj, destFile);
    }

    /**
     * 对现存的报表段落替换成指定的名称
     *@param sourceFile 报表文件名称，包括路径，本方法将修改此文
     *                  件的内容
     *@param destFile 目标文件名包括路径，如果destFile和sourceFile相同，那么
     *                原来的源文件将被改名为.bak，作为备份
     *@param cls 报表的段落类型
     *@param modifiedProperty 段落的属性名
     *@param oldValue 旧值
     *@param newValue 新值
     *@exception ReadFailureException 在读报表出错的时候抛出
     *@exception WriteFailureException 在写报表出错的时候抛出
     */
    public void replace(String sourceFile, String destFile,
                        Class cls, String modifiedProperty,
                        String oldValue, String newValue)
            throws ReadFailureException, WriteFailureException {
        // Same load, replace, back up, save sequence as the parameter-file variant, but applied to
        // a single rename.
        JetObject obj = loadReport(sourceFile);
        replace(obj, cls, modifiedProperty, oldValue, newValue);

        if (sourceFile.equals(destFile)) {
            backupFile(sourceFile);
        }

        save(obj, destFile);
    }

    /**
     * 替换
     * @param obj 被替换对象
     * @param cls 限定的对象类型，为空则不限定
     * @param modifiedValue 属性名（未使用）
     * @param oldValue 旧值
     * @param newValue 新值
     */
    public void replace(JetObject obj, Class cls,
                        String modifiedValue, String oldValue, String newValue) {
        Hashtable props;
        JetObject child;
        Enumeration e;
        JetProperty prop;
        String value;

        // Each call to next yields one object of the tree, and null ends the walk.
        TreeIterater ti = new TreeIterater(obj, false, true);
        while ((child = (JetObject) ti.next()) != null) {
            // isInstance also matches subclasses of cls. With a null cls, every visited object is
            // processed.
            if (cls == null || cls.isInstance(child)) {
                // Filter expressions are handled only by replaceInExpression; their properties are not
                // scanned.
                if (child instanceof JetFilterExpression) {
                    replaceInExpression((JetFilterExpression) child,
                            oldValue, newValue);
                    continue;
                }
                // Chart platforms have their chart definition rewritten, then fall through to the
                // ordinary property scan below. Filter expressions, by contrast, skip that scan.
                if (child instanceof JetRptChartPlatform) {
                    replaceInChart((JetRptChartPlatform) child,
                            oldValue, newValue);
                }
                props = child.getProperties();
                e = props.keys();
                while (e.hasMoreElements()) {
                    prop = (JetProperty) props.get(e.nextElement());
                    // A property whose value comes from another object is matched on that object's
                    // name, and only the reference is renamed. The property's own value is not
                    // compared.
                    if (prop.isChangeByOther()) {
                        if (prop.getChangeByObjectName().equalsIgnoreCase(oldValue)) {
                            prop.setChangeByObject(newValue);
                        }
                        continue;
                    }
                    // Column-bearing properties, and the property named "additionalMappingNames",
                    // are matched case-insensitively according to their subtype. All other
                    // properties go to the exact-match branch at the end.
                    if ((prop instanceof JetColumnable) ||
                            prop.getName().equals("additionalMappingNames")) {
                        if (prop instanceof JetColumnName) {	// 列名
                            if (prop.toString().equalsIgnoreCase(oldValue)) {
                                prop.set(newValue);
                            }
                        } else if (prop instanceof JetVector) {	// 列名向量
                            JetVector vt = (JetVector) prop;
                            // Each element is compared through its toString, and every matching
                            // slot, not only the first, is overwritten with the new String.
                            Vector underlying = vt.get();
                            for (int i = 0, l = underlying.size(); i < l; i++) {
                                value = underlying.elementAt(i).toString();
                                if (value != null && value.equalsIgnoreCase(oldValue)) {
                                    underlying.set(i, newValue);
                                }
                            }
                        } else if (prop instanceof JetLink) {	// 链接
                            int type = ((JetLink) prop).getLinkType();
                            if (type != 0 && type != 2) {
                                value = ((JetLink) prop).getColumnName();
                                if (value.length() > 0) {
                                    if (value.equalsIgnoreCase(oldValue)) {
                                        // 此类链接的列名不作替换
                                    }
                                }
                            } else {
                                // For link types 0 and 2, each sub-report link whose main column
                                // matches the old value gets that main column renamed.
                                SubReportLinks links = ((JetLink) prop).getLink();
                                if (links != null && links.links != null) {
                                    for (int i = 0; i < links.links.size(); i++) {
                                        JetRptSubLink ln = (JetRptSubLink) links.links.elementAt(i);
                                        if (ln.mainColumn.get().equalsIgnoreCase(oldValue)) {
                                            ln.mainColumn.set(newValue);
                                        }
                                    }
                                }
                            }
                        } else if (prop instanceof JetChartProperty) {	// 图表
                            // The x and y fields are renamed when they match the old value. z is
                            // renamed only when b3D is set, so a non-3D chart keeps its z value.
                            ChartDefine cp = (ChartDefine) ((JetChartProperty) prop).getObject();
                            if (cp != null && cp.x != null && cp.x.equalsIgnoreCase(oldValue)) {
                                cp.x = newValue;
                            }
                            if (cp != null && cp.y != null && cp.y.equalsIgnoreCase(oldValue)) {
                                cp.y = newValue;
                            }
                            if (cp != null && cp.b3D && cp.z != null && cp.z.equalsIgnoreCase(oldValue)) {
                                cp.z = newValue;
                            }
                        }
                    } else if (prop.toString() != null && prop.toString().equals(oldValue)) {
                        //应该避免更新所有参数，这样得判断某些具体的属性
                        // 更新查询名称和列名
                        if (prop.getName().equalsIgnoreCase("QueryName") ||
                                prop.getName().equals("SubColumn")) {
                            // Reached only when the property's string equals the old value
                            // exactly, case included. Even then, only a property named QueryName
                            // (in any case) or SubColumn (exact case) is changed. Example: a Text
                            // property whose value equals the old name stays as it is.
                            prop.set(newValue);
                        }
                    }
                }
            }
        }
    }

    /** 对图表的替换逻辑 */
    private void replaceInChart(JetRptChartPlatform chartPlatform,
                                String oldValue, String newValue) {
        // The definition is edited in place by processReplaceChartDefinition. It is then handed
        // back with setDefinition so the platform holds the updated definition.
        ChartDefinition def = chartPlatform.getChartDefinition();
        def.processReplaceChartDefinition(oldValue, newValue);
        chartPlatform.setDefinition(def);
    }

    /** 仅作替换用，可以增加其他类型表达式 */
    private void replaceInExpression(JetFilterExpression exp, String oldValue, String newValue) {
        // Each case casts the expression to the subclass its label names and renames one field on
        // a case-insensitive match. Any other type code is left untouched.
        switch (exp.getType()) {
            case 32769:	// 列名
                String columnName = ((JetReferenceExpression) exp).getAtrributeName();
                if (columnName.equalsIgnoreCase(oldValue)) {
                    ((JetReferenceExpression) exp).setAttributeName(newValue);
                }
                break;
            case 32772:	// 计算字段
                String fieldName = ((JetFormulaExpression) exp).getFormulaName();
                if (fieldName.equalsIgnoreCase(oldValue)) {
                    ((JetFormulaExpression) exp).setFormulaName(newValue);
                }
                break;
            case 32776:	// 报表参数
                // The parameter values are scanned from last to first, and every matching entry is
                // replaced. setParaValue is called only when at least one entry changed.
                Vector paras = ((JetParameterExpression) exp).getParaValue();
                int i = paras.size();
                boolean changed = false;
                String oldParam;
                while (i-- > 0) {
                    oldParam = (String) paras.get(i);
                    if (oldParam != null && oldParam.equalsIgnoreCase(oldValue)) {
                        paras.set(i, newValue);
                        changed = true;
                    }
                }
                if (changed) {
                    ((JetParameterExpression) exp).setParaValue(paras);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获得在classAliases中注册的类,如果没有注册,则会返回给名字自身的类对象.
     */
    public Class getClass(String name) throws ClassNotFoundException {
        // Example: "Label" resolves to jet.report.JetRptTextField. A name not in the table, such
        // as a full class name, is passed to Class.forName unchanged.
        String className = (String) classAliases.get(name);
        if (className == null) {
            className = name;
        }

        return Class.forName(className);
    }

    /**
     * 按空格拆分参数，含空格的参数用"括起，参数内的"要写成\"
     */
    Vector splitArguments(String item) {
        // Tokens are separated by one or more spaces. A token that begins with a double quote runs
        // to the next quote not preceded by a backslash, and each \" inside is collapsed to ".
        // Trace: `Text "a \"b\" c" x` gives Text, a "b" c, and x. A line that is empty or all
        // spaces gives an empty vector.
        Vector parsed = new Vector();
        char first = '\0';
        int index = item.length();

        while (true) {
            // index starts at the line length, so an empty line stops at once. Otherwise the loop
            // continues until a step sets index to -1.
            if (index == -1 || index <= 0) {
                break;
            }

            while (item.length() > 0
                    && (first = item.charAt(0)) == ' ') {
                item = item.substring(1);
            }

            if (first == '"') {
                index = 1;
                // Each escaped quote is removed by dropping the backslash before it. The search
                // then resumes from the same index, which now points just past the kept quote.
                while ((index = item.indexOf('\"', index)) != -1
                        && item.charAt(index - 1) == '\\') {
                    item = item.substring(0, index - 1)
                            + item.substring(index);
                }
                // If no closing quote is found, index stays -1. The final check below then adds
                // the rest of the line, opening quote included, as the last token.
                if (index != -1) {
                    parsed.addElement(item.substring(1, index));
                    item = item.substring(index + 1);
                }
            } else {

                // The token ends at the first space. Any further spaces are stripped at the top of
                // the next round.
                index = item.indexOf(' ', 1);  // 从第二个字符起查找分隔的空格
                if (index != -1) {
                    parsed.addElement(item.substring(0, index));
                    item = item.substring(index + 1);
                }
            }

            // Once no separator is left, the remainder is the final token, and index being -1 ends
            // the loop on the next check.
            if (index == -1 && item.length() > 0) {
                parsed.addElement(item);
            }
        }

        return parsed;
    }

    /**
     * The file at the path is renamed by appending ".bak", for example "r" becomes "r.bak". The
     * destination is then written to the original path.
     */
    void backupFile(String filePath) {
        new File(filePath).renameTo(new File(filePath + ".bak"));
    }

    // 修改名字保存
    void save(JetObject obj, String fileName)
            throws ReadFailureException, WriteFailureException {
        // The instance name is the file name without its directory. A name containing a dot is
        // first passed through Env.getFileName with argument 6.
        String name = new File(fileName).getName();
        // 兼容某些不规范的名称（即包含后缀名的）
        if (name.lastIndexOf('.') != -1) {
            name = Env.getFileName(name, 6);
        }
        obj.setInstName(name);
        // Report sets and report panels get their beforeSave hook before being written. Any other
        // object is saved as is.
        if (obj instanceof JetRptReportSet) {
            ((JetRptReportSet) obj).beforeSave();
        } else if (obj instanceof JetRptReportPanel) {
            ((JetRptReportPanel) obj).beforeSave();
        }
        ReportLoader.save(obj, name, fileName);
    }

    /**
     * <pre>
     * 给出参数文件的具体内容。
     *
     * 参数个数不对时输出下列内容:
     * You must provide correct parameters.
     * The parameter formats should be:
     *   -- source file name, destination file name,
     *      property name, old value, new value
     *   -- source file name, destination file name,
     *      class name, property name, old value, new value
     *   -- source file name, destination file name,
     *      parameter list file name
     *
     * 参属1 ：要修改的文件名称
     * 参属2 ：修改完后的文件名称，如果和源文件名称相同，则替换
     *         而且源文件将命名为同名.bak
     * 参数3 ：项目属性 旧值 新值
     *
     * 或则：
     * 参属1 ：要修改的文件名称
     * 参属2 ：修改完后的文件名称，如果和源文件名称相同，则替换
     *         而且源文件将命名为同名.bak
     * 参属3 ：要被修改的项目的所属的类名，比如修改Label，则该属性
     *         值应输入Label或jet.report.JetRptTextField
     * 参数4 ：项目属性 旧值 新值
     *
     * 或则：
     * 参属1 ：要修改的文件名称
     * 参属2 ：修改完后的文件名称，如果和源文件名称相同，则替换
     *         而且源文件将命名为同名.bak
     * 参数3 ：包括项目属性描述的参数文件的文件名称
     *
     * 参考文件的格式应为:
     *    Label Text "Customer List" "new value \"Customer\" List"
     *    Label Foreground 0x900000 0xff0000
     *  或者:
     *    Text "Customer List" "new value \"Customer\" List"
     *    Foreground 0x900000 0xff0000
     *
     * 在段落名的地方可以使用缩写，参考classAliases所示的键:
     * You can use an abbreviation to define the calss name, but only
     * the following items are available
     * </pre>
     */
    public static void main(String[] argvs) {
        // The argument count picks the entry point. Three arguments mean a parameter file. Five
        // mean a rename with no class filter. Six mean a rename whose class is resolved by
        // getClass, from an alias or a full name. Any other count prints the usage text.
        Replacement re = new Replacement();

        switch (argvs.length) {
            case 3:
                try {
                    re.replace(argvs[0], argvs[1], argvs[2]);
                } catch (Exception e) {
                    // Failures are only printed. System.exit(0) runs after every branch, so the
                    // exit status is the same whether or not the rename succeeded.
                    e.printStackTrace();
                }
                break;

            case 5:
                try {
                    re.replace(argvs[0], argvs[1], null,
                            argvs[2], argvs[3], argvs[4]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 6:
                try {
                    re.replace(argvs[0], argvs[1], re.getClass(argvs[2]),
                            argvs[3], argvs[4], argvs[5]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                System.out.println("\nYou must provide correct parameters.");

                System.out.println("The parameter formats should be:");
                System.out.println("  -- source file name, destination file name,");
                System.out.println("     property name, old value, new value");

                System.out.println("  -- source file name, destination file name, class name,");
                System.out.println("     property name, old value, new value");

                System.out.println("  -- source file name, destination file name,");
                System.out.println("     parameter list file name");

                System.out.println("\nThe source file name indicates a report that you want to modify");
                System.out.println("The destination file name indicates a report including your effect");

                System.out.println("If you only modify source report you can provide the ");
                System.out.println("same destination file name as source one.");

                System.out.println("If the sourece report and destination report have the same file name");
                System.out.println("the old report is saved in a .bak file");

                System.out.println("\nThe format of parameter list file should:");
                System.out.println("  Label Text \"Customer List\" \"new value \\\"Customer\\\" List\"");
                System.out.println("  Label Foreground 0x900000 0xff0000 ");
                System.out.println("or");
                System.out.println("  Text \"Customer List\" \"new value \\\"Customer\\\" List\"");
                System.out.println("  Foreground 0x900000 0xff0000 ");

                System.out.println("\nYou can use an abbreviation to define the calss name, but only ");
                System.out.println("the following items are available:");

                // The alias keys are printed one per line, in Hashtable enumeration order.
                Enumeration ee = classAliases.keys();
                while (ee.hasMoreElements()) {
                    System.out.println("  " + ee.nextElement());
                }
                break;
        }

        System.exit(0);
    }
}
