/*
 * Drives the SQL search-condition parser on WHERE text and inspects the tree it returns. The tests
 * cover how a condition splits into a part the database can run and a local formula, which
 * comparisons getSTW collects, how each predicate prints back as SQL, how a bound parameter's
 * value enters the text, and which errors malformed input raises. Every parse goes through the
 * helper, which sets the name finder before search_condition runs.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class SQLSearchConditionParserTest {

    /** Mapping names resolve to themselves; "calc" is a formula the database can't evaluate. */
    private static final NameFinder FINDER = new NameFinder() {
        // Every mapping name resolves to itself, and isLocal is true only for "calc", so @calc is
        // the one name the server part must avoid.
        public Object find(String name) {
            return name;
        }

        public boolean isLocal(Object obj) {
            return "calc".equals(obj);
        }
    };

    private static CritNode parse(String where) throws ParseException {
        SQLSearchConditionParser p = new SQLSearchConditionParser(new StringReader(where));
        // The name finder is set before parsing starts, since it decides which names are local.
        p.nameFinder = FINDER;
        return p.search_condition();
    }

    @Test
    void aWhereConditionSplitsIntoServerSqlAndALocalFormula() throws Exception {
        CritNode n = parse("o.amount >= 10 AND @calc > 2 AND o.customer = 'Ann'");
        // Each of the three AND-ed predicates is one child.
        assertEquals(3, n.getChildren().size());
        // The server part keeps the two conjuncts with no local name and joins them with AND; the
        // @calc conjunct moves alone into the local formula.
        assertEquals("o.amount >= 10 AND o.customer = 'Ann'", n.getServerNode().getConditionString());
        assertEquals("@calc > 2", n.getLocalNode().getFormulaString());

        Vector stw = new Vector();
        // getSTW collects comparisons as Object[] {column reference, operator, value}; the local
        // @calc comparison is left out, so 2 of the 3 conjuncts appear.
        n.getSTW(stw);
        assertEquals(2, stw.size());
        Object[] first = (Object[]) stw.elementAt(0);
        assertEquals("o", ((ColumnReference) first[0]).tab);
        assertEquals("amount", ((ColumnReference) first[0]).col);
        assertEquals(">=", first[1]);
        assertEquals("10", first[2]);
    }

    @Test
    void anOrThatTouchesALocalNameStaysWhollyLocal() throws Exception {
        // AND binds tighter, giving (a = 1 AND b = 2) OR @calc = 3; because the OR touches @calc,
        // the server gets an empty string and the whole condition goes into the local formula,
        // written with && and ||.
        CritNode n = parse("a = 1 AND b = 2 OR @calc = 3");
        assertEquals("", n.getServerNode().getConditionString());
        assertEquals("a = 1 && b = 2 || @calc = 3", n.getLocalNode().getFormulaString());
        Vector stw = new Vector();
        n.getSTW(stw);
        assertTrue(stw.isEmpty(), "no condition under an OR is required of every row");

        // An OR with no local name stays on the server unchanged.
        CritNode server = parse("a = 1 OR b = 2").getServerNode();
        assertEquals("a = 1 OR b = 2", server.getConditionString());
    }

    @Test
    void predicateFormsRoundTripToSql() throws Exception {
        String[] forms = {
            "NOT (a = 1 OR b <> 2)",
            "x BETWEEN 1 AND 5 AND y NOT IN (1, 2, 3)",
            "s.name LIKE 'O''Brien%' ESCAPE '\\' AND d IS NOT NULL",
            "COUNT(*) > 0 AND SUM(DISTINCT p.v) < 1.5e3",
            "{fn UCASE(n)} = 'A' AND c || d = :param",
            "(t.a = 1) IS NOT TRUE",
        };
        // Only two forms print differently: the operand of NOT and the operand of IS NOT TRUE each
        // get an extra pair of parentheses.
        String[] expected = {
            "NOT ((a = 1 OR b <> 2))",
            forms[1],
            forms[2],
            forms[3],
            "{fn UCASE(n)} = 'A' AND c || d = :param",
            "((t.a = 1)) IS NOT TRUE",
        };
        for (int i = 0; i < forms.length; i++) {
            assertEquals(expected[i], parse(forms[i]).getConditionString(), forms[i]);
        }
    }

    @Test
    void aBoundParameterIsNoLongerLocal() throws Exception {
        CritNode n = parse("a = :p");
        // An unbound :p keeps its comparison off the server, so the server text is empty.
        assertEquals("", n.getServerNode().getConditionString());
        // Walks the tree from the comparison down to the mapping name that stands for :p.
        PredicateComparison pc = (PredicateComparison) n.getChildren().get(0).thePrd.obj;
        NumericValueExpression right = (NumericValueExpression) ((RowValueConstructorElement) pc.rowVal2.obj).valExp.obj;
        MappingName p = (MappingName) ((ValueExpressionPrimary) right.term.fct.numPrim.obj).obj;
        assertTrue(p.isSqlParam);
        // Once a value is set, the parameter prints as that value in the SQL and in the getSTW
        // entry.
        p.paramVal = "5";
        assertEquals("a = 5", n.getServerNode().getConditionString());
        Vector stw = new Vector();
        n.getSTW(stw);
        assertEquals("5", ((Object[]) stw.elementAt(0))[2]);
    }

    @Test
    void malformedInputIsReported() {
        // A grammar error raises ParseException with its position, while an unterminated literal
        // and the unknown character ^ fail earlier in the tokenizer as TokenMgrError.
        ParseException pe = assertThrows(ParseException.class, () -> parse("a = = 1"));
        assertTrue(pe.getMessage().startsWith("Parse error at line 1"), pe.getMessage());
        assertThrows(TokenMgrError.class, () -> parse("a = 'open"));
        assertThrows(TokenMgrError.class, () -> parse("a ^ 1"));
    }
}
