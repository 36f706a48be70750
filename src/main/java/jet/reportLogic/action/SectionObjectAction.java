/*
 * Creates a report section object, either with optional header, detail and footer bands or from a
 * SectionObjectInfo tree, and then sizes it from its bands. It can also reformat an existing
 * section from an edited info tree and undo that reformat. The prepare methods choose the mode and
 * store the inputs, doAtomicAction runs create or edit, and undo and redo reverse or replay the
 * edit. Editing detaches the section's group panels into panelMap and rebuilds the group hierarchy
 * from targetInfo. It moves detail panels and page markers into the new groups and gathers field
 * changes in an ActionResult that mergeResult applies to the tree. Undo relies on int[] positions
 * from checkPos, resolved again from rootObject with getObjAtPos, plus saved height and property
 * strings, so prepareToFormatGroup must run before edit or undo.
 */
package jet.reportLogic.action;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.css.JCSSException;
import jet.dataengine.groupengine.GroupConstant;
import jet.dataengine.groupengine.RangGroupBreaker;
import jet.naming.EnumerationConstant;
import jet.naming.PropertyNameConstant;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptFooterPanel;
import jet.report.JetRptGroupFilter;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptHeaderPanel;
import jet.report.JetRptObject;
import jet.report.JetRptPageBreaker;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPageFooterPanel;
import jet.report.JetRptPageHeaderPanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptParallelDetailPanel;
import jet.report.JetRptParameterField;
import jet.report.JetRptSection;
import jet.report.JetRptSectionFooter;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPagePanel;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;
import jet.report.specialFunc.SpecialFunction;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.FilterInfo;
import jet.reportLogic.objectInfo.FooterInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.SectionObjectInfo;
import jet.reportLogic.objectInfo.SortInfo;
import jet.reportLogic.objectInfo.SpecifieldDesc;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.SectionObjectLogic;
import jet.reportLogic.objectLogic.SimpleComponentLogic;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.rptservice.util.ReportTools;

public class SectionObjectAction extends AtomicAction implements Creatable, Editable, UndoRedoable {
	public static final int EDIT_SECTIONOBJECT_FORMAT = 125;

	/**
	 * Always set by initLogic for both modes; used for creating sections and adding or removing
	 * group and detail panels.
	 */
	private SectionObjectLogic sectionLogic;
	/**
	 * Only set for action type 4, because only editing moves, adds and removes individual
	 * children. create never touches it.
	 */
	private BasicComponentLogic basicComponentLogic;
	/**
	 * The section being built or edited; doAtomicAction, undo, redo and getCreation all return it.
	 */
	private JetRptSectionObject section;
	/**
	 * Desired state of the section. In create it is optional; in edit it drives every change and
	 * has already been rewritten by processGroups.
	 */
	private SectionObjectInfo targetInfo;
	/**
	 * Snapshot read from the section in prepareToFormatGroup, before any edit; restoreFormat
	 * rebuilds groups and data set settings from it.
	 */
	private SectionObjectInfo originalInfo;
	/**
	 * The section object itself is also a key here, mapped to the page's own saved children
	 * without page header and footer panels.
	 */
	private Hashtable panelMap; // original group infos to their panels, panels to their saved children
	/**
	 * Maps each reused group panel to the original GroupInfo it matched, so undo can re-apply the
	 * old settings when findGroupInfo cannot find the panel by its group field.
	 */
	private Hashtable groupInfoMap; 
	/**
	 * The three flags are read only by create, and only when targetInfo is null.
	 */
	private boolean withHeader;
	private boolean withDetail;
	private boolean withFooter;

	/**
	 * Set by undo and cleared by redo; isRedoable reports it.
	 */
	private boolean replaced;
	/**
	 * Becomes true only after an edit has run, so a created section is never reported as undoable.
	 */
	private boolean undoable;
	/**
	 * Stays true once redo has run; format passes its negation to count.
	 */
	private boolean redoing = false;
	/**
	 * Maps an object position to that object's height string from before the edit; restoreHeights
	 * writes these back.
	 */
	private Hashtable appendMap = null;
	/**
	 * Collects the field additions, deletions and replacements found while formatting, before
	 * mergeResult applies them to the tree.
	 */
	private ActionResult styleResult = null;
	/**
	 * Position-based copy of the applied changes, returned by mergeResult; restoreFormat reads it
	 * to reverse them.
	 */
	private ActionResult lastResult = null;
	/**
	 * Maps an owner object position to a table of property and value string from before the style
	 * was applied.
	 */
	private Hashtable propertyMap;
	/**
	 * Root of the report tree; every stored position is resolved from it, so it must stay the same
	 * root between edit and undo.
	 */
	private JetRptObject rootObject;
	
	public SectionObjectAction() {
		// The real action type is assigned later, by initLogic, when a prepare method is called.
		super(-1);
	}

	/**
	 * Stores the action type and fetches the logic helpers that mode needs. Any other type leaves
	 * both helpers unset. Both history flags are reset, so each prepare call starts with no undo
	 * or redo available.
	 */
	private void initLogic(int actionType) {
		this.actionType = actionType;
		switch (actionType) {
		case 1:
			sectionLogic = ObjectLogicFactory.getSectionObjectLogic();
			break;
		case 4:
			sectionLogic = ObjectLogicFactory.getSectionObjectLogic();
			basicComponentLogic = ObjectLogicFactory.getBasicComponentLogic();
			break;
		}
		replaced = false;
		undoable = false;
	}

	/**
	 * targetInfo is not cleared here, so these flags take effect only if no info object was stored
	 * earlier on this instance.
	 */
	public void prepareToCreate(boolean withHeader, boolean withFooter,
			boolean withDetail) {
		initLogic(1);
		this.withHeader = withHeader;
		this.withFooter = withFooter;
		this.withDetail = withDetail;
	}

	/**
	 * When docInfo is present create builds the section from it and ignores the header, detail and
	 * footer flags.
	 */
	public void prepareToCreate(SectionObjectInfo docInfo) {
		initLogic(1);
		targetInfo = docInfo;
	}

	/**
	 * The order matters. processGroups rewrites docInfo before it is stored as the target.
	 * originalInfo is read from the section before any edit, so it captures the state that undo
	 * returns to. The section must be a JetRptSectionObject, because of the cast.
	 */
	public void prepareToFormatGroup(Object section, SectionObjectInfo docInfo) {
		initLogic(4);
		this.section = (JetRptSectionObject) section;
		processGroups(docInfo);
		targetInfo = docInfo;
		originalInfo = SectionObjectInfo.getSectionObjectInfo(this.section);
		rootObject = (JetRptObject)JetObject.getRoot((JetObject) section);
	}

	/**
	 * Only the direct GroupInfo children of the section info are visited here; processGroup
	 * handles deeper levels.
	 */
	private void processGroups(SectionObjectInfo docInfo) {
		Vector v = docInfo.getChildren();
		for (int i = 0; (v != null) && (i < v.size()); ++i) {
			Object obj = v.get(i);
			if (obj instanceof GroupInfo) {
				processGroup((GroupInfo) obj);
			}
		}
	}

	/**
	 * A group whose isDataMatch is false is dissolved: its children are appended to its parent, it
	 * is removed from the parent, and the parent's whole child list is then scanned. For example,
	 * section [G1(no match) -> [G2, D]] becomes section [G2, D], and G2 is then checked in turn. A
	 * matching group only has its own children scanned.
	 */
	private void processGroup(GroupInfo group) {
		Object parent = group.getParent();
		Vector v;
		if (!group.isDataMatch()) {
			v = group.getChildren();
			if (parent instanceof GroupInfo) {
				for (int i = 0; (v != null) && (i < v.size()); ++i) {
					((GroupInfo) parent).addChild(v.get(i));
				}
				((GroupInfo) parent).removeChild(group);
				v = ((GroupInfo) parent).getChildren();
			} else if (parent instanceof SectionObjectInfo) {
				for (int i = 0; (v != null) && (i < v.size()); ++i) {
					((SectionObjectInfo) parent).addChild(v.get(i));
				}
				((SectionObjectInfo) parent).removeChild(group);
				v = ((SectionObjectInfo) parent).getChildren();
			}
		} else
			v = group.getChildren();
		// After a dissolve this loop walks the parent's full child list, so groups lifted out of
		// the removed group are processed too, and sibling groups are visited again.
		for (int i = 0; (v != null) && (i < v.size()); ++i) {
			Object obj = v.get(i);
			if (obj instanceof GroupInfo) {
				processGroup((GroupInfo) obj);
			}
		}
	}

	protected Object doAtomicAction() {
		// Only an edit marks the action undoable; a create leaves undoable false.
		switch (actionType) {
		case 1:
			create();
			break;
		case 4:
			edit();
			undoable = true;
			break;
		}
		return section;
	}

	/**
	 * A section built from targetInfo gets its bands from the info. Otherwise the header is
	 * inserted at position 0 and the detail and footer bands are added with position -1 after it.
	 * Each new band is made editable before it is added.
	 */
	public void create() {
		if (targetInfo != null)
			section = sectionLogic.createSectionObject(targetInfo);
		else {
			section = sectionLogic.createSectionObject();
			if (withHeader) {
				JetRptSectionHeader header = new JetRptSectionHeader();
				header.setEditable();
				sectionLogic.addSectionHeader(section, header, 0);
			}
			if (withDetail) {
				sectionLogic.addDetailPanel(section, sectionLogic
						.createDetailPanel(), -1);
			}
			if (withFooter) {
				JetRptSectionFooter sectionFooter = new JetRptSectionFooter();
				sectionFooter.setEditable();
				sectionLogic.addSectionFooter(section, sectionFooter, -1);
			}
		}
		// Sizing depends on orientation. Horizontal sections take the tallest band as their
		// height. Vertical sections take the widest band as their width; for example, bands 500
		// and 600 wide give a width of 600.
		int length = 0;
		int width = 0;
		Vector v = section.getSections();
		if(section.horizontal.booleanValue()){
			for(int i = 0; i < v.size(); i++){
				JRObjectTemplate obj = (JRObjectTemplate)v.get(i);
				width += obj.width.getUnit();
				length = ((length > obj.height.getUnit()) ? length : obj.height.getUnit());
			}
			section.height.setUnitValue(length);	
			return;
		}else{
			for(int i = 0; i < v.size(); i++){
				JRObjectTemplate obj = (JRObjectTemplate)v.get(i);
				length += obj.height.getUnit();
				width = ((width > obj.width.getUnit()) ? width : obj.width.getUnit());     	
			}
			section.width.setUnitValue(width);
		}
	}

	public Object getCreation() {
		return section;
	}

	/**
	 * Editing and formatting are the same operation for this action.
	 */
	public void edit() {
		format();
	}

	/**
	 * Undo the operation
	 */
	public Object undo() {
		// Only an edit (type 4) has state to reverse. After any undo, isUndoable becomes false and
		// isRedoable becomes true.
		switch (actionType) {
		case 4:
			restoreFormat();
			break;
		}
		undoable = false;
		replaced = true;
		return section;
	}

	/**
	 * Redo the operation
	 */
	public Object redo() {
		// The flag is set before the replay so that format's count call sees a redo. The replay
		// runs the whole edit again from targetInfo against the tree as restoreFormat left it.
		redoing = true;
		doAtomicAction();
		replaced = false;
		return section;
	}

	/**
	 * Get the converse operation of this operation
	 */
	public AtomicAction getConverse() {
		// No converse action object is provided; reversal goes through undo and redo instead.
		return null;
	}

	/**
	 * Identify whether this operation is undoable or not
	 * 
	 * @return true if undoable, false if not
	 */
	public boolean isUndoable() {
		return undoable;
	}

	/**
	 * Identify whether this operation is redoable or not
	 * 
	 * @return true if redoable, false if not
	 */
	public boolean isRedoable() {
		return replaced;
	}

	/**
	 * Runs the edit in this order: section-level settings, rebuilding of group panels, detail and
	 * header field changes, merging those changes into the tree, and finally styles. Each step
	 * records what undo needs before it changes the tree.
	 */
	private void format() {
			// Fresh tables for each run, so a redo does not mix its saved heights and results with
			// those of the previous run.
			appendMap = new Hashtable(0);
			styleResult = new ActionResult();

			ObjectLogicFactory.getSectionObjectLogic().count(targetInfo, false,!redoing);
			Hashtable detailPanels = new Hashtable(0);
			// Detail panels are indexed by instance name before any panel is moved, so later
			// lookups still find them wherever they end up.
			collectDetailPanels(this.section, detailPanels);

		this.section.horizontal.set(targetInfo.isHorizontal());
		// Top-N selection takes either a parameter name, bound through setChangeByObject, or a
		// literal count; the parameter name wins when present.
		if (targetInfo.getAdvOption() != null) {
			if (targetInfo.getAdvOption().getSelectType() != null)
				this.section.selectType.set(targetInfo.getAdvOption()
						.getSelectType());
			this.section.selectStartPosition.set(targetInfo.getAdvOption()
					.getSelectStartPosition());
			// parameter support
			if (targetInfo.getAdvOption().getParameterNameForSelectN() != null) {
				this.section.selectN.setChangeByObject(targetInfo.getAdvOption()
						.getParameterNameForSelectN());
			} else
				this.section.selectN.set(targetInfo.getAdvOption().getSelectN());
		}
		// The three sort lists are cleared and refilled together, so entry i of sortBy, sortOrder
		// and branch always describe the same sort key.
		int sortCount = targetInfo.getSortInfos() == null ? 0 : targetInfo
				.getSortInfos().size();
		this.section.sortBy.clear();
		this.section.sortOrder.clear();
		this.section.branch.clear();
		if (sortCount > 0) {
			for (int i = 0; i < sortCount; i++) {
				SortInfo sortInfo = targetInfo.getSortInfo(i);
				this.section.sortBy.add(sortInfo.getFieldName());
				this.section.sortOrder.add(GroupConstant
						.getStringForOrder(sortInfo.getSortType()));
				this.section.branch.add(sortInfo.getBranch());
			}
		}
		if (targetInfo.getFilter() != null)
			sectionLogic.setIExpression(this.section, targetInfo.getFilter());
		// Without a child list the method stops here, so groups, detail fields, heights and styles
		// are left as they are.
		if ((targetInfo.getChildren() == null)
				|| (targetInfo.getChildren().size() < 0))
			return;
		JetRptSectionPagePanel page = this.section.getPage();
		targetInfo.getChild(0);
		// For an HDS data set the existing group panels stay in place and are only updated in
		// order from the group infos. Then the section style is applied; restoreFormat takes the
		// same shortcut on undo.
		if(targetInfo.getDataSet().isHDS()){
			syncGroups(page.getChildren(),targetInfo.getChildren());
			applyStyleToSection();
			return;
		}
		// Maps each target GroupInfo either to a matching original GroupInfo, whose panel is
		// reused, or to a newly created group panel.
		Hashtable groupPanels = buildGroupPanels(new Hashtable(), targetInfo.getChildren(),originalInfo.getChildren(), targetInfo.getDataSet());
		Vector panels = page.getChildren();
		Vector newPanels = new Vector(panels.size());
		newPanels.addAll(panels);
		// Removing at i without advancing handles the shift of later elements, so consecutive page
		// header or footer panels are all dropped.
		for (int i = 0, cnt = newPanels.size(); i < cnt;) {
			Object panel = newPanels.get(i);
			if (((panel instanceof JetRptPageHeaderPanel)
					|| (panel instanceof JetRptPageFooterPanel))) {
				newPanels.remove(i);
				cnt--;
			} else
				i++;
		}
		// Save group panels and detail panels to restore them on undo
		panelMap = mapGroupPanels(new Hashtable(), originalInfo.getChildren(),
				page.getChildren());
		panelMap.put(section, newPanels);
		groupInfoMap = new Hashtable(0);
		int size = targetInfo.getChildren().size();
		// Only top-level target infos are handled here; nested groups and details are placed by
		// appendGroup.
		for (int i = 0; i < size; i++) {
			Object obj = targetInfo.getChildren().get(i);
			if (obj instanceof GroupInfo) {
				Object groupPanel = groupPanels.get(obj);
				GroupInfo originalGroup = null;
				// A GroupInfo value means an original group matched. Its detached panel is taken
				// from panelMap, updated with the new settings, and put back. The panel is also
				// recorded in groupInfoMap for undo.
				if(groupPanel instanceof GroupInfo){
					originalGroup = (GroupInfo) groupPanel;
					groupPanel = panelMap.get(groupPanel);
					applyGroupInfo((JetRptGroupPanel) groupPanel,(GroupInfo) obj);
					sectionLogic.addGroupPanel(section,(JetRptGroupPanel) groupPanel, childOffset(page), false);
					groupInfoMap.put(groupPanel, originalGroup);
				}else{
					// A newly created panel gets header and footer styling unless its info is a
					// replacement, and its system field is synchronized from the info either way.
					sectionLogic.addGroupPanel(section,(JetRptGroupPanel) groupPanel, childOffset(page));
					if(((GroupInfo) obj).getActionStatus() != GroupInfo.ACTION_STATUS_REPLACE)
						applyGroupStyle((JetRptGroupPanel) groupPanel);
					applySystemField((JetRptGroupPanel) groupPanel,(GroupInfo) obj);
				}

				// Move detail panels and page objects of the page into the group panel
				for (int m = 0, mcnt = page.getChildren().size(), offset = childOffset((JetRptObject) groupPanel); m < mcnt;) {
					Object child = page.getChildren().get(m);
					if (((child instanceof JetRptDetailPanel)
							|| (child instanceof JetRptPageBreaker)
							|| (child instanceof JetRptPageStart)
							|| (child instanceof JetRptPageEnd))) {
						basicComponentLogic
								.remove((JetRptObject) child);
						basicComponentLogic
								.add((JetContainable) groupPanel,
										(JetRptObject) child, offset, false);
						offset++;
						mcnt--;
					} else
						m++;

				}

				// Recurses into the info's children with this group panel as the container, so
				// nested groups end up inside it.
				appendGroup((GroupInfo) obj, groupPanels, panelMap,
						(JetRptGroupPanel) groupPanel, detailPanels);
			} else if ((obj instanceof DetailInfo)
					&& !((DetailInfo) obj).isParallel()) {
				String name = ((DetailInfo) obj).getObjectInstName();
				if (detailPanels.get(name) != null) {
					JetRptDetailPanel panel = (JetRptDetailPanel) detailPanels
							.get(name);
					applyDetailFields(panel, panel.getChildren(),
							((DetailInfo) obj).getDisplayInfos(),
							((DetailInfo) obj).isTileDetail(), styleResult);
					int height = ((DetailInfo) obj).getHeight();
					// The old height is saved under the panel's current position before the new
					// height is set, so restoreHeights can put it back.
					appendMap.put(checkPos(panel), panel.height
							.toUnitString());
					panel.height.setUnitValue(height);
				}
			}
		}
		this.section.dataSet.setObject(targetInfo.getDataSet());
		this.section.dataInherit.set(targetInfo.isInheritDataSet());
		// apply fields and heights of section headers/footers
		Hashtable sectionMap = mapSections(targetInfo, this.section);
		for (Enumeration e = sectionMap.keys(); e.hasMoreElements();) {
			Object info = e.nextElement();
			JetContainable section = (JetContainable) sectionMap.get(info);
			if (section != null) {
				int height = 0;
				if (info instanceof HeaderInfo) {
					// A header type of 0 goes through applyGroupFields, which matches related
					// components; any other type compares fields by instance name in
					// applyHeaderFields.
					if (((HeaderInfo) info).getHeaderType() == 0)
						applyGroupFields(section,
								((HeaderInfo) info).getDisplayInfos(),
								styleResult);
					else
						applyHeaderFields(section, section.getChildren(),
								((HeaderInfo) info).getDisplayInfos(),
								styleResult);
					height = ((HeaderInfo) info).getHeight();
				} else if (info instanceof FooterInfo) {
					if (((FooterInfo) info).getFooterType() == 0)
						applyGroupFields(section,
								((FooterInfo) info).getDisplayInfos(),
								styleResult);
					else
						applyHeaderFields(section, section.getChildren(),
								((FooterInfo) info).getDisplayInfos(),
								styleResult);
					height = ((FooterInfo) info).getHeight();
				}
				// A height of zero or less leaves the band's height unchanged and records nothing
				// for it.
				if (section instanceof JRObjectTemplate && height > 0) {
					appendMap.put(checkPos((JetRptObject) section),
							((JRObjectTemplate) section).height
									.toUnitString());
					((JRObjectTemplate) section).height
							.setUnitValue(height);
				}
			}
		}

		// Applies the gathered deletions, additions and replacements to the tree and keeps
		// position-based records of them for undo.
		lastResult = mergeResult(styleResult);
		Vector replaceVector = new Vector(0);
		Vector addedIndices = lastResult.getAddedObjPos();
		Vector replacedObjects = lastResult.getReplacedObjects();
		// With no added positions sizeAdded stays -1 and the loop is skipped. Otherwise each added
		// object that is not also in the replaced list gets the section's style; a null replaced
		// list lets every added object through.
		int sizeAdded = -1;
		if (addedIndices != null)
			sizeAdded = addedIndices.size();
		for (int i = 0; i < sizeAdded; i++) {
			JetRptObject obj = getObjAtPos(rootObject, (int[]) addedIndices.get(i));
			if (replacedObjects != null && !replacedObjects.contains(obj)
					|| replacedObjects == null)
				replaceVector.add(obj);
		}
		applyStyleTo( this.section,replaceVector);
		applyStyleToSection();
	}

	private void applyStyleToSection() {
		// If the style lookup throws, the exception is logged and the empty table is used, so
		// nothing is recorded or changed.
		Hashtable propertiesTable = new Hashtable(0);
		try{
			propertiesTable = getStyleProps(JetRptReport.getReport(section),section, targetInfo.getStyle(), targetInfo.isStyleInherit() , false);
		}catch(JCSSException e){
			JRLog.trace(6, e);
		}
		// Current values are captured before setProperties overwrites them; applyProperties
		// restores them on undo.
		collectProperties(propertiesTable);
		ObjectLogicFactory.getViewLogic().setProperties(section,propertiesTable, true); 
		
	}

	/**
	 * Each property in the table belongs to a report object. Its current value string is stored
	 * under that owner's position, so the value can be found again after the tree has been
	 * rearranged.
	 */
	private void collectProperties(Hashtable propertiesTable) {
		Enumeration e = propertiesTable.keys();
		propertyMap = new Hashtable(0);
		while (e.hasMoreElements()) {
			JetProperty property = (JetProperty) e.nextElement();
			JetObject object = property.getParent();
			Hashtable propertyHT = (Hashtable) propertyMap.get(object);
			if (propertyHT == null) {
				propertyHT = new Hashtable(0);
				propertyMap.put(checkPos((JetRptObject) object), propertyHT);
			}
			propertyHT.put(property, property.toUnitString());
		}
	}
	
	/**
	 * Each saved position is resolved from rootObject, and each saved property is looked up by
	 * name on the object found there. The saved table of old value strings is then passed back to
	 * setProperties on the section.
	 */
	private void applyProperties() {
		Enumeration e = propertyMap.keys();
		while (e.hasMoreElements()) {
			int[] pos = (int[]) e.nextElement();
			Hashtable propertyHT = (Hashtable) propertyMap.get(pos);	
			if(rootObject != null){
				JetRptObject object = getObjAtPos(rootObject, pos);
				for (Enumeration e2 = propertyHT.keys(); e2.hasMoreElements();) {
					object.nameToProperty(((JetProperty)e2.nextElement()).getName());
				}
			}			
			ObjectLogicFactory.getViewLogic().setProperties(section,propertyHT, true);
		}
	}

	/**
	 * The loop index counts detail panels even though they are skipped, so row info i is paired
	 * with section i. For example, sections [Header, Detail, Footer] and rows [r0, r1, r2] give
	 * Header→r0 and Footer→r2. Pairing stops once the row infos run out.
	 */
	private Hashtable mapSections(SectionObjectInfo docInfo,
			JetRptSectionObject sectionObject) {
		Hashtable sectionMap = new Hashtable(0);
		Vector vRow = docInfo.getRowInfo();
		Vector sections = sectionObject.getSections();
		for (int i = 0; i < sections.size(); i++) {
			JetRptSection section = (JetRptSection) sections.get(i);
			if (section instanceof JetRptDetailPanel)
				continue;
			if (i >= vRow.size())
				break;
			sectionMap.put(vRow.get(i), section);
		}
		return sectionMap;
	}

	/**
	 * Returns null for a null result. Deletions are applied first, then additions, then
	 * replacements. Each step records positions in the output so restoreFormat can reverse it.
	 */
	private ActionResult mergeResult(ActionResult result) {
		ActionResult output = null;
		if (result == null)
			return output;
		output = new ActionResult();
		Vector deletedObjects = result.getDeletedObjects();
		for (int i = 0; i < deletedObjects.size(); i++) {
			JetRptObject obj = (JetRptObject) deletedObjects.get(i);
			// The object's position and its parent's position are read before removal.
			// deleteObjMap stores object→position and position→parent position, which lets undo
			// reinsert the object at the same index.
			int[] parentIndex = checkPos((JetRptObject) obj.getParent());
			int[] index = checkPos(obj);
			output.putDeleteObjMap(obj, index);
			output.putDeleteObjMap(index, parentIndex);
			output.addDeletedObjects(obj);
			basicComponentLogic.remove(obj);
		}

		Hashtable addedObjects = result.getAddedObjects();
		Enumeration e = addedObjects.keys();
		while (e.hasMoreElements()) {
			JetContainable parent = (JetContainable) e.nextElement();
			Hashtable table = (Hashtable) addedObjects.get(parent);
			for (Enumeration ee = table.keys(); ee.hasMoreElements();) {
				JetRptObject added = (JetRptObject) ee.nextElement();
				int index = ((Integer) table.get(added)).intValue();
				// An index past the parent's current child count is replaced by -1 instead of
				// being passed as is.
				basicComponentLogic.add(parent, added,
						index > parent.getChildren().size() ? -1 : index);
			}
			// Positions are read in a second pass, after every addition to this parent, so they
			// reflect the final order of siblings.
			for (Enumeration ee = table.keys(); ee.hasMoreElements();) {
				JetRptObject added = (JetRptObject) ee.nextElement();
				output.addAddedObjPos(checkPos(added));
			}
		}

		// Each old field is swapped for a new field built from its info, at the same index. The
		// stored position of the new field lets undo swap the old one back.
		Hashtable replacingObjectsMap = result.getReplacingObjectsMap();
		if (replacingObjectsMap != null) {
			e = replacingObjectsMap.keys();
			while (e.hasMoreElements()) {
				JetRptField obj = (JetRptField) e.nextElement();
				JetContainable parent = obj.getParent();
				DisplayFieldInfo info = (DisplayFieldInfo) replacingObjectsMap
						.get(obj);
				int index = parent.getChildren().indexOf(obj);
				JetRptField objNew = ObjectLogicFactory.getSectionObjectLogic()
						.createField(info);
				basicComponentLogic.remove(obj);
				basicComponentLogic.add(parent, objNew, index);
				output.putReplacingObjectsMap(obj, checkPos(objNew));
			}
		}

		// Fields in this map were already edited in place, so only their original infos are
		// carried over for undo.
		Hashtable replacedObjectsMap = result.getReplacedObjectsMap();
		if (replacedObjectsMap != null) {
			e = replacedObjectsMap.keys();
			while (e.hasMoreElements()) {
				JetRptField obj = (JetRptField) e.nextElement();
				DisplayFieldInfo orgInfo = (DisplayFieldInfo) replacedObjectsMap
						.get(obj);
				output.putReplacedObjectsMap(obj, orgInfo);
			}
		}

		Vector replacedObjects = result.getReplacedObjects();
		for (int i = 0; i < replacedObjects.size(); i++) {
			output
					.addReplacedObjects((JetRptObject) replacedObjects.get(i));
		}
		return output;
	}

	/**
	 * Walks the tree depth-first. Non-parallel detail panels are recorded by instance name and not
	 * descended into. Every other child, including parallel detail panels, is searched
	 * recursively. A later panel with the same instance name replaces an earlier one.
	 */
	private void collectDetailPanels(JetRptObject parent, Hashtable detailPanels) {
		Vector v = parent.getChildren();
		for (int i = 0; (v != null) && (i < v.size()); i++) {
			JetRptObject obj = (JetRptObject) v.get(i);
			if ((obj instanceof JetRptDetailPanel) && (!(obj instanceof JetRptParallelDetailPanel)))
				detailPanels.put(((JetRptDetailPanel) obj)
						.getInstName(), obj);
			else
				collectDetailPanels(obj, detailPanels);
		}
	}

	/**
	 * Decides what happens to each existing field from each info's status. Added fields are
	 * queued. Replaced DB or parameter fields are queued for swapping when their SQL type changed,
	 * and are otherwise edited in place. Replaced text fields are handled only in tiled details.
	 * Other fields are resized or queued for deletion. At the end, any original DB or parameter
	 * field not named by an info is deleted as well.
	 */
	private void applyDetailFields(JetContainable detailPanel, Vector fields,
			Vector newFieldInfos, boolean isTile, ActionResult actionResult) {
		DataSet dataSet = ReportTools.getDataSet((JetRptObject)detailPanel);
		Hashtable originalFields = indexByInstName(fields);
		if ((fields == null) || (newFieldInfos == null))
			return;
		Vector v = new Vector(newFieldInfos.size());
		for (int i = 0; i < newFieldInfos.size(); i++) {
			DisplayFieldInfo info = (DisplayFieldInfo) newFieldInfos.get(i);
			// Names collected here mark fields as still wanted; the sweep at the end deletes DB
			// and parameter fields missing from this list.
			if (info.getInstName() != null)
				v.add(info.getInstName());
			boolean match = ObjectLogicFactory.getResourceLogic().isDataMatch(
					info, targetInfo.getDataSet());
			if (info.getActionStatus() == DisplayFieldInfo.ACTION_STATUS_ADD) {
				JetRptField field = ObjectLogicFactory.getSectionObjectLogic()
						.createField(info);
				// The info's index i becomes the insertion index that mergeResult later uses.
				actionResult.addAddedObjects(detailPanel, field, i);
			} else if (info.getActionStatus() == DisplayFieldInfo.ACTION_STATUS_REPLACE) {
				if ((info.getFieldType() == SimpleComponentLogic.FIELD_SIMPLE_DBFIELD)
						|| (info.getFieldType() == SimpleComponentLogic.FIELD_SIMPLE_PARAMETERFIELD)) {
					JetRptField oldField = (JetRptField) originalFields
							.get(info.getInstName());
					int type = ObjectLogicFactory.getSectionObjectLogic()
							.getFieldSqlType(dataSet, oldField);
					if (info.getSqlType() != type) // type is converted from
													// original type
						actionResult.putReplacingObjectsMap(oldField, info);
					else {
						DisplayFieldInfo orgInfo = ObjectLogicFactory
								.getSectionObjectLogic().getDisplayFieldInfo(
										oldField, dataSet);
						if (oldField instanceof JetRptDBField) {
							((JetRptDBField) oldField).columnName
									.set(info.getFieldName());
							((JetRptDBField) oldField).displayName
									.set(info.getDisplayName());
							((JetRptDBField) oldField).blColumnName
									.set(info.getBLName());
						} else {
							((JetRptParameterField) oldField).param.set(info
									.getFieldName());
							((JetRptParameterField) oldField).displayName
									.set(info.getDisplayName());
						}
						ObjectLogicFactory.getSectionObjectLogic()
								.setPropertiesFromMap(oldField,
										info.getProperties(), info.getMarks());
						actionResult.putReplacedObjectsMap(oldField, orgInfo);
					}
				} else if (info.getFieldType() == SimpleComponentLogic.FIELD_SIMPLE_TEXTFIELD) {
					// Outside tiled details, text-field replacements are ignored.
					if (isTile) {
						JetRptField field = ObjectLogicFactory
								.getSectionObjectLogic().createField(info);
						JetObject component = basicComponentLogic
								.getRelatedComponentOf(detailPanel, field);
						if (component == null)
							actionResult.addAddedObjects(detailPanel, field, i);
						else {
							DisplayFieldInfo orgInfo = ObjectLogicFactory
									.getSectionObjectLogic()
									.getDisplayFieldInfo(
											(JetRptField) component, dataSet);
							if (component instanceof JetRptTextField) {
								((JetRptTextField) component).displayName
										.set(info.getDisplayName());
								((JetRptTextField) component).text
										.set(info.getDisplayName());
							}
							ObjectLogicFactory.getSectionObjectLogic()
									.setPropertiesFromMap(
											(JetRptField) component,
											info.getProperties(),
											info.getMarks());
							actionResult.putReplacedObjectsMap(component,
									orgInfo);
						}
					}
				}
			} else {
				JetRptField field = (JetRptField) originalFields.get(info
						.getInstName());
				if (field != null) {
					// A field is deleted only when it no longer matches the data set and has no
					// old field name; otherwise it takes the info's size, properties and display
					// name.
					if (!match && (info.getOldFieldName() == null))
						actionResult.addDeletedObjects(field);
					else {
						field.width.setUnitValue(info.getWidth());
						field.height.setUnitValue(info.getHeight());
						ObjectLogicFactory.getSectionObjectLogic()
								.setPropertiesFromMap(field,
										info.getProperties(), info.getMarks());
						field.setDisplayName(info.getDisplayName());
					}
				}
			}
		}
		// Text and other field kinds are never removed by this sweep, only DB and parameter
		// fields.
		for (Enumeration e = originalFields.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			Object obj = originalFields.get(key);
			if (((obj instanceof JetRptDBField) || (obj instanceof JetRptParameterField))
					&& (!v.contains(key)))
				actionResult.addDeletedObjects((JetRptField) obj);
		}
	}

	/**
	 * Works like applyDetailFields, with two differences. For a replacement it compares the info's
	 * own old SQL type instead of asking the section logic. Summary, text and system fields are
	 * never deleted for failing the data match.
	 */
	private void applyHeaderFields(JetContainable detailPanel, Vector fields,
			Vector newFieldInfos, ActionResult actionResult) {
		Hashtable originalFields = indexByInstName(fields);
		if ((fields == null) || (newFieldInfos == null))
			return;
		Vector v = new Vector(newFieldInfos.size());
		for (int i = 0; i < newFieldInfos.size(); i++) {
			DisplayFieldInfo info = (DisplayFieldInfo) newFieldInfos.get(i);
			if ((info.getInstName() != null) && (info.isSummary()))
				v.add(info.getInstName());
			if (info.getInstName() != null)
				v.add(info.getInstName());
			boolean match = ObjectLogicFactory.getResourceLogic().isDataMatch(
					info, targetInfo.getDataSet());
			if (info.getActionStatus() == DisplayFieldInfo.ACTION_STATUS_ADD) {
				JetRptField field = ObjectLogicFactory.getSectionObjectLogic()
						.createField(info);
				actionResult.addAddedObjects(detailPanel, field, i);
			} else if (info.getActionStatus() == DisplayFieldInfo.ACTION_STATUS_REPLACE) {
				if (info.getSqlType() != info.getOldSqlType()) {
					JetRptField oldField = (JetRptField) originalFields
							.get(info.getInstName());
					actionResult.putReplacingObjectsMap(oldField, info);
				} else {
					JetRptField oldField = (JetRptField) originalFields
							.get(info.getInstName());
					DisplayFieldInfo orgInfo = ObjectLogicFactory
							.getSectionObjectLogic().getDisplayFieldInfo(
									oldField,
									ReportTools.getDataSet((JetRptObject)detailPanel));
					if (oldField instanceof JetRptDBField) {
						((JetRptDBField) oldField).columnName.set(info
								.getFieldName());
						((JetRptDBField) oldField).displayName.set(info
								.getDisplayName());
						((JetRptDBField) oldField).blColumnName.set(info
								.getBLName());
					} else {
						((JetRptParameterField) oldField).param
								.set(info.getFieldName());
						((JetRptParameterField) oldField).displayName
								.set(info.getDisplayName());
					}
					ObjectLogicFactory.getSectionObjectLogic()
							.setPropertiesFromMap(oldField,
									info.getProperties(), info.getMarks());
					actionResult.putReplacedObjectsMap(oldField, orgInfo);
				}
			} else {
				JetRptField field = (JetRptField) originalFields.get(info
						.getInstName());
				if (field != null) {
					if (!match && (info.getOldFieldName() == null)
							&& (!info.isSummary())
							&& (info.getFieldType() != SimpleComponentLogic.FIELD_SIMPLE_TEXTFIELD)
							&& (info.getFieldType() != SimpleComponentLogic.FIELD_SIMPLE_SYSTEMFIELD))
						actionResult.addDeletedObjects(field);
					else {
						field.width.setUnitValue(info.getWidth());
						field.height.setUnitValue(info.getHeight());
						ObjectLogicFactory.getSectionObjectLogic()
								.setPropertiesFromMap(field,
										info.getProperties(), info.getMarks());
					}
				}
			}
		}
		for (Enumeration e = originalFields.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			Object obj = originalFields.get(key);
			if (((obj instanceof JetRptDBField) || (obj instanceof JetRptParameterField))
					&& (!v.contains(key)))
				actionResult.addDeletedObjects((JetRptField) obj);
		}
	}

	/**
	 * Only add and replace statuses are handled. Fields are matched through getRelatedComponentOf
	 * instead of by instance name, and nothing is ever deleted here.
	 */
	private void applyGroupFields(JetContainable section, Vector newFieldInfos,
			ActionResult actionResult) {
		DataSet dataSet = ReportTools.getDataSet((JetRptObject)section);
		for (int i = 0; i < newFieldInfos.size(); i++) {
			DisplayFieldInfo info = (DisplayFieldInfo) newFieldInfos.get(i);
			switch (info.getActionStatus()) {
			case DisplayFieldInfo.ACTION_STATUS_ADD: {
				JetRptField field = ObjectLogicFactory.getSectionObjectLogic()
						.createField(info);
				actionResult.addAddedObjects(section, field, i);
				basicComponentLogic.getRelatedComponentOf(section, field);
				break;
			}
			case DisplayFieldInfo.ACTION_STATUS_REPLACE: {
				JetRptField field = ObjectLogicFactory.getSectionObjectLogic()
						.createField(info);
				JetObject component = basicComponentLogic
						.getRelatedComponentOf(section, field);
				// A replacement with no related component already in the band is treated as an
				// addition.
				if (component == null)
					actionResult.addAddedObjects(section, field, i);
				else {
					DisplayFieldInfo orgInfo = ObjectLogicFactory.getSectionObjectLogic()
							.getDisplayFieldInfo((JetRptField)component, dataSet);
					if (field instanceof JetRptDBField) {
						((JetRptDBField) component).columnName.set(info
								.getFieldName());
						((JetRptDBField) component).displayName.set(info
								.getDisplayName());
						((JetRptDBField) component).blColumnName.set(info
								.getBLName());
					} else if (component instanceof JetRptParameterField) {
						((JetRptParameterField) component).param.set(info
								.getFieldName());
						((JetRptParameterField) component).displayName
								.set(info.getDisplayName());
					} else if (component instanceof JetRptTextField) {
						((JetRptTextField) component).displayName.set(info
								.getDisplayName());
						((JetRptTextField) component).text.set(info
								.getDisplayName());
					}
					ObjectLogicFactory.getSectionObjectLogic().setPropertiesFromMap(
							(JetRptField) component, info.getProperties(),
							info.getMarks());
					actionResult.putReplacedObjectsMap(component, orgInfo);
				}
				break;
			}
			}
		}
	}

	/**
	 * Each saved height is written back to the object now at that position. Any failure is printed
	 * and skipped, so the remaining heights are still restored.
	 */
	private void restoreHeights() {
		if(appendMap != null){
			Enumeration e = appendMap.keys();
			while (e.hasMoreElements()) {
				int[] position = (int[]) e.nextElement();
				try {
					JetRptObject obj = getObjAtPos(rootObject, position);
					if(obj instanceof JRObjectTemplate)
						((JRObjectTemplate) obj).height.setUnitValue((String) appendMap.get(position));
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}	
		}
	}

	/**
	 * A null list gives an empty table. When instance names repeat, the last object with that name
	 * wins.
	 */
	private Hashtable indexByInstName(Vector v) {
		if (v == null)
			return new Hashtable(0);
		Hashtable output = new Hashtable(v.size());
		for (int i = 0; i < v.size(); i++) {
			JetRptObject obj = (JetRptObject) v.get(i);
			output.put(obj.getInstName(), obj);
		}
		return output;
	}

	/**
	 * Only the group's header and footer panels are styled; nested groups and detail panels are
	 * left alone.
	 */
	private void applyGroupStyle(JetRptGroupPanel group){
			Vector children = group.getChildren()==null?new Vector():group.getChildren();
			Vector targetVector = new Vector(0);
			for(int i = 0; i < children.size(); i++){
				Object obj = children.elementAt(i);
				if(obj instanceof JetRptGroupHeaderPanel || obj instanceof JetRptGroupFooterPanel)
					targetVector.add(obj);
			}
			applyStyleTo(group, targetVector);
	}
	
	/**
	 * If the object that carries the style inherits it, the children get the parent's style names
	 * and the CSS file name is not checked. Otherwise nothing is applied when the CSS file name is
	 * null, blank or equal to the literal tested here.
	 */
	private void applyStyleTo(JetRptObject container, Vector children){

		JetRptObject obj = container;
		String cssFileName = ObjectLogicFactory.getViewLogic().getCSSFileName(obj);
		JetRptObject applyStyleObj = ObjectLogicFactory.getViewLogic().getApplyStyleObject(obj);
		if(ObjectLogicFactory.getViewLogic().isStyleInherit(applyStyleObj)){
			Vector vec = ObjectLogicFactory.getViewLogic().getStyleNameList((JetRptObject)applyStyleObj.getParent());
			for(int i = 0; i < children.size(); i++)
					ObjectLogicFactory.getViewLogic().applyStyle(children.elementAt(i), vec, true);
			return;	
		}
				
		if(cssFileName == null || cssFileName.trim().length() == 0  || cssFileName.equals("None*.css"))
			return;

		Vector vec = ObjectLogicFactory.getViewLogic().getStyleNameList(applyStyleObj);
		for(int i = 0; i < children.size(); i++)
			ObjectLogicFactory.getViewLogic().applyStyle(children.elementAt(i), vec, true);	
			
	}
	
	/**
	 * Handles nested infos the same way format handles the top level, with one difference: page
	 * markers that enclose a valid page range stay with the parent panel instead of moving into
	 * the new group.
	 */
	private void appendGroup(GroupInfo origGroup, Hashtable groupPanel,
			Hashtable panelMap, JetRptGroupPanel origPanel, Hashtable detailPanels) {
		Vector children = origGroup.getChildren();
		if (children == null)
			return;
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);
			if (obj instanceof GroupInfo) {
				GroupInfo originalGroup = null;
				Object groupPanelTemp = groupPanel.get(obj);
				if(groupPanelTemp instanceof GroupInfo){
					originalGroup = (GroupInfo) groupPanelTemp;
					groupPanelTemp = panelMap.get(groupPanelTemp);
					applyGroupInfo((JetRptGroupPanel) groupPanelTemp,(GroupInfo) obj);
					sectionLogic.addGroupPanel(origPanel, (JetRptGroupPanel) groupPanelTemp, childOffset(origPanel), false);
					groupInfoMap.put(groupPanelTemp, originalGroup);
				}else{
					sectionLogic.addGroupPanel(origPanel, (JetRptGroupPanel) groupPanelTemp, childOffset(origPanel));
					if(((GroupInfo) obj).getActionStatus() != GroupInfo.ACTION_STATUS_REPLACE)
						applyGroupStyle((JetRptGroupPanel) groupPanelTemp);
					applySystemField((JetRptGroupPanel) groupPanelTemp,(GroupInfo) obj);
				}
				    // Move detail panels and page objects outside a valid page range into the group panel
					Vector cachedChildren = origPanel.getChildren();
					for (int m = 0, cnt = cachedChildren.size(), offset = childOffset((JetRptObject) groupPanelTemp); m < cnt;) {
						Object child = cachedChildren.get(m);
						// Skipping advances m without moving anything, so a valid
						// start–breaker–end block stays where it is.
						if (((child instanceof JetRptPageStart) || (child instanceof JetRptPageBreaker) || (child instanceof JetRptPageEnd)) && (isPageRangeValid((JetRptObject) child, m, cachedChildren))) {
							m++;
							continue;
						}
						if (((child instanceof JetRptDetailPanel)
								|| (child instanceof JetRptPageBreaker)
								|| (child instanceof JetRptPageStart)
								|| (child instanceof JetRptPageEnd))) {
							basicComponentLogic
									.remove((JetRptObject) child);
							basicComponentLogic
									.add((JetContainable) groupPanelTemp,
											(JetRptObject) child, offset, false);
							offset++;
							cnt--;
						} else
							m++;
				}
				
				appendGroup((GroupInfo) obj, groupPanel, panelMap,
						(JetRptGroupPanel) groupPanelTemp, detailPanels);
			} else if ((obj instanceof DetailInfo)
					&& !((DetailInfo) obj).isParallel()) {
				String name = ((DetailInfo) obj).getObjectInstName();
				// name must be non-null here, so an info without an instance name changes nothing.
				if ((!((DetailInfo) obj).isParallel()) && (name != null)
						&& (detailPanels.get(name) != null)) {
					JetRptDetailPanel panel = (JetRptDetailPanel) detailPanels
							.get(name);
					applyDetailFields(panel, panel.getChildren(),
							((DetailInfo) obj).getDisplayInfos(),
							((DetailInfo) obj).isTileDetail(), styleResult);
					int height = ((DetailInfo) obj).getHeight();
					appendMap.put(checkPos(panel), panel.height
							.toUnitString());
					panel.height.setUnitValue(height);
				}
			}
		}
	}

	/**
	 * Builds a map from each target GroupInfo, at any depth, to either the matching original
	 * GroupInfo or a newly created panel. The recursion runs for both kinds, so nested groups are
	 * always mapped.
	 */
	private Hashtable buildGroupPanels(Hashtable outputMap, Vector groupInfos,
			Vector originalInfos, DataSet dataSet) {
		if (groupInfos == null)
			return outputMap;
		for (int i = 0; i < groupInfos.size(); i++) {
			Object obj = groupInfos.get(i);
			if (obj instanceof GroupInfo) {
				GroupInfo originalGroup = findMatchingGroup((GroupInfo) obj,
						originalInfos);
				if (originalGroup != null)
					outputMap.put(obj, originalGroup);
				else {
					// The lookup guard keeps an info object that was already mapped from getting a
					// second panel.
					if (outputMap.get(obj) == null) {
						// Removes from the target's own header infos the first system field whose
						// property, looked up by the numeric id, equals the listed enumeration
						// entry. This changes targetInfo before the panel is created from it.
						for(int h = 0; h < ((GroupInfo) obj).getHeaderInfos().size(); h ++){						
							Vector displays = ((HeaderInfo)((GroupInfo) obj).getHeaderInfos().get(h)).getDisplayInfos();
							for (int k = 0; k < displays.size(); k++) {
								DisplayFieldInfo info = (DisplayFieldInfo) displays.get(k);
								String fieldType = (String) info.getProperty(PropertyNameConstant.getNameByID(678));
								if(info.getFieldType() == SimpleComponentLogic.FIELD_SIMPLE_SYSTEMFIELD && fieldType!= null && fieldType.equals(EnumerationConstant.SYSTEM_FIELD_TYPE[9])) {
									displays.remove(k);
									break;
								}
							}					
						}
						JetRptGroupPanel panel = sectionLogic.createGroupPanel(
								(GroupInfo) obj, dataSet);
						sectionLogic.setSystemFieldStyle(panel, sectionLogic.getUsedDataSet(section));
						// remove the first group or detail panel after the headers once per child info
						int k = ((GroupInfo) obj).getHeaderInfos().size();
						// The panel is created with a group or detail panel for each child info.
						// These are removed here because the real nested panels are inserted
						// later. k skips the header bands first.
						for (int m = 0; m < ((GroupInfo) obj).getChildren()
								.size(); m++) {
							Object child = panel.getChildren().get(k);
							while (k < panel.getChildren().size()
									&& !(child instanceof JetRptGroupPanel)
									&& !(child instanceof JetRptDetailPanel)) {
								k++;
								child = panel.getChildren().get(k);
							}
							if (k < panel.getChildren().size())
								basicComponentLogic.remove((JetRptObject) child);
						}
						outputMap.put(obj, panel);
					}
				}
				buildGroupPanels(outputMap, ((GroupInfo) obj).getChildren(),
						originalInfos, dataSet);
			}
		}
		return outputMap;
	}

	/**
	 * Searches the original tree depth-first and returns the first group that isSameGroup accepts,
	 * or null.
	 */
	private GroupInfo findMatchingGroup(GroupInfo info, Vector originalInfos) {
		if (originalInfos == null)
			return null;
		for (int i = 0; i < originalInfos.size(); i++) {
			Object obj = originalInfos.get(i);
			if (obj instanceof GroupInfo) {
				if (isSameGroup((GroupInfo) obj, info))
					return (GroupInfo) obj;
				GroupInfo output = findMatchingGroup(info,
						((GroupInfo) obj).getChildren());
				if (output != null)
					return output;
			}
		}
		return null;
	}

	/**
	 * For each original group info, finds its panel and saves its children under it before
	 * recursing. This way inner panels are detached before the outer one. The panel must exist,
	 * since its children are read without a null check.
	 */
	private Hashtable mapGroupPanels(Hashtable panelMap, Vector groups,
			Vector panels) {
		if (groups == null)
			return panelMap;
		for (int i = 0; i < groups.size(); i++) {
			Object obj = groups.get(i);
			if (obj instanceof GroupInfo) {
				JetRptGroupPanel panel = findGroupPanel((GroupInfo) obj,
						panels);
				panelMap.put(obj, panel);
				Vector newPanels = new Vector(panel.getChildren().size());
				newPanels.addAll(panel.getChildren());
				panelMap.put(panel, newPanels);
				mapGroupPanels(panelMap, ((GroupInfo) obj)
						.getChildren(), panel.getChildren());
				// Walks backward and inserts every moved child at the panel's own index, which
				// keeps their order. For example, with the panel at index 2 and children [H, D1,
				// D2], D2 goes in at 2, then D1 at 2, giving [D1, D2, panel]. The panel itself is
				// removed afterward.
				int idx = panel.getChildren().size() - 1;
				int panelIdx = panel.getIndexInChildren();
				for (; idx >= 0; idx--) {
					Object obj2 = panel.getChildren().get(idx);
					if ((((obj2 instanceof JetRptPageStart)
							|| (obj2 instanceof JetRptPageBreaker) || (obj2 instanceof JetRptPageEnd)) && (isPageRangeValid((JetRptObject) obj2, idx,
							panel.getChildren())))
							|| (!(obj2 instanceof JetRptGroupPanel)
									&& !(obj2 instanceof JetRptDetailPanel)
									&& !(obj2 instanceof JetRptPageBreaker)
									&& !(obj2 instanceof JetRptPageStart)
									&& !(obj2 instanceof JetRptPageEnd))) {
						continue;
					}
					basicComponentLogic.remove((JetObject) obj2);
					basicComponentLogic.add(panel.getParent(),
							(JetObject) obj2, panelIdx, false);
				}
				sectionLogic.removeGroupPanel(panel, false);
			}
		}
		return panelMap;
	}

	/**
	 * Returns the first group panel whose groupBy inspection value equals the info's group field
	 * name, or null if there is none.
	 */
	private JetRptGroupPanel findGroupPanel(GroupInfo info, Vector panels) {
		for (int i = 0; i < panels.size(); i++) {
			Object panel = panels.get(i);
			if ((panel instanceof JetRptGroupPanel) && (info.getGroupFieldName().equals(((JetRptGroupPanel) panel).groupBy.getInspValue())))
				return (JetRptGroupPanel) panel;
		}
		return null;
	}

	/**
	 * Pairs group panels with group infos in order, skipping non-group infos, and recurses into
	 * each pair. For example, panels [H, Ga, D, Gb] and infos [D, ga, gb] give Ga↔ga and Gb↔gb.
	 * This assumes the infos contain at least as many groups as there are panels.
	 */
	private void syncGroups(Vector groupPanels, Vector groupInfos) {
		int index = 0;
		Object groupInfo = null;
		for(int i = 0, size = groupPanels.size(); i<size; i++){
			Object obj = groupPanels.get(i);
			if(obj instanceof JetRptGroupPanel){
				groupInfo = groupInfos.get(index);
				index++;
				while(!(groupInfo instanceof GroupInfo)){
					groupInfo = groupInfos.get(index);
					index++;
				}
				applyGroupInfo((JetRptGroupPanel) obj,(GroupInfo) groupInfo);
				((JetRptGroupPanel)obj).groupBy.set(((GroupInfo) groupInfo).getGroupFieldName());
				syncGroups(((JetRptGroupPanel)obj).getChildren(),((GroupInfo) groupInfo).getChildren());
			}
		}
	}
	
	/**
	 * Copies the info's properties onto the panel, ignoring names the panel does not know. Then it
	 * relabels header and footer bands, sets the group field and system field, and chooses the
	 * grouping mode. Filters and sort keys are replaced last.
	 */
	private void applyGroupInfo(JetRptGroupPanel panel, GroupInfo info) {
		if (info.getProperties() != null) {
			Enumeration e = info.getProperties().keys();
			while (e.hasMoreElements()) {
				String propName = (String) e.nextElement();
				JetProperty reportProperty = panel.nameToProperty(propName);
				if (reportProperty != null) {
					Object obj = info.getProperty(propName);
					String value;
					if (obj instanceof JetProperty)
						value = ((JetProperty) obj).toUnitString();
					else
						value = obj.toString();
					reportProperty.setUnitValue(value);
				}
			}
		}
		String groupPrompt = info.getBLName();
		String groupColumn = info.getGroupFieldName();
		// A null or empty prompt falls back to the column name, so a band label becomes its
		// instance prefix followed by "(Region)" when the column is Region and there is no prompt.
		String groupName = groupPrompt == null || groupPrompt.equals("") ? groupColumn
				: groupPrompt;
		Vector children = panel.getChildren();
		for (int i = children.size(); i-- > 0;) {
			Object obj = children.get(i);
			if (obj instanceof JetRptHeaderPanel) {
				((JetRptHeaderPanel) obj).label.set(((JetRptHeaderPanel) obj)
						.getInstancePrefix()
						+ "(" + groupName + ")");
			} else if (obj instanceof JetRptFooterPanel) {
				((JetRptFooterPanel) obj).label.set(((JetRptFooterPanel) obj)
						.getInstancePrefix()
						+ "(" + groupName + ")");
			}
		}
		panel.groupBy.set(info.getGroupFieldName());
		panel.blColumnName.set(info.getBLName());
		sectionLogic.setSystemFieldStyle(panel, sectionLogic.getUsedDataSet(section));
		applySystemField(panel, info);
		int sortType = info.getSortType();
		String orderStr = GroupConstant.getStringForOrder(sortType);
		if ((sortType == GroupConstant.ORIGINAL)
				|| (sortType == GroupConstant.ASCENDING)
				|| (sortType == GroupConstant.DESCENDING)) {
			panel.groupOrder.set(orderStr);
			panel.groupType.set(0);
			panel.setSpecialFunction(info.getSpecialFunction());
			if (info.getAdvOption() != null) {
				panel.keepOthers.set(info.getAdvOption().isKeepOthers());
				panel.othersName.set(info.getAdvOption().getOtherName());
				if (info.getAdvOption().getSelectType() != null)
					panel.selectType.set(info.getAdvOption().getSelectType());
				// groupType becomes 1 only when selectType is not 0 and N is either a parameter or
				// not -1. For example, selectType 1 with N 5 gives 1, while selectType 1 with N -1
				// leaves it at 0.
				boolean useAll = panel.selectType.intValue() == 0 ? true
						: false;
				panel.selectStartPosition.set(info.getAdvOption()
						.getSelectStartPosition());
				// parameter support
				if (info.getAdvOption().getParameterNameForSelectN() != null) {
					panel.selectN.setChangeByObject(info.getAdvOption()
							.getParameterNameForSelectN());
				} else {
					panel.selectN.setChangeByObject(null);
					panel.selectN.set(info.getAdvOption().getSelectN());
					useAll = !useAll && panel.selectN.get() != -1 ? false : true;
				}
				if (!useAll)
					panel.groupType.set(1);
				panel.specNames.clear();
				panel.specOperators.clear();
				panel.specOpNum.clear();
				panel.specOprands.clear();
			}
		} else if (info.getSpecOption() != null) {
			panel.keepOthers.set(info.getSpecOption().isKeepOthers());
			panel.othersName.set(info.getSpecOption().getOtherName());
			panel.specNames.clear();
			panel.specOperators.clear();
			panel.specOpNum.clear();
			panel.specOprands.clear();
			Vector specs = info.getSpecOption().getSpecifieldDescs();
			boolean useSpec = false;
			// A spec is used only if its operator has a presentation name and it has operands. The
			// operands of all specs are flattened into specOprands, and each spec's count goes
			// into specOpNum. For example, specs with 2 and 1 operands give ["2","1"] and three
			// operands in total.
			for (int i = 0, size = specs.size(); i < size; i++) {
				SpecifieldDesc spec = (SpecifieldDesc) specs.get(i);
				String op = RangGroupBreaker.getPresentationName(spec
						.getOperator());
				Vector operands = spec.getOperands();
				int numOperands = operands.size();
				if ((op != null) && (numOperands > 0)) {
					useSpec = true;
					panel.specNames.add(spec.getGroupName());
					panel.specOperators.add(op);
					panel.specOpNum.add("" + numOperands);
					for (int j = 0; j < numOperands; j++)
						panel.specOprands.add(operands.get(j).toString());
				}
			}
			// Specified grouping resets the top-N selection so it no longer applies to this panel.
			if (useSpec) {
				panel.groupType.set(2);
				panel.selectType.set("");
				panel.selectStartPosition.set(-1);
				// parameter support
				panel.selectN.setChangeByObject(null);
				panel.selectN.set(-1);
			}
		}

		Vector children2 = panel.getChildren();
		// Existing filters are removed back to front so the indexes still to be visited stay
		// valid.
		for (int i = children2.size() - 1; i > -1; i--) {
			if (children2.get(i) instanceof JetRptGroupFilter) {
				basicComponentLogic
						.remove((JetRptGroupFilter) children2
								.get(i));
			}
		}
		Vector filters = info.getGroupFilterInfos();
		int size2 = filters.size();
		for (int i = 0; i < size2; i++) {
			FilterInfo filterInfo = (FilterInfo) filters.get(i);
			JetRptGroupFilter filter = createGroupFilter(filterInfo);
			basicComponentLogic.add(panel, filter);
		}
		panel.sortBy.clear();
		panel.sortOrder.clear();
		panel.branch.clear();
		Vector sortInfos = info.getSortInfos();
		int sortCount = sortInfos == null ? 0 : sortInfos.size();
		if (sortCount > 0) {
			for (int i = 0; i < sortInfos.size(); i++) {
				SortInfo sortInfo = (SortInfo) sortInfos.get(i);
				panel.sortBy.add(sortInfo.getFieldName());
				panel.sortOrder.add(GroupConstant.getStringForOrder(sortInfo
						.getSortType()));
				panel.branch.add(sortInfo.getBranch());
			}
			// Any sort key sets groupType to 1 at the very end, overriding whatever the earlier
			// steps chose.
			panel.groupType.set(1);
		}
	}

	/**
	 * Finds the first system field whose fieldType value is 9 inside the first group header or
	 * footer that contains one. It gives that field the group field's name and properties. When
	 * the group is being replaced, a property named Format (case-insensitive) is skipped, so the
	 * field keeps its current format.
	 */
	private void applySystemField(JetRptGroupPanel panel, GroupInfo info) {
		Vector children = panel.getChildren();
		JetRptSystemField field = null;
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);
			if ((obj instanceof JetRptGroupHeaderPanel)
					|| (obj instanceof JetRptGroupFooterPanel)) {
				Vector subChildren = ((JetContainable) obj).getChildren();
				for (int j = 0; j < subChildren.size(); j++) {
					obj = subChildren.get(j);
					if ((obj instanceof JetRptSystemField)
							&& ((Integer) ((JetRptSystemField) obj).fieldType
									.get()).intValue() == 9) {
						field = (JetRptSystemField) obj;
						break;
					}
				}
				if (field != null) {
					break;
				}
			}
		}
		if (field != null) {
			boolean keepFormat = true;
			if (info.getActionStatus() == GroupInfo.ACTION_STATUS_REPLACE) {
				keepFormat = false;
			}
			field.displayName.set(info.getGroupFieldName());
			if (info.getGroupFieldInfo().getProperties() != null) {
				Enumeration e = info.getGroupFieldInfo().getProperties().keys();
				while (e.hasMoreElements()) {
					String propName = (String) e.nextElement();
					if (!keepFormat && propName.equalsIgnoreCase("Format")) {
						continue;
					}
					JetProperty reportProperty = field
							.nameToProperty(propName);
					if (reportProperty != null) {
						Object obj = info.getGroupFieldInfo().getProperty(propName);
						String value;
						if (obj instanceof JetProperty)
							value = ((JetProperty) obj).toUnitString();
						else
							value = obj.toString();
						reportProperty.setUnitValue(value);
						ObjectLogicFactory.getViewLogic().setProperty(
								field, reportProperty);
					}
				}
			}
		}
	}

	/**
	 * Copies every part of the filter info into a new editable group filter; no value is checked
	 * or changed.
	 */
	private JetRptGroupFilter createGroupFilter(FilterInfo filterInfo) {
		boolean not = filterInfo.isNot();
		String dbField = filterInfo.getFieldName1();
		String exp1 = filterInfo.getFieldName2();
		String func = filterInfo.getFunction();
		String more = filterInfo.getMore();
		String oper = filterInfo.getOperator();
		String exp2 = filterInfo.getValue();
		JetRptGroupFilter filter = new JetRptGroupFilter();
		filter.setEditable();
		filter.not.set(not);
		filter.dbField.set(dbField);
		filter.exp1.set(exp1);
		filter.oper.set(oper);
		filter.exp2.set(exp2);
		filter.func.set(func);
		filter.more.set(more);
		return filter;
	}

	/**
	 * g1 is the original group and g2 the target. A replaced target matches when its old field
	 * name equals g1's field and the special functions agree. An added target never matches.
	 * Otherwise the field names and functions must be equal.
	 */
	private boolean isSameGroup(GroupInfo g1, GroupInfo g2) {
		if ((g2.getActionStatus() == GroupInfo.ACTION_STATUS_REPLACE)
				&& (g2.getGroupFieldInfo().getOldFieldName() != null)
				&& (g2.getGroupFieldInfo().getOldFieldName().equals(g1
						.getGroupFieldName()))
				&& sameFunction(g1.getSpecialFunction(), g2
						.getSpecialFunction()))
			return true;
		if (g2.getActionStatus() == GroupInfo.ACTION_STATUS_ADD)
			return false;
		if (!g1.getGroupFieldName().equals(g2.getGroupFieldName()))
			return false;
		if (!sameFunction(g1.getSpecialFunction(), g2.getSpecialFunction()))
			return false;
		return true;
	}

	/**
	 * Two null functions count as equal; a single null never equals a non-null function.
	 */
	private boolean sameFunction(SpecialFunction f1, SpecialFunction f2) {
		if (f1 == f2)
			return true;
		if ((f1 == null) || (f2 == null))
			return false;
		return f1.equals(f2);
	}

	/**
	 * Reverses an edit. It restores properties and heights first, then removes added objects,
	 * reinserts deleted ones and undoes replacements. Finally it dismantles the rebuilt groups and
	 * puts back the saved panels, and then the data set settings.
	 */
	private void restoreFormat() {
		applyProperties();
		restoreHeights();
		
		Vector vec = lastResult == null ? null : lastResult.getAddedObjPos();
		if(vec != null){
			Vector addedObjs = new Vector(0);
			// All positions are resolved before anything is removed, so earlier removals cannot
			// shift positions that have not been looked up yet.
			for(int i = 0; i < vec.size(); i++){
				int[] pos = (int[])vec.get(i);
				addedObjs.add(getObjAtPos(rootObject, pos));
			}
			for(int i = addedObjs.size()-1; i>=0; i--){
				basicComponentLogic.remove((JetRptObject)addedObjs.get(i));
			}				
		}
		Vector deletedObjects = lastResult == null ? null : lastResult.getDeletedObjects();
		Hashtable deleteMap = lastResult == null ? null : lastResult.getDeleteObjMap();
		if(deletedObjects != null){
			// Reinserts in reverse order of deletion, because each position was recorded after the
			// earlier deletions. For example, if siblings A(0) and B(1) are deleted A first, both
			// are recorded at 0; inserting B at 0 and then A at 0 restores [A, B].
			for(int i = deletedObjects.size()-1; i>=0; i--){
				JetRptObject obj = (JetRptObject)deletedObjects.get(i);	
				int objPos[] = (int[])deleteMap.get(obj);
				int parPos[] = (int[])deleteMap.get(objPos);
				JetRptObject par = getObjAtPos(rootObject, parPos);
				int index = -1;
				if(objPos.length > 0){
					index = objPos[objPos.length-1];
				}
				basicComponentLogic.add((JetContainable)par, obj, index > ((JetContainable)par).getChildren().size() ? -1 : index);
			}			
		}
		applyResult(lastResult);
		
		JetRptSectionPagePanel page = this.section.getPage();
		if(targetInfo.getDataSet().isHDS()){
			syncGroups(page.getChildren(), originalInfo.getChildren());
			return;
		}
		Vector panels = (Vector) panelMap.get(this.section);

		Vector pageChildren = this.section.getPage().getChildren();
		// Clears the page of detail panels, page markers and group panels, emptying each group of
		// its nested panels first. j advances only past objects that stay.
		for (int j = 0; j < pageChildren.size();) {
			JetRptObject obj = (JetRptObject) pageChildren.get(j);
			if (obj instanceof JetRptDetailPanel)
				sectionLogic.removeDetailPanel((JetRptDetailPanel) obj);
			else if (obj instanceof JetRptGroupPanel) {
				Vector children = ((JetRptGroupPanel) obj).getChildren();
				for (int i = children.size() - 1; i >= 0; i--) {
					Object child = children.get(i);
					if ((child instanceof JetRptGroupPanel)
							|| (child instanceof JetRptDetailPanel)
							|| (child instanceof JetRptPageBreaker)
							|| (child instanceof JetRptPageStart)
							|| (child instanceof JetRptPageEnd))
						basicComponentLogic.remove((JetObject) child);
				}
				sectionLogic.removeGroupPanel((JetRptGroupPanel) obj, true);
			} else if ((obj instanceof JetRptPageBreaker)
					|| (obj instanceof JetRptPageStart) || (obj instanceof JetRptPageEnd))
				basicComponentLogic.remove(obj);
			else
				j++;
		}
		// Puts the page's saved children back after the leading bands. Each saved group panel is
		// first stripped of nested detail and group panels, then re-added. It gets its original
		// settings back and is refilled from panelMap by restoreGroupPanel.
		for (int i = 0; i < panels.size(); i++) {
			JetRptObject obj = (JetRptObject) panels.get(i);
			if ((obj instanceof JetRptDetailPanel)
					|| (obj instanceof JetRptPageBreaker)
					|| (obj instanceof JetRptPageStart)
					|| (obj instanceof JetRptPageEnd)) {
				basicComponentLogic.add(this.section.getPage(), obj,
						childOffset(this.section.getPage()));
			} else if (obj instanceof JetRptGroupPanel) {
				Vector subPanels = ((JetRptGroupPanel) obj).getChildren();
				for (int j = 0; j < subPanels.size();) {
					JetRptObject panel = (JetRptObject) subPanels.get(j);
					if ((panel instanceof JetRptDetailPanel)
							|| (panel instanceof JetRptGroupPanel))
						subPanels.remove(panel);
					else
						j++;
				}
				basicComponentLogic.add(this.section.getPage(),
						(JetRptGroupPanel) obj, childOffset(this.section
								.getPage()));
				GroupInfo childInfo = findGroupInfo((JetRptGroupPanel) obj,
								originalInfo.getChildren());
				if (childInfo == null)
					childInfo = (GroupInfo) groupInfoMap.get(obj);
				if (childInfo != null)
					applyGroupInfo((JetRptGroupPanel) obj, childInfo);
				restoreGroupPanel(obj, (Vector) panelMap
						.get(obj));
			}
		}
		this.section.dataSet.setObject(originalInfo.getDataSet());
		this.section.dataInherit.set(originalInfo.isInheritDataSet());
	}

	/**
	 * Fields that were edited in place get their original info back. For each swapped pair, the
	 * object now at the stored position is removed and the map key is inserted at that position's
	 * last index.
	 */
	private void applyResult(ActionResult result) {
		if(result == null) return;
		Hashtable replacedMap = result == null ? null : result.getReplacedObjectsMap();
		if(replacedMap != null){
			Enumeration e = replacedMap.keys();
			while(e.hasMoreElements()){
				JetRptField field = (JetRptField)e.nextElement();
				DisplayFieldInfo info = (DisplayFieldInfo)replacedMap.get(field);
				ObjectLogicFactory.getSectionObjectLogic()
				.setPropertiesFromMap(field, info.getProperties(),
						info.getMarks());
				if ((field instanceof JetRptDBField)
						|| (field instanceof JetRptParameterField)) {
					if (field instanceof JetRptDBField) {
						((JetRptDBField) field).columnName.set(info.getFieldName());
						((JetRptDBField) field).displayName.set(info.getDisplayName());
						((JetRptDBField) field).blColumnName.set(info.getBLName());
					} else {
						((JetRptParameterField) field).param.set(info
								.getFieldName());
						((JetRptParameterField) field).displayName.set(info
								.getDisplayName());
					}
				} else if (field instanceof JetRptTextField) {
					((JetRptTextField) field).displayName.set(info.getDisplayName());
					((JetRptTextField) field).text.set(info.getDisplayName());
				}				
			}
		}
		
		Hashtable replacingMap = result == null ? null : result.getReplacingObjectsMap();
		if(replacingMap != null){
			Enumeration e = replacingMap.keys();
			while(e.hasMoreElements()){
				JetRptField fieldNew = (JetRptField)e.nextElement();
				int pos[] = (int[])replacingMap.get(fieldNew);
				JetRptField fieldOld = (JetRptField)getObjAtPos(rootObject, pos);
				int index = -1;
				if(pos.length > 0){
					index = pos[pos.length -1];
				}				
				JetContainable parent = fieldOld.getParent();
				basicComponentLogic.remove(fieldOld);
				basicComponentLogic.add(parent, fieldNew, index);	
			}
		}		
	}

	private void restoreGroupPanel(JetRptObject groupPanel, Vector panels) {
		Vector subPanels = ((JetRptGroupPanel) groupPanel).getChildren();
		// every current child is removed, page breakers and page starts as well
		for (int j = 0; j < subPanels.size();) {
			JetRptObject obj = (JetRptObject) subPanels.get(j);
			if (obj instanceof JetRptDetailPanel)
				sectionLogic.removeDetailPanel((JetRptDetailPanel) obj);
			else if (obj instanceof JetRptGroupPanel)
				sectionLogic.removeGroupPanel((JetRptGroupPanel) obj, true);
			else
				basicComponentLogic.remove(obj);
		}
		// Saved children are appended in their saved order. Nested groups get their original
		// settings back and are rebuilt recursively from panelMap.
		for (int i = 0; i < panels.size(); i++) {
			JetRptObject obj = (JetRptObject) panels.get(i);
			if (obj instanceof JetRptDetailPanel)
				sectionLogic.addDetailPanel((JetRptGroupPanel) groupPanel,
						(JetRptDetailPanel) obj, -1, false);
			else if (obj instanceof JetRptGroupPanel) {
				Vector subPanels2 = ((JetRptGroupPanel) obj)
						.getChildren();
				for (int j = 0; j < subPanels2.size();) {
					JetRptObject panel = (JetRptObject) subPanels2.get(j);
					if ((panel instanceof JetRptDetailPanel)
							|| (panel instanceof JetRptGroupPanel))
						subPanels2.remove(panel);
					else
						j++;
				}
				sectionLogic.addGroupPanel(
						(JetRptGroupPanel) groupPanel,
						(JetRptGroupPanel) obj, -1, false);
				GroupInfo childInfo = findGroupInfo((JetRptGroupPanel) obj,
								originalInfo.getChildren());
				if (childInfo == null)
					childInfo = (GroupInfo) groupInfoMap.get(obj);
				if (childInfo != null)
					applyGroupInfo((JetRptGroupPanel) obj, childInfo);
				restoreGroupPanel(obj, (Vector) panelMap
						.get(obj));
			} else {
				basicComponentLogic.add((JetContainable) groupPanel,
						obj, -1, false);
			}
		}
	}

	/**
	 * Searches the group tree depth-first and returns the first info whose group field name equals
	 * the panel's groupBy unit string and whose special function matches.
	 */
	private GroupInfo findGroupInfo(JetRptGroupPanel panel, Vector groups) {
		if (groups == null)
			return null;
		for (int i = 0; i < groups.size(); i++) {
			Object obj = groups.get(i);
			if (obj instanceof GroupInfo) {
				if (matchesGroup((GroupInfo) obj, panel)) {
					return (GroupInfo) obj;
				}
				GroupInfo childInfo = findGroupInfo(panel, ((GroupInfo) obj)
						.getChildren());
				if (childInfo != null)
					return childInfo;
			}
		}
		return null;
	}

	private boolean matchesGroup(GroupInfo info, JetRptGroupPanel panel) {
		String groupField = panel.groupBy.toUnitString();
		if (!info.getGroupFieldName().equals(groupField))
			return false;
		if (!sameFunction(info.getSpecialFunction(), panel
				.getSpecialFunction()))
			return false;
		return true;
	}

	/**
	 * Returns the index just past the leading block: one page start, then header panels, then
	 * detail panels, then one page end. For example, [PageStart, H, D1, D2, G] gives 4, and an
	 * empty list gives 0.
	 */
	private int childOffset(JetRptObject par) {
		Vector children = par.getChildren();
		int offset = 0, count = children.size();
		if (offset < count && children.get(offset) instanceof JetRptPageStart) {
			offset++;
		}
		while (offset < count && children.get(offset) instanceof JetRptHeaderPanel) {
			offset++;
		}
		while (offset < count && children.get(offset) instanceof JetRptDetailPanel) {
			offset++;
		}
		if(offset < count && children.get(offset) instanceof JetRptPageEnd) {
			offset++;
		}
		if (offset > 0) {
			return offset;
		}
		return 0;
	}
	
	/**
	 * A page start is valid if a page end follows it with no group or detail panel in between. A
	 * page end needs such a page start before it, and a breaker needs both. A start with nothing
	 * after it, an end at index 0, and a breaker with nothing after it fall through to true. For
	 * example, [PS, Text, PE] is valid, while [PS, D, PE] is not.
	 */
	private boolean isPageRangeValid(JetRptObject object, int index, Vector container) {
		if(object instanceof JetRptPageStart) {
			int next = index + 1;
			if(next < container.size()) {
				Object obj = container.get(next);
				while(!(obj instanceof JetRptPageEnd)) {
					if(obj instanceof JetRptGroupPanel || obj instanceof JetRptDetailPanel)
						return false;
					next++;
					if(next >= container.size())
						break;
					obj = container.get(next);
				}
				if(next == container.size())
					return false;
				return true;
			}
		} else if(object instanceof JetRptPageEnd) {
			int prev = index - 1;
			if(prev >= 0) {
				Object obj = container.get(prev);
				while(!(obj instanceof JetRptPageStart)) {
					if(obj instanceof JetRptGroupPanel || obj instanceof JetRptDetailPanel)
						return false;
					prev--;
					if(prev < 0)
						break;
					obj = container.get(prev);
				}
				if(prev < 0)
					return false;
				return true;
			}
		} else if(object instanceof JetRptPageBreaker) {
			int prev = index - 1;
			if(prev >= 0) {
				Object obj = container.get(prev);
				while(!(obj instanceof JetRptPageStart)) {
					if(obj instanceof JetRptGroupPanel || obj instanceof JetRptDetailPanel)
						return false;
					prev--;
					if(prev < 0)
						break;
					obj = container.get(prev);
				}
				if(prev < 0)
					return false;
			}
			int next = index + 1;
			if(next < container.size()) {
				Object obj = container.get(next);
				while(!(obj instanceof JetRptPageEnd)) {
					if(obj instanceof JetRptGroupPanel || obj instanceof JetRptDetailPanel)
						return false;
					next++;
					if(next >= container.size())
						break;
					obj = container.get(next);
				}
				if(next == container.size())
					return false;
				return true;
			}
		}
		return true;
	}
}
