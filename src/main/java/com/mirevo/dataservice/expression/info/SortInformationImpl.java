/*
 * Holds one sort key. The column reference, the sort code and the case flag are set once in the
 * constructor and read back through the ISortInformation getters.
 */
package com.mirevo.dataservice.expression.info;

import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.variable.IReference;

/**
 * One sort key: the column, ascending, descending or none (OperatorInfoToolkit), and whether text
 * ignores case.
 */
public class SortInformationImpl implements ISortInformation {

    private final IReference reference;
    /**
     * One of OperatorInfoToolkit's sort codes, stored without any check against those codes.
     */
    private final int sortType;
    private final boolean ignoreCase;

    public SortInformationImpl(IReference reference, int sortType, boolean ignoreCase) {
        this.reference = reference;
        this.sortType = sortType;
        this.ignoreCase = ignoreCase;
    }

    public int informationType() {
        return OperatorInfoToolkit.SORT_INFORMATION;
    }

    public IReference getReference() {
        return reference;
    }

    public int getSortType() {
        return sortType;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public String toString() {
        // Only SORT_DESCENDING prints desc; both ascending and none print asc, so a key with
        // reference k and no sorting prints "k asc". ignoreCase is not printed.
        return reference + (sortType == OperatorInfoToolkit.SORT_DESCENDING ? " desc" : " asc");
    }
}
