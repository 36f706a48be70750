/*
 * Builds and walks an ordered tree of crosstab header values: each node holds one key, and its
 * children are sorted by the node's header definition order, or kept in arrival order for order 3.
 * The path from the root gives a node's key list, depth and child-index coordinates.
 * findOrAddChild finds a child through containsKey or containsKeyInRange, which leave the match or
 * insertion position in the shared foundIndex field for the caller to use at once. traverse walks
 * the tree without recursion, preorder for rows and postorder for columns, and hands nodes to
 * processNode, which either pairs nodes of two trees to feed CTGroup measures or fills a header
 * cell table. Path, keys, coordinates and descendant counts are computed once and cached.
 */
package jet.crosstab;

import guitools.toolkit.Unit;

import java.util.Stack;
import java.util.Vector;

import jet.connect.DbNumber;
import jet.util.Counter;
import jet.util.DbRecordable;
import jet.util.DbValueable;
import jet.util.IntKeyHashtable;
import jet.util.IntStack;
import jet.util.LongKeyHashtable;

public class CTNode
{
    DbValueable key ;
    /**
     * Optional secondary value: when set on new children, siblings are matched by key with a
     * linear scan but placed by binary search on upperKey.
     */
    DbValueable upperKey = null;
    private Object[] colBindValues = null;
    private Object[] rowBindValues = null;
    CTNode parent ;
    /**
     * Created lazily; kept in the order hdrDef.getOrder() asks for when children are added through
     * findOrAddChild.
     */
    Vector children ;
    /**
     * Its order governs how this node's children are sorted, not where this node sits among its
     * siblings.
     */
    CTHdrDef hdrDef ;
    
    /**
     * When measureTitleFirst is set, traverse (on the root) and getNodeList repeat their output
     * measureNum times, once per measure.
     */
    private int measureNum;
    private boolean measureTitleFirst;
    
    /**
     * Number of descendants, excluding this node; -1 means not yet computed.
     */
    private int cachedNodeCount = -1;
    /**
     * Length of colBindValues; COL_BIND_WIDTH is the slot holding the per-column width array.
     */
    public static final int NUM_OF_COL_BIND_VALUES = 1;
	/**预留，行数字绑定*/
	public static final int NUM_OF_ROW_BIND_VALUES = 0;
	public static final int COL_BIND_WIDTH = 0;
	
	/**
	 * Traversal order codes: PREORDER calls only onEnter, ENDORDER only processNode, BOTHORDER
	 * both. ENDORDER also serves as the processNode action that feeds measures.
	 */
	public static final int PREORDER = -1;
	public static final int ENDORDER = 1;
	public static final int BOTHORDER = 0;
	
	/**
	 * Maps the codes -1, 1 and 2 to boxed Integer values.
	 */
	static IntKeyHashtable intValues = new IntKeyHashtable();

	static
	{
		intValues.put(ENDORDER, new Integer(ENDORDER));
		intValues.put(2, new Integer(2));
		intValues.put(PREORDER, new Integer(PREORDER));
	}

	/**
	 * Stores clones of key and upperKey rather than the passed objects; a null key, as the root
	 * has, stays null.
	 */
	public CTNode(DbValueable key, DbValueable upperKey, CTHdrDef hdrDef, CTNode parent)
	{
		if(key != null){
			this.key = (DbValueable)key.clone();
		}
		this.hdrDef = hdrDef;
		this.parent = parent;
		if(upperKey != null) this.upperKey = (DbValueable)upperKey.clone();
	}

    /**
     * Returns the child matching key, inserting a new one at the position found by the search when
     * none matches. The search helpers set foundIndex, which both the insertion and the final
     * elementAt read, so no other search may run in between. A new node gets the hdrDef passed in,
     * which is the next level's, and column bind values when a record is given.
     */
    CTNode findOrAddChild(DbValueable key, DbValueable upperKey,DbRecordable recordable, int[][] indexes, Object[][] defaults, CTHdrDef hdrDef, CTHdrDef parentHdrDef, boolean isRow)
    {
        if(children == null){
            children = new Vector();
        }
        
        boolean notcontains = false;
        if(upperKey == null) notcontains = !containsKey(key);
        else notcontains = !containsKeyInRange(key, upperKey);
        
        if(notcontains){
			CTNode node = new CTNode(key, upperKey, hdrDef, this);
            
            if (recordable != null){
                if(!isRow) node.setColBindValues(recordable, indexes, defaults);
                else node.setRowBindValues(recordable, indexes, defaults);
            }
            	
            children.insertElementAt(node,foundIndex);
        }

        return (CTNode) children.elementAt(foundIndex);
    }
    
    public final boolean isLeaf() {
        // The root is never a leaf, even without children.
        return getLayer() > 0 && (children==null || children.size() == 0);
    }

    public final boolean isRoot() {
        return getLayer() == 0;
    }

    public Object getTotalDesc()
    {
        return hdrDef.getTotalDesc();
    }

    /**
     * Output of containsKey and containsKeyInRange: the matching child index, or the index at
     * which a missing key belongs.
     */
    private int foundIndex;

	/**
	 * Binary search over children sorted ascending (order 0) or descending (order 1); for order 3
	 * a linear scan. Example, ascending keys 10, 20, 30 and key 25: mid 1 finds 25 > 20 so low
	 * becomes 2; mid 2 finds 25 < 30 with foundIndex equal to low, so it stops not found at 2, and
	 * inserting there gives 10, 20, 25, 30.
	 */
	private boolean containsKey(DbValueable key)
	{
		foundIndex = 0;
        if(children.size()==0)
        {
            return false;
        }

        int order = hdrDef.getOrder();
        if(order == 3){
            // custom order: children are not sorted, search linearly
            int sz = children.size();
            while(foundIndex < sz){
                if(childAt(foundIndex).key.compareTo(key) == 0) return true;
                foundIndex ++;
            }
            return false;
        }

        int low = 0;
        int high = children.size() - 1;
        boolean notFound = false;
        while(true){
            foundIndex = (low + high)/2;
            int compareResult = key.compareTo(childAt(foundIndex).key);

            if(compareResult == 0){
                break;
            }
            // Going left means the key sorts before the middle child: smaller when ascending,
            // larger when descending.
            if(order == 0 && compareResult == -1
                    ||order == 1 && compareResult == 1)
            {
                if(foundIndex != low)
                {
                    high = foundIndex - 1;
                }
                else
                {
                    notFound = true;
                    break;
                }
            }
            else
            {
                if(foundIndex != high)
                {
                    low = foundIndex + 1;
                }
                else
                {
                    notFound = true;
                    // The key sorts after the last candidate, so it belongs one past it; key 35 in
                    // the example above gives index 3, the end.
                    foundIndex++;
                    break;
                }
            }
        }
        if(notFound)
        return false;
        else return true;
    }

	/**
	 * Matches by key with a linear scan, since siblings placed by upperKey need not be sorted by
	 * key. When no key matches, a binary search on upperKey picks the insertion index as
	 * containsKey does; an equal upperKey stops at that child, so the new node goes before it.
	 */
	private boolean containsKeyInRange (DbValueable key, DbValueable upperKey)
	{
		foundIndex = 0;
        if(children.size()==0)
        {
            return false;
        }

        int sz = children.size();
        while(foundIndex < sz){
            if(childAt(foundIndex).key.compareTo(key) == 0) return true;
            foundIndex ++;
        }

        int order = hdrDef.getOrder();
        // Custom order keeps arrival order: after the scan foundIndex equals the size, so the new
        // node is appended.
        if(order == 3){
            return false;
        }

        // not found: locate the insertion position by the upper key
        int low = 0;
        int high = children.size() - 1;
        boolean notFound = false;
        while(true){
            foundIndex = (low + high)/2;
            int compareResult = upperKey.compareTo(childAt(foundIndex).upperKey);

            if(compareResult == 0){
                return false;
            }
            if(order == 0 && compareResult == -1
                    ||order == 1 && compareResult == 1)
            {
                if(foundIndex != low)
                {
                    high = foundIndex - 1;
                }
                else
                {
                    notFound = true;
                    break;
                }
            }
            else
            {
                if(foundIndex != high)
                {
                    low = foundIndex + 1;
                }
                else
                {
                    notFound = true;
                    foundIndex++;
                    break;
                }
            }
        }
        if(notFound)
        return false;
        else return true;
	}

    public final CTNode childAt(int i)
    {
        return (CTNode) children.elementAt(i);
    }

    public final int getChildrenSize()
    {
		return children == null ? 0 : children.size();
    }

    /**
     * Renders the key path, e.g. Root->A->B for a node two levels down.
     */
    public String toString(){
        DbValueable[] keys = getKeys();
        StringBuffer buf = new StringBuffer("Root");

        for(int i = 0; i < keys.length; i++){
            buf.append("->").append(keys[i]);
        }
        return buf.toString();
    }



    private DbValueable[] keys;

    /**
     * Keys along the path from the first level to this node, so its length is the node's depth.
     */
    public DbValueable[] getKeys()
    {
        if(keys == null){
            //path[0] = root, not including it.
            Vector path = getPath();
            int sz = path.size() - 1;
            keys = new DbValueable[sz];

            for(int i=0; i< sz; i++){
                keys[i] = ((CTNode) path.elementAt(i+1)).key;
            }
        }

        return keys;
    }

    private int[] coord;

    /**
     * For each step of the path, the child's index within its parent, found through indexOf.
     * Computed once, so it reflects sibling positions at the first call; siblings inserted later
     * do not update it.
     */
    public int[] getCoord()
    {
        if(coord == null){
            //path[0] = root, not including it.
            Vector path = getPath();
            int sz = path.size() - 1;
            coord = new int [sz];

            for(int i=0; i< sz; i++){
                coord[i] = ((CTNode) path.elementAt(i)).indexOf((CTNode)path.elementAt(i+1));
            }
        }

        return coord;
    }
    /**
     * 0 for the root, 1 for its children, and so on.
     */
    public final int getLayer()
    {
        return getKeys().length;
        //if used this method very more frequently, I need to cache it.
    }

    private Vector path;

    /**
     * Follows parent links up, inserting each at the front, so the root comes first and this node
     * last.
     */
    public Vector getPath()
    {
        if(path == null){
            path = new Vector();
            CTNode p = this;
            do{
                path.insertElementAt(p, 0);
            }while((p = p.parent) != null);
        }

        return path;
    }

    /**
     * Locates the child by searching its key with containsKey, so it depends on the children being
     * in the order that search expects; throws RuntimeException if the key is absent.
     */
    public int indexOf(CTNode tarNode)
    {
        if(!containsKey(tarNode.key)) throw new RuntimeException();

        return foundIndex;
    }


    /**
     * Iterative depth-first walk with explicit node and index stacks. order selects the callbacks:
     * onEnter when order <= 0, processNode when order >= 0. On the root with measureTitleFirst the
     * whole walk runs measureNum times.
     */
    void traverse(int order, int action, Stack params, boolean isRow) {
    	if (isRow) {
    		int m = 1;
        	if (measureTitleFirst && isRoot()) {
        		m = measureNum;
        	}
			// num is restored from tempNum when each pass ends, so the for loop counts passes.
			for (int num = 0,tempNum,tempNode; num < m; num++) {
				tempNum = num;
				tempNode = num;
				CTNode curNode;
				Stack nodeStack = new Stack();        
		        IntStack indexStack = new IntStack();
		        curNode = this;
		        boolean isLeaf;
		        int idx = 0;
		        while (true) {
		        	// Fires once at the start of each pass after the first: it resets to this node
		        	// and moves num past tempNode so the test fails for the rest of the pass.
		        	if (num > 0 && num == tempNode) {
		        		curNode = this;
		        		idx = 0;
		        		num = tempNum;
		        		num++;
		        	}
		            // In the row walk a node is handled when first reached (idx 0), before any
		            // child: preorder.
		            isLeaf = (idx == 0);
		            if (isLeaf) {
		                if (order <= 0)
		                	curNode.onEnter(action, params, isRow);
		                if (order >= 0) 
		                	curNode.processNode(action, params, isRow);
		            }
		
		            // Descend into the child at idx, remembering where to resume; otherwise go
		            // back to the parent and advance to its next child. An empty stack means the
		            // walk is done.
		            if (curNode.children != null && idx < curNode.children.size()) {
		                nodeStack.push(curNode);
		                indexStack.push(idx);
		                curNode = curNode.childAt(idx);
		                idx = 0;
		            } else {
		                if (nodeStack.size() == 0) {
		                    num = tempNum;
		                    break;
		                }
		                curNode = (CTNode) nodeStack.pop();
		                idx = indexStack.pop();
		                idx++;
		            }
		        }
			}
        } else {
        	 int m = 1;
         	if (measureTitleFirst && isRoot()) {
         		m = measureNum;
         	}
 			for (int num = 0,tempNum,tempNode; num < m; num++) {
 				tempNum = num;
 				tempNode = num;
 		CTNode curNode;
		Stack nodeStack = new Stack();        
        IntStack indexStack = new IntStack();
        curNode = this;
        boolean isLeaf;
        int idx = 0;
        while (true) {
        	 if (num > 0 && num == tempNode) {
        		curNode = this;
         		idx = 0;
         		num = tempNum;
         		num++;
         	}
            // In the column walk a node is handled once all its children are done: postorder, so
            // the start node comes last. onEnter runs on each child as it is entered, never on the
            // start node.
            isLeaf = curNode.children == null || idx >= curNode.children.size();
            if (!isLeaf) {
                nodeStack.push(curNode);
                indexStack.push(idx);
                curNode = curNode.childAt(idx);
                idx = 0;
                if (order <= 0)
                	curNode.onEnter(action, params, false);	//默认false
            } else {
                if (order >=0 ){
                	curNode.processNode(action, params, false);
                }
                if (nodeStack.size() == 0) {
                    num = tempNum;
                    break;
                }
                curNode = (CTNode) nodeStack.pop();
                idx = indexStack.pop();
                idx++;
            }
        }
 		}
    }
    }

    private void onEnter(int action, Stack params,boolean isRow) {
    }

    /**
     * Action ENDORDER pairs nodes of two trees through the params stack, whose top is a Boolean
     * flag; action 2 fills header cells. Other actions do nothing.
     */
    private void processNode(int action, Stack params,boolean isRow) {
        switch (action) {

            case CTNode.ENDORDER:
                // Flag true marks an outer node. Below the popped flag, top down: the order for
                // the inner walk, isCol, the group table, the inner start node and the total
                // measure count. The node pushes itself and FALSE, walks the inner tree, then pops
                // both and pushes TRUE back so the next outer node finds the flag.
                if (((Boolean)params.pop()).booleanValue()) {
            		Integer mea = (Integer)params.elementAt(params.size() - 1);
            		Boolean isCol = (Boolean)params.elementAt(params.size() - 2);
            	    LongKeyHashtable groups = (LongKeyHashtable)params.elementAt(params.size() - 3);
            		CTNode rowStartNode = (CTNode)params.elementAt(params.size() - 4);
            	  
            		Integer totalMeasureCount = (Integer)params.elementAt(params.size() - 5);
                    params.push(this);
           		    params.push(Boolean.FALSE);

                    rowStartNode.traverse(mea.intValue(),action, params, false);
                
                    params.pop();
                    params.pop();
                    params.push(Boolean.TRUE);
                    break;
                }
           
        		// Flag false marks an inner node. The outer node now sits on top, above the order,
        		// isCol, groups, the inner start node and the measure count. isCol decides which
        		// node goes first to CTGroup.getGroupKey; a missing group is skipped. FALSE is
        		// pushed back for the next inner node.
        		CTNode rowStartNode = (CTNode)params.elementAt(params.size() - 1);
        		Integer mea = (Integer)params.elementAt(params.size() - 2);
        		Boolean isCol = (Boolean)params.elementAt(params.size() - 3);
        	    LongKeyHashtable groups = (LongKeyHashtable)params.elementAt(params.size() - 4);
        		CTNode startNode = (CTNode)params.elementAt(params.size() - 5);
        		Integer totalMeasureCount = (Integer)params.elementAt(params.size() - 6);
        		CTGroup group = null;
        		if(isCol){
        			group = (CTGroup)groups.get(CTGroup.getGroupKey(rowStartNode, this));
        			//root if the max layer Node not exits in table
        		}else{
        			group = (CTGroup)groups.get(CTGroup.getGroupKey(this, rowStartNode));
        			//root if the max layer Node not exits in table
        		}
        		if(group != null)
        			group.processMeasure(totalMeasureCount.intValue(),params);
        		params.push(Boolean.FALSE);
                break;

            case 2:
                // build the header cells: params hold the cell table, a counter and the node array
                CTHdrCell[][] cells = (CTHdrCell[][])params.elementAt(0);
                Counter counter = (Counter)params.elementAt(1);
                CTNode[] nodes = (CTNode[])params.elementAt(2);
                // count is this node's position in the walk.
                int count = counter.getCount();
                if(isRoot()){
                    cells[0][count] = new CTHdrCell(this, false);
                }else if(isLeaf()){
                    cells[getLayer() - 1][count] = new CTHdrCell(this, true);
                }else if(isRow){
                    cells[getLayer() - 1][count] = new CTHdrCell(this, true);
                    cells[getLayer()][count] = new CTHdrCell(this, false);
                }else{
                    // Column walks are postorder, so this node's subtree fills the
                    // getCumulativeCount() positions just before it. Example: two leaf children at
                    // 5 and 6 put the parent at 7, its cell in row layer-1 at column 5 and its
                    // cell in row layer at column 7.
                    cells[getLayer() - 1][count - getCumulativeCount()] = new CTHdrCell(this, true);
                    cells[getLayer()][count] = new CTHdrCell(this, false);
                }
                nodes[count] = this;
                counter.increase();
                break;

        }
    }
    
    /**
     * Size of the subtree including this node.
     */
    public final int getNumOfNodes()
    {
        if(cachedNodeCount == -1){
            computeNumOfNodes();
        }

        return cachedNodeCount + 1;
    }
    
    /**
     * Descendants only. Both counts are cached after the first call and are not reset when
     * children are added later.
     */
    final int getCumulativeCount()
    {
        if(cachedNodeCount == -1){
            computeNumOfNodes();
        }

        return cachedNodeCount;
    }
    
    /**
     * Sums each child's subtree size, so every level below computes and caches its own count.
     */
    void computeNumOfNodes()
    {   cachedNodeCount = 0;
        if(children == null){
            return;
        }
		for (int i = 0; i < children.size(); i++)
		{
			cachedNodeCount += ((CTNode)children.elementAt(i)).getNumOfNodes();
        }
    }

    public Object[] getColBindValues(){
        return colBindValues;
    }

    public Object[] getRowBindValues(){
        return rowBindValues;
    }
    
    /**
     * Lists the subtree in the order traverse visits it: preorder for rows, postorder for columns.
     * With measureTitleFirst the list appears measureNum times; a measureNum of 0 or 1 leaves one
     * copy.
     */
    public Vector getNodeList(boolean isRow){
    	Vector vec = new Vector();
    	
    		if(isRow) vec.addElement(this);
    	//递归遍历树，获得结点列表
		if(children != null && children.size() != 0) {
	    	for(int i=0; i<children.size(); i++){
	    	    ((CTNode)children.elementAt(i)).collectNodes(vec, isRow);
	    	}
		}
    	if(!isRow) vec.addElement(this);

    	if (measureTitleFirst) {
        	Vector v = (Vector)vec.clone();
            for (int j = 0; j < measureNum - 1; j++) {
            	vec.addAll(v);
            }
            return vec;
    	}
    	
        return vec;
    }
    
    private void collectNodes(Vector vec, boolean isRow){
    	
		if(isRow) vec.addElement(this);
    	if(children != null && children.size() != 0) {
	    	for(int i=0; i<children.size(); i++){
	    	    ((CTNode)children.elementAt(i)).collectNodes(vec, isRow);
	    	}
    	}
    	
    	if(!isRow) vec.addElement(this);
    }

    /**
     * For each bound column j, indexes[j][0] is the record column holding its width, or -1 for
     * none. A usable value is read as a DbNumber in inches and converted with
     * Unit.convertInchToUnit; otherwise defaults[j][COL_BIND_WIDTH] is used.
     */
    public void setColBindValues(DbRecordable recordable,int[][] indexes, Object[][] defaults){
        /**initialize colBindValues*/
        colBindValues = new Object[NUM_OF_COL_BIND_VALUES];
        int width = indexes.length;
        int[] tmpBindValues = new int[width];

        for (int j = 0;j < width; j ++)
		{
            if (indexes[j][0]==-1)
			{
                tmpBindValues[j] = ((Integer)defaults[j][COL_BIND_WIDTH]).intValue();
            }
            else{
                DbNumber db = (DbNumber)recordable.getValue(indexes[j][0]);
                // an empty or negative bound width falls back to the default width
                if(db.isNull() || db.doubleValue()<0){
               	 tmpBindValues[j] = ((Integer)defaults[j][COL_BIND_WIDTH]).intValue();
               }else{
                   double colWidth = db.doubleValue();
                   tmpBindValues[j] = Unit.convertInchToUnit(colWidth);
               }
            }
        }

        colBindValues[COL_BIND_WIDTH] = tmpBindValues;
    }
    
    
    /**
     * Sets the colBindValues from the default values only.
     */
    public void setColBindValues(Object[][] defaults) {
    	colBindValues = new Object[NUM_OF_COL_BIND_VALUES];
        int width = defaults.length;
        int[] tmpBindValues = new int[width];
        
        for (int j = 0;j < width; j ++){
            tmpBindValues[j] = ((Integer)defaults[j][COL_BIND_WIDTH]).intValue();
        }
        colBindValues[COL_BIND_WIDTH] = tmpBindValues;
	}
    /**预留，行数字绑定*/
    public void setRowBindValues(DbRecordable recordable,int[][] indexes, Object[][] defaults){
    }

	public void dump()
	{
		traverse(CTNode.PREORDER,-1,null, false);
	}
	
	public void setMeasureNum(int num) {
		measureNum = num;
	}
	
	public void setMeasureTitleFirst(boolean b) {
		measureTitleFirst = b;
	}

	/**
	 * Appends at the end without the sorted placement findOrAddChild performs, and leaves
	 * foundIndex unchanged.
	 */
	public void addChild(CTNode n) {
		if (children == null)
			children = new Vector();
		children.add(n);
	}
}
