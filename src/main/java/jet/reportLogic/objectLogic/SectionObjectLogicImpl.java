package jet.reportLogic.objectLogic;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.controls.JetColumnName;
import jet.controls.JetColumnable;
import jet.controls.JetContainable;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.groupengine.GroupConstant;
import jet.dataengine.groupengine.RangGroupBreaker;
import jet.naming.EnumerationConstant;
import jet.report.JRObjectTemplate;
import jet.report.JRUnSupportedSpecialTypeException;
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
import jet.report.JetRptParallelDetailPanel;
import jet.report.JetRptParallelGroupPanel;
import jet.report.JetRptParameterField;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionFooter;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPageFooter;
import jet.report.JetRptSectionPageHeader;
import jet.report.JetRptSectionPagePanel;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.variable.JetConstantExpression;
import jet.report.filter.variable.JetReferenceExpression;
import jet.reportLogic.objectInfo.AdvanceOption;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.FilterInfo;
import jet.reportLogic.objectInfo.FooterInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.PageInfo;
import jet.reportLogic.objectInfo.SectionObjectInfo;
import jet.reportLogic.objectInfo.SortInfo;
import jet.reportLogic.objectInfo.SpecifieldDesc;
import jet.reportLogic.objectInfo.SpecifieldOption;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;

/**
 * Builds on DataContainerLogicImpl, from which it takes basicComponentLogic, simpleComponentLogic,
 * getDataContainer, getUsedDataSet and the filter-expression helpers. The private setters at the
 * end of the class skip any property whose getParent() is null, so a property that is not attached
 * to an object is left unchanged without an error.
 */
class SectionObjectLogicImpl extends DataContainerLogicImpl implements SectionObjectLogic {

	/**
	 * Creates an editable section object with an editable page panel as its only child. The page
	 * goes in straight away because every later step (page settings, page headers and footers,
	 * groups and details) reaches the section's body through getPage().
	 */
	public JetRptSectionObject createSectionObject() {

		JetRptSectionObject newReptSectionObject;
		newReptSectionObject = new JetRptSectionObject();
		newReptSectionObject.setEditable();

		JetRptSectionPagePanel newRptSectionPagePanel =
			new JetRptSectionPagePanel();
		newRptSectionPagePanel.setEditable();

		basicComponentLogic.add(newReptSectionObject, newRptSectionPagePanel);

		return newReptSectionObject;
	}

	/**
	 * Builds a complete section from a description. The steps run in this order: orientation
	 * flags, sort, select options, dataset, filter, section headers, page settings, page headers,
	 * body children, page footers, section footers, style. Page headers are added to the page
	 * before groups and details, and page footers after them. Page header and page footer vectors
	 * are used with no null check, so the info has to supply them even when they are empty.
	 */
	public JetRptSectionObject createSectionObject(SectionObjectInfo info) {
		JetRptSectionObject newReptSectionObject = createSectionObject();

		// The width and height edit flags swap with orientation. Horizontal gives width flag 0 and
		// height flag 2; vertical gives width 2 and height 0.
		if (info.isHorizontal()) {
			newReptSectionObject.width.setEditFlag(0);
			newReptSectionObject.height.setEditFlag(2);
		} else {
			newReptSectionObject.width.setEditFlag(2);
			newReptSectionObject.height.setEditFlag(0);
		}
		// The boolean goes in as the text "true" or "false". setProperty then converts it
		// according to the property's class.
		setProperty(
			newReptSectionObject.horizontal,
			"" + info.isHorizontal());

		AdvanceOption advOption = info.getAdvOption();
		Vector sortInfos = info.getSortInfos();
		int sortInfosSize = sortInfos == null ? 0 : sortInfos.size();
		// Each sort entry appends one value to each of three vectors, sortBy, sortOrder and
		// branch, at the same index. createSectionSortInfos reads the vectors back by that shared
		// index. A null branch is still appended, which keeps the three vectors aligned.
		if (sortInfosSize > 0) {
			for (int i = 0; i < sortInfosSize; i++) {
				SortInfo sortInfo = (SortInfo) sortInfos.get(i);
				addValue(newReptSectionObject.sortBy, sortInfo.getFieldName());
				String order =
					GroupConstant.getStringForOrder(sortInfo.getSortType());
				addValue(newReptSectionObject.sortOrder, order);
				String branch = sortInfo.getBranch();
				addValue(newReptSectionObject.branch, branch);
			}
		}

		applySelectOption(newReptSectionObject, advOption);

		JetRptDataSet dataset = info.getDataSet();
		// The same dataset is handed to createGroupPanel below as the context for styling
		// group-name fields.
		newReptSectionObject.dataSet.setObject(dataset);

		IExpression filterExpr = info.getFilter();
		// With no filter, the section's existing filter is left as it is.
		if (filterExpr != null) {
			this.setIExpression(newReptSectionObject, filterExpr);
		}

		Vector headerInfos = info.getHeaderInfos();
		if (null != headerInfos) {
			int headerSize = headerInfos.size();
			for (int i = 0; i < headerSize; ++i) {
				HeaderInfo itr = (HeaderInfo) headerInfos.get(i);
				JetRptSectionHeader header = createSectionHeader(itr);
				addSectionHeader(newReptSectionObject, header, -1);
			}
		}

		PageInfo pageInfo = info.getPageInfo();
		JetRptSectionPagePanel page = newReptSectionObject.getPage();
		// Page layout is copied only when both the description and the page panel exist. Type and
		// orientation are parsed from text, and sizes and margins are set as unit integers.
		if (pageInfo != null && page != null) {
			setEnumerationText(page.pageType, pageInfo.getPageType());
			setEnumerationText(page.pageOrient, pageInfo.getOrientation());
			setUnitInt(page.height, pageInfo.getHeight());
			setUnitInt(page.width, pageInfo.getWidth());
			setUnitInt(page.leftmargin, pageInfo.getLeftMargin());
			setUnitInt(page.rightmargin, pageInfo.getRightMargin());
			setUnitInt(page.topmargin, pageInfo.getTopMargin());
			setUnitInt(page.bottommargin, pageInfo.getBottomMargin());
		}

		Vector pageHeaderInfos = info.getPageHeaderInfos();
		int pageHeaderSize = pageHeaderInfos.size();
		for (int i = 0; i < pageHeaderSize; ++i) {
			HeaderInfo itr = (HeaderInfo) pageHeaderInfos.get(i);
			JetRptSectionPageHeader header = createPageHeader(itr);
			basicComponentLogic.add(newReptSectionObject.getPage(), header);
		}

		Vector children = info.getChildren();
		// Only GroupInfo and DetailInfo children create panels; anything else in the vector is
		// ignored. A null children vector is treated as empty.
		for (int i = 0; children != null && i < children.size(); ++i) {
			Object obj = children.get(i);
			if (obj instanceof GroupInfo) {
				JetRptGroupPanel gPanel =
					createGroupPanel((GroupInfo) obj, dataset);
				addGroupPanel(newReptSectionObject, gPanel, -1);
				// After each top-level group is added, its group-name field is styled again
				// against the section dataset. setSystemFieldStyle reads the group's header, so
				// each top-level GroupInfo has to produce a header panel.
				setSystemFieldStyle(gPanel, (DataSet) info.getDataSet());
			} else if (obj instanceof DetailInfo) {
				JetRptDetailPanel dPanel =
					createDetailPanel((DetailInfo) obj);
				addDetailPanel(newReptSectionObject, dPanel, -1);
			}
		}

		Vector pageFooterInfos = info.getPageFooterInfos();
		int pageFooterSize = pageFooterInfos.size();
		for (int i = 0; i < pageFooterSize; ++i) {
			FooterInfo itr = (FooterInfo) pageFooterInfos.get(i);
			JetRptSectionPageFooter footer = createPageFooter(itr);
			basicComponentLogic.add(newReptSectionObject.getPage(), footer);
		}

		Vector footerInfos = info.getFooterInfos();
		if (footerInfos != null) {
			int footerSize = footerInfos.size();
			for (int i = 0; i < footerSize; ++i) {
				FooterInfo itr = (FooterInfo) footerInfos.get(i);
				JetRptSectionFooter footer = createSectionFooter(itr);
				addSectionFooter(newReptSectionObject, footer, -1);
			}
		}
		newReptSectionObject.styleInherit.set(info.isStyleInherit());
		String styleFile = info.getStyle();
		// How the style file is chosen. A non-blank name that does not contain "None*.css" is
		// stored as given, for example "blue.css". A null name, or a non-blank name containing
		// "None*.css", stores "None*.css". An empty or whitespace-only name matches neither branch
		// and leaves the default in place.
		if (styleFile != null
			&& styleFile.trim().length() > 0
			&& styleFile.indexOf("None*.css") < 0) {
			newReptSectionObject.styleFile.set(styleFile);
		} else if (styleFile == null || styleFile.trim().length() != 0) {
			newReptSectionObject.styleFile.set("None*.css");
		}
		return newReptSectionObject;
	}


	/**
	 * Copies the section's row-selection settings from an AdvanceOption; a null option changes
	 * nothing. applyAdvanceOption does the same for groups and also copies the "others" settings.
	 */
	private void applySelectOption(
		JetRptSectionObject property,
		AdvanceOption advOption) {
		if (advOption == null) {
			return;
		}

		setProperty(property.selectType, advOption.getSelectType());
		// This tests the selectType value after it has been set, so the start position is copied
		// only when the converted value is 3.
		if (property.selectType.intValue() == 3) {
			setProperty(
				property.selectStartPosition,
				"" + advOption.getSelectStartPosition());
		}

		// A parameter name takes precedence over the numeric count. The property is then linked to
		// that object through setChangeByObject instead of holding a literal.
		// createSectionAdvanceOption reads this back through isChangeByOther.
		String paraName = advOption.getParameterNameForSelectN();
		if (paraName != null) {
			property.selectN.setChangeByObject(paraName);
		} else {
			int selectN = advOption.getSelectN();
			setProperty(property.selectN, "" + selectN);
		}
	}

	/**
	 * Builds a page footer. The property map is applied first, so the explicit height and width
	 * set afterwards override any size entries in the map.
	 */
	private JetRptSectionPageFooter createPageFooter(FooterInfo info) {
		JetRptSectionPageFooter pageFooter = new JetRptSectionPageFooter();
		pageFooter.setEditable();

		setPropertiesFromMap(pageFooter, info.getProperties(), null);

		int height = info.getHeight();
		setUnitInt(pageFooter.height, height);

		int width = info.getWidth();
		setUnitInt(pageFooter.width, width);

		Vector displayFieldInfos = info.getDisplayInfos();
		if (displayFieldInfos == null || displayFieldInfos.size() == 0) {
			return pageFooter;
		}

		int size = displayFieldInfos.size();
		for (int i = 0; i < size; ++i) {
			DisplayFieldInfo fieldInfo =
				(DisplayFieldInfo) displayFieldInfos.get(i);
			// Default field size is the band size capped at 6000 wide and 1037 high. It is used
			// only for fields whose own width or height is 0. Example: a 4000-wide band gives
			// fields a default width of 4000, and a 9000-wide band gives 6000.
			int fieldWidth =
				6000 < pageFooter.width.getUnit()
					? 6000
					: pageFooter.width.getUnit();
			int fieldHeight =
				1037 < pageFooter.height.getUnit()
					? 1037
					: pageFooter.height.getUnit();
			JetRptField aField =
				createDisplayField(fieldInfo, fieldWidth, fieldHeight);
			basicComponentLogic.add(pageFooter, aField);
		}

		return pageFooter;
	}

	/**
	 * Builds a page header in the same way as createPageFooter: properties first, then the
	 * explicit size, then the fields, each capped at 6000 by 1037 by default.
	 */
	private JetRptSectionPageHeader createPageHeader(HeaderInfo info) {
		JetRptSectionPageHeader pageHeader = new JetRptSectionPageHeader();

		pageHeader.setEditable();

		setPropertiesFromMap(pageHeader, info.getProperties(), null);

		int height = info.getHeight();
		setUnitInt(pageHeader.height, height);

		int width = info.getWidth();
		setUnitInt(pageHeader.width, width);

		Vector displayFieldInfos = info.getDisplayInfos();
		if (displayFieldInfos == null || displayFieldInfos.size() == 0) {
			return pageHeader;
		}

		int size = displayFieldInfos.size();
		for (int i = 0; i < size; ++i) {
			DisplayFieldInfo fieldInfo =
				(DisplayFieldInfo) displayFieldInfos.get(i);
			int fieldWidth =
				6000 < pageHeader.width.getUnit()
					? 6000
					: pageHeader.width.getUnit();
			int fieldHeight =
				1037 < pageHeader.height.getUnit()
					? 1037
					: pageHeader.height.getUnit();
			JetRptField aField =
				createDisplayField(fieldInfo, fieldWidth, fieldHeight);
			basicComponentLogic.add(pageHeader, aField);
		}

		return pageHeader;
	}

	/**
	 * Builds a detail panel, a parallel one when info.isParallel() is true. Properties come first,
	 * then size, then the two tile flags as text, then the fields. Unlike the header builders, the
	 * display-info vector is used without a null check.
	 */
	public JetRptDetailPanel createDetailPanel(DetailInfo info) {
		boolean isParallel = info.isParallel();
		JetRptDetailPanel detailPanel = createDetailPanel(isParallel);

		Map propertiesMap = info.getProperties();
		this.setPropertiesFromMap(detailPanel, propertiesMap, null);

		int width = info.getWidth();
		int height = info.getHeight();
		setUnitInt(detailPanel.height, height);
		setUnitInt(detailPanel.width, width);

		setProperty(
			detailPanel.tileHorizontal,
			"" + info.isTileHorizontal());
		setProperty(detailPanel.tileDetail, "" + info.isTileDetail());

		Vector displayFieldInfos = info.getDisplayInfos();
		int size = displayFieldInfos.size();
		for (int i = 0; i < size; ++i) {
			DisplayFieldInfo fieldInfo =
				(DisplayFieldInfo) displayFieldInfos.get(i);
			int fieldWidth =
				6000 < detailPanel.width.getUnit()
					? 6000
					: detailPanel.width.getUnit();
			int fieldHeight =
				1037 < detailPanel.height.getUnit()
					? 1037
					: detailPanel.height.getUnit();
			JetRptField aField =
				createDisplayField(fieldInfo, fieldWidth, fieldHeight);
			basicComponentLogic.add(detailPanel, aField);
		}

		return detailPanel;
	}

	/**
	 * Public field factory. A width or height that is zero or negative is replaced by 6000 or 1037
	 * before createDisplayField runs. Example: width -5 and height 400 give a 6000 by 400 field.
	 */
	public JetRptField createField(DisplayFieldInfo info) {
		int width = info.getWidth();
		width = width > 0 ? width : 6000;

		int height = info.getHeight();
		height = height > 0 ? height : 1037;

		return createDisplayField(info, width, height);
	}

	/**
	 * Creates one report field from its description. simpleComponentLogic.createSimpleField makes
	 * the field; then come fixed position and alignment defaults, then the geometry, then the
	 * property map with its marks. Width or height equal to exactly 0 falls back to the given
	 * defaults.
	 */
	private JetRptField createDisplayField(
		DisplayFieldInfo info,
		int defaultWidth,
		int defaultHeight) {

		JetRptField anField = null;

		String fieldName = info.getFieldName();
		String blColumnName = info.getBLName();
		int fieldType = info.getFieldType();
		int renderType = info.getRenderType();
		String displayName = info.getDisplayName();

		// Text fields are created with their display name, because that text is what they show.
		// Other field types are created with their field name and get the display name set
		// afterwards.
		anField =
			simpleComponentLogic.createSimpleField(
				fieldType == SimpleComponentLogic.FIELD_SIMPLE_TEXTFIELD ? displayName : fieldName,
				blColumnName,
				fieldType,
				renderType);
		if (fieldType != SimpleComponentLogic.FIELD_SIMPLE_TEXTFIELD) {
			anField.setDisplayName(displayName);
		}

		int x = info.getX();
		int y = info.getY();
		int width = info.getWidth();
		int height = info.getHeight();
		if (width == 0) {
			width = defaultWidth;
		}
		if (height == 0) {
			height = defaultHeight;
		}
		// Position enumeration 2 and HAlignment 0 are set before setPropertiesFromMap, so entries
		// for those properties in the map override them.
		setEnumerationInt(anField.position, 2);
		setEnumerationInt(anField.HAlignment, 0);
		setUnitInt(anField.x, x);
		setUnitInt(anField.y, y);
		setUnitInt(anField.width, width);
		setUnitInt(anField.height, height);

		// Passing the marks means that properties flagged true there become links to another
		// object instead of literal values.
		setPropertiesFromMap(anField, info.getProperties(), info.getMarks());

		// gotoDetail is switched on only for summary fields that have a non-blank break field. The
		// group header and footer code in createGroupPanel sets it for every summary field,
		// whatever its break field.
		if (info.isSummary()
			&& info.getBreakFieldName() != null
			&& info.getBreakFieldName().trim().length() != 0) {
				anField.gotoDetail.set(true);
		}
		return anField;
	}

	/**
	 * Takes a snapshot of an object's properties as a table from name to unit string. Entries that
	 * are not JetProperty, and properties whose unit string is null, are left out, because a
	 * Hashtable rejects null values. The description builders store this table, and
	 * setPropertiesFromMap reads it back later.
	 */
	private Hashtable collectProperties(JetRptObject obj){
		Hashtable table = new Hashtable();
		Map properties = obj.getProperties();

		if (properties != null) {
			Iterator itr = properties.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry) itr.next();
				String name = (String) entry.getKey();
				Object value = entry.getValue();
				if (value instanceof JetProperty) {
					String unitString = ((JetProperty) value).toUnitString();
					if (unitString != null) {
						table.put(name, unitString);
					}
				}
			}
		}

		return table;
	}

	/**
	 * Writes a table from name to value onto a report object; a null table does nothing. Values
	 * may be JetProperty (converted with toUnitString) or String; any other value type is skipped.
	 * Names that resolve to no property are ignored. Column-bound (JetColumnable) and reference
	 * properties, and the property named "refMode", are never written.
	 */
	public void setPropertiesFromMap(JetRptObject rptObj, Map properties, Map marks) {

		if (properties == null) {
			return;
		}

		Iterator itr = properties.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry entry = (Map.Entry) itr.next();
			String name = (String) entry.getKey();
			String unitString = null;
			Object obj = entry.getValue();
			if (obj instanceof JetProperty) {
				unitString = ((JetProperty) obj).toUnitString();
			} else if (obj instanceof String) {
				unitString = (String) obj;
			}
			else{
				continue;
			}

			JetProperty jProperty = rptObj.nameToProperty(name);
			if (jProperty != null
				&& !(jProperty instanceof JetColumnable)
				&& !(jProperty instanceof JetReference)
				&& (!name.equals("refMode"))) {
				// The marks table maps a property name to a Boolean. Boolean true means the value
				// is the name of the object the property should follow, which is set with
				// setChangeByObject, as getDisplayFieldInfo records it. Boolean false, a missing
				// entry or no marks table at all means the value is a literal written through
				// setProperty.
				if (marks != null) {
					Boolean value = (Boolean) marks.get(name);
					if (value != null && value.booleanValue()) {
						jProperty.setChangeByObject(unitString);
					} else {
						setProperty(jProperty, unitString);
					}
				} else {
					setProperty(jProperty, unitString);
				}
			}
		}

	}

	/**
	 * Builds a group panel and its subtree from a description, calling itself for nested groups.
	 * newGroupPanel is used, not createGroupPanel(boolean), so the panel gets only the headers and
	 * footers that the info lists. Group type is settled in this order: an order string gives "0"
	 * plus advance options; otherwise the spec options may set "2"; a non-empty sort list then
	 * overrides either with "1". Example: a valid order and two sort entries end with groupType
	 * "1".
	 */
	public JetRptGroupPanel createGroupPanel(GroupInfo info, DataSet context) {
		String blColName = info.getGroupFieldName();
		JetRptGroupPanel groupPanel = newGroupPanel(info.isParallel());

		Map properties = info.getProperties();
		setPropertiesFromMap(groupPanel, properties, null);

		jet.report.specialFunc.SpecialFunction special = info.getSpecialFunction();
		groupPanel.setSpecialFunction(special);

		int sortType = info.getSortType();
		String order = GroupConstant.getStringForOrder(sortType);
		// getStringForOrder gives null for sort types that have no order string. Those groups are
		// grouped by the specified ranges instead.
		if (order != null) { //GroupBy by sortType
			setProperty(groupPanel.groupOrder, order);
			setProperty(groupPanel.groupType, "0");
			applyAdvanceOption(groupPanel, info.getAdvOption());
		} else {
			SpecifieldOption specOption = info.getSpecOption();
			applySpecifiedOption(groupPanel, specOption);
		}

		Vector sortInfos = info.getSortInfos();
		int sortInfosSize = sortInfos == null ? 0 : sortInfos.size();
		if (sortInfosSize > 0) { //GroupBy by Sortby clause
			for (int i = 0; i < sortInfos.size(); ++i) {
				SortInfo sortInfo = (SortInfo) sortInfos.get(i);
				addValue(groupPanel.sortBy, sortInfo.getFieldName());
				String order_ =
				GroupConstant.getStringForOrder(sortInfo.getSortType());
				addValue(groupPanel.sortOrder, order_);
				String branch = sortInfo.getBranch();
				addValue(groupPanel.branch, branch);
			}
			setProperty(groupPanel.groupType, "1");
		}

		// Header, child, footer and group-filter vectors are used with no null check, so every
		// GroupInfo has to supply all four, empty if need be.
		Vector headerInfos = info.getHeaderInfos();
		int size = headerInfos.size();
		for (int i = 0; i < size; ++i) {
			HeaderInfo headerInfo = (HeaderInfo) headerInfos.get(i);
			JetRptGroupHeaderPanel header = new JetRptGroupHeaderPanel();
			header.setEditable();
			setPropertiesFromMap(header, headerInfo.getProperties(),null);

			setUnitInt(header.width, headerInfo.getWidth());
			setUnitInt(header.height, headerInfo.getHeight());

			Vector displayFieldInfos = headerInfo.getDisplayInfos();
			if (headerInfos != null && headerInfos.size() != 0) {

				maxRightEdge(header.getChildren());
				for (int j = 0; j < displayFieldInfos.size(); ++j) {
					DisplayFieldInfo fieldInfo =
						(DisplayFieldInfo) displayFieldInfos.get(j);
					int width_ =
						6000 < header.width.getUnit()
							? 6000
							: header.width.getUnit();
					int height_ =
						1037 < header.height.getUnit()
							? 1037
							: header.height.getUnit();
					JetRptField aField =
						createDisplayField(fieldInfo, width_, height_);

					// In group headers, every summary field gets gotoDetail, even without a break
					// field.
					if (fieldInfo.isSummary()) {
						aField.gotoDetail.set(true);
					}

					basicComponentLogic.add(header, aField);
				}

			}

			// The header is attached only after its fields are in place, and it goes in with
			// position -1 through addGroupHeader.
			this.addGroupHeader(groupPanel, header, -1);
		}

		// Nested groups receive the same dataset context, so group-name fields at every depth are
		// styled against the section's dataset.
		Vector children = info.getChildren();
		int size_ = children.size();
		for (int i = 0; i < size_; ++i) {
			Object obj = children.get(i);
			if (obj instanceof GroupInfo) {
				GroupInfo subInfo = (GroupInfo) obj;
				JetRptGroupPanel subPanel =
					createGroupPanel(subInfo, context);
				addGroupPanel(groupPanel, subPanel, -1);
			} else if (obj instanceof DetailInfo) {
				DetailInfo subInfo = (DetailInfo) obj;
				JetRptDetailPanel detailPanel =
					createDetailPanel(subInfo);
				addDetailPanel(groupPanel, detailPanel, -1);
			}
		}


		// Footers follow the same pattern as headers: properties, size, fields capped at 6000 by
		// 1037, and gotoDetail for summaries.
		Vector footerInfos = info.getFooterInfos();
		int size2_ = footerInfos.size();
		for (int i = 0; i < size2_; ++i) {
			FooterInfo footer_ = (FooterInfo) footerInfos.get(i);
			JetRptGroupFooterPanel footerPanel = new JetRptGroupFooterPanel();
			footerPanel.setEditable();
			setPropertiesFromMap(footerPanel, footer_.getProperties(),null);
			setUnitInt(footerPanel.height, footer_.getHeight());
			setUnitInt(footerPanel.width, footer_.getWidth());
			Vector displayFieldInfos = footer_.getDisplayInfos();
			if (footerInfos != null && footerInfos.size() != 0) {
				for (int j = 0; j < displayFieldInfos.size(); ++j) {
					DisplayFieldInfo fieldInfo =
						(DisplayFieldInfo) displayFieldInfos.get(j);
					int width_ =
						6000 < footerPanel.width.getUnit()
							? 6000
							: footerPanel.width.getUnit();
					int height_ =
						1037 < footerPanel.height.getUnit()
							? 1037
							: footerPanel.height.getUnit();
					JetRptField aField =
						createDisplayField(fieldInfo, width_, height_);
					if (fieldInfo.isSummary()) {
						aField.gotoDetail.set(true);
					}
					basicComponentLogic.add(footerPanel, aField);
				}
			}

			this.addGroupFooter(groupPanel, footerPanel, -1);
		}

		// Labels are set after every header and footer has been added, because setGroupLabels
		// appends the name only to header and footer panels already in the group.
		setGroupLabels(groupPanel, blColName, info.getBLName());

		// Re-creates the group-name system field that getGroupInfo removed from the first header
		// into getGroupFieldInfo. Its geometry and properties come from that stored description,
		// and getGroupFieldInfo() has to be non-null whenever this branch runs.
		if (blColName != null && info.doseCreateWithGroupName()) {

			String fieldName = "";
			// If the presentation name cannot be resolved, the failure is traced and the field is
			// created with an empty name.
			try {
				fieldName =
					JetRptSystemField.getPresentationName(9);
			} catch (JRUnSupportedSpecialTypeException e) {
				JRLog.trace(2, e);
			}
			JetRptSystemField systemField_ =
				(JetRptSystemField) simpleComponentLogic.createSimpleField(
					fieldName,
					37);

			// The flow position is set directly from FLOW_POSITION[2], and the geometry is copied
			// from the stored group field.
			systemField_.position.set(EnumerationConstant.FLOW_POSITION[2]);
			systemField_.x.setUnitValue(info.getGroupFieldInfo().getX());
			systemField_.y.setUnitValue(info.getGroupFieldInfo().getY());
			systemField_.width.setUnitValue(info.getGroupFieldInfo().getWidth());
			systemField_.height.setUnitValue(info.getGroupFieldInfo().getHeight());

			setPropertiesFromMap(systemField_, info.getGroupFieldInfo().getProperties(),info.getGroupFieldInfo().getMarks());

			// Without a header the field has nowhere to go, so a new editable header is inserted
			// at index 0 of the group.
			JetRptGroupHeaderPanel headerPanel = groupPanel.getHeader();
			if (headerPanel == null) {
				headerPanel = new JetRptGroupHeaderPanel();
				headerPanel.setEditable();
				basicComponentLogic.add(groupPanel, headerPanel, 0);
			}

			basicComponentLogic.add(headerPanel, systemField_);

			// init the style of groupName in current group
			this.setSystemFieldStyle(groupPanel, context);
		}

		// Group filters are added last, after headers, body and footers.
		Vector groupFilterInfos = info.getGroupFilterInfos();
		int size3_ = groupFilterInfos.size();
		for (int i = 0; i < size3_; ++i) {
			FilterInfo filter = (FilterInfo) groupFilterInfos.get(i);
			JetRptGroupFilter groupFilter = createGroupFilter(filter);
			basicComponentLogic.add(groupPanel, groupFilter);
		}

		return groupPanel;
	}

	/**
	 * Styles the group header's system field of type 9. With no dataset it is only made bold. With
	 * a dataset, the group-by name is used, or the mapping name of the BL column when one is set;
	 * if that column does not resolve to a DataElementInfo, the method returns without styling.
	 * Then the dataset's field style is applied, followed by bold, alignment 0 and the default
	 * format, in that order, so these three win over the copied style.
	 */
	public void setSystemFieldStyle(JetRptGroupPanel groupPanel, DataSet context)
	{
		// The group must have a header: getHeader() is dereferenced before any other check.
		JetRptField field = this.findSystemField(groupPanel.getHeader().getChildren());

		if (context == null) {
			if (field != null) {
				field.bold.set(true);
			}
			return;
		}

		if (field!=null) {
			String blColName = groupPanel.blColumnName.get();
			String groupByName = groupPanel.groupBy.get();
			if (blColName != null && blColName.trim().length() != 0) {
				BLNode blEntity =  ObjectLogicFactory.getDataSetLogic().getRefDataElement(context, blColName);
				if (!(blEntity instanceof DataElementInfo)) {
					return;
				}
				groupByName = ((DataElementInfo) blEntity).getRefMappingName();
			}
			ObjectLogicFactory.getDataSetLogic().setFieldStyle(context, groupByName, field);
			field.bold.set(true);
			field.HAlignment.set(new Integer(0));

			field.format.set(ObjectLogicFactory.getDataSetLogic().getDefaultFormat(context, groupByName, null));
		}
	}

	/**
	 * Returns the first JetRptSystemField among the components whose fieldType is 9, or null when
	 * there is none. fieldType.get() must hold an Integer for the cast to work.
	 */
	private JetRptField findSystemField(Vector components) {
		for (int i = 0; i< components.size();i++) {
			Object obj = components.elementAt(i);
			if (obj instanceof JetRptSystemField) {
				Integer type = (Integer) ((JetRptSystemField)obj).fieldType.get();
				if (type.intValue()== 9) {
					return (JetRptField) obj;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the largest x + width among JRObjectTemplate children, or 0 when there are none.
	 * Example: fields at x 100 with width 500 and at x 800 with width 300 give 1100.
	 */
	private int maxRightEdge(Vector objects) {
		int maxRightEdge = 0;
		for (int i = 0; i < objects.size(); ++i) {
			Object itr = objects.elementAt(i);
			if (itr instanceof JRObjectTemplate) {
				int rightEdge =
					((JRObjectTemplate) itr).x.getUnit()
						+ ((JRObjectTemplate) itr).width.getUnit();
				if (rightEdge > maxRightEdge) {
					maxRightEdge = rightEdge;
				}
			}
		}
		return maxRightEdge;
	}

	/**
	 * Header and footer labels get a name appended in parentheses: the BL name if non-empty, else
	 * the group name. For example, "Header" becomes "Header(Region)". The suffix is added to the
	 * current label, not swapped in.
	 */
	private void setGroupLabels(
		JetRptGroupPanel groupPanel,
		String groupName,
		String blName) {

		// The group-by name and BL column name are written first. drillTo, setSystemFieldStyle and
		// getGroupByName read them back from these two properties.
		setProperty(groupPanel.groupBy, groupName);

		setProperty(groupPanel.blColumnName, blName);

		String theName =
			blName == null || blName.equals("") ? groupName : blName;
		Vector panelChildren = groupPanel.getChildren();
		int i = panelChildren.size();
		// Walks the children from the last one backward. "" + label turns the property's current
		// value into the prefix of the new label.
		while (i-- > 0) {
			Object itr = panelChildren.get(i);
			if (itr instanceof JetRptHeaderPanel) {
				setProperty(
					((JetRptHeaderPanel) itr).label,
					"" + ((JetRptHeaderPanel) itr).label + '(' + theName + ')');
			} else if (itr instanceof JetRptFooterPanel) {
				setProperty(
					((JetRptFooterPanel) itr).label,
					"" + ((JetRptFooterPanel) itr).label + '(' + theName + ')');
			}
		}
	}

	/**
	 * Copies a filter description into a new group filter, all as text. Field name 1 goes to
	 * dbField, field name 2 to exp1 and value to exp2. createFilterInfo reads dbField, exp1 and
	 * exp2 back into those roles.
	 */
	private JetRptGroupFilter createGroupFilter(FilterInfo info) {
		boolean not = info.isNot();
		String fieldName1 = info.getFieldName1();
		String fieldName2 = info.getFieldName2();
		String function = info.getFunction();
		String more = info.getMore();
		String operator = info.getOperator();
		String value = info.getValue();

		JetRptGroupFilter rptGroupFilter = new JetRptGroupFilter();
		rptGroupFilter.setEditable();

		setProperty(rptGroupFilter.not, "" + not);
		setProperty(rptGroupFilter.dbField, fieldName1);
		setProperty(rptGroupFilter.exp1, fieldName2);
		setProperty(rptGroupFilter.oper, operator);
		setProperty(rptGroupFilter.exp2, value);
		setProperty(rptGroupFilter.func, function);
		setProperty(rptGroupFilter.more, more);

		return rptGroupFilter;
	}

	/**
	 * Group version of applySelectOption; a null option changes nothing. It also copies the
	 * "others" name and the keep-others flag. selectStartPosition is written only when selectType
	 * ends up as 3, and a parameter name takes precedence over the numeric selectN.
	 */
	private void applyAdvanceOption(
		JetRptGroupPanel groupPanel,
		AdvanceOption advOption) {

		if (advOption == null) {
			return;
		}

		setProperty(groupPanel.othersName, advOption.getOtherName());
		setProperty(groupPanel.keepOthers, "" + advOption.isKeepOthers());

		setProperty(groupPanel.selectType, advOption.getSelectType());
		if (groupPanel.selectType.intValue() == 3) {
			setProperty(
				groupPanel.selectStartPosition,
				"" + advOption.getSelectStartPosition());

		}

		String paraName = advOption.getParameterNameForSelectN();
		if (paraName != null) {
			groupPanel.selectN.setChangeByObject(paraName);
		} else {
			int selectN = advOption.getSelectN();
			setProperty(groupPanel.selectN, "" + selectN);
		}
	}

	/**
	 * Stores range-grouping rules in four parallel vectors; a null option changes nothing. A rule
	 * is kept only when its operator has a presentation name and it has at least one operand. If
	 * no rule survives, the existing spec vectors and group type stay untouched.
	 */
	private void applySpecifiedOption(
		JetRptGroupPanel groupPanel,
		SpecifieldOption specOption) {
		if (specOption == null) {
			return;
		}

		String othersName = specOption.getOtherName();
		if (othersName != null) {
			setProperty(groupPanel.othersName, othersName);
		}

		setProperty(groupPanel.keepOthers, "" + specOption.isKeepOthers());

		// getSpecifieldDescs() and every rule's getOperands() must be non-null.
		Vector specifieldDescs = specOption.getSpecifieldDescs();
		Vector newSpecDescs = new Vector();
		int size = specifieldDescs.size();
		for (int i = 0; i < size; ++i) {
			SpecifieldDesc desc = (SpecifieldDesc) specifieldDescs.get(i);
			String operator =
				RangGroupBreaker.getPresentationName(desc.getOperator());
			int operandsSize = desc.getOperands().size();
			if (operator == null || operandsSize <= 0) {
				continue;
			}

			newSpecDescs.add(desc);
		}

		// Layout written: one name, operator and operand count per rule, with all operands
		// flattened into specOprands. Example: rule A with operands a1 and a2, and rule B with b1,
		// give specOpNum ["2","1"] and specOprands [a1,a2,b1]. createSpecifiedOption splits them
		// again with a running offset.
		if (newSpecDescs.size() > 0) {
			groupPanel.specNames.clear();
			groupPanel.specOperators.clear();
			groupPanel.specOpNum.clear();
			groupPanel.specOprands.clear();
			int nsize = newSpecDescs.size();
			for (int i = 0; i < nsize; ++i) {
				SpecifieldDesc desc = (SpecifieldDesc) newSpecDescs.get(i);
				String operator =
					RangGroupBreaker.getPresentationName(desc.getOperator());
				Vector operands = desc.getOperands();
				int oSize = operands.size();

				addValue(groupPanel.specNames, desc.getGroupName());
				addValue(groupPanel.specOperators, operator);
				addValue(groupPanel.specOpNum, "" + oSize);
				for (int j = 0; j < oSize; ++j) {
					addValue(groupPanel.specOprands, operands.get(j).toString());
				}
			}
			// Group type becomes "2" only when at least one rule was written.
			setProperty(groupPanel.groupType, "2");
		}

	}

	/**
	 * Builds a section footer: properties, then size (which overrides the map), then fields with
	 * defaults capped at 6000 by 1037.
	 */
	private JetRptSectionFooter createSectionFooter(FooterInfo info) {
		JetRptSectionFooter sectionFooter = new JetRptSectionFooter();
		sectionFooter.setEditable();
		Map properties = info.getProperties();
		setPropertiesFromMap(sectionFooter, properties, null);

		int width = info.getWidth();
		setUnitInt(sectionFooter.width, width);
		int height = info.getHeight();
		setUnitInt(sectionFooter.height, height);

		Vector displayFieldInfos = info.getDisplayInfos();
		if (displayFieldInfos == null || displayFieldInfos.size() == 0) {
			return sectionFooter;
		} else {
			for (int i = 0; i < displayFieldInfos.size(); ++i) {
				DisplayFieldInfo displayFieldInfo =
					(DisplayFieldInfo) displayFieldInfos.get(i);
				int width_ =
					6000 < sectionFooter.width.getUnit()
						? 6000
						: sectionFooter.width.getUnit();
				int height_ =
					1037 < sectionFooter.height.getUnit()
						? 1037
						: sectionFooter.height.getUnit();
				JetRptField aField =
					createDisplayField(displayFieldInfo, width_, height_);
				basicComponentLogic.add(sectionFooter, aField);
			}
		}
		return sectionFooter;
	}

	/**
	 * Builds a section header in the same way as createSectionFooter.
	 */
	private JetRptSectionHeader createSectionHeader(HeaderInfo info) {
		JetRptSectionHeader rptSectionHeader = new JetRptSectionHeader();
		rptSectionHeader.setEditable();

		Map properties = info.getProperties();
		setPropertiesFromMap(rptSectionHeader, properties, null);

		int width = info.getWidth();
		setUnitInt(rptSectionHeader.width, width);
		int height = info.getHeight();
		setUnitInt(rptSectionHeader.height, height);

		Vector displayFieldInfos = info.getDisplayInfos();
		if (displayFieldInfos == null || displayFieldInfos.size() == 0) {
			return rptSectionHeader;
		} else {
			for (int i = 0; i < displayFieldInfos.size(); ++i) {
				DisplayFieldInfo fieldInfo =
					(DisplayFieldInfo) displayFieldInfos.get(i);
				int width_ =
					6000 < rptSectionHeader.width.getUnit()
						? 6000
						: rptSectionHeader.width.getUnit();
				int height_ =
					1037 < rptSectionHeader.height.getUnit()
						? 1037
						: rptSectionHeader.height.getUnit();
				JetRptField aField =
					createDisplayField(fieldInfo, width_, height_);
				basicComponentLogic.add(rptSectionHeader, aField);
			}
		}
		return rptSectionHeader;
	}

	/**
	 * Finds the section object that encloses rptObject through getSectionObject and removes it,
	 * returning the removed object. Returns null when there is no enclosing section.
	 */
	public JetRptSectionObject removeSectionObject(JetRptObject rptObject) {
		JetRptSectionObject sectionObject = getSectionObject(rptObject);
		if (sectionObject != null) {
			return (JetRptSectionObject) (basicComponentLogic.remove(
				sectionObject));
		} else {
			return null;
		}
	}

	public JetRptSectionObject addGroupPanel(
		JetRptSectionObject sectionObject,
		JetRptGroupPanel groupPanel,
		int pos) {

		return addGroupPanel(sectionObject, groupPanel, pos, true);
	}

	/**
	 * Puts a group panel into the section's page body. The requested position is fitted by
	 * getAvailabelBodyPos against the header and footer positions of the page. status is passed on
	 * to basicComponentLogic.add; the public three-argument overloads pass true, and the internal
	 * moves in this class pass false.
	 */
	public JetRptSectionObject addGroupPanel(
		JetRptSectionObject sectionObject,
		JetRptGroupPanel groupPanel,
		int pos,
		boolean status) {

		JetRptSectionPagePanel page = sectionObject.getPage();
		int[] gap = getHeaderFooterPostion(page);
		int availPos = getAvailabelBodyPos(gap, pos);

		basicComponentLogic.add(page, groupPanel, availPos, status);

		return sectionObject;
	}

	/**
	 * Inserts a group panel into the destination group panel; for positions
	 * 99 and 97 the inserted panel wraps the destination panel instead.
	 */
	public JetRptSectionObject insertGroupPanel(
		JetRptGroupPanel destGroupPanel,
		JetRptGroupPanel insertedGroupPanel,
		int pos) {
		// Other positions make the inserted panel a child of the destination and move the
		// destination's own body panels into it. Headers, footers and the inserted panel stay
		// where they are.
		if (pos != 99 && pos != 97) {
			addGroupPanel(destGroupPanel, insertedGroupPanel, -1);
			Vector itrChildren = destGroupPanel.getChildren();
			int i = itrChildren.size();
			// The walk runs backward because panels are removed from this same vector during the
			// loop. Each moved panel is requested at position 0, so walking backward keeps their
			// original relative order.
			while (i-- > 0) {
				JetRptObject itr = (JetRptObject) itrChildren.get(i);
				if (itr == insertedGroupPanel
					|| itr instanceof JetRptGroupFooterPanel
					|| itr instanceof JetRptGroupHeaderPanel) {
					continue;
				}

				if (itr instanceof JetRptGroupPanel) {
					JetRptGroupPanel destGroupPanel_ =
						(JetRptGroupPanel) basicComponentLogic.remove(itr);
					addGroupPanel(
						insertedGroupPanel,
						destGroupPanel_,
						0,
						false);
				} else if (itr instanceof JetRptDetailPanel) {
					addDetailPanel(
						insertedGroupPanel,
						(JetRptDetailPanel) basicComponentLogic.remove(itr),
						0,
						false);
				}
			}
		} else {
			// Wrapping case. The inserted panel takes the destination's index in the parent, which
			// pushes the destination one place later. The destination is then removed and nested
			// inside the inserted panel.
			JetContainable parent = destGroupPanel.getParent();
			int index = parent.getChildren().indexOf(destGroupPanel);
			basicComponentLogic.add(parent, insertedGroupPanel, index);
			JetRptGroupPanel destGroupPanel_ =
				(JetRptGroupPanel) basicComponentLogic.remove(destGroupPanel);
			this.addGroupPanel(insertedGroupPanel, destGroupPanel_, -1, false);
		}
		return getSectionObject(destGroupPanel);
	}

	/**
	 * Removes a group panel from its section; returns null when the panel is not inside one.
	 */
	public JetRptSectionObject removeGroupPanel(
		JetRptGroupPanel groupPanel,
		boolean dropAll) {

		JetRptSectionObject sectionObject = this.getSectionObject(groupPanel);
		if (sectionObject == null) {
			return null;
		}

		// When dropAll is false, the nested group and detail panels survive, lifted into the
		// parent by extractPanel. When it is true, the whole subtree goes.
		if (dropAll == false) {
			extractPanel(groupPanel);
		} else {
			basicComponentLogic.remove(groupPanel);
		}
		basicComponentLogic.remove(groupPanel);

		return sectionObject;
	}

	/**
	 * Removes a group panel and puts its nested group and detail panels in its place within the
	 * parent. The panel's own headers and footers leave with it.
	 */
	private JetRptGroupPanel extractPanel(JetRptGroupPanel groupPanel) {
		JetContainable parent = groupPanel.getParent();
		int index = parent.getChildren().indexOf(groupPanel);

		Vector children = groupPanel.getChildren();
		int i = children.size();
		// Each body panel is inserted at the group's original index, walking backward. Example:
		// parent [X, G] with G holding [H, G1, D1, F] becomes [X, G1, D1, G] before G itself is
		// removed. Every insertion pushes G and the panels moved earlier one place to the right.
		while (i-- > 0) {
			JetRptObject obj = (JetRptObject) children.get(i);
			if (obj instanceof JetRptGroupPanel
				|| obj instanceof JetRptDetailPanel) {
				JetObject obj_ = basicComponentLogic.remove(obj);
				basicComponentLogic.add(parent, obj_, index, false);
			}
		}

		return (JetRptGroupPanel) basicComponentLogic.remove(groupPanel);
	}

	/**
	 * add a new detail panel to group panel
	 */
	public JetRptSectionObject addDetailPanel(
		JetRptGroupPanel groupPanel,
		JetRptDetailPanel detailPanel,
		int pos) {
		return addDetailPanel(groupPanel, detailPanel, pos, true);
	}

	public JetRptSectionObject addDetailPanel(
		JetRptGroupPanel groupPanel,
		JetRptDetailPanel detailPanel,
		int pos,
		boolean status) {
		// Adds a detail panel to a group's body at a fitted position, and returns the section that
		// holds the group.
		int[] gap = getHeaderFooterPostion(groupPanel);
		pos = getAvailabelBodyPos(gap, pos);

		basicComponentLogic.add(groupPanel, detailPanel, pos, status);

		return getSectionObject(groupPanel);
	}

	/**
	 * remove a detail panel together with the containers that would be left empty
	 */
	public JetRptSectionObject removeDetailPanel(JetRptDetailPanel detailPanel) {
		JetRptSectionObject sectionObject = null;

		// Only the panel found by findRemovableContainer is removed, and the section is looked up
		// before removal, while the panel is still attached. If nothing qualifies, nothing changes
		// and null is returned.
		JetRptObject rObj = findRemovableContainer(detailPanel);

		if (rObj != null) {
			sectionObject = getSectionObject(rObj);
			basicComponentLogic.remove(rObj);
		}

		return sectionObject;
	}

	/**
	 * Climbs from the detail panel through the group panels that enclose it. It stops at the first
	 * group that has more than one child and returns the child just below it. Header and footer
	 * panels count as children, so a group with a header and the detail stops the climb at the
	 * detail. At the page, the climbed-to panel is returned only if the page has other children
	 * too; otherwise the result is null.
	 */
	private JetRptObject findRemovableContainer(JetRptDetailPanel detailPanel) {
		JetRptObject rObj = (JetRptObject) detailPanel.getParent();
		JetRptObject preobj = detailPanel;
		while (rObj instanceof JetRptGroupPanel) {

			if (rObj.getChildren().size() > 1) {
				return preobj;
			}
			preobj = rObj;
			rObj = (JetRptObject) rObj.getParent();
		}

		if (rObj instanceof JetRptSectionPagePanel
			&& rObj.getChildren().size() > 1
			) {
			return preobj;
		}

		return null;
	}

	/**
	 * Returns the object itself if it is a group panel, else its nearest enclosing group panel,
	 * else null.
	 */
	public JetRptGroupPanel getGroupPanel(JetRptObject rObjs) {
		while (rObjs != null) {
			if (rObjs instanceof JetRptGroupPanel) {
				break;
			}
			rObjs = (JetRptObject) rObjs.getParent();
		}
		return rObjs == null ? null : (JetRptGroupPanel) rObjs;
	}

	/**
	 * Returns the enclosing container that the inherited getDataContainer gives for code 519, cast
	 * to a detail panel.
	 */
	public JetRptDetailPanel getDetailPanel(JetRptObject obj) {
		return (JetRptDetailPanel) getDataContainer(
			obj,
			519);
	}

	public JetRptSectionObject addDetailPanel(
		JetRptSectionObject sectionObject,
		JetRptDetailPanel detailPanel,
		int pos) {
		return addDetailPanel(sectionObject, detailPanel, pos, true);
	}

	/**
	 * Adds a detail panel directly to the section's page body at a fitted position.
	 */
	public JetRptSectionObject addDetailPanel(
		JetRptSectionObject sectionObject,
		JetRptDetailPanel detailPanel,
		int pos,
		boolean status) {
		JetRptSectionPagePanel page = sectionObject.getPage();
		int[] gap = getHeaderFooterPostion(page);
		pos = getAvailabelBodyPos(gap, pos);

		basicComponentLogic.add(page, detailPanel, pos, status);

		return null;
	}

	public JetRptSectionObject addGroupPanel(
		JetRptGroupPanel outPanel,
		JetRptGroupPanel inPanel,
		int pos) {
		return addGroupPanel(outPanel, inPanel, pos, true);
	}

	/**
	 * Adds a group panel inside another group's body at a fitted position, and returns the
	 * enclosing section.
	 */
	public JetRptSectionObject addGroupPanel(
		JetRptGroupPanel outPanel,
		JetRptGroupPanel inPanel,
		int pos,
		boolean status) {
		int[] gap = getHeaderFooterPostion(outPanel);
		pos = getAvailabelBodyPos(gap, pos);

		basicComponentLogic.add(outPanel, inPanel, pos, status);

		return getSectionObject(outPanel);
	}

	/**
	 * A non-parallel group panel, with a default header and footer from createGroupPanel(boolean).
	 */
	public JetRptGroupPanel createGroupPanel() {
		return createGroupPanel(false);
	}

	public JetRptDetailPanel createDetailPanel() {
		return createDetailPanel(false);
	}

	/**
	 * Drills to a new group-by column from the group-name field's enclosing group. Returns null
	 * when the field is not inside a group.
	 */
	public JetRptSectionObject drillTo(
		JetRptSystemField rptSystemField,
		String name,
		String blName) {
		JetRptGroupPanel groupPanel = getGroupPanel(rptSystemField);

		return groupPanel == null ? null : drillTo(groupPanel, name, blName);
	}

	public JetRptSectionObject drillToByValue(
		JetRptSystemField rptSystemField,
		String name,
		String blName,
		String value) {

		JetRptGroupPanel groupPanel = getGroupPanel(rptSystemField);

		return groupPanel == null
			? null
			: drillToByValue(groupPanel, name, blName, value);
	}

	public JetRptSectionObject getSectionObject(JetRptObject rObjs) {
		return (JetRptSectionObject) getDataContainer(
			rObjs,
			45);
	}

	/**
	 * Creates a default group panel, writes its group-by and BL names, and appends the name suffix
	 * to its default header and footer labels. On request it adds a bold system field of type 9,
	 * 6000 by 1037, to the header. The header is widened to at least 6000; for example, 4000
	 * becomes 6000 and 7000 stays 7000.
	 */
	public JetRptGroupPanel createGroupPanel(
		String blName,
		String groupName,
		boolean creatWithGroupFileld) {

		JetRptGroupPanel groupPanel = createGroupPanel();
		setGroupLabels(groupPanel, groupName, blName);

		if (creatWithGroupFileld == false) {
			return groupPanel;
		}

		String fieldName = "";
		try {
			fieldName =
				JetRptSystemField.getPresentationName(9);
		} catch (JRUnSupportedSpecialTypeException e1) {
			JRLog.trace(2, e1);
		}
		JetRptSystemField systemField_ =
			(JetRptSystemField) simpleComponentLogic.createSimpleField(
				fieldName,
				37);

		systemField_.position.set(EnumerationConstant.FLOW_POSITION[2]);
		systemField_.bold.set(true);
		systemField_.width.setUnitValue(6000);
		systemField_.height.setUnitValue(1037);

		// createGroupPanel() always adds a header; the null check creates one at index 0 only if
		// getHeader() still finds none.
		JetRptGroupHeaderPanel headerPanel = groupPanel.getHeader();
		if (headerPanel == null) {
			headerPanel = new JetRptGroupHeaderPanel();
			headerPanel.setEditable();
			basicComponentLogic.add(groupPanel, headerPanel, 0);
		}
		headerPanel.width.setUnitValue(Math.max(headerPanel.width.getUnit(), 6000));

		basicComponentLogic.add(headerPanel, systemField_);

		return groupPanel;
	}

	/**
	 * Moves frontPanel to a new place relative to insertedPanel. Both must be different panels in
	 * the same section object, otherwise null is returned and nothing moves. frontPanel is first
	 * extracted, which leaves its nested panels where it was, and is then inserted at
	 * insertedPanel with the given position rule.
	 */
	public JetRptSectionObject pivotGroupPanel(
		JetRptGroupPanel frontPanel,
		JetRptGroupPanel insertedPanel,
		int pos) {
		if (frontPanel == insertedPanel) {
			return null;
		}

		JetRptSectionObject frontObj = getSectionObject(frontPanel);
		if (frontObj == null) {
			return null;
		}

		JetRptSectionObject insertedObject = getSectionObject(insertedPanel);
		if (insertedObject == null) {
			return null;
		}

		if (frontObj != insertedObject) {
			return null;
		}

		JetRptGroupPanel oldInsertedPanel = extractPanel(frontPanel);
		insertGroupPanel(insertedPanel, oldInsertedPanel, pos);
		return insertedObject;
	}

	/**
	 * Moves a section next to a sibling section: directly after it, or directly before it for
	 * positions 99 and 97. Non-siblings give null. The index is taken after the removal, so it
	 * counts positions without the moved section. Example: [A, B, C] with A moved relative to C
	 * gives [B, C, A] for position 0 and [B, A, C] for position 99.
	 */
	public JetRptSectionObject pivotRptSection(
		JetRptSection frontSection,
		JetRptSection insertedSection,
		int pos) {
		if (!basicComponentLogic.isSibling(frontSection, insertedSection)) {
			return null;
		}

		// The section object is read before anything is removed, while both sections are still
		// attached.
		JetRptSectionObject sectionObject = getSectionObject(insertedSection);
		JetObject frontObj =
			basicComponentLogic.remove(frontSection);

		JetContainable parent = insertedSection.getParent();
		int index =
			parent.getChildren().indexOf(insertedSection)
				+ ((pos != 99 && pos != 97)
					? 1
					: 0);
		basicComponentLogic.add(parent, frontObj, index);

		return sectionObject;
	}

	/**
	 * Wraps a detail panel in a group panel. The group takes the detail's index in the parent, and
	 * the detail is then moved into the group's body.
	 */
	public JetRptSectionObject insertGroupPanel(
		JetRptDetailPanel detailPanel,
		JetRptGroupPanel groupPanel) {

		JetContainable parent = detailPanel.getParent();
		int index = parent.getChildren().indexOf(detailPanel);
		basicComponentLogic.add(parent, groupPanel, index);

		detailPanel =
			(JetRptDetailPanel) basicComponentLogic.remove(detailPanel);

		addDetailPanel(groupPanel, detailPanel, -1, false);

		return this.getSectionObject(groupPanel);
	}

	/**
	 * Changes the group-by column and sets the group-name field's format from the dataset default.
	 * The header must contain a system field of type 9, because its format is set without a null
	 * check. With a BL name, the format is looked up by that column's mapping name; otherwise it
	 * is looked up by name.
	 */
	public JetRptSectionObject drillTo(
		JetRptGroupPanel groupPanel,
		String name,
		String blName) {

		((JetProperty) groupPanel.getPropertyByName("GroupBy")).set(name);
		if (blName != null && !blName.equals("")) {
			groupPanel.blColumnName.set(blName);
		}

		JetRptField systemField = findSystemField(groupPanel.getHeader().getChildren());

		DataSet context = getUsedDataSet(getDataContainer(groupPanel, true));

		String fullName = name;
		if (blName != null
			&& !blName.equals("")) {
			fullName = context.getRefMappingName(blName);
		}
		String format = ObjectLogicFactory.getDataSetLogic().getDefaultFormat(context, fullName, null);
		systemField.format.set(format);

		return this.getSectionObject(groupPanel);
	}

	/**
	 * add section header to section
	 */
	public JetRptSectionObject addSectionHeader(
		JetRptSectionObject sectionObject,
		JetRptSectionHeader sectionHeader,
		int pos) {
		addHeader(sectionObject, sectionHeader, pos);
		return sectionObject;
	}

	/**
	 * add section footer to section
	 */
	public JetRptSectionObject addSectionFooter(
		JetRptSectionObject sectionObject,
		JetRptSectionFooter sectionFooter,
		int pos) {
		addFooter(sectionObject, sectionFooter, pos);
		return sectionObject;
	}

	/**
	 * add section page header to section
	 */
	public JetRptSectionObject addSectionPageHeader(
		JetRptSectionObject sectionObject,
		JetRptSectionPageHeader sectionPageHeader,
		int pos) {
		// Without a page panel the header is not added and null is returned.
		JetRptSectionPagePanel panel = sectionObject.getPage();
		if (panel == null) {
			return null;
		}
		addHeader(panel, sectionPageHeader, pos);
		return sectionObject;
	}

	/**
	 * add section page footer to section
	 */
	public JetRptSectionObject addSectionPageFooter(
		JetRptSectionObject sectionObject,
		JetRptSectionPageFooter sectionPageFooter,
		int pos) {
		// Same rule for page footers: no page panel means null and no change.
		JetRptSectionPagePanel panel = sectionObject.getPage();
		if (panel == null) {
			return null;
		}
		addFooter(panel, sectionPageFooter, pos);
		return sectionObject;
	}

	/**
	 * add group header to group panel
	 */
	public JetRptSectionObject addGroupHeader(
		JetRptGroupPanel groupPanel,
		JetRptGroupHeaderPanel groupHeader,
		int pos) {
		addHeader(groupPanel, groupHeader, pos);
		return this.getSectionObject(groupPanel);
	}

	/**
	 * add Footer to group panel
	 */
	public JetRptSectionObject addGroupFooter(
		JetRptGroupPanel groupPanel,
		JetRptGroupFooterPanel footerPanel,
		int pos) {
		addFooter(groupPanel, footerPanel, pos);
		return this.getSectionObject(groupPanel);
	}

	/**
	 * Restricts the section's data to one group value, then drills the group to a new column.
	 * Returns null when the group is not inside a section.
	 */
	public JetRptSectionObject drillToByValue(
		JetRptGroupPanel groupPanel,
		String columnName,
		String blColName,
		String value) {
		JetRptSectionObject sectionObj = getSectionObject(groupPanel);
		if (sectionObj == null) {
			return null;
		}
		addFilterForGroup(sectionObj, groupPanel, value);
		return this.drillTo(groupPanel, columnName, blColName);
	}

	/**
	 * Builds a condition that keeps only the rows of one group value and combines it with any
	 * filter the section already has. For ranged groups (type 2), the rule whose name equals value
	 * supplies the operator and operands, and the ranged settings are then cleared. Other group
	 * types use createEqualityExpression with the group-by column.
	 */
	private void addFilterForGroup(
		JetRptSectionObject sectionObject,
		JetRptGroupPanel groupPanel,
		String value) {
		JetFilterExpression filterExpr = null;
		JetFilterExpression expr_ = getJetFilterExpression(sectionObject);
		String columnName = groupPanel.groupBy.get();

		// For type 2, the rules are rebuilt from the panel's spec vectors by
		// createSpecifiedOption.
		int groupType = groupPanel.groupType.get();
		if (groupType == 2) {
			SpecifieldOption specOption = createSpecifiedOption(groupPanel);
			List specInfo = specOption.getSpecifieldDescs();
			int size = specInfo.size();
			for (int i = 0; i < size; ++i) {
				SpecifieldDesc desc = (SpecifieldDesc) specInfo.get(i);
				String name = desc.getGroupName();
				// Only the first rule whose name matches is used; the break further down ends the
				// loop after it.
				if (!value.equals(name)) {
					continue;
				} else {
					int oper = desc.getOperator();
					List operands = desc.getOperands();
					String exp1 = (String) operands.get(0);
					// A single pair of enclosing double quotes is stripped. Example: the operand
					// "North" with its quotes becomes North.
					if (exp1.startsWith("\"") && exp1.endsWith("\"")) {
						exp1 = exp1.substring(1, exp1.length() - 1);
					}
					JetReferenceExpression expr1 =
						JetFilterExpressionFactory.createReferenceExpression(
							columnName,
							columnName);
					JetConstantExpression expr2 =
						JetFilterExpressionFactory.createConstantExpression(
							exp1,
							exp1);
					JetConstantExpression expr3 = null;
					// Two operator codes build a three-part condition from the first and second
					// operand, and the other listed codes build a two-part condition from the
					// first operand. An unlisted operator leaves filterExpr null, so no filter is
					// added and the ranged settings stay.
					switch (oper) {
						case -2147483648 :
							{
								String exp2 = (String) operands.get(1);
								if (exp2.startsWith("\"") && exp2.endsWith("\"")) {
									exp2 = exp2.substring(1, exp2.length() - 1);
								}
								expr3 =
									JetFilterExpressionFactory
										.createConstantExpression(
										exp2,
										exp2);
								filterExpr =
									JetFilterExpressionFactory
										.createTripleConditionExpression(
										1093664770,
										expr1,
										expr2,
										expr3);
							}
							break;
						case -2147483646 :
							filterExpr =
								JetFilterExpressionFactory
									.createBinaryConditionExpression(
									556794368,
									expr1,
									expr2);
							break;
						case -2147483645 :
							filterExpr =
								JetFilterExpressionFactory
									.createBinaryConditionExpression(
									556793984,
									expr1,
									expr2);
							break;
						case -2147483644 :
							filterExpr =
								JetFilterExpressionFactory
									.createBinaryConditionExpression(
									556793888,
									expr1,
									expr2);
							break;
						case 0 :
							{
								String exp2 = (String) operands.get(1);
								if (exp2.startsWith("\"") && exp2.endsWith("\"")) {
									exp2 = exp2.substring(1, exp2.length() - 1);
								}
								expr3 =
									JetFilterExpressionFactory
										.createConstantExpression(
										exp2,
										exp2);
								filterExpr =
									JetFilterExpressionFactory
										.createTripleConditionExpression(
										1093664769,
										expr1,
										expr2,
										expr3);
							}
							break;
						case 2 :
							filterExpr =
								JetFilterExpressionFactory
									.createBinaryConditionExpression(
									556793920,
									expr1,
									expr2);
							break;
						case 3 :
							filterExpr =
								JetFilterExpressionFactory
									.createBinaryConditionExpression(
									556794112,
									expr1,
									expr2);
							break;
						case 4 :
							filterExpr =
								JetFilterExpressionFactory
									.createBinaryConditionExpression(
									556793872,
									expr1,
									expr2);
							break;
						default :
							break;
					}
				}
				// Reached only for the matching rule, which ends the search.
				break;
			}
			// The ranged grouping is dropped only when a filter was actually built.
			if (filterExpr != null) {
				resetSpecifiedOptions(groupPanel);
			}
		} else {
			filterExpr = this.createEqualityExpression(columnName, value);
		}
		// An existing section filter is kept and joined with the new condition in a binary logic
		// expression. Without one, the new condition becomes the whole filter.
		if (filterExpr != null) {
			this.setJetFilterExpresstion(
				sectionObject,
				expr_ == null
					? filterExpr
					: JetFilterExpressionFactory
						.createBinaryLogicExpression(
						558891010,
						expr_,
						filterExpr));
		}
	}

	/**
	 * Resets a type-2 group to type 0: the name, operator and operand vectors are set to empty
	 * text and the count to "0". Other group types are left unchanged.
	 */
	private void resetSpecifiedOptions(JetRptGroupPanel groupPanel) {
		int groupType = groupPanel.groupType.get();
		if (groupType == 2) {
			setProperty(groupPanel.specNames, "");
			setProperty(groupPanel.specOperators, "");
			setProperty(groupPanel.specOprands, "");
			setProperty(groupPanel.specOpNum, "0");
			setProperty(groupPanel.groupType, "0");
		}
	}

	/**
	 * Builds a two-part condition between the column reference and the constant value; the same
	 * text serves as both name and value of each operand.
	 */
	private JetFilterExpression createEqualityExpression(
		String columnName,
		String value) {
		JetReferenceExpression p0 =
			JetFilterExpressionFactory.createReferenceExpression(
				columnName,
				columnName);
		JetConstantExpression value0 =
			JetFilterExpressionFactory.createConstantExpression(value, value);
		JetFilterExpression eq =
			JetFilterExpressionFactory.createBinaryConditionExpression(
				556793872,
				p0,
				value0);
		return eq;
	}

	/**
	 * The cast holds because createGroupPanel(true) builds a JetRptParallelGroupPanel.
	 */
	public JetRptParallelGroupPanel createParallelGroupPanel() {
		return (JetRptParallelGroupPanel) createGroupPanel(true);
	}

	public JetRptParallelDetailPanel createParallelDetailPanel() {
		return (JetRptParallelDetailPanel) createDetailPanel(true);
	}

	/**
	 * Creates a group panel, parallel if requested, with an editable header and footer of height
	 * 1037 each.
	 */
	public JetRptGroupPanel createGroupPanel(boolean isParallel) {
		JetRptGroupPanel panel_ = newGroupPanel(isParallel);

		JetRptGroupHeaderPanel header = new JetRptGroupHeaderPanel();
		header.setEditable();
		header.height.setUnitValue(1037);
		JetRptGroupFooterPanel footer = new JetRptGroupFooterPanel();
		footer.setEditable();
		footer.height.setUnitValue(1037);

		addGroupHeader(panel_, header, -1);
		addGroupFooter(panel_, footer, -1);

		return panel_;
	}

	/**
	 * Creates a bare editable group panel with no header or footer.
	 */
	private JetRptGroupPanel newGroupPanel(boolean isParallel) {
		JetRptGroupPanel panel_;
		if (isParallel) {
			panel_ = new JetRptParallelGroupPanel();
		} else {
			panel_ = new JetRptGroupPanel();
		}
		panel_.setEditable();

		return panel_;
	}

	/**
	 * Creates an editable detail panel of height 1037, parallel if requested.
	 */
	public JetRptDetailPanel createDetailPanel(boolean isParallel) {
		JetRptDetailPanel panel_;
		if (isParallel) {
			panel_ = new JetRptParallelDetailPanel();
		} else {
			panel_ = new JetRptDetailPanel();
		}
		panel_.setEditable();
		panel_.height.setUnitValue(1037);
		return panel_;
	}

	/**
	 * Returns each distinct branch name among the page's direct parallel children, in the order
	 * first seen. Parallel groups always count; parallel details count only if they have section
	 * fields.
	 */
	public Vector getBranchNamesInFirstLevelParallelNode(JetRptSectionObject sectionObject) {
		Vector retValue = new Vector();
		Vector children = sectionObject.getPage().getChildren();
		int size = children.size();
		for (int i = 0; i < size; ++i) {
			Object itr = children.elementAt(i);
			if (itr instanceof JetRptParallelDetailPanel) {
				if (((JetRptParallelDetailPanel) itr).getSectionFields().size()
					> 0) {
					String branchName =
						((JetRptParallelDetailPanel) itr)
							.branchName
							.get();
					if (!retValue.contains(branchName)) {
						retValue.add(branchName);
					}
				}
			} else if (itr instanceof JetRptParallelGroupPanel) {
				String branchName =
					((JetRptParallelGroupPanel) itr).branchName.get();
				if (!retValue.contains(branchName)) {
					retValue.add(branchName);
				}
			}
		}
		return retValue;
	}

	/**
	 * Returns the first parallel detail or group for each distinct branch name among the page's
	 * direct children, starting after lastZeroLevelNode. A null node, or one not found (indexOf
	 * gives -1), starts the scan at index 0. Unlike getBranchNamesInFirstLevelParallelNode,
	 * details count whether or not they have fields.
	 */
	public Vector getFirstLevelParallelNode(
		JetRptSectionObject sectionObject,
		Object lastZeroLevelNode) {
		Vector retValue = new Vector();
		Vector branchNames = new Vector();
		Vector children = sectionObject.getPage().getChildren();
		int start = 0;
		if (lastZeroLevelNode != null) {
			int lastZeroIndex = children.indexOf(lastZeroLevelNode);
			start = lastZeroIndex + 1;
		}
		int size = children.size();
		for (int i = start; i < size; ++i) {
			Object itr = children.elementAt(i);
			if (itr instanceof JetRptParallelDetailPanel
				|| itr instanceof JetRptParallelGroupPanel) {
				String branchName =
					itr instanceof JetRptParallelDetailPanel
						? ((JetRptParallelDetailPanel) itr)
							.branchName
							.get()
						: ((JetRptParallelGroupPanel) itr)
							.branchName
							.get();
				if (!branchNames.contains(branchName)) {
					branchNames.addElement(branchName);
					retValue.addElement(itr);
				}
			}
		}
		return retValue;
	}

	/**
	 * True when the page's direct parallel children carry at least two different branch names.
	 * Each name is compared with the first one seen; for example, names a, a, b give true and a
	 * single name gives false.
	 */
	public boolean hasFirstLevelParallelNode(JetRptSectionObject sectionObject) {
		boolean retValue = false;
		String previousBranchName = null;
		Vector children = sectionObject.getPage().getChildren();
		int size = children.size();
		for (int i = 0; i < size; ++i) {
			Object itr = children.elementAt(i);
			if (itr instanceof JetRptParallelDetailPanel) {
				String branchName =
					((JetRptParallelDetailPanel) itr)
						.branchName
						.get();
				if (previousBranchName == null) {
					previousBranchName = branchName;
				} else {
					if (!previousBranchName.equals(branchName)) {
						retValue = true;
						break;
					}
				}
			} else if (itr instanceof JetRptParallelGroupPanel) {
				String branchName =
					((JetRptParallelGroupPanel) itr).branchName.get();
				if (previousBranchName == null) {
					previousBranchName = branchName;
				} else {
					if (!previousBranchName.equals(branchName)) {
						retValue = true;
						break;
					}
				}
			}
		}
		return retValue;
	}

	/**
	 * Writes text into a property according to its class. Unit numbers and enumerations parse the
	 * text through setUnitValue; any other property takes the string through set.
	 */
	private void setProperty(JetProperty property, String object) {
		if (property instanceof JetUnitNumber) {
			setUnitText((JetUnitNumber) property, object);
		} else if (property instanceof JetEnumeration) {
			setEnumerationText((JetEnumeration) property, object);
		} else {
			Object obj = property.getParent();
			if (obj == null) {
				return;
			}
			property.set(object);
		}
	}

	/**
	 * Sets a unit number from text; skipped when the number has no parent.
	 */
	private void setUnitText(JetUnitNumber number, String object) {
		Object obj = number.getParent();
		if (obj == null) {
			return;
		}
		number.setUnitValue(object);
	}

	/**
	 * Sets a unit number from an int; skipped when it has no parent.
	 */
	private void setUnitInt(JetUnitNumber number, int object) {
		Object obj = number.getParent();
		if (obj == null) {
			return;
		}
		number.setUnitValue(object);
	}

	/**
	 * Sets an enumeration by its integer value; skipped when it has no parent.
	 */
	private void setEnumerationInt(JetEnumeration number, int object) {
		Object obj = number.getParent();
		if (obj == null) {
			return;
		}
		number.set(new Integer(object));
	}

	/**
	 * Sets an enumeration from text through setUnitValue; skipped when it has no parent.
	 */
	private void setEnumerationText(JetEnumeration number, String object) {
		Object obj = number.getParent();
		if (obj == null) {
			return;
		}
		number.setUnitValue(object);
	}

	private void addValue(JetVector vector, String object) {
		vector.add(object);
	}

	/**
	 * Builds a SectionObjectInfo from a section object, mirroring createSectionObject. The
	 * section's direct children supply the section headers and footers. The page's children supply
	 * page headers and footers and the ordered body list of groups and details. The section's
	 * dataset is passed down so that field SQL types and summaries can be resolved.
	 */
	public SectionObjectInfo getSectionObjectInfo(JetRptSectionObject node) {

		SectionObjectInfo info = new SectionObjectInfo();

		DataSet dataSet = this.getUsedDataSet(node);

		info.setDataSet((JetRptDataSet) dataSet);

		info.setInheritDataSet(node.dataInherit.get());

		// If the filter cannot be read, the error is logged and the description carries a null
		// filter instead of failing.
		try {
			info.setFilter(getIExpression(node));
		} catch (ConditionException e) {
			JRLog.error(3, e);
			info.setFilter(null);
		}

		info.setHeight(node.height.get());
		info.setWidth(node.width.get());

		boolean horizontal = node.horizontal.get();
		info.setHorizontal(horizontal);

		AdvanceOption advOption = this.createSectionAdvanceOption(node);
		info.setAdvOption(advOption);

		Vector sortInfos = this.createSectionSortInfos(node);
		info.setSortInfos(sortInfos);

		Vector headerInfos = null;
		Vector footerInfos = null;
		headerInfos = new Vector();
		footerInfos = new Vector();
		Vector nodeChildren = node.getChildren();
		int size = nodeChildren.size();
		for (int i = 0; i < size; ++i) {
			Object itr = nodeChildren.get(i);
			if (itr instanceof JetRptSectionHeader) {
				headerInfos.add(
					createHeaderInfo((JetRptSectionHeader) itr, dataSet));
			} else if (itr instanceof JetRptSectionFooter) {
				footerInfos.add(
					createFooterInfo((JetRptSectionFooter) itr, dataSet));
			}
		}
		info.setHeaderInfos(headerInfos);
		info.setFooterInfos(footerInfos);

		JetRptSectionPagePanel page = null;
		page = node.getPage();
		// PageInfo.set copies the page panel's layout, and the loop below reads the page's
		// children, so the section needs a page panel.
		PageInfo pageInfo = new PageInfo();
		pageInfo.set(page);
		info.setPageInfo(pageInfo);

		Vector pageHeaderInfos = null;
		Vector pageFooterInfos = null;
		Vector children = null;

		pageHeaderInfos = new Vector();
		pageFooterInfos = new Vector();
		children = new Vector();

		nodeChildren = page.getChildren();
		int sizeChildren = nodeChildren.size();
		for (int i = 0; i < sizeChildren; ++i) {
			Object itr = nodeChildren.get(i);
			if (itr instanceof JetRptSectionPageHeader) {
				pageHeaderInfos.add(
					createHeaderInfo((JetRptSectionPageHeader) itr, dataSet));
			} else if (itr instanceof JetRptSectionPageFooter) {
				pageFooterInfos.add(
					createFooterInfo((JetRptSectionPageFooter) itr, dataSet));
			} else if (itr instanceof JetRptGroupPanel) {
				children.add(getGroupInfo((JetRptGroupPanel) itr, dataSet));
			} else if (itr instanceof JetRptDetailPanel) {
				children.add(
					createDetailInfo((JetRptDetailPanel) itr, dataSet));
			}
		}
		info.setPageFooterInfos(pageFooterInfos);
		info.setPageHeaderInfos(pageHeaderInfos);
		info.setChildren(children);

		// The style name is stored as held by the section; the "None*.css" mapping in
		// createSectionObject applies only when building.
		String styleName = node.styleFile.get();
		info.setStyle(styleName);
		info.setStyleInherit(node.styleInherit.get());
		return info;
	}

	/**
	 * Describes a detail panel: its fields, parallel and tile flags, property table, size and
	 * instance name.
	 */
	private DetailInfo createDetailInfo(
		JetRptDetailPanel detailPanel,
		DataSet dataset) {

		boolean isParallel = detailPanel instanceof JetRptParallelDetailPanel;
		boolean isTileDetail = detailPanel.tileDetail.get();
		boolean isTileH = detailPanel.tileHorizontal.get();
		Vector detailFieldInfos =
			collectDisplayInfos(detailPanel.getChildren(), dataset);

		DetailInfo detailInfo =
			new DetailInfo(detailFieldInfos, isParallel, isTileDetail, isTileH);

		Hashtable table = collectProperties(detailPanel);
		detailInfo.setProperties(table);

		detailInfo.setHeight(detailPanel.height.getUnit());
		detailInfo.setWidth(detailPanel.width.getUnit());

		detailInfo.setObjectInstName(detailPanel.getInstName());

		return detailInfo;
	}

	/**
	 * Describes every JetRptField child in order; non-field children are left out.
	 */
	private Vector collectDisplayInfos(Vector children, DataSet dataSet) {
		Vector fieldInfos = new Vector();

		int size = children.size();
		for (int i = 0; i < size; ++i) {
			Object itr = children.get(i);
			if (itr instanceof JetRptField) {
				DisplayFieldInfo fieldInfo =
					getDisplayFieldInfo((JetRptField) itr, dataSet);
				fieldInfos.add(fieldInfo);
			}
		}

		return fieldInfos;
	}

	/**
	 * Describes one field for round-tripping. Which names are read depends on the field's class:
	 * system fields keep their class name and then their numeric field type, text fields keep
	 * their text, and database and parameter fields keep their column or parameter display name. A
	 * property linked to another object is stored as that object's name with its mark set to true,
	 * which is the form setPropertiesFromMap turns back into a link.
	 */
	public DisplayFieldInfo getDisplayFieldInfo(
		JetRptField field,
		DataSet dataSet) {
		DisplayFieldInfo fieldInfo;

		String breakFieldname = null;
		String BLColumnName = null;
		String systemFieldType = null;
		String displayName = null;

		int x = field.x.getUnit();
		int y = field.y.getUnit();
		int width = field.width.getUnit();
		int height = field.height.getUnit();

		if (field instanceof JetRptSystemField) {
			systemFieldType = field.getClass().getName();
		} else if (field instanceof JetRptTextField) {
			displayName = ((JetRptTextField) field).text.get();
		} else if (field instanceof JetRptDBField) {
			breakFieldname =
				((JetRptDBField) field).columnName.getDispName();
			BLColumnName = ((JetRptDBField) field).blColumnName.get();
			displayName = ((JetRptDBField) field).getDisplayName();
		} else if (field instanceof JetRptParameterField) {
			breakFieldname =
				((JetRptParameterField) field).param.getDispName();
			displayName = ((JetRptParameterField) field).getDisplayName();
		}

		fieldInfo =
			new DisplayFieldInfo(
				BLColumnName,
				breakFieldname,
				displayName,
				systemFieldType,
				width,
				height,
				x,
				y);
		if (field instanceof JetRptSystemField) {
			//specific the sysField type
			fieldInfo.setSystemFieldType(((JetRptSystemField) field).getFieldType());
		}

		// getFieldSqlType reads the dataset for database and parameter fields, so dataSet must be
		// non-null for those.
		int sqlType = this.getFieldSqlType(dataSet, field);
		fieldInfo.setSqlType(sqlType);

		if (field instanceof JetRptDBField) {
			applySummary(fieldInfo, (JetRptDBField) field, dataSet);
		}

		int fieldType =
			simpleComponentLogic.getSimpleComponentType(field);
		fieldInfo.setFieldType(fieldType);

		int renderType =
			ObjectLogicFactory
				.getModeRendererLogic()
				.getComponentCurrentRenderer(
				field)
				.getRenderType();
		fieldInfo.setRenderType(renderType);

		// Example: a property linked to parameter P is stored as name to "P" with its mark true;
		// an unlinked one is stored as its unit string with no mark.
		Hashtable table = field.getProperties();
		if (table != null) {
			Iterator itr = table.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry) itr.next();
				String name = (String) entry.getKey();
				JetProperty property = (JetProperty) entry.getValue();
				String value = property.toUnitString();
				if (property.isChangeByOther()) {
					fieldInfo.setMark(name, true);
					value = property.getChangeByObjectName();
				}
				if (name != null && value != null) {
					fieldInfo.setProperty(name, value);
				}
			}
		}

		fieldInfo.setInstName(field.getInstName());
		fieldInfo.setActionStatus(DisplayFieldInfo.ACTION_STATUS_NO_ACTION);
		return fieldInfo;
	}

	/**
	 * Returns the field's SQL type. Database and parameter fields are looked up by name in the
	 * dataset's universe, data source and query. If the name resolves to a JetUSummary, the type
	 * is adjusted for its function through getFuncSqlType. Other field classes get -26803 and
	 * never touch dataSet.
	 */
	public int getFieldSqlType(DataSet dataSet, JetRptField field){
		int type = -26803;
		Object obj = null;
		if (field instanceof JetRptDBField)
		{
			type = ObjectLogicFactory.getDataSetLogic().getDataSqlType(dataSet.getCurrentUniverse(),dataSet.getDataSourceName(),dataSet.getQueryName(), false, ((JetRptDBField) field).columnName.get());
			obj = dataSet.getResourceByName(((JetRptDBField) field).columnName.get());
		}
		else if (field instanceof JetRptParameterField)
		{
			type = ObjectLogicFactory.getDataSetLogic().getDataSqlType(dataSet.getCurrentUniverse(),dataSet.getDataSourceName(),dataSet.getQueryName(), false, ((JetRptParameterField) field).param.get());
			obj = dataSet.getResourceByName( ((JetRptParameterField) field).param.get());
		}
		if (obj instanceof JetUSummary) {
			JetUSummary summary = (JetUSummary)obj;
			String funcType = summary.getFunction();
			type = ObjectLogicFactory.getDataSetLogic().getFuncSqlType(funcType, type);
		}
		return type;
	}

	/**
	 * Marks the description as a summary when the field's column resolves in the dataset to a
	 * JetUSummary, copying the function, group-by field and summed field name. With no dataset
	 * nothing is done.
	 */
	private void applySummary(
		DisplayFieldInfo fieldInfo,
		JetRptDBField field,
		DataSet dataSet) {

		if(dataSet == null){
			return;
		}
		Object obj =
			dataSet.getResourceByName(field.columnName.get());
		if (obj instanceof JetUSummary) {
			JetUSummary summary = (JetUSummary) obj;
			fieldInfo.setSummaryInfo(
				true,
				summary.getFunction(),
				summary.getGroupByFld());
			fieldInfo.setSumOnFieldName(summary.getFieldName());
		}

	}

	/**
	 * Describes a group panel and, recursively, its subtree. The group-by name is the linked
	 * object's name when groupBy follows another object, otherwise its display name; groupBy must
	 * be a JetColumnName for the cast. A type-2 group gets sort type -1 and spec options; other
	 * types get the order from groupOrder and advance options. The group-name system field is then
	 * moved out of the first header, or failing that the first footer, into the group field info.
	 */
	public GroupInfo getGroupInfo(JetRptGroupPanel group, DataSet context) {
		GroupInfo groupInfo = null;
		String byName = null;

		JetString groupName = group.groupBy;
		if (groupName.getChangeBy() != null) {
			byName = ((JetColumnName)groupName).getChangeByObjectName();
		}else{
			byName= ((JetColumnName)groupName).getDispName();
		}

		String blColumnName = group.blColumnName.get();
		int type = group.groupType.get();
		String groupOrder = group.groupOrder.get();
		int sortType;
		if (type != 2) {
			sortType = GroupConstant.getOrderForString(groupOrder);
		} else {
			sortType = -1;
		}
		groupInfo = new GroupInfo(blColumnName, byName, sortType);
		Hashtable table = collectProperties(group);

		groupInfo.setProperties(table);

		groupInfo.setParallel(group instanceof JetRptParallelGroupPanel);
		groupInfo.setSpecialFunction(group.getSpecialFunction());

		// The choice between advance and spec options follows the computed sort type, not the
		// group type. A non-range group whose order string maps to -1 is also described with spec
		// options.
		if (sortType != -1) {
			AdvanceOption advOption = createGroupAdvanceOption(group);
			groupInfo.setAdvOption(advOption);

		} else {
			SpecifieldOption specOption = createSpecifiedOption(group);
			groupInfo.setSpecOption(specOption);
		}

		Vector sortInfos = this.createGroupSortInfos(group);
		groupInfo.setSortInfos(sortInfos);

		Vector headerInfos = null;
		Vector footerInfos = null;
		Vector children = null;
		Vector groupFilters = null;
		headerInfos = new Vector();
		footerInfos = new Vector();
		children = new Vector();
		groupFilters = new Vector();

		Vector nodeChildren = group.getChildren();

		int size = nodeChildren.size();
		for (int i = 0; i < size; ++i) {
			Object itr = nodeChildren.get(i);
			if (itr instanceof JetRptGroupHeaderPanel) {
				headerInfos.add(
					createHeaderInfo((JetRptGroupHeaderPanel) itr, context));
			} else if (itr instanceof JetRptGroupFooterPanel) {
				footerInfos.add(createFooterInfo((JetRptGroupFooterPanel) itr,context));
			} else if (itr instanceof JetRptGroupPanel) {
				children.add(getGroupInfo((JetRptGroupPanel) itr, context));
			} else if (itr instanceof JetRptDetailPanel) {
				children.add(
					createDetailInfo((JetRptDetailPanel) itr, context));
			} else if (itr instanceof JetRptGroupFilter) {
				groupFilters.add(createFilterInfo((JetRptGroupFilter) itr));
			}
		}

		DisplayFieldInfo fieldInfo = null;

		// Removing the system field of type 9 from the band's list keeps it from being re-created
		// twice. createGroupPanel rebuilds it from getGroupFieldInfo instead.
		if (headerInfos.size() > 0) {
			HeaderInfo info = (HeaderInfo)headerInfos.get(0);
			Vector displayInfos = info.getDisplayInfos();

			for (int i=0;displayInfos!=null && i<displayInfos.size();i++) {

				DisplayFieldInfo displayInfo = (DisplayFieldInfo)displayInfos.get(i);

				if (displayInfo.getFieldType()==SimpleComponentLogic.FIELD_SIMPLE_SYSTEMFIELD &&
					displayInfo.getSystemFieldType()==9) {
					fieldInfo = displayInfo;
					info.removeDisplayInfo(fieldInfo);
					break;
				}
			}
		}

		if (fieldInfo == null) {
			if (footerInfos.size() > 0) {
				FooterInfo info = (FooterInfo)footerInfos.get(0);
				Vector displayInfos = info.getDisplayInfos();
				for (int i=0;displayInfos!=null && i<displayInfos.size();i++) {
					DisplayFieldInfo displayInfo = (DisplayFieldInfo)displayInfos.get(i);
					if (displayInfo.getFieldType()==SimpleComponentLogic.FIELD_SIMPLE_SYSTEMFIELD &&
							displayInfo.getSystemFieldType()==9) {
							fieldInfo = displayInfo;
							info.removeDisplayInfo(fieldInfo);
							break;
					}
				}
			}
		}

		// The group field name is read before setGroupFieldInfo and written back afterwards, so it
		// stays the name read from the panel even if setGroupFieldInfo changes it.
		if (fieldInfo != null) {
			String groupFieldName = groupInfo.getGroupFieldName();
			groupInfo.setGroupFieldInfo(fieldInfo);
			groupInfo.setGroupFieldName(groupFieldName);
		}

		groupInfo.setFooterInfos(footerInfos);
		groupInfo.setHeaderInfos(headerInfos);
		groupInfo.setChildren(children);
		groupInfo.setGroupFilterInfos(groupFilters);
		groupInfo.setActionStatus(GroupInfo.ACTION_STATUS_NO_ACTION);

		return groupInfo;
	}

	/**
	 * Reads a group filter back into a FilterInfo, in the same roles that createGroupFilter wrote.
	 */
	private FilterInfo createFilterInfo(JetRptGroupFilter groupFilter) {
		boolean not = groupFilter.not.get();

		String columnName = groupFilter.dbField.get();
		String exp1 = groupFilter.exp1.get();
		String oper = groupFilter.oper.get();
		String exp2 = groupFilter.exp2.get();
		String func = groupFilter.func.get();
		String more = groupFilter.more.get();

		FilterInfo filterInfo =
			new FilterInfo(not, func, columnName, exp1, oper, exp2, more);

		return filterInfo;
	}

	/**
	 * Describes a header band: its fields, property table and size.
	 */
	private HeaderInfo createHeaderInfo(JetRptHeaderPanel header, DataSet context) {
		Vector displayFieldInfos;

		Vector children = header.getChildren();
		displayFieldInfos = collectDisplayInfos(children, context);

		HeaderInfo headerInfo = new HeaderInfo(displayFieldInfos);

		Hashtable table = collectProperties(header);
		headerInfo.setProperties(table);

		headerInfo.setHeight(header.height.getUnit());
		headerInfo.setWidth(header.width.getUnit());

		return headerInfo;
	}

	/**
	 * Rebuilds range-grouping rules from the panel's four parallel vectors. The others name is
	 * kept only when keepOthers is true. Operands are taken with a running offset: counts
	 * ["2","1"] and operands [a,b,c] give rules with [a,b] and [c].
	 */
	private SpecifieldOption createSpecifiedOption(JetRptGroupPanel groupPanel) {
		SpecifieldOption specOption = null;
		String othersName = null;
		if (groupPanel.keepOthers.get() == true) {
			othersName = groupPanel.othersName.get();
		}

		specOption = new SpecifieldOption(othersName);
		specOption.setKeepOthers(groupPanel.keepOthers.get());

		Vector names = groupPanel.specNames.get();
		Vector operators = groupPanel.specOperators.get();
		Vector oprandNums = groupPanel.specOpNum.get();
		Vector oprands = groupPanel.specOprands.get();
		Vector descVector = new Vector();
		SpecifieldDesc desc;

		int size = names.size();
		int oprandSeeker = 0;
		for (int i = 0; i < size; ++i) {
			String name = (String) names.get(i);
			int operator =
				RangGroupBreaker.getOperatorByName(
					(String) operators.get(i));
			// The count is stored as text; Integer.parseInt throws NumberFormatException if it is
			// not a number.
			int oprandNum = Integer.parseInt((String) oprandNums.get(i));
			Vector values = new Vector();
			for (int j = 0; j < oprandNum; ++j) {
				values.add(oprands.get(j + oprandSeeker));
			}
			desc = new SpecifieldDesc(name, operator, values);
			descVector.add(desc);
			oprandSeeker += oprandNum;
		}
		specOption.setSpecifieldDescs(descVector);
		return specOption;
	}

	/**
	 * Rebuilds a group's sort list from its index-aligned vectors. sortOrder must be at least as
	 * long as sortBy. A missing or shorter branch vector only leaves later branches unset.
	 */
	private Vector createGroupSortInfos(JetRptGroupPanel groupPanel) {
		Vector sortInfos = new Vector();

		Vector sortBy = groupPanel.sortBy.get();
		Vector sortOrder = groupPanel.sortOrder.get();
		Vector branch = groupPanel.branch.get();

		int size = sortBy.size();
		for (int i = 0; i < size; ++i) {
			String fieldName = (String) sortBy.get(i);
			int sortType =
				GroupConstant.getOrderForString((String) sortOrder.get(i));
			SortInfo aSortInfo = new SortInfo(fieldName, sortType);

			if (branch != null && i < branch.size()) {
				aSortInfo.setBranch((String) branch.get(i));
			}

			sortInfos.add(aSortInfo);
		}
		return sortInfos;
	}

	/**
	 * Same rebuild as createGroupSortInfos, for the section's own sort vectors.
	 */
	private Vector createSectionSortInfos(JetRptSectionObject sectionObj) {
		Vector sortInfos = new Vector();

		Vector sortBy = sectionObj.sortBy.get();
		Vector sortOrder = sectionObj.sortOrder.get();
		Vector branch = sectionObj.branch.get();

		int size = sortBy.size();
		for (int i = 0; i < size; ++i) {
			String fieldName = (String) sortBy.get(i);
			int sortType =
				GroupConstant.getOrderForString((String) sortOrder.get(i));
			SortInfo aSortInfo = new SortInfo(fieldName, sortType);
			if (branch != null && i < branch.size()) {
				aSortInfo.setBranch((String) branch.get(i));
			}
			sortInfos.add(aSortInfo);
		}
		return sortInfos;
	}

	/**
	 * Reads a group's selection settings back, mirroring applyAdvanceOption. The others name is
	 * kept only when keepOthers is true, and selectN becomes a parameter name when it follows
	 * another object, otherwise a number.
	 */
	private AdvanceOption createGroupAdvanceOption(JetRptGroupPanel groupPanel) {
		AdvanceOption advOption = new AdvanceOption();

		String otherName = groupPanel.othersName.get();
		advOption.setKeepOthers(groupPanel.keepOthers.get());
		if (advOption.isKeepOthers()) {
			advOption.setOtherName(otherName);
		}
		advOption.setSelectType(groupPanel.selectType.getCurKey());
		advOption.setSelectStartPosition(groupPanel.selectStartPosition.get());

		JetNumber selectN = groupPanel.selectN;
		if (groupPanel.selectN.isChangeByOther()) {
			advOption.setParameterNameForSelectN(
				groupPanel.selectN.getChangeByObjectName());
		} else {
			advOption.setSelectN(selectN.get());
		}

		return advOption;
	}

	/**
	 * Section version of createGroupAdvanceOption; sections have no "others" settings.
	 */
	private AdvanceOption createSectionAdvanceOption(JetRptSectionObject sectionObj) {
		AdvanceOption advOption = new AdvanceOption();

		advOption.setSelectType(sectionObj.selectType.getCurKey());
		advOption.setSelectStartPosition(sectionObj.selectStartPosition.get());

		JetNumber selectN = sectionObj.selectN;
		if (sectionObj.selectN.isChangeByOther()) {
			advOption.setParameterNameForSelectN(sectionObj.selectN.getChangeByObjectName());
		} else {
			advOption.setSelectN(selectN.get());
		}
		return advOption;
	}

	/**
	 * Describes a footer band: its fields, property table and size.
	 */
	private FooterInfo createFooterInfo(JetRptFooterPanel footer, DataSet context) {
		Vector displayFieldInfos = null;

		displayFieldInfos = collectDisplayInfos(footer.getChildren(), context);

		FooterInfo footerInfo = new FooterInfo(displayFieldInfos);

		Hashtable table = collectProperties(footer);
		footerInfo.setProperties(table);

		footerInfo.setHeight(footer.height.getUnit());
		footerInfo.setWidth(footer.width.getUnit());

		return footerInfo;
	}

	/**
	 * Returns the instance names of the section's group panels, in the order getGroupPanels gives
	 * them.
	 */
	public Vector getGroupPanelInstNames(JetRptSectionObject node) {
		Vector groupPanels = node.getGroupPanels();
		Vector instNames = new Vector();
		for (int i = 0; i < groupPanels.size(); ++i) {
			instNames.add(
				((JetRptGroupPanel) groupPanels.elementAt(i)).getInstName());
		}
		return instNames;
	}

	/**
	 * Returns the grouping column of the group panel named selName. If the name does not resolve
	 * to a group panel, or resolves to a JetRptReportPanel, a trace is written and null is
	 * returned. When the section's data container type is 2, the BL column name is returned;
	 * otherwise the group-by value is.
	 */
	public String getGroupByName(JetRptSectionObject section, String selName) {

		JetObject obj = section.nameToObject(selName);
		if (!(obj instanceof JetRptGroupPanel)
			|| obj instanceof JetRptReportPanel) {
			JRLog.trace(6, "get groupBy's value.");
			JRLog.trace(6, 3215010);
			return null;
		}

		int type = ObjectLogicFactory.getDataContainerLogic().getDataContainerType(section);
		boolean isBL = false;
		if (type == 2) {
			isBL =true;
		}

		Object propertyValue = null;
		JetRptGroupPanel panel = ((JetRptGroupPanel)obj);
		if (isBL) {
			propertyValue = panel.blColumnName.get();
		}else{
			propertyValue = panel.groupBy.get();
		}
		return (String)propertyValue;
	}

	/**
	 * Returns {width, height} for the section. Along the stacking direction (widths when
	 * horizontal, heights when vertical), it sums the child sections; the other dimension is the
	 * section's own. Invisible sections add 0 unless SectionObjectInfo.countInvisibleSection is
	 * set. Example: horizontal widths 3000, 2000 (invisible) and 1000 give 4000.
	 */
	public int[] getSectionObjectWidthHeight(JetRptSectionObject section) {
		Vector sections = section.getSections();
		int width = 0;
		int height = 0;

		if (section.horizontal.booleanValue()) {

			int size = sections.size();
			for (int i = 0; i < size; ++i) {
				JetRptSection aSection = (JetRptSection)sections.get(i);
				width += (aSection.invisible.booleanValue() && !SectionObjectInfo.countInvisibleSection)?0: aSection.width.getUnit();
			}
			height = section.height.getUnit();
		} else {
			int size = sections.size();
			for (int i = 0; i < size; ++i) {
				JetRptSection aSection = (JetRptSection)sections.get(i);
				height += (aSection.invisible.booleanValue() && !SectionObjectInfo.countInvisibleSection)?0:aSection.height.getUnit();
			}
			width = section.width.getUnit();
		}

		return new int[]{width,height};
	}

	/**
	 * Lays out a description tree in place before it is built. Every band is gathered into one
	 * flat list: section headers and footers, page headers and footers, then the group tree in the
	 * order addChildInfos gives it. Details are laid out first. Without autoSummary, only new
	 * fields in headers and footers are stacked, and the method returns. With autoSummary, header
	 * and footer summaries are aligned, group-name fields are placed, and summaries are linked to
	 * the fields they sum.
	 */
	public void count(SectionObjectInfo info, boolean autoSummary, boolean rawView) {
		// detail sections are laid out first; the titles created there are used for the headers and footers

		Vector children = new Vector();
		addAllNonNull(children, info.getHeaderInfos());
		addAllNonNull(children, info.getFooterInfos());
		addAllNonNull(children, info.getPageHeaderInfos());
		addAllNonNull(children, info.getPageFooterInfos());
		addChildInfos(children, info.getChildren());

		// mappingTable maps a field name to the latest DisplayFieldInfo seen with that name, and
		// every layout step below shares it. movedFields ends up holding the fields of the last
		// non-parallel detail. previousFields holds the titles that the last layoutDetail call
		// created.
		Hashtable mappingTable = new Hashtable();
		Vector movedFields = new Vector();
		Vector previousFields = new Vector(0);

		int size = children.size();
		for (int i = 0; i < size; ++i) {
			Object obj = children.get(i);
			if (obj instanceof DetailInfo) {
				// Parallel details are laid out only in raw view, with titles. They never replace
				// previousFields or movedFields.
				if (((DetailInfo) obj).isParallel()) {
					if (rawView) {
						layoutDetail(info, (DetailInfo) obj, mappingTable, true);
					}
					continue;
				}
				// layoutDetail creates titles only when its last argument is true; here that
				// argument is rawView.
				previousFields =
					layoutDetail(
						info,((DetailInfo) obj),
						mappingTable, rawView);
				movedFields = detailFields((DetailInfo) obj);
			}
		}

		if (!autoSummary) {
			int childSize = children.size();
			for (int i = 0; i < childSize; ++i) {
				Object obj = children.get(i);
				if (obj instanceof DetailInfo) {
						continue;
				} else if (obj instanceof HeaderInfo) {
					// A header belonging to a group reserves room at its top for the group-name
					// field's height.
					DisplayFieldInfo displayField =	null;
					Object parent = ((HeaderInfo)obj).getParent();
					if (parent instanceof GroupInfo) {
						displayField = ((GroupInfo)parent).getGroupFieldInfo();
					}
					int stackBottom =
						arrangeFields(info, ((HeaderInfo) obj).getDisplayInfos(),displayField);
					// Only vertical sections grow a band, and only when the stacked fields reach
					// below its current height.
					if (!info.isHorizontal()) {
						if (stackBottom > 0) {
							if (stackBottom > ((HeaderInfo) obj).getHeight()) {
								((HeaderInfo) obj).setHeight(stackBottom);
							}
						}
					}
				} else if (obj instanceof FooterInfo) {
					int stackBottom =  arrangeFields(
										info,((FooterInfo) obj)
										.getDisplayInfos(),null);
					if (!info.isHorizontal()) {
						if (stackBottom > 0) {
							if (stackBottom>((FooterInfo) obj).getHeight()) {
								((FooterInfo) obj).setHeight(stackBottom);
							}
						}
					}
				}
			}
			return;
		}

		int childSize = children.size();
		for (int i = 0; autoSummary && i < childSize; ++i) {
			Object obj = children.get(i);
			if (obj instanceof DetailInfo) {
				continue;
			} else if (obj instanceof HeaderInfo) {
				// isAlignSummaryVertically selects between simple title-and-value rows
				// (alignHeader) and the full column or row layout of alignHeaderFields.
				if (info.isAlignSummaryVertically()) {
					this.alignHeader(info, (HeaderInfo) obj,mappingTable, previousFields);
				} else {
					this.alignHeaderFields(info,(HeaderInfo) obj,	mappingTable, movedFields,rawView,previousFields);
				}
			} else if (
				obj instanceof FooterInfo
					&& ((FooterInfo) obj).getFooterType()
						!= 0) {
				// Footers with footer type 0 are skipped by summary alignment.
				if (info.isAlignSummaryVertically()) {
					this.alignFooter(
						info,(FooterInfo) obj,
						mappingTable, previousFields);
				} else {
					this.alignFooterFields(
						info,(FooterInfo) obj,
						mappingTable, movedFields,rawView,previousFields);
				}
			}
		}

		// Group fields are placed, starting from cursor 0, before linking, so the mapping table
		// already holds every group field when links are resolved.
		if (autoSummary) {
			this.placeAggregates(info,info.getChildren(),mappingTable, 0);
			this.linkSummaryFields(info, mappingTable);
		}

	}

	/**
	 * Stacks newly added database and parameter fields below all other fields of a band, and
	 * returns the resulting bottom edge. Example: group field height 300, other fields ending at
	 * 500 and 800, and new fields 200 and 250 high give new y values 800 and 1000 and a return
	 * value of 1250.
	 */
	private int arrangeFields(
			SectionObjectInfo info,Vector children, DisplayFieldInfo groupField) {

		int pos = 0;
		if (groupField!=null) {
			pos = groupField.getHeight();
		}

		// new fields of type 10 or 45 are stacked below all other fields
		Vector reLayoutChildren = new Vector(0);

		for (int i = 0;i < children.size(); i++) {
			DisplayFieldInfo displayField = (DisplayFieldInfo)children.get(i);
			if ((displayField.getFieldType() == SimpleComponentLogic.FIELD_SIMPLE_DBFIELD || displayField.getFieldType() == SimpleComponentLogic.FIELD_SIMPLE_PARAMETERFIELD)
				&& displayField.getActionStatus() == DisplayFieldInfo.ACTION_STATUS_ADD) {
				reLayoutChildren.add(displayField);
			}
			else {
				if (displayField.getY()+displayField.getHeight()>pos) {
					pos = displayField.getY()+displayField.getHeight();
				}
			}
		}

		for (int i = 0; i < reLayoutChildren.size(); i++) {
			DisplayFieldInfo relayoutField = (DisplayFieldInfo)reLayoutChildren.get(i);
			relayoutField.setY(pos);
			pos += relayoutField.getHeight();
		}
		return pos;

	}

	/**
	 * Header form of the simple summary layout; addSummaryFields does the work.
	 */
	private void alignHeader(
		SectionObjectInfo info,
		HeaderInfo headerInfo,
		Hashtable mappingTable,
		Vector vectorOfDetailFields) {

		addSummaryFields(info, headerInfo, mappingTable, vectorOfDetailFields);

	}

	/**
	 * Footer form of the simple summary layout; addSummaryFields does the work.
	 */
	private void alignFooter(
		SectionObjectInfo info,
		FooterInfo footerInfo,
		Hashtable mappingTable,
		Vector vectorOfDetailFields) {

		addSummaryFields(info, footerInfo, mappingTable, vectorOfDetailFields);
	}

	/**
	 * Gives every summary field in the band a text title of the same size at x 0, with the value
	 * to the right of its title on the same line; each summary starts a new line. Fields listed in
	 * vectorOfDetailFields are skipped. Example: a 2000 by 300 summary gives a title at (0,0), the
	 * value at x 2000, and the next pair at y 300. Band height then becomes the last right edge
	 * when horizontal, or the total of the line heights when vertical.
	 */
	private void addSummaryFields(
		SectionObjectInfo info,
		Object placeObject,
		Hashtable mappingTable,
		Vector vectorOfDetailFields) {

		FooterInfo footer = null;
		HeaderInfo header = null;

		Vector placeChildren = new Vector(0);
		int y = 0;
		int maxRightEdge = 0;

		int x = 0;

		boolean isHeader = true;
		if (placeObject instanceof HeaderInfo) {
			header = (HeaderInfo) placeObject;
			placeChildren = header.getDisplayInfos();
		}
		else if (placeObject instanceof FooterInfo) {
			isHeader = false;
			footer = (FooterInfo) placeObject;
			placeChildren = footer.getDisplayInfos();
		}
		else {
			return;
		}

		// extractSummaryFields also drops the titles that summaries received in an earlier run, so
		// they are not duplicated.
		Vector summaries = extractSummaryFields(placeChildren);
		Vector children = new Vector(0);
		if (isHeader) {
			children = header.getDisplayInfos();
		}
		else {
			children = footer.getDisplayInfos();
		}
		for (int i = 0; i < children.size(); i++) {

			DisplayFieldInfo displayField =
				(DisplayFieldInfo) children.get(i);
			if (vectorOfDetailFields.contains(displayField))
				continue;

			if (summaries.contains(displayField)) {
				int summaryWidth = displayField.getWidth();
				int summaryHeight = displayField.getHeight();
				x = 0;
				DisplayFieldInfo summaryField =
					new DisplayFieldInfo(
						null,
						null,
						displayField.getDisplayName(),
						null,
						summaryWidth,
						summaryHeight,
						x,
						y);
				summaryField.setFieldType(SimpleComponentLogic.FIELD_SIMPLE_TEXTFIELD);

				summaryField.setProperties(copyFontProperties(displayField));

				if (isHeader) {
					header.addDisplayInfo(summaryField);
				} else {
					footer.addDisplayInfo(summaryField);
				}
				displayField.setTitle(summaryField);

				x += summaryWidth;
				displayField.setX(x);
				displayField.setY(y);
				y += summaryHeight;
				x += displayField.getWidth();
				maxRightEdge = x;
			}
		}
		// A zero result (no summaries placed) leaves the band height unchanged.
		if (info.isHorizontal()) {
			if (maxRightEdge != 0) {
				if (isHeader) {
					header.setHeight(maxRightEdge);
				} else {
					footer.setHeight(maxRightEdge);
				}
			}
		} else {
			if (y != 0) {
				if (isHeader) {
					header.setHeight(y);
				} else {
					footer.setHeight(y);
				}
			}
		}
		// Titles are moved to sit directly before their fields in the band's list.
		if (isHeader) {
			this.moveTitlesBeforeFields(header.getDisplayInfos());
		}
		else {
			this.moveTitlesBeforeFields(footer.getDisplayInfos());
		}

	}

	/**
	 * Returns the summary fields in list order. Before collecting each one, any title it already
	 * has is removed from that summary's parent band, whether header, footer or detail. The title
	 * link on the field itself stays set.
	 */
	private Vector extractSummaryFields(Vector children) {

		Vector summaries = new Vector(0);

		for (int i = 0; i < children.size(); ++i) {
			Object chd = children.get(i);
			DisplayFieldInfo itr = (DisplayFieldInfo) chd;
			if (itr.isSummary()) {
				if(itr.getTitle() != null){ //removes the title left by an earlier run
					Object parent = itr.getParent();
					if (parent instanceof HeaderInfo) {
						((HeaderInfo)parent).removeDisplayInfo(itr.getTitle());
					}
					else if (parent instanceof FooterInfo){
						((FooterInfo)parent).removeDisplayInfo(itr.getTitle());
					}
					else if (parent instanceof DetailInfo){
						((DetailInfo)parent).removeDisplayInfo(itr.getTitle());
					}
				}
				summaries.add(itr);
			}
		}

		return summaries;
	}

	/**
	 * Returns a separate vector holding the detail's fields in order, or an empty vector for a
	 * null detail.
	 */
	private Vector detailFields(DetailInfo detailPanel) {
		Vector fields = new Vector(0);
		if (detailPanel != null) {
			Vector children = detailPanel.getDisplayInfos();
			for (int i = 0; i < children.size(); ++i) {
				fields.add((DisplayFieldInfo) children.get(i));
			}

			return fields;
		}
		return fields;
	}

	/**
	 * Finds the aggregate in children that corresponds to a detail field, or returns -1. Only
	 * database fields can match. A blank field name matches on equal BL name, and otherwise the
	 * field name must equal a child's summed field name. The child's BL name or summed field name
	 * must be non-null, because equals is called on it.
	 */
	private int indexOfMatching(Vector children, DisplayFieldInfo itr) {
		if (itr.getFieldType() != SimpleComponentLogic.FIELD_SIMPLE_DBFIELD) {
			return -1;
		}

		int index = -1;

		String fieldInstName = itr.getFieldName();
		if (fieldInstName==null || fieldInstName.trim().length()==0 ) {
			for (int i = 0; i < children.size(); ++i) {
				DisplayFieldInfo child = (DisplayFieldInfo) children.get(i);
				if (!child.getBLName().equals(itr.getBLName())) {
					continue;
				}
				index = children.indexOf(child);
				break;
			}
		}
		else {
			for (int i = 0; i < children.size(); ++i) {
				DisplayFieldInfo child = (DisplayFieldInfo) children.get(i);
				if (!child.getSumOnFieldName().equals(fieldInstName)) {
					continue;
				}
				index = children.indexOf(child);
				break;

			}

		}

		return index;
	}

	/**
	 * Full footer layout, run only in raw view on non-empty footers. Titles are moved before their
	 * fields, and the footer is laid out in columns (horizontal) or rows (vertical). Every field
	 * whose title belongs to another band reuses its title or gets a new one there. Every named
	 * field is recorded in the mapping table, where a later field with the same name replaces an
	 * earlier one.
	 */
	private void alignFooterFields(
		SectionObjectInfo info,
		FooterInfo footerInfo,
		Hashtable mappingTable,
		Vector vectorOfMovedFields,
		boolean rawView,
		Vector titleCreatableFields) {

		if (!rawView) {
			return;
		}

		Vector children = footerInfo.getDisplayInfos();

		DisplayFieldInfo child;
		DisplayFieldInfo summaryField;

		int childSize = 0;
		int width, height;
		if (children == null || children.size() == 0) {
			return;
		}

		this.moveTitlesBeforeFields(children);
		// childSize is taken before layoutColumns or layoutRows run, and both of them can insert
		// new titles into children.
		childSize = children.size();

		if (info.isHorizontal()) {
			this.layoutColumns(
				info,footerInfo,
				children,
				titleCreatableFields);
		} else {
			this.layoutRows(info,footerInfo,children,vectorOfMovedFields);
		}
		for (int i = 0; i < childSize; ++i) {

			child = (DisplayFieldInfo) children.get(i);

			height = child.getHeight();
			width = child.getWidth();

			summaryField = null;

			// A new title is created at the field's geometry after layout, with the field's font
			// and alignment.
			if (child.getTitleAttachingPlace() != footerInfo) {

				summaryField = child.getTitle();

				if (summaryField == null) {
					if (child.getTitleAttachingPlace() != null) {
						summaryField =
							new DisplayFieldInfo(
								null,
								null,
								child.getDisplayName(),
								null,
								width,
								height,
								child.getX(),
								child.getY());
						summaryField.setProperties(copyFontProperties(child));

						this.addTitleField(
							info,
							child.getTitleAttachingPlace(),
							summaryField);

					}
				}
			}
			if (summaryField!=null) {
				summaryField.setFieldType(SimpleComponentLogic.FIELD_SIMPLE_TEXTFIELD);
			}
			if (child.getFieldName()!=null) {
				mappingTable.put(child.getFieldName(),child);
			}
		}
	}


	/**
	 * Horizontal layout of a band in rows. Each pass builds one row: first each simple field on
	 * its own (database fields get a new text title placed before them), then one row per
	 * aggregate function with its title. Fields in titleCreatableFields are dropped. Rows go down
	 * by their measured height, and heights within a row shrink to fit the band height. The band
	 * is widened to its widest row.
	 */
	private void layoutColumns(
		SectionObjectInfo info,Object grid,
		Vector children,
		Vector titleCreatableFields) {

		HeaderInfo header = null;
		FooterInfo footer = null;

		int gridWidth = 0;
		int gridHeight = 0;

		if (grid instanceof HeaderInfo) {
			header = (HeaderInfo)grid;
			gridWidth = header.getWidth();
			gridHeight = header.getHeight();
		}
		else if (grid instanceof FooterInfo){
			footer = (FooterInfo) grid;
			gridWidth = footer.getWidth();
			gridHeight = footer.getHeight();
		}
		else {
			return;
		}

		// aggregate fields by function, their titles and the remaining fields
		Object[] collections =	this.groupSummaries(info,children);
		Hashtable toBeMoved = (Hashtable) collections[0];
		Hashtable summaryTitles = (Hashtable) collections[1];
		Vector simpleFields = (Vector) collections[2];

		// Aggregate rows follow the Hashtable's key enumeration, which does not keep insertion
		// order.
		Enumeration itr = toBeMoved.keys();

		DisplayFieldInfo fieldInfo = null;
		String funcName = null;

		int y = 0;

		int repeatingWidth, repeatingHeight;
		double enlargeRatio = 0;
		int totalWeidth = 0;

		Vector horizentalSummaryFields = new Vector(0);

		DisplayFieldInfo horizentalSummaryTitle = null;

		while (simpleFields.size() > 0 || itr.hasMoreElements()) {

			horizentalSummaryFields.clear();

			// Simple fields come first: the aggregate branch runs only once simpleFields is empty.
			if (simpleFields.size() > 0) {

				fieldInfo = (DisplayFieldInfo) simpleFields.get(0);
				if (titleCreatableFields.contains(fieldInfo)) {
					simpleFields.remove(0);
					continue;
				}
				if (fieldInfo.getFieldType() == SimpleComponentLogic.FIELD_SIMPLE_DBFIELD) {
					horizentalSummaryTitle =
						new DisplayFieldInfo(
							null,
							null,
							fieldInfo.getDisplayName(),
							null,
							fieldInfo.getWidth(),
							fieldInfo.getHeight(),
							fieldInfo.getX(),
							fieldInfo.getY());

					horizentalSummaryTitle.setFieldType(SimpleComponentLogic.FIELD_SIMPLE_TEXTFIELD);
					horizentalSummaryTitle.setProperties(
						copyFontProperties(fieldInfo));

					horizentalSummaryFields.add(horizentalSummaryTitle);
					// The title goes just before its field in the band's list, so it is saved and
					// laid out ahead of it.
					children.add(children.indexOf(fieldInfo), horizentalSummaryTitle);
				}
				horizentalSummaryFields.add(fieldInfo);
				simpleFields.remove(0);
			} else {
				//find the summary title and all the summary fields for this level
				funcName = (String) itr.nextElement();
				horizentalSummaryTitle =
					(DisplayFieldInfo) summaryTitles.get(funcName);
				if (horizentalSummaryTitle != null) {
					horizentalSummaryFields.add(horizentalSummaryTitle);
				}
				horizentalSummaryFields.addAll(
					(Vector) toBeMoved.get(funcName));
			}


			for (int i = 0; i < horizentalSummaryFields.size(); i++) {
				DisplayFieldInfo itrField = (DisplayFieldInfo) horizentalSummaryFields.get(i);
				int Y = itrField.getY();
				itrField.setY(Y + y);
			}

			int[] result = measure(grid, horizentalSummaryFields, false);

			// Example: band height 600 and a row 900 high give ratio 0.667, so heights 300 and 900
			// become 200 and 600. The ratio never exceeds 1, so a row never grows. y still
			// advances by the unscaled row height.
			enlargeRatio = ratio(gridHeight, result[1]);
			if (totalWeidth < result[0]) {
				totalWeidth = result[0]; //record Horizontal extension
			}
			// Every row starts again at x 0; fields sit side by side at their own widths.
			int repeatingX = 0;
			for (int j = 0; j < horizentalSummaryFields.size(); ++j) {
				fieldInfo = (DisplayFieldInfo) horizentalSummaryFields.get(j);
				repeatingHeight = (int) (fieldInfo.getHeight() * enlargeRatio);
				repeatingWidth = fieldInfo.getWidth();

				fieldInfo.setHeight(repeatingHeight);
				fieldInfo.setX(repeatingX);
				repeatingX += repeatingWidth;
			} //layout for horizental alignment
			y += result[1];
		}
		if (gridWidth < totalWeidth) {
			if (footer!=null) {
				footer.setWidth(totalWeidth);
			}else if(header!=null) {
				header.setWidth(totalWeidth);
			}
		}
	}

	/**
	 * Vertical layout of a band in rows, with widths fitted to the band width. Bands of header or
	 * footer type 0 put all simple fields in one row. Other bands give each simple field its own
	 * row, then one row per aggregate function. Rows start below the group-name field's height,
	 * and the band grows to the total height.
	 */
	private void layoutRows(SectionObjectInfo info, Object grid,
		Vector columns,
		Vector outerMembers) {

		HeaderInfo header = null;
		FooterInfo footer = null;

		boolean isBandOfDetailField = false;
		int gridWidth = 0;
		int gridHeight = 0;
		DisplayFieldInfo groupField = null;

		if (grid instanceof HeaderInfo) {
			header = (HeaderInfo)grid;
			if (header.getHeaderType() == 0) {
				isBandOfDetailField =true;
			}
			gridWidth = header.getWidth();
			gridHeight = header.getHeight();
			Object superObject = header.getParent();
			if(superObject instanceof GroupInfo) {
				GroupInfo superGroupInfo = (GroupInfo)superObject;
				groupField = superGroupInfo.getGroupFieldInfo();
			}
		}
		else if (grid instanceof FooterInfo){
			footer = (FooterInfo) grid;
			if (footer.getFooterType() == 0) {
				isBandOfDetailField =true;
			}
			gridWidth = footer.getWidth();
			gridHeight = footer.getHeight();
			Object superObject = footer.getParent();

			if(superObject instanceof GroupInfo) {
				GroupInfo superGroupInfo = (GroupInfo)superObject;
				groupField = superGroupInfo.getGroupFieldInfo();
			}
		}
		else {
			return;
		}
		Object[] collections = groupSummaries(info,columns);

		Hashtable aggregateFields = (Hashtable) collections[0];
		Hashtable summaryTitles = (Hashtable) collections[1];
		Vector simpleFields = (Vector) collections[2];

		// mapMovedFields reorders aggregates to follow the outer detail fields and moves them to
		// those fields' x. The regrouping afterwards picks up the new order.
		Hashtable movedAggregates = mapMovedFields(columns, aggregateFields, outerMembers);
		// the field order may have changed, so the aggregates are grouped again
		aggregateFields = (Hashtable) groupSummaries(info,columns)[0];

		Vector verticalSummaryFields = new Vector(0);

		Enumeration innerContain = aggregateFields.keys();
		DisplayFieldInfo verticalSummaryTitle = null;
		int Y = 0;
		if (groupField != null) {
			Y = groupField.getHeight();
		}
		int[] baseWidthHeight = new int[2]; //baseWidth,baseHeight
		String funcName = null;
		DisplayFieldInfo fieldInfo = null;
		double lineRatio;
		int scaledWidth = 0;

		while (simpleFields.size() > 0 || innerContain.hasMoreElements()) {
			verticalSummaryFields.clear();
			DisplayFieldInfo previousField = null;
			if (isBandOfDetailField) {
				verticalSummaryFields.addAll(simpleFields);
				simpleFields.clear();
			} else {
				if (simpleFields.size() > 0) {
					fieldInfo = (DisplayFieldInfo) simpleFields.get(0);
					if (fieldInfo.getFieldType()== SimpleComponentLogic.FIELD_SIMPLE_DBFIELD) {
						verticalSummaryTitle = new DisplayFieldInfo(
													null,
													null,
													fieldInfo.getDisplayName(),
													null,
													fieldInfo.getWidth(),
													fieldInfo.getHeight(),
													fieldInfo.getX(),
													fieldInfo.getY());
						verticalSummaryTitle.setFieldType(SimpleComponentLogic.FIELD_SIMPLE_TEXTFIELD);
						verticalSummaryTitle.setProperties(copyFontProperties(fieldInfo));

						// The new title always enters the band's list, but it joins this row only
						// when the field's title belongs to this band.
						Object titlePlace = fieldInfo.getTitleAttachingPlace();
						if(titlePlace != null && titlePlace.equals(grid)) {
							verticalSummaryFields.add(verticalSummaryTitle);
						}
						columns.add(columns.indexOf(fieldInfo), verticalSummaryTitle);
					}
					verticalSummaryFields.add(fieldInfo);
					simpleFields.remove(0);
				} else {
					funcName = (String) innerContain.nextElement();
					verticalSummaryTitle = (DisplayFieldInfo) summaryTitles.get(funcName);

					if (verticalSummaryTitle != null) {
						verticalSummaryFields.add(verticalSummaryTitle);
					}
					verticalSummaryFields.addAll((Vector) aggregateFields.get(funcName));
				}
			}

			// this is used for adjust each rows with different height
			for (int i = 0; i < verticalSummaryFields.size(); i++) {
				DisplayFieldInfo itr = (DisplayFieldInfo) verticalSummaryFields.get(i);
				int oldY = itr.getY();
				itr.setY(oldY + Y);
			}

			baseWidthHeight = measure(grid, verticalSummaryFields, false);
			// Example: band width 8000 and a row of widths 3000, 5000 and 2000 give ratio 0.8, so
			// the fields become 2400, 4000 and 1600 wide at x 0, 2400 and 6400. measure counts a
			// field twice when its title belongs to this band.
			lineRatio = ratio(gridWidth, baseWidthHeight[0]);
			Y += baseWidthHeight[1];
			int nextX = 0;
			if (previousField != null) {
				nextX = previousField.getX() + previousField.getWidth();
			}

			for (int j = 0; j < verticalSummaryFields.size(); ++j) {
				fieldInfo = (DisplayFieldInfo) verticalSummaryFields.get(j);
				// An aggregate matched to a detail field is never placed to the left of that
				// field's x, so it stays under its column.
				if (movedAggregates.containsKey(fieldInfo) && nextX < fieldInfo.getX()) {
					nextX = fieldInfo.getX();
				}
				scaledWidth = (int) (fieldInfo.getWidth() * lineRatio);
				fieldInfo.setWidth(scaledWidth);
				fieldInfo.setX(nextX);
				nextX += scaledWidth;
			}
		}

		if (gridHeight < Y) {
			if (footer!=null) {
				footer.setHeight(Y);
			}else if(header!=null) {
				header.setHeight(Y);
			}
		}
	}

	/**
	 * Lines the aggregates up with the outer fields: for each outer field after the first, the
	 * aggregate that matches it is found. When a function has no more aggregates than those outer
	 * fields, the match takes the outer field's x. Each match is also moved within allFields,
	 * relative to the function's first aggregate, to the offset of its outer field. Returns a
	 * table from each matched aggregate to its outer field.
	 */
	private Hashtable mapMovedFields(
			Vector allFields,
			Hashtable aggregateFields,
			Vector outerMembers) {
		Hashtable movedAggregates = new Hashtable();

		Enumeration innerContain = aggregateFields.keys();

		while (innerContain.hasMoreElements()) {
			Vector columnFields = (Vector) aggregateFields.get((String) innerContain.nextElement());
			if (columnFields.size() <= 0) continue;
			int anchoreIndex = allFields.indexOf(columnFields.get(0));
			int offset = 0;
			// The first outer field (index 0) is never matched; offset counts outer fields from
			// the second one on.
			for (int i = 1; i < outerMembers.size(); i++) {
				DisplayFieldInfo working = (DisplayFieldInfo)outerMembers.get(i);
				int workingIndex = indexOfMatching(columnFields, working);
				if (workingIndex>=0) {
					DisplayFieldInfo matched = (DisplayFieldInfo)columnFields.get(workingIndex);
					if(columnFields.size()<=outerMembers.size()-1) {
						this.setPosition(matched,working.getX(),matched.getY());
					}

					int targetIndex = anchoreIndex + offset;
					int currentIndex = allFields.indexOf(matched);

					// Three reorder cases. When the offset passes the function's field count, the
					// match goes right after the block. When the offset is past the match's index
					// in the block, it goes to anchor plus offset plus one. When the offset is
					// before it, it goes to anchor plus offset. Removing at currentIndex takes the
					// old entry when the insertion point is after it; the third case inserts ahead
					// of it, so the old entry has shifted to currentIndex + 1.
					if (offset > columnFields.size() - 1) {
						allFields.add(anchoreIndex + columnFields.size(), matched);
						allFields.remove(currentIndex);
					}
					else if (offset > columnFields.indexOf(matched)) {
						allFields.add(anchoreIndex + offset + 1, matched);
						allFields.remove(currentIndex);
					}
					else if (offset < columnFields.indexOf(matched)) {
						allFields.add(targetIndex, matched);
						allFields.remove(currentIndex + 1);
					}

					movedAggregates.put(matched,working);
				}
				offset++;
			}
		}
		return movedAggregates;
	}

	/**
	 * Header version of alignFooterFields: runs only in raw view, lays the band out in columns or
	 * rows, creates missing titles in their own bands, and records named fields in the mapping
	 * table.
	 */
	private void alignHeaderFields(
		SectionObjectInfo info,
		HeaderInfo headerInfo,
		Hashtable mappingTable,
		Vector vectorOfMovedFields,
		boolean rawView,
		Vector titleCreatableFields
	) {

		if (!rawView) {
			return;
		}

		Vector children = headerInfo.getDisplayInfos();

		DisplayFieldInfo child;
		DisplayFieldInfo summaryField;

		int childSize = 0;
		int width, height;
		if (children == null || children.size() == 0) {
			return;
		}

		this.moveTitlesBeforeFields(children);
		childSize = children.size();

		if (info.isHorizontal()) {
			this.layoutColumns(
					info,headerInfo,
					children,
					titleCreatableFields);
		} else {
			this.layoutRows(info,headerInfo,children,vectorOfMovedFields);
		}
		for (int i = 0; i < childSize; ++i) {

			child = (DisplayFieldInfo) children.get(i);

			height = child.getHeight();
			width = child.getWidth();

			summaryField = null;

			if (child.getTitleAttachingPlace() != headerInfo) {
				summaryField = child.getTitle();

				if (summaryField == null) {
					if (child.getTitleAttachingPlace() != null) {
						summaryField =
							new DisplayFieldInfo(
								null,
								null,
								child.getDisplayName(),
								null,
								width,
								height,
								child.getX(),
								child.getY());
						summaryField.setProperties(copyFontProperties(child));

						this.addTitleField(
							info,
							child.getTitleAttachingPlace(),
							summaryField);

					}
				}
			}
			if (summaryField!=null) {
				summaryField.setFieldType(SimpleComponentLogic.FIELD_SIMPLE_TEXTFIELD);
			}
			if (child.getFieldName()!=null) {
				mappingTable.put(child.getFieldName(),child);
			}
		}
	}

	/**
	 * Lays out one detail band and, when the last argument is true, gives its fields titles. First
	 * the field sizes are fitted to the band; then the active fields (the first newly added field
	 * and everything after it) are placed in order. The other fields keep their place but move the
	 * cursor. Titles go either into the detail beside their field, or into the field's title band.
	 * Returns the titles made, and records named fields in outMapping.
	 */
	private Vector layoutDetail(SectionObjectInfo info,DetailInfo detailInfo,	Hashtable outMapping,	boolean autoSummary) {

		DetailInfo realDetailInfo = detailInfo;

		DisplayFieldInfo child;
		Vector children = realDetailInfo.getDisplayInfos();
		moveTitlesBeforeFields(children);
		Vector dimensionFields = collectActiveFields(children);

		boolean horizontal = info.isHorizontal() ;

		int width, height;
		double ratio = 0.0;
		// Fields that are already titles (type text) are moved in front of their fields before
		// anything is measured.
		if (children == null || children.size() == 0) {
			return new Vector(0);
		}
		int childSize = children.size();
		Vector movedFields = new Vector(0);

		if (!realDetailInfo.isTileDetail()) {
			// Horizontal, not tiled: fields are clipped to the band width and their heights scaled
			// so the stack fits the band height. Fields whose "Width" or "Height" mark is set keep
			// that dimension.
			if (horizontal) {
				int[] tempDimension = measure(realDetailInfo,children,true);
				ratio = ratio(realDetailInfo.getHeight(), tempDimension[1]);
				for (int i = 0; i < childSize; ++i) {
					child = (DisplayFieldInfo) children.get(i);
					if (child.getWidth() > realDetailInfo.getWidth()) {
						if (!isMarked(child,"Width")) {
							child.setWidth(realDetailInfo.getWidth());
						}
					}
					int factualHeight = (int) (child.getHeight() * ratio);
					if (!isMarked(child,"Height")) {
						child.setHeight(factualHeight);
					}
				}
			} else {
				// Vertical, not tiled: widths are scaled so the fields fit side by side in the
				// band width, and the band grows to its tallest field. Example: width 6000 and
				// fields totalling 8000 give ratio 0.75.
				int[] tempDimension = measure(realDetailInfo,children,false);
				ratio = ratio(realDetailInfo.getWidth(), tempDimension[0]);
				if (tempDimension[1] > realDetailInfo.getHeight()) {
					realDetailInfo.setHeight(tempDimension[1]);
				}
				for (int i = 0; i < childSize; ++i) {
					child = (DisplayFieldInfo) children.get(i);
					int factualWidth = (int) (child.getWidth() * ratio);
					if (!isMarked(child,"Width")) {
						child.setWidth(factualWidth);
					}
				}
			}
		} else {
			int[] tempDimension = measure(realDetailInfo,children,false);
			// Tiled details use half the tallest field height as the reference. Example: tallest
			// 800 gives 400, so a horizontal band 300 high scales heights by 0.75, and a vertical
			// band lower than 400 grows to 400.
			tempDimension[1] /= 2;
			if (horizontal) {
				ratio = ratio(realDetailInfo.getHeight(), tempDimension[1]);
				for (int i = 0; i < childSize; ++i) {
					child = (DisplayFieldInfo) children.get(i);
					int factualHeight = (int) (child.getHeight() * ratio);
					if (!isMarked(child,"Height")) {
						child.setHeight(factualHeight);
					}
				}
			} else {
				if (realDetailInfo.getHeight() < tempDimension[1]) {
					realDetailInfo.setHeight(tempDimension[1]);
				}
			}
		}

		int y = 0;
		int x = 0;

		for (int i = 0; i < childSize; ++i) {
			child = (DisplayFieldInfo) children.get(i);
			if(child.getFieldType() == SimpleComponentLogic.FIELD_SIMPLE_TEXTFIELD) continue; //titles are not laid out

			width = child.getWidth();
			height = child.getHeight();

			// Tiled: active fields are stacked at x 0 and the band grows to the stack; other
			// fields only add their height to y.
			if (realDetailInfo.isTileDetail()) {

				if (dimensionFields.contains(child) ) {
					setPosition(child,x,y);
					y += height;
				}
				else {
					y += height;
				}
				if (realDetailInfo.getHeight() < y) {
					realDetailInfo.setHeight(y);
				}
			} else if (horizontal) {

				// Horizontal: active fields are stacked at x 0, and y jumps to the bottom of every
				// field that is not active.
				if (dimensionFields.contains(child) ) {
					setPosition(child,x,y);
					y += height;
				}
				else {
					y = child.getY() + child.getHeight();
				}
			} else {

				// Vertical: active fields are placed side by side at y 0, and x jumps to the right
				// edge of every field that is not active.
				if (dimensionFields.contains(child) ) {
					setPosition(child,x,y);
					x += width;
				}
				else {
					x = child.getX() + child.getWidth();
				}
			}

			if (autoSummary) {
				DisplayFieldInfo summaryField = null;

				// The title belongs in this detail, so it takes part of the field's own space.
				if (child.getTitleAttachingPlace() == realDetailInfo  ) {
					if (realDetailInfo.isTileDetail()) {
						if (dimensionFields.contains(child) ) {
							// Tiled active field: the field is capped at half the band width, its
							// title takes the field's position, and the field moves right by that
							// width. Other tiled fields get their title just to the left, never
							// left of x 0.
							if (width * 2 > realDetailInfo.getWidth()) {
								width = realDetailInfo.getWidth() / 2;
							}
							child.setWidth(width);
							summaryField =	new DisplayFieldInfo(
												null,
												null,
												child.getDisplayName(),
												null,
												width,
												height,
												child.getX(),
												child.getY());
							summaryField.setProperties(copyFontProperties(child));
							child.setX(child.getX() + width);
						} else {
							summaryField =	new DisplayFieldInfo(
												null,
												null,
												child.getDisplayName(),
												null,
												width,
												height,
												( child.getX() - width > 0 ) ? child.getX() - width:0,
												child.getY());
							summaryField.setProperties(copyFontProperties(child));
						}
					} else {
						// Not tiled: the field is halved. Example: a field at x 1000 and 2000 wide
						// becomes a title at x 1000, 1000 wide, and the field at x 2000, 1000
						// wide.
						int narrow = width / 2;
						child.setWidth(narrow);
						summaryField =	new DisplayFieldInfo(
											null,
											null,
											child.getDisplayName(),
											null,
											narrow,
											height,
											child.getX(),
											child.getY());
						summaryField.setProperties(copyFontProperties(child));
						child.setX(child.getX() + narrow);
					}
					if (summaryField != null) {
						summaryField.setActionStatus(child.getActionStatus());
						realDetailInfo.addDisplayInfo(summaryField);
					}
				} else {
					// The title belongs to another band. An existing title is reused; otherwise a
					// new one is added there, and that band grows to the title's bottom edge.
					summaryField = child.getTitle();
					if (summaryField == null) {
						if (child.getTitleAttachingPlace() != null) {
							summaryField =
								new DisplayFieldInfo(
									null,
									null,
									child.getDisplayName(),
									null,
									width,
									height,
									child.getX(),
									child.getY());
							summaryField.setProperties(copyFontProperties(child));

							summaryField.setActionStatus(child.getActionStatus());
							Object place = child.getTitleAttachingPlace();
							this.addTitleField(
								info,
								place,
								summaryField);
							this.growHeight(place, summaryField.getY()+summaryField.getHeight());
						}
					}
				}
				// Every title made or reused here is typed as text and returned, and count later
				// uses the list to skip these titles.
				if (summaryField != null) {
					summaryField.setFieldType(SimpleComponentLogic.FIELD_SIMPLE_TEXTFIELD);
					movedFields.add(summaryField);
				}
			}
			if (child.getFieldName()!=null) {
				outMapping.put(child.getFieldName(),child);
			}

		}

		return movedFields;
	}

	//check if user change the width and Height
	private boolean isMarked(DisplayFieldInfo diaplayField, String param) {
		// True only when the field's marks hold Boolean true for the given name, such as "Width"
		// or "Height". Missing marks or a missing entry give false.
		Hashtable marks = diaplayField.getMarks();
		if (marks!= null) {
			Boolean isChangeByOther = (Boolean)marks.get(param);
			if(isChangeByOther == null) {
				return false;
			}
			else {
				return isChangeByOther.booleanValue();
			}
		}
		return false;
	}

	/**
	 * Raises a header, footer or detail to desiredHeight if it is lower; other objects are
	 * ignored.
	 */
	private void growHeight(Object place, int desiredHeight) {
		if (place instanceof HeaderInfo) {
			if (((HeaderInfo)place).getHeight()<desiredHeight) {
				((HeaderInfo)place).setHeight(desiredHeight);
			}
		}
		else if(place instanceof FooterInfo) {
			if (((FooterInfo)place).getHeight()<desiredHeight) {
				((FooterInfo)place).setHeight(desiredHeight);
			}
		}
		else if (place instanceof DetailInfo) {
			if (((DetailInfo)place).getHeight()<desiredHeight) {
				((DetailInfo)place).setHeight(desiredHeight);
			}
		}
	}

	// collects the first new field and every field after it
	private Vector collectActiveFields(Vector children) {
		// Example: fields with statuses none, added, none give the last two. When no field has
		// been added, the result is empty.
		Vector retValue = new Vector(0);
		boolean hasSet = false;

		for (int i = 0; i < children.size(); ++i) {
			DisplayFieldInfo itr = (DisplayFieldInfo) children.get(i);
			if (hasSet) {
				retValue.add(itr);
			}
			else {
				int status = itr.getActionStatus();
				if ( status == DisplayFieldInfo.ACTION_STATUS_ADD) {
					hasSet = true;
					retValue.add(itr);
				}
			}
		}

		return retValue;
	}

	// e.g., regroup the aggregate fields with it's function within
	private Object[] groupSummaries(SectionObjectInfo info,Vector allLines) {
		// Returns three items: a table from aggregate function to its fields, a table from
		// function to title, and the remaining fields. Text fields stay out of the aggregate pass,
		// but reach the remaining list unless they are a recorded title. A null list gives null.
		if ( allLines == null)return null;

		Object[] collections = new Object[3];

		Hashtable aggregateFields = new Hashtable(0);
		Hashtable summaryTitles = new Hashtable(0);

		Vector simpleFields = new Vector(0);

		DisplayFieldInfo child = null;
		Vector funcFields = null;

		for (int i = 0;i<allLines.size();i++) {
			child = (DisplayFieldInfo)allLines.get(i);
			if(child.getFieldType() == SimpleComponentLogic.FIELD_SIMPLE_TEXTFIELD) continue;

			if(child.isSummary ()) { //aggregate fields
				// The summary info is refreshed from the dataset's universe before grouping, so
				// the function key comes from the universe summary when the name resolves to one.
				// info.getDataSet() must be non-null here.
				this.setSummaryFromUniverse(info.getDataSet(),child);
				String funcName = child.getAggFunc();
				funcFields = (Vector) aggregateFields.get(funcName);
				if (funcFields == null) {
					funcFields = new Vector(0);
					aggregateFields.put(funcName, funcFields);
				}
				funcFields.add(child);
				// A title is recorded only if it is in this same list; a later field with the same
				// function replaces an earlier title.
				if(child.getTitle()!=null && allLines.contains(child.getTitle())) {
					summaryTitles.put(funcName, child.getTitle());
				}
			}
		}
		for (int i = 0;i<allLines.size();i++) {
			child = (DisplayFieldInfo)allLines.get(i);
			if(summaryTitles.containsValue(child)) continue;
			if(isFieldInGroups(aggregateFields, child)) continue;
			simpleFields.add(child);

		}
		collections[0] = aggregateFields;
		collections[1] = summaryTitles;
		collections[2] = simpleFields;

		return collections;
	}

	/**
	 * Puts every title directly before its field. Example: [F, T], where T is F's title, becomes
	 * [T, F]. A title not yet in the vector is inserted anyway, because remove just returns false.
	 * The changed list stops a title being moved twice when the loop meets its field again.
	 */
	private void moveTitlesBeforeFields(Vector children) {

		Vector changed = new Vector(0);

		for (int i = 0; i < children.size(); ++i) {
			DisplayFieldInfo itr = (DisplayFieldInfo) children.get(i);
			DisplayFieldInfo title = itr.getTitle();
			if (title == null || changed.contains(title)) continue;

			children.remove(title);
			int position = children.indexOf(itr);
			children.add(position, title);
			changed.add(title);
		}
	}

	/**
	 * True when any function's field list contains the object.
	 */
	private boolean isFieldInGroups(Hashtable aggregateFields, Object itr) {
		Enumeration keys = aggregateFields.keys();
		while(keys.hasMoreElements()) {
			String funcName = (String)keys.nextElement();
			Vector funcFields = (Vector)aggregateFields.get(funcName);
			if (funcFields.contains(itr)) return true;
		}

		return false;
	}

	/**
	 * Appends every element in order; a null or empty source adds nothing.
	 */
	private void addAllNonNull(Vector target,Vector headers) {
		if (headers==null || headers.size() == 0){
			return;
		}
		for (int i = 0;i< headers.size(); i++) {
			Object obj = headers.get(i);
			target.add(obj);
		}
	}

	// returns the total width and height of the fields; stacked when vertical is true, side by side otherwise
	private int[] measure(Object grid, Vector fields, boolean vertical) {
		// Total size of the fields, either stacked (vertical true: widest width, summed heights)
		// or side by side (summed widths, tallest height). A field whose title attaches to grid is
		// counted twice along the stacking direction, leaving room for the title. Example stacked:
		// heights 500 and 300, with the second titled in grid, give 1100.
		int totalWidth = 0;
		int totalHeight = 0;
		DisplayFieldInfo field = null;
		for (int i = 0; i < fields.size(); i++) {
			field = (DisplayFieldInfo) fields.get(i);
			if (vertical) {
				totalWidth =
					field.getWidth() > totalWidth
						? field.getWidth()
						: totalWidth;
				totalHeight = totalHeight + field.getHeight();
				if (field.getTitleAttachingPlace() == grid) {
					totalHeight += field.getHeight();
				}
			} else {
				totalWidth = totalWidth + field.getWidth();
				totalHeight =
					field.getHeight() > totalHeight
						? field.getHeight()
						: totalHeight;
				if (field.getTitleAttachingPlace() == grid) {
					totalWidth += field.getWidth();
				}
			}
		}
		return new int[]{totalWidth,totalHeight};
	}

	/**
	 * Returns oldValue divided by newValue, capped at 1, so it can shrink sizes but never enlarge
	 * them. Example: ratio(600, 900) is 0.667 and ratio(900, 600) is 1. Because the division is in
	 * double, a zero newValue does not throw: a positive oldValue gives 1 after the cap, and 0
	 * over 0 gives NaN.
	 */
	private double ratio(int oldValue, int newValue) {
		double ratio = (double) oldValue / (double) newValue;
		if (ratio > 1)
			ratio = 1;
		return ratio;
	}
	private void setPosition( 	DisplayFieldInfo field,	int x, int y ) {
		field.setX(x);
		field.setY(y);
	}

	/**
	 * Adds a title to a header, footer or detail. Only vertical sections grow the band, and only
	 * up to the title's height, not its bottom edge. Other objects are ignored.
	 */
	private void addTitleField(SectionObjectInfo info, Object grid,
			DisplayFieldInfo summaryField) {

		if (grid instanceof HeaderInfo) {
			HeaderInfo header = (HeaderInfo)grid;
			header.addDisplayInfo(summaryField);
			if (!info.isHorizontal()) {
				if (header.getHeight() < summaryField.getHeight()) {
					header.setHeight(summaryField.getHeight());
				}
			}
		}
		else if (grid instanceof FooterInfo) {
			FooterInfo footer = (FooterInfo)grid;
			footer.addDisplayInfo(summaryField);
			if (!info.isHorizontal()) {
				if (footer.getHeight() < summaryField.getHeight()) {
					footer.setHeight(summaryField.getHeight());
				}
			}
		}
		else if (grid instanceof DetailInfo) {
			DetailInfo detail = (DetailInfo)grid;
			detail.addDisplayInfo(summaryField);
			if (!info.isHorizontal()) {
				if (detail.getHeight() < summaryField.getHeight()) {
					detail.setHeight(summaryField.getHeight());
				}
			}
		}
	}

	/**
	 * Places each group-name field by walking the group tree, with cursor as the offset along the
	 * layout direction. Example, vertical: cursor 0, a 2000-wide field and a 10000-wide header put
	 * the field at x 0 and move the cursor to 2000; an indent of 500 then gives the next level
	 * 2000 + 500 - 2000 = 500. Changes to cursor carry over to later siblings in the same
	 * container.
	 */
	private void placeAggregates(
			SectionObjectInfo info,
			Vector container,
			Hashtable mappingTable,
			int cursor) {

		DataSet dataSet = info.getDataSet();

		for (int i = 0; i < container.size(); ++i) {
			Object child = container.get(i);
			// Container entries that are not details are treated as GroupInfo; getGroupFieldInfo()
			// must be non-null for any group with headers, and for any group whose name is
			// indented.
			if (child instanceof DetailInfo) continue;

			Vector headers = ((GroupInfo) child).getHeaderInfos();
			if (headers.size() > 0) {
				HeaderInfo firstHeader = (HeaderInfo)((GroupInfo) child).getHeaderInfos().get(0);
				DisplayFieldInfo groupField = ((GroupInfo)child).getGroupFieldInfo();
				if (dataSet!=null) {
					Object resource = dataSet.getCurrentUniverse().getResourceByName(groupField.getFieldName());
					if (resource instanceof JetUResourceEntity) { //make sure group field constant with origin
						Enumeration propertiesKeys =((JetUResourceEntity)resource).getProperties().keys();
						while(propertiesKeys.hasMoreElements()) {
							String name = (String)propertiesKeys.nextElement();
							groupField.setProperty(name, ((JetUResourceEntity)resource).nameToProperty(name).toUnitString());
						}
					}
				}

				int titleWidth = firstHeader.getWidth();
				int titleHeight = firstHeader.getHeight();

				// Horizontal: the field is clipped to the header width. If it would pass the
				// header's bottom, it is aligned to that bottom; otherwise it is placed at the
				// cursor, which then advances by its height.
				if (info.isHorizontal()) {
					int horizontalY = cursor;
					if ( titleWidth > 0 && titleWidth < groupField.getWidth() ) {
						groupField.setWidth(titleWidth);
					}
					if ( titleHeight > 0 && ( titleHeight < ( horizontalY + groupField.getHeight()) ) ) {
						groupField.setY(titleHeight - groupField.getHeight());
					} else {
						groupField.setY(cursor);
						cursor += groupField.getHeight();
					}
				} else {
					// Vertical: if the field would pass the header's right edge, it is aligned to
					// that edge; otherwise it is placed at the cursor, which then advances by its
					// width. The header is raised to the field's height.
					if ( titleWidth > 0 && titleWidth < ( cursor + groupField.getWidth()) ) {
						groupField.setX(titleWidth - groupField.getWidth());
					} else {
						groupField.setX(cursor);
						cursor += groupField.getWidth();
					}
					if ( titleHeight > 0 && ( titleHeight < groupField.getHeight() ) ) {
						firstHeader.setHeight(groupField.getHeight());
					}
				}
				// A group field is recorded only when no field with that name is in the table yet,
				// so detail and band fields keep priority.
				if (!mappingTable.containsKey(groupField.getFieldName())) {
					mappingTable.put(groupField.getFieldName(), groupField);
				}

				int groupFieldWidth = groupField.getWidth();

				// The group's own header fields are then shifted clear of the group field: below
				// it when horizontal, to its right when vertical.
				if (info.isHorizontal()) {
					offsetGroupFields(info,(GroupInfo)child,0,cursor);
				}
				else {
					offsetGroupFields(info,(GroupInfo)child,cursor + groupFieldWidth,0);
				}
			}

			if (((GroupInfo)child).isIndentGroupName()) { //next level
				DisplayFieldInfo groupField = ((GroupInfo)child).getGroupFieldInfo();
				if (info.isHorizontal()) {
					cursor = cursor + ((GroupInfo)child).getIndentSize() - groupField.getHeight();
				}
				else {
					cursor = cursor + ((GroupInfo)child).getIndentSize() - groupField.getWidth();
				}
			}
			this.placeAggregates(info,((GroupInfo)child).getChildren(), mappingTable, cursor);
		}
	}

	/**
	 * Shifts header fields only for groups built with a group name; footers are skipped. When
	 * vertical, each non-empty header also grows by the group field's height.
	 */
	private void offsetGroupFields(SectionObjectInfo info,GroupInfo groupInfo, int maxX, int maxY) {

		Vector childInfos = new Vector();
		addAllNonNull(childInfos,groupInfo.getHeaderInfos());
		addAllNonNull(childInfos,groupInfo.getFooterInfos());
		for (int i = 0; i < childInfos.size(); i++ ) {
			Object band = childInfos.get(i);
			if (band instanceof HeaderInfo && groupInfo.doseCreateWithGroupName()) {
				if (info.isHorizontal()) {
					this.scaleFields(info,groupInfo,maxX, maxY, ((HeaderInfo) band).getDisplayInfos());
				}
				else {
					Vector fields = ((HeaderInfo) band).getDisplayInfos();
					this.scaleFields(info, groupInfo, maxX, maxY, fields);
					if (fields.size() > 0) {
						((HeaderInfo)band).setHeight(((HeaderInfo)band).getHeight() + groupInfo.getGroupFieldInfo().getHeight());
					}
				}
			}
			else if(band instanceof FooterInfo) {
				continue;
			}
		}

	}

	/**
	 * Horizontal: fields move down by maxY, and if the section has a positive height that the
	 * fields would pass, all heights shrink by the same factor. Example: section height 5000, maxY
	 * 1000 and fields totalling 6000 give factor 4000/6000. Vertical: each field moves down by the
	 * group field's height.
	 */
	private void scaleFields(
		SectionObjectInfo info, GroupInfo groupInfo,
			int maxX, int maxY,
			Vector result) {

		float ratio = 1.0F;
		int value = 0;
		DisplayFieldInfo field = null;

		if (result == null || result.size() == 0) {
			return;
		}
		int fieldX = 0;
		int fieldY = 0;
		int fieldHeight = 0;

		if (info.isHorizontal()) {

			value = this.totalHeight(result,groupInfo.getGroupFieldInfo());
			if ( (info.getHeight() > 0 ) && ( maxY + value > info.getHeight()) ) {
				ratio = (float) (info.getHeight() -maxY) / value;
			}

		} else {

			value = this.totalWidth(result,groupInfo.getGroupFieldInfo());
			if ( (info.getWidth() > 0 ) && (maxX + value > info.getWidth()) ) {
				ratio = (float) (info.getWidth() - maxX) / value;
			}
		}

		if (info.isHorizontal()) {

			for (int i = 0; i < result.size(); ++i) {
				field = (DisplayFieldInfo) result.get(i);
				fieldHeight = field.getHeight();
				fieldX = field.getX();
				fieldY = field.getY() + maxY;
				if (ratio != 1.0F) {
					fieldHeight = (int) (field.getHeight() * ratio);
				}
				this.setPosition(field,fieldX,fieldY);
				field.setHeight(fieldHeight);
			}
		} else {

			for (int i = 0; i < result.size(); ++i) {
				field = (DisplayFieldInfo) result.get(i);
				field.setY(field.getY() + groupInfo.getGroupFieldInfo().getHeight());
			}
		}
	}

	/**
	 * Sums the widths of every field except the group field, counting 6000 for a width of 0 or
	 * less. Example: widths 0 and 2500 give 8500. A null groupField counts nothing and gives 0.
	 */
	private int totalWidth(Vector children,DisplayFieldInfo groupField) {
		int totalWidth = 0;
		int childWidth = 0;

		for (int t = 0; t < children.size(); ++t) {
			DisplayFieldInfo child = (DisplayFieldInfo)children.get(t);
			if (groupField != null && child != groupField) {
				childWidth = child.getWidth();

				if (childWidth > 0) {
					totalWidth += childWidth;
				} else {
					totalWidth += 6000;
				}
			}
		}

		return totalWidth;
	}

	/**
	 * Sums the heights of every field except the group field, counting 1037 for a height of 0 or
	 * less. A null groupField gives 0.
	 */
	private int totalHeight(Vector children,DisplayFieldInfo groupField) {
		int totalHeight = 0;
		int childHeight = 0;

		for (int t = 0; t < children.size(); ++t) {
			DisplayFieldInfo child = (DisplayFieldInfo)children.get(t);
			if (groupField != null && child != groupField) {
				childHeight = child.getHeight();
				if (childHeight > 0) {
					totalHeight += childHeight;
				} else {
					totalHeight += 1037;
				}
			}
		}

		return totalHeight;
	}

	/**
	 * For each mapped name that the universe resolves to a summary, follows the summary chain
	 * through the dataset to the first name that is not a summary. Example: S1 sums S0, and S0
	 * sums Amount, so the chain ends at Amount. The anchor's summed field name is set only when
	 * that final name is also in the mapping table. Without a dataset nothing happens.
	 */
	private void linkSummaryFields(SectionObjectInfo info,Hashtable mappingTable) {
		DataSet dataSet = info.getDataSet();
		if ( dataSet == null) return;

		Enumeration keys = mappingTable.keys();
		while(keys.hasMoreElements()) {
			String anchorFieldName = (String) keys.nextElement();
			DisplayFieldInfo anchorField = (DisplayFieldInfo) mappingTable.get( anchorFieldName);
			Object fetched = dataSet.getCurrentUniverse().getResourceByName( anchorFieldName);

			if(fetched instanceof JetUSummary) {
				String breakFieldName =((JetUSummary)fetched).getFieldName();

				Object target = dataSet.getResourceByName(breakFieldName);
				while ( target instanceof JetUSummary ) {
					breakFieldName =((JetUSummary)target).getFieldName();
					target = dataSet.getResourceByName(breakFieldName);
				}
				DisplayFieldInfo summaryField = (DisplayFieldInfo) mappingTable.get(breakFieldName);
				if(summaryField != null ) {
					anchorField.setSumOnFieldName(breakFieldName);
				}
			}
		}
	}

	/**
	 * When the field's name resolves in the universe to a summary, marks the field as a summary
	 * with that function and an empty group-by. Its summed field name is set to the end of the
	 * summary chain, even when that field is not displayed. Otherwise the field is left unchanged.
	 */
	private void setSummaryFromUniverse(DataSet dataSet, DisplayFieldInfo field) {
		String anchorFieldName = field.getFieldName();
		Object fetched = dataSet.getCurrentUniverse().getResourceByName( anchorFieldName);
		if(fetched instanceof JetUSummary) {
			String breakFieldName =((JetUSummary)fetched).getFieldName();
			field.setSummaryInfo(true,((JetUSummary)fetched).getFunction(),"");

			Object target = dataSet.getResourceByName(breakFieldName);
			while ( target instanceof JetUSummary ) {
				breakFieldName =((JetUSummary)target).getFieldName();
				target = dataSet.getResourceByName(breakFieldName);
			}
			field.setSumOnFieldName(breakFieldName);
		}
		else {
			return;
		}
	}

	/**
	 * Copies the font face, font size and both alignments so that a title looks like its field.
	 * Absent properties are skipped, because a Hashtable cannot hold null.
	 */
	private Hashtable copyFontProperties(DisplayFieldInfo itr) {
		Hashtable table = new Hashtable();

		if (itr.getProperty("FontFace")!=null) {
			table.put("FontFace", itr.getProperty("FontFace"));
		}

		if (itr.getProperty("FontSize")!= null) {
			table.put("FontSize", itr.getProperty("FontSize"));
		}
		if (itr.getProperty("HorizontalAlignment") != null ) {
			table.put("HorizontalAlignment", itr.getProperty("HorizontalAlignment"));
		}
		if (itr.getProperty("VerticalAlignment")!= null) {
			table.put("VerticalAlignment", itr.getProperty("VerticalAlignment"));
		}

		return table;
	}

	/**
	 * Flattens the group tree depth first: a detail is added as it is, while a group adds its
	 * headers, then its footers, then its children. Example: group G with header H, footer F and
	 * detail D gives [H, F, D]. Entries that are not details are cast to GroupInfo.
	 */
	private void addChildInfos(Vector reportChildren,Vector children) {
		for (int i = 0; i < children.size(); i++) {
			Object tempObject = children.get(i);
			if (tempObject instanceof DetailInfo) {
				reportChildren.add(tempObject);
			}
			else {
				addAllNonNull(reportChildren,((GroupInfo)tempObject).getHeaderInfos());
				addAllNonNull(reportChildren,((GroupInfo)tempObject).getFooterInfos());
				addChildInfos(reportChildren,((GroupInfo)tempObject).getChildren());
			}
		}
	}

}
