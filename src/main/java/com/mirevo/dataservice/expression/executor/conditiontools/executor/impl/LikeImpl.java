/*
 * Pattern-match test: interpret rejects NULLs, then matches compiles the right value's text as a
 * regular expression and tests the whole left text against it. The last compiled pattern is reused
 * while that text stays the same.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.FilterException;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVar;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVarNode;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Whether the left value's text matches the right operand, a regular expression (ConditionAdapter
 * turns a LIKE pattern into one). NULL on either side gives false.
 */
public class LikeImpl extends ACompareExpression {

    /**
     * Source text of pattern; both start null and change together.
     */
    private String compiledFrom;
    private Pattern pattern;

    public LikeImpl(IVar left, IVar right) throws FilterException {
        super(left, right);
    }

    public int FilterType() {
        return ExpTypes.LIKE;
    }

    protected String operator() {
        return "like";
    }

    protected boolean accept(int comparison) {
        return comparison == 0;
    }

    /**
     * Error 5839 means the pattern is no valid regular expression.
     */
    protected boolean matches() throws FilterException {
        String text = ((IVarNode) leftValue).getString();
        String regex = ((IVarNode) rightValue).getString();
        // Recompiled only when the pattern text differs from the last one, so a constant pattern
        // compiles once for all rows.
        if (pattern == null || !regex.equals(compiledFrom)) {
            try {
                // DOTALL lets . match line breaks, so .* also covers text that spans several
                // lines.
                pattern = Pattern.compile(regex, Pattern.DOTALL);
            } catch (PatternSyntaxException e) {
                throw new FilterException(5839, new String[]{regex});
            }
            compiledFrom = regex;
        }
        // matches needs the whole text to match, not just part of it: abc matches pattern a.c but
        // not pattern a.
        return pattern.matcher(String.valueOf(text)).matches();
    }

    public boolean interpret() throws FilterException {
        if (((IVarNode) leftValue).isNull() || ((IVarNode) rightValue).isNull()) {
            return false;
        }
        return matches();
    }
}
