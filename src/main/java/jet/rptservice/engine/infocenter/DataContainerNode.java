/*
 * Builds a tree of data containers, each node holding a container name, query, container info,
 * data set and subreport instance names. addChildren links parent and child and sets the child's
 * level one deeper. contains, getNode and getDescendant search or collect the subtree depth-first,
 * visiting the node itself before its children. cloneIt copies the tree structure but shares the
 * objects the nodes hold.
 */
package jet.rptservice.engine.infocenter;

import java.util.Vector;

import jet.dataengine.api.query.JQuery;
import jet.reportset.DataSet;
import jet.rptengine.ContainerInfo;

public class DataContainerNode
{
	private String containerName;
	private DataContainerNode parent;
	private Vector children = new Vector();   //(DataContainerNode)
	private JQuery query = null;
	private ContainerInfo containerInfo = null;
	private DataSet dataSet;
	private int level = -1;
	private String[] subRptInstNames =  null;
	
	/**
	 * The root level is 0, replacing the field's -1 default.
	 */
	public DataContainerNode()
	{
		level = 0;
	}
	
	public void setContainerName(String containerName) 
	{
		this.containerName = containerName;
	}
	
	public String getContainerName() 
	{
		return containerName;
	}
	
	public void setDataSet(DataSet dataSet)
	{
		this.dataSet = dataSet;
	}	
	
	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}
	
	/**
	 * Returns a new array, so changing it does not change the children; gives null after clear.
	 */
	public DataContainerNode[] getChildren()
	{
		if (children == null)
			return null;
		return (DataContainerNode[]) children.toArray(new DataContainerNode[0]);
	}
	
	/**
	 * The child's level is set before the duplicate check, so a rejected node still has its level
	 * changed, and only the child's own level is set, not its descendants'. A name already present
	 * anywhere in this node's subtree, this node included, is rejected with false. The children
	 * Vector is recreated if clear dropped it.
	 */
	public boolean addChildren(DataContainerNode node)
	{		
		node.setLevel( this.level + 1 );
		
		if (children == null) {
			children = new Vector();
			children.add(node);
			node.setParent(this);
			return true;
		}
		else {
			if (contains(node.getContainerName()))
				return false;
			children.add(node);
			node.setParent(this);
			return true;
		}
	}
	
	public void removeChildren(DataContainerNode node)
	{
		children.remove(node);
	}
	
	public void setParent(DataContainerNode node)
	{
		parent = node;
	}
	
	public DataContainerNode getParent()
	{
		return parent;
	}
	
	public void setQuery(JQuery query)
	{
		this.query = query;
	}

	public JQuery getQuery()
	{
		return query;
	}
	
	public void setContainerInfo(ContainerInfo containerInfo)
	{
		this.containerInfo = containerInfo;
	}
	
	public ContainerInfo getContainerInfo()
	{
		return containerInfo;
	}
	
	/**
	 * Releases only this node: its children are dropped without being cleared, and the container
	 * info frees its memory first; data set, level and subreport names are kept.
	 */
	public void clear()
	{
		if (children != null)
		{
			children.clear();
			children = null;
		}
		containerName = null;
		parent = null;
		query = null;
		if ( containerInfo != null )
		{
			containerInfo.clearMem();
			containerInfo = null;
		}
	}
	
	/**
	 * containerName must be set, since it is compared with equals first.
	 */
	public boolean contains(String strContainerName)
	{
		if (containerName.equals(strContainerName))
			return true;
		else if ( children != null && children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				DataContainerNode node = (DataContainerNode) children
						.elementAt(i);
				if ( node.contains(strContainerName) )
					return true;
			}
		} else
			return false;
		return false;
	}
	
	public void getDescendant(Vector desVec)
	{
		desVec.addElement(this);
		if ( children != null && children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				DataContainerNode node = (DataContainerNode) children
						.elementAt(i);
				node.getDescendant(desVec);
			}
		} else
			return;
	}
	
	/**
	 * Query, data set and subreport name array are shared with the original, the container info is
	 * not copied, and the root clone keeps the original's parent; each child clone is attached
	 * through addChildren, which points its parent at the new node and sets its level one below.
	 */
	public DataContainerNode cloneIt()
	{
		DataContainerNode clonedNode = new DataContainerNode();
		clonedNode.setDataSet(this.dataSet);
		clonedNode.setParent(this.parent);
		clonedNode.setContainerName(this.containerName);
		clonedNode.setQuery(this.query);
		clonedNode.setLevel(this.level);
		clonedNode.setSubRptInstNames ( this.subRptInstNames );
		if ( this.children != null && this.children.size() > 0) {
			for (int i = 0; i < this.children.size(); i++) {
				DataContainerNode node = (DataContainerNode) this.children
						.elementAt(i);
				DataContainerNode clonedChild = node.cloneIt();
				clonedNode.addChildren(clonedChild);
			}
		} else
			return clonedNode;
		return clonedNode;
	}
	
	/**
	 * Returns the first match in depth-first order, or null.
	 */
	public DataContainerNode getNode(String strContainerName)
	{
		if (containerName.equals(strContainerName))
			return this;
		else if (children != null && children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				DataContainerNode node = (DataContainerNode) children.elementAt(i);
				DataContainerNode retNode = null;
				if ( (retNode = node.getNode(strContainerName)) != null )
				{
					return retNode;
				}
			}
		} else
			return null;
		return null;
	}
	
		
	private void display(){
		
	}

    //subreport
    public void setSubRptInstNames ( String[] subRptInstNames ) {
        this.subRptInstNames = subRptInstNames;
    }
    
    public String[] getSubRptInstNames () {
        return this.subRptInstNames;
    }
}
