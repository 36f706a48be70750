/*
 * Operator information for an extend, exposing the column functions as an array in output order.
 */
package com.mirevo.dataservice.api.expression.relational;

import jet.dataengine.api.expression.IExtendFunction;
import jet.dataengine.api.expression.IOperatorInformation;

/**
 * The columns an extend adds: the functions computing them, in order.
 */
public interface IExtendInformation extends IOperatorInformation {

    IExtendFunction[] getExtendFunctions();
}
