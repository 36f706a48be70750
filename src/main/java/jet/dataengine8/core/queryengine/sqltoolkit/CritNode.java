/*
 * Splits a parsed search condition between the database and local evaluation, and writes each part
 * back out as SQL or as a formula. isLocal asks each leaf's predicate through the shared name
 * finder. split copies the qualifying children into a new SRCH node, and text and getSTW walk that
 * node. The split nodes share child objects with the original tree rather than copying them.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

import java.util.Vector;

/**
 * A node of a parsed search condition. A SRCH node (type 2) ANDs its children; an OR child
 * (type 1) joins the node's AND group with what stands under it: A AND B OR C gives
 * SRCH{A, B, OR{C}}. A leaf holds one predicate in thePrd; a parenthesized condition is a nested
 * SRCH node. notId negates a child and truthValue holds its IS [NOT] TRUE/FALSE/UNKNOWN test.
 * The condition splits into the part the database evaluates (getServerNode, as SQL) and the
 * local rest (getLocalNode, as a formula).
 */
public class CritNode {

    /**
     * Compared here only against 1 for the OR child; split sets 2 on the nodes it builds.
     */
    private int type;

    private String info;

    /**
     * Shared by reference: split adds the same child objects, so a change to a child shows in both
     * trees.
     */
    private final Vector<CritNode> children = new Vector<>();

    /**
     * Null when the no-argument constructor is used; a leaf's isLocal then passes null to its
     * predicate.
     */
    private NameFinder nameFinder;

    public boolean notId;

    /**
     * Set by split: true on the local half and false on the server half.
     */
    public boolean localId;

    public String truthValue;

    public Predicate thePrd;

    public CritNode() {
    }

    public CritNode(NameFinder nameFinder) {
        this.nameFinder = nameFinder;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    public void addChild(CritNode child) {
        children.addElement(child);
    }

    public Vector<CritNode> getChildren() {
        return children;
    }

    /** True when any predicate under this node can't be evaluated by the database. */
    public boolean isLocal() {
        // A leaf asks its predicate. An inner node is local as soon as one child is, so one local
        // leaf anywhere makes the whole subtree local.
        if (thePrd != null) {
            return thePrd.isLocal(nameFinder);
        }
        for (CritNode c : children) {
            if (c.isLocal()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first child of type 1, or null when there is none.
     */
    private CritNode orChild() {
        for (CritNode c : children) {
            if (c.type == 1) {
                return c;
            }
        }
        return null;
    }

    /**
     * The part of the condition the database can evaluate: each AND child that is not local.
     * A condition with an OR that touches anything local goes wholly to the local part.
     */
    public CritNode getServerNode() {
        return split(false);
    }

    /** The part of the condition left to evaluate locally (see getServerNode). */
    public CritNode getLocalNode() {
        return split(true);
    }

    private CritNode split(boolean local) {
        CritNode n = new CritNode(nameFinder);
        n.type = 2;
        n.info = "SRCH";
        // With an OR at this level, the AND children can't be separated without changing the
        // meaning, so the whole level goes to one side. For example, A AND B OR C with C local is
        // wholly local, and the server half is an empty SRCH.
        if (orChild() != null) {
            if (isLocal() == local) {
                n.children.addAll(children);
            }
        } else {
            // Without an OR, each AND child goes to exactly one side: A AND B with B local gives
            // server {A} and local {B}.
            for (CritNode c : children) {
                if (c.isLocal() == local) {
                    n.children.addElement(c);
                }
            }
        }
        n.localId = local;
        return n;
    }

    /** The condition as SQL, or "" when it is empty. */
    public String getConditionString() {
        return text(" AND ", " OR ", "NOT ", false);
    }

    /** The condition as a formula, or "" when it is empty. */
    public String getFormulaString() {
        return text(" && ", " || ", "!", true);
    }

    private String text(String and, String or, String not, boolean formula) {
        StringBuilder sb = new StringBuilder();
        CritNode orNode = null;
        for (CritNode c : children) {
            // The OR child is held back and written last, after all the AND children, wherever it
            // stands in the list.
            if (c.type == 1) {
                orNode = c;
                continue;
            }
            // Leaves print their predicate; inner nodes are wrapped in parentheses.
            String s = c.thePrd != null ? c.thePrd.toString() : "(" + c.text(and, or, not, formula) + ")";
            if (c.truthValue != null) {
                // SQL keeps the IS test as parsed, after the parenthesized condition.
                if (!formula) {
                    s = "(" + s + ")" + c.truthValue;
                } else if (c.truthValue.endsWith("FALSE") != c.truthValue.contains("NOT")) {
                    s = not + "(" + s + ")";
                }
            }
            // NOT wraps what the IS test produced.
            if (c.notId) {
                s = not + "(" + s + ")";
            }
            // The separator goes before every part but the first, so A and B give A AND B, or A &&
            // B in a formula.
            sb.append(sb.length() > 0 ? and : "").append(s);
        }
        if (orNode != null) {
            // The OR side follows the AND group without parentheses, so SRCH{A, B, OR{C}} becomes
            // A AND B OR C, which AND-before-OR precedence reads back the same way.
            sb.append(or).append(orNode.text(and, or, not, formula));
        }
        return sb.toString();
    }

    /**
     * Adds {MappingName, operator, value} for each comparison of a bare name with a literal that
     * every row must meet: the server part's AND children, down through parentheses, none under
     * an OR or a NOT.
     */
    public void getSTW(Vector v) {
        // Works on the server half only, so local comparisons never appear in the result.
        CritNode server = getServerNode();
        // Any OR at this level means no comparison holds for every row, so nothing is added.
        if (server.orChild() != null) {
            return;
        }
        for (CritNode c : server.children) {
            // Negated or IS-tested children are skipped, since their comparison need not hold as
            // written.
            if (c.notId || c.truthValue != null) {
                continue;
            }
            if (c.thePrd == null) {
                // A parenthesized group recurses, and its own getServerNode keeps only its
                // non-local children.
                c.getSTW(v);
            } else {
                // Null for any predicate that is not a bare name compared with a literal.
                Object[] stw = c.thePrd.getSimpleComparison();
                if (stw != null) {
                    v.addElement(stw);
                }
            }
        }
    }

    /**
     * Gives SQL for the whole node, so an unsplit node prints its local part too.
     */
    public String toString() {
        return getConditionString();
    }
}
