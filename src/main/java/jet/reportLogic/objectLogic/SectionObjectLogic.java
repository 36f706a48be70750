/*
 * Declares the operations on banded report structure, extending DataContainerLogic. They create
 * section objects, group and detail panels and fields, often from an info object, and add, insert,
 * remove and pivot them. Most changes return the JetRptSectionObject affected, and most placing
 * methods take a pos. Further methods read info objects back from panels and fields, list group
 * instance names and give sizes.
 */
package jet.reportLogic.objectLogic;

import java.util.Map;
import java.util.Vector;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptParallelDetailPanel;
import jet.report.JetRptParallelGroupPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionFooter;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPageFooter;
import jet.report.JetRptSectionPageHeader;
import jet.report.JetRptSystemField;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.SectionObjectInfo;
import jet.reportset.DataSet;

/**
 * The logic of banded objects (section objects): groups, details, headers and footers.
 */
public interface SectionObjectLogic extends DataContainerLogic {

	public JetRptSectionObject createSectionObject();
	/**
	 * Creators come in pairs, one without arguments and one built from an info object; group and
	 * detail panels can also be created through an isParallel flag or as the parallel kinds.
	 */
	public JetRptSectionObject createSectionObject(SectionObjectInfo info);
	public JetRptDetailPanel createDetailPanel(DetailInfo info);
	public JetRptField createField(DisplayFieldInfo info);
	/**
	 * Takes two Maps, properties and marks; TableLogic.setFieldProps takes the same pair as
	 * Hashtables.
	 */
	public void setPropertiesFromMap(JetRptObject rptObj, Map properties, Map marks);
	/**
	 * A group panel is created with a DataSet context next to its GroupInfo, as getGroupInfo and
	 * setSystemFieldStyle also take one.
	 */
	public JetRptGroupPanel createGroupPanel(GroupInfo info, DataSet context);
	public void setSystemFieldStyle(JetRptGroupPanel groupPanel, DataSet context);
	public JetRptSectionObject removeSectionObject(JetRptObject rptObject);
	/**
	 * Each add method has an overload with a trailing boolean status; without it the caller passes
	 * only the target, the panel and pos.
	 */
	public JetRptSectionObject addGroupPanel( JetRptSectionObject sectionObject, JetRptGroupPanel groupPanel, int pos);
	public JetRptSectionObject addGroupPanel( JetRptSectionObject sectionObject, JetRptGroupPanel groupPanel, int pos, boolean status);
	public JetRptSectionObject insertGroupPanel( JetRptGroupPanel destGroupPanel, JetRptGroupPanel insertedGroupPanel, int pos);
	/**
	 * dropAll is the only choice the caller has when removing a group panel.
	 */
	public JetRptSectionObject removeGroupPanel( JetRptGroupPanel groupPanel, boolean dropAll);
	public JetRptSectionObject addDetailPanel( JetRptGroupPanel groupPanel, JetRptDetailPanel detailPanel, int pos);
	public JetRptSectionObject addDetailPanel( JetRptGroupPanel groupPanel, JetRptDetailPanel detailPanel, int pos, boolean status);
	public JetRptSectionObject removeDetailPanel(JetRptDetailPanel detailPanel);
	public JetRptGroupPanel getGroupPanel(JetRptObject rObjs);
	public JetRptDetailPanel getDetailPanel(JetRptObject obj);
	public JetRptSectionObject addDetailPanel( JetRptSectionObject sectionObject, JetRptDetailPanel detailPanel, int pos);
	public JetRptSectionObject addDetailPanel( JetRptSectionObject sectionObject, JetRptDetailPanel detailPanel, int pos, boolean status);
	/**
	 * This overload places a group panel relative to another group panel rather than to a section
	 * object.
	 */
	public JetRptSectionObject addGroupPanel( JetRptGroupPanel outPanel, JetRptGroupPanel inPanel, int pos);
	public JetRptSectionObject addGroupPanel( JetRptGroupPanel outPanel, JetRptGroupPanel inPanel, int pos, boolean status);
	public JetRptGroupPanel createGroupPanel();
	public JetRptDetailPanel createDetailPanel();
	/**
	 * Drilling is declared both from a JetRptSystemField and from a JetRptGroupPanel, each taking
	 * a name and a blName; the ByValue forms add a value.
	 */
	public JetRptSectionObject drillTo( JetRptSystemField rptSystemField, String name, String blName);
	public JetRptSectionObject drillToByValue( JetRptSystemField rptSystemField, String name, String blName, String value);
	public JetRptSectionObject getSectionObject(JetRptObject rObjs);
	/**
	 * Takes names and a flag only, with no info object or data set.
	 */
	public JetRptGroupPanel createGroupPanel( String blName, String groupName, boolean creatWithGroupFileld);
	/**
	 * Each pivot method takes the panel or section in front, the one inserted and a pos.
	 */
	public JetRptSectionObject pivotGroupPanel( JetRptGroupPanel frontPanel, JetRptGroupPanel insertedPanel, int pos);
	public JetRptSectionObject pivotRptSection( JetRptSection frontSection, JetRptSection insertedSection, int pos);
	/**
	 * This insertGroupPanel places a group panel in relation to a detail panel and takes no pos.
	 */
	public JetRptSectionObject insertGroupPanel( JetRptDetailPanel detailPanel, JetRptGroupPanel groupPanel);
	public JetRptSectionObject drillTo( JetRptGroupPanel groupPanel, String name, String blName);
	public JetRptSectionObject addSectionHeader( JetRptSectionObject sectionObject, JetRptSectionHeader sectionHeader, int pos);
	public JetRptSectionObject addSectionFooter( JetRptSectionObject sectionObject, JetRptSectionFooter sectionFooter, int pos);
	public JetRptSectionObject addSectionPageHeader( JetRptSectionObject sectionObject, JetRptSectionPageHeader sectionPageHeader, int pos);
	public JetRptSectionObject addSectionPageFooter( JetRptSectionObject sectionObject, JetRptSectionPageFooter sectionPageFooter, int pos);
	public JetRptSectionObject addGroupHeader( JetRptGroupPanel groupPanel, JetRptGroupHeaderPanel groupHeader, int pos);
	public JetRptSectionObject addGroupFooter( JetRptGroupPanel groupPanel, JetRptGroupFooterPanel footerPanel, int pos);
	public JetRptSectionObject drillToByValue( JetRptGroupPanel groupPanel, String columnName, String blColName, String value);
	public JetRptParallelGroupPanel createParallelGroupPanel();
	public JetRptParallelDetailPanel createParallelDetailPanel();
	public JetRptGroupPanel createGroupPanel(boolean isParallel);
	public JetRptDetailPanel createDetailPanel(boolean isParallel);
	/**
	 * The parallel-node queries all start from a section object; getFirstLevelParallelNode also
	 * takes the last zero-level node as a plain Object.
	 */
	public Vector getBranchNamesInFirstLevelParallelNode(JetRptSectionObject sectionObject);
	public Vector getFirstLevelParallelNode( JetRptSectionObject sectionObject, Object lastZeroLevelNode);
	public boolean hasFirstLevelParallelNode(JetRptSectionObject sectionObject);
	public SectionObjectInfo getSectionObjectInfo(JetRptSectionObject node);
	public DisplayFieldInfo getDisplayFieldInfo( JetRptField field, DataSet dataSet);
	/**
	 * Gives an int SQL type for a field, looked up within the given data set.
	 */
	public int getFieldSqlType(DataSet dataSet, JetRptField field);
	public GroupInfo getGroupInfo(JetRptGroupPanel group, DataSet context);
	public Vector getGroupPanelInstNames(JetRptSectionObject node);
	public String getGroupByName(JetRptSectionObject section, String selName);
	/**
	 * Width and height come back together in one int array.
	 */
	public int[] getSectionObjectWidthHeight(JetRptSectionObject section);
	/**
	 * Returns nothing, and takes the info together with two flags, autoSummary and rawView.
	 */
	public void count(SectionObjectInfo info, boolean autoSummary, boolean rawView);
}
