/*
 * Carries one branch's settings, fixed at construction except for the after-max-record filter,
 * which has a setter. A null pass 1 formula array and a null where-formula sequence are replaced
 * by empty ones, so readers can loop over them without a null check. Mapping names, extend spaces
 * and sub links are kept as given and may be null. The getters hand out the stored arrays and
 * vector, not copies. dump writes the main settings to the debug log.
 */
package jet.dataengine.api.query;

import java.util.Vector;

import jet.connect.DbColDesc;
import jet.dataengine.util.DSLog;
import jet.dataengine.api.expression.IExpression;
import jet.util.DbValueComparer;

/**
 * Describes one branch of a hierarchical (HDS) query: its index and name, the tables it reads
 * (mapping names), its pass 1 formulas, its where formula and the formulas that must be
 * computed before it, the extra columns of its formulas, the comparers that link its rows to
 * its parent's (sub links), whether each leaf break closes all levels, and its filters.
 */
public class HDSBranchDescription extends ACanBeChange {
    private static final DSLog log = DSLog.getDSLog(HDSBranchDescription.class.getName());

    private final int branchIndex;
    private final String branchName;
    private final String[] mappingNames;
    private final String[] pass1Formulas;
    private final String whereFormula;
    private final Vector whereFormulaSequence;
    private final DbColDesc[] extendSpaces;
    private final boolean leafDetailSame;
    private final DbValueComparer[] sublinks;
    private IExpression recordLevelFilter;
    private IExpression afterMaxRecordFilter;

    public HDSBranchDescription(int branchIndex, String branchName, String[] mappingNames, String[] pass1Formulas,
            String whereFormula, Vector whereFormulaSequence, DbColDesc[] extendSpaces, boolean leafDetailSame,
            DbValueComparer[] sublinks) {
        this.branchIndex = branchIndex;
        this.branchName = branchName;
        this.mappingNames = mappingNames;
        // A null array becomes an empty one, which dump loops over without a null check.
        this.pass1Formulas = pass1Formulas == null ? new String[0] : pass1Formulas;
        this.whereFormula = whereFormula;
        // A null sequence becomes an empty vector, so getWhereFormulaSequence never returns null.
        this.whereFormulaSequence = whereFormulaSequence == null ? new Vector() : whereFormulaSequence;
        this.extendSpaces = extendSpaces;
        this.leafDetailSame = leafDetailSame;
        this.sublinks = sublinks;
    }

    public int getBranchIndex() { return branchIndex; }
    public String getBranchName() { return branchName; }
    /**
     * Arrays and the vector are returned as stored, so a caller that changes them changes this
     * description.
     */
    public String[] getMappingNames() { return mappingNames; }
    public String[] getPass1Formulas() { return pass1Formulas; }
    public String getWhereFormula() { return whereFormula; }
    public Vector getWhereFormulaSequence() { return whereFormulaSequence; }
    public DbColDesc[] getExtendSpaces() { return extendSpaces; }
    public boolean isLeafDetailSame() { return leafDetailSame; }
    public DbValueComparer[] getSublinks() { return sublinks; }
    public IExpression getRecordLevelFilter() { return recordLevelFilter; }
    public IExpression getAfterMaxRecordFilter() { return afterMaxRecordFilter; }

    /**
     * The one setter; it writes the field directly.
     */
    public void setAfterMaxRecordFilter(IExpression filter) {
        this.afterMaxRecordFilter = filter;
    }

    public void dump() {
        // Returns early, so no strings are built when debug logging is off.
        if (!log.isDebugEnabled()) {
            return;
        }
        log.debug("branch " + branchIndex + ": " + branchName);
        // mappingNames is checked for null here; pass1Formulas is never null after construction.
        for (int i = 0; mappingNames != null && i < mappingNames.length; i++) {
            log.debug("mapping name: " + mappingNames[i]);
        }
        for (int i = 0; i < pass1Formulas.length; i++) {
            log.debug("pass1 formula: " + pass1Formulas[i]);
        }
        log.debug("where formula: " + whereFormula + ", leafDetailSame: " + leafDetailSame);
        log.debug("recordLevelFilter: " + recordLevelFilter + ", afterMaxRecordFilter: " + afterMaxRecordFilter);
    }
}
