/*
 * Joins a result-giving execute with cancel listening, so whoever holds an executor can both start
 * it and stop it.
 */
package com.mirevo.dataservice.expression.executor;

import com.mirevo.dataservice.relational.IRelationData;

import jet.dataengine.api.DSException;
import jet.dataengine.listener.JCancelListener;

/**
 * Runs one operation on relations and gives its result; a cancel stops a run.
 */
public interface IRelationOperatorExecutor extends JCancelListener {

    IRelationData execute() throws DSException;
}
