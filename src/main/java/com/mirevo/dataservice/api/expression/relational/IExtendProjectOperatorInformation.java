/*
 * Callers look up an output column by name in one of three maps, one each for projected functions,
 * projected input columns and extended columns. getProjects and getExtendFunctions give the same
 * data in order.
 */
package com.mirevo.dataservice.api.expression.relational;

import java.util.Map;

import jet.dataengine.api.expression.IExtendFunction;

/**
 * What an extend-project operation makes of its input: the projected columns ([original name,
 * output name] pairs), the functions computing extended columns, and the output columns by name.
 */
public interface IExtendProjectOperatorInformation {

    boolean isProject();

    String[][] getProjects();

    /** Output name to the function of a projected function column. */
    Map getProjectFunctionNameMap();

    /** Output name to the input column name of a projected column. */
    Map getProjectMetaDataNameMap();

    /** Output name to the function of an extended column. */
    Map getExtendNameMap();

    IExtendFunction[] getExtendFunctions();

    /** The number of output columns. */
    int getColumnCount();
}
