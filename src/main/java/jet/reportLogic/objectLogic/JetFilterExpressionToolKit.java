/*
 * Collects the names of the formulas, data fields and parameters that a filter expression tree
 * uses, and sorts expressions into kinds by testing bits of their integer type code.
 * addResourceList walks the tree recursively: the category predicates pick a branch, an exact type
 * code picks the node class to cast to, and leaf variables add their names to one of three lists
 * indexed by the RES_ constants. The public getters build those lists and can flatten them into
 * one. A CvJetExpression, created on first use and kept in a static field, converts filters to
 * IExpression.
 */
package jet.reportLogic.objectLogic;

import java.util.List;
import java.util.Vector;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.JetRptTypedFilterExpression;
import jet.report.filter.caculate.JetBinaryCaculateExpression;
import jet.report.filter.caculate.JetSingleCaculateExpression;
import jet.report.filter.caculate.JetTripleCaculateExpression;
import jet.report.filter.convert.CvJetExpression;
import jet.report.filter.set.JetSortExpression;
import jet.report.filter.set.JetSortInfo;
import jet.report.filter.set.JetTopNSortExpression;
import jet.report.filter.tuple.JetBinaryConditionExpression;
import jet.report.filter.tuple.JetBinaryLogicExpression;
import jet.report.filter.tuple.JetSingleConditionExpression;
import jet.report.filter.tuple.JetSingleLogicExpression;
import jet.report.filter.tuple.JetTripleConditionExpression;
import jet.report.filter.variable.JetFormulaExpression;
import jet.report.filter.variable.JetParameterExpression;
import jet.report.filter.variable.JetReferenceExpression;
import jet.report.filter.variable.JetVariableListExpression;
import jet.reportset.DataSet;

public class JetFilterExpressionToolKit {

    /**
     * 分别定义过滤器综合表达式使用的资源和资源类型.
     */
    private static int resourceTypeCount = 0;
    
    /**
     * 表达式中使用的计算表达式
     */
    public static final int RES_FORMULA = resourceTypeCount++;
    
    /**
     * 表达式中使用的数据域
     */
    public static final int RES_DBFIELD = resourceTypeCount++;
    
    /**
     * 表达式中使用的参数
     */
    public static final int RES_PARAMETER = resourceTypeCount++;

    
    /**
     * Created on first use by either convertToIExpression overload and reused for every later
     * conversion.
     */
    private static CvJetExpression converter = null;
    
    /**
     * 获取过滤器使用的所有资源列表,这些资源都合并到一个List中,
     * 如果要区分资源的种类,请使用getFilterGroupedResourceList方法.
     * 
     * @param filter
     * @return 一个List列表.
     */
    public static List getFilterResourceList(JetFilterExpression filter) {
        // A null dataset means qualified references are recorded under their raw attribute names,
        // without mapping.
        return getFilterResourceList(null, filter);
    }

    public static List getFilterResourceList(DataSet dataset, JetFilterExpression filter) {
        List[] v = getFilterGroupedResourceList(dataset, filter);
        List list = new Vector();
        // Groups are appended in index order: formulas, then data fields, then parameters.
        // Duplicates are removed only within a group, so a name used as both a formula and a field
        // appears twice.
        for (int i = 0; i < v.length; i++) {
            list.addAll(v[i]);
        }
        return list;
    }

    public static synchronized void addResourceList(List list, JetFilterExpression filter) {
        // Appends to the caller's list without checking what is already there, so repeated calls
        // can add the same name more than once.
        List[] v = getFilterGroupedResourceList(null, filter);
        for (int i = 0; i < v.length; i++) {
            list.addAll(v[i]);
        }
    }

    /**
     * 获取过滤器使用的所有资源列表.
     * 
     * @param filter
     * @return 一个List数组,数组的长度为资源的种类个数.
     */
    public static List[] getFilterGroupedResourceList(JetFilterExpression filter) {
        return getFilterGroupedResourceList(null, filter);
    }

    public static List[] getFilterGroupedResourceList(DataSet dataset, JetFilterExpression filter) {
        List[] ary = new Vector[3];
        // Every slot gets an empty Vector even when the filter is null, so callers can index by
        // the RES_ constants without null checks.
        for (int i = 0; i < resourceTypeCount; i++) {
            ary[i] = new Vector();
        }

        if (filter != null) {
            addResourceList(dataset, ary, filter);
        }

        return ary;
    }

    public static synchronized void addResourceList(List[] ary, JetFilterExpression filter) {
        addResourceList(null, ary, filter);
    }

    public static synchronized void addResourceList(DataSet dataset, List[] ary, JetFilterExpression filter) {
        // A null sub-expression simply ends that branch of the recursion, so missing operands are
        // tolerated.
        if (filter == null) {
            return;
        }

        int type;

        // In this chain only the first matching category handles a node. Inside a branch, the type
        // must equal one of the listed codes exactly, otherwise the node adds nothing. Example:
        // 278528 is 0x44000, which has bit 0x4000, so it enters the calculation branch and both
        // operands are visited.
        if (isCaculateFilter(filter)) {
            type = filter.getType();
            if (type == 278528) { // binary calculation
                addResourceList(dataset, ary, ((JetBinaryCaculateExpression) filter).getExpression1());                
                addResourceList(dataset, ary, ((JetBinaryCaculateExpression) filter).getExpression2());                
            } else if (type == 147456) { // single calculation
                addResourceList(dataset, ary, ((JetSingleCaculateExpression) filter).getExpression());
            } else if (type == 540672) { // triple calculation
                addResourceList(dataset, ary, ((JetTripleCaculateExpression) filter).getExpression1());
                addResourceList(dataset, ary, ((JetTripleCaculateExpression) filter).getExpression2());
                addResourceList(dataset, ary, ((JetTripleCaculateExpression) filter).getExpression3());                
            }
        } else if (isSetFilter(filter)) {
            type = filter.getType();
            if(type == 139265){ // sort
                addResourceList(dataset, ary, ((JetSortExpression)filter).getExpression());
                // A sort node contributes its own expression plus the reference of every
                // JetSortInfo in its list; a top-N node contributes only its expression.
                Vector sil = ((JetSortExpression)filter).getSortInfoList();
                for(int i=0;i<sil.size();i++){
                    addResourceList(dataset, ary, ((JetSortInfo)sil.get(i)).getReference());
                }
            }else if(type == 139266){ // top N sort
                addResourceList(dataset, ary, ((JetTopNSortExpression)filter).getExpression());
            }
        }else if (isTupleFilter(filter)) {
            // A tuple node must also pass the boolean test; a tuple code lacking bit 0x100000 adds
            // nothing.
            if (isTupleBoolanFilter(filter)) {
                if (isTupleConditionFilter(filter)) {
                    type = filter.getType();
                    // Example: 1314818 is 0x141002. It passes the tuple (0x1000), boolean
                    // (0x101000) and condition (0x101002) tests before matching the binary
                    // condition code here.
                    if (type == 1314818) { // binary condition
                        addResourceList(dataset, ary, ((JetBinaryConditionExpression) filter).getExpression1());
                        addResourceList(dataset, ary, ((JetBinaryConditionExpression) filter).getExpression2());
                    } else if (type == 1183746) { // single condition
                        addResourceList(dataset, ary, ((JetSingleConditionExpression) filter).getExpression());
                    } else if (type == 1576962) { // triple condition
                        addResourceList(dataset, ary, ((JetTripleConditionExpression) filter).getExpression1());
                        addResourceList(dataset, ary, ((JetTripleConditionExpression) filter).getExpression2());
                        addResourceList(dataset, ary, ((JetTripleConditionExpression) filter).getExpression3());
                    }
                } else if (isLogicFilter(filter)) {
                    type = filter.getType();
                    if (type == 1314817) { // binary logic
                        addResourceList(dataset, ary, ((JetBinaryLogicExpression) filter).getExpression1());
                        addResourceList(dataset, ary, ((JetBinaryLogicExpression) filter).getExpression2());
                    } else if (type == 1183745) { // single logic
                        addResourceList(dataset, ary, ((JetSingleLogicExpression) filter).getExpression());
                    }
                }
            }
        } else if (isVariable(filter)) {
            type = filter.getType();
            // Variables are the leaves that actually record names; any variable code other than
            // these four adds nothing.
            if (type == 32769) { // reference
                JetReferenceExpression e = (JetReferenceExpression) filter;
                String reference = e.getAtrributeName();
                // Only a qualified name with a dataset at hand is mapped through
                // getRefMappingName; otherwise the raw attribute name is stored.
                if (e.isQualifyName() && dataset != null) {
                    reference = dataset.getRefMappingName(reference);
                }
                addUniqueResource(ary[RES_DBFIELD], reference);
            } else if (type == 32772) { // formula
                addUniqueResource(ary[RES_FORMULA], ((JetFormulaExpression) filter).getFormulaName());
            } else if (type == 32776) { // parameter
                Vector p = ((JetParameterExpression) filter).getParaValue();
                for (int i = 0; i < p.size(); i++) {
                    // Every value in the parameter's list is recorded and must be a String, or the
                    // cast throws.
                    addUniqueResource(ary[RES_PARAMETER], (String) p.get(i));
                }
            } else if (type == 32784) { // variable list
                int size = ((JetVariableListExpression) filter).variableListSize();
                for (int i = 0; i < size; i++) {
                    // Each list item is walked recursively, so lists can nest other variables or
                    // whole sub-expressions.
                    addResourceList(dataset, ary, ((JetVariableListExpression) filter).getVariableListItem(i));
                }
            }
        }
    }

    private static synchronized void addUniqueResource(List list, String attr) {
        // A linear contains check keeps each name at most once per list.
        if (!list.contains(attr)) {
            list.add(attr);
        }
    }

    /**
     * 判断一个过滤条件是否是计算类型
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isCaculateFilter(JetFilterExpression filter) {
        // In each bit-test predicate the mask equals the compared value, so the test holds exactly
        // when every mask bit is set in the type code, whatever other bits it carries. This one is
        // the same test as isCalculateFilter.
        return (filter.getType() & 0x4000) == 16384;
    }

    /**
     * 判断一个过滤条件是否是最基本的变量类型
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isVariable(JetFilterExpression filter) {
        // Same test as isVariableFilter.
        return (filter.getType() & 0x8000) == 32768;
    }

    /**
     * 判断一个过滤器条件是否是元组布尔类型
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isTupleBoolanFilter(JetFilterExpression filter) {
        // Needs both bit 0x100000 and bit 0x1000; same test as isBooleanFilter.
        return (filter.getType() & 0x101000) == 1052672;
    }

    /**
     * 判断一个过滤器条件是否是元组布尔条件类型
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isTupleConditionFilter(JetFilterExpression filter) {
        // Adds bit 0x2 to the boolean test; same test as isConditionFilter. Example: 1183746 is
        // 0x121002 and passes.
        return (filter.getType() & 0x101002) == 1052674;
    }
    
    /**
     * 判断一个表达是是否为变量表达式
     * @param filter
     * @return 是则为true,否则为false
     */
    public static boolean isVariableFilter(JetFilterExpression filter) {
        return (filter.getType() & 0x8000) == 32768;
    }

    /**
     * 判断一个表达是是否为元组计算表达式
     * @param filter
     * @return 是则为true,否则为false
     */
    public static boolean isTupleFilter(JetFilterExpression filter) {
        return (filter.getType() & 0x1000) == 4096;
    }

    /**
     * 判断一个表达是是否为计算表达式
     * @param filter
     * @return 是则为true,否则为false
     */
    public static boolean isCalculateFilter(JetFilterExpression filter) {
        return (filter.getType() & 0x4000) == 16384;
    }
    
    /**
     * 判断一个表达是是否为集合表达式
     * @param filter
     * @return 是则为true,否则为false
     */
    public static boolean isSetFilter(JetFilterExpression filter) {
        return (filter.getType() & 0x2000) == 8192;
    }


    /**
     * 判断一个表达式是是否为一元表达式
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isSingleFilter(JetFilterExpression filter) {
        // Arity is coded as one bit each: 0x20000 single, 0x40000 binary, 0x80000 triple.
        return (filter.getType() & 0x20000) == 131072;
    }

    /**
     * 判断一个表达是是否为二元表达式
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isBinaryFilter(JetFilterExpression filter) {
        return (filter.getType() & 0x40000) == 262144;
    }

    /**
     * 判断一个表达式是否为三元表达式
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isTripleFilter(JetFilterExpression filter) {
        return (filter.getType() & 0x80000) == 524288;
    }

    /**
     * 判断一个表达式是否为布尔表达式
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isBooleanFilter(JetFilterExpression filter) {
        return (filter.getType() & 0x101000) == 1052672;
    }

    /**
     * 判断一个表达式是是否为逻辑表达式
     * 
     * @param filter Filter表达式
     * @return 是则为true,否则为false.
     */
    public static boolean isLogicFilter(JetFilterExpression filter) {
        // Adds bit 0x1 to the boolean test. A code with both 0x1 and 0x2 would pass this and
        // isConditionFilter, and addResourceList would try the condition case first.
        return (filter.getType() & 0x101001) == 1052673;
    }

    /**
     * 判断一个表达式是是否为条件表达式
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isConditionFilter(JetFilterExpression filter) {
        return (filter.getType() & 0x101002) == 1052674;
    }

    /**
     * 判断一个表达式是是否为单目条件表达式
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isSingleConditionFitler(JetFilterExpression filter) {
        // The combined predicates from here on just AND an arity test with a category test.
        return isSingleFilter(filter) && isConditionFilter(filter);
    }

    /**
     * 判断一个表达式是是否为二阶条件表达式
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isBinaryConditionFitler(JetFilterExpression filter) {
        return isBinaryFilter(filter) && isConditionFilter(filter);
    }

    /**
     * 判断一个表达式是是否为三阶条件表达式
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isTripleConditonFilter(JetFilterExpression filter) {
        return isTripleFilter(filter) && isConditionFilter(filter);
    }

    /**
     * 判断一个表达式是是否为单目逻辑表达式
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isSingleLogicFilter(JetFilterExpression filter) {
        return isSingleFilter(filter) && isLogicFilter(filter);
    }

    /**
     * 判断一个表达式是是否为二阶逻辑表达式
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isBinaryLogicFilter(JetFilterExpression filter) {
        return isBinaryFilter(filter) && isLogicFilter(filter);
    }

    /**
     * 判断一个表达式是是否为单目元组表达式
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isSingleTupleFilter(JetFilterExpression filter) {
        return isSingleFilter(filter) && isTupleFilter(filter);
    }

    /**
     * 判断一个表达式是是否为单目布尔表达式
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isSingleBooleanFilter(JetFilterExpression filter) {
        return isSingleFilter(filter) && isBooleanFilter(filter);
    }

    /**
     * 判断一个表达式是是否为二元元组表达式
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isBinaryTupleFilter(JetFilterExpression filter) {
        return isBinaryFilter(filter) && isTupleFilter(filter);
    }

    /**
     * 判断一个表达式是是否为二阶布尔表达式
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isBinaryBooleanFilter(JetFilterExpression filter) {
        return isBinaryFilter(filter) && isBooleanFilter(filter);
    }

    /**
     * 判断一个表达式是是否为三阶元组表达式
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isTripleTupleFilter(JetFilterExpression filter) {
        return isTripleFilter(filter) && isTupleFilter(filter);
    }

    /**
     * 判断一个表达式是是否为三阶布尔表达式
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isTripleBooleanFilter(JetFilterExpression filter) {
        return isTripleFilter(filter) && isBooleanFilter(filter);
    }

    public static boolean isSortFilter(JetFilterExpression filter) {
        // Needs the single-arity bit, the set bit 0x2000 and bit 0x1; 139265 is exactly 0x22001.
        // The top-N test below uses bit 0x2 instead of 0x1.
        return (filter.getType() & 0x22001) == 139265;
    }

    public static boolean isTopNFilter(JetFilterExpression filter) {
        return (filter.getType() & 0x22002) == 139266;
    }

    

    /**
     * 判断一个过滤条件是否是单目运算
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isSingleCalculateFilter(JetFilterExpression filter) {
        return isSingleFilter(filter) && isCalculateFilter(filter);
    }

    /**
     * 判断一个过滤条件是否是双目运算
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isBinaryCalculateFilter(JetFilterExpression filter) {
        return isBinaryFilter(filter) && isCalculateFilter(filter);
    }

    /**
     * 判断一个过滤条件是否为3目运算
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isTripleCalculateFilter(JetFilterExpression filter) {
        return isTripleFilter(filter) && isCalculateFilter(filter);
    }

    

    /**
     * 判断一个过滤条件是否是JetReferenceExpression
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isReferenceFilter(JetFilterExpression filter) {
        // The variable bit 0x8000 plus one low bit names the kind: 0x1 reference, 0x2 constant,
        // 0x4 formula, 0x8 parameter, 0x10 variable list.
        return (filter.getType() & 0x8001) == 32769;
    }

    /**
     * 判断一个过滤条件是否是JetConstantExpresion
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isConstant(JetFilterExpression filter) {
        return (filter.getType() & 0x8002) == 32770;
    }

    /**
     * 判断一个过滤条件是否为JetFormulaExpression
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isFormula(JetFilterExpression filter) {
        return (filter.getType() & 0x8004) == 32772;
    }

    /**
     * 判断一个过滤条件是否为JetParameterExpression
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isParameter(JetFilterExpression filter) {
        return (filter.getType() & 0x8008) == 32776;
    }

    /**
     * 判断一个过滤条件是否是JetVariableListExpression
     * 
     * @param filter
     * @return 是则为true,否则为false.
     */
    public static boolean isVariableList(JetFilterExpression filter) {
        return (filter.getType() & 0x8010) == 32784;
    }

    /**
     * 判断一个JetRptTypedFilterExpression是否為瀏覽器使用的類型
     * 
     * @param filter
     * @return 是則為true,否則為false.
     */
    public static boolean isBorwserTypedFilterExpression(JetRptTypedFilterExpression filter) {
        // Delegates to the expression's own flag; the type code is not consulted.
        return filter.isBrowserUsedType();
    }

    /**
     * 判断一个JetRptTypedFilterExpression是否為鑽取使用的類型
     * 
     * @param filter
     * @return 是則為true,否則為false.
     */
    public static boolean isDrillTypedFilterExpression(JetRptTypedFilterExpression filter) {
        return filter.isDrillUsedType();
    }
    
    protected static IExpression convertToIExpression(JetFilterExpression filter) throws ConditionException{
        // A null filter returns null without creating the converter.
        if(filter == null){
            return null;
        }
        if(converter == null){
            converter = new CvJetExpression();
        }
        return converter.cvExpression(filter);
    }
    
    protected static IExpression convertToIExpression(DataSet dataset, JetFilterExpression filter) throws ConditionException{
        if(filter == null){
            return null;
        }
        if(converter == null){
            converter = new CvJetExpression();
        }
        // Same lazy setup as the overload above, but the dataset and a true flag are also passed
        // to cvExpression.
        return converter.cvExpression(dataset, filter, true);
    }
}
