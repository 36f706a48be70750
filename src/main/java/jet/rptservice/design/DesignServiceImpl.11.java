package jet.rptservice.design;
import com.mirevo.util.JRLog;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.group.GroupTool;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.ParaGroupModel;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.design.BrowseInfo;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.util.DataTools;
import jet.rptservice.util.Tools;

public class DesignServiceImpl implements DesignService {
	/**
	 * Pairs a group with its node path. Row 0 of groupIndexes holds branch indexes and row 1 holds
	 * group numbers, one column per tree level from the top down.
	 */
	private class GroupInfo {
		private Group group;
		private GroupInfo() {
		}

		private int[][] groupIndexes;
	}



	/**
	 * Lists each distinct full group-by name once, walking the model chain of the container's
	 * first group tree. The result is null when the engine gives no tree, and an empty array when
	 * the chain is empty.
	 */
	public BrowseInfo[] getAllGroupNames(String reportsetID, String reportName,String engineKeyword, String compName) throws JRScheduleException {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "DesignServiceImpl.getAllGroupNames()..., rptSetId: " + reportsetID + " rptName: " + reportName + " engineKeyword: " + engineKeyword + " sectionName: " + compName);
		}


		ReportViewCenter viewCenter = cacheReportView(booleanValue(reportsetID, reportName), engineKeyword);
		JReportEngine engine = viewCenter.getReportViewEngine();
		// A component name that resolves to something other than a JetRptDataContainer fails the
		// cast with ClassCastException.
		JetRptDataContainer container = (JetRptDataContainer) engine.getReport().nameToObject(compName);
		Group group = null;
		try {
			group = engine.getGroupTree(container, 0);

		} catch (JRStopEngineException e) {
			JRLog.trace(6, "End of DesignService.getAllGroupNames(), throw exception: \n" + e);

			throw new JRScheduleException(e);
		}

		if (group == null) {
			JRLog.trace(6, "End of DesignService.getAllGroupNames(), return null.");

			return null;
		}

		Vector v = new Vector();
		Vector names = new Vector();
		GroupModel model = group.getGroupModel();
		String fullName = null;
		int ndx = -1;
		while (model != null) {
			fullName = model.getFullGroupByName();
			// Names are compared with equals, and the first model seen for a name supplies the
			// index.
			if (!names.contains(fullName)) {
				names.addElement(fullName);
				ndx = model.getGroupIndex();
				v.addElement(new BrowseInfo(ndx, fullName));
			}
			model = model.nextToMe();
		}

		BrowseInfo[] b = (BrowseInfo[]) v.toArray(new BrowseInfo[0]);
		JRLog.trace(6, "End of DesignService.getAllGroupNames()..., return: " + b);

		return b;
	}

	/**
	 * Resolves the node path in group tree branchIndex. It then picks that node, or the first of
	 * its siblings, whose branch index equals groupNumber, and returns that node's children with
	 * their node paths. If nothing matches, the result is an empty array.
	 */
	public BrowseInfo[] getGoToValues(String reportsetID, String reportName,
		String engineKeyword, String sectionName, int branchIndex,
		int[][] groupNode, int groupNumber) throws JRScheduleException {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "DesignServiceImpl.getGoToValues()..., rptSetId: " + reportsetID + " rptName: "
				+ reportName + " engineKeyword: " + engineKeyword
				+ " sectionName: " + sectionName + " groupTreeIndex: "
				+ branchIndex + " groupNodeIndex: "
				+ Tools.toString(groupNode) + " branchIndex: " + groupNumber);
		}
		ReportViewCenter viewCenter = cacheReportView(booleanValue(reportsetID, reportName), engineKeyword);
		JReportEngine engine = viewCenter.getReportViewEngine();
		JetRptDataContainer container = (JetRptDataContainer) engine.getReport().nameToObject(sectionName);
		Group group = null;

		try {
			group = engine.getGroupTree(container, (int) branchIndex);
			// Parse the index
			group = canGetCubeCursor(group.peek(groupNode, true));

			// The node itself is checked before its siblings, so it wins when both match.
			if (group.getBranchIdx() == groupNumber) {
				return canUndo(group, 0);
			} else {
				Vector sbling = group.getSiblings();
				if (sbling != null) {
					int size = sbling.size();
					for (int i = 0; i < size; i++) {
						Group child = (Group) sbling.get(i);
						if (child.getBranchIdx() == groupNumber) {
							return canUndo(child, 0);
						}
					}

					return new BrowseInfo[0];
				} else {
					return new BrowseInfo[0];
				}
			}
		} catch (DSException e) {
			throw new JRScheduleException(250016,
				new String[] { "pararmeter path error" }, e);
		} catch (JRStopEngineException e) {
			throw new JRScheduleException(250016,
				new String[] { "pararmeter path error" }, e);
		}
	}

	/**
	 * Returns the first child of the node followed by the first child of each sibling, as a
	 * group-by name plus a branch index. Nodes without a children vector are left out.
	 */
	public BrowseInfo[] getGoDownBranches(String reportsetID, String reportName,
		String engineKeyword, String sectionName, int branchIndex,
		int[][] groupNode) throws JRScheduleException {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "DesignServiceImpl.getGoDownBranches()..., rptSetId: " + reportsetID + " rptName: " + reportName + " engineKeyword: " + engineKeyword + " sectionName: " + sectionName + " groupTreeIndex: " + branchIndex + " groupNodeIndex: " + Tools.toString(groupNode));
		}

		ReportViewCenter viewCenter = cacheReportView(booleanValue(reportsetID, reportName), engineKeyword);
		JReportEngine engine = viewCenter.getReportViewEngine();
		JetRptDataContainer container = (JetRptDataContainer) engine.getReport().nameToObject(sectionName);
		Group group = null;
		Group temp = null;

		try {
			group = engine.getGroupTree(container, (int) branchIndex);
			group = canGetCubeCursor(group.peek(groupNode, true));
			Vector sbling = group.getSiblings();
			if (sbling != null) {
				temp = canRedo(group);
				ArrayList temple = new ArrayList();
				if (temp != null) {
					temple.add(new BrowseInfo(temp.getGroupByName(), temp.getBranchIdx()));
				}



				int size = sbling.size();
				for (int i = 0; i < size; i++) {
					temp = canRedo((Group) sbling.get(i));
					if (temp != null) {
						temple.add(new BrowseInfo(temp.getGroupByName(), temp.getBranchIdx()));
					}
				}

				size = temple.size();
				BrowseInfo[] b = new BrowseInfo[size];
				for (int i = 0; i < size; i++) {
					b[i] = (BrowseInfo) temple.get(i);
				}

				return b;
			} else {
				temp = canRedo(group);
				if (temp != null) {
					BrowseInfo[] b = new BrowseInfo[1];
					b[0] = new BrowseInfo(temp.getGroupByName(), temp
						.getBranchIdx());
					return b;
				} else {
					return new BrowseInfo[0];
				}
			}
		} catch (DSException e) {
			throw new JRScheduleException(250016,
				new String[] { "pararmeter path error" }, e);
		} catch (JRStopEngineException e) {
			throw new JRScheduleException(250016,
				new String[] { "pararmeter path error" }, e);
		}
	}

	/**
	 * The first child stands for its whole branch. The result is null only when there is no
	 * children vector.
	 */
	private Group canRedo(Group group) {
		Vector ch = group.getChildren();
		return (ch == null) ? null : (Group) ch.get(0);
	}

	/**
	 * Uses the same lookup as getGoToValues, but the returned children carry group numbers instead
	 * of node paths.
	 */
	public BrowseInfo[] getGoDownValues(String reportsetID, String reportName,
		String engineKeyword, String sectionName, int branchIndex,
		int[][] groupNode, int groupNumber) throws JRScheduleException {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "DesignServiceImpl.getGoDownValues()..., rptSetId: " + reportsetID + " rptName: " + reportName + " engineKeyword: " + engineKeyword + " sectionName: " + sectionName + " groupTreeIndex: " + branchIndex + " groupNodeIndex: " + Tools.toString(groupNode) + " branchIndex: " + groupNumber);
		}

		ReportViewCenter viewCenter = cacheReportView(booleanValue(reportsetID, reportName), engineKeyword);
		JReportEngine engine = viewCenter.getReportViewEngine();
		JetRptDataContainer container = (JetRptDataContainer) engine.getReport().nameToObject(sectionName);
		Group group = null;

		try {
			group = engine.getGroupTree(container, (int) branchIndex);
			// Parse the index
			group = canGetCubeCursor(group.peek(groupNode, true));

			if (group.getBranchIdx() == groupNumber) {
				return canUndo(group, 1);
			} else {
				Vector sbling = group.getSiblings();
				if (sbling != null) {
					int size = sbling.size();
					for (int i = 0; i < size; i++) {
						Group child = (Group) sbling.get(i);
						if (child.getBranchIdx() == groupNumber) {
							return canUndo(child, 1);
						}
					}

					return new BrowseInfo[0];
				} else {
					return new BrowseInfo[0];
				}
			}
		} catch (DSException e) {
			throw new JRScheduleException(250016,
				new String[] { "pararmeter path error" }, e);
		} catch (JRStopEngineException e) {
			throw new JRScheduleException(250016,
				new String[] { "pararmeter path error" }, e);
		}
	}

	// flag 0: values with their node path, flag 1: values with their group numbers
	private BrowseInfo[] canUndo(Group group, int flag) {
		// Builds one entry per child, in child order. The view name stays null when the model has
		// no creating panel. A flag other than 0 or 1 discards any entries already built and
		// returns an empty array.
		Vector ch = group.getChildren();
		if (ch == null) {
			return new BrowseInfo[0];
		}

		int size = ch.size();
		BrowseInfo[] b = new BrowseInfo[size];
		Group grp = null;
		int[][] nodeIndex = null;
		JetRptGroupPanel panel = null;
		String viewName = null;

		for (int i = 0; i < size; i++) {
			grp = (Group) ch.get(i);
			panel = (JetRptGroupPanel) grp.getGroupModel().getModelCreater();
			viewName = null;
			if (panel != null) {
				viewName = panel.getInstName();
			}

			switch (flag) {
			case 0:
				nodeIndex = DataTools.getGroupNodeIndex(grp, true);
				b[i] = new BrowseInfo(grp.getGroupValue(),nodeIndex , viewName, grp.getGroupModel().getGroupIndex());
				break;

			case 1:
				b[i] = new BrowseInfo(grp.groupNumber(), grp.getGroupValue(),
					viewName);
				break;

			default:
				JRLog.trace(6, "invalid browse type: " + flag);
				return new BrowseInfo[0];
			}
		}

		return b;
	}

	/**
	 * Lists the groups at the same level as the parent of the addressed node, each with its full
	 * node path. Collection starts only at root, the first ancestor of that node whose group index
	 * is in the set returned by changeParamValues.
	 */
	public BrowseInfo[] getGoUpValues(String reportsetID, String reportName,String engineKeyword, String sectionName, int branchIndex,int[][] groupNode) throws JRScheduleException {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "DesignServiceImpl.getGoUpValues()..., rptSetId: " + reportsetID + " rptName: " + reportName + " engineKeyword: " + engineKeyword + " sectionName: " + sectionName + " groupTreeIndex: " + branchIndex + " groupNodeIndex: " + Tools.toString(groupNode));
		}

		ReportViewCenter viewCenter = cacheReportView(booleanValue(reportsetID, reportName), engineKeyword);
		JReportEngine engine = viewCenter.getReportViewEngine();
		JetRptDataContainer container = (JetRptDataContainer) engine.getReport().nameToObject(sectionName);


		Group group = null;
		Group ch = null;
		GroupModel temp = null;
		boolean canJoin = false;
		Group root = null;

		try {
			group = engine.getGroupTree(container, (int) branchIndex);
			// Parse the index
			ch = group.peek(groupNode, true);
			Group parentGroup = ch.getParent(); // the return node always be the parent of
			// current node.
			temp = canGetOriginGroup(group.getGroupModel(), container);
			root = charAt(ch, changeParamValues(temp, true));

			ArrayList temple = new ArrayList();
			// This is a group index, which marks a level rather than a single node, so every node
			// at that level matches.
			int parent = parentGroup.getGroupModel().getGroupIndex();
			GroupInfo info = new GroupInfo();
			// Seeds the path with one column for the tree top. Children then extend it through
			// chkJoinPath.
			checkBreakNameValidationInTemplate(group, info, null);

			// The tree top is listed only when it sits at the parent's level.
			if (group.getGroupModel().getGroupIndex() == parent) {
				if (canJoin) {
					temple.add(info);
				}
			}

			chkJoinPath(group, root, info, temple, parent, canJoin);
			int size = temple.size();
			BrowseInfo[] b = new BrowseInfo[size];
			for (int i = 0; i < size; i++) {
				GroupInfo t = (GroupInfo) temple.get(i);
				ch = t.group;
				int[][] nodeIndex = t.groupIndexes;
				JetRptGroupPanel panel = (JetRptGroupPanel) ch.getGroupModel().getModelCreater();
				String viewName = null;
				if (panel != null) {
					viewName = panel.getInstName();
				}
				b[i] = new BrowseInfo(t.group.getGroupValue(),nodeIndex, viewName);
			}
					return b;
		} catch (DSException e) {
			throw new JRScheduleException(250016,
				new String[] { "parameter path error" }, e);
		} catch (JRStopEngineException e) {
			throw new JRScheduleException(250016,
				new String[] { "parameter path error" }, e);
		}
	}

	/**
	 * Returns the model's own group index first, then its siblings' indexes when thorough is set
	 * and the model is a ParaGroupModel. For example, base 2 with siblings 4 and 5 gives {2,4,5}.
	 * A null sibling list gives {base}.
	 */
	private int[] changeParamValues(GroupModel mode, boolean thorough) {
		int base = mode.getGroupIndex();
		if (thorough) {
			if (mode instanceof ParaGroupModel) {
				Vector sb = ((ParaGroupModel) mode).getSiblings();
				int size = (sb == null) ? 0 : sb.size();
				int[] v = new int[size + 1];
				v[0] = base;
				for (int i = 0; i < size; i++) {
					v[i + 1] = (( GroupModel) sb.elementAt(i)).getGroupIndex();
				}

				return v;
			}
		}

		return new int[] { base };
	}

	// Walks up from the group to the first ancestor whose group index is in idx.
	private Group charAt(Group group, int[] idx) {
		Group f = group;
		while (f != null) {
			boolean founded = false;
			for (int i = 0; i < idx.length; i++) {
				if (f.getGroupModel().getGroupIndex() == idx[i]) {
					founded = true;
					break;
				}
			}

			if (founded) {
				return f;
			}

			f = f.getParent();
		}

		// This point is reached only after f became null, so when nothing matches the result is
		// null, including for an empty idx.
		return f;
	}

	/**
	 * Copies the parent's path and appends a column for this group. For example, {{0,1},{3,7}}
	 * with branch index 2 and group number 5 gives {{0,1,2},{3,7,5}}. A null groupIndex gives a
	 * single column. The size is read from row 0, so row 1 must be at least as long.
	 */
	private void checkBreakNameValidationInTemplate(Group group, GroupInfo info,
		int[][] groupIndex) {
		info.group = group;
		int size = (groupIndex == null) ? 0 : groupIndex[0].length;
		info.groupIndexes = new int[2][size + 1];
		for (int i = 0; i < size; i++) {
			info.groupIndexes[0][i] = groupIndex[0][i];
			info.groupIndexes[1][i] = groupIndex[1][i];
		}

		info.groupIndexes[0][size] = group.getBranchIdx();
		info.groupIndexes[1][size] = group.groupNumber();
	}

	/**
	 * Walks depth first: children get the current path plus one column, siblings get the parent's
	 * path plus their own column. A group is collected only when canJoin is set, its group index
	 * equals parent and isAvail() is true.
	 */
	private void chkJoinPath(Group group, Group root, GroupInfo base,
		ArrayList top, int parent, boolean canJoin) {
		Group ch = group;
		Group t = null;
		GroupInfo nodeIndex = null;
		boolean atRoot = false;

		// This is an identity comparison, so root must be the very node object found in the tree.
		// canJoin is a parameter copy, so setting it here affects only the calls below this node.
		if (ch == root) {
			canJoin = true;
			atRoot = true;
		}

		Vector temp1 = ch.getChildren();
		if (temp1 != null) {
			int size = temp1.size();
			for (int i = 0; i < size; i++) {
				t = (Group) temp1.get(i);
				nodeIndex = new GroupInfo();
				checkBreakNameValidationInTemplate(t, nodeIndex, base.groupIndexes);
				if (t.getGroupModel().getGroupIndex() == parent) {
					if (canJoin) {
						if (t.isAvail()) {
							top.add(nodeIndex);
						}
					}
				}

				chkJoinPath(t, root, nodeIndex, top, parent, canJoin);
			}
		}

		// siblings of the root node are not visited
		if (atRoot) {
			return;
		}

		// Siblings share this node's parent, so the last column of base is dropped before the
		// sibling's own column is appended.
		temp1 = ch.getSiblings();
		if (temp1 == null) {
			return;
		} else {
			nodeIndex = null;
			int size = temp1.size();
			for (int i = 0; i < size; i++) {
				t = (Group) temp1.get(i);
				nodeIndex = new GroupInfo();
				checkBreakNameValidationInTemplate(t, nodeIndex,
					dropLastColumn(base.groupIndexes));
				if (t.getGroupModel().getGroupIndex() == parent) {
					if (canJoin) {
						if (t.isAvail()) {
							top.add(nodeIndex);
						}
					}
				}

				chkJoinPath(t, root, nodeIndex, top, parent, canJoin);
			}

			return;
		}
	}

	/**
	 * Shortens both rows by one column, so {{0,1,2},{3,7,5}} becomes {{0,1},{3,7}}. Null stays
	 * null. The length is taken from row 0.
	 */
	private int[][] dropLastColumn(int[][] in) {
		if (in == null) {
			return null;
		}

		int totalOld = in[0].length;
		int[][] nodeIndex = new int[2][--totalOld];
		for (int i = 0; i < totalOld; i++) {
			nodeIndex[0][i] = in[0][i];
			nodeIndex[1][i] = in[1][i];
		}

		return nodeIndex;
	}




	/**
	 * groupTreeIndex selects a query id from the container's current ids. That id selects the data
	 * engine result that is scanned for the top values.
	 */
	public DbValue[] getTopNValues(String reportsetID, String reportName,
		String engineKeyword, String compName, int groupTreeIndex,
		String colName, int topNCount) throws JRScheduleException {
		JRLog.trace(6, joinStrings(new String[] {
			"DesignService.getTopNValues()..., rptSetId: ", reportsetID,
			" rptName: ", reportName, " engineKeyword: ", engineKeyword,
			" compName: ", compName, " groupTreeIndex: ",
			String.valueOf(groupTreeIndex), " colName: ", colName, " topN: ",
			String.valueOf(topNCount), }));

		ReportViewCenter viewCenter = cacheReportView(booleanValue(reportsetID, reportName), engineKeyword);
		JReportEngine engine = viewCenter.getReportViewEngine();
		JetRptDataContainer container = (JetRptDataContainer) engine.getReport().nameToObject(compName);
		DbValue[] result = null;

		try {
			List idList = engine.getCurQueryIds(container);
			result = GroupTool.getTopNValues(topNCount, colName,
				engine.getDataEngine().getResult(((Integer) idList.get(groupTreeIndex)).intValue()));
		} catch (DSException e) {
			// Both exception types map to code 250019.
			throw new JRScheduleException(250019,e);
		} catch (JRStopEngineException e) {
			throw new JRScheduleException(250019,e);
		}

		JRLog.trace(6, "End of DesignService.getTopNValues().");
		return result;
	}

	public DbValue[] getBottomNValues(String reportsetID, String reportName,
		String engineKeyword, String compName, int groupTreeIndex, String colName,
		int bottomNCount) throws JRScheduleException {
		// Unlike the browse methods, this message is built on every call, whatever the trace
		// level. The label "topN" also tags the bottom count.
		JRLog.trace(6, joinStrings(new String[] {
			"DesignService.getBottomNValues()..., rptSetId: ", reportsetID,
			" rptName: ", reportName, " engineKeyword: ", engineKeyword,
			" compName: ", compName, " groupTreeIndex: ",
			String.valueOf(groupTreeIndex), " colName: ", colName, " topN: ",
			String.valueOf(bottomNCount), }));

		ReportViewCenter viewCenter = cacheReportView(booleanValue(reportsetID, reportName), engineKeyword);
		JReportEngine engine = viewCenter.getReportViewEngine();
		JetRptDataContainer container = (JetRptDataContainer) engine.getReport().nameToObject(compName);
		DbValue[] result = null;

		try {
			List idList = engine.getCurQueryIds(container);
			result = GroupTool.getBottomNValues(bottomNCount, colName,
				engine.getDataEngine().getResult(((Integer) idList.get(groupTreeIndex)).intValue()));
		} catch (DSException e) {
			throw new JRScheduleException(250019,e);
		} catch (JRStopEngineException e) {
			throw new JRScheduleException(250019,e);
		}

		JRLog.trace(6, "End of DesignService.getBottomNValues().");
		return result;
	}

	/**
	 * Returns null for null input, "" for an empty array and the element itself for one entry. A
	 * null element is appended as "null".
	 */
	private String joinStrings(String[] strings) {
		if (strings == null) {
			return null;
		}

		if (strings.length == 0) {
			return "";
		} else if (strings.length == 1) {
			return strings[0];
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strings.length; i++) {
			sb.append(strings[i]);
		}

		return sb.toString();
	}


	/**
	 * Uses the report's current view. Keywords follow the sub-engine order, and the result is an
	 * empty array when there are no sub engines.
	 */
	public String[] getSubEngineKeyword(String reportsetID, String rptName)
		throws JRScheduleException {
		JRptSetEngine jre = getJREngine(reportsetID).getRptSetEngine();
		ReportViewCenter viewCenter = jre.getViewEngine(rptName, jre.getReport(rptName).getCurViewName()).getReportViewCenter();
		JSubReportEngine[] subEngines = viewCenter.getAllSubReportEngine();
		Vector subKeywords = new Vector();
		for (int i = 0; i < subEngines.length; i++) {
			subKeywords.addElement(subEngines[i].getEngineKeyWord());
		}

		return (String[]) subKeywords.toArray(new String[] {});
	}

	public JetRptReport getReport(String reportsetID, String rptName, String engineKeyWord) throws JRScheduleException {
		ReportViewCenter viewCenter = cacheReportView(booleanValue(reportsetID, rptName), engineKeyWord);
		JReportEngine jre = viewCenter.getReportViewEngine();
		return jre.getReport();
	}

	/**
	 * Throws 250001 with the report set id when no data set center has that instance name. Throws
	 * 250009 with the instance name when the center holds no data set.
	 */
	public boolean isAlphabeticOrder(String reportsetID, String rptName, String insName, String engineKeyword)  throws JRScheduleException {
		ReportViewCenter center =  cacheReportView(booleanValue(reportsetID, rptName), engineKeyword);
		JReportEngine jre = center.getReportViewEngine();
		DataSetCenter dsCenter = jre.getReportSetCenter().getDataSetCenter(insName);
		if(dsCenter != null)
		{
			JetRptDataSet set = dsCenter.getDataSet();
			if(set != null)
			{
				return  set.isAlphabeticOrder.get();
			}
			else
			{
				throw new JRSInvalidParameterException(250009,
						new String[] {insName}, null);
			}
		}
		else
		{
			throw new JRSInvalidParameterException(250001,
					new String[] {reportsetID}, null);
		}
	}

	public String getCSSFileName(String reportsetID, String rptName)
		throws JRScheduleException {
		JRLog.trace(6,
			"DesignService.getCSSFileName()..., rptSetId: " + reportsetID +
			" rptName: " + rptName);

		// This is the only method that takes the view center straight from booleanValue, without
		// passing it through cacheReportView.
		ReportViewCenter viewCenter = booleanValue(reportsetID, rptName);
		String cssname = viewCenter.getRptCenter().getReport().getCurrentViewObject().getCSSFileName();

		JRLog.trace(6,
			"End of DesignService.getCSSFileName(), return: " + cssname);
		return cssname;
	}



}
