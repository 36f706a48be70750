/*
 * Holds, per data source name, a compiled formula class and a global variable scope. Both stay
 * null until their setters run, and the name is fixed at construction. The class adds no logic of
 * its own, so the code building the run decides when both are set, and must set them before
 * anything reads them.
 */
package jet.rptengine;

import jet.formula.IGlobalVariableScope;

/**
 * What a run keeps per data source: the class of the data source's compiled formulas, and the
 * global variable scope that all data containers on the data source share.
 */
public class RuntimeDataSourceInfo
{
	private String dataSourceName;
	private Class javaFormulaClass;
	private IGlobalVariableScope globalVariableScope;

	public RuntimeDataSourceInfo(String dataSourceName)
	{
		this.dataSourceName = dataSourceName;
	}

	public String getDataSourceName()
	{
		return dataSourceName;
	}

	public Class getJavaFormulaClass()
	{
		return javaFormulaClass;
	}

	public void setJavaFormulaClass(Class javaFormulaClass)
	{
		this.javaFormulaClass = javaFormulaClass;
	}

	public IGlobalVariableScope getIGlobalVariableScope()
	{
		return globalVariableScope;
	}

	public void setIGlobalVariableScope(IGlobalVariableScope scope)
	{
		globalVariableScope = scope;
	}
}
