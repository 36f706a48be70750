/*
 * Holds the settings of a top-N in three final fields set once in the constructor. n and percent
 * are both stored without any range check.
 */
package com.mirevo.dataservice.expression.info;

import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.info.ITopNInformation;

/**
 * Which rows a top-N keeps: the first or last N, or percent, by OperatorInfoToolkit's top-N
 * types.
 */
public class TopNInformationImpl implements ITopNInformation {

    private final int topNType;
    private final int n;
    private final double percent;

    public TopNInformationImpl(int topNType, int n, double percent) {
        this.topNType = topNType;
        this.n = n;
        this.percent = percent;
    }

    public int informationType() {
        return OperatorInfoToolkit.TOPN_INFORMATION;
    }

    public int getTopNType() {
        return topNType;
    }

    public int getN() {
        return n;
    }

    public double getPercent() {
        return percent;
    }

    public String toString() {
        // Prints the raw codes and values: type 1 with n 10 and percent 0.0 gives "top 1 10 0.0".
        return "top " + topNType + " " + n + " " + percent;
    }
}
