/*
 * Root node of a business-logic tree. It is a Category with no BL parent, and the owning query is
 * kept as its Jet parent. get resolves dot-separated qualified names to nodes, and addNode,
 * removeNode and isUsedName all go through it. getNewNode builds nodes by type constant and gives
 * each a name that is unique in a target container. addNode then dispatches on the parent's and
 * the child's types to the right add method. The hierarchy container is found among the children,
 * or created on first use, and cached in a field that isSimilar compares.
 */
package jet.universe.businesslogic.impl;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.universe.businesslogic.Attachable;
import jet.universe.businesslogic.BLContainer;
import jet.universe.businesslogic.BLDupleNameException;
import jet.universe.businesslogic.BLIlegalNameException;
import jet.universe.businesslogic.BLNoSuchElementException;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.CategoryInfo;
import jet.universe.businesslogic.DetailInformation;
import jet.universe.businesslogic.DimensionInfo;
import jet.universe.businesslogic.FilterInfo;
import jet.universe.businesslogic.HierarchyContainer;
import jet.universe.businesslogic.HierarchyInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.MeasureInfo;

public class BusinessLogic extends Category implements JBusinessLogic
{
	public BusinessLogic()
	{
		setElementType(BLNode.BUSINESSLOGIC);
		// Exceptions from setting the default name are printed and construction continues.
		try {
			setName("NewBusinessLogic");
		} catch (BLDupleNameException e) {
			e.printStackTrace();
		} catch (BLIlegalNameException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Cached hierarchy container, null until getHierarchyContainer first runs. isSimilar reads
	 * this field directly.
	 */
	HierarchyContainer hierarchyContainer = null;
	public HierarchyContainer getHierarchyContainer()
	{
		if(hierarchyContainer==null)
		{
			// Every child is scanned; if several are hierarchy containers, the last one found is
			// kept.
			for (BLNode node : (Vector<BLNode>) this.getChildren())
			{
				if(node.getElementType()==BLNode.HIERRACHYCONTAINER)
				{
					this.hierarchyContainer = (HierarchyContainer)node;
				}
			}
			// If no container is found, one named Hierarchies is created and added as a child. If
			// naming or adding fails, the exception is printed and the container is still cached
			// and returned.
			if(hierarchyContainer ==null)
			{
				this.hierarchyContainer = new HierarchyContainerImpl();
				try {
					this.hierarchyContainer.setName("Hierarchies");
					addChild(this.hierarchyContainer);
				} catch (BLDupleNameException e) {
					e.printStackTrace();
				} catch (BLIlegalNameException e) {
					e.printStackTrace();
				}
			}
		}
		return hierarchyContainer;
	}
	/**
	 * The first segment must match this root's name, ignoring case; each later segment goes
	 * through getChildByName of the current container. Example: get("Sales") on root Sales returns
	 * this. get("Sales.Region") looks up Region. get("Other.Region") returns null, because j stays
	 * 0 while names.length is 2.
	 */
	public BLNode get(String elementQualifiiyName)
	{
		
		// \\x2E is the regex escape for a literal period; a plain "." would match any character.
		String[] names = elementQualifiiyName.split("\\x2E");
		BLNode current = this;
		int j=0;
		
		if (names[j].equalsIgnoreCase(this.getName()))
		{
			for(j=1; j< names.length; j++)
			{
				
				if (current instanceof BLContainer)
				{
					current = ((BLContainer) current).getChildByName(names[j]);
					if (current==null)
					{
						// The segment was not found, so j stays below names.length and the result
						// is null.
						break;
					}
				}
				else
				{
					// A non-container was reached while segments remain, so the path cannot
					// resolve.
					break;
				}
			}
		}
		// j equals names.length only when every segment was consumed.
		return (j==names.length)?current:null;
	}
	/**
	 * Creates a node for one of seven type constants without adding it anywhere. Any other type
	 * trips the assertion when assertions are enabled, and otherwise yields null.
	 */
	public BLNode getNewNode(int type)
	{
		BLNodeImpl result = null;
		switch (type) {
			case BLNode.BC_FILTER:
			    result = new BCFilter();
			    break;
			case BLNode.PREFILTER:
			    result = new Prefilter();
			    break;
			case BLNode.CATEGORY:
			    result = new Category();
			    break;
			case BLNode.DIMENSION:
			    result = new Dimension();
			    break;
			case BLNode.MEASURE:
			    result = new Measure();
			    break;
			case BLNode.DETAILINFO:
			    result = new DetailInfo();
			    break;
			case BLNode.HIERRACHY:
			    result = new Hierarchy();
			    break;
			default:
			    assert false : "Unknown BL Type:"+type;
		}
		return result;
	}
	/**
	 * Creates a typed node and names it, but does not add it to parent. Both filter types share
	 * the base name Filter.
	 */
	public BLNode getNewNode(BLContainer parent, int type)
	{
		BLNode result = getNewNode(type);
		if (result==null)
		{
			return null;
		}
		CategoryInfo c = null;
		DimensionInfo d=null;
		MeasureInfo m = null;
		HierarchyInfo h = null;
		FilterInfo f = null;
		DetailInformation di = null;
		String name = null;
		switch (result.getElementType()) {
			case BLNode.BC_FILTER:
			    f = (FilterInfo)result;
			    name="Filter";
			    break;
			case BLNode.PREFILTER:
			    f = (FilterInfo)result;
			    name="Filter";
			    break;
			case BLNode.CATEGORY:
			    c = (CategoryInfo)result;
			    name="Category";
			    break;
			case BLNode.DIMENSION:
				d = (DimensionInfo)result;
			    name="Dimension";
			    break;
			case BLNode.MEASURE:
			    m = (MeasureInfo)result;
			    name="Measure";
			    break;
			case BLNode.DETAILINFO:
			    di = (DetailInformation)result;
			    name="DetailInfo";
			    break;
			case BLNode.HIERRACHY:
			    h = (HierarchyInfo)result;
			    name="Hierarchy";
			    break;
			default:
			    assert false: "Unknown BL Type:"+type;
			    return null;
		}
		// Tries suffixes 1, 2, 3 and so on until parent reports the name unused. For example, if
		// Measure1 and Measure2 exist, the result is Measure3.
		int i=1;
		String finalName = name+i;
		while (parent.isUsedName(finalName))
		{
			finalName = name+(++i);
		}
		// Naming exceptions are printed and the node is still returned.
		try {
			result.setName(finalName);
		} catch (BLDupleNameException e) {
			e.printStackTrace();
		} catch (BLIlegalNameException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Dispatches on the parent's type. A business logic or category parent takes filters,
	 * categories, dimensions, measures and detail infos. A dimension or measure parent takes only
	 * detail infos. The hierarchy container takes only hierarchies. An unresolved path, a
	 * non-container or any other parent type throws. A child type the parent does not accept only
	 * trips an assertion.
	 */
	public BLNode addNode(String qualifiedName, BLNode newNode) throws BLDupleNameException, BLNoSuchElementException {
		BLNode parent = get(qualifiedName);
		if (parent==null)
		{
			throw new BLNoSuchElementException(qualifiedName);
		}
		else if (!(parent instanceof BLContainer))
		{
			throw new BLNoSuchElementException(qualifiedName);
		}
		int childType = newNode.getElementType();
		switch (parent.getElementType()) {
		case BLNode.BUSINESSLOGIC:
		case BLNode.CATEGORY:
			CategoryInfo parentCat = (CategoryInfo)parent;
			switch (childType) {
				// Filters always go to this root, even when the resolved parent is a nested
				// category. addBCFilter ignores the node if a BC filter already exists.
				case BLNode.BC_FILTER:
				    addBCFilter((FilterInfo)newNode);
				    break;
				case BLNode.CATEGORY:
					parentCat.addCategory((CategoryInfo)newNode);
				    break;
				case BLNode.DIMENSION:
					parentCat.addDimension((DimensionInfo)newNode);
				    break;
				case BLNode.MEASURE:
					parentCat.addMeasure((MeasureInfo)newNode);
				    break;
				case BLNode.DETAILINFO:
					parentCat.addDetailInformation((DetailInfo)newNode);
				    break;
				case BLNode.PREFILTER:
				    addPrefilter((FilterInfo)newNode);
				    break;
				default:
					assert false: "Can't add the node: "+newNode;
					break;
			}
			break;
		case BLNode.DIMENSION:
		case BLNode.MEASURE:
			Attachable parentAtt = (Attachable)parent;
			switch (childType) {
			case BLNode.DETAILINFO:
				parentAtt.addInfo((DetailInfo)newNode);
			    break;
			default:
				assert false: "The node "+newNode+" is not a detail info.";
			    break;
			}
			break;
		case BLNode.HIERRACHYCONTAINER:
			HierarchyContainer parentSet = (HierarchyContainer)parent;
			switch (childType) {
				case BLNode.HIERRACHY:
					parentSet.addHierarchy((HierarchyInfo)newNode);
			    break;
				default:
					assert false: "The node "+newNode+" is not a hierarchy.";
			    break;
			}
			break;
		default:
			throw new BLNoSuchElementException(qualifiedName);
		}
		return newNode;
	}
	/**
	 * Returns null when the path does not resolve. When the parent is a Category and the node is a
	 * dimension, Category.removeChildByName also removes it from hierarchies.
	 */
	public BLNode removeNode(String qualifiedName)
	{
		BLNode node = get(qualifiedName);
		if(node!=null)
		{
			node.getBLParent().removeChildByName(node.getName());
		}
		return node;
	}
	/**
	 * A name counts as used when the container cannot be resolved.
	 */
	public boolean isUsedName(String qualifiedName, String newName)
	{
		boolean result = false;
		BLNode node = get(qualifiedName);
		if (node==null)
		{
			result = true;
		}
		else if (node instanceof BLContainer)
		{
		    // Resolved containers decide for themselves; a path ending at a non-container also
		    // reports true.
		    result = ((BLContainer)node).isUsedName(newName);
		}
	    else 
	    {
			result = true;
		}
		return result;
	}
	/**
	 * The root has no BL parent; getQuery and setQuery use the Jet parent instead.
	 */
	public BLContainer getBLParent()
	{
		return null;
	}

	public JetObject getQuery()
	{
		return (JetObject)super.getParent();
	}
	public void setQuery(JetObject query)
	{
		super.setParent((JetContainable)query);
	}

	public String toString()
	{
		return this.getBLQualifyName();
	}

	/**
	 * 覆盖父类的方法，因为根节点的特殊性。
	 * @see jet.universe.businesslogic.impl.BLContainerImpl#isSimilar(jet.universe.businesslogic.BLNode)
	 */
	public boolean isSimilar(BLNode other)
	{
		// After the Category checks, both cached hierarchy containers must be the same object,
		// both null, or similar to each other.
		if (super.isSimilar(other)==false)
		{
			return false;
		}
		BusinessLogic bl = (BusinessLogic)other;
		if (hierarchyContainer==bl.hierarchyContainer)
		{
		}
		else if ((hierarchyContainer==null)||(bl.hierarchyContainer==null))
		{
			return false;
		}
		else if (!hierarchyContainer.isSimilar(bl.hierarchyContainer))
		{
			return false;
		}
		return true;
	}
	
	public JBusinessLogic copy()
	{
		return (JBusinessLogic)this.deepDup();
	}
	
	public String getInstancePrefix()
	{
		return "BusinessLogic";
	}
	
	
	/**
	 * Returns the first direct child of type BC_FILTER, or null if there is none.
	 */
	public FilterInfo getBCFilterInfo()
	{
		BLNode[] childs = getBLChildren();
		FilterInfo first = null;
		for (int i=0; i<childs.length; i++)
		{
			if (childs[i].getElementType()==BLNode.BC_FILTER)
			{
				first = (FilterInfo)childs[i];
			    break;
			}
		}
		return first;
	}

	/**
	 * Prefilter children are collected in child order into a scratch array as long as the child
	 * list, then trimmed to the match count.
	 */
	public FilterInfo[] getPrefilterInfo()
	{
		BLNode[] childs = getBLChildren();
		FilterInfo[] result = new FilterInfo[childs.length];

	    int index = 0;
		for (int i=0; i<childs.length; i++)
		{
			if (childs[i].getElementType()==BLNode.PREFILTER)
			{
			    result[index++] = (FilterInfo)childs[i];
			}
		}
		FilterInfo[] realResult = new FilterInfo[index];
		System.arraycopy(result, 0, realResult, 0, index);
		return realResult;
	}
				
	/**
	 * Returns null without adding when a BC filter already exists.
	 */
	public FilterInfo addBCFilter(FilterInfo filterInfo) throws BLDupleNameException
	{
		FilterInfo first = getBCFilterInfo();
		if (first!=null)
		{
			return null;
		}
		addChild(filterInfo);
		return filterInfo;
	}

	public FilterInfo addPrefilter(FilterInfo filterInfo) throws BLDupleNameException
	{
		addChild(filterInfo);
		return filterInfo;
	}
}
