/*
 * Decides whether table rows may stay on the current page by group security rules: reset opens a
 * header phase and sets the inherited available flag, isAvailable and addRow run checks that can
 * only clear it, and the flag stays false until the next reset. addRow records the last row and
 * its group, and getAUL walks that group's parent chain to return null, a fixed marker string or
 * the joined grants. A bypassed breaker accepts every row and getAUL returns null.
 */
package jet.table;

import java.util.List;

import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;

public class TableGroupBreaker extends TableBreaker {

	/**
	 * A row whose sequence number is listed fails the check, and a failed check removes that
	 * number from the list.
	 */
	private List excludedIds;
	/**
	 * While true, checkStartRow and checkDetailRow skip their tests.
	 */
	private boolean inHeader; // set by reset(), cleared by addRow()

	/**
	 * Null until the first addRow, and getAUL returns null in that case.
	 */
	private RowInfo lastRow;
	private TableGroupInfo currentGroup;
	private boolean bypassed;

	/**
	 * Constructor
	 * 
	 * @param excludedIds
	 *            excluded ids
	 * @param bypassed
	 *            if true, this breaker never breaks
	 */
	public TableGroupBreaker(List excludedIds, boolean bypassed) {
		this.bypassed = bypassed;
		this.excludedIds = excludedIds;
		this.currentGroup = null;
		this.lastRow = null;

	}

	/**
	 * Exclusion is tested first; the group checks after it can only clear the flag, never set it.
	 */
	boolean isAvailable(RowInfo row) {
		if(bypassed) {
			return true;
		}
                
		// remove excluded object
		available = available && !excludedIds.contains(new Integer(row.rowSeq)); 
		if (!available)
			excludedIds.remove(new Integer(row.rowSeq));
		applyGroupSecurity(row);
		
		checkGroupState(row);		
		return available;
	}
	
	boolean isEnabled(){
		if(bypassed) {
			return true;
		}
		
		return super.isEnabled();
		
	}

	void addRow(RowInfo row) {
		// A header row with sequence 0, or any non-header row, ends the header phase.
		if (!(row.rowObject instanceof JetRptTableHeader) || row.rowSeq == 0 ) {
			inHeader = false;
        }
		
		this.lastRow = row;
		this.currentGroup = row.groupInfo;
		// These checks run on the row just placed, so a failure rejects the rows that follow.
		checkFlags(row);
	}

	void reset(Object properties) {
		available = true;
		inHeader = true;
	}
	
    /**
     * Only the first child group is consulted; if it reports security, the header row loses its
     * repeat sign.
     */
    private void applyGroupSecurity(RowInfo row) {
        if (row.rowObject instanceof JetRptTableGroupHeader) {
            List children = row.groupInfo.children;
            if (children.isEmpty()) {
                return;
            }
            
            JetRptTableGroup group = (JetRptTableGroup) ((TableGroupInfo) children.get(0)).reportObject;
            if (group.isSecurity()) {
                clearRepeatSign(row);
            }
            
        }
    }
	
	private void checkFlags(RowInfo row) {
		checkEndRow(row);
		checkSpecialRows(row);
	}
	
	/**
	 * Check if rows in same group are available.
	 */
	private void checkGroupState(RowInfo row) {
        
		checkStartRow(row);
		checkDetailRow(row);
		
		return;
	}

	
	private void checkStartRow(RowInfo row) {
		if (inHeader)
			return;
		// Only the group's first row is tested, and a non-null grant rejects it.
		if (row.rowSeq != row.groupInfo.startRow)
			return;
					
		if (row.groupInfo.getGrant() != null) {
			available = false;
            
		}
	}

	private void checkDetailRow(RowInfo row) {
		if (row.rowSeq != row.groupInfo.detailRow || inHeader)
			return;
		// A detail row outside the header phase is rejected unless its group cascades.
		if (row.groupInfo.getCascade()) {			
			return;
		}
		available = false;
	}
    
	public String getAUL() {
		if(bypassed) {
			return null;
		}
    	
		if(lastRow == null) {
            return null;
        }
		// A non-cascading group in the chain yields the fixed marker; otherwise the grants are
		// joined.
		if (hasNonCascadeGroup()) {
			return "@@%%$$$";
		} else {
			return joinGrants();
		}
	}
	
	/**
	 * Walks from the current group toward the root and stops at the first non-cascading group. If
	 * that group is the current one and the last row is not a detail row, it does not count.
	 */
	private boolean hasNonCascadeGroup() {
		boolean hasNonCascadeGroup = false;
		TableGroupInfo group = currentGroup;
		while (group != null) {
			if (!group.getCascade()) {
				hasNonCascadeGroup = true;
				break;
			}
			group = group.parent;
		}
				
		if (group == currentGroup) {
			if (hasNonCascadeGroup) {
				if (!(lastRow.rowObject instanceof JetRptTableDetail))  {
					hasNonCascadeGroup = false;
				}
			}
            
		}
		
		return hasNonCascadeGroup;		
	}

	/**
	 * Collects non-empty grants from the innermost group outward, each followed by "|". For
	 * example, inner "A" and outer "B" give "A|B". If no group has a grant, it returns null.
	 */
	private String joinGrants() {
		StringBuffer bufKeyOfGroup = new StringBuffer();
		TableGroupInfo group = currentGroup;
		
		while (group != null) {
			String grant = group.getGrant();
			if(grant != null && !grant.equals(""))
				bufKeyOfGroup.append(grant + "|");			
			group = group.parent;
		}

		if (bufKeyOfGroup.length() != 0) {
			bufKeyOfGroup.deleteCharAt(bufKeyOfGroup.length() - 1);
			return bufKeyOfGroup.toString();
		} else
			return null;
	}

	private void checkEndRow(RowInfo row) {
        String grant = row.groupInfo.getGrant();
        
		// endRow is one past the footer, so this is the group's last row.
		if (row.rowSeq != row.groupInfo.endRow - 1)
			return;
					
		if (grant != null)
		{	available = false;
		}
    }
    
	private void checkSpecialRows(RowInfo row) {
		// Matches the row before the header, the last row, and the row before the detail row;
		// non-cascading groups reject here.
		if (row.rowSeq == row.groupInfo.headerRow - 1 ||
			row.rowSeq == row.groupInfo.endRow - 1	||
			row.rowSeq == row.groupInfo.detailRow - 1) 
		{

			if (row.groupInfo.getCascade())
				return;
			
			clearRepeatSign(row);
			available = false;
		}
		return;
	}
    
	private void clearRepeatSign(RowInfo row) {
		if (row.repeatSign != null) {
			// Overwrites the value that applyRepeatSigns sets to detailRow.
			row.repeatSign.value = Integer.MIN_VALUE;
        }
		return;
	}

	/**
	 * The rows themselves are not checked; this only reports the current flag.
	 */
	boolean isAvailable(List rows) {
		if(bypassed) {
			return true;
		}

		return available;
	}

	void addRows(List rows) {
		// Only the last row is recorded, so group tracking and the boundary checks see it alone.
		addRow((RowInfo)rows.get(rows.size() - 1));
	}
}
