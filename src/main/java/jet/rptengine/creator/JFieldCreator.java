/*
 * Lays out one report field. It builds the field's result from the current record through a
 * JFieldCreater, then places that result in the space given by its own flow layout manager. When
 * the result is taller than the space left, it is split across passes. The constructor wires NLS
 * and encoding settings into the JFieldCreater, and init stores the parent's layout manager, which
 * supplies the current record, so doLayout must follow init. When the field belongs to a form,
 * each result built through createJRObjectResult also gets that form's index from the engine's
 * FormCreator.
 */
package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import jet.JRStopEngineException;
import jet.connect.Record;
import jet.controls.JetString;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSField;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.TOCNode;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptField;
import jet.report.JetRptForm;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptengine.JCommunicator;
import jet.rptengine.JFieldCreater;
import jet.rptengine.JReportEngine;
import jet.rptengine.SplittableDSField;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.FlowPropertyProcessor;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.JFieldValueNLSManager;
import jet.util.NLSBundleInfo;
import jet.util.Propertiable;

public class JFieldCreator extends ContainerCreator {

	/**
	 * Set by init; doLayout reads the current record from it.
	 */
	private LayoutManager recordLayoutManager = null;

	private JetRptField jetRptField = null;

	private JFieldCreater jFieldCreater = null;

	private DSField dsField = null;

	private JReportEngine communicator = null;

	/**
	 * Set to true by init so that the next doLayout builds a new result, and cleared once a result
	 * has been built.
	 */
	private boolean needResult = true;

	private boolean absolute = false;

	private Integer pageIndex = null;

	/**
	 * The part of dsField's height not yet returned; it starts at the full height and drops by
	 * each slice returned.
	 */
	private int remainingHeight = 0;
	
	/**
	 * Cleared once the field is found to belong to no form, and from then on form lookups are
	 * skipped.
	 */
	private boolean formIndexEnabled = true;
	
	private JFieldValueNLSManager fieldNLSManager = null;
	
	private NLSBundleInfo nlsBundleInfo = null;
	
	/**
	 * Constructor
	 * @param objTemplate JRObjectTemplate
	 */
	public JFieldCreator(JRObjectTemplate objTemplate, ExecuteEnv env) {
		jetRptField = (JetRptField) objTemplate;
		jFieldCreater = new JFieldCreater(jetRptField);
		jFieldCreater.setBeSave(true);
		this.env = env;
		this.communicator = env.engine;
		layoutManager = new BasicFlowLayoutManager();
		
		jFieldCreater.setHighPrecision(env.isHighPrecision());
		// When a bundle is present, the field NLS manager is always attached, and the bundle
		// itself goes in only when bit 0x200 of its usage flags is set.
		nlsBundleInfo = communicator.communicator.getNlsBundle();
		if (nlsBundleInfo != null) {
			fieldNLSManager = communicator.communicator.getFieldNLSManager();
			jFieldCreater.setNlsManager(fieldNLSManager);
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, 6300051, nlsBundleInfo);
			}
			if ((nlsBundleInfo.getBundleUsage() & 0x200) == 512) {
				jFieldCreater.setNlsBundle(nlsBundleInfo);
				if (JRLog.isTrace(6)) {
					JRLog.trace(6, 6300052);
				}
			}
		} else {
			// Without a bundle, the NLS manager is attached only for a non-empty DataMappingFile
			// when the environment needs NLS.
			Propertiable property = null;
			property = objTemplate.getPropertyByName("DataMappingFile");
			if (property != null && env.isNeedNLS()) {
				String fileAry = (String)((JetString)property).getObject();
				if (fileAry != null && fileAry.length() != 0) {
					fieldNLSManager = communicator.communicator.getFieldNLSManager();
					jFieldCreater.setNlsManager(fieldNLSManager);
				}
			} else {
				jFieldCreater.setNlsManager(null);
			}
		}
		jFieldCreater.setFromEncoding(communicator.communicator.getFromEncoding());
		jFieldCreater.setToEncoding(communicator.communicator.getToEncoding());
	}
	
	/**
	 * Do Layout
	 * @param bBreak boolean
	 * @return JRVisiableResult
	 * @throws JRStopEngineException JRStopEngineException
	 */
	public JRVisiableResult doLayout(boolean bBreak)
			throws JRStopEngineException {
		JRecord currentRecord = recordLayoutManager.getCurrentRecord();
		int relativeY = 0;
		int availHeight = 0;
		int containerWidth = layoutManager.spaceManager.getContainerWidth();
		int containerHeight = layoutManager.spaceManager.getContainerHeight();
		// Inside a paragraph replace element the height is treated as unlimited, so the field is
		// never broken there for lack of height.
		if (jetRptField.getParent() instanceof JetRptParaReplaceElement){
			containerHeight = Integer.MAX_VALUE;
		}
		absolute = FlowPropertyProcessor.isAbsolute(jetRptField);
		// When breaking and the whole field is taller than the container, state 3 returns nothing
		// and needResult stays true, so the next pass builds the result again.
		if (needResult) {
			dsField = (DSField) createJRObjectResult(communicator,
					currentRecord, -1,
					containerWidth);
			if (dsField == null) {
				stateCode = 0;
				return null;
			}
			if (bBreak && (dsField.getHeight() > containerHeight)) {
				stateCode = 3;
				return null;
			}
			needResult = false;
			remainingHeight = dsField.getHeight();
		}
		if (dsField == null) {
			stateCode = 0;
			return null;
		}
		int canNewPageBeStarted = 0;
		int containerX = layoutManager.spaceManager.getX();
		int containerY= layoutManager.spaceManager.getY()+ relativeY;
		// While pageIndex is null the field takes the split path. Otherwise it is placed whole:
		// absolute fields regardless of size, and other fields only if they fit both width and
		// height.
		if (pageIndex == null||(pageIndex.intValue()==0 && canNewPageBeStarted==0)) {
			return createVerticalSplitDSObject(dsField, containerHeight,
					bBreak, containerX, containerY);
		} else {
			dsField.setX(containerX);
			dsField.setY(containerY);
			if (absolute) {
				stateCode = 0;
				return dsField;
			}
			//check the container's width as well as its height
			if (containerWidth >= dsField.getWidth()
					&& containerHeight >= dsField.getHeight()) {
				stateCode = 0;
				return dsField;
			} else {
				stateCode = 3;
				return null;
			}
		}
	}

	/**
	 * create Vertical Split DSobject
	 * @param dsField DSField
	 * @param availableHeight int
	 * @param bBreak boolean
	 * @param containerX int
	 * @param containerY int
	 * @throws JRStopEngineException JRStopEngineException
	 */
	public DSField createVerticalSplitDSObject(DSField dsField,
			int availableHeight, boolean bBreak, int containerX, int containerY)
			throws JRStopEngineException {
		//remainingHeight had been initialized in *doLayout(boolean)*;
		if (dsField.getHeight() <= availableHeight && remainingHeight == dsField.getHeight()) {
			// The field goes in whole only if it fits and no slice has been returned yet, meaning
			// that remainingHeight still equals its full height.
			stateCode = 0;
			dsField.setX(containerX);
			dsField.setY(containerY);
			return dsField;
		}
		// split
		int pageNum = ((JCommunicator) (communicator.getCommunicator()))
				.getCurPage().getPageNum();
		// Split errors go to the report listener, if there is one, and are not rethrown, so the
		// slice for this page is still fetched.
		try{
			((SplittableDSField)dsField).split(pageNum, availableHeight, bBreak);
		}catch(DSException e){
			if(env.getRptListener() != null){
				env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
			}
		}catch(JRScheduleException e) {
			if(env.getRptListener() != null){
				env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
			}
		}catch (UserException e) {
			if(env.getRptListener() != null){
				env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
			}
		}
		// A zero-height slice takes the smaller of the space and the remaining height, so 300
		// available and 200 remaining gives 200.
		DSField splitField = (DSField) ((SplittableDSField)dsField).getSplittedComponentInPage(pageNum);
		if(splitField.getHeight() == 0){
			splitField.setHeight(Math.min(availableHeight, remainingHeight));
		}
		if (splitField.getHeight() == 0) {
			splitField.setHeight(Math.min(availableHeight, remainingHeight));
		}
		// Link settings are copied from the full field so each slice keeps them.
		splitField.setLink(dsField.getLinkComm(), dsField.getLinkPage(), dsField.getLinkCondition());
		splitField.setX(containerX);
		splitField.setY(containerY);
		// A field 500 high with 300 available gives a 300 slice and leaves 200 remaining. State 0
		// is set only once nothing remains; otherwise state 3 fetches the rest in the next pass.
		remainingHeight -= splitField.getHeight();
		if(remainingHeight <= 0){
			stateCode = 0;
		}else{
			stateCode = 3;
		}
		return splitField;
	}

	/**
	 * Init layoutManager
	 * @param layoutManager LayoutManager
	 */
	public void init(LayoutManager layoutManager) throws JRScheduleException {
		this.recordLayoutManager = layoutManager;
		needResult = true;
	}

	public JFieldCreater getJFeildCreater() {
		return jFieldCreater;
	}



	/**
	 * Create JRObjectResult according to the current record and communicator
	 * @param communicator JReportEngine
	 * @param currentRecord JRecord
	 * @param availableHeight availableHeight
	 * @return JRObjectResult
	 * @throws JRStopEngineException JRStopEngineException
	 */
	public final JRObjectResult createJRObjectResult(JReportEngine communicator,
			JRecord currentRecord, int availableHeight) throws JRStopEngineException {
		// Width -1 is passed here, while the four-argument overload takes an explicit width.
		JRObjectResult dsObject = jFieldCreater.createJRObjectResult(communicator, 
				env, currentRecord, availableHeight, -1);
		setLinkReport((JRVisiableResult)dsObject, env, currentRecord);
		return attachFormIndex(dsObject, communicator.communicator);
	}
	
	/**
	 * Create JRObjectResult according to the current record and communicator
	 * @param communicator JReportEngine
	 * @param currentRecord JRecord
	 * @return JRObjectResult
	 * @throws JRStopEngineException JRStopEngineException
	 */
	public final JRObjectResult createJRObjectResult(JReportEngine communicator,
			Record currentRecord) throws JRStopEngineException{
		// A generic Record is cast to JRecord and passed on with availableHeight 0.
		return createJRObjectResult(communicator, (JRecord)currentRecord, 0); 
	}

	/**
	 * @return JRObjectTemplate
	 */
	public JRObjectTemplate getTemplate() {
		return jetRptField;
	}
	
	public void initField() {

	}
	
	public TOCNode getTOCNode() {
		return this.jFieldCreater.getTOCNode();
	}
	
	public void setBeSave(boolean beSave) {
		jFieldCreater.setBeSave(beSave);
	}
	
    public final JRObjectResult createJRObjectResult(JReportEngine communicator,
			JRecord currentRecord, int availableHeight, int availableWidth) throws JRStopEngineException{
		// doLayout uses this overload with height -1 and the container width.
		JRObjectResult dsObject = jFieldCreater.createJRObjectResult(communicator,
				env, currentRecord, availableHeight, availableWidth);
		setLinkReport((JRVisiableResult)dsObject, env, currentRecord);
		return attachFormIndex(dsObject, communicator.communicator);
	}
    
    /**
     * The first call finds the field's form through the form logic and registers it with the
     * FormCreator, and later calls find the report already mapped. formIndex stays -1 until that
     * form has a DSForm, and in that case nothing is set.
     */
    private JRObjectResult attachFormIndex(JRObjectResult dsObject, JCommunicator communicator){ 
    	int formIndex = -1;
    	if(formIndexEnabled){
    		FormCreator formCreator = communicator.getFormCreator();    	
	    	if(formCreator.isContainRpt(jetRptField)){
	    		formIndex = formCreator.getDSFormIndex(jetRptField);
	    	}else{
	    		JetRptForm form = ObjectLogicFactory.getFormLogic().getObjectBelongFrom(jetRptField);
	    		if (form == null){
	    			formIndexEnabled = false;
	    		}else{
	    			formCreator.addRpt(jetRptField, form);
	    			formIndex = formCreator.getDSFormIndex(form);
	    		}
	    	} 
	    	
	    	// The index is set through a cast to DSField, so a non-null result here must be a
	    	// DSField.
	    	if(formIndex != -1 && dsObject != null){
	    		((DSField)dsObject).setFormIndex(formIndex);
	    	}
    	}
    	
    	return dsObject;
    }
    
    public void setNoBuffer(boolean isNoBuffer){
    	jFieldCreater.setNoBuffer(isNoBuffer);
    }
    
    public boolean getNoBuffer(){
    	return jFieldCreater.getNoBuffer();
    }
    
    public boolean canBeSaveDbValue(){
    	return jFieldCreater.canBeSavedDbValue();
    }
    
    public boolean canBeSaved() {
    	return jFieldCreater.canBeSaved();
    }
}
