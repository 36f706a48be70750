package jet.table;

import java.util.ArrayList;
import java.util.List;

import jet.connect.DbBit;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;

/**
 * This class is contains JetRptTableGroup information at page breaking 
 *
 */
public class TableGroupInfo {

	Group group;
	JetRptObject reportObject;
	int startRow; // Start position.
	int headerRow; // Start position of header row of a JetRptTableGroup.
	int detailRow; // Start position of detail row of a JetRptTableGroup.
	int endRow; // End position (actual...it is endRow +1) of footer row of a JetRptTableGroup.
	int index;
	List repeatSigns;
	
	TableGroupInfo parent;
	List children;

	private boolean keepTogether;

	/**
	 * Constructor
	 * 
	 * @param group
	 * @param reportObject
	 */
	public TableGroupInfo(Group group, JetRptObject reportObject ) {
		keepTogether = true;
		this.group = group;
		this.reportObject = reportObject;
		this.repeatSigns = new ArrayList();
		this.children = new ArrayList();
		this.parent = null;

	}

	void add(TableGroupInfo child) {
		children.add(child);
		child.parent = this;
	}
	
	void init() {
		
	}

	/**
	 * Every repeat sign of this group points at its detail row start.
	 */
	void applyRepeatSigns() {
		for (int i = 0; i < repeatSigns.size(); i++)
			((RepeatSign) repeatSigns.get(i)).value = detailRow;
		return;
	}

    /** This function refreshes data, in order to keep it updated before getting cascade setting*/ 
    public boolean getCascade() {
        // A root group (no parent) always cascades. getGrant returns null for it.
        if (this.parent == null)
            return true;
	    
        JetRptGroupPanel groupPanel = (JetRptGroupPanel) this.reportObject;
        boolean cascade = true;
        
        if (groupPanel.isSecurity()) {
            if (groupPanel.cascade.isChangeByOther()) {
                String dbCascade = ((String) groupPanel.cascade.getChangeByObject()).toUpperCase();
                // The field is read from the group's first available record, refreshed first so
                // the value is current.
                JRecord record = this.group.peekFirstRecord(0);
                this.group.peekFirstAvailRecord(record); 
                record.refresh(false);
                
                try {
                    DbBit dbBit = (DbBit) record.getCell(dbCascade);
                    cascade = dbBit.get();
                } catch (NullPointerException e) {
                    cascade = true;
                }
            } else {
                cascade = groupPanel.cascade.get();
            }
        } 
        
        return cascade;
    }

	public void setUseKeepTogether(boolean on) {
		keepTogether = on;
	}

	/*
	 * Returns the grant of this group; if the grant is bound to a field,
	 * the field value of the current record is used.
	 */
	public String getGrant() {
		if (this.parent == null)
			return null;

		String grant = null;
		JetRptGroupPanel groupPanel = (JetRptGroupPanel) this.reportObject;

		if (groupPanel.isSecurity())
		{	
			if (groupPanel.grant.isChangeByOther()) {
				String grantFieldName = ((String) groupPanel.grant.getChangeByObject()).toUpperCase();
				JRecord record = this.group.peekFirstRecord(0);
				this.group.peekFirstAvailRecord(record);
				record.refresh(false);
				
				try {
					grant = record.getCell(grantFieldName).toString();
				} catch (NullPointerException e) {
					// A missing cell makes the field name itself the grant.
					grant = grantFieldName;
				}
			} else {
				grant = groupPanel.grant.get();
			}
			
		}
		return grant;		
	}
    
    public int length() {
        // endRow is exclusive. For example startRow 3 and endRow 8 give 5 rows.
        return endRow - startRow;
    }
	
	public boolean isKeepTogether() {
		// The root group is never kept together. Otherwise both the local flag and the panel
		// setting must be on.
		return keepTogether && this.parent != null && ((JetRptGroupPanel) reportObject).keepGroupTogether.get();
	}
	
}
