/*
 * Stands in for a real group when a table has no grouping. Nearly every Group method is a stub
 * returning null, 0, false or nothing. fetchRecord yields one empty TableFakeRecord on its first
 * call and null afterwards, so a fetch loop sees exactly one record. getDbBuffer returns null,
 * which sends TableDataOperator's constructor into its separate-buffer branch.
 */
package jet.table;

import java.io.PrintWriter;
import java.util.Vector;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.formula.AggDesc;
import jet.report.table.JetRptNewTable;
import jet.util.IntVector;
import jet.util.QuickSortableNode;

/**
 * This is a fake group tree for a table.
 */
class TableFakeGroupTree implements Group {
    /**
     * Stored by the constructor; none of the stub methods read it.
     */
    JetRptNewTable table = null;

    TableFakeGroupTree(JetRptNewTable table) {
        this.table = table;
    }

	public DbValue getGroupValue() {
		return null;
	}


	public DbValue[] getGroupLevelValues() {
		return null;
	}

	public DbValue[] getDbFieldValues() {
		return null;
	}

	public String getGroupByName() {
		return null;
	}

	public Group getParent() {
		return null;
	}

	public Vector getBranchIdxes() {
		return null;
	}

	public Object fetch() {
		return null;
	}

	public Group peek(int[][] emptyIdxes) throws DSException {
		return null;
	}

	public Group fetchGroup() {
		return null;
	}

    /**
     * True until the first fetchRecord call; nothing sets it back, and resetCursor leaves it
     * unchanged, so a second pass over the same instance gets no record.
     */
    private boolean fetched=true;
	public JRecord fetchRecord() {
    //the first call returns a fake record, every later call returns null.
    if (fetched) {
      fetched = false;
      return new TableFakeRecord();
    }
    else
		return null;
	}

	public Group fetchGroup(int idx) {
		return null;
	}

	public Group fetchSibling(int childIdx) {
		return null;
	}

	public Object peekOut(int idx) {
		return null;
	}

	public Object peekOut(int groupidx, int recordidx) {
		return null;
	}

	public int groupNumber() {
		return 0;
	}

	public int availGroupNumber() {
		return 0;
	}

	public int totalGroupNumber() {
		return 0;
	}

	public DbValue getSortValue() {
		return null;
	}

	public void dump(PrintWriter out) {
	}


	public void resetCursor() {
	}

	public boolean isBreak() {
		return false;
	}

	public GroupModel getGroupModel() {
		return null;
	}

	public boolean hasGlobalF() {
		return false;
	}

	public DbValue getGroupName() {
		return null;
	}

	public int sizeOfRecords() {
		return 0;
	}

	public int sizeOfRecords(int childIdx) {
		return 0;
	}

	public Object peek(int idx) {
		return null;
	}

	public Object peek(int groupidx, int recordidx) {
		return null;
	}

	public int size() {
		return 0;
	}

	/**
	 * Returns true without touching the passed record. In TableDataOperator.initFormulas, the
	 * record therefore keeps whatever position it already had.
	 */
	public boolean peekFirstAvailRecord(JRecord r) {
		return true;
	}

	public void peekFirstRecord(JRecord r) {
	}

	/**
	 * Like peekFirstAvailRecord, reports success but leaves the record as it was.
	 */
	public boolean peekLastRecord(JRecord r) {
		return true;
	}

	public JRecord peekFirstRecord(int groupidx) {
		return null;
	}

	public JRecord peekLastRecord(int groupidx) {
		return null;
	}

	public Group dup() {
		return null;
	}

	public Group deepDup() {
		return null;
	}

	public LeafGroupList[] getLGList() {
		return null;
	}

	public int[] allRecords() {
		return null;
	}

	public int[] allRecords(int groupidx) {
		return null;
	}

	public int getBranchIdx() {
		return 0;
	}

	public Vector getSiblings() {
		return null;
	}

	public Vector getAvailSiblings() {
		return null;
	}

	public Group get(int idx) {
		return null;
	}

	public Vector getSubgroups() {
		return null;
	}

	public Vector getAvailSubgroups() {
		return null;
	}

	public Vector getChildren() {
		return null;
	}

	public Group nextLeaf() {
		return null;
	}

	public IntVector getRecordIndexs() {
		return null;
	}

	public JDbBufferCursor getDbBuffer() {
		return null;
	}


	public JParallelDbBuffer getParaDbBuffer() {
		return null;
	}


	public boolean isNoRecord() {
		return false;
	}

	/**
	 * The only stub with a non-default value: the group type is reported as 1.
	 */
	public int getGroupType() {
		return 1;
	}

	public void setCursor(int idx) {
	}

	public void clearMem() {
	}

	/**
	 * Reports the group as unavailable even though fetchRecord still hands out one record.
	 */
	public boolean isAvail() {
		return false;
	}

	public DbValue getAggValue(int groupIdx, int fIdx) {
		return null;
	}

	public DbValue getAggValue(AggDesc avdesc) {
		return null;
	}

	public void setFormulaValue(int fIdx, DbValue dv) {
	}

	public QuickSortableNode nodeAt(int location) {
		return null;
	}

	public void swap(int x, int y) {
	}

	public boolean sortComplete(int startidx, int endidx) {
		return false;
	}

	public Group peek(int[][] emptyIdxes, boolean b) throws DSException {
		return null;
	}

	public void waitWholeReady() {
	}
}
