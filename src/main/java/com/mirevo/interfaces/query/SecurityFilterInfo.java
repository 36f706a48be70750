/*
 * All three parts come back as Strings, the operator included.
 */
package com.mirevo.interfaces.query;

/**
 * One record-security filter: a column, a comparison operator and the value compared with, as
 * text.
 */
public interface SecurityFilterInfo {

    String getColumn();

    String getOperator();

    String getValue();
}
