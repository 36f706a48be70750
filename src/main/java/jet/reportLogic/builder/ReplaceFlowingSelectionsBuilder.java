/*
 * Turns a request to replace a selection in a flowing report layout into one composite action
 * built from atomic remove, paragraph-edit, insert and property steps. build() gathers the sibling
 * objects around the view object, then computeFlowPosition() maps the selection's absolute start
 * and length onto them, recording the touched objects, the offsets inside the first and last
 * paragraph, the object just before and the one just after. processFlowObjects() queues the
 * deletions, splits and merges and picks the target paragraph and insert index. applySelection()
 * then queues the insertion of the new key according to its type code. These steps share all their
 * state through fields, so they must run in this order.
 */
package jet.reportLogic.builder;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.naming.EnumerationConstant;
import jet.report.JRObjectTemplate;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptForm;
import jet.report.JetRptMap;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptObject;
import jet.report.JetRptPageBreaker;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptParameterField;
import jet.report.JetRptPicture;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextBox;
import jet.report.JetRptTextField;
import jet.report.JetRptView;
import jet.report.chart.JetRptChartPlatform;
import jet.report.ole.JetRptOLEObject;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.AtomicAction;
import jet.reportLogic.action.OtherObjectAction;
import jet.reportLogic.action.PageContorllerAction;
import jet.reportLogic.action.ParagraphAction;
import jet.reportLogic.action.PropertyAction;
import jet.reportLogic.objectInfo.ParagraphInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ParagraphLogic;
import jet.reportset.JetRptReport;
import jet.util.JStringToolKit;

/*
 * Replace flowing selections by inserting a set of obejcts
 * <p>This builder is to build actions for replacing a set of flowing objects.
 * We should decide many things here: paragraph position of insert objects.
 * It could be an anppend in paragraph, an new paragarph or a new flowing 
 * object.  
 */
public class ReplaceFlowingSelectionsBuilder extends InsertingActionBuilder{
    
    private JetRptReport report;
    /**
     * Objects the selection touches, in layout order, filled by computeFlowPosition and consumed
     * by processFlowObjects.
     */
    private Vector flowPositions;
    private JetContainable container;
    /**
     * Last object wholly before the selection; cleared when the selection starts inside a
     * paragraph, and applySelection inserts right after it when set.
     */
    private JetRptObject anchor;
    /**
     * First object wholly after the selection, or null when the selection ends inside or right at
     * the end of the touched objects.
     */
    private JetRptObject nextObject;
    /**
     * Paragraph that survives and receives inline content at startOffset; null when new content
     * must go in as separate objects.
     */
    private JetRptParagraph targetParagraph;
    private AtomicAction currentAction;
    /**
     * Child index in container at which new objects and paragraphs are queued.
     */
    private int insertIndex;
    /**
     * Element offset inside the first touched paragraph where the selection begins; after
     * deletions it is the caret inside targetParagraph.
     */
    private int startOffset;
    /**
     * Element offset inside the last touched paragraph where the selection ends.
     */
    private int endOffset;
    /**
     * Whether curKey can go inline into a paragraph; computed once in build from the key as passed
     * in.
     */
    private boolean textSelection;
    private ParagraphLogic paragraphLogic;
    /**
     * Property name to String value, applied as properties to inserted objects, as text styles to
     * inserted text and as defaults for newly created paragraphs.
     */
    private Hashtable childProps;
    /**
     * Optional property name to Boolean; when present it replaces the property's own
     * change-by-other flag in insertObject.
     */
    private Hashtable childCreation;
    /**
     * Content that replaces the selection: a String, a field, picture or OLE object, a vector, a
     * ParagraphInfo, a report object, or null for a deletion only.
     */
    private Object curKey;
    private Object viewObject;
    /**
     * Absolute start of the selection; the end is startIndex plus length, so length 0 is a caret.
     */
    private int startIndex;
    private int length;
    /**
     * Passed unchanged to every insert action queued by this builder.
     */
    private boolean keepName = false;
    
    public ReplaceFlowingSelectionsBuilder(Object report, Object viewObject,
            int startIndex,
            int length, Object curKey, 
            Hashtable childProps, Hashtable childCreations){
        // Same as the full constructor with keepName false.
        this(report, viewObject, startIndex, length, 
                curKey, 
                childProps, childCreations, false);
    }
    
    public ReplaceFlowingSelectionsBuilder(Object report, Object viewObject,
            int startIndex,
            int length, Object curKey, 
            Hashtable childProps, Hashtable childCreations,
            boolean keepName){
        this.report = (JetRptReport)report;
        this.viewObject = viewObject;
        this.startIndex = startIndex;
        this.length = length;
        // A one-element vector is unwrapped so it is typed by its element, and an empty string
        // becomes null so it is handled as a plain deletion.
        if(curKey instanceof Vector && ((Vector)curKey).size() == 1)
            this.curKey = ((Vector)curKey).get(0);
        else if(curKey.equals(""))
            this.curKey = null;
        else
            this.curKey = curKey;
        // Missing maps become empty ones, so the property loops below simply do nothing.
        this.childProps = childProps == null ? new Hashtable() : childProps;
        this.childCreation = childCreations == null ? new Hashtable() : childCreations;
        paragraphLogic = ObjectLogicFactory.getParagraphLogic();
        this.keepName = keepName;
    }

    /*
     * Return if it is a text selection.
     * Otherwise, it is a pure object selection.
     */
    private boolean isTextSelection(Object curKey){
        // True for keys that go inline into a paragraph and for null, so a deletion can merge
        // paragraphs; tables, charts, containers and other whole objects give false and are
        // inserted as separate children.
        if( curKey == null 
                || curKey instanceof String
                || curKey instanceof JetRptTextField
                || curKey instanceof JetRptDBField
                || curKey instanceof JetRptSystemField
                || curKey instanceof JetRptParameterField
                || curKey instanceof JetRptPicture
                || curKey instanceof JetRptOLEObject
                || (curKey instanceof Vector  
                        && ((Vector)curKey).size() > 0 && ((Vector)curKey).get(0) instanceof JetRptField)
                || (curKey instanceof Vector  
                        && ((Vector)curKey).size() > 0 && ((Vector)curKey).get(0) instanceof JetRptPicture)
                || curKey instanceof ParagraphInfo)
            return true;
        else
            return false;
    }
    
    /*
     * Compute flowing position.
     */
    private void computeFlowPosition(int startIndex, int endIndex, Vector objs){
        // Rebuilt on each call; an inverted range leaves it empty so nothing is removed, and
        // anchor and nextObject keep whatever build set.
        flowPositions = new Vector();
        if(startIndex > endIndex)
            return;
        startOffset = 0;
        endOffset = 0;
        // Absolute position where the current object starts: a flowing object takes two positions
        // (before and after it), a paragraph takes its size plus one for its break. Example: a
        // size-5 paragraph spans 0..5, the flowing object after it starts at 6 and the caret just
        // after that object is 7.
        int absIndex = 0;
        JetRptObject obj;
        for(int i = 0; i < objs.size(); i++){
            obj = (JetRptObject)objs.get(i);
            // Templates whose display property is false take no positions at all.
            if(obj instanceof JRObjectTemplate &&
                    obj.nameToProperty
                    (((JRObjectTemplate)obj).display.getName()).getInspValue().equalsIgnoreCase(Boolean.FALSE.toString()))
                    continue;
            if(isFlowingObject(obj)){
                // Selection starts beyond this object, so it becomes the current anchor.
                if(startIndex > absIndex + 1){
                    anchor = obj;
                    absIndex += 2;
                }else if(startIndex == absIndex + 1){
                    anchor = obj;
                    absIndex += 2;
                    if(endIndex == startIndex){
                        nextObject = null;
                        break;
                    }
                }else if(endIndex > absIndex + 1){
                    flowPositions.add(obj);
                    absIndex += 2;
                }else if(endIndex == absIndex + 1){
                    flowPositions.add(obj);
                    nextObject = null;
                    break;
                }else{
                    nextObject = obj;
                    break;
                }
            }else if(obj instanceof JetRptParagraph){
                int len = paragraphLogic.getParagraphSize((JetRptParagraph)obj);
                // Selection starts after this paragraph's break.
                if(startIndex > absIndex + len){
                    anchor = obj;
                    absIndex += (len + 1);
                }else if(startIndex >= absIndex){
                    anchor = null;
                    flowPositions.add(obj);
                    startOffset = startIndex - absIndex;
                    if(endIndex <= absIndex + len){
                        endOffset = endIndex - absIndex;
                        nextObject = null;
                        break;
                    }else if(endIndex == absIndex + len + 1)
                        endOffset = endIndex - absIndex - 1;
                    absIndex += (len + 1);
                }else if(endIndex >= absIndex + len + 1){
                    flowPositions.add(obj);
                    if(endIndex == absIndex + len + 1)
                        endOffset = endIndex - absIndex - 1;
                    absIndex += (len + 1);
                }else{
                    // Selection ends inside this paragraph, the last one touched.
                    if(endIndex > absIndex){
                        nextObject = null;
                        flowPositions.add(obj);
                        endOffset = endIndex - absIndex;
                        break;
                    }else if(endIndex == absIndex){
                        nextObject = obj;
                        break;
                    }
                }
            }
        }
    }
    
    /*
     * Return if this object is an object in flowing layout.
     *
     * Not including: JetRptParagraph
     */
    private boolean isFlowingObject(JetRptObject obj){
        // A template counts as flowing unless its position key equals FLOW_POSITION[2]; paragraphs
        // are measured by text size instead, and non-template objects never count.
        if((obj instanceof JRObjectTemplate) 
            && !(obj instanceof JetRptParagraph)
            && !((JRObjectTemplate)obj).position.getCurKey().
            equalsIgnoreCase(EnumerationConstant.FLOW_POSITION[2]))
            return true;
        return false;
    }
    
    /*
     * Return the object type code.
     */
    private int getTypeCode(Object obj){
        // -5 is the fallback for anything unmatched, null included, and makes applySelection
        // insert nothing. Negative codes are kinds this builder handles itself: -1 text, -2 a
        // panel/start/end triple, -3 a vector led by a field or picture, -4 paragraph info;
        // positive codes are handed to the insert and remove actions. Tests run in order, so the
        // JRObjectTemplate test only catches templates no earlier test matched.
        int type = -5;
        if(obj instanceof String)
            type = -1;
        else if(obj instanceof JetRptTextField)
            type = 37;
        else if(obj instanceof JetRptDBField)
            type = 26;
        else if(obj instanceof JetRptSystemField)
            type = 30;
        else if(obj instanceof JetRptParameterField)
            type = 31;
        else if(obj instanceof  JetRptNewTable)
            type = 23;
        else if(obj instanceof JetRptCTCrossTab)
            type = 22;
        else if(obj instanceof JetRptChartPlatform)
            type = 24;
        else if(obj instanceof JetRptTabular)
            type = 25;
        else if(obj instanceof JetRptParagraph)
            type = 35;
        else if(obj instanceof JetRptSectionObject)
            type = 19;
        else if(obj instanceof JetRptPageBreaker)
            type = 18;
        else if(obj instanceof JetRptPicture)
            type = 45;
        else if(obj instanceof JetRptMap)
            type = 46;
        else if(obj instanceof JetRptTextBox)
            type = 50;
        else if(obj instanceof JetRptForm)
            type = 51;
        else if(obj instanceof JetRptMultiValueContainer)
            type = 52;    
        else if(obj instanceof JetRptOLEObject)
            type = 68;    
        else if(obj instanceof  JRObjectTemplate)
            type = 67;
        else if(obj instanceof Vector && ((Vector)obj).size() == 3 
                && (((Vector)obj).get(0) instanceof JetRptPagePanel)
                && (((Vector)obj).get(1) instanceof JetRptPageStart)
                && (((Vector)obj).get(2) instanceof JetRptPageEnd))
            type = -2;
        else if((obj instanceof Vector  
                && ((Vector)obj).size() > 0 && ((Vector)obj).get(0) instanceof JetRptField)
                || (obj instanceof Vector  
                        && ((Vector)obj).size() > 0 && ((Vector)obj).get(0) instanceof JetRptPicture))
            type = -3;
        else if(obj instanceof ParagraphInfo)
            type = -4;
        return type;
    }
    
    /*
     * Build an action.
     * @return Action
     */
    public Action build(){
        textSelection = isTextSelection(curKey);
        //compute flowing position
        Vector objs = null;
        // In a data container all children are measured and new objects default to the end.
        if(viewObject instanceof JetRptDataContainer){
            container = (JetContainable)viewObject;
            objs = container.getChildren();
            insertIndex = objs.size();
        }else if(viewObject instanceof JetRptPageStart 
                || viewObject instanceof JetRptPageBreaker){
            container = ((JetRptObject)viewObject).getParent();
            objs = new Vector();
            Vector children = container.getChildren();
            int k = ((JetRptObject)viewObject).getIndexInChildren() + 1;
            // A breaker or page end must follow the view object, otherwise get(k) runs past the
            // children.
            while(!(children.get(k) instanceof JetRptPageBreaker)
                    && !(children.get(k) instanceof JetRptPageEnd)){
                objs.add(children.get(k));
                k++;
            }
            anchor = (JetRptObject)viewObject;
            nextObject = (JetRptObject)children.get(k);
            insertIndex = nextObject.getIndexInChildren();
        }
        computeFlowPosition(startIndex, startIndex + length, objs);
        // Its return value is not needed; the same composite is fetched again below.
        buildActions();
        return getAction();
    }

    /*
     * Build the action.
     */
    private Action buildActions(){
        processFlowObjects();
        applySelection();
        return getAction();
    }

    /*
     * Process flowing objects.
     * =========1.============
     * If the first and last flowing objects are the same one, different cases:
     *  1. if there is another object, just remove this object
     *  2. if there is a paragraph, insert new objects to a paragraph;
     * =========2.============
     * If the first and last flowing objects are two different ones, different cases:
     *  1. the first object, remove it or the selected part of it;
     *  2. the last object, remove part of a paragraph.
     *  3. middle objects, remove them
     * target paragraph: a paragraph of other objects, not removed.
     *                   for the selection of non-flowing objects, the target is null
     * 
     */
    private void processFlowObjects(){
        targetParagraph = null;
        for(int i = 0; i < flowPositions.size(); i++){
            JetRptObject obj = (JetRptObject)flowPositions.get(i);
            if(obj instanceof JetRptParagraph){
                //same object
                if(flowPositions.size() == 1){
                    //the first object but have no target paragraph
                    if(nextObject != null && startOffset == 0){
                        // Whole paragraph plus its break selected with something after it: remove
                        // it and insert where it stood. Example: a size-5 paragraph followed by F
                        // with start 0 and end 6 gives endOffset 5 and nextObject F.
                        currentAction = new OtherObjectAction();
                        ((OtherObjectAction)currentAction).prepareToRemove
                                (35, report, container, obj);
                        getAction().addAtomicAction(currentAction);
                        insertIndex = ((JetRptParagraph)obj).getIndexInChildren();
                    }else{
                        // Selection lies inside this paragraph: it becomes the target and the
                        // selected elements are deleted, leaving the caret at startOffset.
                        targetParagraph = (JetRptParagraph)obj;
                        if(startOffset < endOffset){
                            currentAction = new ParagraphAction();
                            ((ParagraphAction)currentAction).prepareToDeleteParagraphElements
                                (targetParagraph, startOffset, endOffset);
                            getAction().addAtomicAction(currentAction);   
                            endOffset = startOffset;
                        }
                        // Every case except a non-text object dropped into the middle of a
                        // paragraph with nothing after the selection.
                        if(curKey == null || startOffset == 0
                                || textSelection
                                || nextObject != null){
                            // Pure deletion: if the selection reached past the break into a
                            // following paragraph, the two are joined.
                            if(curKey == null && textSelection){
                                if(nextObject instanceof JetRptParagraph){
                                    currentAction = new ParagraphAction();
                                    ((ParagraphAction)currentAction).prepareToMerge
                                            (targetParagraph, (JetRptParagraph)nextObject);
                                    getAction().addAtomicAction(currentAction);
                                }
                            }else if(nextObject == null)
                                insertIndex = targetParagraph.getIndexInChildren();
                            else
                                insertIndex = targetParagraph.getIndexInChildren() + 1;
                        }else{
                            // Non-text object inside a paragraph: split at the caret unless it is
                            // already at the end, then place the object after the first half.
                            if(startOffset < paragraphLogic.getParagraphSize(targetParagraph)){
                                currentAction = new ParagraphAction();
                                ((ParagraphAction)currentAction).prepareToSplite(targetParagraph, startOffset);
                                getAction().addAtomicAction(currentAction);
                            }
                            insertIndex = targetParagraph.getIndexInChildren() + 1;
                        }
                    }
                }else if(i == 0){
                    // First of several touched objects: removed whole when its full text and break
                    // are selected and something follows.
                    if(nextObject != null && startOffset == 0){
                        currentAction = new OtherObjectAction();
                        ((OtherObjectAction)currentAction).prepareToRemove
                                (35, report, container, obj);
                        getAction().addAtomicAction(currentAction);
                        insertIndex = ((JetRptParagraph)obj).getIndexInChildren();
                    }else{
                        // Otherwise the text before startOffset stays and the rest is deleted; at
                        // offset 0 it is left empty, so objects go at its index, else after it.
                        targetParagraph = (JetRptParagraph)obj;
                        currentAction = new ParagraphAction();
                        ((ParagraphAction)currentAction).prepareToDeleteParagraphElements
                            (targetParagraph, startOffset, paragraphLogic.getParagraphSize(targetParagraph));
                        getAction().addAtomicAction(currentAction);   
                    	if(startOffset == 0)
                    		insertIndex = ((JetRptParagraph)obj).getIndexInChildren();
                    	else
                    		insertIndex = ((JetRptParagraph)obj).getIndexInChildren() + 1;
                    }
                }else if(i == flowPositions.size() - 1){
                    // nextObject set means the selection passed this paragraph's break, so it is
                    // removed whole.
                    if(nextObject != null){
                        currentAction = new OtherObjectAction();
                        ((OtherObjectAction)currentAction).prepareToRemove
                                (35, report, container, obj);
                        getAction().addAtomicAction(currentAction);
                    }else{
                        // Delete its first endOffset elements; for text the remainder is merged
                        // onto the target, otherwise it becomes the target with the caret at its
                        // start.
                        currentAction = new ParagraphAction();
                        ((ParagraphAction)currentAction).prepareToDeleteParagraphElements
                            ((JetRptParagraph)obj, 0, endOffset);
                        getAction().addAtomicAction(currentAction);
                        if(targetParagraph != null && textSelection){
                            currentAction = new ParagraphAction();
                            ((ParagraphAction)currentAction).prepareToMerge
                                    (targetParagraph, (JetRptParagraph)obj);
                            getAction().addAtomicAction(currentAction);
                            endOffset = startOffset;
                        }else{
                            targetParagraph = (JetRptParagraph)obj;
                            startOffset = 0;
                        }
                    }
                }else{
                    // Paragraph in the middle of the selection: removed whole.
                    currentAction = new OtherObjectAction();
                    ((OtherObjectAction)currentAction).prepareToRemove
                            (35, report, container, obj);
                    getAction().addAtomicAction(currentAction);
                }
            }else{//flow objects 
                // Position of the first removed flowing object is where new content goes unless
                // applySelection overrides it.
                if(i == 0)
                    insertIndex = obj.getIndexInChildren();
                removeObject(obj);
                // After the last one, a following paragraph either joins the target for text or
                // becomes the target.
                if(i == flowPositions.size() - 1 && nextObject instanceof JetRptParagraph){
                    if(targetParagraph != null && textSelection){
                        currentAction = new ParagraphAction();
                        ((ParagraphAction)currentAction).prepareToMerge
                                (targetParagraph, (JetRptParagraph)nextObject);
                        getAction().addAtomicAction(currentAction);
                        endOffset = startOffset;
                    }else{
                        targetParagraph = (JetRptParagraph)nextObject;
                        startOffset = 0;
                    }
                }
            }
        }        
    }
    
    /**
     * The object is removed from its own parent under the type code getTypeCode gives it.
     */
    private void removeObject(JetRptObject obj){
        currentAction = new OtherObjectAction();
        ((OtherObjectAction)currentAction).prepareToRemove(getTypeCode(obj), report, obj.getParent(), obj);
        getAction().addAtomicAction(currentAction);        
    }
    
    /*
     * Process insert object.
     */
    private void applySelection(){
        // With no target paragraph and a following object, the slot is that object's index minus
        // the number of touched objects, since they all sit before it and are queued for removal.
        // Example: next at 7 with 3 removed gives 4. Otherwise the slot right after the anchor
        // wins when there is one; failing both, the index from processFlowObjects stands.
        if (nextObject != null && targetParagraph == null){
        	this.insertIndex = nextObject.getIndexInChildren() - flowPositions.size();
        }else if (anchor != null){
        	this.insertIndex = anchor.getIndexInChildren() + 1;
        }
        
        // A null key gives -5, so a pure deletion inserts nothing.
        int keyType = getTypeCode(curKey);
        switch(keyType){
        	case -5:
        		break;
        	case -1://text
	            // Text goes at the caret of the target, or at offset 0 of a fresh paragraph placed
	            // at insertIndex.
	            if(targetParagraph != null)
	                insertText(targetParagraph, startOffset, (String)curKey);
	            else
	                insertText(createParagraph(insertIndex), 0, (String)curKey);
	            break;
        	case -2://PageStart, PagePanel, PageEnd
        	{
	            JetRptPagePanel pp = (JetRptPagePanel)((Vector)curKey).get(0);
	            JetRptPageStart ps = (JetRptPageStart)((Vector)curKey).get(1);
	            JetRptPageEnd pe = (JetRptPageEnd)((Vector)curKey).get(2);
	            // Finds the first existing page end at or after insertIndex; it closes the page
	            // the new pair is placed into.
	            int i = insertIndex;
	            JetRptObject obj = (JetRptObject)container.getChildren().get(i);
	            while(!(obj instanceof JetRptPageEnd)){
	                obj = (JetRptObject)container.getChildren().get(++i);
	            }
	            PageContorllerAction currentPageAction;
	            currentPageAction = new PageContorllerAction();
	            // New page start and new page end are both queued at insertIndex.
	            currentPageAction.prepareToInsert(container, ps, insertIndex);
	            getAction().addAtomicAction(currentPageAction);
	            currentPageAction = new PageContorllerAction();
	            currentPageAction.prepareToInsert(container, pe, insertIndex);
	            getAction().addAtomicAction(currentPageAction);                
	            currentPageAction = new PageContorllerAction();
	            // The new start and the existing end are pointed at the new panel, while the new
	            // end takes over the existing end's old panel.
	            currentPageAction.prepareToSetPageReference(ps, pp);
	            getAction().addAtomicAction(currentPageAction);                
	            currentPageAction = new PageContorllerAction();
	            currentPageAction.prepareToSetPageReference(pe, ((JetRptPageEnd)obj).getPagePanel());
	            getAction().addAtomicAction(currentPageAction);                
	            currentPageAction = new PageContorllerAction();
	            currentPageAction.prepareToSetPageReference(obj, pp);
	            getAction().addAtomicAction(currentPageAction);                
	            break;
        	}
	        case -3://vector of fields or pictures, or a single field
            case 26:
            case 30:
            case 31:
            case 37:
	        case 45:
	        case 68://OLE
	        	// A single field, picture or OLE object is wrapped so both branches can loop over
	        	// a vector.
	        	if (! (curKey instanceof Vector))
                {
                    Vector v = new Vector(1);
                    v.add(curKey);
                    curKey = v;
                }
	            if(textSelection){
	            	if(targetParagraph == null)
	                    targetParagraph = createParagraph(insertIndex);
	                
	            	// Elements are visited last to first and all placed at startOffset, so when
	            	// each one goes in ahead of what is already there the final order matches the
	            	// vector; elements of other types are skipped.
	            	for(int i = ((Vector)curKey).size() - 1; i >= 0; i--){
	                    Object obj1 = ((Vector)curKey).get(i);
	                    int objType = getTypeCode(obj1);
	                
		                if(objType == 37
	                		|| objType == 26
		                    || objType == 30
		                    || objType == 31
		                    || objType == 45
		                    || objType == 68){

		                	ParagraphAction act = new ParagraphAction();
			                act.prepareToInsertReplaceElement(targetParagraph, startOffset, obj1);
			                getAction().addAtomicAction(act);
		                }
		            }
            	}else{
            		// Same reverse walk, inserting each element as a child at insertIndex under
            		// its own type code.
            		for(int i = ((Vector)curKey).size() - 1; i >= 0; i--){
                        Object obj1 = ((Vector)curKey).get(i);
                        int objType = getTypeCode(obj1);
                        insertObject(container, ((Vector)curKey).get(i), objType);
            		}
            	}
	        	break;
	        case 22:
            case 23:
            case 24:
            case 25:
            case 50:
	        case 51:
	        case 52:
            case 67:
	            // Whole objects such as tables, crosstabs, charts, text boxes and forms go in as a
	            // single child.
	            insertObject(container, curKey, keyType);
	            break;
        	case -4://paragraphinfo
        		ParagraphInfo paraInfo = (ParagraphInfo)curKey;
        		Vector paraCopies = paraInfo.getObjectCopies();
            	// A leading paragraph copy is merged into the target, or inserted as a child when
            	// there is none.
            	if(paraCopies.size() >0 && (paraCopies.get(0) instanceof JetRptParagraph)){
		    		//first paragaph need to be added as flow object
            		if(targetParagraph != null){
	        			//append paragraph
	        			if(paraCopies.size() > 1 && (paraCopies.lastElement() instanceof JetRptParagraph)){
		        			int size = ObjectLogicFactory.getParagraphLogic().
		        				getParagraphSize((JetRptParagraph)paraCopies.lastElement());
		        			currentAction = new ParagraphAction();
		        			((ParagraphAction)currentAction).prepareToCopySelection(
		        					(JetRptParagraph)paraCopies.lastElement(), 0, size, targetParagraph, startOffset);
		        			getAction().addAtomicAction(currentAction);
	        			}
	        			int size = ObjectLogicFactory.getParagraphLogic().
	        				getParagraphSize((JetRptParagraph)paraCopies.get(0));
	        			currentAction = new ParagraphAction();
	        			((ParagraphAction)currentAction).prepareToCopySelection(
	        					(JetRptParagraph)paraCopies.get(0), 0, size, targetParagraph, startOffset);
	        			getAction().addAtomicAction(currentAction);
	        			//insert the last part as a new paragraph
	        			if(paraCopies.size() > 1){
		        			currentAction = new ParagraphAction();
		        			((ParagraphAction)currentAction).prepareToSplite(targetParagraph, startOffset + size);
		        			getAction().addAtomicAction(currentAction);
	        			}
            		}else{
		        		//insert the last as one paragraph
            			if(paraCopies.size() > 1 && (paraCopies.lastElement() instanceof JetRptParagraph)){
	        	    		currentAction = new OtherObjectAction();
	    	        		((OtherObjectAction)currentAction).prepareToInsert(
	    	        				35, report, container, 
	    	        				(JetRptParagraph)paraCopies.lastElement(), insertIndex, keepName);
	    	        		getAction().addAtomicAction(currentAction);
            			}
            			//insert the first one
	    	    		currentAction = new OtherObjectAction();
		        		((OtherObjectAction)currentAction).prepareToInsert(
		        				35, report, container, 
		        				(JetRptParagraph)paraCopies.get(0), insertIndex, keepName);
		        		getAction().addAtomicAction(currentAction);
            		}
            		// Remaining copies go after the first paragraph.
            		insertIndex ++;
	    		}
            	//insert other objects
            	for(int i = paraCopies.size() - 1; i >= 0; i--){
            		if(paraCopies.get(i) instanceof JetRptParagraph){
            			// First copy, and a lone copy, were handled above.
            			if(paraCopies.size() == 1 || i == 0)
            				//already inserted
            				continue;
                		if(i == paraCopies.size() - 1){
                			// Last paragraph copy was handled above only when the first copy is a
                			// paragraph too.
                			if(!(paraCopies.get(0) instanceof JetRptParagraph)){
                				//insert paragraph
    	        	    		currentAction = new OtherObjectAction();
    	    	        		((OtherObjectAction)currentAction).prepareToInsert(
    	    	        				35, report, container, 
    	    	        				(JetRptParagraph)paraCopies.get(i), insertIndex, keepName);
    	    	        		getAction().addAtomicAction(currentAction);
                			}
                		}else{
                			//insert paragraph
    	        	    		currentAction = new OtherObjectAction();
    	    	        		((OtherObjectAction)currentAction).prepareToInsert(
    	    	        				35, report, container, 
    	    	        				(JetRptParagraph)paraCopies.get(i), insertIndex, keepName);
    	    	        		getAction().addAtomicAction(currentAction);
                		}
            		}else if(paraCopies.get(i) instanceof JetRptObject){
            			int type = getTypeCode(paraCopies.get(i));
            			insertObject(container, paraCopies.get(i), type);
            		}
            	}
            	break;
        	default:
        		// Other recognised kinds such as sections, page breakers and maps are inserted as
        		// one child.
        		insertObject(container, curKey, keyType);
        }
    }
    
    /**
     * Insert Object to container.
     */
    private void insertObject(JetContainable container, Object obj, int type){
        currentAction = new OtherObjectAction();
        ((OtherObjectAction)currentAction).prepareToInsert(type, report, container, obj, insertIndex, keepName);
        getAction().addAtomicAction(currentAction);
        // Page breakers and null keys get no property edits.
        if(obj != null && !(obj instanceof JetRptPageBreaker)){
            JetRptView view = report.getCurrentViewObject();
            Enumeration enumer = childProps.keys();
            while(enumer.hasMoreElements()) {
                String propName = (String)enumer.nextElement();
                // Keys and values in childProps must be Strings, and childCreation values must be
                // Booleans.
                String data = (String)childProps.get(propName);
                boolean changeByOther;
                // A creation flag given by the caller wins; otherwise the property on the
                // inserted object decides.
                if(childCreation.get(propName)  == null)
                    changeByOther = ((JetRptObject)obj).nameToProperty(propName).isChangeByOther();
                else
                    changeByOther = ((Boolean)childCreation.get(propName)).booleanValue();            
                PropertyAction currentPropAction = new PropertyAction();
                // Edits run against the report's current view and follow the insert in the
                // composite.
                currentPropAction.prepareToEditProperty(view, obj, propName, data, changeByOther);
                getAction().addAtomicAction(currentPropAction);   
            }    
        }
    }
    
    /**
     * Insert text to paragraph.
     * 
     * The lines are inserted backwards at the same offset, the styles are
     * applied to the whole inserted range, then the paragraph is split at
     * each line break.
     */
    private void insertText(JetRptParagraph targetParagraph, int startOffset, String value){
        String[] values = splitLines(value);
        int total = 0;
        // total counts the characters of all lines without their line breaks.
        for(int k = values.length - 1; k > -1; k--){
            total += values[k].length();
            currentAction = new ParagraphAction();
            ((ParagraphAction)currentAction).prepareToInsertText(targetParagraph, startOffset, values[k]);
            getAction().addAtomicAction(currentAction);
        }
        // Example: "ab\ncd" at offset 3 inserts "cd" then "ab", giving total 4 and endOffset 7, so
        // styles cover offsets 3 to 7.
        int endOffset = startOffset + total;
        Enumeration enumer = childProps.keys();
        while(enumer.hasMoreElements()) {
            String propName = (String)enumer.nextElement();
            String data = (String)childProps.get(propName);
            currentAction = new ParagraphAction();
            ((ParagraphAction)currentAction).prepareToApplyTextStyle(targetParagraph, startOffset, endOffset, propName, data);
            getAction().addAtomicAction(currentAction);   
        }    

        // Splits run from the last line back, so earlier offsets stay valid; for the example,
        // endOffset drops to 5 and the split leaves "ab" in the target and "cd" in a new
        // paragraph.
        for(int k = values.length - 1; k > 0; k--){
            endOffset -= values[k].length();
            currentAction = new ParagraphAction();
            ((ParagraphAction)currentAction).prepareToSplite(targetParagraph, endOffset);
            getAction().addAtomicAction(currentAction);
        }
    }
    
    /**
     * split value to lines.
     * @param src source string
     * @return String[]
     */
    private String[] splitLines(String src){
        // Breaks only on the newline character; insertText turns each piece after the first into
        // its own paragraph.
        return JStringToolKit.splitString(src, "\n");
    }
    
    /*
     * create a new paragraph
     */
    private JetRptParagraph createParagraph(int index){
        // The paragraph is created at once, styled from childProps, so later actions can refer to
        // it; only its insertion at index is queued in the composite.
        ParagraphAction act = new ParagraphAction();
        act.prepareToCreateWithDefStl(childProps);
        act.create();
        JetRptParagraph paragraph = (JetRptParagraph)act.getCreation();
        OtherObjectAction oAction = new OtherObjectAction();
        oAction.prepareToInsert(35, 
                report, container, paragraph, index, keepName);
        getAction().addAtomicAction(oAction);
        return paragraph;        
    }
}
