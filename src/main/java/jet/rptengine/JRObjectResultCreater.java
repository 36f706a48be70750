/*
 * Turns report template objects into result objects for one record, dispatching on each template's
 * numeric object type in the central createJRObjectResult method. Before anything is built, that
 * method applies no-record and static suppression. When column-level security is on, it drops
 * objects that refer to names in the engine's denied-field list. Fields, crosstabs, sections,
 * subreports and forms are delegated to creator objects, while charts, image maps, tables,
 * columns, multi-value containers and user-defined objects are assembled here, several of them by
 * calling createJRObjectResult again for their children. State is shared through the engine
 * (recycler, denied fields, current group, communicator) and the layout manager's ExecuteEnv, and
 * pipe mode marks results dirty and passes the current group's by-name to the communicator.
 */
package jet.rptengine;

import com.mirevo.datatypes.DataTypeUtils;
import com.mirevo.util.JRLog;
import com.mirevo.util.loader.DynamicClassManager;

import guitools.toolkit.Unit;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBinary;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.groupengine.GroupEnd;
import jet.datastream.DSArea;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSChartPlatformChild;
import jet.datastream.DSColumn;
import jet.datastream.DSContainable;
import jet.datastream.DSContainer;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSGroup;
import jet.datastream.DSLabel;
import jet.datastream.DSMap;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSOtherField;
import jet.datastream.DSParameterField;
import jet.datastream.DSPicture;
import jet.datastream.DSSection;
import jet.datastream.DSTOC;
import jet.datastream.DSTable;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.TOCNode;
import jet.exception.InvalidParameterException;
import jet.exception.UserException;
import jet.formula.AggDesc;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.report.JRObjectTemplate;
import jet.report.JRUnSupportedSpecialTypeException;
import jet.report.JetLink;
import jet.report.JetRptArea;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptColumn;
import jet.report.JetRptControl;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptForm;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptMap;
import jet.report.JetRptMapDBField;
import jet.report.JetRptMapTextField;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptParameterField;
import jet.report.JetRptQueryFloat;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportHeaderPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubReport;
import jet.report.JetRptSystemField;
import jet.report.JetRptTOC;
import jet.report.JetRptTable;
import jet.report.JetRptTextField;
import jet.report.JetRptTextObject;
import jet.report.SubReportLinks;
import jet.report.chart.JetRptChartPlatform;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptHDSDataSet;
import jet.reportset.JetRptQueryDataSet;
import jet.rptengine.creator.CreatorFactory;
import jet.rptengine.creator.CrosstabCreator;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptengine.creator.FormCreator;
import jet.rptengine.creator.JFieldCreator;
import jet.rptengine.creator.TOCNodeCreator;
import jet.rptengine.layoutManager.JSectionObjectFLM;
import jet.rptengine.layoutManager.JSectionObjectHorizonFLM;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.util.RunTimeTools;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.util.ReportTools;
import jet.udo.ChartInterface;
import jet.udo.JRObjectRender;
import jet.udo.JRObjectResultCreator;
import jet.udo.JRObjectResultCreatorExt;
import jet.udo.UDODesc;
import jet.udo.UDOManager;
import jet.udos.JHyperLinkTmpl;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.util.BitmapReader;
import jet.util.ImageLoader;
import jet.util.PictureFileFormatDetector;
import jet.util.Propertiable;

import util.Node;

/**
 * This class creates the result for each JRObjectTemplate.
 */

public class JRObjectResultCreater{	
	static final Object CheckQualifyValueNames=new Object();
/**
 * Creates a JRObjectResult.
 */
public static final JRObjectResult createJRObjectResult (JReportEngine engine,
		JRObjectTemplate object, 
		JRecord record, 
		DSContainable parent) throws UserException, DSException, JRStopEngineException, JRScheduleException {	
	return createJRObjectResult(engine,object,record,parent,(LayoutManager)null,Integer.MIN_VALUE,null,true);
}

/**
 * Delegates to the full overload with Integer.MIN_VALUE as the running-total index, no deny vector
 * and no-record suppression checking on.
 */
public static final JRObjectResult createJRObjectResult (JReportEngine engine,
			 														JRObjectTemplate object, 
			 														JRecord record, 
			 														DSContainable parent,
			 														LayoutManager lm) throws UserException, DSException, JRStopEngineException, JRScheduleException {	
		return createJRObjectResult(engine,object,record,parent,lm,Integer.MIN_VALUE,null,true);
}

public static final JRObjectResult createJRObjectResult (JReportEngine engine,
			 														JRObjectTemplate object, 
			 														JRecord record, 
			 														DSContainable parent,
			 														LayoutManager lm,boolean checkNoRecords) throws UserException, DSException, JRStopEngineException, JRScheduleException {	
		return createJRObjectResult(engine,object,record,parent,lm,Integer.MIN_VALUE,null,checkNoRecords);
}

public static final JRObjectResult createJRObjectResult (JReportEngine engine,
			 														JRObjectTemplate object, 
			 														JRecord record, 
			 														DSContainable parent,
			 														LayoutManager lm,
			 														int fidx) throws UserException, DSException, JRStopEngineException, JRScheduleException {	
		return createJRObjectResult(engine,object,record,parent,lm,fidx,null,true);
}

/**
 * recordIndex is forwarded as the running-total index, and checkNoRecords is passed as true.
 */
public static final JRObjectResult createJRObjectResult (JReportEngine engine,
			 														JRObjectTemplate object, 
			 														JRecord record, 
			 														DSContainable parent,
			 														LayoutManager lm,
			 														 int recordIndex,
			 														 Vector vi) throws UserException, DSException, JRStopEngineException, JRScheduleException {
	return createJRObjectResult(engine, object, record, parent, lm, recordIndex, vi, true);
}

/**
 * Builds the result for one template, or returns null when it is suppressed or denied. lm must not
 * be null, because its ExecuteEnv is read before the type switch. After the type branch, each
 * non-null result gets its template index and parent, any TOC node is filled and linked, and most
 * results are checked once more against their suppression formulas now that a result exists to
 * evaluate them on. Forms return from inside the switch and skip that tail.
 */
public static final JRObjectResult createJRObjectResult (JReportEngine engine, 
			 														JRObjectTemplate object, 
			 														JRecord record, 
			 														DSContainable parent,
			 														LayoutManager lm,
			 														 int iRunningTotalIndex,
			 														 Vector vi, 
			 														 boolean checkNoRecords) throws UserException, DSException, JRStopEngineException, JRScheduleException {	

	JRObjectResult result = null;
	JRObjectResultCreator jrOrc = null;
	JetUResourceEntity entity = null;
	// doCLS switches on the column-level security checks in the branches below, which compare
	// field, column or formula names with engine.getDeniedFlds().
	boolean doCLS = engine.getDoCLS();
	TOCNode node = null;
	String fieldName = null;
	
	// The 0x200 bit is set on every section type handled below (513 to 519 and 2561 to 2564), so
	// the two early checks that follow never drop a section.
	int oType = object.getObjectType();
	ExecuteEnv env = lm.getEnv();	
	// In a no-record run, a non-section template with its static suppress-if-no-records flag set
	// is dropped before any result is made.
	if ( env.isNoRecord() && object.bNSuppressedIfNoRecords && (oType & 0x200) != 0x200) {
		return null;
	}
	// A statically suppressed template with no suppression formula is dropped at once; when a
	// formula is bound, the decision waits for the final check after the switch, where the formula
	// can be evaluated against the built result.
	if ( (object.getObjectType() & 0x200) == 0 && 
			!object.bFSuppressed && object.bNSuppressed) {
		return null;	
	}
	// Each case maps type codes to how their result is made; codes not listed reach the default
	// branch, which only builds something when the 0x1000 bit is set, so other unlisted codes
	// return null.
	switch (oType) {
		case 16:
		case 18:
		case 19:
		case 20:
		case 22:
		case 23:
			// These types get a result object from the engine's recycler, bound to the template;
			// this branch sets nothing else on it.
			result = engine.getRecycler().recycleADSObject (oType);
			result.setTemplate(object);
			break;
		case 33: {
			// A new JSubReportCreater is made per call and builds the nested result from the
			// current record, layout manager and parent.
			JSubReportCreater subReportCreater = new JSubReportCreater();
			result = subReportCreater.createSubReport(engine, (JetRptSubReport)object, record, lm, parent);
			break;
		}
		case 34: {
			// With security on, the crosstab is dropped entirely when all access is denied, or
			// when any DB field child's runtime column or any aggregate's relative field is in the
			// denied list.
			if (doCLS) {
				if (engine.getIsDenyAll()) {
					return null;
				}
				JetRptCTCrossTab crossTab = (JetRptCTCrossTab) object;
				Vector denys = engine.getDeniedFlds();
				Vector children = crossTab.getChildren();
				for (int i = 0; i < children.size(); i++) {
					JetObject jobj = (JetObject) children.elementAt(i);
					if (jobj instanceof JetRptDBField) {
						fieldName = ((JetRptDBField)jobj).runtimeColumnName.get();
						if (denys.contains(fieldName)) {
							return null;
						}
					} else if (jobj instanceof JetRptCTAggInfo) {
						fieldName = ((JetRptCTAggInfo)jobj).sNRelativeField;
						if (denys.contains(fieldName)) {
							return null;
						}
					}
				}
			}
			// the communicator keeps the crosstab's CrosstabCreator; its data is in that creator's JCrossTabCreater
			CrosstabCreator ctCreator = (CrosstabCreator)CreatorFactory.getCreator(object, lm.getEnv());
			// init runs only while the creator has no JCrossTabCreater yet; if it still has none
			// after init, the result is null.
			if (ctCreator.getJCrosstabCreater() == null)
				ctCreator.init(lm);
			JCrossTabCreater ctc = ctCreator.getJCrosstabCreater();
			result = ctc == null ? null : ctc.createJRObjectResult(engine, (JetRptCTCrossTab) object, record);
			break;
		}
		case 36: {
			result = engine.communicator.textObjectCreater((JetRptTextObject)object).createJRObjectResult(engine,(JetRptTextObject)object,record,parent);
			break;
		}
		case 40: {
			// The map is dropped when all access is denied, when a DB field child's runtime column
			// is denied, or when an area's name, boundary colour or fill colour is bound to a
			// denied field name.
			if (doCLS) {
				if (engine.getIsDenyAll()) {
					return null;
				}
				JetRptMap rptMap = (JetRptMap) object;
				Vector denys = engine.getDeniedFlds();
				Vector children = rptMap.getChildren();
				for (int i = 0; i < children.size(); i++) {
					JetObject jobj = (JetObject) children.elementAt(i);
					if (jobj instanceof JetRptDBField) {
						fieldName = ((JetRptDBField) jobj).runtimeColumnName.get();
						if (denys.contains(fieldName)) {
							return null;
						}
					} else if (jobj instanceof JetRptArea) {
						JetRptArea rptArea = (JetRptArea) jobj;
						if (rptArea.name.isChangeByOther()) {
							fieldName = rptArea.name.getChangeByObjectName();
						}
						if (fieldName != null) {
							if (denys.contains(fieldName)) {
								return null;
							}
						}
						if (rptArea.boundaryColor.isChangeByOther()) {
							fieldName = rptArea.boundaryColor.getChangeByObjectName();
						}
						if (fieldName != null) {
							if (denys.contains(fieldName)) {
								return null;
							}
						}
						if (rptArea.fillColor.isChangeByOther()) {
							fieldName = rptArea.fillColor.getChangeByObjectName();
						}
						if (fieldName != null) {
							if (denys.contains(fieldName)) {
								return null;
							}
						}
					}
				}
			}
			
			// Maps are built only under a JSectionObjectFLM layout manager; with any other manager
			// the result stays null.
			if ( lm instanceof JSectionObjectFLM) {

				result = createDSMap(engine, (JetRptMap) object, record, parent, (JSectionObjectFLM) lm);
			}
			break;
		}
		case 69:
		case 70:
		case 72:
		case 74:
		case 75: {
			result = engine.getRecycler().recycleADSObject (oType);
			result.setTemplate(object);	
			if ( engine.isPipe()) {
				result.setDirty(true);
				engine.communicator.addDirtyInfo( engine.getCurrentGroup().getGroupByName() );
			}
			break;
		}			
		case 71: {
			JetRptChartPlatform cp = (JetRptChartPlatform) object;
			// Mapping names are upper-cased before lookup, so the denied list is matched in upper
			// case for charts.
			if (doCLS) {
				if (engine.getIsDenyAll()) {
					return null;
				}
				String[] mappingNames = cp.getMappingNames();
				for (int i = 0; i < mappingNames.length; i++) {
					String name = mappingNames[i].toUpperCase();
					if (engine.getDeniedFlds().contains( name)) {
						return null;
					}
				}
			}
			DSChartPlatform dscp=((DSChartPlatform)engine.getRecycler().recycleADSObject (oType));
			dscp.setTemplate(object);
			Vector vc=cp.getChildren();
			int size=vc.size();	
			
			// Check category & series
			RunTimeTools.checkCategoryAndSeries(engine.getParameters(), dscp);
			// Check qualifying
			RunTimeTools.CheckQualifyValueNames( ( (JetRptChartPlatform)dscp.getTemplate() ).getChartDefinition(), dscp);
			
			// When the chart can run its own query, its data comes from a group fetched for it,
			// filtered through the first sub-link child if there is one; without a sub-link the
			// fetch's last argument is true.
			boolean canGetQueryForSelf = engine.canGetQueryForSelf(cp);
			JRecord	prRecord = null;
			if( canGetQueryForSelf ){
				JSubLinkContainer slc = null;
				for ( int i = 0; i < size; i++){
					Object tmpo = vc.get ( i);
					if ( tmpo instanceof JetRptSubLink) {
						JetRptSubLink sl = (JetRptSubLink)tmpo;	
						slc = new JSubLinkContainer(cp);
						slc.initialSubLinks(engine, sl, record);
						break;
					}						
				}
				Group g = engine.fetch( cp, false, slc, false, (slc == null) ? true : false);	
			
				// The chart's data loader is reset before makechartdata fills it from the fetched
				// group.
				dscp.getDataLoader().init();//initial chart dataLoader
				RunTimeTools.makechartdata(g,dscp);
				
				JDbBufferCursor divalueTable = g.getDbBuffer();					
				JRecord divalueRecord = divalueTable.createRecord();
				g.peekFirstAvailRecord(divalueRecord);
				divalueRecord.refresh(false);
			
				// prRecord holds formula values computed from the group's first available record;
				// it is read only inside the same canGetQueryForSelf guards, where it has been
				// set.
				prRecord = RunTimeTools.initFormulas(g,divalueRecord, engine, cp);	
			
				// Set parameter values for current selected.
				ArrayList al = RunTimeTools.parseComponentProperty(cp, lm.getEnv());
				// Bound property names that are report parameters are skipped; each other name
				// takes its value from prRecord as a component-level value on the chart.
				for ( int i=0; i < al.size(); i++){
					String pName = (String)al.get(i);
					if ( !RunTimeTools.checkParameterName( engine, pName)){
						Object psv = prRecord.getCell(pName);
						dscp.addCompLevelValue( pName, (DbValue)psv);							
					}
				}
			}
			
			JRLog.indent("new DSChartPlatform");
			
			DSChartPlatformChild dscpc;
			JRObjectTemplate jrobj;
			JRLog.deIndent("return DSChartPlatform");
			
			// Each template child becomes a DSChartPlatformChild carrying its template and index,
			// and its bound property names also add component-level values; sub-links and other
			// non-template children are left out.
			for ( int i=0; i < size; i++){
				Object tmpObj = vc.elementAt(i);
				if (tmpObj instanceof JRObjectTemplate) {
					dscpc = new DSChartPlatformChild();	
					jrobj=(JRObjectTemplate)tmpObj;
					dscpc.setTemplate(jrobj);
					dscpc.setTemplateIndex( (short)  ((JRObjectTemplate)vc.elementAt(i)).getTemplateIndex());
				
					// Set textcomponent value for current selected.
					if( canGetQueryForSelf ){
						ArrayList al = RunTimeTools.parseComponentProperty( jrobj, lm.getEnv());
						for ( int j = 0; j < al.size(); j++){
							String pName = (String) al.get(j);
							Object psv = prRecord.getCell( pName);
							dscp.addCompLevelValue( pName, (DbValue)psv);	
						}
					}
					
					if ( engine.isPipe() ){		
						dscpc.setDirty(true);
					}
					
					dscp.add(dscpc);
				}				
			}		
			
			result = dscp;
			if ( engine.isPipe()) {
				result.setDirty(true);
				engine.communicator.addDirtyInfo( engine.getCurrentGroup().getGroupByName() );
			}
				
			// A static TOCAnchor lets TOCNodeCreator decide from the template alone, which may
			// yield no node; a bound one is evaluated against the record, and a node is made only
			// when it is true. In both paths a bound AnchorDispValue sets the node's display text
			// from the record.
			if( !object.getPropertyByName("TOCAnchor").isChangeByOther() ) {
				node = TOCNodeCreator.creatorTocNode(object);
				if( object.getPropertyByName("AnchorDispValue").isChangeByOther() ) {
					if( node!= null ) {						
						node.setNodeDisplayValue( ( (JetString) result.getPropertyByName("AnchorDispValue", record ) ).get() );
					}
				}
			} else {
				boolean isTocAnchor = ( (JetBoolean)result.getPropertyByName("TOCAnchor", record)).get();
				if( isTocAnchor ) {
					node = new TOCNode();
					node.setTocAnchor(isTocAnchor);
					if( object.getPropertyByName("AnchorDispValue").isChangeByOther() ) {						
						node.setNodeDisplayValue(( (JetString) result.getPropertyByName("AnchorDispValue", record) ).get());
					}
				}
			}
			break;
		}
		case 128: {
			result = engine.getRecycler().recycleADSObject (oType);			
			result.setTemplate(object);
			
			if( object.getPropertyByName("PictureName").isChangeByOther() ) {
				// The bound name is upper-cased before it is registered as a formula name or
				// looked up as a record cell.
				String pName = object.getPropertyByName("PictureName").getObject().toString().toUpperCase();
				int style = result.getTemplate().getObjectType();
				if ( (style & 0x207) == 0x207 || (style & 0x203) == 0x203 || (style & 0x206) == 0x206 || (style & 0xa01) == 0xa01 || (style & 0xa02) == 0xa02 || (style & 0xa04) == 0xa04 ){
					env.addFormulaName(pName);//由公式产生图片
				}else {
					env.addPicName(record.getCell(pName).toString());//存图片名　存入普通图片库
				}
			}
			
			if( !object.getPropertyByName("TOCAnchor").isChangeByOther() ) {
				node = TOCNodeCreator.creatorTocNode(object);
				if( object.getPropertyByName("AnchorDispValue").isChangeByOther() ) {
					if( node!= null ) {						
						node.setNodeDisplayValue( ( (JetString) result.getPropertyByName("AnchorDispValue", record ) ).get() );
					}
				}
			} else {
				boolean isTocAnchor = ( (JetBoolean)result.getPropertyByName("TOCAnchor", record)).get();
				if( isTocAnchor ) {
					node = new TOCNode();
					node.setTocAnchor(isTocAnchor);
					if( object.getPropertyByName("AnchorDispValue").isChangeByOther() ) {						
						node.setNodeDisplayValue(( (JetString) result.getPropertyByName("AnchorDispValue", record) ).get());
					}
				}
			}

			// Position and size are recomputed from the record only where bFX, bFY, bFWidth or
			// bFHeight is set; the other values stay as the recycled result holds them.
			if ( object.bFX) 
				((DSPicture)result).setX (object.getX(result, record));
			if ( object.bFY)
				((DSPicture)result).setY(object.getY(result, record));
			if ( object.bFWidth)
				((DSPicture)result).setWidth(object.getWidth(result, record));
			if ( object.bFHeight)
				((DSPicture)result).setHeight(object.getHeight(result, record));


			// Links are resolved only outside pipe mode. A report link is set only for a non-empty
			// target report name and outside DHTML mode, with the linked report's id returned
			// through the one-element subReportID array; otherwise a non-empty URL value is stored
			// through setLinkedInfo.
			if ( object.isLinkable() && !engine.isPipe() ) {
				String rptName = null;
				try {
					JetProperty jp = object.getLinkProperty();
					if (jp!=null && jp instanceof JetLink) {
						JetLink jl = (JetLink)jp;
						SubReportLinks srl = (SubReportLinks)jl.getValue();
						if ( jl.linkReport()) {
							if ( srl.rptName != null &&  srl.rptName.length() != 0 ){
								if ( !engine.isDHTML) {
									rptName = JetRptField.parseRptName( jl.getReportName() )[0];
											
									int[] subReportID = new int[1];
									result.setLink(((JCommunicator)engine.getCommunicator()).getLinkedReport(object,record,engine,subReportID), -1, subReportID[0]);	
								}															
							}
						} else {
							String urlP = srl.urlValue;
							if (urlP != null && urlP.length() > 0) {
								result.setLink(-1, -1, ((JCommunicator)engine.getCommunicator()).setLinkedInfo(jl, record, engine));
							}
						}
					}								
				}catch(JRStopEngineException jrse){
					// Rethrown so an engine stop is not absorbed by the catch-all below.
					throw jrse;
				}catch ( Exception e) {
					if (JRLog.isError(2)) {
						JRLog.error(2, e);
					}
					// Each failing report name is added once to the communicator's error list, so
					// the listener is told about it once; failures that happen before rptName is
					// set are only logged.
					if( rptName != null && !((JCommunicator)engine.getCommunicator()).getErrSubReport().contains(rptName)  ){
						((JCommunicator)engine.getCommunicator()).getErrSubReport().add(rptName);		 
						if ( env.getRptListener() != null) {
							env.getRptListener().noteError(Thread.currentThread(),
								e, 0,							
								e.getMessage());
						}
					}
				}
			}
			break;			
		}
		case 257:
		case 261:
		case 265: {
				// Parameter fields are checked by parameter name; text fields are checked only
				// when their text is formula-bound, against the formula name in cFText.
				if (doCLS) {
					if (object instanceof JetRptParameterField) {
						if (engine.getIsDenyAll()) {
							return null;
						}
						JetRptParameterField jprpf = (JetRptParameterField) object;
						Vector denys = engine.getDeniedFlds();
						fieldName = jprpf.sNParameter;
						if (fieldName != null) {
							if (denys.contains(fieldName)) {
								return null;
							}
						}
					} else if (object instanceof JetRptTextField) {
						JetRptTextField jrtf = (JetRptTextField) object;
						Vector denys = engine.getDeniedFlds();
						String textName = null;
						if (jrtf.bFText) {
							if (engine.getIsDenyAll()) {
								return null;
							}
							textName = jrtf.cFText;
							if (textName != null) {
								if (denys.contains(textName)) {
									return null;
								}
							}
						}
					}
				}
				JFieldCreator fieldCreator = (JFieldCreator)CreatorFactory.getCreator(object, lm.getEnv());
				// Under a JSectionObjectFLM in no-buffer mode, formula storage must be initialised
				// before the field is created and the formula value prepared on the result
				// afterwards; the same order is repeated in the DB field and system field
				// branches.
				if ((lm instanceof JSectionObjectFLM)) {
					// Reads as getBEmpty() == FORMULA_WITHOUT_BUFFER; only then is the creator
					// switched to no-buffer mode.
					if (!(((JSectionObjectFLM) lm).getBEmpty() != JSectionObjectFLM.FORMULA_WITHOUT_BUFFER)) {
						fieldCreator.setNoBuffer(true);
						fieldCreator.env.initialFormulaValueStorage(fieldCreator,lm);
					} 
				}					

				// iRunningTotalIndex is passed through unchanged; the public overloads without an
				// index pass Integer.MIN_VALUE.
				result = fieldCreator.createJRObjectResult(engine, record, iRunningTotalIndex);						
					
				if (fieldCreator.getNoBuffer()) {
					fieldCreator.env.prepareFormulaValue(fieldCreator, (JRVisiableResult)result, record);
				}

				node = fieldCreator.getTOCNode();
				break;
		}
		case 258:
		case 264:
		case 266: {
			if (doCLS) {
				if (engine.getIsDenyAll()) {
					return null;
				}
				// DB fields are denied by runtime column name, the same key used in the crosstab,
				// map and table checks.
				JetRptDBField jrdb = (JetRptDBField) object;
				Vector denys = engine.getDeniedFlds();
				fieldName = jrdb.runtimeColumnName.get();
				if (denys.contains(fieldName)) {
					return null;
				}
			}
			JFieldCreator fieldCreator = (JFieldCreator)CreatorFactory.getCreator(object, lm.getEnv());
																		
			if (lm instanceof JSectionObjectFLM) {
				if (!(((JSectionObjectFLM) lm).getBEmpty() != JSectionObjectFLM.FORMULA_WITHOUT_BUFFER)) {
					fieldCreator.setNoBuffer(true);
					fieldCreator.env.initialFormulaValueStorage(fieldCreator,lm);
				} 
			}					

			result = fieldCreator.createJRObjectResult(engine, record, iRunningTotalIndex);						
			
			if (fieldCreator.getNoBuffer()) {
				fieldCreator.env.prepareFormulaValue(fieldCreator, (JRVisiableResult)result, record);
			}
			node = fieldCreator.getTOCNode();
			// In pipe mode, a DB field whose universe resource is a formula records the current
			// group as dirty when it is a sum formula in a detail panel, a non-global sum formula
			// in a group header, group footer or report header, or a group-by formula. The
			// resource is looked up only for query data sets; otherwise entity stays null and
			// nothing is recorded.
			if ( object instanceof JetRptDBField && engine.isPipe()) {
				String runtimeName = ((JetRptDBField)object).runtimeColumnName.toUnitString();
				DataSet ds = ReportTools.getDataSet( object );
				if ( ds instanceof JetRptQueryDataSet ) {
					JetRptQueryDataSet dbDS = (JetRptQueryDataSet)ds;
					entity = engine.universe.getResourceByName(dbDS.getDsName(), dbDS.getQueryName(), runtimeName);
				} 
				if ( entity instanceof JetUFormula) {
					JetRptFormula jrptf =((JetUFormula)entity).createJetRptFormula();
					if ( jrptf.isSumFormula() ) {
						JetContainable panel = object.getParent();
						if ( panel instanceof JetRptDetailPanel) {
							engine.communicator.addDirtyInfo( engine.getCurrentGroup().getGroupByName() );
						} else if ( !jrptf.isGlobal() && (panel instanceof JetRptGroupHeaderPanel || panel instanceof JetRptGroupFooterPanel || panel instanceof JetRptReportHeaderPanel) ) {
							engine.communicator.addDirtyInfo( engine.getCurrentGroup().getGroupByName() );
						}
					} else if ( jrptf.formulainfo.isGroupby ) {						
						engine.communicator.addDirtyInfo( engine.getCurrentGroup().getGroupByName() );
					}
				}
			}
			break;
		}			
		case 260: {
			if (doCLS) {
				// Only system fields of field type 9 are checked, and their key is the current
				// group's by-name rather than a column name.
				if (((JetRptSystemField)object).getFieldType() == 9) {
					if (engine.getIsDenyAll()) {
						return null;
					}
					Vector denys = engine.getDeniedFlds();
					if (denys.contains(engine.getCurrentGroup().getGroupByName())) {
						return null;
					}
				}
			}
			JFieldCreator fieldCreator = (JFieldCreator)CreatorFactory.getCreator(object, lm.getEnv());
																									
			if (lm instanceof JSectionObjectFLM) {
				if (!(((JSectionObjectFLM) lm).getBEmpty() != JSectionObjectFLM.FORMULA_WITHOUT_BUFFER)) {
					fieldCreator.setNoBuffer(true);
					fieldCreator.env.initialFormulaValueStorage(fieldCreator,lm);
				} 
			}						
			result = fieldCreator.createJRObjectResult(engine, record, iRunningTotalIndex);	
				
			if (fieldCreator.getNoBuffer()) {
				fieldCreator.env.prepareFormulaValue(fieldCreator, (JRVisiableResult)result, record);
			}
			
			// An unsupported field type gives an empty name, which matches none of the names
			// tested below, so the result is not marked dirty.
			String name = null;
			try {
				name = JetRptSystemField.getPresentationName(((JetRptSystemField)object).iNFieldType);
			} catch ( JRUnSupportedSpecialTypeException e) {
				name = "";	
				if (JRLog.isError(2)) {
					JRLog.error(2, e);
				}
			}
			if ( engine.isPipe() && (name.equals("TotalGroupNumber")||name.equals("TotalPageNumber")||name.equals("PageNofM") ) ) { 
				result.setDirty(true);
			}
			node = fieldCreator.getTOCNode();
			break;
		}
		case 513:
		case 514:
		case 515:
		case 516:
		case 517:
		case 518:
		case 519:
		case 2561:
		case 2562:
		case 2563:
		case 2564: {
			SectionPanelCreator spc = null;
			// SectionPanelCreator.init builds the section, passing checkNoRecords on. Group data
			// is attached only under a vertical or horizontal section object layout manager and
			// only when the engine has a current group.
			spc = (SectionPanelCreator)CreatorFactory.getCreator(object, lm.getEnv());
			spc.init(engine,record,parent,lm,oType,checkNoRecords);
			JDSSection jsec = spc.getResult();
			if( ( lm instanceof JSectionObjectFLM ||  lm instanceof JSectionObjectHorizonFLM ) && engine.getCurrentGroup() != null) {
				Group currentGroup = engine.getCurrentGroup();
				jsec.groupValue = currentGroup.getGroupName();
				DbValue fullGp = null;
				// A DbChar group value is used through its clone; any other value starts from an
				// empty DbChar, which takes the encoding name from the group value's column
				// description when one exists.
				if( currentGroup.getGroupName() != null && currentGroup.getGroupName() instanceof DbChar) {
					fullGp = (DbValue)currentGroup.getGroupName().clone();
				} else {
					fullGp = new DbChar("");
					if (currentGroup.getGroupName() != null && currentGroup.getGroupName().getColDesc() != null && currentGroup.getGroupName().getColDesc().getEncodingName() != null) {
						DbColDesc dbcd = new DbColDesc(null, 12, 0, 0, 2);
						dbcd.setEncodingName(currentGroup.getGroupName().getColDesc().getEncodingName());						
						fullGp.setColDesc(dbcd);
					}
				}
				// level counts the current group's ancestors, and type 519 adds one more; a group
				// under two ancestors gives level 2, or 3 for type 519.
				int level = 0;
				Group parentGp = currentGroup.getParent();
				String tmpStr = ( currentGroup.getGroupName()!= null ) ? currentGroup.getGroupName().toString() : "NULL" ; 
				while( parentGp != null ) {
					level++;
					// the full group value joins the names of all parent groups
					if( oType == 515 ) {
						String pre = parentGp.getGroupName() == null? "NULL" : parentGp.getGroupName().toString();
						tmpStr = pre+"_"+tmpStr;
					}
					parentGp = parentGp.getParent();
				}
				if( oType == 515 ) {
					// For type 515 the names are joined with underscores from the outermost group
					// inward, null names written as NULL, and the first five characters are then
					// cut. With a null-named top group, a parent East and current group Boston,
					// tmpStr is NULL_East_Boston and the stored value is East_Boston.
					fullGp.setValue(tmpStr.substring(5));
					jsec.fullGroupValue = fullGp;
				}
				jsec.groupLevel = level + ( (object.getObjectType() == 519) ? 1:0 );
			}
			result = jsec;
			break;
		}			
		case 16385: {
			// Columns are filtered one at a time, and only the columns that stay visible are
			// built, through a recursive call, and added to the table in child order.
			DSTable table = new DSTable();
			table.setTemplate(object);
			Vector children = ((JetContainable)object).getChildren();
			for (int i = 0; i < children.size(); i++) {		
				Object 	tmpO = children.elementAt(i);
				if (tmpO instanceof JetRptColumn) {
					int denied = 0;
					JetRptColumn column = (JetRptColumn)tmpO;	
					Vector denyFldsV;
					// vi, when given, supplies the deny list as its first element and the deny
					// switch as its last, for example [deniedNames, Boolean.TRUE]; without it, the
					// engine's denied fields and doCLS are used.
					if (vi != null) {
						denyFldsV = (Vector) vi.firstElement();
					} else {
						denyFldsV = engine.getDeniedFlds();
					}
					boolean canDeny;
					if (vi != null) {
						canDeny = ((Boolean) vi.lastElement()).booleanValue();
					} else {
						canDeny = doCLS;
					}
					// A column is denied when any DB field it refers to has a denied runtime
					// column name, or when all access is denied.
					if (canDeny) {
						JetObject[] referObjs = column.refers.get();
						for (int j = 0; j <referObjs.length; j++) {
							JetObject jobj = referObjs[j];
							if (jobj instanceof JetRptDBField) {
								JetRptDBField field = (JetRptDBField) jobj;
								if (denyFldsV.contains(field.runtimeColumnName.get())) {
									denied = 1;
									break;
								}
							}
						}
						if (denied == 0) {
							if (engine.getIsDenyAll()) {
								denied = 1;
							}
						}
					}
					boolean show;
					// A bound suppression formula alone decides visibility. The column-security
					// result (denied) is used only with static suppression.
					if ( column.bFSuppressed ) {
						show = !((DbBit)record.getCell(column.cFSuppressed.toUpperCase())).get();
					} else {
						show = !column.bNSuppressed && denied == 0;
					}
					if ( show ) {
						// With fldToX present, a column is skipped only when every object it
						// refers to maps to Integer -1; one other value keeps it, and a column
						// with a null or empty refers array is kept.
						if ( engine.fldToX != null ) {
							boolean noVR = false;							
							Hashtable epos = engine.fldToX;							
							JetObject[] referObj = column.refers.get();
							int r = 0;
							if ( referObj != null ) {
								Object inter = null, res = new Integer(-1);
								int len = referObj.length;
								for ( r = 0; r < len; r++) {
									inter = epos.get( new Integer(referObj[r].hashCode())  );
									if ( !inter.equals( res) ) {
										noVR = false;
										break;
									} else {
										noVR = true;
									}
								}
							}
							if ( noVR ){
								continue;
							}
						}
				
						DSColumn col = (DSColumn)createJRObjectResult(engine, column, record, (DSTable)result, lm);
						table.add(col);
					}
				}
			}
			result = table;
			break;
		}
		// The width comes from the engine's per-table column info, keyed by the parent table's
		// hash code: infos[0] holds runtime column names and infos[1] the widths at the same
		// indexes. With NAME and CITY listed at widths 120 and 80, a column referring to CITY gets
		// 80; when several DB fields are referred to, the last one wins. Without info, w stays -1
		// and the width is not set.
		case 16386: {
			int w = -1;
			
			result = new DSColumn();
			result.setTemplate(object);
									
			JetRptTable rt = (JetRptTable)object.getParent();
			Vector[] infos = ((Vector[])engine.getColsInRptTable().get( rt.hashCode() ) );
			if ( infos != null && infos[0].size()>0) {
				
				JetObject[] referObj = ((JetRptColumn)object).refers.get();
				for ( int r = 0; r < referObj.length; r++) {
					JetObject rs = referObj[r];
					if ( rs instanceof JetRptDBField) {
						JetRptDBField jrdbf = ((JetRptDBField)rs);
						String realFieldName = jrdbf.runtimeColumnName.get();
						w = ( (Integer)(infos[1].elementAt( infos[0].indexOf(realFieldName) ) ) ).intValue();
					}
				}
			}
			
			if ( w != -1) {				
				((DSColumn)result).setWidth(w);
			}			
			break;
		}
		case 65537:
		case 65538:
		case 65539:
			result = createControlResult(engine, (JetRptControl)object, record, parent, lm);	
			break;
		case 262183: {
			// The container is built first and then tagged with the index of the form it belongs
			// to.
			result = setMultiValueFormIndex((JRVisiableResult) createMultiValueContainer(engine, (JetRptMultiValueContainer) object, record, parent, lm), object,env);			
			break;
		}		
		case 1048577:
			// Forms return here, so the TOC, template-index and suppression steps after the switch
			// do not apply to them.
			result = CreatorFactory.getFormCreator(lm.getEnv()).getNewDSForm((JetRptForm) object);
			result.setTemplate((JetRptForm) object);
			result.setTemplateIndex( (short) object.getTemplateIndex());
			if ( parent != null) {
				result.setParent(parent);
			}
			return result;
		case 1048578:
			result = engine.getRecycler().recycleADSObject (oType);
			result.setTemplate(object);
			break;
		default: {
			// Universal Domain Object
			try {				
				// Other types are treated as user-defined objects only when the 0x1000 bit is set;
				// otherwise the result stays null.
				if ( (oType & 0x1000) != 0 ){ 
					// A hyperlink whose display value is bound to a non-blank name is dropped when
					// all access is denied or when that upper-cased, trimmed name is denied.
					if( doCLS && object instanceof JHyperLinkTmpl ) {
						String name;
						JHyperLinkTmpl jhlt = (JHyperLinkTmpl)object;
						if( jhlt.displayValue.isChangeByOther()) {
							name = jhlt.displayValue.getChangeByObjectName().toUpperCase().trim();
							if( name.length() > 0 ) {
								if (engine.getIsDenyAll()) 
									return null;
								if( engine.getDeniedFlds().contains(name) )
									return null;
							}
						}
					}
					JRObjectRender jore = null;
					String udoName = object.getUDOName();
					UDODesc udoDesc = UDOManager.getUDO(udoName);
					// The creator class named in the UDO registry is loaded through
					// DynamicClassManager and instantiated for each call, and the result and
					// render class names are written onto the template's properties.
					String udoResourceName = udoDesc.getJRObjectResultCreator();
					jrOrc = (JRObjectResultCreator)DynamicClassManager.getInstance().getClass(udoResourceName).newInstance();
					
					object.nameToProperty("UDOResultName").set(udoDesc.getResultObject());
					object.nameToProperty("UDORenderName").set(udoDesc.getRenderObject()); 
					
					// Creators of the extended kind also receive the engine; plain creators see
					// only the template and record.
					if ( jrOrc instanceof JRObjectResultCreatorExt ) {
						result = ((JRObjectResultCreatorExt)jrOrc).createJRObjectResult(object, record, engine);
					} else {
						result = jrOrc.createJRObjectResult(object, record);
					}
					result.setTemplate(object);
					if ( result != null && parent != null) {
						result.setParent(parent);
					}
					
					if ( result instanceof ChartInterface) {
						UDOChartTransfer utf = new UDOChartTransfer();
						utf.transportData(engine, (ChartInterface) result);
					}
					
					// Container results get their children built through addChildResults, with the
					// same record and layout manager.
					if( result instanceof DSContainer) {
						addChildResults(engine, (JetContainable) object, record, (DSContainer) result, lm);
					} 
					
					// When the template asks for it, a render object is given the result's bounds
					// and laid out, and its preferred size, converted from pixels to units, can
					// only enlarge the result: a smaller preferred width or height leaves the
					// result as it is.
					if ( object.isGetPreferredSizeFromRender()) {
						if ( (result instanceof JRVisiableResult) ) {
							UDODesc udoDesc1 = UDOManager.getUDO(udoName);
							String udoRenderName1 = udoDesc1.getRenderObject();
							jore = (JRObjectRender)DynamicClassManager.getInstance().getClass(udoRenderName1).newInstance();
							object.nameToProperty("UDORenderName").set(udoRenderName1);							
							((Component)jore).setBounds( ( (JRVisiableResult)result ).getBounds() );
							try {
								if( jore instanceof Container ) {
									((Container)jore ).doLayout();
								}
							}catch (Exception ee) {
								if (JRLog.isError(2)) {
									JRLog.error(2, ee);
								}
							}
							Dimension dimIdealSize;
							dimIdealSize = jore.getPreferredSize ( );
							if ( dimIdealSize.width > Unit.convertUnitToPixel( object.iNWidth)) {
								( (JRVisiableResult)result ).setWidth(Unit.convertPixelToUnit(dimIdealSize.width));
							}
							if ( dimIdealSize.height > Unit.convertUnitToPixel( object.iNHeight)) {
								( (JRVisiableResult)result ).setHeight(Unit.convertPixelToUnit(dimIdealSize.height));
							}	
						
						}						
					}															
				}
			} catch ( JRStopEngineException jrse) {
				// Rethrown so an engine stop passes through; other failures are handled by the
				// catch below.
				throw jrse;
			}
			catch (Exception e) {
				// Any other failure is logged; the listener is told only about schedule, user and
				// data-source exceptions. The method then continues with whatever result had been
				// assigned before the failure.
				if (JRLog.isError(2)) {
					JRLog.error(2, e);
				}
				if( env.getRptListener() != null && ( e instanceof JRScheduleException || e instanceof UserException || e instanceof DSException ) ) {
					env.getRptListener().noteError(Thread.currentThread(),
												  e, 0,							
												  e.getMessage());
				}
				
			}
		}
		}
		
		if ( result != null ) {
			result.setTemplateIndex( (short) object.getTemplateIndex());
			if ( parent != null) {
				result.setParent(parent);
			}
			if( node != null ) {
				TOCNodeCreator.setTOCNodeProperties( result, engine.communicator.getCurPageNum(), node, record );
				// The node is linked only when the layout manager has a current TOC node;
				// otherwise it is filled but not attached.
				if( lm.currentNode != null ) {
					lm.currentNode.add(node);
				}
			}
			// Sections (0x200 bit) and table columns skip this check; other results are dropped
			// when their suppression formula holds, or, in a no-record run, when their
			// suppress-if-no-records rule holds for the built result.
			if( (object.getObjectType() & 0x200) == 0 && object.getObjectType() != 16386 && ( object.getSuppressed( result ) || ( env.isNoRecord() && object.getSuppressedIfNoRecords( result ) ) ) ) {
				return null;
			}
		}
		return result;
	}
	
	/**
	 * Sets the index of the form the multi-value container belongs to.
	 */
	private static JRVisiableResult setMultiValueFormIndex( JRVisiableResult jrvr, JRObjectTemplate jrot, ExecuteEnv ae ) {
		// The form index comes from the form creator's cache when it already knows the template;
		// otherwise the owning form is found through the form logic, cached, and its index looked
		// up. When neither path works, the index stays -1 and is not set.
		int reportIndex = -1;
		FormCreator fc = CreatorFactory.getFormCreator( ae );
		if ( fc.isContainRpt( jrot) ) {
			reportIndex = fc.getDSFormIndex( jrot) ;
		} else {
			JetRptForm jrf = ObjectLogicFactory.getFormLogic().getObjectBelongFrom( jrot );
			if ( jrf != null) {
				fc.addRpt( jrot, jrf );//cache for further use.
				reportIndex = fc.getDSFormIndex( jrf );
			}
		}
		if ( reportIndex != -1 ) {
			((DSMultiValueContainer)jrvr).setFormIndex( reportIndex );
		}
		return jrvr;
	}
	
	/**
	 * Fills the parameter field result jRORIn with its listed values and selection, then returns
	 * it. Render types 8 and 9 list the parameter's values and choose the selected ones; any other
	 * render type gets only the text of the current parameter value as its single selection.
	 */
	public static JRObjectResult createParameterField(JReportEngine engine, JetRptParameterField jREPF, JRecord record,JRObjectResult jRORIn)
	{
		int i;
		
		Vector slectedValues = new Vector();
	
		ParamDesc pd = engine.getParameter( jREPF.getParameter(null));
		if(jREPF.getJetRptMode().getCurrentRender().getRenderType() != 9 && jREPF.getJetRptMode().getCurrentRender().getRenderType() != 8){		
			DbValue value = engine.getParameter(jREPF.sNParameter).getValue();
			slectedValues.add(0, ((DSParameterField)jRORIn).getText(value, record) ); 
		} else {
			Vector value, text;
			
			// With getBeColumn() equal to 4, display texts and values are added as two separate
			// lists; otherwise only the values are added, through add.
			if( pd.getBeColumn() == 4 ){
				text = pd.getShowValues();
				if(text != null && text.size() > 0){
					for(i = 0; i < text.size(); i++){
						String ojb = (String)text.get(i);
						((DSParameterField)jRORIn).addText(ojb);
					}
				}
				value = pd.getValues();
				if(value != null && value.size() > 0){
					for(i = 0; i < value.size(); i++){
						String ojb = (String)value.get(i);
						((DSParameterField)jRORIn).addValue(ojb);
					}
				}
			}else{
				value = pd.getValues();
				if(value != null && value.size() > 0){
					for(i = 0; i < value.size(); i++){
						String ojb = (String)value.get(i);
						((DSParameterField)jRORIn).add(ojb);
					}
				}
			}
			// Without UseRuntimeSelected, the selection comes from the template: render type 9
			// takes one SelectedValue, evaluated against the record when it is bound and a record
			// exists, while other types take the SelectedValues vector.
			if( !(((JetBoolean)jREPF.getPropertyByName("UseRuntimeSelected")).get()) ){
				if (jREPF.getJetRptMode().getCurrentRender().getRenderType() == 9){
					String selectedR = null;
					if(jREPF.getPropertyByName("SelectedValue").isChangeByOther() && record != null){
						selectedR = ((JetString)jRORIn.getPropertyByName("SelectedValue", record)).get();
					}else{
						selectedR = ((JetString)jREPF.getPropertyByName("SelectedValue")).get();
					}
					slectedValues.add(0, selectedR);
				}else{ 
					boolean bIsSelectMode = ((JetBoolean)jREPF.getJetRptMode().getCurrentRender().getRenderPropertyByName("Multiple")).get();
					slectedValues = ((JetVector)jREPF.getPropertyByName("SelectedValues")).get();
					if (!bIsSelectMode && slectedValues.size() > 0){
						slectedValues.add(0, (String)slectedValues.get(0));
					}	
				}
			}else{	
				// With UseRuntimeSelected on, the runtime parameter value is matched. Without any
				// format, each listed value is parsed as pd's internal text, leaving pd's value
				// as it is, and is selected when it equals the runtime value.
				DbValue val = engine.getParameter(jREPF.sNParameter).getValue();
				String format = ((JetString)jREPF.getPropertyByName("Format")).get();	
				// An empty Format falls back to the default format for the runtime value's SQL
				// type. Only when that is also empty are the listed values matched by parsing;
				// otherwise the selection is the formatted text of the runtime value.
				if(format.equals("")){
					format = DataTypeUtils.getDefaultFormat(val.getSqlType());
				}
				if(format.equals("")){
					Vector vl = ((DSParameterField)jRORIn).getValues();
					try{
						// With no listed values, a non-empty DisplayNull text is added as a choice
						// whose value is the text null, and that text becomes the selection.
						if(vl.size() > 0) {
							for (i = 0; i < vl.size(); i++) {	
								if ( pd.parseInternalValue( (String) vl.get(i) ).equals(val) ){
									slectedValues.add( vl.get(i));					
								}
							}
							
						}else{
							String nullText = ((JetString)((DSParameterField)jRORIn).getPropertyByName("DisplayNull")).get();
							if(nullText.length() > 0){
								((DSParameterField)jRORIn).addText(nullText);
								((DSParameterField)jRORIn).addValue("null");
								slectedValues.add(0, nullText);
							}
						}
					} catch (InvalidParameterException ipe) {
						// A value that cannot be parsed ends the matching loop; selections found
						// before it are kept.
						JRLog.error(2, ipe);	
					}
				} else {
					slectedValues.add(0,  ((DSParameterField)jRORIn).getText( val, record) );
				}
			}
		}
		
		((DSParameterField)jRORIn).setSelectedValues(slectedValues);		
		return jRORIn;
	}
		
	/**
	 * Creates the result of a multi-value container and fills its values and texts from its children.
	 */
	private static DSMultiValueContainer createMultiValueContainer(JReportEngine engine, JetRptMultiValueContainer jETVC,
			JRecord record, DSContainable parent, LayoutManager lm) throws UserException, DSException, JRStopEngineException, JRScheduleException {

		DSMultiValueContainer valueContainer = (DSMultiValueContainer)engine.getRecycler().recycleADSObject(jETVC.getObjectType());
		valueContainer.setTemplate(jETVC);
		valueContainer.setTemplateIndex( (short) jETVC.getTemplateIndex());

		Vector children = jETVC.getChildren();
		
		// Bound position and size properties are evaluated against the incoming record; unbound
		// ones are not touched here.
		if( jETVC.getPropertyByName("X").isChangeByOther() ){
			valueContainer.setX( ((Integer)valueContainer.getPropertyByName("X", record).getObject()).intValue() );
		}
		if( jETVC.getPropertyByName("Y").isChangeByOther() ){
			valueContainer.setY( ((Integer)(valueContainer.getPropertyByName("Y", record).getObject())).intValue() );
		}
		if( jETVC.getPropertyByName("Width").isChangeByOther() ){
			valueContainer.setWidth( ((Integer)(valueContainer.getPropertyByName("Width", record).getObject())).intValue() );
		}
		if( jETVC.getPropertyByName("Height").isChangeByOther() ){
			valueContainer.setHeight( ((Integer)(valueContainer.getPropertyByName("Height", record).getObject())).intValue() );
		}			
		
		// dataInherit steers every DB field child: with it set, rows are not recalculated and
		// suppressed fields are not skipped; under a section parent it also switches to walking
		// the group through addGroupValues.
		boolean dataInherit = jETVC.dataInherit.get();
		Group g = null;
		JSubLinkContainer slc = null;
		int numChildren = children.size();
		// Only the first sub-link child is used, and it is initialised against the layout
		// manager's current record rather than the record passed in.
		for ( int i = 0; i < numChildren; i++){
			if (children.get(i) instanceof JetRptSubLink) {
				JetRptSubLink sl = (JetRptSubLink)children.get(i);	
				slc = new JSubLinkContainer(jETVC);
				slc.initialSubLinks(engine,sl,lm.getCurrentRecord());
				break;
			}						
		}
		// If the env yields no group, the engine's current group is used; a schedule failure
		// leaves g null, so no DB field values are collected.
		try {
			g = lm.getEnv().getGroupTree(jETVC, false, slc, lm);
			
			if (g == null && engine != null)
				g = engine.getCurrentGroup();
			
		} catch (JRScheduleException ex) {
			if (JRLog.isError(2)) {
				JRLog.error(2, ex);
			}
			if( lm.getEnv().getRptListener() != null ) {
				lm.getEnv().getRptListener().noteError(Thread.currentThread(), ex, 0, ex.getMessage());
			}
		}
		
		// One set removes duplicates across all children together: DB field rows by cell text,
		// parameter fields by first selected value, and text fields by display text. For example,
		// rows A, B, A yield A and B. Rows collected through addGroupValues bypass this set.
		HashSet distinctParametersValues = new HashSet();
		
		JetRptField on = null  ;
		Object tmpo = null;
		String t = "";
		String fieldValue = "";
		String fieldText = "";
		
		if ( children.size() != 0 ) {
			for (int i = 0; i < children.size(); i++) {		
				
				if ( children.get(i) instanceof JetRptSubLink) {
					continue;
				} 
				on = (JetRptField)children.get(i);
				
				if(on instanceof JetRptDBField){
										
					try {
						if ( g!= null) {
							// When inheriting data directly under a section, addGroupValues walks the
							// group's records, and the caller's record position is restored
							// afterwards.
							if ( dataInherit && hasSectionParent(jETVC) ){ 
								int temPos = record.getPosition();
								addGroupValues( g, engine, on, record, valueContainer, lm );
								record.setPosition(temPos);
								record.refresh();
							
							}else {
							
								// The group's buffer is read from the start with a new record,
								// which replaces the caller's record for the rest of this method,
								// including later children and the SelectedValue step.
								JDbBufferCursor table = g.getDbBuffer();				
								table.beforeFirst(); 
								record = table.createRecord();
								Propertiable ps = jETVC.getPropertyByName("SelectedValues");
								if ( ps != null) {
									// A bound SelectedValues property stores the bound column's
									// value as a component-level value; it is read from the new
									// record before the loop positions it.
									if ( ps.isChangeByOther() ) {
										String fn = ps.getObject().toString().toUpperCase();
										Object o = record.getCell(fn);
										valueContainer.addCompLevelValue(fn, (DbValue)o);
									}
								}							
								
								while( table.next() ) {
									record.setPosition( table.getPosition() );
									record.refresh();
									
									//如果需要计算公式，则重新计算当前行
									if( !dataInherit ) {
										record = ExecuteEnv.calculatePLFormula(engine, record, jETVC);
										record.columnCount();
									} 
									// The cell is read by runtime column name, and its text is the
									// key used to remove duplicates.
									tmpo = record.getCell(((JetRptDBField)on).runtimeColumnName.get() );
									
									//这里去重复
									t = tmpo.toString();
									if ( distinctParametersValues.contains(t) ) {
										continue;
									}
									distinctParametersValues.add(t);		
									DSField field = (DSField)createJRObjectResult(engine,on,record,valueContainer,lm,0);
									// A suppressed field is skipped when not inheriting. Otherwise
									// a null field reaches addValueAndText, which ignores it.
									if( field == null &&  !dataInherit ) {
										continue;
									}
									addValueAndText( valueContainer, field);
								}
							}
						}
					} catch (DSException ex) {
						if (JRLog.isError(2)) {
							JRLog.error(2, ex);
						}
					}
				} else if ( on instanceof JetRptParameterField )  {
									
					// A parameter field adds its first selected value once, and only when that
					// value is non-empty.
					DSParameterField paramField = (DSParameterField)createJRObjectResult(engine, on, record, valueContainer, lm, 0);
					if ( paramField != null ) { 
						Vector slectedValues = paramField.getSelectedValues();
						if ( slectedValues != null && slectedValues.size()>0) {
							tmpo = slectedValues.get(0);
							fieldValue = (String)tmpo;
						}																
						
						if ( !distinctParametersValues.contains(fieldValue) ) {
							distinctParametersValues.add(fieldValue);
							if ( fieldValue.length() > 0) {
								valueContainer.add(fieldValue);
							}
						}
					}
				} else  if ( on instanceof JetRptTextField)  {
					// Text fields add a value and a display text as a pair. The display text is
					// DispTextInfo when set, else the field's own text, and the pair is skipped
					// when both are empty or when the display text was seen before.
					DSField txtField = (DSField)createJRObjectResult(engine, on, record, valueContainer, lm, 0);
					if ( txtField != null ) {
						Propertiable p = txtField.getPropertyByName("DispTextInfo");
						if ( p != null && !p.getObject().equals("") ) {
							fieldText = (String)p.getObject();
						} else {
							fieldText = txtField.getTemplate().getText(txtField, record);
						}
						fieldValue = txtField.getTemplate().getText(txtField, record);
									
						if ( !distinctParametersValues.contains(fieldText)) {
							distinctParametersValues.add(fieldText);
							if ( fieldValue.length() > 0 || fieldText.length()> 0) {
								valueContainer.addValue(fieldValue);
								valueContainer.addText(fieldText);
							}
						}						
					}								
				}					
			}			
		}
		
		// When not inheriting, a bound SelectedValue stores the bound column's value from the
		// current record as a component-level value.
		if ( !dataInherit ) {	
			Propertiable pt = null;
			if ((pt = jETVC.getPropertyByName("SelectedValue")) != null ){
				if ( pt.isChangeByOther() && record != null) {
					((JetString)valueContainer.getPropertyByName("SelectedValue", record)).get();			
					String fn = pt.getObject().toString().toUpperCase();
					Object o = record.getCell(fn);
					valueContainer.addCompLevelValue(fn, (DbValue)o);
				}
			}
		}
		
		return valueContainer;
	}

	/**
	 * Reports whether the template is hidden for this result and record. The static flag applies
	 * unless a suppression formula is bound, in which case the formula decides. When that leaves
	 * the template visible and checkNoRecords is true, the suppress-if-no-records flag or formula
	 * is consulted the same way.
	 */
	public static final boolean isSuppressed(JRObjectTemplate object, JRVisiableResult jrVisRes, JRecord record, boolean checkNoRecords) {
		boolean flag = false;
		if ( !object.bFSuppressed ){
			flag = object.bNSuppressed;
		} else {
			flag = object.getSuppressed (jrVisRes, record);
		}
		if ( !flag && checkNoRecords ) {
			if ( !object.bFSuppressedIfNoRecords) {
				flag = object.bNSuppressedIfNoRecords;
			} else {
				flag = object.getSuppressedIfNoRecords(jrVisRes, record);
			}
		}
		return flag;
	}
	
	/**
	 * Builds a result for each template child and adds the non-null ones to container in child
	 * order; non-template children and children that are suppressed or denied are skipped.
	 */
	private static void addChildResults (JReportEngine engine, JetContainable object, JRecord record, DSContainable container, LayoutManager lm) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		JRObjectResult jrVis = null;
		Vector children = object.getChildren();
		for (int i=0; i<children.size ( ); i++) {
			Object child = children.elementAt(i);
			if (child instanceof JRObjectTemplate) {

				jrVis = createJRObjectResult (engine, (JRObjectTemplate)child, record, container, lm);
				if (jrVis == null) {
					continue;
				}
				container.add((JRVisiableResult)jrVis);
			}
		}
	}
	
	/**
	 * Builds an image-map result. It resolves the map's group, loads the background image to get
	 * zoom factors, creates one DSArea per matching subgroup, and links areas to TOC anchors when
	 * the map sits in certain section types. Returns null when the map reads its image from the
	 * database but has an empty ColumnName.
	 */
	private static DSMap createDSMap(JReportEngine engine, JetRptMap map, JRecord record, DSContainable container, JSectionObjectFLM lm) throws UserException, DSException, JRStopEngineException, JRScheduleException {

		DSMap newMap = (DSMap)engine.getRecycler().recycleADSObject(map.getObjectType());
		newMap.setTemplate(map);
		newMap.setTemplateIndex((short)map.getTemplateIndex());
		Vector subgroups = null;
		Group gp = null;
		
		try {
			gp = lm.getEnv().getGroupTree(map, false, null, lm);
		} catch (JRScheduleException ex) {
			if (JRLog.isError(2)) {
				JRLog.error(2, ex);
			}
			if (lm.getEnv().getRptListener() != null) {
				lm.getEnv().getRptListener().noteError(Thread.currentThread(), ex, 0, ex.getMessage());
			}
		}
		
		// A map that runs its own query reads from the first available record of its group instead
		// of the caller's record.
		if (engine.canGetQueryForSelf(map) && gp != null) {
			try {
				record = gp.getDbBuffer().createRecord();
				gp.peekFirstAvailRecord(record);
				record.refresh(false);
			} catch (DSException ex1) {
				if (JRLog.isError(2)) {
					JRLog.error(2, ex1);
				}
			}
		}

		// With a group and FromDatabase set, the binary image value comes from the ColumnName
		// cell; an empty ColumnName ends the method with null.
		if (gp != null && ((Boolean)newMap.getPropertyByName("FromDatabase").getObject()).booleanValue()) {//from Database
			newMap.setHasDataset();
			
			String columnName = (String)newMap.getPropertyByName("ColumnName").getObject();
			if (columnName.equals("")) {
				return null;
			}
			DbBinary newImgValue = (DbBinary)record.getCell(columnName);
			if ( newImgValue != null) { 
				newMap.setImageValue(newImgValue);
			} else {
				newImgValue = (DbBinary)record.getCell(columnName);
			}
		}
		
		DbValue groupValue = gp == null ? null : gp.getGroupName();
		String aName = map.name.get();
		// With a group value, the result name becomes the map name, an underscore and that value,
		// for example Sales_East.
		if (groupValue != null) {				
			aName = aName + "_" + groupValue;
			newMap.setValue(groupValue.toString());
		}
		newMap.setName(aName);
		
		if ( map.bFX) 
			newMap.setX(map.getX(newMap, record));
		if ( map.bFY)
			newMap.setY(map.getY(newMap, record));
		if ( map.bFWidth)
			newMap.setWidth(map.getWidth(newMap, record));
		if ( map.bFHeight)
			newMap.setHeight(map.getHeight(newMap, record));
		
		Image img = null;
		Canvas canvas = new Canvas();

		// For raw picture bytes, the detector's code picks how to decode them: codes 4, 0 and 3 go
		// through Toolkit.createImage, and code 1 goes through BitmapReader. Other codes leave img
		// null, so the ImageSource property is used below.
		boolean fromDB = map.isData.get();
		if (fromDB) {//store picture as raw data in the database.
			String columnName = (String)newMap.getPropertyByName("ColumnName").getObject();
			if (columnName != null && columnName.length() > 0) {
				DbBinary buffer = (DbBinary)record.getCell(columnName);
				if (!buffer.isNull()) {
					byte[] imgData = buffer.get();
					int tmpType = -1;
					if (imgData != null && imgData.length > 0) {
						tmpType = PictureFileFormatDetector.getPictureFileType(imgData);
					}
					MediaTracker mt = new MediaTracker(canvas);
					if (tmpType == 4) {
						img = Toolkit.getDefaultToolkit().createImage( imgData );
						newMap.setImageType(4);
					} else if (tmpType == 0) {
						img = Toolkit.getDefaultToolkit().createImage( imgData );
						newMap.setImageType(0);
					} else if (tmpType == 3) {
						img = Toolkit.getDefaultToolkit().createImage( imgData );
						newMap.setImageType(3);
					} else if (tmpType == 1) {
						
						ByteArrayInputStream bais = new ByteArrayInputStream(imgData);
						BitmapReader br = BitmapReader.loadFromBMP(new DataInputStream(bais));
						
						if (br != null) {
							img = canvas.createImage(br.getMemImgSrc());
						}
						
						newMap.setImageType(1);
					}
					// MediaTracker waits until the image is loaded, so its width and height are
					// known for the zoom below; an interrupt is logged and the method carries on.
					if (img != null) {
						mt.addImage(img, 0);
						try {
						mt.waitForID(0);
						} catch (InterruptedException ite) {
							if (JRLog.isError(2)) {
								JRLog.error(2, ite);
							}
						}
					}
											
				}
			}
		}
			
		if (img == null) {
			img = (Image)newMap.getPropertyByName("ImageSource").getObject();				
			MediaTracker mt = new MediaTracker(canvas);
			if (img != null) {
				mt.addImage(img, 0);
				try {
				mt.waitForID(0);
				} catch (InterruptedException ite) {
					if (JRLog.isError(2)) {
						JRLog.error(2, ite);
					}
				}
			}
			int tmpType = ImageLoader.getImageType(img);				
			newMap.setImageType(tmpType);
		}

		int sr = Toolkit.getDefaultToolkit().getScreenResolution();			
		int height = newMap.getHeight();
		int width = newMap.getWidth();

		// The zoom factors relate the result's size in units to the image's pixel size converted
		// to units at screen resolution; without an image both stay 1. A 200-unit-wide map over an
		// image whose width converts to 100 units gives wZoom 2.
		float wZoom = 1;
		float hZoom = 1;
		if (img != null) {
			int imgW = img.getWidth(canvas); 
			int imgH = img.getHeight(canvas);
			wZoom = new Integer(width).floatValue() / Unit.convertPixelToUnit(imgW, sr);
			hZoom = new Integer(height).floatValue() / Unit.convertPixelToUnit(imgH, sr);
			newMap.setWZoom(wZoom);
			newMap.setHZoom(hZoom);
		}

		Hashtable guh = new Hashtable();
		// After waitWholeReady, subgroups are indexed by group-name text so that areas of
		// non-database maps can be matched by name.
		if (gp instanceof Group) {
			gp.waitWholeReady ( );
			subgroups = gp.getSubgroups();
			int num = subgroups == null ? 0 : subgroups.size ( );
			if (!fromDB) {
				for (int i = 0; i < num; i++) {
					Group mGp = (Group)subgroups.elementAt(i);//sub-group
					guh.put(mGp.getGroupName().toString(), mGp);
				}
			}
		}

		int simNum = subgroups == null ? 0 : subgroups.size ( );
		map.altContentType.intValue();
		JetRptArea[] rs = map.getAreas ( );

		JSectionObjectFLM ma = lm;
		Group subGp = null;
		Object s = null;
		
		if (subgroups != null && simNum > 0 && rs.length > 0) {
			if (!fromDB) {
				// Areas are taken in order: the first area without a name ends the loop, and an
				// area whose name matches no subgroup is skipped. Each matched area gets its
				// subgroup's data and its static Coordinates.
				for (int i = 0; i < rs.length; i++) {
					JetRptArea area = rs[i];

					String areaName = area.name.get();
					
					if (areaName == null) {
						break;
					}
					subGp = (Group)guh.get(areaName);
					if (subGp == null) {
						continue;
					}
					
					String coords = (String)area.getPropertyByName("Coordinates").getObject();
					DSArea dsArea = createDSArea(engine, area, record, (DSContainable)newMap, lm, false, subGp);
					newMap.add(dsArea);
					setAreaShape(dsArea, false, coords);
				}						
				guh.clear();			
			} else {
				// take the data rows from the data source
				JetRptArea firstArea = rs[0];
				// Only the first area is used, as a template repeated for every subgroup, and only
				// when its name equals the first subgroup's by-name. Each subgroup's first record
				// is found by descending through nested groups, its coordinates come from the
				// column named by Coordinates, and a cell reading null adds no area.
				if (((String)firstArea.getPropertyByName("Name").getObject()).equalsIgnoreCase(((Group)subgroups.firstElement()).getGroupByName())) {
					Group tmpGp;
					for (int i = 0; i < subgroups.size(); i++) {
						tmpGp = (Group)subgroups.elementAt(i);
						s = tmpGp.peek(0);
						while (!(s instanceof JRecord)) {
							s = ((Group)s).peek(0);
						}
						
						if (s instanceof JRecord) {
							JRecord tmD = (JRecord)s;
							String coordinatesf = (String)firstArea.getPropertyByName("Coordinates").getObject();

							if (coordinatesf != null && coordinatesf.length() > 0) {
								DSArea area = createDSArea(engine, firstArea, tmD, (DSContainable)newMap, lm, true, tmpGp);
								String tail = tmD.getCell( coordinatesf).toString();
								if (!tail.equalsIgnoreCase("null")) {
									newMap.add(area);									
									setAreaShape(area, true, tail);
								}
							} else {
								continue;
							}
						}
					}
					s = engine.getCurrentGroup().peek(0);
					while (!(s instanceof JRecord)) {
						s = ((Group)s).peek(0);
					}
				}
			}
		}
		
		// Anchors are set only in a DSSection of type 2562, against the layout manager's root
		// node, or type 518, against the node at the current group's level. That node is reached
		// by walking up from the current node once per level above the group index; for example,
		// lastLevel 3 and group index 1 take two steps up.
		if (container instanceof DSSection && ma != null) {
			
			int type = ((DSSection)container).getObjectType();
			
			TOCNode nTn = null;
			if (type == 2562) {
				nTn = ma != null ? ma.rootNode : null;
				setAreaAnchors(newMap, nTn);
			} else if (type == 518){
				int l = engine.getCurrentGroup().getGroupModel().getGroupIndex();

				TOCNode tmpNode = ma != null ? ma.currentNode : null;
				int topLevel = ma != null ? ma.lastLevel : -1;
				while (topLevel > l) {
					tmpNode = (TOCNode)tmpNode.getParent();
					topLevel--;
				}
				setAreaAnchors(newMap, tmpNode);
			}
		}
		return newMap;
	}
	
	/**
	 * Gives each area the page and anchor of a TOC child whose anchor ends with the area's name;
	 * children are scanned from last to first, so the last match in the list wins.
	 */
	private static void setAreaAnchors(DSMap dsmap, TOCNode tn) {
		Vector chs = dsmap.getChildren();
		Node[] nodes = tn.getNodes();

		String anchor = null;
		DSArea area = null;

		for (int i = 0; i < chs.size(); i++) {
			area = (DSArea)chs.elementAt(i);
			TOCNode tmp = null;
			for (int j = nodes.length; --j >= 0; ) {
				tmp = (TOCNode)nodes[j];
				anchor = tmp.getAnchor();
				String id = area.getName();
				if (anchor.endsWith (id)) {
					int sp = tmp.getPage();
					area.setPageNum(sp);
					area.setAnchor(anchor);
					break;
				}
			}
		}
	}
	// Creates the result of one hot-spot area of an image map.
	private static DSArea createDSArea(JReportEngine engine,JetRptArea ara, JRecord record, DSContainable newMap, JSectionObjectFLM lm, boolean dbValue, Group currentgroup) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		DSArea myDSArea;
		Propertiable p;
		
		JetRptMap rptMap = (JetRptMap)ara.getParent();
		JetRptMapTextField rMTF = rptMap.getLabel();
		JetRptMapDBField[] rMDF = rptMap.getSummaries();		

		// A summary field gets a formula only when its universe resource, looked up through a
		// query or HDS data set, is a formula; summaries without one add no field below.
		JetRptFormula[] formulas = new JetRptFormula[rMDF.length];
		DataSet ds = ReportTools.getDataSet(ara);
		JetRptFormula tmpJTF = null;
		for (int l = 0; l < formulas.length; l++) {
				String name = (rMDF[l]).runtimeColumnName.toUnitString();		
				if ( (ds instanceof JetRptQueryDataSet) ) {
					JetRptQueryDataSet qds = (JetRptQueryDataSet)ds;
					JetUResourceEntity jue = engine.universe.getResourceByName(qds.getDsName(), qds.getQueryName(), name);				
					if (jue instanceof JetUFormula) {				
						tmpJTF = ((JetUFormula)jue).createJetRptFormula();
						formulas[l] = tmpJTF;		
					} else {
						formulas[l] = null;
					}							
				} else if ( ds instanceof JetRptHDSDataSet) {
					JetRptHDSDataSet hds = (JetRptHDSDataSet)ds;
					JetUResourceEntity jue = engine.universe.getResourceByName(hds.getDsName(), hds.getQueryName(), name);
					if (jue instanceof JetUFormula) {
						tmpJTF = ((JetUFormula)jue).createJetRptFormula();
						formulas[l] = tmpJTF;		
					} else {
						formulas[l] = null;
					}															
				}				
			}
		
		String curanchor;
		// The current group's name is the default area name and also becomes the label's text.
		String areaName = currentgroup.getGroupName().toString();//default name value.
		myDSArea = (DSArea)engine.getRecycler().recycleADSObject(ara.getObjectType());
		myDSArea.setTemplate(ara);
		myDSArea.setTemplateIndex((short)(ara.getTemplateIndex()));

		boolean isAlt = false;
		Propertiable pt = ara.getPropertyByName("Name");
		if (pt.isChangeByOther()) {
			myDSArea.setName(record.getCell(((String)pt.getObject())).toString());
		} else {
			myDSArea.setName(areaName);
		}
		
		
		pt = ara.getPropertyByName("FillColor");
		if (pt.isChangeByOther()) {
			String tmpStr;
			try {
				tmpStr = record.getCell(((String)pt.getObject())).toString();
				// Colour cells are parsed with Integer.decode, so decimal, 0x and # forms are
				// accepted; #FF0000 gives 16711680. A NULL cell leaves the colour as it was, and a
				// cell that cannot be parsed is logged.
				if ( !"NULL".equals(tmpStr)) {
					myDSArea.setFillColor(Integer.decode( tmpStr ).intValue());
				}				
			} catch ( NumberFormatException e1) {
				if (JRLog.isError(2)) {
					JRLog.error(2, e1);
				}
			}						
		} else {
			Color bcolor = ara.fillColor.get();
			if ( bcolor != null) {
				myDSArea.setFillColor( bcolor.getRGB() );
			}					
		}
		pt = ara.getPropertyByName("BoundaryColor");
		if (pt.isChangeByOther()) {
			String tmpStr;
			try {
				tmpStr = record.getCell(((String)pt.getObject())).toString();
				if ( !"NULL".equals(tmpStr)) {
					myDSArea.setBoundaryColor(Integer.decode( tmpStr ).intValue() );
				}				
			} catch ( NumberFormatException e1) {
				if (JRLog.isError(2)) {
					JRLog.error(2, e1);
				}
			}	
		} else {
			Color bcolor = ara.boundaryColor.get();			
			if ( bcolor != null) {
				myDSArea.setBoundaryColor(bcolor.getRGB());
			}				
		}
		
		// A bound Link replaces the static link with the text of the named cell.
		String tmpRefer = ara.link.get();
		if (ara.getPropertyByName("Link").isChangeByOther()) {
			tmpRefer = record.getCell(((String)ara.getPropertyByName("Link").getObject())).toString();
		} 
		myDSArea.setLink(tmpRefer);		
		
		String link = ara.alt.get();
		
		
		// A bound Alt uses the named cell. Otherwise, altContentType 0 uses the area name, 1
		// builds the text from the summary values below, and any other value keeps the static alt.
		pt = ara.getPropertyByName("Alt");
		if (pt.isChangeByOther()) {
			link = record.getCell(((String)pt.getObject())).toString();
		} else {
			int areaType = rptMap.altContentType.intValue();
			if ( areaType == 0) {
				link = areaName;
			} else if ( areaType == 1) {
				isAlt = true;
			}	
		}

		myDSArea.setAlt(link);
				
		Integer shape = new Integer(ara.boundaryStyle.intValue());
		myDSArea.setBoundaryStyle(shape.intValue());
		p = ara.getPropertyByName("BoundaryStyle");
		if (p.isChangeByOther()) {
			String tmpColumnName = (String)p.getObject();
			// A bound style or width is read as the named cell's text and parsed as an integer.
			shape = new Integer(record.getCell(tmpColumnName).toString());
			myDSArea.setBoundaryStyle(shape.intValue());
		}
		
		myDSArea.setBoundaryWidth(ara.boundaryWidth.get());
		p = ara.getPropertyByName("BoundaryWidth");
		if (p.isChangeByOther()) {
			String tmpColumnName = (String)p.getObject();
			shape = new Integer(record.getCell(tmpColumnName).toString());
			myDSArea.setBoundaryWidth(shape.intValue());
		}		
		
		DSField dsLab = null, dsDBField = null;
	
		// The label is created with the area as parent, and its text is replaced by the group
		// name.
		dsLab = (DSField)createJRObjectResult(engine, rMTF, record, (DSContainable)myDSArea, lm, 0);
		if (dsLab != null) {
			((DSLabel) dsLab).setText(areaName);
			((DSContainable)myDSArea).add(dsLab);

		}
		String altTmp = "";
		for (int j = 0; j < rMDF.length; j++) {
			dsDBField = (DSField)createJRObjectResult(engine, rMDF[j], record, myDSArea, lm, 0);
			if (dsDBField == null) 
				continue;
			// A summary with a formula takes the group's aggregate for a clone of the formula's
			// aggregate description. With altContentType 1 the values are joined with commas, and
			// the trailing comma is dropped below, giving for example 12,7.5.
			if (formulas[j] != null ) {				
					DbValue xv = currentgroup.getAggValue( (AggDesc) formulas[j].formulainfo.aggdesc.clone() ) ;
					((DSOtherField)dsDBField).setValue(xv);
					myDSArea.add(dsDBField);
					if ( isAlt ) {
						altTmp = altTmp+xv.toString()+',';
					}
			}
		}
		if ( isAlt ) {
			tmpRefer = altTmp.endsWith(",") ? altTmp.substring( 0, altTmp.length() - 1) : altTmp;
			myDSArea.setAlt( tmpRefer);
		}
		
		// The anchor joins the group names from the outermost named ancestor down to this group,
		// separated by the character with code 16; the walk stops at the first ancestor with a
		// null name.
		curanchor = currentgroup.getGroupName().toString();
		Group par = currentgroup.getParent();
		char gs = 16;
		while( par != null ) {
			if( par.getGroupName() == null  ) {
				break;
			}
			String tomp1 = par.getGroupName().toString();
			curanchor = tomp1 + gs + curanchor;
			par = par.getParent();
		}
		myDSArea.setAnchor(curanchor);
		return myDSArea;
		
	}
	
	/**
	 * Turns the area's coordinate list into bounds, and for polygons into relative points, then
	 * lays out the area's child fields inside those bounds. Coordinates are scaled by the map's
	 * zoom, and values from the database are then converted from pixels to units.
	 */
	private static void setAreaShape(DSArea ara, boolean dbValue, String hotSpots) throws UserException {

		JetRptArea r = (JetRptArea)ara.getTemplate();

		DSMap map = (DSMap)ara.getParent();
			
		float wZoom, hZoom;
		int sr = Toolkit.getDefaultToolkit().getScreenResolution();
	
		int GAP = Unit.convertPixelToUnit(1, sr);		
		
		wZoom = map.getWZoom();
		hZoom = map.getHZoom(); 
		// SHAPE is one and a half pixels in units, with integer division, and is added to a
		// polygon's width and height.
		int SHAPE = GAP + GAP/2;
		
		Rectangle tmpRect = null;
		int[] tmpIntArr = null;
		
			StringTokenizer tokens = new StringTokenizer(hotSpots, new String(","));

			int cn = tokens.countTokens();
			tmpIntArr = new int[cn];
			// A coordinate that cannot be parsed stops parsing, and it and any later entries stay
			// 0.
			try {
				for (int k = 0; k < cn; k++) {
					String coordinate = tokens.nextToken();
					tmpIntArr[k] = new Integer(coordinate.trim()).intValue();
				}
			} catch (NumberFormatException e) {
				if (JRLog.isError(2)) {
					JRLog.error(2, e);
				}
			}
			int aShapeType = r.type.intValue();

			// Database coordinates carry no shape type, so it is inferred from their count: three
			// values make a circle, four a rectangle, and any other count a polygon.
			if ( dbValue ) {
				if (cn == 3) {
					aShapeType = 2;
				} else if (cn == 4) {
					aShapeType = 1;
				} else {
					aShapeType = 3;
				}
			}
			ara.setShapeType(aShapeType);

			switch (aShapeType) {		
				case 1:	//rectangle
					// Rectangle values are x, y, width, height; even positions scale by wZoom and
					// odd ones by hZoom. For example, 10,20,30,40 with wZoom 2 and hZoom 1 gives x
					// 20, y 20, width 60, height 40.
					for (int k = 0; k < tmpIntArr.length/2; k++) {
						int c = 2*k;
						tmpIntArr[c] = dbValue ? Unit.convertPixelToUnit(Math.round(tmpIntArr[c] * wZoom) , sr) : Math.round(tmpIntArr[c] * wZoom);
						tmpIntArr[c + 1] = dbValue ? Unit.convertPixelToUnit(Math.round(tmpIntArr[c + 1] * hZoom), sr) : Math.round(tmpIntArr[c + 1] * hZoom);
					}				
					ara.setX(tmpIntArr[0]);
					ara.setY(tmpIntArr[1]);
					ara.setWidth(tmpIntArr[2]);
					ara.setHeight(tmpIntArr[3]);
					break;
				case 2: {	//circle
					int radius = 0;
					// The radius scales by the smaller zoom, and the bounds are the centre minus
					// the radius with twice the radius as size. For example, 50,40,10 with wZoom 2
					// and hZoom 1 gives centre 100,40, radius 10, x 90, y 30, and width and height
					// 20.
					float minZoom =  wZoom;
					if (hZoom < minZoom) {
						minZoom = hZoom;
					}					
					tmpIntArr[0] = dbValue ? Unit.convertPixelToUnit(Math.round(tmpIntArr[0] * wZoom), sr) : Math.round(tmpIntArr[0] * wZoom);
					tmpIntArr[1] = dbValue ? Unit.convertPixelToUnit(Math.round(tmpIntArr[1] * hZoom), sr) : Math.round(tmpIntArr[1] * hZoom);
					tmpIntArr[2] = dbValue ? Unit.convertPixelToUnit(Math.round(tmpIntArr[2] * minZoom), sr) : Math.round(tmpIntArr[2] * minZoom);
					int XDI = (radius = tmpIntArr[2]) * 2;

					ara.setX(tmpIntArr[0] - radius);
					ara.setY(tmpIntArr[1] - radius);
					ara.setWidth(XDI);
					ara.setHeight(XDI);
					break;
				}
				case 3: {//polygon
					// Points are scaled, their bounding box is tracked, and they are shifted so
					// the box's top-left is 0,0; the area's bounds are that box grown by SHAPE. An
					// odd trailing value is ignored.
					int polygonCountl = cn / 2;
					int[][] points = new int[polygonCountl][2];
					int deltaX, deltaY, currentDeltaX, currentDeltaY;
					
					deltaX = deltaY = Integer.MAX_VALUE;
					currentDeltaX = currentDeltaY = Integer.MIN_VALUE;		

					for (int c = 0; c < polygonCountl; c++) {
						int htx = 2*c;
						int pointX = dbValue ? Unit.convertPixelToUnit(Math.round(tmpIntArr[htx] * wZoom), sr) : Math.round(tmpIntArr[htx] * wZoom);
						int pointY = dbValue ? Unit.convertPixelToUnit(Math.round(tmpIntArr[htx + 1] * hZoom), sr) : Math.round(tmpIntArr[htx + 1] * hZoom);
						points[c][0] = pointX;
						points[c][1] = pointY;
						
						deltaX = Math.min(deltaX, pointX);
						deltaY = Math.min(deltaY, pointY);
						currentDeltaX = Math.max(currentDeltaX, pointX);
						currentDeltaY = Math.max(currentDeltaY, pointY);
					}

					// make the points relative to the bounds
					for (int c = 0; c < polygonCountl; c++) {
						points[c][0] -= deltaX;
						points[c][1] -= deltaY;
					}
					ara.setPolygon(points);
					ara.setX(deltaX);
					ara.setY(deltaY);
					ara.setWidth(currentDeltaX-deltaX+SHAPE);
					ara.setHeight(currentDeltaY-deltaY+SHAPE);		
					break;
				}
				default:
					break;
			}//end switch

		tmpRect = ara.getUnitBounds();
		Vector children = ara.getChildren();
		// Child fields are centred horizontally and cut to the area's width when wider. They are
		// stacked from the top with 5-pixel gaps and centred vertically when they fit: height 100
		// with children 20 and 30 and a 5-unit gap gives topY 22, placing them at 22 and 47. When
		// they do not fit, they start at 0 with no gaps.
		if (tmpRect != null && children != null && children.size() > 0) {
			int childrenSize = children.size();
			int totalChildrenHeight = 0;
			int[] heights = new int[childrenSize];

			int width = tmpRect.width;
			int height = tmpRect.height;
			
			DSField tmpDsField = null;
			int innerWidth, innerHeight;
			for (int b = 0; b < childrenSize; b++) {
				tmpDsField = (DSField)children.elementAt(b);
				
				innerWidth = tmpDsField.getWidth();
				innerHeight = heights[b] = tmpDsField.getHeight();
				totalChildrenHeight += innerHeight;
				tmpDsField.setX(width > innerWidth ? (width - innerWidth) / 2 : 0);
				if (width < innerWidth) {
					tmpDsField.setWidth(width);
				}														
			}

			int topY = 0;
			boolean constrain = false;
			int yGap = Unit.convertPixelToUnit(5, sr);
			if (height >= totalChildrenHeight + yGap * (childrenSize - 1)) {
				//add top-margin
				topY = (height - totalChildrenHeight - yGap * (childrenSize - 1)) / 2;
				constrain = true;
			}

			for (int b = 0; b < childrenSize; ) {
				tmpDsField = (DSField)children.elementAt(b);
				tmpDsField.setY(topY);
				topY += heights[b++] + (constrain ? yGap : 0);
			}
		}			
	}
	
	public static DSTOC createDSTOC(JetRptTOC template) throws UserException {
		DSTOC dsTOC = new DSTOC();
		dsTOC.setTemplate(template);
		return dsTOC;
	}
	
	/**
	 * Builds a group result for a group panel, setting the template index when a template is given
	 * and the parent when a container is given; no record data is read.
	 */
	public static DSGroup createJRObjectResult (JetRptGroupPanel template, 
														 DSContainable container) throws UserException {
		DSGroup jrGp = new DSGroup();
		jrGp.setTemplate(template);
		if ( template != null) {
			jrGp.setTemplateIndex( (short) template.getTemplateIndex());
		}
		if ( jrGp != null && container != null) {
			jrGp.setParent(container);
		}

		return jrGp;
	}
	
	/**
	 * Same as the group-panel variant, for a query float template.
	 */
	public static DSGroup createJRObjectResult (JetRptQueryFloat template, 
														 DSContainable container) throws UserException {
		DSGroup jrGp = new DSGroup();
		jrGp.setTemplate(template);
		if ( template != null) {
			jrGp.setTemplateIndex( (short) template.getTemplateIndex());
		}
		if ( jrGp != null && container != null) {
			jrGp.setParent(container);
		}
		return jrGp;
	}
	
	/**
	 * Takes a control result from the recycler and recomputes only the formula-bound position and
	 * size from the record.
	 */
	private static JRVisiableResult createControlResult( JReportEngine rEngine, JetRptControl jetRC, JRecord record, DSContainable container, Object oj) throws UserException {
		JRVisiableResult fRes = (JRVisiableResult)rEngine.getRecycler().recycleADSObject(jetRC.getObjectType());
		fRes.setTemplate(jetRC);	
		if ( jetRC.bFX) 
			fRes.setX(jetRC.getX(fRes, record));
		if ( jetRC.bFY)
			fRes.setY(jetRC.getY(fRes, record));
		if ( jetRC.bFWidth)
			fRes.setWidth(jetRC.getWidth(fRes, record));
		if ( jetRC.bFHeight)
			fRes.setHeight(jetRC.getHeight(fRes, record));		
		return fRes;
	}

	/**
	 * Walks the group's items in order through peekOut, building one field per record and
	 * recursing into available subgroups, and adds each field's value and text to the container.
	 * If building from a peeked record throws, the field is built again from the caller's record.
	 * The loop ends only at a GroupEnd item, and values are not deduplicated here.
	 */
	private static void addGroupValues( Group g, JReportEngine engine, JRObjectTemplate jrot, JRecord record, 
		DSContainable jretvc, LayoutManager lm) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		Object tmpo = null;
		int j = 0;
		while( true ) {
			tmpo = g.peekOut(j++) ;
			DSField field;
			if( tmpo instanceof JRecord ) {
				try {
					
					field = (DSField) createJRObjectResult(engine,jrot,(JRecord)tmpo,jretvc,lm,0);
				}catch( Exception e ) {
					field = (DSField) createJRObjectResult(engine,jrot,record,jretvc,lm,0);
				}
				addValueAndText( (DSMultiValueContainer)jretvc, field );
			} else if( tmpo instanceof GroupEnd ) {
				break;
			} else if( tmpo instanceof Group && ((Group)tmpo).isAvail() ) {
				addGroupValues( (Group)tmpo, engine, jrot, record, jretvc,lm);
			}
		}
	}
	
	/**
	 * Adds a DB field's value and text as a pair; a null container or field is ignored, and a pair
	 * with both strings empty is not added. The field must be a DSDBField.
	 */
	private static void addValueAndText(DSMultiValueContainer jretvc, DSField field) {
		if( jretvc == null || field == null ) {
			return;
		}
		String fieldText = ( (DSDBField)field ).getText();
		String fieldValue = ( (DSDBField)field ).getValue().toString();
		if ( fieldValue.length() > 0 || fieldText.length() > 0) {
			jretvc.addValue(fieldValue);
			jretvc.addText(fieldText);
		}
	}
	
	
	/**
	 * Returns true when the direct parent of the container is a section.
	 */
	private static boolean hasSectionParent(JetRptDataContainer jrDC) {
		
		JetRptDataContainer adrp = (JetRptDataContainer)jrDC.getParent();		
		
		if (adrp instanceof JetRptSection) {
			return true;	
		} 
		
		boolean bAddedRpt = false;
		if ( bAddedRpt) {	
			return true;
		}
		if (adrp != null && !(adrp instanceof JetRptReportBody)) {
			hasSectionParent(adrp);
			return false;
		}
		
		return false;
	}
}
