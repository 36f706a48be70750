package jet.rptservice.design;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;
import java.util.Hashtable;
import java.util.Vector;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.naming.EnumerationConstant;
import jet.report.JRObjectTemplate;
import jet.report.JRUnSupportedSpecialTypeException;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptContainer;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPicture;
import jet.report.JetRptReportBody;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPagePanel;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.reportLogic.action.ActionException;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.IExpressionInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.SimpleComponentLogic;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportLogic.service.EditObjectPropertyService;
import jet.reportLogic.service.EditObjectService;
import jet.reportLogic.service.InsertObjectService;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.DataContainerNode;
import jet.rptservice.engine.infocenter.DataSetInfo;
import jet.rptservice.engine.infocenter.GoToInfoCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSCanNotInsertDataException;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.JetUResourceEntity;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.MeasureInfo;
import jet.util.IntVector;
import jet.util.ReportFormat;

public class ActionExecutor
{
	private static EditObjectService GetQueryByResourceName = null;
	private static InsertObjectService HAlignment = null;	
	private static EditObjectPropertyService	VAlignment = null;
	private ActionManagerForService addDataContainerNamesToAdd = null;
	private ReportViewCenter addDataContainerNamesToNewData = null;
	private Hashtable addDataContainerNamesToRemove = null;
	private JetRptReport addDataSetNamesToAdd	=	null;
	private JetRptReport addDataSetNamesToRefreshCube	=	null;
	
	private Hashtable addDataSetNamesToRefreshRawData = null;

	/**
	 * Records each data set's parameter names on its DataSetInfo without duplicates. A null vector
	 * does nothing, data sets without info are skipped, and other objects are only traced.
	 */
	private void getAvailableValues(Vector resObjects, ReportSetCenter setCenter)
	{
		if(resObjects == null)
		{
			return;
		}
		for(int i=0; i<resObjects.size(); i++)
		{
			JetObject jetObj = (JetObject)resObjects.elementAt(i);

			if(jetObj instanceof JetRptDataSet)
			{
				JetRptDataSet dataset = (JetRptDataSet)jetObj;
				DataSetInfo dsInfo = setCenter.getDataSetInfo(dataset.getInstName());
				if (dsInfo == null)
				{
					continue;
				}
				Vector names  = ObjectLogicFactory.getDataSetLogic().getParameterNamesInDataset(dataset);
				if(names != null && !names.isEmpty())
				{
					//store parameters
					for(int m=0; m<names.size(); m++)
					{
						String name = (String)names.elementAt(m);
						if (!dsInfo.containsUsedParameter(name))
							dsInfo.addUsedParameter(name);
					}
				}
			}
			else
			{
				JRLog.trace(5, "action error: unknown object "+jetObj);
			}
		}
	}

	//util functions
	private String getBlName(String objName, JetRptReport rpt, DataContainerNode dcNode)
	{
		//get field
		JetRptObject tmp = (JetRptObject)rpt.nameToObject(objName);
		if (tmp == null)
		{
			return null;
		}
		// Walks outward through nested data containers until one whose system field name is in
		// dcNode. It returns null if the object, a container, its system field or the next parent
		// is missing, so the loop ends only by returning.
		String blName = null;
		//loop up container
		while (true)
		{
			JetRptDataContainer cont = ReportTools.getDataContainer(tmp, true);
			if (cont == null)
			{
				return null;
			}
			JetRptDataContainer sysField0 = createSystemField(cont);
			if (sysField0 == null)
			{
				return null;
			}			
			blName = sysField0.getInstName();
			if(dcNode.contains(blName))
			{
				return blName;
			}			
			tmp = (JetRptObject)sysField0.getParent();
			if(tmp == null)
				return null;
		}
	}

	//actions
	private Vector getBrowseFilters()
	{
		return addDataContainerNamesToAdd.undoAction();
	}

	private Vector getBusinessLogic()
	{
		return addDataContainerNamesToAdd.redoAction();
	}

	/**
	 * Handles a go-to on a group: it looks up the named object, edits its group panel for the
	 * deepest group level, and asks the service to rebuild the data for those group values.
	 */
	private Vector getCSSFileName() throws ActionException, JRScheduleException
	{
		//get required params
		String objName	= (String)addDataContainerNamesToRemove.get("comp_name");
		// group_index and value must both be non-empty, because only their last elements pick the
		// panel and the recorded value; the full arrays still go to the service.
		int[]	groupIdxs	= (int[])addDataContainerNamesToRemove.get("group_index");
		DbValue[]	dvals	= (DbValue[])addDataContainerNamesToRemove.get("value");
		JRLog.trace(6, "ActionExecutor.goTo()..., compName: "+objName+" groupIndexes: "+Tools.toString(groupIdxs)+" values: "+Tools.toString(dvals));
		JetObject jetObj = (JetRptObject)addDataSetNamesToRefreshCube.nameToObject(objName);
		//scope: walk up the parents
		if (!(jetObj instanceof JetRptSectionObject) && !(jetObj instanceof JetRptNewTable))
		{
			while (jetObj != null && !((jetObj = (JetObject)jetObj.getParent()) instanceof JetRptSectionObject)
					|| jetObj instanceof JetRptNewTable)
			{
			}
		}
		//modify properties
		JetRptGroupPanel objPanel =	editObjectsProperties((JetRptDataContainer)jetObj, groupIdxs[groupIdxs.length-1]);
		//record go to value
		addDataSetNamesToRefreshRawData.put(new Integer(0), dvals[dvals.length-1]);
		//call service, prepare data
		GoToInfoCenter gotoInfoCenter = addDataContainerNamesToNewData.getGotoInfoCenter();
		// The go-to value was stored under key 0 just before this call, replacing any earlier one,
		// so only the latest go-to is kept.
		Vector rv = GetQueryByResourceName.goTo(addDataContainerNamesToAdd, addDataSetNamesToAdd, jetObj, objPanel,
							addDataContainerNamesToNewData, gotoInfoCenter, groupIdxs, dvals);
		//return
		return rv;
	}

	private Vector getCategoryGropInfo() throws JRScheduleException
	{
		//retrieve properties
		String objName	=	(String)addDataContainerNamesToRemove.get("comp_name");
		Hashtable objProp	=	(Hashtable)addDataContainerNamesToRemove.get("properties");
		Hashtable objMark	=	(Hashtable)addDataContainerNamesToRemove.get("marks");
		//then render properties
		Hashtable rProp	=	(Hashtable)addDataContainerNamesToRemove.get("render_properties");
		Hashtable rMark	=	(Hashtable)addDataContainerNamesToRemove.get("render_marks");
		String sRenderType	=	(String)addDataContainerNamesToRemove.get("render_type");
		//get object
		JetRptObject comp	=	(JetRptObject)addDataSetNamesToRefreshCube.nameToObject(objName);
		//
		if (rProp == null)
		{
			// A missing property table is replaced together with its mark table, so a mark table
			// sent without its properties is dropped.
			rProp	=	new Hashtable();
			rMark	=	new Hashtable();
		}
		if (objProp == null)
		{
			objProp	=	new Hashtable();
			objMark	=	new Hashtable();
		}
		//reset the format to the default for the new system field type
		if (comp instanceof JetRptSystemField &&
				objProp.containsKey(((JetRptSystemField)comp).fieldType.getName()))
		{
			// A changed system field type resets the format to the first format offered for the
			// new type, or to "" when the type is unsupported, and clears its mark.
			String formType	=	(String)objProp.get(((JetRptSystemField)comp).fieldType.getName());
			//change format as well
			DbColDesc dbcd	=	null;
			try{
				dbcd	=	JetRptSystemField.getColDescForType(JetRptSystemField.getFormatType(formType));				
			}catch(JRUnSupportedSpecialTypeException ee){
				//do nothing
			}
			Vector vec	=	new Vector();
			if (dbcd != null)
			{
				vec	=	ReportFormat.getMoreFormat(dbcd);
			}
	        objProp.put(((JetRptSystemField)comp).format.getName(), (vec.size()>0? vec.elementAt(0): ""));
	        objMark.put(((JetRptSystemField)comp).format.getName(), new Boolean(false));
		}
		//now call service to change
		Vector vec	=	new Vector();
		vec.add(comp);
		Vector rv	=	null;
		//check if changing render type
		if (sRenderType != null)
		{
			// A render_type changes the render type along with the property edits; without it only
			// properties are edited.
			int rType	=	Integer.parseInt(sRenderType);
			rv	=	VAlignment.changeObjectsRenderTypeAndProperties(
				addDataContainerNamesToAdd, addDataSetNamesToAdd, vec, rType, objProp, objMark, rProp, rMark, addDataContainerNamesToNewData);
		}else{
			rv	=	VAlignment.editObjectsPropertiesAndRenderProperties(
				addDataContainerNamesToAdd, addDataSetNamesToAdd, vec, objProp, objMark, rProp, rMark, addDataContainerNamesToNewData);
		}
		//
		return rv;
	}

	private Vector getChartComponentLogic() throws ConditionException, JRScheduleException
	{
		//get params
		String objName	=	(String)addDataContainerNamesToRemove.get("comp_name");
		IExpression exp	=	(IExpression)addDataContainerNamesToRemove.get("filter_expression");
		//get data container
		JetRptDataContainer comp	=	(JetRptDataContainer)addDataSetNamesToRefreshCube.nameToObject(objName);
		//call service		
		return GetQueryByResourceName.setDataContainerFilter(addDataContainerNamesToAdd, addDataSetNamesToAdd, comp, exp, addDataContainerNamesToNewData);
	}

	private Vector getChartPlatformProperties() throws ConditionException, JRScheduleException
	{
		//get params
		String objName	=	(String)addDataContainerNamesToRemove.get("comp_name");
		String sDSource		=	(String)addDataContainerNamesToRemove.get("drill_source");
		String sDDestination	=	(String)addDataContainerNamesToRemove.get("drill_destination");
		String isDHtml		=	(String)addDataContainerNamesToRemove.get("from_dhtml_view");
		//get object
		JetRptObject comp	=	(JetRptObject)addDataSetNamesToRefreshCube.nameToObject(objName);
		//get drill object
		JetRptObject dsObj	=	(JetRptObject)addDataSetNamesToRefreshCube.nameToObject(sDSource);
		// Only group panels and crosstab header fields can be drill sources; any other object
		// returns null and nothing is changed.
		if ((dsObj instanceof JetRptGroupPanel) ||
				(dsObj instanceof JetRptCTHdDBField))
		{
		}else{
			return null;
		}
		String dSource	=	null;
		String dhDestination	=	null;
		//find dataset
		JetRptDataSet dataSet	=	(JetRptDataSet)ReportTools.getDataSet(dsObj);
		//check HTML
		if (Tools.parseBoolean(isDHtml, true))
		{
			if (dataSet != null)
			{
				dhDestination	=	sDDestination;
			}
		}else{
			dSource	=	sDDestination;
		}
		//call service
		Vector rv	=	null;
		// No value table is passed to either drill call here.
		Hashtable valHash	=	null;
		if (dsObj instanceof JetRptGroupPanel)
		{
			rv	=	GetQueryByResourceName.drillGroupToOther(addDataContainerNamesToAdd, addDataSetNamesToAdd,
										dsObj, dSource, dhDestination, valHash, addDataContainerNamesToNewData);
		}else{
			JetRptCTHdDBField col	=	(JetRptCTHdDBField)dsObj;
			// The crosstab path needs a data set and a resolved destination, which it casts to
			// DataElementInfo.
			String sRefName	=	((DataElementInfo)changeObjectsRenderTypesAndProperties(dataSet, dhDestination)).getRefMappingName();
			Hashtable renderprops	=	createSimplePicture(dataSet, sRefName, null);
			rv	=	GetQueryByResourceName.drillCTColumnToOther(addDataContainerNamesToAdd, addDataSetNamesToAdd, comp,
							col.isXheader.get(), col.depth.get(), "",
							dSource, dhDestination, renderprops, valHash, addDataContainerNamesToNewData);
		}
		//
		return rv;
	}

	/**
	 * Inserts the first of the given fields, plus an optional title text, into the named object,
	 * then rebuilds it.
	 */
	private Vector getChildren() throws JRScheduleException
	{
		//fetch params
		String objName	=	(String)addDataContainerNamesToRemove.get("comp_name");
		String preObjName	=	(String)addDataContainerNamesToRemove.get("comp_title");
		String[] fieldNames	=	(String[])addDataContainerNamesToRemove.get("field_names");
		String px			=	(String)addDataContainerNamesToRemove.get("position_x");
		String py			=	(String)addDataContainerNamesToRemove.get("position_y");
		String sDHtml		=	(String)addDataContainerNamesToRemove.get("dhtml_view");
		IExpressionInfo preConds			=	(IExpressionInfo)addDataContainerNamesToRemove.get("pre_expression");
		//get object
		JetRptObject obj	=	(JetRptObject)addDataSetNamesToRefreshCube.nameToObject(objName);
		//get datalogic for build and expression
		DataSet dataSet	=	ReportTools.getDataSet(obj);
		// Fails before anything is inserted when the and-expression cannot be built for this
		// object's data set.
		if (!buildAndExpression(dataSet, sDHtml, obj))
		{
			throw new JRSCanNotInsertDataException();
		}
		//get preObj
		JetRptObject preObj		=	null;
		if (preObjName !=	null)
		{
			preObj		=	(JetRptObject)addDataSetNamesToRefreshCube.nameToObject(preObjName);
		}
		//create dataset
		DataSet copylpt	=	createTable(addDataContainerNamesToNewData, obj, sDHtml, preConds);
		//now prepare all infos
		String[] formulas	=	new String[fieldNames.length];
		String[] dbtypes	=	new String[fieldNames.length];
		// With a DHTML view the names go in as db types with empty formulas, so getColumn resolves
		// the instance name from the formula through getRefMappingName; otherwise the names are
		// formulas and every db type is null.
		if (sDHtml !=	null)
		{
			for (int i=0; i<fieldNames.length; i++)
			{
				formulas[i]	=	"";
				dbtypes[i]	=	fieldNames[i];
			}
		}else{
			formulas	=	fieldNames;
		}
		//
		int xPos	=	Integer.parseInt(px);
		int yPos	=	Integer.parseInt(py);
		//
		boolean flowInsert	=	true;
		DataElementInfo fdi	=	null;
		//check position, table index or unit
		//check position for table cell
		if (obj instanceof JetRptTableCell)
		{
			// A horizontal table or section turns off flow insertion, and then the new field is
			// placed after the existing children.
			JetRptNewTable table	=	GetQueryByResourceName(obj);
			flowInsert	=	!(table.horizontal.get());
		}else{
			JetRptSectionObject secobj	=	null;
			if ((secobj = HAlignment(obj))	!=	null)
			{
				flowInsert	=	!((JetRptSectionObject)secobj).horizontal.get();
			}
		}
		Vector vec	=	obj.getChildren();
		int flowPos	=	2;
		//if xPos, yPos is smaller than zero, will ignore it
		if (xPos < 0)
		{
			xPos	=	0;
		}
		if (yPos < 0)
		{
			yPos	=	0;
		}
		//let dx,dy store the offset of x,y
		int dx = Unit.convertPixelToUnit(xPos);
		int px2 = 0;
		int dy = Unit.convertPixelToUnit(yPos);
		int py2 = 0;
		// In non-flow mode dx and dy become the right and bottom edge of the child that starts
		// furthest right and furthest down. With children at x 0 (width 100) and x 200 (width 50),
		// dx ends at 250. In flow mode, or with no template children, they keep the clamped
		// pointer position in units.
		for (int i=0; i<vec.size(); i++)
		{
			JetRptObject compObj	=	(JetRptObject)vec.elementAt(i);
			if (compObj	instanceof JRObjectTemplate)
			{
				
				int ox = ((JRObjectTemplate)compObj).x.getUnit();
				int oy = ((JRObjectTemplate)compObj).y.getUnit();
				if (!flowInsert && ox >= px2) {
                    dx = px2 = ox;
                    dx += ((JRObjectTemplate) compObj).width.getUnit();
                }
				if (!flowInsert && oy >= py2)
				{
					dy = py2 = oy;
					dy += ((JRObjectTemplate)compObj).height.getUnit();
				}
			}			
		}
		
		SimpleComponentLogic simpleLogic	=	ObjectLogicFactory.getSimpleComponentLogic();
		//
		Vector objs	=	new Vector();
		Vector comps	=	new Vector();
		IntVector parentIdx	=	new IntVector();
		IntVector xPoss		=	new IntVector();
		IntVector yPoss		=	new IntVector();
		//first field need to insert to the parent of obj first
		JetRptDBField dbfield	=	getColumn(copylpt, formulas[0], dbtypes[0]);
		fdi		=	(DataElementInfo)changeObjectsRenderTypesAndProperties(copylpt, fieldNames[0]);
		ObjectLogicFactory.getDataSetLogic().setFieldStyle(copylpt, fdi, dbfield);
		//set layout
		dbfield.position.set(EnumerationConstant.FLOW_POSITION[flowPos]);
		JetRptTextField fieldText	=	simpleLogic.createTextField(fdi.getDisplayName());
		fieldText.width.setUnitValue(6000);
		fieldText.height.setUnitValue(1037);
		fieldText.position.set(EnumerationConstant.FLOW_POSITION[flowPos]);
		String instName	=	null;
		if ((fdi != null) && (fdi instanceof MeasureInfo))
					{
						instName	=	((MeasureInfo)fdi).getAggFunction();
					}
		// An aggregation function is passed only for measure fields; for other fields it stays
		// null.
		createGroupPanel(copylpt, fdi.getRefMappingName(), instName, fieldText);
		
		// objs, comps, parentIdx, xPoss and yPoss are parallel: entry i of each describes one
		// insertion, so they must grow together.
		objs.add(obj);
		comps.add(dbfield);
		parentIdx.addElement(-1);
		xPoss.addElement(dx);
		yPoss.addElement(dy);
		
		if (preObj != null)
		{
			objs.add(preObj);
			
			comps.add(fieldText);
			parentIdx.addElement(-1);
			// When the title goes into the same object, the field moves one field-width to the
			// right of dx, and the title takes dx itself.
			if (preObj == obj)
			{	//already insert a pre object
				//set it to the first one for obj
				xPoss.removeElement(dx);
				yPoss.removeElement(dy);
				xPoss.addElement(dx + dbfield.width.getUnit());
				yPoss.addElement(dy);
				
			}
			xPoss.addElement(dx);
			yPoss.addElement(dy);
			
		}		
		//
		boolean keepRatio		=	booleanValue(obj, dataSet, copylpt);		
		// keepRatio is read before the insert. After inserting, the object is looked up again by
		// its name to get the system field for build.
		Vector insertObjs	=	HAlignment.insertObjectsInDifferentParents(
								addDataContainerNamesToAdd, addDataSetNamesToAdd, objs, comps, parentIdx, xPoss, yPoss, addDataContainerNamesToNewData);
		//finally call build method

		build(createSystemField((JetRptObject)addDataSetNamesToRefreshCube.nameToObject(obj.getInstName())), copylpt, keepRatio);
		//
		return insertObjs;
	}

	private Vector getColDesc() throws JRScheduleException
	{
		//fetch params
		String objName	=	(String)addDataContainerNamesToRemove.get("comp_name");
		DisplayFieldInfo[] fields		=	(DisplayFieldInfo[])addDataContainerNamesToRemove.get("field_ifno");
		//get object
		JetRptObject comp	=	(JetRptObject)addDataSetNamesToRefreshCube.nameToObject(objName);
		//check
		if (!((comp instanceof JetRptContainer) ||
			(comp instanceof JetRptDataContainer)))
		{
			throw new JRSInvalidParameterException();
		}
		//now build names and indices
		Vector objs	=	new Vector();
		Vector comps	=	new Vector();
		IntVector parentIdx	=	new IntVector();
		IntVector xPoss		=	new IntVector();
		IntVector yPoss		=	new IntVector();
		//
		for (int i=0; i<fields.length; i++)
		{
			objs.add(comp);
			if (comp instanceof JetRptReportBody)
			{
				JetRptPagePanel panel	=	ObjectLogicFactory.getPageLogic().getPage(comp);
				if ((panel == null) || !(panel instanceof JetRptSectionPagePanel))
				{
					// A report body without a section page panel inserts at the index of its last
					// child, which is -1 when it has no children; all other parents use -1.
					parentIdx.addElement(((JetRptReportBody)comp).getChildren().size() -1);
				}else{
					parentIdx.addElement(-1);
				}
			}else{
				parentIdx.addElement(-1);
			}
			comps.add(getColumnName(fields[i]));
			xPoss.addElement(0);
			yPoss.addElement(0);
		}
		//call service
		return HAlignment.insertObjectsInDifferentParents(addDataContainerNamesToAdd, addDataSetNamesToAdd, objs, comps,
				parentIdx, xPoss, yPoss, addDataContainerNamesToNewData);
	}

	private Vector getColDescForType() throws JRScheduleException
	{
		//fetch params
		String objName	=	(String)addDataContainerNamesToRemove.get("comp_name");
		String formName	=	(String)addDataContainerNamesToRemove.get("picture_name");
		String dispName	=	(String)addDataContainerNamesToRemove.get("display_name");
		String sx		=	(String)addDataContainerNamesToRemove.get("position_x");
		String sy		=	(String)addDataContainerNamesToRemove.get("position_y");
		String sw		=	(String)addDataContainerNamesToRemove.get("width");
		String sh		=	(String)addDataContainerNamesToRemove.get("height");
		//get object
		JetRptObject comp	=	(JetRptObject)addDataSetNamesToRefreshCube.nameToObject(objName);
		//check
		if (!((comp instanceof JetRptContainer) ||
			(comp instanceof JetRptDataContainer)))
		{
			throw new JRSInvalidParameterException();
		}
		//create simple picture
		int x	=	0, y=0, height=0, width=0;
		// Missing position and size values default to 0. The position is set on the picture
		// itself, so the insert offsets stay 0.
		x	=	Integer.parseInt((sx	==	null? "0": sx));
		y	=	Integer.parseInt((sy	==	null? "0": sy));
		width	=	Integer.parseInt((sw	==	null? "0": sw));
		height	=	Integer.parseInt((sh	==	null? "0": sh));
		JetRptPicture picture	=	ObjectLogicFactory.getSimpleComponentLogic().createSimplePicture(formName, width, height);
		picture.displayName.set(dispName);
		picture.x.setUnitValue(x);
		picture.y.setUnitValue(y);
		//now create the insert object set
		Vector objs	=	new Vector();
		Vector comps	=	new Vector();
		IntVector parentIdx	=	new IntVector();
		IntVector xPoss		=	new IntVector(); 
		IntVector yPoss		=	new IntVector(); 
		//
		objs.add(comp);
		if (comp instanceof JetRptReportBody)
		{
			JetRptPagePanel panel	=	ObjectLogicFactory.getPageLogic().getPage(comp);
			if ((panel == null) || !(panel instanceof JetRptSectionPagePanel))
			{
				parentIdx.addElement(((JetRptReportBody)comp).getChildren().size() -1);
			}else{
				parentIdx.addElement(-1);
			}
		}else{
			parentIdx.addElement(-1);
		}
		comps.add(picture);
		xPoss.addElement(0);
		yPoss.addElement(0);
		//call service
		return HAlignment.insertObjectsInDifferentParents(addDataContainerNamesToAdd, addDataSetNamesToAdd, objs, comps, 
					parentIdx, xPoss, yPoss, addDataContainerNamesToNewData);
	}

	private JetRptDBField getColumn(DataSet ds, 
						String instName, String formula)
	{
		SimpleComponentLogic simpleLogic	=	ObjectLogicFactory.getSimpleComponentLogic();
		// A null or blank instance name is resolved from the formula.
		if ((instName == null) || (instName.trim().length() == 0))
		{
			instName	=	ds.getRefMappingName(formula);
		}
		JetUResourceEntity jur	=	(JetUResourceEntity)ds.getResourceByName(instName);
		DbColDesc dbcol	=	null;
		if (jur != null)
		{
			dbcol	=	jur.getColDesc();
		}
		//default is dbfield, binary columns get the binary field type
		JetRptDBField dbfield	=	null;
		// java.sql.Types LONGVARBINARY (-4) and BLOB (2004) columns get field type 3; a missing
		// resource or any other column type gets 0.
		if ((dbcol != null) && ((dbcol.getSqlType() == -4) ||
			(dbcol.getSqlType() == 2004)))
		{
			dbfield	=	simpleLogic.createDBField(instName, formula, 3);
		}else{
			dbfield	=	simpleLogic.createDBField(instName, formula, 0);
		}
		//
		return dbfield;
	}
}
