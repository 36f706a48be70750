/*
 * Operator information for a project, given as one String pair per output column.
 */
package com.mirevo.dataservice.api.expression.relational;

import jet.dataengine.api.expression.IOperatorInformation;

/**
 * The columns a project keeps: [input column name, output column name] pairs, in output order.
 */
public interface IProjectInformation extends IOperatorInformation {

    String[][] getProjects();
}
