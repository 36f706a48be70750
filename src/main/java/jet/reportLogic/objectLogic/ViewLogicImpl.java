package jet.reportLogic.objectLogic;

import com.mirevo.util.JRLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import jet.Env;
import jet.controls.JetBLColumnable;
import jet.controls.JetColor;
import jet.controls.JetColumnable;
import jet.controls.JetContainable;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetVector;
import jet.css.CSSHandler;
import jet.css.CSSLibraryTool;
import jet.css.CSSStyleManager;
import jet.css.CssStyleSheetManager;
import jet.css.JCSSException;
import jet.export.style.StyleLoader;
import jet.naming.ClassType;
import jet.naming.PropertyNameConstant;
import jet.report.JRObjectTemplate;
import jet.report.JReportNLSSupport;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptCTHdTextField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.JetRptRectangle;
import jet.report.JetRptSectionObject;
import jet.report.JetRptView;
import jet.report.JetRptViewComponent;
import jet.report.chart.JetRptChartPlatform;
import jet.report.mode.common.RptMode;
import jet.report.mode.common.RptRenderer;
import jet.report.ole.JetRptOLEObject;
import jet.report.table.JetRptNewTable;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUStyleGroup;
import jet.util.JStringToolKit;
import jet.util.NLSBundleInfo;
import jet.util.TreeIterater;

import org.w3c.dom.css.CSSStyleSheet;

/**
 * Package-private implementation of ViewLogic; basicComponentLogic, used below to add and remove
 * children, comes from the superclass side of the hierarchy rather than from a field declared
 * here.
 */
class ViewLogicImpl extends ContainerLogicImpl implements ViewLogic
{	
	
	/**
	 * Routes a property change by priority and returns prop on every path. The order is: the
	 * template renderer, then view-independent properties written onto the object, then the
	 * report's page mode, and last a mapping in the current view. When obj has no JetRptReport
	 * among its ancestors, nothing is recorded and prop comes back unchanged.
	 */
	public JetProperty setProperty(JetRptObject obj, JetProperty prop)
	{
		JetRptReport rpt = findReport(obj);
		if (rpt == null)
			return prop;
		JetRptObject tempObj = obj;			
		if(obj instanceof JRObjectTemplate)
		{
			// Only templates whose refMode resolves to a mode get renderer routing; any other
			// object goes straight to the checks below.
			RptMode mode = (RptMode)((JRObjectTemplate)tempObj).refMode.getObject();
			if(mode != null)
			{
				// "renderType" switches the renderer itself, so the value must be an Integer or
				// the cast throws a ClassCastException.
				if (prop.getName().equals("renderType"))
				{
					ObjectLogicFactory.getModeRendererLogic().changeRenderer(tempObj, (Integer)prop.getValue());
					return prop;
				}
				else
				{
					RptRenderer renderer = mode.getCurrentRender();
					if (renderer != null)
					{
						// A property is handed to the renderer only when the current renderer
						// knows its name; an unknown name falls through and is stored like any
						// ordinary property.
						Object rp = renderer.getRenderPropertyByName(prop.getName());
						if (rp != null)
						{
							renderer.setRenderValueByProperty(prop.getName(), prop.getValue(), prop.isChangeByOther());
							return prop;
						}
					}
				}
			}	
		}
		
		// These properties are shared by every view, so their value goes onto the object's own
		// property of the same name. This assumes the object holds a property under that name.
		if (isViewProperty(prop))
		{
			JetProperty rptProp = (JetProperty)tempObj.getProperties().get(prop.getName());			
			rptProp.setObject(prop.getValue());
			return prop;
		}
			
		JetRptView view = rpt.getCurrentViewObject();
		// Page mode belongs to the view itself rather than to a component mapping, so prop must be
		// a JetEnumeration whose current key is copied across.
		if (prop.getName().equals(rpt.pageMode.getName()))
		{
			view.setPageMode(((JetEnumeration)prop).getCurKey());
			return prop;
		}			
		// The lookup also drops components whose referenced object is gone, so the view can shrink
		// as a side effect of this call.
		JetRptViewComponent viewComp = findViewComponent(view, tempObj);
		if (viewComp == null)
		{
			// The new component is made editable and added to the view before it references the
			// object and receives its first mapping; keep this order when changing the setup.
			viewComp = new JetRptViewComponent();
			viewComp.setEditable();
			view.add(viewComp);
			viewComp.getInstName();
	 		viewComp.refObject.setReference(tempObj);
	 		// A first mapping holds only the new value's unit string at index 0, with no initial
	 		// value at index 1.
	 		viewComp.appendPropertyMapping(prop.getName(), prop.toUnitString());
		}
		else			
		{
			updatePropertyMapping(viewComp, prop);
		}
			
		return prop;
	}
	
	// Properties that are set on the object itself instead of being recorded in the view
	private boolean isViewProperty(JetProperty prop)
	{
		// Columnable values, values flagged change-by-other, references, a fixed set of property
		// names resolved through PropertyNameConstant, and crosstab special-field properties all
		// bypass the view. The names are looked up again on every call.
		if (prop instanceof JetColumnable || prop instanceof JetBLColumnable || prop.isChangeByOther()
			|| prop instanceof JetReference
			|| prop.getName().equals(PropertyNameConstant.getNameByID(1901))
			|| prop.getName().equals(PropertyNameConstant.getNameByID(1902))
			|| prop.getName().equals(PropertyNameConstant.getNameByID(1474))
			|| prop.getName().equals(PropertyNameConstant.getNameByID(1475))
			|| prop.getName().equals(PropertyNameConstant.getNameByID(1473))
			|| prop.getName().equals(PropertyNameConstant.getNameByID(1476))
			|| prop.getName().equals(PropertyNameConstant.getNameByID(1477))
			|| isSpecialFieldProperty(prop))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * The property's parent type selects which set of names counts. Aggregate fields, header
	 * fields (DB, text or label) and aggregate special fields each have their own set. A null
	 * parent or any other parent type yields false, because instanceof is false for both.
	 */
	private boolean isSpecialFieldProperty(JetProperty prop) {

		JetObject parent = prop.getParent();
		String propName = prop.getName();
		if (parent instanceof JetRptCTAggField
			&& (propName.equals(PropertyNameConstant.getNameByID(1827))
				|| propName.equals(PropertyNameConstant.getNameByID(1850)) || propName
			.equals(PropertyNameConstant.getNameByID(1078)))) {
			return true;
		} else if ((parent instanceof JetRptCTHdDBField || parent instanceof JetRptCTHdTextField || parent instanceof JetRptCTHdLabelField)
			&& (propName.equals(PropertyNameConstant.getNameByID(628))
				|| propName.equals(PropertyNameConstant.getNameByID(1098)) || propName
				.equals(PropertyNameConstant.getNameByID(1565)))) {
			return true;
		} else if ((parent instanceof JetRptCTAggSpecialField)
			&& (propName.equals(PropertyNameConstant.getNameByID(814))
				|| propName.equals(PropertyNameConstant.getNameByID(542))
				|| propName.equals(PropertyNameConstant.getNameByID(1439) )
				|| propName.equals(PropertyNameConstant.getNameByID(1440)))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Works like the two-argument setProperty but also records propMappingValue as the initial
	 * value at index 1 of the mapping. setStyleProperty passes the property's unit string from
	 * before the change here.
	 */
	public JetProperty setProperty(JetRptObject obj, JetProperty prop, String propMappingValue)
	{
		JetRptReport rpt = findReport(obj);
		if (rpt == null)
			return prop;
		JetRptObject tempObj = obj;		
		if(obj instanceof JRObjectTemplate)
		{
			RptMode mode = (RptMode)((JRObjectTemplate)tempObj).refMode.getObject();
			if(mode != null)
			{
				if (prop.getName().equals("renderType"))
				{
					ObjectLogicFactory.getModeRendererLogic().changeRenderer(tempObj, (Integer)prop.getValue());
					return prop;
				}
				else
				{
					RptRenderer renderer = mode.getCurrentRender();
					if (renderer != null)
					{
						Object rp = renderer.getRenderPropertyByName(prop.getName());
						if (rp != null)
						{
							renderer.setRenderValueByProperty(prop.getName(), prop.getValue(), prop.isChangeByOther());
							return prop;
						}
					}
				}
			}	
		}
		// The direct-write test differs from isViewProperty. Instead of the fixed name list and
		// the special-field check, it treats a data container's dataInherit and dataSet properties
		// as view-independent.
		if (prop instanceof JetColumnable || prop instanceof JetBLColumnable || prop.isChangeByOther()
			|| prop instanceof JetReference || (obj instanceof JetRptDataContainer && 
				(prop.getName().equals(((JetRptDataContainer)obj).dataInherit.getName()) 
				|| prop.getName().equals(((JetRptDataContainer)obj).dataSet.getName()))))
		{
			JetProperty rptProp = (JetProperty)tempObj.getProperties().get(prop.getName());
			rptProp.setObject(prop.getValue());
			return prop;
		}			
		JetRptView oview = rpt.getCurrentViewObject();
		if (prop.getName().equals(rpt.pageMode.getName()))
		{
			oview.setPageMode(((JetEnumeration)prop).getCurKey());
			return prop;
		}			
		JetRptViewComponent viewComp = findViewComponent (oview, tempObj);
		if (viewComp == null)
		{
			viewComp = new JetRptViewComponent();
			viewComp.setEditable();
			oview.add(viewComp);
			viewComp.getInstName();
	 		viewComp.refObject.setReference(tempObj);
	 		viewComp.appendPropertyMapping(prop.getName(), prop.toUnitString());
	 		// Index 1 now holds the initial value that restoreInitialProps and collectInitialProps
	 		// read back later.
	 		viewComp.addPropertyMappingValue(prop.getName(), propMappingValue);
		}			
		else
			updatePropertyMappingValue(viewComp, prop, propMappingValue);			
		return prop;
	}
	
	// Finds the view component referring to obj and drops components whose object is gone
	private JetRptViewComponent findViewComponent(JetRptView view, JetRptObject obj)
	{
		// Iterating from the end keeps the indices of entries not yet visited valid when a stale
		// entry is removed. A component counts as stale when its reference is null or the
		// referenced object has no parent. The first match found from the end is returned.
		Vector array = view.getChildren();
		for (int i = array.size() - 1; i >= 0; i--)
		{
			JetRptViewComponent viewComp = (JetRptViewComponent)array.elementAt(i);
			Object refObj = viewComp.refObject.getObject();
			if (refObj != null && refObj.equals(obj))
				return viewComp;
			else if (refObj == null || ((JetRptObject)refObj).getParent() == null)
			{
				array.remove(viewComp);
			}
		}
		return null;
	}
	
	/**
	 * Writes the current value of the report's own copy of the property into the view, either as a
	 * new component or by refreshing index 0 of an existing mapping. The report object is found by
	 * obj's instance name, so obj must have a namesake under the report that contains view. The
	 * method returns null when that object has no property of this name.
	 */
	public JetProperty setPropToDefaultValue(JetRptView view, JetRptObject obj, JetProperty prop)
	{
		String viewCompName = obj.getViewComponentName();
		JetRptReport rpt = findReport(view);
		JetRptObject tempObj = (JetRptObject)rpt.nameToObject(obj.getInstName());
		Object tempProp = tempObj.getProperties().get(prop.getName());
		if(tempProp == null)
			return null;
		// A blank or null viewComponentName on obj means no component is recorded yet, so one is
		// created; any other name is resolved inside view.
		if (viewCompName == null || viewCompName.trim().equals(""))
		{
			JetRptViewComponent viewComp = new JetRptViewComponent();
			viewComp.setEditable();
			view.add(viewComp);
			viewComp.getInstName();
	 		viewComp.refObject.setReference(tempObj);
	 		viewComp.appendPropertyMapping(prop.getName(), ((JetProperty)tempProp).toUnitString());
		}
		else
		{
			JetRptViewComponent viewComp = (JetRptViewComponent)view.nameToObject(viewCompName);
			updatePropertyMapping(viewComp, (JetProperty)tempProp);
		} 
		return prop;
	}

	/**
	 * Same effect as setCSSFileName on a report: the CSS file name is stored on the given view,
	 * and that view is returned.
	 */
	public JetRptView changeStyle(JetRptView v, String styleFileName) {
		v.setCSS(styleFileName);
		return v;
	}
	/**
	 * When the mapping has a non-null initial value at index 1, the entry is kept and only index 0
	 * is blanked, so the initial value can still be restored. Otherwise the whole mapping is
	 * removed. Example: ["12pt","10pt"] becomes ["","10pt"], while ["12pt"] deletes the key.
	 */
	private void removePropertyMapping(JetRptViewComponent viewComp, JetProperty prop)
	{
		Map mappingHash = viewComp.propComp.getMappingHash();
		if (mappingHash.containsKey(prop.getName()))
		{
			List mappingValVet = (List)mappingHash.get(prop.getName());
			if(mappingValVet.size() > 1 && mappingValVet.get(1) != null)
			{
				mappingValVet.remove(0);
				mappingValVet.add(0, "");
			}
			else
				mappingHash.remove(prop.getName());
		}
		return;
	}
	
	/**
	 * Replaces index 0 in place and leaves any initial value at index 1 untouched. An existing
	 * mapping list must therefore be non-empty, or remove(0) throws.
	 */
	private void updatePropertyMapping(JetRptViewComponent viewComp, JetProperty prop)
	{
		Map mappingHash = viewComp.propComp.getMappingHash();
		if (mappingHash.containsKey(prop.getName()))
		{
			List mappingValVet = (List)mappingHash.get(prop.getName());
			mappingValVet.remove(0);
			mappingValVet.add(0, prop.toUnitString());
		}
		else
			viewComp.appendPropertyMapping(prop.getName(), prop.toUnitString());
	}
	
	/**
	 * The initial value is appended only when the list has no second entry yet, so the first
	 * recorded value survives later edits. Example: with ["12pt"] and "10pt" the list becomes
	 * ["14pt","10pt"] after setting 14pt; a later change to 16pt gives ["16pt","10pt"].
	 */
	private void updatePropertyMappingValue(JetRptViewComponent viewComp, JetProperty prop, String propMappingValue)
	{
		Map mappingHash = viewComp.propComp.getMappingHash();
		if (mappingHash.containsKey(prop.getName()))
		{
			List mappingValVet = (List)mappingHash.get(prop.getName());
			mappingValVet.remove(0);
			mappingValVet.add(0, prop.toUnitString());
			if (mappingValVet.size() <= 1)
				mappingValVet.add(propMappingValue);
		}
		else
		{
			viewComp.appendPropertyMapping(prop.getName(), prop.toUnitString());
			viewComp.addPropertyMappingValue(prop.getName(), propMappingValue);
		}
	}

	/**
	 * Returns the nearest JetRptReport among obj and its ancestors, or null when the chain ends
	 * without one; each parent is cast to JetRptObject.
	 */
	private JetRptReport findReport(JetRptObject obj)
	{
		JetRptObject tempObj = obj;			
		while (tempObj != null)
		{
			if (tempObj instanceof JetRptReport)
				return (JetRptReport)tempObj;
			tempObj = (JetRptObject)tempObj.getParent();
		}
		return null;
	}
	
	/**
	 * Returns obj itself when it is a style object, otherwise the closest such ancestor, or null
	 * when none exists.
	 */
	public JetRptObject getApplyStyleObject(JetRptObject obj)
	{
		JetRptObject tempObj = obj;			
		while (tempObj != null)
		{
			if (isApplyStyleObject(tempObj))
				return tempObj;
			tempObj = (JetRptObject)tempObj.getParent();
		}
		return null;		
	}
	
	/**
	 * With recur set, every JetRptObject that a TreeIterater over obj yields and that passes
	 * isApplyStyleObject is collected; without it, the result holds obj alone or is empty.
	 */
	public Vector getApplyStyleObject(JetRptObject obj, boolean recur)
	{
		Vector arrays = new Vector();
		if (recur)
		{
			TreeIterater it = new TreeIterater(obj, false);
			JetObject tObj = null;
			while ((tObj = (JetObject)it.next()) != null)
			{
				if (tObj instanceof JetRptObject)
					if (isApplyStyleObject((JetRptObject)tObj))
						arrays.add(tObj);
			}
		}
		else
			if (isApplyStyleObject(obj))
				arrays.add(obj);
		return arrays;		
	}
	
	/**
	 * Exactly five types can carry their own style: reports, crosstabs, new tables, section
	 * objects and chart platforms.
	 */
	public boolean isApplyStyleObject(JetRptObject obj)
	{
		return (obj instanceof JetRptReport || obj instanceof JetRptCTCrossTab
			|| obj instanceof JetRptNewTable || obj instanceof JetRptSectionObject
			|| obj instanceof JetRptChartPlatform);
	}
	
	/**
	 * Resolves obj's instance name inside view v, giving the object of that name that v's tree
	 * holds.
	 */
	public JetRptObject getOriginalObject(JetRptView v, JetRptObject obj) {
		return (JetRptObject)v.nameToObject(obj.getInstName());
	}

	/**
	 * Runs only when both objects share an instance name. The view mappings are copied first. Then
	 * each source child is deep-duplicated with its names. A duplicate whose name already resolves
	 * in dest is inserted at the position the old object held in destChildren, and the old object
	 * is removed afterwards, so positions are kept; any other duplicate is appended.
	 */
	public void refreshObject(JetRptObject source, JetRptObject dest) {
		JetRptObject child;
		if(!source.getInstName().equals(dest.getInstName())) {
			return;
		}
		copyViewProperties(source, dest);
		Vector srcChildren = source.getChildren();
		Vector destChildren = dest.getChildren();
		for(int i = 0; i<srcChildren.size(); i++) {
			child = (JetRptObject)srcChildren.elementAt(i);
			child = (JetRptObject)child.deepDupWithName();
			JetRptObject origCi = (JetRptObject)dest.nameToObject(child.getInstName());
			if(origCi == null)  
				basicComponentLogic.add((JetContainable)dest, child);
			else {
				int idx = destChildren.indexOf(origCi);
				basicComponentLogic.add((JetContainable)dest, child, idx);
				basicComponentLogic.remove(origCi);
			}
		}
	}

	// Applies the current view's "id" and "class" mappings to object and the other mappings to dest
	private void copyViewProperties(JetRptObject object, JetRptObject dest) {
		// The root must be a JetRptReportSet, and its current report's current view supplies the
		// mappings, whichever report object belongs to.
		Object rpt = JetRptReportSet.getRoot(object);
		JetRptReport report = ((JetRptReportSet)rpt).getCurReport();
		Vector vc = report.getCurrentViewObject().getChildren();

		Hashtable tables = new Hashtable();
		for(int i =0; i<vc.size(); i++) {
			JetRptViewComponent vcomp = (JetRptViewComponent)vc.elementAt(i);
			JetRptObject refobj =(JetRptObject)vcomp.refObject.getValue();
			// Only the first component that references object is read, because of the break after
			// its entries are handled.
			if(refobj==null||!refobj.equals(object))
				continue;
			Hashtable properties = refobj.getProperties();
			Map propcomps = vcomp.propComp.getMappingHash();
			Set propcompes = propcomps.entrySet();
			Iterator iterator = propcompes.iterator();
			while(iterator.hasNext()) {
				Map.Entry entry = (Map.Entry)iterator.next();
				String propertyname = (String)entry.getKey();
				// The "id" and "class" mappings are written at once to the referenced object.
				// Every other entry is collected by name for dest.
				if(propertyname.equals("id")||propertyname.equals("class")) {
					if(properties.containsKey(propertyname)) {
						JetProperty tarprop = (JetProperty)properties.get(propertyname);
						List targetvalue = (List)entry.getValue();
						tarprop.setUnitValue((String)targetvalue.get(0));
					}
				}
				else {
					tables.put(propertyname, entry);
				}
			}
			break;
		}
		// The remaining mappings are written to dest's properties of the same name using index 0,
		// the current value; names that dest lacks are skipped.
		Hashtable properties = dest.getProperties();
		Enumeration propertyes = tables.keys();
		while(propertyes.hasMoreElements()) {
			String propertyname = (String)propertyes.nextElement();
			JetProperty tarprop = (JetProperty)properties.get(propertyname);
			Map.Entry entry = (Map.Entry)tables.get(propertyname);
			if(tarprop!=null)
				tarprop.setUnitValue((String)((List)entry.getValue()).get(0));	
		}
	}

	/**
	 * Fetched once per instance from the CSS style manager; every stylesheet read and handler
	 * lookup in this class goes through it.
	 */
	CssStyleSheetManager styleSheetManager = CSSStyleManager.getCSSStyleManager().getCSSStyleSheetManager();

	/**
	 * Returns the table of property changes the stylesheet would make to obj. Names that are null,
	 * blank or end in "None*.css" yield an empty table. With isURLPath, resStyle is parsed as a
	 * URL and read as a stream; a malformed URL and a failed open each throw a JCSSException with
	 * its own error code. Otherwise the name is passed to the manager as a file path.
	 */
	public Hashtable getModifingProperty(JetRptObject obj, String resStyle, boolean isURLPath , boolean isView) throws JCSSException 
	{
		if(resStyle==null || resStyle.trim().length()==0 || resStyle.endsWith("None*.css"))
				return new Hashtable();
		if(isURLPath){
			URL nl = null;
			InputStreamReader reader = null;
			try{
				nl = new URL(resStyle);
			}catch (MalformedURLException e) {
				throw new JCSSException(210504,new String[]{resStyle},null);
			}
			try
			{
				reader = new InputStreamReader(nl.openStream());
			}catch (IOException e) {
				throw new JCSSException(210503,new String[]{resStyle},null);
			}
			return styleSheetManager.getDeclarationModifyedFromStyleSheet(reader, obj , isView);
		}
		else
		{
			if(resStyle==null)
				throw new JCSSException(210501,new String[]{resStyle},null);
			return styleSheetManager.getDeclarationModifyedFromStyleSheet(resStyle,obj , isView);
		}
	}
	/**
	 * Reads the stylesheet from the given Reader and returns the changes for parentObj without any
	 * name checks.
	 */
	public Hashtable getModifingProperty(JetRptObject parentObj,Reader stylereader, boolean isView) throws JCSSException {
		return styleSheetManager.getDeclarationModifyedFromStyleSheet(stylereader , parentObj, isView);
	}
	/**
	 * A null stylesheet yields an empty table sized zero; otherwise the parsed sheet is evaluated
	 * against parentObj.
	 */
	public Hashtable getModifingProperty(JetRptObject parentObj,CSSStyleSheet stylesheet, boolean isView){
		if(stylesheet == null)
			return new Hashtable(0);
		return styleSheetManager.getDeclarationModifyedFromStyleSheet(stylesheet , parentObj, isView);
	}
	/**
	 * Does nothing when either argument is null or the manager returns no handler for the reader.
	 */
	public void applyStyle(Reader reader, JetRptObject obj, boolean isView) {
		if(reader==null||obj==null)
			return;
		CSSHandler handler = styleSheetManager.getHandlerOfReader(reader);
		if(handler!=null)
			handler.applyCSS(obj, isView);
	}

	/**
	 * Climbs to the nearest style object. A report gives its current view's CSS file name. Any
	 * other style object gives its own styleFile, or styleName for a chart, unless styleInherit is
	 * set; in that case the search restarts from its parent. Example: a table that inherits,
	 * inside a section that does not, returns the section's styleFile. The result is null for a
	 * null obj or a chain with no style object.
	 */
	public String getCSSFileName(JetRptObject obj){
		if(obj==null)
			return null;
		JetRptObject newobj=getApplyStyleObject(obj);
		if(newobj instanceof JetRptReport){
			JetRptView v = ((JetRptReport)newobj).getCurrentViewObject();
			return v.getCSSFileName();
		}
		else if(newobj instanceof JetRptCTCrossTab)
			if(((JetRptCTCrossTab)newobj).styleInherit.get())
				return getCSSFileName((JetRptObject)newobj.getParent());
			else
				return ((JetRptCTCrossTab)newobj).styleFile.get();
		else if(newobj instanceof JetRptNewTable)
			if(((JetRptNewTable)newobj).styleInherit.get())
				return getCSSFileName((JetRptObject)newobj.getParent());
			else
				return ((JetRptNewTable)newobj).styleFile.get();
		else if(newobj instanceof JetRptSectionObject)
			if(((JetRptSectionObject)newobj).styleInherit.get())
				return getCSSFileName((JetRptObject)newobj.getParent());
			else
				return ((JetRptSectionObject)newobj).styleFile.get();
		else if(newobj instanceof JetRptChartPlatform)
			if(((JetRptChartPlatform)newobj).styleInherit.get())
				return getCSSFileName((JetRptObject)newobj.getParent());
			else
				return ((JetRptChartPlatform)newobj).styleName.get();
		return null;
	}

	
	/**
	 * Mirrors getCSSFileName for style lists: the same climb, the same inheritance rule and the
	 * same report case, returning an empty Vector when no style object is found.
	 */
	public Vector getStyleNameList(JetRptObject obj){
		JetRptObject newobj = getApplyStyleObject(obj);
		if(newobj == null)
			return new Vector();
		if(newobj instanceof JetRptReport){
			JetRptView v = ((JetRptReport)newobj).getCurrentViewObject();
			return v.styleList.get();
		}
		else if(newobj instanceof JetRptCTCrossTab){
			
			if(((JetRptCTCrossTab)newobj).styleInherit.get())
				return getStyleNameList((JetRptObject)newobj.getParent());
			else
				return ((JetRptCTCrossTab)newobj).styleList.get();
		}
		else if(newobj instanceof JetRptNewTable){
			
			if(((JetRptNewTable)newobj).styleInherit.get())
				return getStyleNameList((JetRptObject)newobj.getParent());
			else
				return ((JetRptNewTable)newobj).styleList.get();
		}else if(newobj instanceof JetRptSectionObject){
		
			if(((JetRptSectionObject)newobj).styleInherit.get())
				return getStyleNameList((JetRptObject)newobj.getParent());
			else
				return ((JetRptSectionObject)newobj).styleList.get();
		}else if(newobj instanceof JetRptChartPlatform){
			if(((JetRptChartPlatform)newobj).styleInherit.get())
				return getStyleNameList((JetRptObject)newobj.getParent());				
			else
				return ((JetRptChartPlatform)newobj).styleList.get();
		}
		return getStyleNameList((JetRptObject)newobj.getParent());
		
	}

	/**
	 * Writes the file name onto the object itself without following inheritance. Reports store it
	 * on the current view, charts use styleName, and other types are ignored.
	 */
	public void setCSSFileName(JetRptObject obj,String stylename){
		if(obj instanceof JetRptReport){
			JetRptView v= ((JetRptReport)obj).getCurrentViewObject();
			v.setCSS(stylename);
		}
		else if(obj instanceof JetRptCTCrossTab){
			((JetRptCTCrossTab)obj).styleFile.set(stylename);
		}
		else if(obj instanceof JetRptNewTable){
			((JetRptNewTable)obj).styleFile.set(stylename);
		}else if(obj instanceof JetRptSectionObject){
			((JetRptSectionObject)obj).styleFile.set(stylename);
		}else if(obj instanceof JetRptChartPlatform){
			((JetRptChartPlatform)obj).styleName.set(stylename);
		}
	}
	
	/**
	 * Appends the name through the object's styleList property, on the current view for a report;
	 * objects that are not style objects are ignored.
	 */
	private void addStyleName(JetRptObject obj,String stylename){
		if(obj instanceof JetRptReport){
			JetRptView v= ((JetRptReport)obj).getCurrentViewObject();
			v.styleList.add(stylename);
		}
		else if(obj instanceof JetRptCTCrossTab)
			((JetRptCTCrossTab)obj).styleList.add(stylename);
		else if(obj instanceof JetRptNewTable)
			((JetRptNewTable)obj).styleList.add(stylename);
		else if(obj instanceof JetRptSectionObject)
			((JetRptSectionObject)obj).styleList.add(stylename);
		else if(obj instanceof JetRptChartPlatform)
			((JetRptChartPlatform)obj).styleList.add(stylename);
			
	}

	/**
	 * Replaces the whole style list of a style object. Null arguments or other object types leave
	 * everything unchanged.
	 */
	public void setStyleList(JetRptObject obj,Vector stylevector){
		if(obj==null||stylevector==null)
			return ;
		if(obj instanceof JetRptReport){
			JetRptView v=((JetRptReport)obj).getCurrentViewObject();
			v.styleList.set(stylevector);
		}
		else if(obj instanceof JetRptCTCrossTab){
			((JetRptCTCrossTab)obj).styleList.set(stylevector);
		}
		else if(obj instanceof JetRptNewTable)
		((JetRptNewTable)obj).styleList.set(stylevector);
		else if(obj instanceof JetRptSectionObject)
			((JetRptSectionObject)obj).styleList.set(stylevector);
		else if(obj instanceof JetRptChartPlatform)
			((JetRptChartPlatform)obj).styleList.set(stylevector);
	}
	
	/**
	 * A report never inherits, since it is the top of every style chain. The other style objects
	 * report their flag. Any other object returns true, so tree walks that skip non-inheriting
	 * branches pass through plain objects.
	 */
	public boolean isStyleInherit(JetObject obj){
		if(obj instanceof JetRptReport)
			return false;
		else if(obj instanceof JetRptCTCrossTab)
			return ((JetRptCTCrossTab)obj).styleInherit.get();
		else if(obj instanceof JetRptNewTable)
			return ((JetRptNewTable)obj).styleInherit.get();
		else if(obj instanceof JetRptSectionObject)
			return ((JetRptSectionObject)obj).styleInherit.get();
		else if(obj instanceof JetRptChartPlatform)
			return ((JetRptChartPlatform)obj).styleInherit.get();
		return true;
	}
	
	
	/**
	 * Asks for an NLS-only view by passing a null style name, which getStyleHandler turns into no
	 * handler.
	 */
	public JetRptReport getReportNLSView(JetRptReport report, Locale locale)
	{
		return getReportViewForNLSOrDynamicStyle(report, locale, null);
	}

	public boolean isNationalLanguageSupport(JetRptReport existed)
	{
		return existed.nationalLanguageSupport.get();
	}

	/**
	 * Checks whether NLS applies for this report, locale and report-set path, and whether the
	 * style name resolves to a handler. With neither, render properties are merged into the
	 * original, which is returned uncloned. Otherwise a clone is built, styled, given the view
	 * mappings and localized. The clone is kept only if a handler existed or NLS changed at least
	 * one property. Example: NLS is ready but the bundle changes nothing and there is no style, so
	 * the clone is cleared and the original is returned.
	 */
	public JetRptReport getReportViewForNLSOrDynamicStyle(JetRptReport existed, Locale locale, String styleName)
	{
		JetRptReportSet reportset = existed.getReportset();
		String fullPath = reportset.getFullFileName();
    	boolean couldDoProcessNLS = canApplyNLS(existed, fullPath, locale);
        CSSHandler handler = getStyleHandler(existed, styleName);
        if(!couldDoProcessNLS && handler == null){
        	mergeRenderProperty(existed);
    		JRLog.trace(6, "Don't clone report.");
    		return existed;
        }
        // The clone gets a fresh naming system and the isOnView flag, and is bound to the
        // original's report set, runtime alias and resource path. initAll then runs afterInit over
        // the whole tree.
        JetRptReport destReport= (JetRptReport)existed.deepDupWithName();
        destReport.createNamingSystem();
		destReport.isOnView = true;
		destReport.setReportset(reportset);
		destReport.setRuntimeReportAlias(existed.getRuntimeReportAlias());
		destReport.setResourcePath(existed.getResourcePath());
		initAll(destReport);
		
		// CSS is applied once, the current view's mappings are replayed over it, and CSS is
		// applied a second time with the last flag true. Only the second call's result counts as
		// "style used", and it is true whenever a handler exists.
		applyCSSHandler(destReport,handler,false);
		Hashtable compProps = getViewCompProps(destReport,destReport.getCurViewName());
		applyViewCompProps(compProps);
		
		boolean couldUseCSSFile = applyCSSHandler(destReport,handler,true);
    	Hashtable procedNlsProperties = new Hashtable();
        if(couldDoProcessNLS){
    		try
			{
				// An IOException while localizing is only logged, so the decision below then rests
				// on the style alone.
				JReportNLSSupport.doProcessNLS(destReport, fullPath, locale, procedNlsProperties);
			}
			catch (IOException e)
			{
				JRLog.trace(5, e);
			}
        }
        if( !couldUseCSSFile && procedNlsProperties.size() == 0)
        {
        	JRLog.trace(6, "Don't clone report.");
        	// clearReport releases the unused copy before the original takes its place.
        	destReport.clearReport();
        	destReport = existed;
        }else{
        	JRLog.trace(6, "Use clone report." +
            		"Style name: " + styleName + "; NLS properties size : " + procedNlsProperties.size());
        }
        mergeRenderProperty(destReport);
		return destReport;
	}
	/**
	 * Same flow as the locale overload, but the NLS text comes only from the supplied Properties
	 * and bundle name. The report's nationalLanguageSupport flag is not consulted, and a non-empty
	 * Properties is enough to force a clone.
	 */
	public JetRptReport getReportViewForNLSOrDynamicStyle(JetRptReport existed,
														String styleName,
														Properties properties, 
														String bundleName)
	{
		JetRptReportSet reportset = existed.getReportset();
		boolean couldDoProcessNLS = hasProperties(properties);
        CSSHandler handler = getStyleHandler(existed, styleName);
        if(!couldDoProcessNLS && handler == null){
        	mergeRenderProperty(existed);
    		JRLog.trace(6, "Don't clone report.");
    		return existed;
        }
        JetRptReport destReport= (JetRptReport)existed.deepDupWithName();
        destReport.createNamingSystem();
		destReport.isOnView = true;
		destReport.setReportset(reportset);
		destReport.setRuntimeReportAlias(existed.getRuntimeReportAlias());
		destReport.setResourcePath(existed.getResourcePath());
		initAll(destReport);
		
		applyCSSHandler(destReport,handler,false);
		Hashtable compProps = getViewCompProps(destReport,destReport.getCurViewName());
		applyViewCompProps(compProps);
		
		boolean couldUseCSSFile = applyCSSHandler(destReport,handler,true);
    	Hashtable procedNlsProperties = new Hashtable();
        if(couldDoProcessNLS){
    		JReportNLSSupport.doProcessNLS(destReport, properties, bundleName, procedNlsProperties);
        }
        if( !couldUseCSSFile && procedNlsProperties.size() == 0)
        {
        	JRLog.trace(6, "Don't clone report.");
        	destReport.clearReport();
        	destReport = existed;       
        }else{
        	JRLog.trace(6, "Use clone report.Style name: " + styleName + ";"
            		+" NLS properties size : " + procedNlsProperties.size());
        }
        mergeRenderProperty(destReport);
		return destReport;
	}
	
	 /**
	  * Same flow again with canProcessNLS. NLS needs the report's nationalLanguageSupport flag,
	  * plus either a ready bundle for the locale or a non-empty Properties. Example: with the flag
	  * off, supplied properties are ignored and only a style can cause a clone.
	  */
	 public JetRptReport getReportViewForNLSOrDynamicStyle(JetRptReport existed,
				 																String styleName,
																						Properties properties,
																						String bundleName,
																						Locale locale)
	 {
		 JetRptReportSet reportset = existed.getReportset();
		String fullPath = reportset.getFullFileName();
	    boolean couldDoProcessNLS = canProcessNLS(existed,fullPath, locale,properties);
	    CSSHandler handler = getStyleHandler(existed, styleName);
	    if(!couldDoProcessNLS && handler == null){
	        mergeRenderProperty(existed);
			JRLog.trace(6, "Don't clone report.");
			return existed;
	    }
	    JetRptReport destReport= (JetRptReport)existed.deepDupWithName();
	    destReport.createNamingSystem();
	    destReport.isOnView = true;
	    destReport.setReportset(reportset);
	    destReport.setRuntimeReportAlias(existed.getRuntimeReportAlias());
	    destReport.setResourcePath(existed.getResourcePath());
	    initAll(destReport);
	
	    applyCSSHandler(destReport,handler,false);
	    Hashtable compProps = getViewCompProps(destReport,destReport.getCurViewName());
	    applyViewCompProps(compProps);
	
	    boolean couldUseCSSFile = applyCSSHandler(destReport,handler,true);
	    	Hashtable procedNlsProperties = new Hashtable();
	    if(couldDoProcessNLS){
	   		try
				{
					JReportNLSSupport.doProcessNLS(destReport, properties, bundleName,fullPath,locale,procedNlsProperties);
				}
				catch (IOException e)
				{
					JRLog.trace(5, e);
				}
	    	}
	    if( !couldUseCSSFile && procedNlsProperties.size() == 0)
	    {
	    	JRLog.trace(6, "Don't clone report.");
	    	destReport.clearReport();
	    	destReport = existed;
	    }else{
	        	JRLog.trace(6, "Use clone report." +
	            		"Style name: " + styleName + "; NLS properties size : " + procedNlsProperties.size());
	    }
	    mergeRenderProperty(destReport);
		return destReport;
	 }
	 
	 /**
	  * With nlsInfo present, the report is cloned unconditionally, styled through applyReportStyle
	  * and localized from nlsInfo. Without it, the method uses the canProcessNLS and handler check
	  * of the previous overload. Here the style counts as applied only when applyStyle actually
	  * modified some property, not merely when a handler exists. The copy is then discarded when
	  * neither style nor NLS changed anything.
	  */
	 public JetRptReport getReportViewForNLSOrDynamicStyle(JetRptReport existed,
				 																String styleName,
																						Properties properties,
																						String bundleName,
																						Locale locale,
																						NLSBundleInfo nlsInfo)
	 {
		 JetRptReportSet reportset = existed.getReportset();
		String fullPath = reportset.getFullFileName();
		JetRptReport destReport = null;
		Hashtable result = new Hashtable();
		boolean isResourceReg;
		if(nlsInfo != null){
			destReport = cloneReport(reportset, existed);
			isResourceReg = applyReportStyle(destReport, styleName);
			JReportNLSSupport.doProcessNLS(destReport, nlsInfo, result);
		} else {
		   boolean couldDoProcessNLS = canProcessNLS(existed,fullPath, locale,properties);
		   CSSHandler handler = getStyleHandler(existed, styleName);
		   if(!couldDoProcessNLS && handler == null){
		        mergeRenderProperty(existed);
				JRLog.trace(6, "Don't clone report.");
				return existed;
		   }
		   destReport = cloneReport(reportset, existed);
		   isResourceReg = applyReportStyle(destReport, styleName);
		   if(couldDoProcessNLS){
				try
				{
					JReportNLSSupport.doProcessNLS(destReport, properties, bundleName,fullPath,locale,result);
				}
				catch (IOException e) {
					JRLog.trace(5, e);
				}
		    	}
		}    	
		if( !isResourceReg && result.size() == 0 )
		{
			JRLog.trace(6, "Don't clone report.");
			destReport.clearReport();
			destReport = existed;
		}else{
		   JRLog.trace(6, "Use clone report." +
		           	"Style name: " + styleName + "; NLS properties size : " + result.size());
		}
		mergeRenderProperty(destReport);
		return destReport;
	 }
	 
	 /**
	  * Delegates with needApply set to true, so the work is done on a clone that may be discarded.
	  */
	 public JetRptReport getReportViewForNLSOrDynamicStyle(JetRptReport existed,
				 											String styleName,
															Properties properties,
															String bundleName,
															Locale locale,
															NLSBundleInfo nlsInfo,
															int pattern)
	 {
		 return getReportViewForNLSOrDynamicStyle(existed,styleName,properties,
				 									bundleName,locale,
				 									nlsInfo,pattern, true);
	 }
	 
	 /**
	  * Matches the nlsInfo overload, except that needApply false makes the style and NLS changes
	  * act on existed in place. In that case the result is never swapped back, because the discard
	  * test requires needApply. The early return still applies when neither NLS nor a style
	  * handler is available.
	  */
	 public JetRptReport getReportViewForNLSOrDynamicStyle(JetRptReport existed,
				 											String styleName,
															Properties properties,
															String bundleName,
															Locale locale,
															NLSBundleInfo nlsInfo,
															int pattern,
															boolean needApply){
		 JetRptReportSet reportset = existed.getReportset();
		String fullPath = reportset.getFullFileName();
		JetRptReport destReport = null;
		Hashtable result = new Hashtable();
		boolean isResourceReg;
		if(nlsInfo != null){
			destReport = (needApply) ? cloneReport(reportset,existed) : existed;
			isResourceReg = applyReportStyle(destReport, styleName);
			JReportNLSSupport.doProcessNLS(destReport, nlsInfo, result);
		} else {
			boolean needDoException,needForceDoException;
			needDoException = needForceDoException = false;
			switch(pattern){
				case 1 : needDoException = true;
				case 0 : needForceDoException = true;
				default :
			}
		   boolean couldDoProcessNLS = canProcessNLS(existed,
									   		fullPath,
									   		locale,properties);
		   CSSHandler handler = getStyleHandler(existed, styleName);
		   if(!couldDoProcessNLS && handler == null){
		        mergeRenderProperty(existed);
				JRLog.trace(6, "Don't clone report.");
				return existed;
		   }
		   destReport = (needApply) ? cloneReport(reportset, existed) : existed;
		   isResourceReg = applyReportStyle(destReport, styleName);
		   if(couldDoProcessNLS){
				try
				{
					JReportNLSSupport.doProcessNLS(destReport, properties, bundleName,fullPath,locale,result);
				}
				catch (IOException e) {
					JRLog.trace(5, e);
				}
		    	}
		}    	
		if((needApply) && 
				( !isResourceReg && result.size() == 0 ))
		{
			JRLog.trace(6, "Don't clone report.");
			destReport.clearReport();
			destReport = existed;
		}else{
		   JRLog.trace(6, "Use clone report." +
		           	"Style name: " + styleName + "; NLS properties size : " + result.size());
		}
		mergeRenderProperty(destReport);
		return destReport;
	 }
	 
	 /**
	  * Builds the runtime copy used by the style and NLS paths. Render properties are merged here
	  * and again by callers before they return.
	  */
	 private JetRptReport cloneReport(JetRptReportSet reportset,JetRptReport existed){
		 JetRptReport destReport= (JetRptReport)existed.deepDupWithName();
		 destReport.createNamingSystem();
		 destReport.isOnView = true;
		 destReport.setReportset(reportset);
		 destReport.setRuntimeReportAlias(existed.getRuntimeReportAlias());
		 destReport.setResourcePath(existed.getResourcePath());
		 initAll(destReport);
		 mergeRenderProperty(destReport);
		 return destReport;
	 }
	 
	 /**
	  * Null, blank or "None" style names return existed untouched. Otherwise the style is applied
	  * to a clone or to existed itself, as isClone chooses. The clone is returned even when the
	  * style changed nothing.
	  */
	 public JetRptReport applyDynamicStyle(JetRptReport existed,String styleName, boolean isClone){
		if(styleName==null||styleName.trim().length()==0||styleName.equals("None"))
			return existed;
		JetRptReport destReport = (isClone) ? cloneReport(existed.getReportset(),existed) : existed;
		applyReportStyle(destReport,styleName);
		return destReport;
	 }
	 // Records the style name on every style object in the tree that does not inherit its style
	 private void applyStyleName(JetRptObject obj, String styleName){
		// Because isStyleInherit is false for reports, a report in the tree always receives the
		// name.
		TreeIterater iterator=new TreeIterater(obj,false);
		JetRptObject rpt;
		while((rpt=(JetRptObject)iterator.next())!=null){
			if(isApplyStyleObject(rpt)&&(!isStyleInherit(rpt))){
				setCSSFileName(rpt,styleName);
				addStyleName(rpt,styleName);
			}
		}
	}
	 
	/**
	 * Computes NLS readiness with canProcessNLS and hands it to applyNLS. The pattern argument
	 * only sets local flags, and nlsInfo does not affect the readiness check.
	 */
	public JetRptReport applyNLSNeedCheck(JetRptReport existed,
																					Properties properties,
																					String bundleName,
																					Locale locale,
																					NLSBundleInfo nlsInfo,
																					int pattern){
		String fullPath = existed.getReportset().getFullFileName();
		boolean needDoException,needForceDoException;
		needDoException = needForceDoException = false;
		switch(pattern){
			case 1 : needDoException = true;
			case 0 : needForceDoException = true;
			default :
		}
		boolean couldDoProcessNLS = canProcessNLS(existed,
												fullPath,
												locale,
												properties);
		return applyNLS(existed, properties, bundleName, locale, nlsInfo, couldDoProcessNLS);
	}
	 
	 /**
	  * A clone is made only when couldDoProcessNLS is true. NLS processing runs either way, on the
	  * original in place when no clone was made. Its result is not checked, so an unchanged clone
	  * is still returned.
	  */
	 public JetRptReport applyNLS(JetRptReport existed,
								Properties properties,
								String bundleName,
								Locale locale,
								NLSBundleInfo nlsInfo,
								boolean couldDoProcessNLS){
		JetRptReport destReport = existed;
		if(couldDoProcessNLS)
			destReport = cloneReport(existed.getReportset(), existed);
		processNLS(destReport,properties,bundleName,locale,nlsInfo);
		mergeRenderProperty(destReport);
		return destReport;
	}
	/**
	 * Replays the current view's mappings before applying the style by file name with isView true.
	 * The style then records new values in view mappings, keeping the earlier values as initial
	 * entries. The report must have the view named by getCurViewName. The result is true only when
	 * the stylesheet modified at least one property.
	 */
	private boolean applyReportStyle(JetRptReport existed,String styleName){
		Hashtable props = getViewCompProps(existed,existed.getCurViewName());
		applyViewCompProps(props);
		return applyStyle(existed,styleName,false,true);
	}
	/**
	 * nlsInfo takes precedence over Properties and bundle name. An IOException is logged, and the
	 * result is true only when some property was localized.
	 */
	private boolean processNLS(JetRptReport existed,
	 											Properties properties,
	 											String bundleName,
	 											Locale locale,
	 											NLSBundleInfo nlsInfo){
		String fullPath = existed.getReportset().getFullFileName();
		Hashtable result = new Hashtable();
		if(nlsInfo != null){
			JReportNLSSupport.doProcessNLS(existed, nlsInfo, result);
		} else{
			try{
				JReportNLSSupport.doProcessNLS(existed, properties, bundleName,fullPath,locale,result);
			}catch (IOException e) {	
				JRLog.trace(5, e);
			}
		}
		return result.size() > 0;
	 }
	 
	/**
	 * Builds a table from each referenced object to a table from property name to mapping entry,
	 * for the named view, or returns null if that view does not exist. Each referenced object's
	 * viewComponentName is set to its component's instance name, and "id" and "class" are written
	 * at once. The stored Map.Entry objects keep the whole [current, initial] list. Components
	 * without a referenced object are skipped, and two components referencing one object merge
	 * into one table, with the later same-named entry winning.
	 */
	public Hashtable getViewCompProps(JetRptReport existed, String viewName){
		JetRptView view = existed.getViewObject(viewName);
		if(view==null)
			return null;
		Vector comps = view.getChildren();
		Hashtable tabs =new Hashtable();
		Map propertycomps=null;
		Set properties=null;
		Hashtable proptable=null;
		for(int i=0;i<comps.size();i++){
			JetRptViewComponent viewcomp=(JetRptViewComponent)comps.elementAt(i);
			JetRptObject referObj=(JetRptObject)viewcomp.refObject.getValue();
			if(referObj==null)
				continue;
			referObj.setViewComponentName(viewcomp.getInstName());
			propertycomps=viewcomp.propComp.getMappingHash();
			properties=propertycomps.entrySet();		
			Hashtable allProperties=referObj.getProperties();
			Iterator iterator=properties.iterator();
			while(iterator.hasNext()){
				Map.Entry entry=(Map.Entry)iterator.next();
				 String propertyname=(String)entry.getKey();
				 if(propertyname.equals("id")||propertyname.equals("class")){
				 	if(allProperties.containsKey(propertyname)){
				 		JetProperty tarprop=(JetProperty)allProperties.get(propertyname);
				 		List targetvalue=(List)entry.getValue();
				 		tarprop.setUnitValue((String)targetvalue.get(0));
				 	}
				 }
				 else{
				 
					 if((proptable=(Hashtable)tabs.get(referObj))==null){
						 proptable=new Hashtable();
						 tabs.put(referObj,proptable);
					 }
					 proptable.put(propertyname,entry);
				 }
			}
		}
		return tabs;
	}
	/**
	 * Writes index 0 of each collected mapping onto the property of the same name, skipping absent
	 * and view-independent properties. The root used for resolving references comes from the first
	 * key, so all keys are expected to share one tree. Mapping values are cast to Vector here.
	 */
	public void applyViewCompProps(Hashtable tabs){
		Enumeration enuobj=tabs.keys();
		JetRptObject rpt;
		JetObject viewobj = null;
		while(enuobj.hasMoreElements()){
			rpt=(JetRptObject)enuobj.nextElement();
			if(viewobj == null)
				viewobj = JetRptObject.getRoot(rpt);
			Hashtable allProperties = rpt.getProperties();
			Hashtable proptabs=(Hashtable)tabs.get(rpt);
			Enumeration enuprop=proptabs.keys();
			String propname;
			Map.Entry entry;
			while(enuprop.hasMoreElements()){
				propname=(String)enuprop.nextElement();
				
				JetProperty propertyObj=(JetProperty)allProperties.get(propname);
				if(propertyObj == null || isViewProperty(propertyObj))
					continue;
				Vector temp=(Vector)((Map.Entry)proptabs.get(propname)).getValue();
				String value = (String)temp.get(0);
				// A reference is set only when the root can resolve the stored name, so a mapping
				// that names a removed object leaves the reference unchanged.
				if (propertyObj instanceof JetReference) {
					if(viewobj!=null){
						Object obj = viewobj.nameToObject(value);
						if (obj == null)
							continue;
						else{
							((JetReference)propertyObj).setUnitValue(value);
							Object obj2 = ((JetReference)propertyObj).getObject();
						}
					}else{
						continue;
					}
				} else
					propertyObj.setUnitValue(value);
				}			
		 }
	}

	/**
	 * Locale-first argument order that forwards to the five-argument overload taking styleName,
	 * properties, bundleName and locale.
	 */
	public JetRptReport getReportViewForNLSOrDynamicStyle(	JetRptReport existed,
																											Locale locale,
																											String styleName,
																											Properties properties,
																											String bundleName){
		 return getReportViewForNLSOrDynamicStyle(existed, styleName, properties,
	         																		bundleName, locale);
	}
	
	/**
	 * Returns false only for a null handler. Otherwise the handler is applied and true is returned
	 * whether or not anything changed; the third argument is forwarded to applyCSS.
	 */
	private boolean applyCSSHandler(JetRptReport destReport,CSSHandler handler, boolean couldDoProcessNLS){
		if(handler == null)
			return false;
		if(handler != null)
			handler.applyCSS(destReport, true,couldDoProcessNLS);
    	return true;
	}
	/**
	 * True only when the report enables national language support and a resource bundle is ready
	 * for fullPath and locale. The bundle is not checked when support is off, and an IOException
	 * counts as not ready.
	 */
	public boolean canApplyNLS(JetRptReport existed, String fullPath, Locale locale) {
		boolean couldDoProcessNLS = false;
		boolean isNationalLanguageSupport = existed.nationalLanguageSupport.get();
    	try
			{
				couldDoProcessNLS = isNationalLanguageSupport && JReportNLSSupport.isNLSResourceBundleReady(fullPath, locale);
			}
			catch (IOException e)
			{
				couldDoProcessNLS = false;
			}
		return couldDoProcessNLS;
	}
	
	/**
	 * Returns false at once when the report does not enable NLS. Otherwise either a ready bundle
	 * or a non-empty Properties is enough.
	 */
	private boolean canProcessNLS(JetRptReport existed,String fullPath, Locale locale,Properties properties){
		boolean couldDoProcessNLS = false;
		boolean isNationalLanguageSupport = existed.nationalLanguageSupport.get();
		if(!isNationalLanguageSupport)
			return couldDoProcessNLS;
    	try
			{
				couldDoProcessNLS = isNationalLanguageSupport && JReportNLSSupport.isNLSResourceBundleReady(fullPath, locale);
			}
			catch (IOException e)
			{
				couldDoProcessNLS = false;
			}
		boolean canProcessOuter = properties!=null&&properties.size()>0;
		return couldDoProcessNLS||canProcessOuter;
	}
	
	/**
	 * True when the name resolves to a handler, from a style group or from a CSS file.
	 */
	public boolean isCanApplyDynamicStyle(JetRptReport existed, String styleName){
		return getStyleHandler(existed,styleName)!=null;
	}
	private boolean hasProperties(Properties properties)
	{
		
		return properties!=null&&properties.size()>0;
    }
	
	// Resolves the style name to a CSS handler, either from a style group or from a CSS file
	private CSSHandler getStyleHandler(JetRptReport existed, String fullPath){
		// Null, blank and "None" names give no handler; despite the parameter's name, the value is
		// a style name.
		if(!isValidStyleName(existed,fullPath))
			return null;
		String lowerCasePath = fullPath.toLowerCase();
	   // The suffixes are compared case-insensitively. A "<CSS>" name maps straight to a CSS file.
	   // A "*" name first looks up a style group named by the text before the star in the report's
	   // universe only, then falls back to a CSS file. Example: "Blue*" tries the local group
	   // "Blue".
	   if(lowerCasePath.endsWith("<CSS>".toLowerCase())
	        	|| lowerCasePath.endsWith("*".toLowerCase())){
	        	String fileName = null;
	        	if(lowerCasePath.endsWith("<CSS>".toLowerCase()))
	        		fileName = CssStyleSheetManager.getSuportStyleFullPath(fullPath);
	        	else
	        	{
	        		JetUStyleGroup styleGroup = getLocalStyleGroup(existed,fullPath.substring(0,fullPath.length()-"*".length()));
	        		if(styleGroup!=null)
	        			return CSSStyleManager.getCSSStyleManager().getCSSStyleSheetManager().getHandlerOfStyleGroup(styleGroup);
	        		fileName = CssStyleSheetManager.getSuportStyleFullPath(fullPath);
	        	}
	          if(fileName!=null)
	       	 	return CSSStyleManager.getCSSStyleManager().getCSSStyleSheetManager().getHandlerOfCssFile(fileName);
           return null;
        }
	   // Names without either suffix are treated as style groups: the universe first, then
	   // StyleLoader. A name found in neither gives null.
	   JetUStyleGroup styleGroup = getStyleGroup(existed,fullPath,true);
	   if(styleGroup!=null)
	   	return CSSStyleManager.getCSSStyleManager().getCSSStyleSheetManager().getHandlerOfStyleGroup(styleGroup);
	   return null;
	}
	/**
	 * Turns a style name into the path that getModifingProperty reads. Names ending in "<CSS>" or
	 * "*" go through getSuportStyleFullPath. A relative name is reduced to its last path element
	 * and prefixed with Env.stylePath, while an absolute name is kept. Example: "sub/Report"
	 * becomes Env.stylePath + "Report" and then, lacking a known suffix, Env.stylePath +
	 * "Report_stl.xsd". Results ending in "*.css" give null.
	 */
	public String getFullFileName(String styleNameOriginal){	
		if(styleNameOriginal==null||styleNameOriginal.trim().length()==0||styleNameOriginal.equals("None"))
			return null;
		String styleName=styleNameOriginal;
		String lowerCaseName = styleName.toLowerCase();
		if(lowerCaseName.endsWith("<CSS>".toLowerCase()) || lowerCaseName.endsWith("*".toLowerCase()))
			styleName = CssStyleSheetManager.getSuportStyleFullPath(styleName);
		else
		{
		File dynamicCSSFile = new File(styleName);
		if(!dynamicCSSFile.isAbsolute()){
		   styleName = Env.stylePath + dynamicCSSFile.getName();
		 }
		}
		if(styleName==null)
			return null;
		if(styleName.endsWith("*.css"))
			return null;
		if(!styleName.endsWith(".css") && !styleName.endsWith("_stl.xsd"))
			styleName +="_stl.xsd";
		JRLog.trace(6, "Get full style name: " + styleName);
		return styleName;
	 }
	
    
	/**
	 * Null, blank and the literal "None" are rejected; the report argument does not take part.
	 */
	private boolean isValidStyleName(JetRptReport existed, String styleNameOriginal){
	    if((styleNameOriginal == null) || (styleNameOriginal.trim().length() == 0) ||
	    				(styleNameOriginal.equals("None")))
	        	return false;
	    return true;
    }
	
	private JetUStyleGroup getLocalStyleGroup(JetRptReport existed,String styleName){
		return getStyleGroup(existed,styleName,false);
	}
	// Looks the group up in the report's universe, then optionally in the style loader
	private JetUStyleGroup getStyleGroup(JetRptReport existed,String styleName,boolean needConcat){
	   	// The report must have a universe. A null style root leaves styleGroup null, and
	   	// needConcat then decides whether StyleLoader is asked.
	   	JetUStyleGroup root = existed.getUniverse().root;
	   	JetUStyleGroup styleGroup = root;
	 	if(root!=null)
	    	styleGroup=root.getGroupByName(styleName);
	    if(styleGroup==null&&needConcat){
	    	styleGroup = StyleLoader.getStyleGroupByName(styleName);
	    }
	    return styleGroup;
    }		
  /**
   * Calls afterInit on obj before its children, recursing depth-first through the whole tree; a
   * null child list ends that branch.
   */
  private void initAll(JetObject obj){
		obj.afterInit();
		Vector vector = obj.getChildren();
		if(vector==null)
			return;
		for(int i=0;i<vector.size();i++)
		initAll((JetObject)vector.elementAt(i));
    }
  
	/**
	 * Exposes renderer and OLE settings as ordinary properties on every object in the tree.
	 * Templates with a current renderer receive a "renderType" number and each render property.
	 * OLE objects receive their parameters. setProperty and changePropertyValue route these names
	 * back to the renderer.
	 */
	public void mergeRenderProperty(JetObject report){
		if (report instanceof JRObjectTemplate)
		{
			RptMode mode = (RptMode)((JRObjectTemplate)report).refMode.getObject();
			if (mode != null)
			{
				RptRenderer currentRender = mode.getCurrentRender();
				if (currentRender != null)
				{
					report.addProperty(new JetNumber(null, "renderType", currentRender.getRenderType()));
					Hashtable ps = currentRender.getRenderProperties();
					Enumeration enu = ps.keys();
					while (enu.hasMoreElements())
						report.addProperty((JetProperty) ps.get(enu.nextElement()));
				}
			}	
		}
		if(report instanceof JetRptOLEObject){
			Hashtable oleParas = ObjectLogicFactory.getOleObjectLogic().getOLEObjectParameters((JetRptOLEObject)report);
			Enumeration enu = oleParas.keys();
			while (enu.hasMoreElements()) {
				report.addProperty((JetProperty) oleParas.get(enu.nextElement()));
			}
		}
		Vector vector = report.getChildren();
		if(vector==null)
		return;
		for(int i=0;i<vector.size();i++)
		mergeRenderProperty((JetObject)vector.elementAt(i));
  }
	
	/**
	 * Detaches the view components that reference obj, and with isRecurse also those for objects
	 * further along the iterator, and returns them so addViewComponent can reattach them. A null
	 * obj gives an empty result. The loop stops at the end of the iteration, at a view component,
	 * or after the first object when isRecurse is false.
	 */
	public Vector removeViewComponent(JetRptReport report, JetRptObject obj, boolean isRecurse) {
		Vector innerViewComp = new Vector();
 		JetRptObject compObj;
 		if (obj == null)
			return innerViewComp;
 		
 		TreeIterater ti = null;
		
 		if (isRecurse == true) {			
			ti = new TreeIterater(obj, true);
		} else {
			ti = new TreeIterater(obj, false);
		} 		
		 		
 		compObj = (JetRptObject)ti.next();
 		while(compObj instanceof JetRptViewComponent == false) {
			Vector array = compObj.getRefObjects();
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					Object refObj = array.elementAt(i);
					// Only a view component whose reference points back to this very object
					// qualifies; at most one is removed per object because of the break below.
					if (!(refObj instanceof JetRptViewComponent) 
							|| ((JetRptViewComponent) refObj).refObject.getObject().equals(compObj) == false) 
					{
						continue;
					} else {
						JetObject parent = (JetObject)((JetRptViewComponent)refObj).getParent();
						
						// The owning view's instance name is saved on the component before
						// removal, because addViewComponent finds the view by that name.
						if (parent != null) {
							((JetRptViewComponent)refObj).viewName = parent.getInstName();								
						}					
						innerViewComp.add(basicComponentLogic.remove((JetRptViewComponent)refObj));
						
						break;
					}
				}
			}
			if (isRecurse == false || (compObj = (JetRptObject)ti.next()) == null)
				break;
		}
		
		return innerViewComp;
	}

	/**
	 * Clears this property's mapping in the current view, keeping an initial value when one
	 * exists. When obj has no report or no component, nothing changes; the component lookup still
	 * drops stale entries.
	 */
	public void removeViewProperty(JetRptObject object, JetProperty property) {		
		JetRptReport rpt = findReport(object);		
		if (rpt == null)
			return;
		JetRptViewComponent viewComp = findViewComponent(rpt.getCurrentViewObject(), object);			
		if (viewComp == null) {
			return;			
		} else {
			removePropertyMapping(viewComp, property);
		}		
	}
	
	/**
	 * Reattaches the view components listed in inObj's refObjects to the views named in their
	 * viewName. A component is reattached only when its referenced name belongs to an object in
	 * inObj's tree. A null inObj returns null, and a view component or an object with no
	 * refObjects returns an empty Vector. The first component with a null viewName ends the scan
	 * and returns what was reattached so far.
	 */
	public Vector addViewComponent(JetRptReport report, JetRptObject inObj) {
 		if (inObj == null)
			return null;
 		Vector innerViewComp = new Vector(); 		
		if (inObj instanceof JetRptViewComponent == true)
			return innerViewComp;		
			
		Vector refObjects = inObj.getRefObjects();
		
		if (refObjects == null)
			return innerViewComp;
		
		Vector currViewObjs = collectInstNames(inObj);
		
		for (int i = 0; i < refObjects.size(); i++) {
			Object viewComp = refObjects.elementAt(i);
			
			if (!(viewComp instanceof JetRptViewComponent)) 
				continue;
			
			if (((JetRptViewComponent)viewComp).viewName == null) 
				return innerViewComp;
			
			JetRptView view = (JetRptView) report.nameToObject(((JetRptViewComponent)viewComp).viewName);
					
			if (currViewObjs.contains(((JetRptViewComponent)viewComp).refObject.getRefName())) {
				innerViewComp.add(basicComponentLogic.add(view, (JetRptViewComponent)viewComp));	
			} 
		}
		
		return innerViewComp;
	}

	/**
	 * Collects the instance names of the JetRptObjects that a TreeIterater over inObj yields,
	 * giving the set that addViewComponent checks against.
	 */
	private Vector collectInstNames(JetRptObject inObj) {
		Vector objs = new Vector();
		
		TreeIterater iter = new TreeIterater(inObj, false);
		Object obj = null;
		
		while ((obj = iter.next()) != null) {
			if (obj instanceof JetRptObject)
				objs.add(((JetRptObject)obj).getInstName());
		}
		
		return objs;
		
	}

	/**
	 * String-valued counterpart of setProperty. The report comes from JetRptReport.getReport, and
	 * renderType values are parsed with Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException.
	 */
	public void changePropertyValue(JetRptObject tobj, String propertyName, String value) {
		JetRptReport rpt = JetRptReport.getReport(tobj);			
		if (rpt == null)
			return;
		JetRptObject tempObj = tobj;			
		if(tobj instanceof JRObjectTemplate)
		{
			RptMode mode = (RptMode)((JRObjectTemplate)tempObj).refMode.getObject();
			if(mode != null)
			{
				if (propertyName.equals("renderType"))
				{
					ObjectLogicFactory.getModeRendererLogic().changeRenderer(tempObj, Integer.parseInt(value));
					return;
				}
				else
				{
					RptRenderer renderer = mode.getCurrentRender();
					if (renderer != null)
					{
						Object rp = renderer.getRenderPropertyByName(propertyName);
						if (rp != null)
						{
							renderer.setRenderValueByProperty(propertyName, value, false);
							return;
						}
					}
				}
			}	
		}
		// The property is resolved by name through the report, and that property's type and
		// change-by-other flag choose between a direct write and a view mapping.
		JetProperty prop = rpt.nameToProperty(propertyName);
			
		if (prop instanceof JetColumnable || prop.isChangeByOther()) {
			prop.setObject(value);
		} else {
			JetRptView oview = rpt.getCurrentViewObject();
			if (propertyName.equals(rpt.pageMode.getName())) {
				oview.setPageMode(((JetEnumeration) prop).getCurKey());
				return;
			}
			JetRptViewComponent viewComp = findViewComponent(oview, tempObj);				
			if (viewComp == null) {
				// A new component stores the raw value string as its first mapping and ends the
				// method.
				viewComp = new JetRptViewComponent();
				viewComp.setEditable();
				oview.add(viewComp);
				viewComp.getInstName();
				viewComp.refObject.setReference(tempObj);
				viewComp.appendPropertyMapping(propertyName, value);
				return;
			}
			updatePropertyMapping(viewComp, prop);
		}
	}
	
	/**
	 * Resolves the name, which is used as given when isUrl is set and otherwise goes through
	 * getFullFileName, then reads the stylesheet's changes for target. A null name or a
	 * JCSSException returns false with nothing applied. The changes are written by setProperties,
	 * and the relative style name is recorded on non-inheriting style objects even when the table
	 * is empty. The result is true only when at least one property was changed. target must be a
	 * JetRptObject.
	 */
	public boolean applyStyle(Object target, String styleName , boolean isUrl, boolean isView) {
		JRLog.trace(6, "Apply style name: " + styleName);
		if (styleName == null || styleName.trim().length() == 0)
			return false;
		String fullName = isUrl ? styleName : getFullFileName(styleName);
		if (fullName == null)
			return false;
		Hashtable modifyProps;
		try {
			modifyProps = getModifingProperty((JetRptObject)target, fullName,isUrl , true);
		} catch (JCSSException e) {
			return false;
		}
		setProperties(target, modifyProps,isView);
		styleName = isUrl ? styleName : getRelativeStyleName(styleName);
		JRLog.trace(6, "Apply relative style name: " + styleName);
		if (target instanceof JetRptObject)
			applyStyleName(((JetRptObject)target), styleName);
		if (modifyProps.size() > 0)
			return true;
		return false;
	}
	
	/**
	 * Removes the Env.stylePath prefix when present and otherwise keeps only the last path
	 * element. Example: Env.stylePath + "a/b.css" gives "a/b.css", while "/x/y/b.css" gives
	 * "b.css".
	 */
	public String getRelativeStyleName(String styleName) {
		if (styleName == null)
			return null;
		if (styleName.startsWith(Env.stylePath))
			return styleName.substring(Env.stylePath.length());
		return new File(styleName).getName();
	}
	
	/**
	 * Leaves untouched the properties that the three-argument setProperty would write directly, so
	 * styles never alter columnable, change-by-other, reference or data-container data properties.
	 * For every other property, the change-by-object link is cleared and the new value set. With
	 * isView, the change is also recorded in the view, with unitStr, the value from before the
	 * style, kept as the initial entry.
	 */
	private void setStyleProperty(JetProperty prop, String p, String unitStr,boolean isView) {
		if (prop == null || p == null)
			return;
		
		JetObject obj = prop.getParent();	
		
		if (prop instanceof JetColumnable || prop instanceof JetBLColumnable || prop.isChangeByOther()
				|| prop instanceof JetReference || (obj instanceof JetRptDataContainer && 
					(prop.getName().equals(((JetRptDataContainer)obj).dataInherit.getName()) 
					|| prop.getName().equals(((JetRptDataContainer)obj).dataSet.getName())))
					) 	{
		} else {
			prop.setChangeByObject(null);
			prop.setUnitValue(p);
			if(isView && prop!=null && p!=null)
				setProperty((JetRptObject)prop.getParent(), prop, unitStr);	
		}
	}
		
	/**
	 * Each name containing "//" is read as a URL, and any other name goes through getFullFileName.
	 * A name that fails to load is skipped, and an unresolvable name yields an empty table. All
	 * changes are merged by property before one setProperties pass, so a later style wins on a
	 * shared property. Example: if a.css and b.css both set the same font size, b.css's value is
	 * used. Style names are not recorded on the objects here.
	 */
	public boolean applyStyle(Object target, Vector styleNames,boolean isView) {
		JRLog.trace(6, "Apply style name: " + styleNames);
		
		if (styleNames == null || styleNames.size() == 0)
			return false;
		
		Hashtable availableProps = new Hashtable();
		
		for(int i=0;i<styleNames.size();i++) {		
			String styleName = "";
			boolean isUrl=false;
			Hashtable modifyProps=new Hashtable();
			try {
				styleName = (String)styleNames.get(i);
				if(styleName.indexOf("//")!=-1)
					isUrl = true;
				styleName = isUrl ? styleName : ObjectLogicFactory.getViewLogic().getFullFileName(styleName);				
				modifyProps = getModifingProperty((JetRptObject)target, styleName,isUrl , true);
			} catch (JCSSException e) {						
				continue;
			}
			Enumeration enuProps = modifyProps.keys();
			while (enuProps.hasMoreElements()) {
				JetProperty property = (JetProperty) enuProps.nextElement();
				availableProps.put(property, modifyProps.get(property));
			}
		}
			
		setProperties(target, availableProps,isView);
		
		JRLog.trace(6, "Apply relative style name: " + styleNames);
		
		if (availableProps.size() > 0)
			return true;
		return false;
	}

	
	public void setProperties(Object target, Hashtable needSetProps, boolean isView) 
 	{
  Enumeration enu = needSetProps.keys();
		JetObject po = null;
		while (enu.hasMoreElements()) {
   JetProperty prop = (JetProperty) enu.nextElement();
   String sPro = prop.getName();
   String sMapping = (String)needSetProps.get(prop);
   Object p = sMapping;
   
   // For a vector value longer than one character, everything up to and including the first quote
   // at or after index 1 is dropped, and the remaining quotes become character 0x07. When no such
   // quote exists, indexOf gives -1 and the whole string is kept.
   if (prop instanceof JetVector && sMapping != null && sMapping.length() > 1)
		{
			p = sMapping.substring(sMapping.indexOf('\'',1)+1);
			p = JStringToolKit.replaceAll((String)p, "'", String.valueOf((char)0x07));	
		}
   // Colour values in "#" form are turned into "0x" form, for example "#FF0000" becomes
   // "0xFF0000".
   if(prop instanceof JetColor && ((String)p).startsWith("#")) {
				p = ((String)p).substring(1);
				p = "0x" + p;
		}
   
   // A value wrapped in "@" on both ends and longer than two characters links the property to
   // another object instead of setting a value. For example, "@total@" makes "total" the
   // change-by-object of the same-named property on prop's parent.
   if (((String)p).length() > 2 && ((String)p).startsWith("@") 
    && ((String)p).endsWith("@"))
   {
    p = ((String)p).substring(1, ((String)p).length() - 1);
    prop.getParent().nameToProperty(sPro).setChangeByObject((String)p);
   }
   else if (target instanceof JetRptRectangle){
					// A rectangle's overall border width is written to the property itself and to
					// the top, bottom, left and right widths. Each side gets its own prior unit
					// string, or null for a reference, so each view mapping keeps the right
					// initial value.
					if (sPro.equals(((JetRptRectangle) target).borderWidth.getName())) {
						JetRptObject obj = (JetRptObject) prop.getParent();
						JetProperty nameTo = obj.nameToProperty(sPro);
						String unitStr = null;
						if(nameTo != null && !(nameTo instanceof JetReference))
							unitStr = nameTo.toUnitString();
						setStyleProperty(obj.nameToProperty(sPro), (String)p, unitStr ,isView);
						
						nameTo = obj.nameToProperty(((JetRptRectangle) target).topBorderWidth.getName());
						unitStr = null;
						if(nameTo != null && !(nameTo instanceof JetReference))
							unitStr = nameTo.toUnitString();
						setStyleProperty(obj.nameToProperty(((JetRptRectangle) target).topBorderWidth.getName()), (String)p, unitStr ,isView);
		
						nameTo = obj.nameToProperty(((JetRptRectangle) target).bottomBorderWidth.getName());
						unitStr = null;
						if(nameTo != null && !(nameTo instanceof JetReference))
							unitStr = nameTo.toUnitString();
						setStyleProperty(obj.nameToProperty(((JetRptRectangle) target).bottomBorderWidth.getName()), (String)p, unitStr ,isView);
			
						nameTo = obj.nameToProperty(((JetRptRectangle) target).leftBorderWidth.getName());
						unitStr = null;
						if(nameTo != null && !(nameTo instanceof JetReference))
							unitStr = nameTo.toUnitString();
						setStyleProperty(obj.nameToProperty(((JetRptRectangle) target).leftBorderWidth.getName()), (String)p, unitStr ,isView);
			
						nameTo = obj.nameToProperty(((JetRptRectangle) target).rightBorderWidth.getName());
						unitStr = null;
						if(nameTo != null && !(nameTo instanceof JetReference))
							unitStr = nameTo.toUnitString();
						setStyleProperty(obj.nameToProperty(((JetRptRectangle) target).rightBorderWidth.getName()), (String)p, unitStr ,isView);
		
					}else if (sPro.equals(((JetRptRectangle) target).borderColor.getName())) {
						JetRptObject obj = (JetRptObject) prop.getParent();
						JetProperty nameTo = obj.nameToProperty(sPro);
						String unitStr = null;
						if(nameTo != null && !(nameTo instanceof JetReference))
							unitStr = nameTo.toUnitString();
						
						setStyleProperty(obj.nameToProperty(sPro), (String)p, unitStr ,isView);
		
						nameTo = obj.nameToProperty(((JetRptRectangle) target).topBorderColor.getName());
						unitStr = null;
						if(nameTo != null && !(nameTo instanceof JetReference))
							unitStr = nameTo.toUnitString();
						
						setStyleProperty(obj.nameToProperty(((JetRptRectangle) target).topBorderColor.getName()), (String)p, unitStr ,isView);
			
						nameTo = obj.nameToProperty(((JetRptRectangle) target).bottomBorderColor.getName());
						unitStr = null;
						if(nameTo != null && !(nameTo instanceof JetReference))
							unitStr = nameTo.toUnitString();
						
						setStyleProperty(obj.nameToProperty(((JetRptRectangle) target).bottomBorderColor.getName()), (String)p, unitStr ,isView);
			
						nameTo = obj.nameToProperty(((JetRptRectangle) target).leftBorderColor.getName());
						unitStr = null;
						if(nameTo != null && !(nameTo instanceof JetReference))
							unitStr = nameTo.toUnitString();
						
						setStyleProperty(obj.nameToProperty(((JetRptRectangle) target).leftBorderColor.getName()), (String)p, unitStr ,isView);
			
						nameTo = obj.nameToProperty(((JetRptRectangle) target).rightBorderColor.getName());
						unitStr = null;
						if(nameTo != null && !(nameTo instanceof JetReference))
							unitStr = nameTo.toUnitString();
						
						setStyleProperty(obj.nameToProperty(((JetRptRectangle) target).rightBorderColor.getName()), (String)p, unitStr ,isView);
					} else {
						String unitStr = prop.getParent().nameToProperty(sPro).toUnitString();
						setStyleProperty(prop.getParent().nameToProperty(sPro), (String)p, unitStr ,isView);
						
					}
   } else{
				// The common path: the prior unit string, or null when the target property is a
				// reference, is captured before setStyleProperty overwrites the value.
				JetProperty nameTo = prop.getParent().nameToProperty(sPro);
				String unitStr = null;
				if(nameTo != null && !(nameTo instanceof JetReference))
					unitStr = nameTo.toUnitString();
				
				setStyleProperty(prop.getParent().nameToProperty(sPro), (String)p, unitStr ,isView);
   }   
  }
	}
	/**
	 * Restores the initial values recorded in the current view for obj and the objects below it,
	 * and always returns true. obj must sit under a report, because the report's current view
	 * supplies the mappings.
	 */
	public boolean applyNoStyle(JetRptObject obj){
		JetRptReport rpt = findReport(obj);
		restoreInitialProps(obj, getViewCompProps(rpt, rpt.getCurViewName()));
		return true;
	}
	// Puts back the initial values stored in the view mappings for obj and its style-inheriting descendants
	private void restoreInitialProps(JetRptObject obj, Hashtable props)
	{
		Vector allObjs = new Vector();
		TreeIterater it = new TreeIterater(obj, false);
		JetObject tObj = null;
		while ((tObj = (JetObject)it.next()) != null)
		{
			if (tObj instanceof JetRptObject)
			{
				// A descendant that keeps its own style is still restored itself, but skipBranch
				// stops the walk from entering its children.
				if (tObj != obj && !isStyleInherit((JetRptObject)tObj))
					it.skipBranch();
				allObjs.add(tObj);
			}
		}
		JetObject po = null;
		Hashtable allProps;
		for (int i = 0; i < allObjs.size(); i++)
		{
			JetRptObject curObj = (JetRptObject)allObjs.get(i);
			if(po==null)
				po = JetRptObject.getRoot(curObj);
			allProps = curObj.getProperties();
			Hashtable objProps = (Hashtable)props.get(curObj);
			if (objProps == null) {
				continue;
			}
			Enumeration enu = objProps.keys();
			while (enu.hasMoreElements())
			{
				String eName = (String)enu.nextElement();
				JetProperty eObj = (JetProperty)allProps.get(eName);
				Map.Entry entry = (Map.Entry)objProps.get(eName);
				// Only mappings with a second entry hold an initial value; a null initial value is
				// skipped.
				if (eObj != null && ((Vector)entry.getValue()).size() > 1)
				{
					String p = (String)((Vector)entry.getValue()).get(1);
					if(p == null)
						continue;
					if (eObj instanceof JetReference)
					{
						// A reference is restored only when the root can still resolve the stored
						// name; otherwise it keeps its current target.
						if (po != null && po.nameToObject(p) != null)
						{
							eObj.setUnitValue(p);
							((JetReference)eObj).getObject();
						}
						continue;
					}
					eObj.setUnitValue(p);
				}
			}
		}
	}
	/**
	 * Returns property-to-initial-value pairs for obj's tree, or an empty table when obj has no
	 * report. A report walks its whole tree, while any other object stops at descendants that keep
	 * their own style.
	 */
	public Hashtable getInitialProps(JetRptObject obj){
		JetRptReport rpt = findReport(obj);	
		if(rpt==null)
			return new Hashtable();
		Hashtable propsInView = getViewCompProps(rpt, rpt.getCurViewName());
		if(obj instanceof JetRptReport)
			return collectInitialProps(obj,propsInView,true);
		return collectInitialProps(obj,propsInView,false);
	}
	/**
	 * obj is listed first, then each child's subtree. When isRoot is false, an object that keeps
	 * its own style is listed but its branch is skipped. Only properties that the CSS library
	 * marks as controllable for the object's class tag are kept, and each maps to the initial
	 * value at index 1 of its mapping.
	 */
	private Hashtable collectInitialProps(JetRptObject obj,Hashtable props,boolean isRoot)
	{
		Hashtable dataSet = new Hashtable();
		Vector allObjs = new Vector();
		allObjs.add(obj);
		Vector childVec =  obj.getChildren();
		for (int i = 0; (childVec!=null)&&(i < childVec.size()); i++)
		{
			TreeIterater it = new TreeIterater(childVec.get(i), false);
			JetObject tObj = null;
			while ((tObj = (JetObject)it.next()) != null)
			{
				if (tObj instanceof JetRptObject)
				{
					if (!isStyleInherit((JetRptObject)tObj)&&!isRoot)
						it.skipBranch();
					allObjs.add(tObj);
				}
			}
		}
		JetObject po = null;;
		Hashtable allProps;	
		for (int i = 0; i < allObjs.size(); i++)
		{
			JetRptObject curObj=(JetRptObject)allObjs.get(i);
			if(po==null)
				po = JetRptObject.getRoot((JetRptObject)allObjs.get(i));
			allProps = ((JetRptObject)allObjs.get(i)).getProperties();
			Hashtable objProps = (Hashtable)props.get((JetRptObject)allObjs.get(i));
			if (objProps == null) {
				continue;
			}
			Enumeration enu = objProps.keys();
			
			while (enu.hasMoreElements())
			{
				String eName = (String)enu.nextElement();				
				String className = curObj.getClass().getName();
				String queryName = ClassType.getClassTagByClassName(className);
				if(!isCSSControl(queryName, eName))
                    continue;
				JetProperty eObj = (JetProperty)allProps.get(eName);
             Map.Entry entry = (Map.Entry)objProps.get(eName);
				if (eObj != null && ((Vector)entry.getValue()).size() > 1)
				{	
					String p = (String)((Vector)entry.getValue()).get(1);
					if(p == null)
						continue;
					dataSet.put(eObj, p);
				}
			}
		}
		return dataSet;
	}
	/**
	 * Asks CSSLibraryTool whether the class tag and property name pair is controlled by CSS.
	 */
	private boolean isCSSControl(String objectDef,String propertyName){
		return CSSLibraryTool.isCSSControl(objectDef,propertyName);
	}
}
