/*
 * Root of one crosstab header tree: it holds every header definition and the record column
 * indexes, and buildTree threads one record through the levels, creating missing nodes. The index
 * and default arrays have to be set through the setters before buildTree runs on a tree with
 * header definitions.
 */
package jet.crosstab;

import jet.util.DbRecordable;

public class CTRoot extends CTNode
{
    CTCrossTabDef crossTabDef;
    /**
     * hdrDefs[k] orders the children at layer k+1: the root takes hdrDefs[0], each new node at
     * layer i takes hdrDefs[i], and leaves get null.
     */
    CTHdrDef[] hdrDefs;

    boolean isXHeader;
	private int[] hdrRMIndex;
	private int[] hdrSortRMIndex;
	private int[][][] colBindValueIndex;
	private int[][][] rowBindValueIndex;
    private Object[][][] colDefaultValues;
    private Object[][][] rowDefaultValues;
    
    
	/**
	 * A root has no key or parent; with no header definitions it also has no hdrDef.
	 */
	public CTRoot(CTCrossTabDef crossTabDef, CTHdrDef[] hdrDefs, boolean isXHeader)
	{
		super(null, null, (hdrDefs.length == 0) ? null : hdrDefs[0], null);
		
		this.crossTabDef = crossTabDef;
        this.hdrDefs = hdrDefs;
        this.isXHeader = isXHeader;
    }

	// Adds the path of the given record to the tree and returns its leaf node.
    CTNode buildTree(DbRecordable recordable, CTNode[] crossTabNodes, boolean isRow)
    {
        // crossTabNodes receives the path, the root at 0 and the layer-i node at i, so it needs
        // hdrDefs.length + 1 slots.
        crossTabNodes[0] = this;

        CTNode curNode = this;
        
		if(hdrDefs.length == 0){
			return this;
		}

        // Level i takes its key from hdrRMIndex[i-1] and, unless hdrSortRMIndex[i-1] is -1, an
        // upper key from hdrSortRMIndex[i-1]; bind indexes and defaults come from index i, column
        // or row by isRow. With two definitions, i = 1 makes the layer-1 node and the step below
        // adds the layer-2 leaf.
        for(int i = 1; i < hdrDefs.length; i++){
            curNode = curNode.findOrAddChild(recordable.getValue(hdrRMIndex[i-1]), 
					hdrSortRMIndex[i-1] == -1 ? null : recordable.getValue(hdrSortRMIndex[i-1]), 
					recordable, !isRow ? colBindValueIndex[i] : rowBindValueIndex[i], 
					!isRow ? colDefaultValues[i] : rowDefaultValues[i], hdrDefs[i], hdrDefs[i-1], isRow);
            
            crossTabNodes[i] = curNode;
        }

        // The last level gets a null hdrDef, since leaves have no children to order.
        crossTabNodes[hdrDefs.length] =
				curNode.findOrAddChild(recordable.getValue(hdrRMIndex[hdrDefs.length - 1]),
						hdrSortRMIndex[hdrDefs.length - 1] == -1 ? null : recordable.getValue(hdrSortRMIndex[hdrDefs.length - 1]),
						recordable, !isRow ? colBindValueIndex[hdrDefs.length] : rowBindValueIndex[hdrDefs.length], 
						!isRow ? colDefaultValues[hdrDefs.length] : rowDefaultValues[hdrDefs.length], null, hdrDefs[hdrDefs.length - 1], isRow);


        return crossTabNodes[hdrDefs.length];
    }

    /**
     * Picks the X or Y total text of the crosstab by which axis this tree heads.
     */
    public Object getTotalDesc()
    {
		if(isXHeader)
		{
            return crossTabDef.getXTotalDesc();
        }
		else
		{
            return crossTabDef.getYTotalDesc();
        }
    }

	public void setHdrRMIndex(int[] hdrRMIndex)
	{
		this.hdrRMIndex = hdrRMIndex;
	}

	public void setHdrSortRMIndex(int[] hdrSortRMIndex)
	{
		this.hdrSortRMIndex = hdrSortRMIndex;
	}

	public void setColBindValueRMIndex(int[][][] colBindValueIndex)
	{
		this.colBindValueIndex = colBindValueIndex;
	}

    public void setRowBindValueRMIndex(int[][][] rowBindValueIndex)
	{
		this.rowBindValueIndex = rowBindValueIndex;
	}
	
	public void setColDefaultValues(Object[][][] colDefaultValues) {
		this.colDefaultValues = colDefaultValues;
	}
	
	public void setRowDefaultValues(Object[][][] rowDefaultValues) {
		this.rowDefaultValues = rowDefaultValues;
	}
	
	public Object[][][] getColDefaultValues(){
		return this.colDefaultValues;
	}
	
	public int[][][] getColBindValueRMIndex() {
		return this.colBindValueIndex;
	}
}
