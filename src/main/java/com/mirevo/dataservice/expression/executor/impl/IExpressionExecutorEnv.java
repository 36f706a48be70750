/*
 * Mutable holder for the settings that operator executors share: attribute container, formula,
 * query options, special fields and constant formula values. Each setter stores the reference it
 * is given and each getter returns it as is, so arrays and objects are shared, not copied.
 */
package com.mirevo.dataservice.expression.executor.impl;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.formula.JavaFormula;

public class IExpressionExecutorEnv
{
    private AttributeContainer container;
    private JavaFormula javaFormula;
    private QueryOption options;
    private SpecialFields specialFields;
    private DbValue constantFormulaValues[];

    public DbValue[] getConstantFormulaValues()
    {
        return constantFormulaValues;
    }

    public void setConstantFormulaValues(DbValue constantFormulaValues[])
    {
        this.constantFormulaValues = constantFormulaValues;
    }

    public AttributeContainer getContainer()
    {
        return container;
    }

    public void setContainer(AttributeContainer container)
    {
        this.container = container;
    }

    public JavaFormula getJavaFormula()
    {
        return javaFormula;
    }

    /**
     * Builds a new object of the held formula's runtime class through its no-argument constructor,
     * so the copy starts in that class's initial state rather than the held object's state. Any
     * failure, including a null formula, becomes a DSException with code 8700 that carries the
     * cause's message.
     */
    public JavaFormula getJavaFormulaTranscript()
            throws DSException
    {
        JavaFormula result = null;
        try
        {
            result = (JavaFormula)javaFormula.getClass().newInstance();
        }
        catch(Exception e)
        {
            throw new DSException(8700, new Object[] {
                "new java formula instance error", e.getMessage()
            }, e);
        }
        return result;
    }

    public void setJavaFormula(JavaFormula javaFormula)
    {
        this.javaFormula = javaFormula;
    }

    public QueryOption getOptions()
    {
        return options;
    }

    public void setOptions(QueryOption options)
    {
        this.options = options;
    }

    public SpecialFields getSpecialFields()
    {
        return specialFields;
    }

    public void setSpecialFields(SpecialFields specialFields)
    {
        this.specialFields = specialFields;
    }
}
