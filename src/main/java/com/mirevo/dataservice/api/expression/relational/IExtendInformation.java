package com.mirevo.dataservice.api.expression.relational;

import jet.dataengine.api.expression.IExtendFunction;
import jet.dataengine.api.expression.IOperatorInformation;

/**
 * The columns an extend adds: their names and the functions computing them, in order.
 */
public interface IExtendInformation extends IOperatorInformation {

    String[] getExtendNames();

    IExtendFunction[] getExtendFunctions();
}
