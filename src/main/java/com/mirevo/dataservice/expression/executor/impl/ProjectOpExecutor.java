/*
 * Wraps a project operator: the constructor builds a ProjectRelationData from the operator's
 * information, the input relation and the result metadata, and registers it for cancellation.
 * execute returns that same prebuilt object every time, so repeated calls share one result.
 */
package com.mirevo.dataservice.expression.executor.impl;

import com.mirevo.dataservice.api.expression.relational.IProjectInformation;
import com.mirevo.dataservice.api.expression.relational.op.IProject;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.localrelation.project.ProjectRelationData;

import jet.dataengine.api.DSException;

public final class ProjectOpExecutor extends ASingleRelationOpExecutor
{
    private ProjectRelationData projectData;

    public ProjectOpExecutor(IProject operator, String endDataName, IRelationData inputData, JRelationMetaData outputMetaData, IExpressionExecutorEnv env)
            throws DSException
    {
        super(operator, endDataName, inputData, outputMetaData, env);
        // A null information object is rejected here; information of another type fails at the
        // cast with ClassCastException.
        if(this.operator.getOperatorInformation() == null)
        {
            throw new IllegalArgumentException("project operator info was null");
        } else
        {
            projectData = new ProjectRelationData(endDataName, (IProjectInformation)this.operator.getOperatorInformation(), inputData, endMetaData, env);
            registCancelListener(projectData);
            return;
        }
    }

    public IRelationData execute()
            throws DSException
    {
        return projectData;
    }
}
