/*
 * Maintains a report's component tree: attaching and detaching children, keeping the root's naming
 * tables in step, and answering ancestor, descendant and overlap queries. add links the parent
 * before registering, and remove unregisters before clearing the parent, because both reach the
 * naming tables through the root, which is only reachable while the component is attached.
 * Registration gives each component a unique instance name, records a counter per base name,
 * re-attaches objects to forms recorded at detach time, and notifies view and mode-renderer logic.
 * Unregistration undoes these steps. The class also offers tree queries by class, class name,
 * common ancestor and geometric overlap, plus applying a CSS file's styles to a component.
 */
package jet.reportLogic.objectLogic;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetRootable;
import jet.css.CSSHandler;
import jet.css.CSSStyleManager;
import jet.css.CssStyleSheetManager;
import jet.export.excel.ColumnedRptTool;
import jet.naming.ClassType;
import jet.report.JRObjectTemplate;
import jet.report.JetRptBox;
import jet.report.JetRptForm;
import jet.report.JetRptObject;
import jet.report.JetRptTextField;
import jet.report.JetRptVirtualNode;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.table.JetRptTableCell;
import jet.reportset.JetRptReport;
import jet.util.TreeIterater;

class BasicComponentLogicImpl
    implements BasicComponentLogic
{

    BasicComponentLogicImpl()
    {
    }

    /**
     * Appends sub as the last child; the four-argument overload carries out the full
     * attach-and-register sequence.
     */
    public JetObject add(JetContainable parentCon, JetObject sub)
    {
        return add(parentCon, sub, -1);
    }

    public JetObject add(JetContainable parentCon, JetObject sub, int pos)
    {
        return add(parentCon, sub, pos, true);
    }

    /**
     * Returns sub in every case; with a null parent it is returned untouched, neither attached nor
     * registered.
     */
    public JetObject add(JetContainable parentCon, JetObject sub, int pos, boolean needScan)
    {
        if(parentCon == null)
            return sub;
        // Position -1 means append; any other value goes to Vector.add(int, Object), which throws
        // for positions outside 0..size. A virtual node always receives sub through its own add,
        // so pos does not apply to it.
        if(pos == -1)
        {
            if(parentCon instanceof JetRptVirtualNode)
                ((JetRptVirtualNode)parentCon).add(sub);
            else
                parentCon.getChildren().add(sub);
        } else
        if(parentCon instanceof JetRptVirtualNode)
            ((JetRptVirtualNode)parentCon).add(sub);
        else
            parentCon.getChildren().add(pos, sub);
        // The parent link must exist before registerNames, because registration finds the naming
        // tables through JetObject.getRoot(sub); without the link the container's root could not
        // be reached.
        sub.setParentDirectly(parentCon);
        registerNames(sub);
        return sub;
    }

    // Registers the component and its descendants in the naming tables of the root
    private boolean registerNames(JetObject content)
    {
        JetObject root = JetObject.getRoot(content);
        if((root instanceof JetRootable))
        {
            registerSubtree(content, ((JetRootable)root).getNamingTable(), ((JetRootable)root).getNamingCount());
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Registers sub first, then walks its descendants breadth-first through a work queue. Each
     * container taken from the front has all its children registered and its container children
     * queued, so a whole level is named before the level below it.
     */
    private void registerSubtree(JetObject sub, Hashtable componentTable, Hashtable nameTable)
    {
        if((sub instanceof JetContainable))
        {
            registerComponent(sub, componentTable, nameTable);
            Vector temp = new Vector();
            temp.add(sub);
            while(temp.size() > 0)
                registerChildren((JetContainable)temp.remove(0), componentTable, nameTable, temp);

        } else
        {
            // A non-container has no children, so only the component itself is registered.
            registerComponent(sub, componentTable, nameTable);
        }
    }

    private void registerChildren(JetContainable sub, Hashtable componentTable, Hashtable nameTable, Vector temp)
    {
        Vector v = sub.getChildren();
        for(int i = 0; i < v.size(); i++)
        {
            JetObject component = (JetObject)v.get(i);
            registerComponent(component, componentTable, nameTable);
            if((component instanceof JetContainable))
                temp.add(component);
        }

    }

    /**
     * A duplicate name is renamed through uniqueName before the put, so the table never holds two
     * components under one name.
     */
    private void registerComponent(JetObject component, Hashtable componentTable, Hashtable nameTable)
    {
        // Form reattachment runs before the name check and uses the form name the object recorded
        // when it was last detached.
        if ( component instanceof JetRptObject)
        {
            attachToForm( (JetRptObject) component, componentTable );
            JetRptReport report = ObjectLogicFactory.getReportLogic().getRootReport( (JetRptObject) component );
            if ( report != null )
                ObjectLogicFactory.getViewLogic().addViewComponent(report, (JetRptObject)component );
        }
        // Example: if "Text5" is already in the table, uniqueName yields "Text6" or the next free
        // number, and the component is renamed before being stored.
        String name = component.getInstName();
        if(componentTable.get(name) != null)
        {
            name = uniqueName(name, componentTable, nameTable);
            component.setInstNameDirectly(name);
        }
        componentTable.put(name, component);
        ObjectLogicFactory.getModeRendererLogic().hookOfComponentWithRender(component);
        // Templates also get a mode added to their container, and inside a columned root report
        // their row and column index is recomputed from the parent.
        if((component instanceof JRObjectTemplate))
        {
            ObjectLogicFactory.getModeRendererLogic().addModeToContainer((JRObjectTemplate)component);
            JetRptReport root = ObjectLogicFactory.getReportLogic().getRootReport((JetRptObject)component);
            if(root != null && root.columned.get())
                new ColumnedRptTool().setRowColumnIndex(component.getParent(), (JetRptObject)component);
        }
    }

    // Removes the component and its descendants from the naming tables of the root
    private boolean unregisterNames( JetObject subComponent )
    {
        JetObject root = JetObject.getRoot( subComponent );
        if( root instanceof JetRootable )
        {
            unregisterSubtree( subComponent, ( ( JetRootable ) root ).getNamingTable(), ( ( JetRootable ) root ).getNamingCount() );
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Unregisters depth-first in pre-order: the component itself, then each child recursively.
     * nameTable maps full names to components; nameCountTable maps a base name to the suffix last
     * handed out by uniqueName.
     */
    private void unregisterSubtree( JetObject subComponent, Hashtable nameTable, Hashtable nameCountTable )
    {
        String componentName = subComponent.getInstName();
        if( subComponent instanceof JetRptObject )
        {
            // Detaching records the form's instance name on the object, so a later
            // registerComponent can put it back into the same form through attachToForm.
            detachFromForm( (JetRptObject) subComponent);
            JetRptReport report = ObjectLogicFactory.getReportLogic().getRootReport( (JetRptObject) subComponent );
            if ( report != null )
                ObjectLogicFactory.getViewLogic().removeViewComponent( report, (JetRptObject)subComponent, false );
        }

        // Strips the numeric suffix to find the base-name counter. Example: "Label3" with prefix
        // "Label" gives suffix 3 and base "Label". A counter of 4 becomes 3, a counter of 1
        // becomes 0, and a counter of 0 or below is removed.
        String temp = componentName;
        int size = getSuffixNumber( subComponent.getInstancePrefix(), temp );
        if( size > 0 )
            temp = temp.substring( 0, temp.length() - new String(size + "").length() );
        Object count = nameCountTable.get( temp );
        if( count != null )
        {
            int c = ( (Integer) count).intValue();
            if( c >= 1 )
                nameCountTable.put( temp, new Integer( c - 1 ) );
            else
                nameCountTable.remove( temp );
        }
        // The component is dropped under the full name it carried, after the base counter has been
        // updated.
        nameTable.remove( componentName );

        ObjectLogicFactory.getModeRendererLogic().removeMode( subComponent );

        // Only containers have children to recurse into.
        JetContainable sub = null;
        if( subComponent instanceof JetContainable )
            sub =  ( JetContainable ) subComponent;
        else
            return;

        Vector v = sub.getChildren();
        for( int i = 0; i < v.size(); i ++ )
            unregisterSubtree( ( JetObject ) v.elementAt( i ), nameTable, nameCountTable );

    }



    /**
     * Builds the next free name from the trailing number. Example: "Text5" gives base "Text", then
     * tries "Text6", "Text7" and so on until neither table has that key. A name with no digits,
     * such as "Text", starts at "Text1". The chosen number is stored under the base in nameTable.
     */
    private String uniqueName(String duplicateName, Hashtable componentTable, Hashtable nameTable)
    {
        int i = getNameCount(duplicateName);
        if(i > 0)
            duplicateName = duplicateName.substring(0, duplicateName.length() - new String(i + "").length());
        for(i++; componentTable.get(duplicateName + i) != null || nameTable.get(duplicateName + i) != null; i++);
        nameTable.put(duplicateName, new Integer(i));
        return duplicateName + i;
    }

    /**
     * Reads the run of ASCII digits at the end of name as a number, giving 0 when the name ends in
     * a non-digit or is empty. Example: "Box12" gives 12 and "123" gives 123. A digit run too long
     * for a long makes Long.parseLong throw NumberFormatException, and values beyond int range are
     * truncated by the cast.
     */
    public static int getNameCount(String name)
    {
        int i;
        for(i = name.length() - 1; i >= 0; i--)
            if(name.charAt(i) < '0' || name.charAt(i) > '9')
                break;

        return i != name.length() - 1 ? (int)Long.parseLong(name.substring(i + 1)) : 0;
    }

    // Returns the numeric suffix of the name, ignoring the instance prefix when present
    private static int getSuffixNumber( String prefix, String compName )
    {
                // A name equal to the prefix has no suffix and yields 0. Otherwise only the text
                // after the prefix is scanned: with prefix "Chart", the name "Chart2" yields 2.
                if( compName.startsWith( prefix ) )
                {
                    String s = compName.substring( prefix.length() );
                    if( s.length() == 0 )
                        return 0;
                    else
                        return getNameCount( s );
                } else
                {
                    return getNameCount( compName );
                }
    }

    /**
     * Unregisters before unlinking, because the naming tables are found through the root, which
     * the object can no longer reach once its parent is cleared. An object without a parent is
     * returned unchanged.
     */
    public JetObject remove(JetObject sub)
    {
        JetContainable parent = sub.getParent();
        if(parent == null)
            return sub;
        unregisterNames( sub );
        parent.getChildren().remove(sub);
        sub.setParentDirectly(null);
        return sub;
    }

    /**
     * path is resolved through nameToObject on the root of the given object's tree. Returns null
     * when no root is found or nothing matches.
     */
    public JetObject remove(JetObject root, String path)
    {
        JetObject r = JetObject.getRoot(root);
        if(r == null)
            return null;
        JetObject sub = r.nameToObject(path);
        if(sub == null)
            return null;
        else
            return remove(sub);
    }



    /**
     * True only when both objects have the same non-null parent. An attached object therefore
     * counts as its own sibling, and two parentless objects are never siblings.
     */
    public boolean isSibling(JetObject obj1, JetObject obj2)
    {
        JetContainable parent1 = obj1.getParent();
        if(parent1 == null)
            return false;
        JetContainable parent2 = obj2.getParent();
        if(parent2 == null)
            return false;
        if(parent1 != parent2)
            return false;
        else
            return true;
    }

    /**
     * Pre-order traversal that includes obj itself. Matches are appended to listToSave, which is
     * never cleared here, so repeated calls accumulate results.
     */
    public void getAllPosterityComponentByClass(JetObject obj, Class componentClass, List listToSave)
    {
        if(obj == null || componentClass == null || listToSave == null)
            return;
        if(componentClass.isInstance(obj))
            listToSave.add(obj);
        Vector children = obj.getChildren();
        if(children != null)
        {
            int size = children.size();
            for(int i = 0; i < size; i++)
                getAllPosterityComponentByClass((JetObject)children.elementAt(i), componentClass, listToSave);

        }
    }

    public void getAllPosterityComponentByClass(JetObject obj, String componentClassName, List listToSave)
    {
        if(obj == null || componentClassName == null || listToSave == null)
            return;
        Class componentClass;
        try
        {
            // An unknown class name leaves listToSave unchanged, with no error reported.
            componentClass = Class.forName(componentClassName);
        }
        catch(ClassNotFoundException e)
        {           
            return;
        }
        getAllPosterityComponentByClass(obj, componentClass, listToSave);
    }

    public JetObject getAncestorComponentByClass(JetObject obj, Class componentClass)
    {
        if(obj == null || componentClass == null)
            return null;
        // The walk starts at obj itself, so obj is returned when it already matches; otherwise the
        // nearest matching ancestor is returned.
        for(JetObject parent = obj; parent != null; parent = (JetObject)parent.getParent())
            if(componentClass.isInstance(parent))
                return parent;

        return null;
    }

    public JetObject getAncestorComponentByClass(JetObject obj, String componentClassName)
    {
        if(obj == null || componentClassName == null)
            return null;
        Class componentClass;
        try
        {
            componentClass = Class.forName(componentClassName);
        }
        catch(ClassNotFoundException e)
        {           
            return null;
        }
        return getAncestorComponentByClass(obj, componentClass);
    }

    /**
     * The cast requires subComponent to be a JetRptObject. When the style sheet manager has no
     * handler for the file, the component is left as is. The argument is returned in every case.
     */
    public JetObject applyCSSFromFile(JetObject subComponent, String whFile)
    {
        CssStyleSheetManager cssStyleSheetManager = CSSStyleManager.getCSSStyleManager().getCSSStyleSheetManager();
        CSSHandler cssHandler = cssStyleSheetManager.getHandlerOfCssFile(whFile);
        if(cssHandler == null)
            return subComponent;
        cssHandler.applyCSS((JetRptObject)subComponent, false);
        return subComponent;
    }

    /**
     * Finds the closest ancestor shared by all objects. Starting from the first object's parent,
     * it climbs until it reaches a node that is a strict ancestor of every other object. Example:
     * for a under P under R and b directly under R, P is rejected and R is returned. An empty
     * vector or objects in separate trees give null; a single object gives its parent.
     */
    public JetObject getNearParent(Vector objects)
    {
        if(objects.size() > 0)
        {
            JetObject parent = (JetObject)((JetObject)objects.elementAt(0)).getParent();
            for(; parent != null; parent = (JetObject)parent.getParent())
            {
                boolean hasParent = true;
                for(int index = 1; index < objects.size(); index++)
                    if(!isAncestorOf(parent, (JetObject)objects.elementAt(index)))
                    {
                        hasParent = false;
                        break;
                    }

                if(hasParent)
                    return parent;
            }

        }
        return null;
    }



    /**
     * Strict test: the walk starts at subComponent's parent, so an object is never its own
     * ancestor.
     */
    private boolean isAncestorOf(JetObject parent, JetObject subComponent)
    {
        boolean find = false;
        for(JetObject sub = (JetObject)subComponent.getParent(); sub != null; sub = (JetObject)sub.getParent())
            if(sub == parent)
            {
                find = true;
                break;
            }

        return find;
    }

    /**
     * Stores the form's name on the object before deleting it from the form, so attachToForm can
     * restore the membership when the object is registered again.
     */
    private void detachFromForm(JetRptObject subComponent )
    {
        FormLogic formLogic = ObjectLogicFactory.getFormLogic();
        JetRptForm form = formLogic.getObjectBelongFrom( subComponent );
        if ( form != null )
        {
            subComponent.setBelongFormInstName( form.getInstName() );
            formLogic.deleteObjectFromForm( form, subComponent );
        }
        form = null;
    }

    /**
     * The form is looked up by the recorded name in the root's naming table. The recorded name is
     * cleared only when the form is found, so if the form is not yet registered the name stays
     * pending.
     */
    private void attachToForm(  JetRptObject subComponent , Hashtable table )
    {
        FormLogic formLogic = ObjectLogicFactory.getFormLogic();
        JetRptForm form = null;
        String formName = null;
        if( ( formName = subComponent.getBelongFormInstName() ) != null )
        {
            form =  ( JetRptForm ) table.get( formName );
            if ( form != null )
            {
                formLogic.addObjectToForm( form , subComponent );
                subComponent.setBelongFormInstName( null );
            }

        }
        form = null;
    }

    /**
     * Iterative depth-first pre-order walk over the descendants of toVisit, not toVisit itself,
     * collecting instances of componentClass. The two stacks hold the sibling vector and index of
     * each level above the current one. Reaching any object listed in recorder stops the whole
     * walk and returns only the matches found before it; a null or empty recorder walks
     * everything.
     */
    public Vector getObjectsOnDeepTravelTree(JetObject toVisit, Class componentClass, Vector recorder)
    {
        if(toVisit == null || componentClass == null)
            return null;
        Vector toReturn = new Vector();
        if(recorder == null)
            recorder = new Vector(0);
        JetObject treeRoot = toVisit;
        boolean reach = true;
        HashSet set = new HashSet(recorder);
        JetObject obj = null;
        int index = -1;
        Stack branchVectorStack = new Stack();
        branchVectorStack.add(treeRoot.getChildren());
        Stack branchIndexStack = new Stack();
        branchIndexStack.add(new Integer(index));
        Vector branchElement = null;
        int size = 0;
        do
        {
            branchElement = (Vector)branchVectorStack.pop();
            // The pushed index is that of the child just descended into, so adding 1 resumes at
            // its next sibling. The initial -1 makes the first pass start at 0.
            index = ((Integer)branchIndexStack.pop()).intValue() + 1;
            while(index < branchElement.size()) 
            {
                JetObject temp = (JetObject)branchElement.get(index);
                if(set.contains(temp))
                {
                    reach = false;
                    break;
                }
                if(componentClass.isInstance(temp))
                {
                    // For a table cell, the first child of the cell's parent is added in place of
                    // the cell. Matching cells under one parent therefore all add that same first
                    // child, once per match.
                    if ( temp instanceof JetRptTableCell )
                        toReturn.add( ( JetObject ) ( ( JetObject ) temp.getParent() ).getChildren().elementAt( 0 ) );
                    else
                        toReturn.add( temp );
                }
                if(temp.getChildren() != null && temp.getChildren().size() != 0)
                {
                    branchIndexStack.add(new Integer(index));
                    branchVectorStack.add(branchElement);
                    branchElement = temp.getChildren();
                    index = 0;
                } else
                {
                    index++;
                }
            }
        } while(reach && branchVectorStack.size() != 0);
        branchVectorStack.clear();
        branchVectorStack = null;
        branchIndexStack.clear();
        branchIndexStack = null;
        set.clear();
        set = null;
        return toReturn;
    }

    public String getTagOfJetObject(JetObject object)
    {
        if ( object == null )
            return null;
        return ClassType.getClassTagByClassName( object.getClass().getName() );
    }

    public JetObject getAncestorComponentByClass( JetObject obj, Class[] componentClass )
    {
        if(obj == null || componentClass == null || componentClass.length == 0)
            return null;
        // Returns the nearest object, starting at obj itself, that is an instance of any listed
        // class; returns null when none matches. At each level the classes are tried in array
        // order.
        JetObject parent = obj;
        for(; parent != null; parent = (JetObject)parent.getParent())
            for( int i = 0; i < componentClass.length; i ++ )
                if(componentClass[i].isInstance(parent))
                    return parent;

        return parent;
    }

    public JetObject getAncestorComponentByClass( JetObject obj, String[] componentClassName )
    {
        if(obj == null || componentClassName == null || componentClassName.length == 0)
            return null;
        Class[] componentClass = new Class[ componentClassName.length ];

        // One unresolvable name makes the whole call return null, even if the other names would
        // match.
        for( int i = 0; i < componentClass.length; i ++ )
        {
            try
            {
                componentClass[ i ] = Class.forName( componentClassName[ i ] );
            }
            catch(ClassNotFoundException e)
            {                
                return null;
            }
        }

        return getAncestorComponentByClass( obj, componentClass );
    }

	public JetObject getRelatedComponentOf(JetObject jetObject) {
		return getRelatedComponentOf(jetObject.getParent(), jetObject);
	}

	public JetObject getRelatedComponentOf(JetContainable object, JetObject jetObject) {
		String className = jetObject.getClass().getName();
		// Only objects whose exact runtime class name equals ClassType.ClassName[10], [45] or [9]
		// are accepted; anything else throws UnsupportedOperationException. This check runs before
		// the null-container test.
		if(!className.equals(ClassType.ClassName[10]) 
				&& !className.equals(ClassType.ClassName[45])
				&& !className.equals(ClassType.ClassName[9]))
			throw new UnsupportedOperationException();
		if (object == null) return null;
		JetRptBox box = (JetRptBox)jetObject;
		int rightX = box.x.getUnit();
		int rightY = box.y.getUnit();
		int rightWidth = box.width.getUnit();
		int rightHeight = box.height.getUnit();
		// For a paragraph replace element, the search moves up two levels to that element's
		// grandparent.
		if (object instanceof JetRptParaReplaceElement) {
			object = ((JetObject)((JetObject)object).getParent()).getParent();
		}
		TreeIterater treeIterater = new TreeIterater(object, false);
        // The first value from the iterator is set aside as jetRoot and never compared; only later
        // nodes are candidates.
        JetObject jetRoot = (JetObject) treeIterater.next();
        JetObject curNode = (JetObject) treeIterater.next();
        long maxRate = 0;
        JetObject jetResultObject = null;
		while (curNode != null) {
			// Candidates are nodes whose exact class name equals ClassType.ClassName[9], excluding
			// jetObject itself.
			if (curNode == jetObject || !curNode.getClass().getName().equals(ClassType.ClassName[9])) {
				curNode = (JetObject) treeIterater.next();
				continue;
			}
			JetRptTextField text = (JetRptTextField)curNode;
			int x = text.x.getUnit();
			int y = text.y.getUnit();
			int width = text.width.getUnit();
			int height = text.height.getUnit();
			// Rejects fields that do not overlap the box. Touching edges count as no overlap, for
			// example a field whose right edge sits exactly at the box's left x.
			if (	(x > rightX && x >= rightX + rightWidth) ||
				(x <= rightX && x + width <= rightX) ||
				(y <= rightY && y + height <= rightY) ||
				(y >= rightY && y >= rightY + rightHeight)) {
				curNode = (JetObject) treeIterater.next();
				continue;
			}
			// Computes overlap width and height from whichever side starts later. Example: box
			// x=0, width 100 and field x=50, width 100 give rightX - x = -50, so the width is
			// min(0+100-50, 100) = 50. With both at y=0 and height 20, the height is 20 and the
			// area is 1000.
			int intersectW = rightX - x;
			int intersectH = rightY - y;
			if (intersectW <= 0) intersectW = Math.min(rightX + rightWidth - x, width); else intersectW = Math.min(x + width - rightX, rightWidth);
			if (intersectH <= 0) intersectH = Math.min(rightY + rightHeight - y, height); else intersectH = Math.min(y + height - rightY, rightHeight);
			// Strictly greater keeps the first field on ties. Since maxRate starts at 0, a field
			// is chosen only with a positive area, and null is returned when none overlaps.
			if (intersectW * intersectH > maxRate) {
				maxRate = intersectW * intersectH;
				jetResultObject = curNode;
			}
			curNode = (JetObject) treeIterater.next();
		}
        return jetResultObject;
	}

}
