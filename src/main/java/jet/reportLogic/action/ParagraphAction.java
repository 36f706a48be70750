/*
 * Records one paragraph creation or one paragraph edit so that it can be performed, undone and
 * redone. A prepareTo method must run first: it sets actionType (1 for create, 4 for edit), picks
 * editType and stores the operands in editArgs in a fixed order. doAtomicAction then runs create
 * or edit, and edit's switch calls the matching operation, which may append further values
 * (positions, sizes, split results) to editArgs for later use. undo and redo switch on the same
 * editType and read editArgs by index, so the layout written by each prepare method and its
 * operation must stay in step. The backup field holds the text an operation needs to restore, and
 * the undoable and redoable flags swap on each undo and redo.
 */
package jet.reportLogic.action;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import jet.controls.JetContainable;
import jet.controls.JetProperty;
import jet.report.JetRptObject;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.paragraph.build.JetRptParagraph;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.paragraphLogic.StyleTypeDef;
import jet.reportset.JetRptReport;

public class ParagraphAction extends AtomicAction implements Creatable,Editable,UndoRedoable
{
	/**
	 * Edit-type codes that edit, undo and redo switch on; their values are not in declaration
	 * order, so only the names should be relied on.
	 */
	public static final int EDIT_PARAGRAPH_APPLY_TEXT_STYLE=500;
	public static final int EDIT_PARAGRAPH_CLEAR_TEXT_STYLE=501;
	public static final int EDIT_PARAGRAPH_COPY_SELECTION=502;
	public static final int EDIT_PARAGRAPH_DELETE_ELEMENTS=506;
	public static final int EDIT_PARAGRAPH_DELETE_REPLACE_ELEMENT=505;
	public static final int EDIT_PARAGRAPH_INSERT_REPLACE_ELEMENT=504;
	public static final int EDIT_PARAGRAPH_INSERT_TEXT=503;
	public static final int EDIT_PARAGRAPH_MERGE_PARAGRAPH=507;
	public static final int EDIT_PARAGRAPH_SPLIT_PARAGRAPH=508;
	
	
	/**
	 * Container that held the edited paragraph; undoing a merge re-adds the second paragraph here
	 * and a split adds the new paragraph here.
	 */
	private JetContainable parentContainer;
	private JetRptParagraph paragraph;
	/**
	 * For style and delete edits, a duplicate whose first elements are the original selection; for
	 * copy selection, the destination paragraph; for merge, a deep copy of the second paragraph.
	 */
	private JetRptParagraph backup;
	/**
	 * Position of the paragraph among its parent's children, captured in edit; a split inserts the
	 * new paragraph at this index plus one.
	 */
	private int indexInChildren;
	
	private boolean undoable;
	private boolean redoable;
    private int editType;
	/**
	 * Positional operands; each operation and its undo and redo read fixed indices, so the order
	 * of add calls matters.
	 */
	private List editArgs;
    public ParagraphAction()
    {
        super(-1);
    }
	
	/**
	 * Clears both flags so that a reused action does not report undo or redo state left over from
	 * an earlier edit.
	 */
	private void beginAction(int actionType)
	{
		this.actionType=actionType;
		this.redoable=false;
		this.undoable=false;
	}
	
	public void prepareToCreate()
	{
        beginAction(1);
	}
	/**
	 * A non-null style table becomes editArgs[0], which create passes to createParagraphObject;
	 * with null, editArgs stays null and a plain paragraph is created.
	 */
	public void prepareToCreateWithDefStl(Hashtable defStl)
	{
        beginAction(1);
        if(defStl != null)
        {
        	editArgs=new LinkedList();
        	editArgs.add(defStl);
        }
	}
	/**
	 * Shared start for every edit: it sets actionType 4, starts a fresh editArgs list and casts
	 * the argument, so a non-paragraph fails here with ClassCastException.
	 */
	private void setUp(int editType, Object paragraph) {
		beginAction(4);
		this.editType = editType;
		this.paragraph = (JetRptParagraph) paragraph;
		editArgs = new LinkedList();
		parentContainer = this.paragraph.getParent();
		
	}

	public void prepareToApplyTextStyle(Object paragraph, int startPos,
			int endPos, String name, String value) {
		setUp(EDIT_PARAGRAPH_APPLY_TEXT_STYLE,paragraph);
		editArgs.add(new Integer(startPos));
		editArgs.add(new Integer(endPos));
		editArgs.add(name);
		editArgs.add(value);
	}

	/**
	 * Saves the current styles before clearing: editArgs[2+k] holds the values for position
	 * startPos+k. For example, startPos 3 and endPos 5 store two tables at indices 2 and 3. When
	 * endPos is not greater than startPos, no table is stored.
	 */
	public void prepareToClearTextStyle(Object paragraph, int startPos,
			int endPos) {
		setUp(EDIT_PARAGRAPH_CLEAR_TEXT_STYLE,paragraph);
		editArgs.add(new Integer(startPos));
		editArgs.add(new Integer(endPos));
		for(int i=startPos;i<endPos;i++)
		{
			Hashtable ht=ObjectLogicFactory.getParagraphLogic().getStylesByPosition(this.paragraph,i);
			Hashtable old=new Hashtable();
			Enumeration keys=ht.keys();
			while(keys.hasMoreElements())
			{
				String key=(String)keys.nextElement();
		        // Keeps only keys listed in StyleTypeDef.TYPE_NAME whose inspector value is
		        // non-null; the break stops the search at the first matching name.
		        for(int j = 0; j < StyleTypeDef.TYPE_NAME.length; j++)
		        {
		            if(StyleTypeDef.TYPE_NAME[j].equals(key))
		            {
		                if(ht.get(key) != null && ((JetProperty)(ht.get(key))).getInspValue() != null)			
		                old.put(key, ((JetProperty)(ht.get(key))).getInspValue());
		                break;
		            }
		        }
			
				
			}
			editArgs.add(old) ;
		}
	}

	/**
	 * Copies from the first paragraph into the one held in backup; editArgs holds start, end and
	 * insertPos.
	 */
	public void prepareToCopySelection(Object from, int start, int end,
                                   Object to, int insertPos) {
		setUp(EDIT_PARAGRAPH_COPY_SELECTION,from);
		backup=(JetRptParagraph)to;
        editArgs.add(new Integer(start));
		editArgs.add(new Integer(end));
		editArgs.add(new Integer(insertPos));
	}

	public void prepareToDeleteParagraphElements(Object paragraph, int start,
                                             int end) {
		setUp(EDIT_PARAGRAPH_DELETE_ELEMENTS,paragraph);
		editArgs.add(new Integer(start));
		editArgs.add(new Integer(end));
	}

	/**
	 * The element is stored at editArgs[0]; deleteReplaceElement later appends its position at
	 * index 1.
	 */
	public void prepareToDeleteReplaceElement(Object paragraph, Object element) {
        setUp(EDIT_PARAGRAPH_DELETE_REPLACE_ELEMENT,paragraph);
        editArgs.add((JetRptObject) element);
	}

	public void prepareToInsertReplaceElement(Object paragraph, int index,
			Object element) {
		setUp(EDIT_PARAGRAPH_INSERT_REPLACE_ELEMENT,paragraph);
		editArgs.add(new Integer(index));
		editArgs.add((JetRptObject) element);
	}

	public void prepareToInsertText(Object paragraph, int index, String str) {
		setUp(EDIT_PARAGRAPH_INSERT_TEXT,paragraph);
		editArgs.add(new Integer(index));
		editArgs.add(str);
	}

	/**
	 * editArgs[0] is the paragraph to absorb; merge appends size1, size2 and the reinsertion index
	 * at indices 1 to 3.
	 */
	public void prepareToMerge(Object paragraph1, Object paragraph2) {
		setUp(EDIT_PARAGRAPH_MERGE_PARAGRAPH,paragraph1);
		editType=EDIT_PARAGRAPH_MERGE_PARAGRAPH;
		editArgs.add(paragraph2);
		
	}

	public void prepareToSplite(Object paragraph, int index) {
		setUp(EDIT_PARAGRAPH_SPLIT_PARAGRAPH,paragraph);
		editArgs.add(new Integer(index));
	}

	/**
	 * Only the edit branch makes the action undoable; a create is never marked undoable here. The
	 * result is the paragraph field, which is the new paragraph after a create.
	 */
	protected Object doAtomicAction() {
        switch(actionType)
        {
            case 1: // create
                create();
                break;
            case 4: // edit
                edit();
                this.undoable=true;
                break;
        }

        return paragraph;
	}
	public void create()
    {
        if(editArgs!=null && editArgs.size()!=0)
        	paragraph = ObjectLogicFactory.getParagraphLogic().createParagraphObject((Hashtable)(editArgs.get(0)));
        else
            paragraph =ObjectLogicFactory.getParagraphLogic().createParagraphObject();
    }
	
	public Object getCreation()
    {
        return paragraph;
    }
    /**
     * Walks up the parent chain until it reaches a JetRptReport and returns it, or returns null
     * when the chain ends first. Every object passed on the way must be a JetRptObject.
     */
    protected Object getReportObject(Object root)
    {
        while(root!=null)
        {
            if(! (root instanceof JetRptReport))
            {
                JetRptObject rpt=(JetRptObject)root;
                root=rpt.getParent();
            }
            else
                return root;
        }
        return null;

    }

	/**
	 * Captures the container and index before dispatch because splite places the new paragraph
	 * relative to them.
	 */
	public void edit() {
		parentContainer = paragraph.getParent();
		indexInChildren = paragraph.getIndexInChildren();
		
        switch (editType) 
        {
            case EDIT_PARAGRAPH_APPLY_TEXT_STYLE:
                applyTextStyle();
                break;
            case EDIT_PARAGRAPH_CLEAR_TEXT_STYLE:
                clearTextStyle();
                break;
            case EDIT_PARAGRAPH_COPY_SELECTION:
                copySelection();
                break;
            case EDIT_PARAGRAPH_DELETE_ELEMENTS:
                deleteParagraphElements();
                break;
            case EDIT_PARAGRAPH_DELETE_REPLACE_ELEMENT:
                deleteReplaceElement();
                break;
            case EDIT_PARAGRAPH_INSERT_REPLACE_ELEMENT:
                insertReplaceElement();
                break;
            case EDIT_PARAGRAPH_INSERT_TEXT:
                insertText();
                break;
            case EDIT_PARAGRAPH_MERGE_PARAGRAPH:
                merge();
                break;
            case EDIT_PARAGRAPH_SPLIT_PARAGRAPH:
                splite();
                break;


        }
	}

	/**
	 * Only edits are reverted; for any other actionType the flags still switch so the action
	 * reports as redoable.
	 */
	public Object undo() {
		switch (actionType) {
		case 4: // edit
			switch (editType) {
				case EDIT_PARAGRAPH_APPLY_TEXT_STYLE:
	                undoApplyTextStyle();
	                break;
	            case EDIT_PARAGRAPH_CLEAR_TEXT_STYLE:
	                undoClearTextStyle();
	                break;
	            case EDIT_PARAGRAPH_COPY_SELECTION:
	                undoCopySelection();
	                break;
	            case EDIT_PARAGRAPH_DELETE_ELEMENTS:
	                undoDeleteParagraphElements();
	                break;
	            case EDIT_PARAGRAPH_DELETE_REPLACE_ELEMENT:
	                undoDeleteReplaceElement();
	                break;
	            case EDIT_PARAGRAPH_INSERT_REPLACE_ELEMENT:
	                undoInsertReplaceElement();
	                break;
	            case EDIT_PARAGRAPH_INSERT_TEXT:
	                undoInsertText();
	                break;
	            case EDIT_PARAGRAPH_MERGE_PARAGRAPH:
	                undoMerge();
	                break;
	            case EDIT_PARAGRAPH_SPLIT_PARAGRAPH:
	                undoSplite();
	                break;
			}
			break;
		}

		this.undoable = false;
		this.redoable = true;
		return paragraph;
	}

	/**
	 * Most cases simply rerun the forward operation, which reads the operands already stored in
	 * editArgs.
	 */
	public Object redo() {
		switch (actionType) {
		case 4: // edit
			switch (editType) {
				case EDIT_PARAGRAPH_APPLY_TEXT_STYLE:
	                redoApplyTextStyle();
	                break;
	            case EDIT_PARAGRAPH_CLEAR_TEXT_STYLE:
	                redoClearTextStyle();
	                break;
	            case EDIT_PARAGRAPH_COPY_SELECTION:
	                redoCopySelection();
	                break;
	            case EDIT_PARAGRAPH_DELETE_ELEMENTS:
	                redoDeleteParagraphElements();
	                break;
	            case EDIT_PARAGRAPH_DELETE_REPLACE_ELEMENT:
	                redoDeleteReplaceElement();
	                break;
	            case EDIT_PARAGRAPH_INSERT_REPLACE_ELEMENT:
	                redoInsertReplaceElement();
	                break;
	            case EDIT_PARAGRAPH_INSERT_TEXT:
	                redoInsertText();
	                break;
	            case EDIT_PARAGRAPH_MERGE_PARAGRAPH:
	                redoMerge();
	                break;
	            case EDIT_PARAGRAPH_SPLIT_PARAGRAPH:
	                redoSplite();
	                break;
			}
			break;
		}
		this.undoable = true;
		this.redoable = false;
		return paragraph;
	}

	public AtomicAction getConverse() {
		return null;
	}

	public boolean isUndoable() {
		return undoable;
	}

	public boolean isRedoable() {
		return redoable;
	}
	
	/**
	 * Duplicates the paragraph, then copies the range [startPos, endPos) into the duplicate at
	 * position 0 before styling. For example, startPos 2 and endPos 5 put the three original
	 * elements at backup positions 0 to 2. Each redo builds a fresh backup.
	 */
	public void applyTextStyle()
    {
		int startPos=((Integer)editArgs.get(0)).intValue();
		int endPos=((Integer)editArgs.get(1)).intValue();
		backup=(JetRptParagraph)paragraph.dup();
        ObjectLogicFactory.getParagraphLogic().insertSelectionTo(paragraph,startPos,endPos,backup,0);
        ObjectLogicFactory.getParagraphLogic().applyTextStyle(this.paragraph,startPos, endPos,(String)editArgs.get(2),(String)editArgs.get(3));
    }
    /**
     * Removes the styled range and copies the saved unstyled elements back from the front of
     * backup into the same place.
     */
    public void undoApplyTextStyle()
    {
        int startPos=((Integer)editArgs.get(0)).intValue();
        int endPos=((Integer)editArgs.get(1)).intValue();
        ObjectLogicFactory.getParagraphLogic().deleteParagraphElements(paragraph,startPos, endPos);
        ObjectLogicFactory.getParagraphLogic().insertSelectionTo(backup,0,endPos-startPos,paragraph,startPos);
    }

    public void redoApplyTextStyle()
    {
        applyTextStyle();
    }

    /**
     * The styles to restore were captured in prepareToClearTextStyle, not here.
     */
    public void clearTextStyle()
    {
        ObjectLogicFactory.getParagraphLogic().clearTextStyle(paragraph,((Integer)editArgs.get(0)).intValue(),((Integer)editArgs.get(1)).intValue());
    }
    /**
     * Reapplies each saved style to a single position, skipping null values. argsIndex starts at 2
     * because indices 0 and 1 hold the bounds.
     */
    public void undoClearTextStyle()
    {
        int startPos=((Integer)editArgs.get(0)).intValue();
        int endPos=((Integer)editArgs.get(1)).intValue();
        int argsIndex=2;
        for(int i=startPos;i<endPos;i++)
        {
            Hashtable def=(Hashtable)editArgs.get(argsIndex);
            Enumeration keys=def.keys();
            while(keys.hasMoreElements())
            {
                String key=(String)(keys.nextElement());
                if((String)def.get(key)==null)
                	continue;
                ObjectLogicFactory.getParagraphLogic().applyTextStyle(paragraph,i,i+1,key,(String)def.get(key));
            }
            argsIndex++;
        }
    }

    public void redoClearTextStyle()
    {
        clearTextStyle();
    }
    /**
     * Inserts the range [startPos, endPos) of the source into the destination paragraph at
     * position pos.
     */
    public void copySelection()
    {
    	int startPos=((Integer)editArgs.get(0)).intValue();
        int endPos=((Integer)editArgs.get(1)).intValue();
        int pos=((Integer)editArgs.get(2)).intValue();
        ObjectLogicFactory.getParagraphLogic().insertSelectionTo(paragraph,startPos,endPos,backup,pos);
    }
    /**
     * Removes exactly the inserted span; for example, start 4, end 7 and pos 10 remove [10, 13)
     * from the destination.
     */
    public void undoCopySelection()
    {
        int startPos=((Integer)editArgs.get(0)).intValue();
        int endPos=((Integer)editArgs.get(1)).intValue();
        int pos=((Integer)editArgs.get(2)).intValue();
        ObjectLogicFactory.getParagraphLogic().deleteParagraphElements(backup,pos,pos+endPos-startPos);
    }

    public void redoCopySelection()
    {
        copySelection();
    }
    /**
     * Saves the range in backup the same way applyTextStyle does, then deletes it.
     */
    public void deleteParagraphElements()
    {
    	int startPos=((Integer)editArgs.get(0)).intValue();
        int endPos=((Integer)editArgs.get(1)).intValue();
        backup=(JetRptParagraph)paragraph.dup();
        ObjectLogicFactory.getParagraphLogic().insertSelectionTo(paragraph,startPos,endPos,backup,0);
        ObjectLogicFactory.getParagraphLogic().deleteParagraphElements(paragraph,startPos,endPos);
    }
    /**
     * Copies the saved elements from the front of backup back to startPos.
     */
    public void undoDeleteParagraphElements()
    {
    	int startPos=((Integer)editArgs.get(0)).intValue();
        int endPos=((Integer)editArgs.get(1)).intValue();
        ObjectLogicFactory.getParagraphLogic().insertSelectionTo(backup,0,endPos-startPos,paragraph,startPos);
    }

    public void redoDeleteParagraphElements()
    {
        deleteParagraphElements();
    }
    /**
     * The position is recorded only while editArgs holds just the element. A redo therefore keeps
     * the position from the first run and does not append a second one.
     */
    public void deleteReplaceElement()
    {
        if(editArgs.size()==1)
        {
            int pos=ObjectLogicFactory.getParagraphLogic().getReplaceElementPositionIn(paragraph,(JetRptParaReplaceElement)editArgs.get(0));
            editArgs.add(new Integer(pos));
        }
        ObjectLogicFactory.getParagraphLogic().deleteParagraphReplaceElement(paragraph,(JetRptParaReplaceElement)editArgs.get(0));
    }
    
    /**
     * Puts the element back at the position recorded when it was first deleted.
     */
    public void undoDeleteReplaceElement()
    {
    	int pos=((Integer)editArgs.get(1)).intValue();
        ObjectLogicFactory.getParagraphLogic().insertReplaceObjectAtPosition(paragraph,(JetRptParaReplaceElement)editArgs.get(0),pos);
    }
    public void redoDeleteReplaceElement()
    {
        deleteReplaceElement();
    }
    /**
     * After insertion, the parent of the inserted element is stored at editArgs[2]; undo and redo
     * use that stored object as the replace element.
     */
    public void insertReplaceElement()
    {
        ObjectLogicFactory.getParagraphLogic().insertReplaceElement(paragraph,((Integer)editArgs.get(0)).intValue(),(JetRptObject)(editArgs.get(1)));
        editArgs.add(((JetRptObject)(editArgs.get(1))).getParent());
    }
    
    public void undoInsertReplaceElement()
    {
        ObjectLogicFactory.getParagraphLogic().deleteParagraphReplaceElement(paragraph,(JetRptParaReplaceElement)editArgs.get(2));
    }

    public void redoInsertReplaceElement()
    {
    	int pos=((Integer)editArgs.get(0)).intValue();
        ObjectLogicFactory.getParagraphLogic().insertReplaceObjectAtPosition(paragraph,(JetRptParaReplaceElement)editArgs.get(2),pos);
    }

    public void insertText()
    {
        ObjectLogicFactory.getParagraphLogic().insertText(paragraph,((Integer)editArgs.get(0)).intValue(),(String)editArgs.get(1));
    }

    /**
     * Removes one element per character of the inserted string; for example, index 5 and "abc"
     * remove [5, 8).
     */
    public void undoInsertText()
    {
    	int start=((Integer)editArgs.get(0)).intValue();
        int end=start+((String)editArgs.get(1)).length();
        ObjectLogicFactory.getParagraphLogic().deleteParagraphElements(paragraph,start,end);
    }
    public void redoInsertText()
    {
        insertText();
    }
    /**
     * Deep-copies the second paragraph into backup before merging and records both sizes. The
     * second paragraph is then emptied and removed. The index stored at editArgs[3] is the first
     * paragraph's position plus one, taken before the removal, so undo re-adds the second
     * paragraph right after the first.
     */
    public void merge()
    {
        JetRptParagraph paragraph2=(JetRptParagraph)editArgs.get(0);
        backup=(JetRptParagraph)paragraph2.deepDupWithName();
        int size1=ObjectLogicFactory.getParagraphLogic().getParagraphSize(paragraph);
        int size2=ObjectLogicFactory.getParagraphLogic().getParagraphSize(backup);
        editArgs.add(new Integer(size1));
        editArgs.add(new Integer(size2));
        ObjectLogicFactory.getParagraphLogic().mergeParagraph(paragraph,paragraph2);
        ObjectLogicFactory.getParagraphLogic().deleteParagraphElements(paragraph2, 0, size2);
        editArgs.add(new Integer(this.paragraph.getIndexInChildren()+1));
        ObjectLogicFactory.getBasicComponentLogic().remove(paragraph2);
    }
    /**
     * For example, sizes 10 and 4 remove [10, 14) from the first paragraph, re-add the second
     * paragraph and copy its four saved elements back from backup.
     */
    public void undoMerge()
    {
    	int size1=((Integer)editArgs.get(1)).intValue();
        int size2=((Integer)editArgs.get(2)).intValue();
        ObjectLogicFactory.getParagraphLogic().deleteParagraphElements(paragraph,size1,size1+size2);
        ObjectLogicFactory.getBasicComponentLogic().add(parentContainer,(JetRptParagraph)editArgs.get(0),((Integer)editArgs.get(3)).intValue());
        ObjectLogicFactory.getParagraphLogic().insertSelectionTo(backup,0,size2,(JetRptParagraph)editArgs.get(0),0);
    }

    /**
     * Repeats the merge using the size recorded on the first run and does not append anything to
     * editArgs. The backup from the first run remains in use.
     */
    public void redoMerge()
    {
        JetRptParagraph paragraph2=(JetRptParagraph)editArgs.get(0);
        ObjectLogicFactory.getParagraphLogic().mergeParagraph(paragraph,paragraph2);
        ObjectLogicFactory.getParagraphLogic().deleteParagraphElements(paragraph2, 0, ((Integer)editArgs.get(2)).intValue());
        ObjectLogicFactory.getBasicComponentLogic().remove(paragraph2);
    }
    /**
     * The array returned by splitParagraph is stored at editArgs[1]. Its second paragraph is added
     * to the container just after the original.
     */
    public void splite()
    {
        editArgs.add(ObjectLogicFactory.getParagraphLogic().splitParagraph(this.paragraph,((Integer)(editArgs.get(0))).intValue()));
        ObjectLogicFactory.getBasicComponentLogic().add(this.parentContainer,((JetRptParagraph[])(editArgs.get(1)))[1],indexInChildren+1);
    }
    /**
     * Merges a deep copy of the second part back into the first, then removes the stored second
     * paragraph object from the container so redo can add the same object again.
     */
    public void undoSplite()
    {
    	ObjectLogicFactory.getParagraphLogic().mergeParagraph(paragraph,(JetRptParagraph)((JetRptParagraph[])(editArgs.get(1)))[1].deepDup());
        ObjectLogicFactory.getBasicComponentLogic().remove(((JetRptParagraph[])(editArgs.get(1)))[1]);
    }

    /**
     * Splits again but ignores the new result; the paragraph added back is the one stored from the
     * first split.
     */
    public void redoSplite()
    {
        ObjectLogicFactory.getParagraphLogic().splitParagraph(this.paragraph,((Integer)(editArgs.get(0))).intValue());
        ObjectLogicFactory.getBasicComponentLogic().add(this.parentContainer,((JetRptParagraph[])(editArgs.get(1)))[1],indexInChildren+1);
    }

}
