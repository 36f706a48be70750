/*
 * Links the levels of a parallel layout into branches: the first branch's head owns a siblings
 * vector and a name table, and each sibling points back to it through brother and carries its
 * branchIndex. addSibling builds that structure, get resolves names, and isChildBranch searches
 * below. nextToMe walks the whole layout depth first, returning to branch heads when a branch
 * ends.
 */
package jet.dataengine.groupengine;

import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbColDesc;

/**
 * A level of a parallel (hierarchical) group layout. Below a level the layout may split into
 * branches: the first branch's head is the next model of the level above, the other heads are
 * its siblings, and each of them names the first as its brother.
 */
public class ParaGroupModel extends GroupModel {
    /**
     * Stays -1 until the model joins a branch; the first head becomes 0 and its siblings 1, 2, ...
     * in the order added.
     */
    public int branchIndex = -1;
    /** The heads of the sibling branches by branch name; null when the level has none. */
    public Hashtable siblingBranches;
    protected Vector siblings;
    protected ParaGroupModel brother;
    protected String branchName;

    public ParaGroupModel(DbColDesc preprocess, DbColDesc reprocess, ParaGroupModel prev, int groupIndex,
            int topN, int order, int reOrder, String otherName) {
        super(preprocess, reprocess, prev, groupIndex, topN, order, reOrder, otherName);
    }

    public ParaGroupModel(DbColDesc preprocess, DbColDesc reprocess, ParaGroupModel prev, int groupIndex,
            int topN, int order, int reOrder, String otherName, int bottomN) {
        super(preprocess, reprocess, prev, groupIndex, topN, order, reOrder, otherName, bottomN);
    }

    /** 5: a parallel model. */
    public int getType() {
        return 5;
    }

    /**
     * Creates both collections together, so they are null or set as a pair; a null name adds the
     * sibling without a table entry.
     */
    public void addSibling(String name, ParaGroupModel sibling) {
        if (siblings == null) {
            siblings = new Vector();
            siblingBranches = new Hashtable();
        }
        siblings.addElement(sibling);
        if (name != null) {
            siblingBranches.put(name, sibling);
        }
        sibling.brother = this;
        // Numbered after the add: the first sibling gets 1, the second 2.
        sibling.branchIndex = siblings.size();
        // the first branch's head stays the next model of the level above
        if (prev != null && prev.next == sibling) {
            prev.next = this;
        }
        if (branchIndex < 0) {
            branchIndex = 0;
        }
    }

    public Vector getSiblings() {
        return siblings;
    }

    public ParaGroupModel getBrother() {
        return brother;
    }

    public void setBrother(ParaGroupModel brother) {
        this.brother = brother;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public int getBranchIdx() {
        return branchIndex;
    }

    /** The head of the branch of the given name: this model or one of its siblings. */
    public ParaGroupModel get(String name) {
        // Unknown names also fall back to this model, so the result is never null.
        if (name == null || name.equals(branchName) || siblingBranches == null) {
            return this;
        }
        ParaGroupModel m = (ParaGroupModel) siblingBranches.get(name);
        return m == null ? this : m;
    }

    /** Whether the branch of the given index lies below this model. */
    public boolean isChildBranch(int index) {
        // Follows the next chain and recurses into each sibling branch it meets; models that are
        // not parallel are passed over.
        for (GroupModel m = next; m != null; m = m.nextGroupModel()) {
            if (m instanceof ParaGroupModel) {
                ParaGroupModel p = (ParaGroupModel) m;
                if (p.branchIndex == index) {
                    return true;
                }
                if (p.siblings != null) {
                    for (int i = 0; i < p.siblings.size(); i++) {
                        ParaGroupModel s = (ParaGroupModel) p.siblings.elementAt(i);
                        if (s.branchIndex == index || s.isChildBranch(index)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** The head of the branch this model lies in. */
    private ParaGroupModel branchHead() {
        GroupModel m = this;
        // Climbs prev links to the nearest model with siblings or a brother; without one, the
        // model where the climb stops is returned if it is parallel, else null.
        while (m instanceof ParaGroupModel && m.prev != null) {
            ParaGroupModel p = (ParaGroupModel) m;
            if (p.brother != null || p.siblings != null) {
                return p;
            }
            m = m.prev;
        }
        return m instanceof ParaGroupModel ? (ParaGroupModel) m : null;
    }

    /** Walks the layout depth first: a branch to its end, then the next sibling branch. */
    public GroupModel nextToMe() {
        if (next != null) {
            return next;
        }
        ParaGroupModel head = branchHead();
        while (head != null) {
            // A first head (no brother) starts before its own siblings, at -1, so its first
            // sibling comes next; a sibling continues after its place in its brother's list.
            Vector sibs = head.brother == null ? head.siblings : head.brother.siblings;
            if (sibs != null) {
                int i = head.brother == null ? -1 : sibs.indexOf(head);
                if (i + 1 < sibs.size()) {
                    return (GroupModel) sibs.elementAt(i + 1);
                }
            }
            // With no further sibling, climbs to the level above this head and tries again; a
            // level that is not parallel ends the walk.
            GroupModel up = head.prev;
            if (!(up instanceof ParaGroupModel)) {
                return null;
            }
            head = ((ParaGroupModel) up).branchHead();
        }
        return null;
    }
}
