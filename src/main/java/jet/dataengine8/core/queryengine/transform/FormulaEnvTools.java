/*
 * Computes, for a set of starting formula names, every formula they need directly or through
 * references. The formulas are ordered so that each one follows all the formulas it references. It
 * also collects the database fields those formulas reference. The constructor does all the work
 * through the given IFormulaFetcher, and the two getters return the stored arrays.
 */
package jet.dataengine8.core.queryengine.transform;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jet.formula.JetRptFormula;

/**
 * 返回一个JetRptFormula的Env可以绑定的FormulaName(可以传入MappingName)
 */
public class FormulaEnvTools
{

    private String[] formulaNames;
    private String[] dbFieldNames;

    public FormulaEnvTools(String[] initMappingNames, IFormulaFetcher formulaFetcher)
    {
        this.initFormulas(initMappingNames, formulaFetcher);
    }

    public String[] getAllNeedFormulaMappingNames()
    {
        return this.formulaNames;
    }

    public String[] getAllNeedDbFieldMappingNames()
    {
        return this.dbFieldNames;
    }

    /**
     * Example: if A references B and B references C, input [A, C] yields formulaNames [C, B, A]. C
     * is skipped on its own turn because it is already listed.
     */
    private void initFormulas(String[] formulaNames, IFormulaFetcher formulaFetcher) // mappingNameList中的Formula和其引用的所有Formula
    {
        List needFormulaMappingNameList = new ArrayList();
        List needDBFieldMappingNameList = null;
        
        for(int i =0;i < formulaNames.length;i++)
        { // 遍历，如果没有排序到，就排序进来，递归
            String initMappingName = formulaNames[i];
            if(!needFormulaMappingNameList.contains(initMappingName)) // 以前没有被排序过
                topologicalSort(initMappingName, needFormulaMappingNameList, formulaFetcher);
        }
        this.formulaNames = new String[needFormulaMappingNameList.size()]; // 所有需要引用的Formula
        needFormulaMappingNameList.toArray(this.formulaNames);
        
        needFormulaMappingNameList = new ArrayList();
        for(int i=0;i<this.formulaNames.length;i++)
        { // 默认访问正确
            // Fields are appended per formula in sorted order with no de-duplication, so a field
            // used by two formulas appears twice. The list variable is reused to hold these
            // fields.
            needFormulaMappingNameList.addAll(formulaFetcher.getJetRptFormula(this.formulaNames[i]).formulainfo.refDBfield);
        }
        this.dbFieldNames = new String[needFormulaMappingNameList.size()];
        needFormulaMappingNameList.toArray(this.dbFieldNames);
    }

    /**
     * Depth-first: references are placed before the name itself is appended. Nothing marks a name
     * as in progress, so references must not form a cycle, or the recursion does not terminate.
     */
    protected void topologicalSort(String formulaName, List needFormulaMappingNameList, IFormulaFetcher formulaFetcher)
    { // mappingName在needmappingNameList中必须出现在其所有直接或间接引用的MappingName之后
        
        JetRptFormula formula = null;
        Object analyser = null;
        int qindex = 0;
        
        formula = formulaFetcher.getJetRptFormula(formulaName);
        // These checks run only with assertions enabled. Otherwise a null formula or formulainfo
        // fails on the next line with NullPointerException.
        assert (formula != null);
        assert (formula.formulainfo != null);
        
        Vector refformulas = formula.formulainfo.refFormula;
        int count = refformulas.size();
        for(int i=0;i<count;i++)
        {
            if(!needFormulaMappingNameList.contains(refformulas.get(i)))
            { // 未排序过
                this.topologicalSort((String)refformulas.get(i), needFormulaMappingNameList, formulaFetcher);
            }
        }
        needFormulaMappingNameList.add(formulaName);
    }

}
