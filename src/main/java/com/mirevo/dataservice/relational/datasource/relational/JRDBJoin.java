/*
 * Holds one join condition between two fields as an unchangeable value: the two fields, the
 * comparison operator text, a join kind code and whether SQL-92 join syntax applies. The kind is
 * one of the six int constants, and each query method compares the stored code with one of them,
 * so a code outside 0 to 5 answers false to all of them.
 */
package com.mirevo.dataservice.relational.datasource.relational;

import com.mirevo.dataservice.api.schema.relational.JDataField;

/**
 * A join between two database fields as SqlBuilder writes it into the WHERE clause: the
 * comparison operator, the kind of join and whether the database writes joins the SQL-92 way
 * (then only inner joins go into the WHERE clause; outer joins are written the "(+)" way
 * otherwise).
 */
public class JRDBJoin {

    /**
     * The join kind codes the constructor takes; they are not checked, so callers must pass one of
     * these.
     */
    public static final int INNER = 0;
    public static final int LEFT_OUTER = 1;
    public static final int RIGHT_OUTER = 2;
    public static final int FULL_OUTER = 3;
    public static final int SELF = 4;
    public static final int UNION = 5;

    private final JDataField first;
    private final JDataField second;
    private final String operator;
    private final int joinType;
    private final boolean sql92;

    /**
     * The operator is kept as the text given, without validation.
     */
    public JRDBJoin(JDataField first, JDataField second, String operator, int joinType, boolean sql92) {
        this.first = first;
        this.second = second;
        this.operator = operator;
        this.joinType = joinType;
        this.sql92 = sql92;
    }

    public JDataField getFirstDataField() {
        return first;
    }

    public JDataField getSecondDataField() {
        return second;
    }

    public String getOperator() {
        return operator;
    }

    public boolean isSQL92() {
        return sql92;
    }

    public boolean isInnerJoin() {
        return joinType == INNER;
    }

    public boolean isLeftOuter() {
        return joinType == LEFT_OUTER;
    }

    public boolean isRightOuter() {
        return joinType == RIGHT_OUTER;
    }

    public boolean isFullOuter() {
        return joinType == FULL_OUTER;
    }

    public boolean isSelf() {
        return joinType == SELF;
    }

    public boolean isUnionJoin() {
        return joinType == UNION;
    }
}
