/*
 * Holds an ordered list of child JetObjects for one crosstab area and keeps each child's parent
 * link in step with the list. add reattaches a child from its old parent, and remove calls
 * beforeRemoved before clearing the link. up and down move a child one place.
 */
package jet.report;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;

public class JetRptCrosstabNode extends JetObject implements JetContainable {

	Vector children = new Vector();

	public Vector getChildren(){
  	    // Returns a copy, so callers can iterate over or modify it without changing this node's
  	    // list.
  	    return (Vector)children.clone();
	}

    public int getSize()
    {
    	return children.size();
    }

	public JetObject add(JetObject obj){
    	return add(obj, children.size());
	}

	/**
	 * idx is clamped into range. An object already in this list but not last is taken out through
	 * its parent and reinserted. For example, with [a,b,c] and a's parent being this node, add(a,
	 * 5) clamps idx to 2 and yields [b,c,a]. An object that is already last stays where it is,
	 * whatever idx is.
	 */
	public JetObject add(JetObject obj, int idx){
	    int pos = children.indexOf(obj);
	    JetContainable par = obj.getParent();

	    if(pos == -1)
	    {
	    	if(idx < 0)	
	    			idx = 0;
	    	else if(idx > children.size())
	    			idx = children.size();

	    	if(par != null) par.remove(obj);
    	
	    	children.insertElementAt(obj, idx);
	    	obj.setParent(this);
		}
	    else if(pos != children.size() - 1)
	    {
	    	if(idx < 0)
	    		idx = 0;
	    	else if(idx > children.size() - 1)
	    		idx = children.isEmpty() ? 0 : children.size() - 1;

	    	if (par != null) par.remove(obj);

	    	children.insertElementAt(obj, idx);
			obj.setParent(this);
		}

		return obj;
	}

	public JetObject remove(JetObject obj){
  	    // beforeRemoved runs while the object still has its parent link.
  	    obj.beforeRemoved();
		obj.setParent(null);
		children.removeElement(obj);

	    return obj;
	}

	public boolean remove(int idx){
	    if (idx < 0 || idx >= children.size()) return false;

		JetObject obj = (JetObject) children.elementAt(idx);
		obj.beforeRemoved();
		obj.setParent(null);
		children.removeElement(obj);

	    return true;
	}

    public boolean up(int idx){
    	// Swaps with the previous child; index 0 or an out-of-range index returns false.
    	if (idx <= 0 || idx >= children.size())
    		return false;

    	JetObject obj = (JetObject) children.elementAt(idx);
    	children.removeElement(obj);
    	children.insertElementAt(obj, idx - 1);

    	return true;
	}

	public boolean down(int idx){
    	// Mirrors up; the last index or an out-of-range index returns false.
    	if (idx < 0 || idx >= children.size() - 1)
    		return false;

    	JetObject obj = (JetObject) children.elementAt(idx);
    	children.removeElement(obj);
        children.insertElementAt(obj, idx + 1);

        return true;
	}

	public JetObject getChild(int idx){
  	   if (idx < 0 || idx >= children.size()) return null;

		return (JetObject) children.elementAt(idx);
	}

	public void broadcast(JetObject obj, int type){

   	}
}
