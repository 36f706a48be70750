/*
 * Wraps one predicate node and answers two questions used when splitting a condition. isLocal
 * walks the node with collect, gathering every mapping name and every @ function call, and asks
 * each name whether it is local under the given NameFinder. getSimpleComparison recognises the
 * plain name, operator, value form through bare, which peels a row value down to one undecorated
 * primary.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One predicate of a search condition. type tells which: 0 comparison, 1 quantified, 2 between,
 * 3 in, 4 like, 5 null, 6 exists, 7 unique, 8 match, 9 overlaps; obj is the Predicate* node.
 */
public class Predicate {

    public Object obj;

    public int type;

    /**
     * True when the database can't evaluate the predicate: it names a mapping name that is local
     * (see MappingName.isLocal) or calls a formula function (@name(...)).
     */
    public boolean isLocal(NameFinder nf) {
        List<Object> names = new ArrayList<>();
        collect(obj, names);
        boolean local = false;
        // The loop runs over every name rather than stopping at the first local one, so each
        // MappingName gets its obj and localId filled in by its own isLocal call.
        for (Object o : names) {
            // collect only adds MappingName objects and OtherFunction calls with atId set, so any
            // entry that is not a function call can be cast. A formula call makes the predicate
            // local whatever nf says.
            if (o instanceof OtherFunction || ((MappingName) o).isLocal(nf)) {
                local = true;
            }
        }
        return local;
    }

    /**
     * For a comparison of a bare name with a bare literal or bound parameter value, gives
     * {MappingName, operator, value}; else null.
     */
    Object[] getSimpleComparison() {
        // Only comparison predicates (type 0) can qualify; BETWEEN, IN and the rest give null.
        if (type != 0) {
            return null;
        }
        PredicateComparison pc = (PredicateComparison) obj;
        Object left = bare(pc.rowVal1), right = bare(pc.rowVal2);
        // The name must be on the left: @x > 10 qualifies, but 10 < @x gives null. Any loj or roj
        // on the operator also rules the comparison out.
        if (!(left instanceof MappingName) || pc.operator.loj != null || pc.operator.roj != null) {
            return null;
        }
        // A parameter on the right counts only once it is bound, and its toString then yields
        // paramVal. For example, @region = :r with paramVal 'EU' gives {the @region MappingName,
        // "=", "'EU'"}.
        if (right instanceof Literal || (right instanceof MappingName && ((MappingName) right).paramVal != null)) {
            return new Object[] { left, pc.operator.str, right.toString() };
        }
        return null;
    }

    private static Object bare(RowValueConstructor r) {
        // A parenthesized list (type 1) is never bare, and neither is anything other than a single
        // element.
        if (r.type == 1 || !(r.obj instanceof RowValueConstructorElement)) {
            return null;
        }
        RowValueConstructorElement e = (RowValueConstructorElement) r.obj;
        // NULL and DEFAULT elements (types 1 and 2) are not bare, nor is any expression other than
        // a numeric value expression.
        if (e.type != 0 || !(e.valExp.obj instanceof NumericValueExpression)) {
            return null;
        }
        NumericValueExpression nve = (NumericValueExpression) e.valExp.obj;
        // Each test removes one kind of decoration: a further additive link, a further link in
        // term1, a sign on the factor, or a cast or collate in extra. So @x + 1 and @x::int are
        // both rejected.
        if (nve.numExp1 != null || nve.term.term1 != null || nve.term.fct.sign != null
                || nve.term.fct.numPrim.extra != null) {
            return null;
        }
        ValueExpressionPrimary vep = (ValueExpressionPrimary) nve.term.fct.numPrim.obj;
        // A primary with paramValue set yields null. Otherwise its inner object is returned, which
        // the caller accepts only when it is a MappingName or a Literal.
        return vep.paramValue == null ? vep.obj : null;
    }

    /** Gathers the mapping names, columns and formula function calls under a node. */
    private static void collect(Object o, List<Object> out) {
        // Null children, such as an absent ESCAPE clause or the end of a chain, end the walk
        // quietly.
        if (o == null) {
            return;
        }
        // Literals, and any type without a branch below, fall through every test and are ignored.
        if (o instanceof MappingName) {
            out.add(o);
        } else if (o instanceof Collection) {
            // OtherFunction, RowValueConstructorList and PredicateIn.values are all Vectors, so
            // all three land here. Only an @ function call is itself recorded, and its arguments
            // are walked either way.
            if (o instanceof OtherFunction && ((OtherFunction) o).atId) {
                out.add(o);
            }
            for (Object e : (Collection<?>) o) {
                collect(e, out);
            }
        } else if (o instanceof ValueExpression) {
            collect(((ValueExpression) o).obj, out);
        } else if (o instanceof ValueExpressionPrimary) {
            collect(((ValueExpressionPrimary) o).obj, out);
        } else if (o instanceof NumericValueExpression) {
            collect(((NumericValueExpression) o).term, out);
            collect(((NumericValueExpression) o).numExp1, out);
        } else if (o instanceof NumericValueExpression1) {
            collect(((NumericValueExpression1) o).term, out);
            collect(((NumericValueExpression1) o).numExp1, out);
        } else if (o instanceof Term) {
            collect(((Term) o).fct, out);
            collect(((Term) o).term1, out);
        } else if (o instanceof Term1) {
            collect(((Term1) o).fct, out);
            collect(((Term1) o).term1, out);
        } else if (o instanceof Factor) {
            collect(((Factor) o).numPrim, out);
        } else if (o instanceof NumericPrimary) {
            collect(((NumericPrimary) o).obj, out);
        } else if (o instanceof SetFunction) {
            collect(((SetFunction) o).valExp, out);
        } else if (o instanceof CharValueExpression) {
            collect(((CharValueExpression) o).cf, out);
            collect(((CharValueExpression) o).charVal1, out);
        } else if (o instanceof CharValueExpression1) {
            collect(((CharValueExpression1) o).cf, out);
            collect(((CharValueExpression1) o).charVal1, out);
        } else if (o instanceof CharFactor) {
            collect(((CharFactor) o).cp, out);
        } else if (o instanceof CharPrimary) {
            collect(((CharPrimary) o).obj, out);
        } else if (o instanceof RowValueConstructor) {
            collect(((RowValueConstructor) o).obj, out);
        } else if (o instanceof RowValueConstructorElement) {
            collect(((RowValueConstructorElement) o).valExp, out);
        } else if (o instanceof PredicateComparison) {
            collect(((PredicateComparison) o).rowVal1, out);
            collect(((PredicateComparison) o).rowVal2, out);
        } else if (o instanceof PredicateBetween) {
            collect(((PredicateBetween) o).rowVal1, out);
            collect(((PredicateBetween) o).rowVal2, out);
            collect(((PredicateBetween) o).rowVal3, out);
        } else if (o instanceof PredicateIn) {
            // Only the row value and the value list are walked; the subquery of an IN is not.
            collect(((PredicateIn) o).rowVal, out);
            collect(((PredicateIn) o).values, out);
        } else if (o instanceof PredicateLike) {
            collect(((PredicateLike) o).charVal1, out);
            collect(((PredicateLike) o).charVal2, out);
            collect(((PredicateLike) o).charVal3, out);
        } else if (o instanceof PredicateNull) {
            collect(((PredicateNull) o).rowVal, out);
        } else if (o instanceof PredicateQuantified) {
            // Predicates built on a subquery contribute only their row value. EXISTS and UNIQUE
            // have no branch at all, so they collect nothing and never count as local.
            collect(((PredicateQuantified) o).rowVal, out);
        } else if (o instanceof PredicateMatch) {
            collect(((PredicateMatch) o).rowVal, out);
        } else if (o instanceof PredicateOverlaps) {
            collect(((PredicateOverlaps) o).rowVal1, out);
            collect(((PredicateOverlaps) o).rowVal2, out);
        }
    }

    public String toString() {
        // Prints the wrapped node, or "null" when none is set.
        return String.valueOf(obj);
    }
}
