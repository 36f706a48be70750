/*
 * Records a change to one property of a report object so that it can be applied, undone and
 * redone. A value change uses actionType 5, and a change of only the edit flag uses actionType 4.
 * A prepare method captures the target, the property, its previous value and flag, and the new
 * value and flag. doAtomicAction applies them through the property and the view logic, or, for OLE
 * objects, through the OLE parameter logic. Before undo or redo, refresh re-resolves the target
 * through the position path recorded at edit time and looks the property up again by name.
 */
package jet.reportLogic.action;

import jet.controls.JetEnumeration;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.report.JetRptObject;
import jet.report.ole.JetRptOLEObject;
import jet.reportLogic.objectLogic.OLEObjectLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ViewLogic;

public class PropertyAction extends AtomicAction implements  Editable,PropertyEditable,UndoRedoable
{

    private ViewLogic viewLogic;
    /**
     * Set only when the target is an OLE object; being non-null selects the OLE path in
     * editProperties and undo.
     */
    private OLEObjectLogic oleObjectLogic;

    private JetRptObject rootObject;
	private JetRptObject target;
	/**
	 * Position path of the target under rootObject, computed by checkPos in editProperties and
	 * used by refresh.
	 */
	private int[] properties;
    private JetProperty property;

    //for undo and redo
    private Object originalValue;
    /**
     * The new value: either a change-by object or a unit string, as useChangeByObject says.
     */
    private Object value;
    private int originalFlag;
    private int newFlag;
    /**
     * Whether the original value was a change-by object, which decides how undo restores it.
     */
    private boolean changeByOther;
    private boolean useChangeByObject;

    private boolean undoable;
    private boolean redoable;
    /**
     * initProperty sets this to USER; undo re-sets the view property when it is USER and otherwise
     * removes it.
     */
    private int level=0;
    public static int  PROPERTY_LEVEL_DEFAULT=0;
    public static int  PROPERTY_LEVEL_USER=1;
    public PropertyAction()
    {
        super(-1);
    }
	
	/**
	 * The root object is derived from the target through JetObject.getRoot. The saved original is
	 * the change-by object if one is set, otherwise the current key of an enumeration, otherwise
	 * the unit string.
	 */
	private void  initProperty(Object root, Object target, Object property)
	{
        actionType=5;
        viewLogic=ObjectLogicFactory.getViewLogic();
		this.target=(JetRptObject)target;
        rootObject=(JetRptObject)JetObject.getRoot(this.target);

        if(this.target instanceof JetRptOLEObject)
        {
            oleObjectLogic=ObjectLogicFactory.getOleObjectLogic();
        }
		this.property=(JetProperty)property;
        changeByOther=this.property.isChangeByOther();
        originalValue=changeByOther?this.property.getChangeByObject():(this.property instanceof JetEnumeration)?((JetEnumeration)this.property).getCurKey():this.property.toUnitString();
        originalFlag=this.property.getEditFlag();
        undoable=false;
        redoable=false;
        level=PROPERTY_LEVEL_USER;

	}
	
	/**
	 * The new value comes from another property: its change-by object or unit string, and its edit
	 * flag.
	 */
	public void prepareToEditProperty(Object root,Object target,Object property,Object value)
	{
        initProperty(root,target,property);
        this.useChangeByObject=((JetProperty)value).isChangeByOther();
        this.value=this.useChangeByObject?((JetProperty)value).getChangeByObject():((JetProperty)value).toUnitString();
        this.newFlag=((JetProperty)value).getEditFlag();

	}
    // For an OLE object the name may not resolve to an ordinary property, so the OLE parameter is
    // used. It is resolved before initProperty, which reads the property.
    private JetProperty resolveProperty(Object target,String propertyName)
    {
        JetProperty p=((JetObject)target).nameToProperty(propertyName);
        if(p==null && target instanceof JetRptOLEObject)
            p=ObjectLogicFactory.getOleObjectLogic().getOLEObjectParameter((JetRptOLEObject)target,propertyName);
        return p;
    }
    /**
     * The edit flag is left as it was by reusing originalFlag.
     */
    public void prepareToEditProperty(Object root,Object target,String propertyName,Object value,boolean useChangeByObject)
    {
        initProperty(root,target,resolveProperty(target,propertyName));
        this.useChangeByObject=useChangeByObject;
        this.value=value;
        this.newFlag=originalFlag;
    }
    public void prepareToEditProperty(Object root,Object target,String propertyName,Object value,boolean useChangeByObject,int flag)
    {
        initProperty(root,target,resolveProperty(target,propertyName));
        this.useChangeByObject=useChangeByObject;
        this.value=value;
        this.newFlag=flag;
    }

    /**
     * A flag-only edit; rootObject is not set here, so on a fresh action refresh leaves target and
     * property unchanged.
     */
    public void prepareToSetPropertyFlag(Object root,Object target,String propertyName,int flag)
    {
        actionType=4;
        this.target=(JetRptObject)target;
        property=((JetObject)target).nameToProperty(propertyName);
        this.originalFlag=property.getEditFlag();
        this.newFlag=flag;
    }
	
	/**
	 * Either branch marks the action undoable.
	 */
	protected Object doAtomicAction() {
        switch(actionType)
        {
            case 4: // edit flag
                edit();
                break;
            case 5: // edit property
                editProperties();
                break;
        }
        this.undoable=true;
        return target;
	}
	
	protected boolean isUndoRedoImplement()
	{
		return true;
	}
    public void edit()
    {
        property.setEditFlag(newFlag);
    }
	/**
	 * Records the target's position first so that refresh can find it later. A non-String,
	 * non-null value is set as an object; a String or null goes through setUnitValue.
	 */
	public void editProperties()
	{
        properties=checkPos(target);
        String viewName=null;
        if(!(this.property instanceof JetReference))
        {
            this.property.toUnitString();
        }
        if(oleObjectLogic!=null)
        {
            this.oleObjectLogic.setOLEObjectParameter((JetRptOLEObject)this.target,this.property.getName(),this.value,useChangeByObject);

        }
        else
        {
            this.property.setEditFlag(newFlag);
            if(useChangeByObject)
            {
                this.property.setChangeByObject(value);
            }
            else
            {
                property.setChangeByObject(null);
                if(!(value instanceof String) && value!=null)
                    this.property.setObject(value);
                else
                    this.property.setUnitValue((String)this.value);
            }
            if(viewName!=null)
            {
                this.viewLogic.setProperty(this.target,this.property,viewName);
            }
            else
            {
                this.viewLogic.setProperty(this.target,this.property);
            }
        }

	}

    /**
     * Mirrors editProperties using the saved originals.
     */
    public Object undo() {
		refresh();		
		switch(actionType)
		{
			case 4: // edit flag
                property.setEditFlag(this.originalFlag);
				break;
            case 5: // edit property
                if(oleObjectLogic!=null)
                    oleObjectLogic.setOLEObjectParameter((JetRptOLEObject)target,property.getName(),this.originalValue,changeByOther);
                else
                {
                    this.property.setEditFlag(this.originalFlag);
                    if(changeByOther)
                    {
                        property.setChangeByObject(originalValue);
                    }
                    else
                    {
                        property.setChangeByObject(null);
                        if(!(originalValue instanceof String) && originalValue!=null)
                       {
                        	this.property.setObject(this.originalValue);
                        	
                       }
                        else
                        	this.property.setUnitValue((String)this.originalValue);
                    }
                    if(level==PROPERTY_LEVEL_USER)
                    	this.viewLogic.setProperty(this.target, this.property);
                    else
                    	this.viewLogic.removeViewProperty(this.target,this.property);
                }
                break;
        }
		this.undoable=false;
		this.redoable=true;
		return target;
	}
	
	/**
	 * Reruns the forward action, which also recomputes the position path and sets undoable again.
	 */
	public Object redo() {
		refresh();
		doAtomicAction();
		this.redoable=false;
		return target;
	}

	public AtomicAction getConverse() {
		return null;
	}

	public boolean isUndoable() {
		return this.undoable;
	}

	public boolean isRedoable() {
		return this.redoable;
	}

	/**
	 * The target is replaced only when the object at the recorded path has the same class name;
	 * the property is then looked up again by name on the current target.
	 */
	private void refresh()
	{
        if(rootObject!=null)
        {
            JetRptObject newObject=getObjAtPos(rootObject,properties);
            target=newObject.getClass().getName().equals(target.getClass().getName())?newObject:target;
            this.property=this.target.nameToProperty(property.getName());
        }
	}


}
