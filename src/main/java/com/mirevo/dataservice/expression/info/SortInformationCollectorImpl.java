/*
 * Collects sort keys in the order they are added and lets callers read them back by position. The
 * informationType code is chosen once, in the constructor, and never changes afterwards.
 */
package com.mirevo.dataservice.expression.info;

import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;

/**
 * The sort keys of a sort, in order. As the information of a relation sort it reports
 * OperatorInfoToolkit.RELATION_SORT_INFORMATION, else SORT_INFORMATION_COLLECTOR.
 */
public class SortInformationCollectorImpl implements ISortInformationCollector {

    /**
     * A raw list. Only addSortInformation adds to it, so the cast in getSortInformation holds.
     * Duplicate keys are kept.
     */
    private final List infos = new ArrayList();
    private final int informationType;

    /**
     * The no-argument form reports SORT_INFORMATION_COLLECTOR; a relation sort must pass
     * RELATION_SORT_INFORMATION to the other constructor.
     */
    public SortInformationCollectorImpl() {
        this(OperatorInfoToolkit.SORT_INFORMATION_COLLECTOR);
    }

    public SortInformationCollectorImpl(int informationType) {
        this.informationType = informationType;
    }

    public int informationType() {
        return informationType;
    }

    public int size() {
        return infos.size();
    }

    /**
     * An index outside 0 to size()-1 throws IndexOutOfBoundsException from the list.
     */
    public ISortInformation getSortInformation(int index) {
        return (ISortInformation) infos.get(index);
    }

    public void addSortInformation(ISortInformation info) {
        infos.add(info);
    }

    /**
     * Uses the list's own format. For example, two SortInformationImpl keys whose references print
     * as k1 and k2, the second descending, give [k1 asc, k2 desc].
     */
    public String toString() {
        return infos.toString();
    }
}
