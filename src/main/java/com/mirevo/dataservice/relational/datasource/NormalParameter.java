/*
 * Keeps a report parameter's name, value, data type, reference flag and stored procedure position
 * as fixed values given at construction, and answers JParameter from them; the value object is
 * stored as passed and handed back as is.
 */
package com.mirevo.dataservice.relational.datasource;

import jet.connect.DbValue;
import jet.formula.ParamDesc;

/**
 * A report parameter with its current value, as its description gives it. The format, precision
 * and scale its makers pass are not needed by the data service and are not kept.
 */
public class NormalParameter implements JParameter {

    private final String name;
    private final boolean reference;
    private final DbValue value;
    private final int dataType;
    private final int parameterIndex;

    /**
     * Nothing is checked: a null name or value is kept and returned as given, and any index,
     * including -1 for no procedure position, is accepted.
     */
    public NormalParameter(String name, boolean reference, DbValue value, int dataType, String format,
            int precision, int scale, int parameterIndex, ParamDesc description) {
        this.name = name;
        this.reference = reference;
        this.value = value;
        this.dataType = dataType;
        this.parameterIndex = parameterIndex;
    }

    public String getName() {
        return name;
    }

    public DbValue getDbValue() {
        return value;
    }

    public int getDataType() {
        return dataType;
    }

    public boolean isReference() {
        return reference;
    }

    public int getParameterIndex() {
        return parameterIndex;
    }
}
