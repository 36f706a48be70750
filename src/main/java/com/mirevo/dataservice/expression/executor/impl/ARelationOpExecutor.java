/*
 * Shared base for relation operator executors. The constructor checks and stores the operator, the
 * name and metadata for the result relation, and the executor environment, taking the attribute
 * container from that environment once. Subclasses build their result object and pass it to
 * registCancelListener, after which cancel forwards cancel events to it. The static logger is
 * named after ABinaryRelationOpExecutor, whose class is found by name through class$ and cached in
 * the static field.
 */
package com.mirevo.dataservice.expression.executor.impl;

import com.mirevo.dataservice.api.expression.relational.op.IRelationOperator;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.IRelationOperatorExecutor;

import jet.dataengine.api.DSException;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;
import jet.dataengine.util.DSLog;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;

public abstract class ARelationOpExecutor implements IRelationOperatorExecutor
{
    static Class class$com$mirevo$dataservice$expression$executor$impl$ABinaryRelationOpExecutor;
    protected IRelationOperator operator;
    protected String endDataName;
    protected JRelationMetaData endMetaData;
    protected IExpressionExecutorEnv env;
    protected AttributeContainer attContainer;
    private JCancelListener cancelListener;
    protected static DSLog logger = DSLog.getDSLog((class$com$mirevo$dataservice$expression$executor$impl$ABinaryRelationOpExecutor == null ? (class$com$mirevo$dataservice$expression$executor$impl$ABinaryRelationOpExecutor = class$("com.mirevo.dataservice.expression.executor.impl.ABinaryRelationOpExecutor")) : class$com$mirevo$dataservice$expression$executor$impl$ABinaryRelationOpExecutor).getName());


    /**
     * Arguments are checked in order, and the first null stops construction with an
     * IllegalArgumentException. attContainer is read from env here, so a container set on env
     * afterwards is not seen by this executor.
     */
    protected ARelationOpExecutor(IRelationOperator operator, String endDataName, JRelationMetaData endMetaData, IExpressionExecutorEnv env)
            throws DSException
    {
        if(operator == null)
            throw new IllegalArgumentException("operator waw null");
        this.operator = operator;
        if(endDataName == null)
            throw new IllegalArgumentException("end relation data name was null");
        this.endDataName = endDataName;
        if(endMetaData == null)
            throw new IllegalArgumentException("output relation metadata was null");
        this.endMetaData = endMetaData;
        if(env == null)
        {
            throw new IllegalArgumentException("executor context was null");
        } else
        {
            this.env = env;
            attContainer = env.getContainer();
            return;
        }
    }

    /**
     * Throws IllegalArgumentException until a subclass has registered a listener, so executors
     * that register only in execute cannot be cancelled before execute runs.
     */
    public void cancel(CancelEvent event)
            throws DSException
    {
        if(cancelListener == null)
            throw new IllegalArgumentException("cancel listener was null");
        cancelListener.cancel(event);
    }

    /**
     * Replaces any earlier listener, so cancel reaches only the most recent one.
     */
    protected void registCancelListener(JCancelListener listener)
    {
        cancelListener = listener;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, which is raised while this class is being
     * initialized for its logger.
     */
    static Class class$(String class$)
    {
        try
        {
            return Class.forName(class$);
        }
        catch(ClassNotFoundException localClassNotFoundException)
        {
            throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
        }
    }
}
