package jet.rptservice.engine.infocenter;

import com.mirevo.jdbc.txt.StringTokenizer;
import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.JREngine;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JQuery;
import jet.exception.EngingPreinitException;
import jet.formula.FormulaQueue;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSortContainer;
import jet.report.JetRptSubReport;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.SectionObjectLogic;
import jet.reportLogic.objectLogic.TableLogic;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.ContainerInfo;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.design.LinkRecordInfo;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.design.ActionRst;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.JSubRSReportEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.accessor.cube.DimensionNameManager;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.listener.ReportViewListener;
import jet.rptservice.pub.MappingFieldContainer;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.util.ITreeIterator;
import jet.rptservice.util.PreOrderIterator;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.util.IntKeyHashtable;
import jet.util.RuntimeInfo;

/**
 * Contains all informations of a report view. This is an helper class for
 * JReportEngine.
 */
public class ReportViewCenter
{
	// caches all of the mapping fields converter data of all data containers
	// in view report.
	private Hashtable mappingFields = new Hashtable();

	// keep the report view object
	private JetRptReport viewReport;

	// the original report view
	private JetRptReport oriReport;

	/** The initial copy of the original report view */
	private JetRptReport initialView;

	private ReportCenter rptCenter;
	
	private JReportEngine reportEngine;
	
	// link report engines<String, JREngine>
	private Hashtable linkReportEngines;
	
	// detail report engines<String, JREngine>.
	private Hashtable detailReportEngines;

	// buffers all of subReports that is in this view
	private Vector subReports;

	/**
	 * contains all of the DataContainer objects as a tree, the root node is
	 * named "root" by default.
	 */
	private DataContainerNode rootNode;

	private MasterDetailInfo masterDetailInfo = null;
	
	private LinkRecordInfo linkRecordInfo = null;
	
	// keys are instNames of sub-reports
	private Hashtable exclusiveSubEngines = null;
	
	private ActionManagerForService actionManager;
	
	private HashMap browseFilters = null;
	
	private HashMap sortContainers = null;

	private ForceExpiredTable forceExpiredTable = null;

	private Hashtable sortInfoByOther = null;
	
	private GoToInfoCenter gotoInfoCenter = new GoToInfoCenter();

	private String engineKeyWord;

	private Hashtable curValueLists = null;

	private Hashtable oriValueLists = null;
	
	private Hashtable sharedSubEngines = null;
	
	private byte stateFlags = 0;
	
	private static final int PREINIT_FLAG = 0x01;
	
	private static final int INITSUBREPORT_FLAG = 0x02;
	
	private static final int INITRUN_FLAG = 0x04;
	
	private ReportViewListener listener = new ReportViewListener();

	// action result of running this report.
	private ActionRst error;

	/**
	 * Constructor, initials all of the simple life cycle fields and hiearachy
	 * report fields.
	 */
	public ReportViewCenter(JReportEngine reportEngine, ReportCenter rptCenter, String viewName, JetRptReport oriReport)
	{
		engineKeyWord = String.valueOf(0);
		subReports = new Vector();
		refreshed = new boolean[] { false };
		actionManager = new ActionManagerForService(15, 15);
		rootNode = new DataContainerNode();
		rootNode.setContainerName("root");

		this.viewReport = reportEngine.getReport();
		this.viewName = viewName;
		reportEngine.setReportViewCenter(this);
		this.rptCenter = rptCenter;
		
		this.reportEngine = reportEngine;
		this.oriReport = oriReport;
	}

	/**
	 * Query report view.
	 */
	public JetRptReport getReportView()
	{
		return this.viewReport;
	}

	public void setReportView(JetRptReport view)
	{
		this.viewReport = view;
	}

	public JetRptReport getOriReportView()
	{
		return this.oriReport;
	}

	public void setOriReportView(JetRptReport oriView)
	{
		this.oriReport = oriView;
	}
	
	/**
	 * Get the initial report view.
	 * 
	 * @return
	 */
	public JetRptReport getInitialView()
	{
		return this.initialView;
	}
	
	public String getViewName()
	{
		return this.viewName;
	}

	/**
	 * Query the report control center.
	 */
	public ReportCenter getRptCenter()
	{
		return this.rptCenter;
	}

	public void setRptCenter(ReportCenter rptCenter)
	{
		this.rptCenter = rptCenter;
	}

	public ActionManagerForService getActionManager()
	{
		return this.actionManager;
	}

	private String viewName;

	private boolean refreshed[];

	public boolean isRefreshed()
	{
		return this.refreshed[0];
	}

	public void setIsRefreshed(boolean refreshed)
	{
		this.refreshed[0] = refreshed;
	}

	public boolean[] getRefreshed()
	{
		return this.refreshed;
	}

	public void setRefreshed(boolean refreshed[])
	{
		this.refreshed = refreshed;
	}

	public String getEngineKeyWord()
	{
		return this.engineKeyWord;
	}

	public void setEngineKeyWord(String keywd)
	{
		engineKeyWord = keywd;
	}

	public void setMasterDetailInfo(MasterDetailInfo masterDetailInfo)
	{
		this.masterDetailInfo = masterDetailInfo;
	}

	public MasterDetailInfo getMasterDetailInfo()
	{
		return masterDetailInfo;
	}

	public void setLinkRecordInfo(LinkRecordInfo linkRecordInfo)
	{
		this.linkRecordInfo = linkRecordInfo;
	}

	public LinkRecordInfo getLinkRecordInfo()
	{
		return linkRecordInfo;
	}
	
	/**
	 * Get the report view engine of this view center.
	 */
	public JReportEngine getReportViewEngine()
	{
		return this.reportEngine;
	}
	
	/**
	 * Add added link report engine.
	 * 
	 * @param instName instName of engine's report.
	 * @param engine
	 */
	public void addLinkReportEngine(String instName, JREngine engine)
	{
		if (linkReportEngines == null)
		{
			linkReportEngines = new Hashtable();
		}
		
		linkReportEngines.put(instName, engine);
	}
	
	/**
	 * Remove link report engine by name.
	 * @param instName
	 */
	public void removeLinkReportEngine(String instName)
	{
		if (linkReportEngines != null)
		{
			linkReportEngines.remove(instName);
		}
	}
	
	/**
	 * Get link report engine by name.
	 * @param instName
	 * @return
	 */
	public JREngine getLinkReportEngine(String instName)
	{
		if (linkReportEngines == null)
		{
			return null;
		}
		
		return (JREngine)linkReportEngines.get(instName);
	}
	
	/**
	 * Get all link report engines.
	 * @return
	 */
	public JREngine[] getAllLinkReportEngine()
	{
		Vector v = new Vector();
		if (linkReportEngines != null && !linkReportEngines.isEmpty())
		{
			v.addAll(linkReportEngines.values());
		}
		
		return (JREngine[])v.toArray(new JREngine[v.size()]);
	}
	
	public void addDetailReportEngine(String component, JREngine engine)
	{
		if (detailReportEngines == null)
			detailReportEngines = new Hashtable();
		
		detailReportEngines.put(component, engine);
	}
	
	public void removeDetailReportEngine(String component)
	{
		if (detailReportEngines != null)
			detailReportEngines.remove(component);
	}
	
	public JREngine getDetailReportEngine(String component)
	{
		if (detailReportEngines == null)
		{
			return null;
		}
		
		return (JREngine)detailReportEngines.get(component);
	}
	
	/**
	 * Get all detail report engines.
	 * @return
	 */
	public JREngine[] getAllDetailReportEngine()
	{
		Vector v = new Vector();
		if (detailReportEngines != null && !detailReportEngines.isEmpty())
		{
			v.addAll(detailReportEngines.values());
		}
		
		return (JREngine[])v.toArray(new JREngine[v.size()]);
	}

	
	/**
	 * Get the reference of sub-report engine, which keeps the report view center
	 * of sub report.
	 * 
	 * @param subReportInstName
	 * @return
	 */
	public JSubReportEngine getSubReportEngine(String subReportInstName)
	{
		return exclusiveSubEngines == null ? null : (JSubReportEngine) exclusiveSubEngines.get(subReportInstName);
	}

	/**
	 * Query the mapping fields.
	 * 
	 * @return
	 */
	public Hashtable getMappingFields()
	{
		return this.mappingFields;
	}

	public void setMappingFields(Hashtable mappingFields)
	{
		this.mappingFields = mappingFields;
	}

	/**
	 * This is a helper method returns the mapping fields according to the type.<br>
	 * 
	 * @param type 0: db fields, 1: parameters, 2: formulas, 3: constant formulas.
	 * @return
	 */
	public Vector getMappingFields(int type)
	{
		Vector fields = new Vector();

		for (Enumeration e = mappingFields.keys(); e.hasMoreElements();)
		{
			String instName = (String) e.nextElement();
			MappingFieldContainer mappingFieldContainer = (MappingFieldContainer) mappingFields.get(instName);

			switch (type)
			{
			case ReportSetCenter.DBFIELD:
				Tools.merge(fields, mappingFieldContainer.getDbFields());
				break;
			case ReportSetCenter.PARAMETER:
				Tools.merge(fields, mappingFieldContainer.getParamNames());
				break;
			case ReportSetCenter.FORMULA_PASS1:
				Tools.merge(fields, mappingFieldContainer.getFormulaNames(0));
				break;
			case ReportSetCenter.FORMULA_CONSTANT:
				Tools.merge(fields, mappingFieldContainer.getConstantFormulaNames());
				break;
			}
		}
		return fields;
	}

	public Vector getMappingFields(int type, String dc)
	{
		MappingFieldContainer mappingFieldContainer = 
			(MappingFieldContainer) mappingFields.get(dc);

		if (mappingFieldContainer == null)
			return new Vector();

		Vector vector = null;
		switch (type)
		{
		case ReportSetCenter.DBFIELD:
			vector = mappingFieldContainer.getDbFields();
			break;
		case ReportSetCenter.PARAMETER:
			vector = mappingFieldContainer.getParamNames();
			break;
		case ReportSetCenter.FORMULA_PASS1:
			vector = mappingFieldContainer.getFormulaNames(0);
			break;
		case ReportSetCenter.FORMULA_CONSTANT:
			vector = mappingFieldContainer.getConstantFormulaNames();
			break;
		}

		return vector;
	}

	/**
	 * Does nothing.
	 */
	public void refreshDataContainer(Vector dcNames)
	{}

	/**
	 * Refresh the data set center of the report set and marks this view as
	 * refreshed.
	 */
	public void refreshDataSet()
	{
		rptCenter.getRptSetCenter().refreshDataSetCenter(this);

		refreshed[0] = true;
	}

	/**
	 * Add a new data container to data container tree.
	 * 
	 * @param prntDataContainer the parent data container, null represents to root data container.
	 * @param dataContainer instName of new data container.
	 * @return added data container node. attention: null represents to add failed.
	 */
	public DataContainerNode addDataContainerNode(String prntDataContainer, String dataContainer)
	{
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, "ReportViewCenter.addDataContainerNode()..., viewCenter: "
					+ this + " engine: " + getReportViewEngine());
			JRLog.trace(6, "parent=" + prntDataContainer + " chile=" + dataContainer);
		}

		DataContainerNode child = null;
		if (prntDataContainer == null)
		{
			this.rootNode = new DataContainerNode();
			this.rootNode.setContainerName(dataContainer);
			child = this.rootNode;
		}
		else
		{
			DataContainerNode node = findContainerNode(this.rootNode, prntDataContainer);
			if (node == null)
				return null;

			child = new DataContainerNode();
			child.setContainerName(dataContainer);
			child.setParent(node);

			node.addChildren(child);
		}

		return child;
	}

	/**
	 * Gets the specified <code>dataContainer</code> node in the specified
	 * <code>node</code> tree .
	 */
	private DataContainerNode findContainerNode(DataContainerNode node, String dataContainer)
	{
		boolean liveLog = JRLog.isTrace(6);

		if (liveLog)
		{
			JRLog.trace(6, "ReportViewCenter.findContainerNodeByName()... node="
					+ node.getContainerName() + " contName: " + dataContainer);
			JRLog.trace(6, "rptSetName: "
					+ this.rptCenter.getRptSetCenter().getRptSetName());

		}

		if (dataContainer.equals(node.getContainerName()))
		{
			if (liveLog)
				JRLog.trace(6, "find and return: " + dataContainer);
			return node;
		}

		TreeIterator ti = new TreeIterator(node, false); // preorder

		while (ti.hasNext())
		{
			DataContainerNode dcNode = ti.next();
			String nodeName = dcNode.getContainerName();
			if (dataContainer.equals(nodeName))
			{
				if (liveLog)
					JRLog.trace(6, "find and return: " + dcNode.getContainerName());
				return dcNode;
			}
		}

		JRLog.trace(6, "not exists.");
		return null;
	}

	
	/**
	 * Clears all of the infos of tree.
	 * @param root
	 */
	private void clearTree(DataContainerNode root)
	{
		if (root == null)
			return;
		
		DataContainerNode[] children = root.getChildren();
		if (children == null || children.length == 0)
		{
			root.clear();
			return;
		}
		
		for (int i = 0, size = children.length; i < size; ++i)
		{
			clearTree(children[i]);
			children[i].clear();
		}
		return;
	}
	
	/**
	 * Gets the mapping field container of the specified data container.
	 */
	public MappingFieldContainer getMappingFieldContainer(String dataContainer)
	{
		return (MappingFieldContainer) this.mappingFields.get(dataContainer);
	}

	public void setMappingFieldContainer(String dataContainer, MappingFieldContainer mappingFieldContainer)
	{
		this.mappingFields.put(dataContainer, mappingFieldContainer);
	}

	/*
	 * Clears the mapping fields and the data container tree.
	 */
	public void clear()
	{
		if (mappingFields != null)
			mappingFields.clear();
		
		this.clearTree(rootNode);
		
		rootNode = null;
	}

	/**
	 * Attention: this method return a vector containing type of Object.
	 */
	public Vector getDataSetMappingFields(int type, String dataSet)
	{
		Vector mappingFields = new Vector();
		collectMappingFields(type, dataSet, this.rootNode, mappingFields);
		return mappingFields;
	}

	/**
	 * Collect all of the mapping fields of the given type for the specified data set.
	 */
	private void collectMappingFields(int type, String dataSet, DataContainerNode node, Vector mappingFields)
	{
		if (node == null)
			return;

		String dc = node.getContainerName();
		JetRptDataSet rptDataSet = (JetRptDataSet) ReportTools.getDataSet((JetRptDataContainer) rptCenter
				.getRptSetCenter().getRptSet().nameToObject(dc));

		if (rptDataSet != null && dataSet.equals(rptDataSet.getInstName()))
		{
			MappingFieldContainer mappingFieldContainer = (MappingFieldContainer) this.mappingFields.get(dc);
			if (mappingFieldContainer != null)
			{
				switch (type)
				{
				case ReportSetCenter.DBFIELD:
					Tools.merge(mappingFields, mappingFieldContainer.getDbFields());
					break;
				case ReportSetCenter.PARAMETER:
					Tools.merge(mappingFields, mappingFieldContainer.getParamNames());
					break;
				case ReportSetCenter.FORMULA_PASS1:
					Tools.merge(mappingFields, mappingFieldContainer
							.getFormulaNames(0));
					break;
				case ReportSetCenter.FORMULA_CONSTANT:
					Tools.merge(mappingFields, mappingFieldContainer.getConstantFormulaNames());
					break;
				case ReportSetCenter.FORMULA_GLOBAL:
					Tools.merge(mappingFields, mappingFieldContainer.getGlobalFormulaNames());
					break;
				}
			}
		}

		for (int i = 0; node.getChildren() != null && i < node.getChildren().length; i++)
		{
			collectMappingFields(type, dataSet, node.getChildren()[i], mappingFields);
		}
	}

	/**
	 * Collect cube dimension desc info for the specified dataSet.
	 * @param dataSet
	 * @return
	 */
	public List getDataSetCubeViewInfo(String dataSet)
	{
		List dimDescs = new ArrayList();
		collectCubeDims(dataSet, rootNode, dimDescs);

		return dimDescs;
	}
	
	/**
	 * Recursively collect cube dimension desc info for the specified dataSet.
	 * @param dataSet
	 * @param node
	 * @param dimDescs
	 */
	private void collectCubeDims(String dataSet, DataContainerNode node, List dimDescs)
	{
		if (node == null)
			return;

		String dc = node.getContainerName();
		JetRptDataSet rptDataSet = (JetRptDataSet) ReportTools.getDataSet((JetRptDataContainer) rptCenter
				.getRptSetCenter().getRptSet().nameToObject(dc));

		if (rptDataSet != null && dataSet.equals(rptDataSet.getInstName()))
		{
			ContainerInfo dataInfo = node.getContainerInfo();
			CubeViewInfo viewInfo = dataInfo.getCubeViewInfo();
			
			if (viewInfo != null)
			{
				// 1. Get all used dimension Descs.
				List cDimDescs = viewInfo.getColDimDescs();
				List rDimDescs = viewInfo.getRowDimDescs();
				List mDimDescs = viewInfo.getMDimDescs();
				List aDimDescs = viewInfo.getAddDimDescs();

				if (cDimDescs != null && !cDimDescs.isEmpty())
					dimDescs.addAll(cDimDescs);

				if (rDimDescs != null && !rDimDescs.isEmpty())
					dimDescs.addAll(rDimDescs);

				if (mDimDescs != null && !mDimDescs.isEmpty())
					dimDescs.addAll(mDimDescs);

				if (aDimDescs != null && !aDimDescs.isEmpty())
					dimDescs.addAll(aDimDescs);
			}
		}

		for (int i = 0; node.getChildren() != null && i < node.getChildren().length; i++)
		{
			collectCubeDims(dataSet, node.getChildren()[i], dimDescs);
		}
	}

	/**
	 * Returns all of the used data set instance names in this report view
	 * template.
	 */
	public Vector getUsedDataSet()
	{
		Vector dataSets = new Vector();

		JRLog.trace(6, "ReportViewCenter.getUsedDataSet()..., htMappingFields = "
				+ mappingFields);

		for (Enumeration e = mappingFields.keys(); e.hasMoreElements();)
		{
			String instName = (String) e.nextElement();
			DataContainerNode node = findContainerNode(this.rootNode, instName);
			if (node == null)
				continue;

			JetRptDataSet dataSet = resolveDataSet(node);
			if (dataSet == null)
				continue;
			String dataSetName = dataSet.getInstName();

			if (!dataSets.contains(dataSetName))
				dataSets.addElement(dataSetName);
		}

		return dataSets;
	}

	/**
	 * Resolve data set: if inherit, search parents.
	 * 
	 * @param node
	 * @return
	 */
	private JetRptDataSet resolveDataSet(DataContainerNode node)
	{
		String instName = node.getContainerName();
		JetRptDataContainer dc = (JetRptDataContainer) this.rptCenter.getRptSetCenter().getRptSet()
				.nameToObject(instName);

		if (dc == null)
			return null;

		boolean inherit = (dc.dataInherit == null) ? true : dc.dataInherit.get();
		if (inherit)
		{
			if (node.getParent() != null)
				return resolveDataSet(node.getParent());

			return null;
		}

		JetRptDataSet dataSet = (JetRptDataSet) dc.dataSet.getObject();

		return dataSet;
	}

	/**
	 * Returns pass1 formulas defined in report view tempalte of specified data
	 * source.
	 * 
	 * @param dataSet
	 *            name of specified data source.
	 * @return a Vector contains pass1 formulas.
	 */
	public Vector getPass1Formula(String dataSet)
	{
		Vector fl = new Vector();
		TreeIterator ti = new TreeIterator(this.rootNode, false);// preorder

		while (ti.hasNext())
		{
			DataContainerNode node = ti.next();
			JetRptDataSet dataSet1 = resolveDataSet(node);

			if (dataSet1 == null || !dataSet1.getName().equals(dataSet))
				continue;

			MappingFieldContainer mfc = (MappingFieldContainer) 
				this.mappingFields.get(node.getContainerName());
			
			if (mfc == null)
				continue;

			FormulaQueue fmlQueue = mfc.getFormulaQueue();
			if (fmlQueue == null)
				continue;

			Vector fmls = fmlQueue.getByRecordQueue(0);
			Tools.merge(fl, fmls);
		}

		return fl;
	}

	/**
	 * Returns constant formulas defined in report view tempalte of specified
	 * data source.
	 * 
	 * @param dataSet
	 *            name of specified data source.
	 * @return a Vector contains constant formulas.
	 */
	public Vector getConstantFormula(String dataSet)
	{
		Vector constFmls = new Vector();

		TreeIterator ti = new TreeIterator(this.rootNode, false);// preorder

		while (ti.hasNext())
		{
			DataContainerNode node = ti.next();
			JetRptDataSet dataSet1 = resolveDataSet(node);

			if (dataSet1 == null || !dataSet1.getName().equals(dataSet))
				continue;

			MappingFieldContainer mfc = (MappingFieldContainer) mappingFields.get(node.getContainerName());

			if (mfc == null)
				continue;

			FormulaQueue fmlQueue = mfc.getFormulaQueue();
			if (fmlQueue == null)
				continue;

			Vector cf = fmlQueue.getConstFmlQueue();
			Tools.merge(constFmls, cf);
		}

		return constFmls;
	}

	/**
	 * query whether orginial report use this specified data source.
	 * 
	 * @param setName
	 *            instName
	 * @return true if use.
	 */
	public boolean useDataSet(String setName)
	{
		Vector names = this.getUsedDataSet();
		if (names == null)
			return false;

		for (int i = 0; i < names.size(); i++)
		{
			String setName1 = (String) names.elementAt(i);
			if (setName.equals(setName1))
				return true;
		}

		return false;
	}

	/**
	 * Gets the DataSet with the specified instName.
	 * 
	 * @param instName
	 *            instName of DataSet.
	 * @return DataSet with specified instName.
	 */
	public JetRptDataSet getDataSet(String instName)
	{
		return rptCenter.getRptSetCenter().getRptSet().getDataSet(instName);
	}

	/**
	 * Collects the parameters of all data containers of this view.
	 */
	public Hashtable getParameters()
	{
		JRLog.trace(6, "ReportViewCenter.getParameters()..., rptName: " 
				+ this.rptCenter.getRptName() + " viewName: " + this.viewName);
		
		Hashtable htParam = new Hashtable();
		TreeIterator ti = new TreeIterator(this.rootNode, false); // preorder
		
		while (ti.hasNext())
		{
			DataContainerNode node = ti.next();
			String dc = node.getContainerName();

			MappingFieldContainer mappingFieldContainer = (MappingFieldContainer) 
				this.mappingFields.get(dc);
			if (mappingFieldContainer == null)
				continue;

			Hashtable htParam1 = mappingFieldContainer.getParamBuff();
			if (htParam1 == null)
				continue;
			
			for (Enumeration e = htParam1.keys(); e.hasMoreElements();)
			{
				String name = (String) e.nextElement();

				// for same param names, the first one is kept.
				if (htParam.containsKey(name))
					continue;

				htParam.put(name, htParam1.get(name));
			}
		}
		
		JRLog.trace(6, "End of ReportViewCenter.getParameters(), return: " + htParam);
		
		return htParam;
	}

	/**
	 * get all of formula of the specified <code>dc</code>
	 * 
	 * @param dc
	 *            data container's instName.
	 * @return FormulaQueue object.
	 */
	public FormulaQueue getFormulaQueue(String dc)
	{
		MappingFieldContainer mfc = (MappingFieldContainer) mappingFields.get(dc);
		if (mfc == null)
			return null;

		return mfc.getFormulaQueue();
	}

	public JQuery getQuery(String dataContainer)
	{
		DataContainerNode node = findContainerNode(this.rootNode, dataContainer);
		if (node == null)
			return null;

		return node.getQuery();
	}

	public void setContainerInfo(String dataContainer, ContainerInfo dci)
	{
		DataContainerNode node = findContainerNode(this.rootNode, dataContainer);
		if (node == null)
			return;

		node.setContainerInfo(dci);
	}

	public ContainerInfo getContainerInfo(String dataContainer)
	{
		DataContainerNode node = findContainerNode(this.rootNode, dataContainer);
		if (node == null)
		{
			JRLog.trace(6, "view center get container info, return: null");
			return null;
		}
		
		ContainerInfo dci = node.getContainerInfo();
		JRLog.trace(6, "view center get container info, return: " + dci);
		
		return dci;
	}

	public void setQuery(String dataContainer, JQuery query)
	{
		DataContainerNode node = findContainerNode(this.rootNode, dataContainer);
		if (node == null)
			return;

		node.setQuery(query);
	}

	/**
	 * Gets all of the queries of the report view.
	 */
	public JGroupQuery[] getAllQuery()
	{
		TreeIterator ti = new TreeIterator(this.rootNode, false); // preorder
		Vector queryVector = new Vector();

		while (ti.hasNext())
		{
			DataContainerNode node = ti.next();
			JQuery query = node.getQuery();
			if (query != null)
				queryVector.addElement(query);
		}

		return ((JGroupQuery[]) queryVector.toArray(new JGroupQuery[] {}));
	}

	public JetRptDataContainer getQueryDataContainer(JetRptObject object)
	{
		if (object == null)
			return null;

		if (object instanceof JetRptDataContainer)
		{
			String instName = object.getInstName();
			if (containDataContainer(instName))
				return (JetRptDataContainer) object;
		}

		return getQueryDataContainer(ReportTools.getDataContainer(object, false));
	}

	public DataContainerNode getRootDataContainer()
	{
		return this.rootNode;
	}

	/**
	 * Query all of the data container instNames in the view template.
	 * 
	 * @return all data container instNames in the view template.
	 */
	public String[] getAllDataContainerName()
	{
		JRLog.trace(6, "ReportViewCenter.getAllDataContainerName()... ");
		
		Vector names = new Vector();

		TreeIterator ti = new TreeIterator(this.rootNode, false); // preorder
		while (ti.hasNext())
		{
			DataContainerNode node = ti.next();
			names.addElement(node.getContainerName());
		}

		String allDcs[] = (String[]) names.toArray(new String[names.size()]);
		
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, "End of ReportViewCenter.getAllDataContainerName(), return: " + Tools.toString(allDcs));
		}
		
		return allDcs;
	}

	/**
	 * Gets all instNames of all of its decendants.
	 */
	public String[] getDescendant(String dc)
	{
		DataContainerNode root = findContainerNode(rootNode, dc);

		if (root == null)
			return null;

		Vector v = new Vector();
		DataContainerNode children[] = root.getChildren();
		if (children == null)
			return null;

		for (int i = 0; i < children.length; ++i)
			children[i].getDescendant(v);

		String names[] = new String[v.size()];
		for (int i = 0; i < v.size(); ++i)
			names[i] = ((DataContainerNode) v.elementAt(i)).getContainerName();

		return names;
	}

	/**
	 * Query all of the data container instNames of the data container tree.
	 * @return
	 */
	public String[] getAllDataContainerNames()
	{
		JRLog.trace(6, "ReportViewCenter.getAllDataContainerNames()... ");
		
		Vector v = new Vector();
		
		TreeIterator ti = new TreeIterator(this.rootNode, false); // preorder
		while (ti.hasNext())
		{
			DataContainerNode node = ti.next();
			v.addElement(node.getContainerName());
		}

		String allDCs[] = new String[0];
		allDCs = (String[]) v.toArray(allDCs);
		
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, "End of ReportViewCenter.getAllDataContainerNames(), return: " + 
					Tools.toString(allDCs));
		}
		
		return allDCs;
	}

	/**
	 * Query the items of direct children of the specified <code>dcInstName</code>.
	 * The return value is a String array of children instNames. 
	 * @param dcInstName
	 * @return
	 */
	public String[] getChildrenDataContainerNames(String dcInstName)
	{
		DataContainerNode pDCNode = findContainerNode(rootNode, dcInstName);
		if (pDCNode == null)
			return null;

		Vector children = new Vector();

		DataContainerNode childrenNode[] = pDCNode.getChildren();
		if (childrenNode == null)
			return null;

		String[] childrenNames = new String[childrenNode.length];

		for (int i = 0; i < childrenNode.length; i++)
			childrenNames[i] = childrenNode[i].getContainerName();

		return childrenNames;
	}

	/**
	 * Checks whether the data container tree contains the specified <code>dc</code>.
	 */
	public boolean containDataContainer(String dc)
	{
		if (this.rootNode == null)
			return false;

		return this.rootNode.contains(dc);
	}

	/**
	 * Remove the node and all of decendants of the specified <code>dc</code>
	 * from the view center.
	 */
	public void removeDataContainer(String dc)
	{
		JRLog.trace(6, "ReportViewCenter.removeDataContainer()..., name: " + dc);
		
		if (this.rootNode == null)
		{
			return;
		}

		logTree(this.rootNode);

		DataContainerNode root = findContainerNode(this.rootNode, dc);

		if (root == null)
		{
			return;
		}

		// traverses the sub tree in postorder, so children are removed before their parents.
		TreeIterator ti = new TreeIterator(root, true);
		while (ti.hasNext())
		{
			DataContainerNode node = ti.next();
			DataContainerNode parent = node.getParent();
			node.clear();

			if (parent != null)
				parent.removeChildren(node);
		}

		logTree(this.rootNode);

		JRLog.trace(6, "End of ReportViewCenter.removeDataContainer()...");
	}

	private void logTree(DataContainerNode root)
	{
		JRLog.trace(6, "structure of "+ root.getContainerName());

		TreeIterator ti = new TreeIterator(root, false); // preorder

		while (ti.hasNext())
		{
			DataContainerNode dcNode = ti.next();
			JRLog.trace(6, new String(new char[dcNode.getLevel() * 2]));
			JRLog.trace(6, dcNode.getContainerName());
		}
	}

	public boolean hasData(String datasetName)
	{
		int result = 0;
		DataSetCenter dsc = this.getRptCenter().getRptSetCenter().getDataSetCenter(datasetName);
		if (dsc == null)
			return false;
		return dsc.hasData();
	}

	/**
	 * Add a new element to the <code>subReports</code> vector.
	 * 
	 * @param subReport --
	 *            the subreport
	 */
	public void addSubReport(JetRptSubReport subReport)
	{
		subReports.addElement(subReport);
	}

	public JetRptSubReport[] getSubReports()
	{
		JetRptSubReport[] subReportsArray = null;
		
		Vector v = reportEngine.getRptSubReports();
		if (v == null)
			return new JetRptSubReport[0];
		
		return (JetRptSubReport[])v.toArray(new JetRptSubReport[0]);
	}

	public synchronized void clearMem()
	{
		if (mappingFields != null)
		{
			for (Enumeration e = mappingFields.keys(); e.hasMoreElements();)
			{
				String dataContainer = (String) e.nextElement();
				MappingFieldContainer container = (MappingFieldContainer) 
					mappingFields.get(dataContainer);

				container.clearMem();
			}
			mappingFields.clear();
		}
		
		if (actionManager != null)
		{
			actionManager.clearStack();
			actionManager = null;
		}
		
		this.refreshed = null;
		
		if (viewReport != null && viewReport != oriReport)
		{
			viewReport.clearReport();
			viewReport = null;	
		}
		
		if (initialView != null)
		{
			initialView.clearReport();
			initialView = null;
		}
		
		
		this.rptCenter = null;
		this.reportEngine = null;
		
		// release link engines
		if (this.linkReportEngines != null)
		{
			for (Enumeration e = this.linkReportEngines.keys(); e.hasMoreElements();)
			{
				Object instName = e.nextElement();
				JREngine linkRptEngine = (JREngine)linkReportEngines.get(instName);
				linkRptEngine.exit(); // release linkEngines.
			}
		}
		
		if (this.linkReportEngines != null)
		{
			this.linkReportEngines.clear();
			this.linkReportEngines = null;
		}
		
		// release detail engines
		if (this.detailReportEngines != null)
		{
			if (detailReportEngines != null)
				detailReportEngines.clear();
			
			this.detailReportEngines = null;	
		}
				
		if (subReports != null)
		{
			this.subReports.clear();
			this.subReports = null;
		}
		
		if (rootNode != null)
		{
			clearTree(rootNode);
			rootNode = null;
		}
		
		if (this.masterDetailInfo != null)
		{
			this.masterDetailInfo = null;
		}
		
		if (this.linkRecordInfo != null)
		{
			this.linkRecordInfo = null;
		}
		
		if (exclusiveSubEngines != null && !exclusiveSubEngines.isEmpty())
		{
			for (Enumeration e = exclusiveSubEngines.keys(); e.hasMoreElements();)
			{
				Object instName = e.nextElement();
				JSubReportEngine subEngine = (JSubReportEngine)exclusiveSubEngines.get(instName);
				JRptSetEngine rptSetEngine = subEngine.getReportViewCenter().getRptCenter().getRptSetCenter().getRptSetEngine();
				((JSubRptSetEngine)rptSetEngine).clearMem();
			}
			
			if (exclusiveSubEngines != null)
				exclusiveSubEngines.clear();
		}
		
		exclusiveSubEngines = null;
		
		if (sharedSubEngines != null)
		{
			for (Enumeration e = sharedSubEngines.keys(); e.hasMoreElements();)
			{
				Object setName = e.nextElement();
				JSubRptSetEngine rptSetEngine = (JSubRptSetEngine)sharedSubEngines.get(setName);
				rptSetEngine.clearMem();
			}
			
			if (sharedSubEngines != null)
			{
				sharedSubEngines.clear();
				sharedSubEngines = null;
			}
		}
		
		if (subRptInfo != null)
		{
			subRptInfo.clear();
			subRptInfo = null;
		}
		
		clearDrillPaths();
		clearSharedFlags(); //clear sharedFlags.
	}
	
	/**
	 * clear the paramBuffs of mapping fields for all containers.
	 */
	void clearParamBuffs()
	{
		if (mappingFields == null || mappingFields.isEmpty())
			return;
		
		for (Enumeration e = mappingFields.keys(); e.hasMoreElements();)
		{
			Object instName = e.nextElement();
			MappingFieldContainer mfc = (MappingFieldContainer)mappingFields.get(instName);
			
			if (mfc.getParamBuff() != null)
				mfc.getParamBuff().clear();
		}
	}
	
	/**
	 * Reset the view center.
	 */
	void reset()
	{
		if (mappingFields != null)
		{
			for (Enumeration e = mappingFields.keys(); e.hasMoreElements();)
			{
				String dataContainer = (String) e.nextElement();
				MappingFieldContainer container = (MappingFieldContainer) 
					mappingFields.get(dataContainer);

				container.clearMem();
			}
			mappingFields.clear();
		}
		
		if (actionManager != null)
		{
			actionManager.clearStack();
			actionManager = new ActionManagerForService(100, 100);
		}
		
		if (this.refreshed != null)
			this.refreshed = new boolean[] { false };
		
		JetRptReportSet rptSet = 
			getRptCenter().getRptSetCenter().getRptSetEngine().getReportSet();
		
		JetRptReport newOriReport = rptSet.getReportView(getRptCenter().getRptName(), 
							getViewName());
		if (newOriReport != oriReport)
		{
			oriReport.clearReport();
			oriReport = newOriReport;
		}
		
		if (viewReport != null && viewReport != oriReport)
		{
			viewReport.clearReport();
			viewReport = oriReport; 
		}
		
		if (getRptCenter().getRptSetCenter().getRptSetEngine().isDHTML())
		{
			if (initialView != null)
				initialView.clearReport();
		}
		
		
		// release link engines
		if (this.linkReportEngines != null)
		{
			for (Enumeration e = this.linkReportEngines.keys(); e.hasMoreElements();)
			{
				Object instName = e.nextElement();
				JREngine linkRptEngine = (JREngine)linkReportEngines.get(instName);
				linkRptEngine.exit(); // release linkEngines.
			}

			this.linkReportEngines.clear();
			this.linkReportEngines = null;
		}
		
		if (detailReportEngines != null)
		{
			for (Enumeration e = detailReportEngines.keys(); e.hasMoreElements();)
			{
				Object component = e.nextElement();
				JREngine detailEngine = (JREngine)detailReportEngines.get(component);
				detailEngine.exit();
			}
			
			detailReportEngines.clear();
			detailReportEngines = null;
		}
		
		if (subReports != null)
		{
			this.subReports.clear();
			this.subReports = new Vector();
		}
		
		if (rootNode != null)
		{
			clearTree(rootNode);
			rootNode = new DataContainerNode(); // resets the tree node.
			rootNode.setContainerName("root");
		}
		
		if (masterDetailInfo != null)
		{
			masterDetailInfo = null;
		}
		
		if (linkRecordInfo != null)
		{
			linkRecordInfo = null;
		}
		
		if (exclusiveSubEngines != null && !exclusiveSubEngines.isEmpty())
		{
			for (Enumeration e = exclusiveSubEngines.keys(); e.hasMoreElements();)
			{
				Object instName = e.nextElement();
				JSubReportEngine subEngine = (JSubReportEngine)exclusiveSubEngines.get(instName);
				JRptSetEngine rptSetEngine = subEngine.getReportViewCenter().getRptCenter().getRptSetCenter().getRptSetEngine();
				((JSubRptSetEngine)rptSetEngine).clearMem();
			}
			
			exclusiveSubEngines.clear();
			exclusiveSubEngines = null;
		}
		
		if (sharedSubEngines != null)
		{
			for (Enumeration e = sharedSubEngines.keys(); e.hasMoreElements();)
			{
				Object setName = e.nextElement();
				JSubRptSetEngine rptSetEngine = (JSubRptSetEngine)sharedSubEngines.get(setName);
				rptSetEngine.clearMem();
			}
			
			sharedSubEngines.clear();
			sharedSubEngines = null;
		}
		
		if (subRptInfo != null)
		{
			subRptInfo.clear();
			subRptInfo = null;
		}

		clearDrillPaths();
	}
	
	public IBooleanExpression getBrowseFilter(String dataContainer)
	{
		return browseFilters == null ? null : (IBooleanExpression)browseFilters.get(dataContainer);
	}
	
	public void setBrowseFilter(String dataContainer, IBooleanExpression booleanExp)
	{
		if (browseFilters == null)
		{
			browseFilters = new HashMap();
		}
		
		browseFilters.put(dataContainer, booleanExp);
	}
	
	public HashMap getBrowseFilters()
	{
		return browseFilters;
	}
	
	public void setBrowseFiters(HashMap browseFilters)
	{
		this.browseFilters = browseFilters;
	}
	
	public JetRptSortContainer getBrowseSortContainer(String dataContainer)
	{
		return sortContainers == null ? null : (JetRptSortContainer)sortContainers.get(dataContainer);
	}
	
	public void setBrowsSortContainer(String dataContainer, JetRptSortContainer sortContainer)
	{
		if (sortContainers == null)
		{
			sortContainers = new HashMap();
		}
		
		sortContainers.put(dataContainer, sortContainer);
	}
	
	public HashMap getRptSortContainers()
	{
		return sortContainers;
	}
	
	public void setRptSortContainers(HashMap rptSortContainers)
	{
		this.sortContainers = rptSortContainers;
	}
	
	/**
	 * Get all of forced expired data containers. 
	 * @return
	 */
	public ForceExpiredTable getForceExpiredTable()
	{
		if (forceExpiredTable == null)
			forceExpiredTable = new ForceExpiredTable();
		
		return forceExpiredTable;
	}
	
	/**
	 * Get goto information of a supposed object specified by <code>objID</code>.
	 * @param objID
	 * @return
	 */
	public GoToInfo getGotoInfo(String objID)
	{
		return gotoInfoCenter.getGoToInfo(objID);
	}
	
	/**
	 * Get the gotoinfo center.
	 */
	public GoToInfoCenter getGotoInfoCenter()
	{
		return this.gotoInfoCenter;
	}
	
	public void removeGoToInfo(String objID)
	{
		gotoInfoCenter.removeGoToInfo(objID);
	}
	
	public void removeSortContainer(String dataContainer)
	{
		if (sortContainers != null)
			sortContainers.remove(dataContainer);
	}
	
	public Hashtable getSortInfoByOther()
	{
		return this.sortInfoByOther;
	}
	
	public void addSortInfoByOther(String dc, SortInfo sortInfo)
	{
		if (sortInfoByOther == null)
			sortInfoByOther = new Hashtable();
		
		sortInfoByOther.put(dc, sortInfo);
	}
	
	public DimensionNameManager getDimensionNameManager(String dataSet)
	{
		return this.rptCenter.getRptSetCenter().getDimensionNameManager(dataSet);
	}

	/**
	 * Get the report view engine specified by <code>instName</code>.
	 * @param instName the instName for <code>JReportEngine</code>.
	 * @return the maybe null return value.
	 * @throws JRSInvalidParameterException 
	 */
	public JReportEngine getRptViewEngine(String instName) throws JRSInvalidParameterException
	{
		if (instName == null || instName.length() == 0)
			return this.reportEngine;
			
		StringTokenizer st = new StringTokenizer(instName, String.valueOf('\u0007'));
		JReportEngine lastEngine = resolveEngine(st);
		if (lastEngine == null)
		{
			throw new JRSInvalidParameterException(220026, 
					new String[]{instName}, null);
		}
		
		return lastEngine;
	}
	
	/**
	 * Resolve report view engine.
	 * @param st
	 * @return a ReportViewEngine object, maybe JReportEngine.
	 */
	private JReportEngine resolveEngine(StringTokenizer st)
	{
		JReportEngine result = null;
		
		if (st.hasMoreElements())
		{
			int engineType = Integer.parseInt(st.nextToken());
			switch (engineType)
			{
			case 0:
				result = reportEngine;
				break;
			case 1:
				String rptSetName = st.nextToken();
				String rptName = st.nextToken();
				String viewName = st.nextToken();
				
				JRptSetEngine rptSetEngine = isSubReport() ? 
						((JSubRptSetEngine)rptCenter.getRptSetCenter().getRptSetEngine()).getMainRptSetEngine() : 
							rptCenter.getRptSetCenter().getRptSetEngine();
				JSubRptSetEngine subRptSetEngine = getSharedSubRptSetEngine(rptSetName);
				result = subRptSetEngine.getViewEngine(rptName, viewName);
				break;
			case 2:
				String subRptInstName = st.nextToken();
				result = getSubReportEngine(subRptInstName);
				break;
			default:
				return null;
			}
			
			result = result.getReportViewCenter().resolveEngine(st);
		}
		else
			result = this.reportEngine;
		
		return result;
	}
	
	/**
	 * get those data containers(the given data container instnaemName)
	 * which had been applied browse filter or sort.
	 * @return
	 */
	public String[] getHasBrowseFilterSortDataContainer()
	{
		Vector instNames = new Vector();
		if (browseFilters != null && !browseFilters.isEmpty())
		{
			for (Iterator it = browseFilters.keySet().iterator(); it.hasNext();)
			{
				String instName = (String)it.next();
				if (!instNames.contains(instName))
					instNames.addElement(instName);
			}
		}
		
		if (sortContainers != null && !sortContainers.isEmpty())
		{
			Set s = sortContainers.keySet();
			for (Iterator it = s.iterator(); it.hasNext();)
			{
				String instName = (String)it.next();
				if (!instNames.contains(instName))
					instNames.addElement(instName);
			}
		}
		
		return (String[])instNames.toArray(new String[instNames.size()]);
	}
	
	//
	// Supported iterator
	// --------------------------------------
	/**
	 * This is a model of tree iterator.
	 * 
	 * 1. it supports preorder and postorder traversal.
	 * 
	 */
	private class TreeIterator
	{
		private int index;
		private Vector treeNodes;
	
		/**
		 * 
		 * @param postorder
		 *            whether the tree is traversed in postorder,
		 *            otherwise in preorder.
		 */
		TreeIterator(DataContainerNode root, boolean postorder)
		{
			index = 0;
			treeNodes = null;
			treeNodes = new Vector();
			traverTree(root, postorder);
		}
	
		void traverTree(DataContainerNode root, boolean postorder)
		{
			if (root == null)
				return;
	
			// preOrder
			if (!postorder)
				treeNodes.addElement(root);
	
			DataContainerNode[] childrenNode = root.getChildren();
			if (childrenNode != null)
				for (int i = 0; i < childrenNode.length; i++)
					traverTree(childrenNode[i], postorder);
	
			// postOrder
			if (postorder)
				treeNodes.addElement(root);
		}
	
		boolean hasNext()
		{
			return (index < treeNodes.size()) ? true : false;
		}
	
		DataContainerNode next()
		{
			return (DataContainerNode) treeNodes.elementAt(index++);
		}
	
		void reset()
		{
			index = 0;
		}
	}
	//
	// End
	// --------------------------------------
	
	/**
	 * get a list of values for the specified data container and field name. The first item
	 * of the returned list marks whether the value list was created now ("0") or not ("1"),
	 * the second item is the buffered count, followed by the requested values.<br>
	 * This is a helper method for data explorer browse ui.
	 * 
	 * @param dataContainerName
	 * @param fieldName
	 * @param startIndex
	 * @param count
	 * @return
	 */
	public List getValueList(String dataContainerName, String fieldName, int startIndex, int count, int operationId, boolean hide) 
		throws JRScheduleException
	{
		/** Indicates if the value list is created first time. */
		boolean firstTime = false;
		boolean changeParas = hide;		
		JetObject dataContainer = viewReport.nameToObject(dataContainerName);
		JDbBufferData originalBuffer = null;

		// record the current value list and original value list
		if (curValueLists == null)		
			curValueLists = new Hashtable();
		if (oriValueLists == null)
			oriValueLists = new Hashtable();
		
		Hashtable curValueList = null;
		Hashtable originalValueList = null;
		
		ValueListInfo vlInfo = null;
		
		if (operationId == 0) // cur
		{
			curValueList = (Hashtable)curValueLists.get(dataContainerName);
			if (curValueList != null)
				vlInfo = (ValueListInfo)curValueList.get(fieldName);
			else
			{
				curValueList = new Hashtable();
				curValueLists.put(dataContainerName, curValueList);
			}
		}		
		else
		{
			originalValueList = (Hashtable)oriValueLists.get(dataContainerName);
			if (originalValueList != null)
				vlInfo = (ValueListInfo)originalValueList.get(fieldName);
			else
			{
				originalValueList = new Hashtable();
				oriValueLists.put(dataContainerName, originalValueList);
			}
		}
		
		if (vlInfo == null)
		{
			try
			{
				if (operationId == 1 && reportEngine.canGetOriginGroup(dataContainerName))
					originalBuffer = reportEngine.getValueList((JetRptDataContainer)dataContainer, reportEngine.getOriginQueryIds((JetRptDataContainer)dataContainer), fieldName, true, changeParas);
				else if (operationId == 0 || !reportEngine.canGetOriginGroup(dataContainerName))
				{					
					originalBuffer = reportEngine.getValueList((JetRptDataContainer)dataContainer, reportEngine.getCurQueryIds((JetRptDataContainer)dataContainer), fieldName, false, changeParas);
				}
			}
			catch (JRScheduleException e)
			{
				throw new JRScheduleException(250025, new String[]{dataContainerName}, e);
			}
			catch (JRStopEngineException e)
			{
				throw new JRScheduleException(250025, new String[]{dataContainerName}, e);
			}
			
			if (originalBuffer != null)
			{
				vlInfo = new ValueListInfo(originalBuffer);
				if (operationId == 0)
					curValueList.put(fieldName, vlInfo);
				else
					originalValueList.put(fieldName, vlInfo);
				firstTime = true;
			}
		}
		
		// if no values in the value tree, return null.
		if (vlInfo == null)
			return null;
		
		// get all records from the position in the value list buffer to current record position.
		if (vlInfo != null) 
		{
			JDbBufferCursor cursor = vlInfo.getCursor();
			JRecord jrecord = null;
			try {
				jrecord = cursor.createRecord();
			} catch (DSException e) {
				throw new JRScheduleException(220021, new String[]{dataContainerName} , e);
			}
			
			final List listBuffer = vlInfo.getListBuffer();
			final int bufferSize = listBuffer.size();

			// if have more values on the db, add them to the list buffer until meet the demanded count.
			if (bufferSize < startIndex + count)
			{
				// populate value list buffer from db
				try
				{
					for (int i = 0; i < (startIndex + count - bufferSize); i++)
					{
						if (cursor.next() == false)
							break;
						
						jrecord.setPosition(cursor.getPosition());
						jrecord.refresh();
						final Object field = jrecord.getCell(0).clone();
						listBuffer.add(field);
					}
				}
				catch (DSException e)
				{
					throw new JRScheduleException(220022, new String[]{dataContainerName}, e);
				}
			} // ~if (bufferSize < startIndex + count)
		}
		
		ArrayList returnList = new ArrayList();

		// set the first time mark in returned list head.
		if (firstTime)
			returnList.add("0");
		else
			returnList.add("1");
		
		returnList.add(String.valueOf(vlInfo.getListBuffer().size()));
	    for (int i = startIndex; i < startIndex + count && i < vlInfo.getListBuffer().size(); i++)
	    	returnList.add(vlInfo.getListBuffer().get(i));
	    
		return returnList;
	}
	
	/**
	 * Clears all of the original value lists.
	 */
	public void clearOriValueList()
	{
		if (oriValueLists == null)
			return;
		
		Hashtable fieldList;
		for (Enumeration e1 = oriValueLists.keys(); e1.hasMoreElements();)
		{
			fieldList = (Hashtable)oriValueLists.get(e1.nextElement());
			String field;
			for (Enumeration e2 = fieldList.keys(); e2.hasMoreElements();)
			{
				field = (String)e2.nextElement();
				fieldList.get(field);
			}
			fieldList.clear();
			fieldList = null;
		}
		oriValueLists.clear();
		
		return;
	}
	
	/**
	 * Clears all of the current value lists.
	 */
	public void clearCurVauleList()
	{
		if (curValueLists == null)
			return;
		
		Hashtable fieldValueList;
		for (Enumeration e1 = curValueLists.keys(); e1.hasMoreElements();)
		{
			fieldValueList = (Hashtable)curValueLists.get(e1.nextElement());
			String field;
			for (Enumeration e2 = fieldValueList.keys(); e2.hasMoreElements();)
			{
				field = (String)e2.nextElement();
				fieldValueList.get(field);
			}
			fieldValueList.clear();
			fieldValueList = null;
		}
		curValueLists.clear();
		
		return;
	}

	/**
	 * Removes original value list of the specified dc.
	 * @param dataContainer
	 */
	public void removeOriValueList(String dataContainer)
	{
		if (oriValueLists != null)
		{
			Hashtable table = (Hashtable)oriValueLists.remove(dataContainer);
			if (table != null)
			{
				table.clear();
				table = null;
			}
		}
	}
	
	/**
	 * Removes current value list of the specified dc.
	 * @param dataContainer
	 */
	public void removeCurVauleList(String dataContainer)
	{
		if (curValueLists != null)
		{
			Hashtable table = (Hashtable)curValueLists.remove(dataContainer);
			if (table != null)
			{
				table.clear();
				table = null;
			}
		}
	}

	/**
	 * Merge current value list to original value list
	 */
	public void mergeOriValueListWithCur(String dataContainer)
	{
		if (oriValueLists != null && curValueLists != null)
		{
			for (Enumeration e1 = curValueLists.keys(); e1.hasMoreElements();)
			{
				String curVlDc = (String)e1.nextElement();
				
				Hashtable curFieldValueListTbl = (Hashtable)curValueLists.get(curVlDc);
				Hashtable oriFieldValueListTbl = (Hashtable)oriValueLists.get(curVlDc);
				
				if (oriFieldValueListTbl != null)
					mergeCurVlWithOri(oriFieldValueListTbl, curFieldValueListTbl);
				else
					oriValueLists.put(curVlDc, curFieldValueListTbl);
			}
		}
		// clear all of current value lists.
		clearCurVauleList();
	}
	
	/**
	 * Merges all of items of current to original value list tables.
	 * @param oriTable original value list table
	 * @param curTable current value list table.
	 */
	private void mergeCurVlWithOri(Hashtable oriTable, Hashtable curTable)
	{
		String fieldName;
		for (Enumeration e1 = curTable.keys(); e1.hasMoreElements();)
		{
			fieldName = (String)e1.nextElement();
			if (!oriTable.containsKey(fieldName) && curTable.containsKey(fieldName))
			{
				oriTable.put(fieldName, curTable.get(fieldName));
			}
		}
	}
	
	/**
	 * Remove related value list of <code>instName</code>
	 * May has more than 1 value list in specified dc. 
	 */
	public void removeRelatedOriVlList(String instName)
	{
		if (oriValueLists != null)
			oriValueLists.remove(instName); 
	}
	
	/**
	 * Remove related value list of <code>instName</code>
	 * May has more than 1 value list in specified dc. 
	 */
	public void removeRelatedCurVlList(String instName)
	{
		if (curValueLists != null)
			curValueLists.remove(instName);
	}
	
	public void setPreinit()
	{
		stateFlags |= PREINIT_FLAG;
	}
	
	public void setInitSubReport()
	{
		stateFlags |= INITSUBREPORT_FLAG;
	}
	
	public void setInitRun()
	{
		stateFlags |= INITRUN_FLAG;
	}
	
	public boolean hasPreinit()
	{
		return (stateFlags & PREINIT_FLAG) != 0;
	}
	
	public boolean hasInitSubReport()
	{
		return (stateFlags & INITSUBREPORT_FLAG) != 0;
	}
	
	public boolean hasInitRun()
	{
		return (stateFlags & INITRUN_FLAG) != 0;
	}
	
	/**
	 * The tree of sub-report infos.
	 */
	private SubReportInfo subRptInfo = null;
	
	
	/** Maps hashCode of JetRptSubReport to its SubReportInfo */
	private IntKeyHashtable subRptInfoMap;
	
	/** Key: sub-report key string, Value: isShared flag */
	private HashMap sharedFlags;
	
	private Map drillPathInfos; // keys are instName of dc, value is InnerDrillPathInfo object.
	
	private String styleGroup;


	public void setSubRptInfo(SubReportInfo subRptInfo)
	{
		this.subRptInfo = subRptInfo;
	}
	
	public SubReportInfo getSubRptInfo()
	{
		return this.subRptInfo;
	}

	/**
	 * Set up the map from sub-report hashCode to sub-report info.
	 *
	 */
	public void setUpSubRptInfoMap()
	{
		if (subRptInfo == null)
			return;
		
		if (subRptInfoMap == null)
			subRptInfoMap = new IntKeyHashtable();
		
		ITreeIterator it = new PreOrderIterator(subRptInfo);
		
		if (it.hasNext())
			it.next(); // here, drop the root.
		
		while (it.hasNext())
		{
			SubReportInfo info = (SubReportInfo)it.next();
			JetRptSubReport subRpt = info.getSubReport();
			subRptInfoMap.put(subRpt.hashCode(), info);
		}
	}
	
	public SubReportInfo getSubRptInfo(int key)
	{
		if (subRptInfoMap == null)
			return null;
		
		return (SubReportInfo)subRptInfoMap.get(key);
	}
	
	public void clearSubRptInfoMap()
	{
		if (this.subRptInfoMap != null)
		{
			subRptInfoMap.clear();
			subRptInfoMap = null;
		}
	}
	
	/**
	 * Updates the sharedFlags.
	 *
	 */
	public void setUpSubRptShareMap()
	{
		if (subRptInfo == null)
			return;
		
		if (sharedFlags == null)
			sharedFlags = new HashMap();
		
		ITreeIterator it = new PreOrderIterator(subRptInfo);
		
		if (it.hasNext())
			it.next(); // here, drop the root.
		
		while (it.hasNext())
		{
			SubReportInfo info = (SubReportInfo)it.next();
			SubReportInfo parentInfo = (SubReportInfo)info.getParent();
			JetRptSubReport subRpt = info.getSubReport();
			JSubReportEngine parentViewEngine = parentInfo.getSubRptViewEngine();
			String idx = null;
			if (parentViewEngine != null)
			{
				idx = parentViewEngine.toString() + "_" + subRpt.getInstName();
			}
			else
			{
				idx = subRpt.getInstName();
			}
			boolean isShared = info.isShared();
			
			sharedFlags.put(idx, new Boolean(isShared));
		}
	}
	
	public boolean isShared(String key)
	{
		if (sharedFlags == null)
			return false;
		
		Boolean shared = (Boolean)sharedFlags.get(key);
		return shared != null ? shared.booleanValue() : false;
	}
	
	/**
	 * Clears sharedFlags.
	 *
	 */
	private void clearSharedFlags()
	{
		if (sharedFlags != null)
		{
			sharedFlags.clear();
			sharedFlags = null;
		}
	}
	
	/**
	 * Creates a shared sub engine new or get a exists one.
	 * @param rptSetEngine
	 * @param subRptInfo
	 * @param parentEngine
	 * @throws EngingPreinitException
	 */
	private void createSharedSubEngine(JRptSetEngine rptSetEngine,
			SubReportInfo subRptInfo, JReportEngine parentEngine) throws EngingPreinitException
	{
		if (sharedSubEngines == null)
			sharedSubEngines = new Hashtable();
		
		JetRptSubReport subRpt = subRptInfo.getSubReport();
		JetRptReportSet realReportSet = subRptInfo.getRptSet();
			
		String subRptSetName = subRptInfo.getSubRptSetName();
		String subRptSetFullPath = subRptInfo.getSubRptSetFullPath();
		String subRptName = subRptInfo.getSubRptName();
		
		JSubRptSetEngine differentRptSetEngine = getSharedSubRptSetEngine(subRptSetName);
		JSubReportEngine differentEngine = null;
		if (differentRptSetEngine == null)
		{
			differentRptSetEngine = new JSubRptSetEngine(parentEngine, reportEngine, subRptSetFullPath, realReportSet, true);
			
			differentRptSetEngine.setRSDKey(rptSetEngine.isRsd() ? subRptInfo.getRsdIndex() : rptSetEngine.genRSDKey());
			
			if(parentEngine.getRptSetEngine().isRsd())
			{
				int sectionIndex = subRptInfo.getRsdIndex();
				differentRptSetEngine.setRSDInfoForRptSet(parentEngine.getRptSetEngine().getRSDInfo().getRSDInfoForRptSet(sectionIndex));
			}
			
			ReportSetCenter differentRptSetCenter = new ReportSetCenter(differentRptSetEngine);
			differentRptSetCenter.setRptSetName(subRptSetName);
			
			realReportSet.setUniverse(parentEngine.getRptSetEngine().getUniverse());
			differentRptSetEngine.setDataEngine(parentEngine.getRptSetEngine().getDataEngine());
			differentRptSetEngine.setReportSetCenter(differentRptSetCenter);
			differentRptSetEngine.setSingleThread(parentEngine.getRptSetEngine().isSingleThread());
			
			sharedSubEngines.put(subRptSetName, differentRptSetEngine);
		}
	
		JRLog.trace(6, "Create Shared SubReport Engine: " + differentEngine);
		
		differentEngine = differentRptSetEngine.initSubViewEngine(subRpt, null); 
		
		subRptInfo.setSubRptSetEngine(differentRptSetEngine);
		subRptInfo.setSubRptViewEngine(differentEngine);
	}
	
	/**
	 * Creates and sets up the subReport engine. One thing should also be applied,
	 * that is one sub-report has exactly a sub-report engine.
	 * @param rptSetEngine
	 * @param subRptInfo
	 * @param parentEngine
	 * @throws EngingPreinitException
	 */
	private void createExclusiveSubEngine(JRptSetEngine rptSetEngine, 
			SubReportInfo subRptInfo, JReportEngine parentEngine) 
		throws EngingPreinitException
	{
		if (exclusiveSubEngines == null)
			exclusiveSubEngines = new Hashtable();
		
		JetRptReportSet realReportSet = subRptInfo.getRptSet();
		JetRptSubReport subRpt = subRptInfo.getSubReport();
		String subRptSetFullPath = subRptInfo.getSubRptSetFullPath();
		String subRptSetName = subRptInfo.getSubRptSetName();
			
		// Adds new one or reuses the exists one.
		JSubReportEngine differentEngine = getSubReportEngine(subRpt.getInstName());
		JSubRptSetEngine differentRptSetEngine = null;
		
		/**
		 * New instance only when can't find exists one.
		 */
		if (differentEngine == null)
		{
			differentRptSetEngine = new JSubRptSetEngine(parentEngine, reportEngine, subRptSetFullPath, realReportSet, false);	
			
			differentRptSetEngine.setRSDKey(rptSetEngine.isRsd() ? subRptInfo.getRsdIndex() : rptSetEngine.genRSDKey());
			
			if(parentEngine.getRptSetEngine().isRsd())
			{
				int sectionIndex = subRptInfo.getRsdIndex();
				differentRptSetEngine.setRSDInfoForRptSet(parentEngine.getRptSetEngine().getRSDInfo().getRSDInfoForRptSet(sectionIndex));
			}
			
			ReportSetCenter differentRptSetCenter = new ReportSetCenter(differentRptSetEngine);
			differentRptSetCenter.setRptSetName(subRptSetName);
			
			realReportSet.setUniverse(parentEngine.getRptSetEngine().getUniverse());
			differentRptSetEngine.setDataEngine(parentEngine.getRptSetEngine().getDataEngine());
			differentRptSetEngine.setReportSetCenter(differentRptSetCenter);
			differentRptSetEngine.setSingleThread(parentEngine.getRptSetEngine().isSingleThread());
			JRLog.trace(6, "Create Non-Shared SubReport Engine:" + differentEngine);
			
			differentEngine = differentRptSetEngine.initSubViewEngine(subRpt, this);
			
			exclusiveSubEngines.put(subRpt.getInstName(), differentEngine);
		}
		else
		{
			differentRptSetEngine = (JSubRptSetEngine)differentEngine.getRptSetEngine();
		}
		
		subRptInfo.setSubRptSetEngine(differentRptSetEngine);
		subRptInfo.setSubRptViewEngine(differentEngine);
	}
	
	/**
	 * Initialize the sub rtp.
	 * @param rptSetEngine
	 * @param subRptInfo
	 * @param parentEngine
	 * @param isShared
	 * @throws EngingPreinitException 
	 */
	public void initSubReportEngine(JRptSetEngine rptSetEngine, SubReportInfo subRptInfo, JReportEngine parentEngine, boolean isShared) throws EngingPreinitException
	{
		if (subRptInfo == null)
			return; 
		
		if (isShared)
		{
			createSharedSubEngine(rptSetEngine, subRptInfo, parentEngine);
		}
		else
		{
			createExclusiveSubEngine(rptSetEngine, subRptInfo, parentEngine);
		}
	}
	
	/**
	 * Gets the shared sub rpt set engine.
	 * 
	 * @param rptSetName
	 * @return
	 */
	public JSubRptSetEngine getSharedSubRptSetEngine(String rptSetName)
	{
		if (sharedSubEngines == null)
		{
			return null;
		}
		else
		{
			return (JSubRptSetEngine)sharedSubEngines.get(rptSetName);
		}
	}
	
	public JSubReportEngine getSharedSubReportEngine(JetRptSubReport subRpt)
	{
		String subRptSetName = subRpt.reportSet.get();
		String subRptName = subRpt.report.get();
		String subRptViewName = subRpt.view.get();
		
		JSubRptSetEngine subRptSetEngine = getSharedSubRptSetEngine(subRptSetName);
		if (subRptSetEngine == null)
			return null;
		
		if (subRptName == null || subRptName.trim().length() == 0)
			subRptName = subRptSetEngine.getReportSet().getCurReportId();
		
		JSubRSReportEngine subRptReportEngine = 
			(JSubRSReportEngine)subRptSetEngine.getReportEngine(subRptName);
		
		if (subRptReportEngine == null)
			return null;
		
		if (subRptViewName == null || subRptViewName.trim().length() == 0)
			subRptViewName = subRptReportEngine.getReport().getCurViewName();
		
		JSubReportEngine subRptViewEngine = 
			(JSubReportEngine)subRptReportEngine.getViewEngine(subRptViewName);
		
		if (subRptViewEngine == null)
		{
			JRLog.trace(6, 
					"sub rpt engine is null, rptSetName: " + 
					subRptSetName	+ " rptName: " + subRptName + " viewName: " + subRptViewName);
		}
		
		return subRptViewEngine;
	}
	
	/**
	 * Collects and returns all of the "View" of sub report engines.
	 * 
	 * @return
	 */
	public JSubReportEngine[] getAllSubReportEngine()
	{
		List viewEngines = new ArrayList();
		SubReportInfo rootSubRptInfo = getSubRptInfo();
		if (rootSubRptInfo == null)
		{
			return (JSubReportEngine[])viewEngines.toArray(new JSubReportEngine[0]);
		}
		
		ITreeIterator it = new PreOrderIterator(rootSubRptInfo);
		if (it.hasNext())
			it.next(); // drops root
		
		while (it.hasNext())
		{
			SubReportInfo subRptInfo = (SubReportInfo)it.next();
			JSubReportEngine subRptViewEngine = subRptInfo.getSubRptViewEngine();
			
			if (subRptInfo.isShared()) // shared engines are added only once
			{
				if (!viewEngines.contains(subRptViewEngine))
					viewEngines.add(subRptViewEngine);
			}
			else
			{
				viewEngines.add(subRptViewEngine);
			}
		}
		
		return (JSubReportEngine[])viewEngines.toArray(new JSubReportEngine[0]);
	}
	
	/**
	 * Gets all of the shared sub-engines of this reportViewCenter.
	 * @return
	 */
	public JSubRptSetEngine[] getSharedSubEngines()
	{
		if (sharedSubEngines == null || sharedSubEngines.isEmpty())
			return null;
		
		Vector subEngines = new Vector(sharedSubEngines.size());
		
		for (Enumeration e = sharedSubEngines.elements(); e.hasMoreElements();)
		{
			Object subEngine = e.nextElement();
			subEngines.addElement(subEngine);
		}
		
		return (JSubRptSetEngine[])subEngines.toArray(new JSubRptSetEngine[subEngines.size()]);
	}
	
	
	/**
	 * Gets all of non-shared sub-engines of this reportViewCenter.
	 * @return
	 */
	public JSubReportEngine[] getExclusiveSubEngines()
	{
		if (exclusiveSubEngines == null || exclusiveSubEngines.isEmpty())
			return null;
		
		Vector subEngines = new Vector(exclusiveSubEngines.size());
		
		for (Enumeration e = exclusiveSubEngines.elements(); e.hasMoreElements();)
		{
			Object subEngine = e.nextElement();
			subEngines.addElement(subEngine);
		}
		
		return (JSubReportEngine[])subEngines.toArray(new JSubReportEngine[subEngines.size()]);
	}
	
	/**
	 * Gets all of the sub-report set engines.
	 * @return
	 */
	public JSubRptSetEngine[] getAllSubRptSetEngine()
	{
		List subRptSetEngines = new ArrayList();
		
		JSubReportEngine[] subViewEngines = getAllSubReportEngine();
		
		for (int i = 0; i < subViewEngines.length; i++)
		{
			JSubReportEngine subViewEngine = subViewEngines[i];
			JSubRptSetEngine subRptSetEngine = 
				(JSubRptSetEngine)subViewEngine.getRptSetEngine(); 
			
			if (!subRptSetEngines.contains(subRptSetEngine))
				subRptSetEngines.add(subRptSetEngine);
		}
		
		return (JSubRptSetEngine[])subRptSetEngines.toArray(new JSubRptSetEngine[subRptSetEngines.size()]);
	}
	
	/**
	 * Gets the view center of the main report, or this one if it is not a sub-report.
	 */
	private ReportViewCenter mainViewCenter()
	{
		JRptSetEngine rptSetEngine = getRptCenter().getRptSetCenter().getRptSetEngine();
		ReportViewCenter rvCenter = null;
		if (rptSetEngine instanceof JSubRptSetEngine)
			rvCenter = ((JSubRptSetEngine)rptSetEngine).getMainViewEngine().getReportViewCenter();
		else
			rvCenter = this;
		return rvCenter;
	}
	/**
	 * Gets all of sub-reports in sub-engine.
	 * @return
	 */
	public JetRptSubReport[] getSubReportsOfSubEngine()
	{
		SubReportInfo rootSubRptIfo = mainViewCenter().getSubRptInfo();
		if (rootSubRptIfo == null)
			return new JetRptSubReport[0];
		
		List subReports = new ArrayList();
		
		ITreeIterator it = new PreOrderIterator(rootSubRptIfo);
		if (it.hasNext())
			it.next(); // drops root.
		
		while (it.hasNext())
		{
			SubReportInfo subRptInfo = (SubReportInfo)it.next();
			JSubReportEngine subViewEngine = subRptInfo.getSubRptViewEngine();
			JetRptSubReport subRpt = subRptInfo.getSubReport();
			
			if (subViewEngine == reportEngine)
				subReports.add(subRpt);
		}
		
		return (JetRptSubReport[])subReports.toArray(new JetRptSubReport[0]);
	}
	
	/**
	 * Clear all of the sub engines of this view center, and release all of
	 * them.
	 *
	 */
	public void clearSubEngines()
	{
		Map distinctSubRptSetEngines = new HashMap();
		JSubReportEngine[] subRptEngines = getAllSubReportEngine();
		int len = subRptEngines == null ? 0 : subRptEngines.length;
		for (int i = 0; i < len; i++)
		{
			JSubRptSetEngine rptSetEngine = (JSubRptSetEngine)subRptEngines[i].getRptSetEngine();
			
			if (!distinctSubRptSetEngines.containsKey(rptSetEngine)&&
					rptSetEngine!=null)
			{
				rptSetEngine.clearMem();
				distinctSubRptSetEngines.put(rptSetEngine, null);
			}		
		}
		if (exclusiveSubEngines != null)
			exclusiveSubEngines.clear();
		if (sharedSubEngines != null)
			sharedSubEngines.clear();
		
		if (subRptInfo != null)
		{
			subRptInfo.clear();
			subRptInfo = null;
		}
		
		if (rptCenter != null)
			rptCenter.clearMissedSubReport();
	}

	/**
	 * Generate drill path info.
	 * @param dataContainer
	 * @param drillActionOp
	 * @param drillAction1stDetailInfo
	 */
	public void generateDrillPathInfo(String dataContainer, int drillActionOp,
			Map drillAction1stDetailInfo) throws JRScheduleException
	{
		JRLog.trace(6, "ReportViewCenter.generateDrillPathInfo().. " +
				" data container: " + dataContainer + "  action op: " + drillActionOp + "  actionValue: " + drillAction1stDetailInfo);
		
		JetRptDataContainer dc = (JetRptDataContainer)oriReport.nameToObject(dataContainer);
		DataSet dataSet = ReportTools.getDataSet(dc);
		
		Vector groupByPanels = null;
		
		String[] groupByNames = null;
		String[] groupPanelNames = null;
		String[] displayNames = null;

		if (dc instanceof JetRptSectionObject)
		{
			JetRptSectionObject dbobject = (JetRptSectionObject)dc;
			
			SectionObjectLogic logic = ObjectLogicFactory.getSectionObjectLogic();
			groupByPanels = logic.getGroupPanelInstNames(dbobject);
			int len = groupByPanels == null ? 0 : groupByPanels.size();
			groupByNames = new String[len];
			for (int i = 0; i < len; ++i)
			{
				groupByNames[i] = 
					logic.getGroupByName(dbobject, (String)groupByPanels.elementAt(i));
			}
		}
		else if (dc instanceof JetRptNewTable)
		{
			JetRptNewTable tabularObject = (JetRptNewTable)dc;
			TableLogic logic = ObjectLogicFactory.getTableLogic();
			groupByPanels = logic.getGroupPanelInstNames(tabularObject);
			int len = groupByPanels == null ? 0 : groupByPanels.size();
			groupByNames = new String[len];
			for (int i = 0; i < len; ++i)
			{
				groupByNames[i] = logic.getGroupByName(tabularObject, (String)groupByPanels.elementAt(i));
			}
		}
		else
		{
			return;
		}
	
		groupPanelNames = toStringArray(groupByPanels);
		
		// update group by names to display names.
		displayNames = resolveDisplayNames(groupByNames, dc, dataSet, this);
		
		InnerDrillPathInfo drillPathInfo = 
			new InnerDrillPathInfo(dataContainer, drillActionOp, 
					drillAction1stDetailInfo, groupPanelNames, groupByNames, displayNames);
		if (drillPathInfos == null)
			drillPathInfos = new HashMap();
		
		drillPathInfos.put(dataContainer, drillPathInfo);
	}
	
	private String[] toStringArray(Vector v)
	{
		int len = v == null ? 0 : v.size();
		String[] ret = new String[len];
		
		for (int i = 0; i < len; ++i)
		{
			ret[i] = (String)v.elementAt(i);
		}
		
		return ret;
	}
	
	private String[] resolveDisplayNames(String[] groupByNames, JetRptDataContainer dc, 
			DataSet dataSet, ReportViewCenter viewCenter) throws JRScheduleException
	{
		String[] displayGroupNames = 
			new String[groupByNames == null ? 0 : groupByNames.length];
		
		boolean isBLMode = false;
		int type = ObjectLogicFactory.getDataContainerLogic().getDataContainerType(dc);
		if (type == DataContainerLogic.TYPE_BL_DATACONTAINER)
			isBLMode = true;
		else
			isBLMode = false;

		for (int i = 0; i < displayGroupNames.length; ++i)
		{
			displayGroupNames[i] = 
				ReportTools.getDisplayName(dataSet, groupByNames[i], isBLMode, viewCenter);
		}
		
		return displayGroupNames;
	}
	
	/**
	 * Gets a drill path info specified by <code>dataContainer</code>.
	 * @param dataContainer
	 * @return
	 */
	public InnerDrillPathInfo getDrillPathInfo(String dataContainer)
	{
		if (drillPathInfos == null)
			return null;
		
		return (InnerDrillPathInfo)drillPathInfos.get(dataContainer);
	}
	
	/**
	 * Removes the drill path info specified by <code>dataContainer</code>.
	 * @param dataContainer
	 */
	public void removeDrillPathInfo(String dataContainer)
	{
		if (drillPathInfos != null)
			drillPathInfos.remove(dataContainer);
	}
	
	/**
	 * Clears all of info of drill paths.
	 *
	 */
	private void clearDrillPaths()
	{
		if (drillPathInfos != null)
		{
			drillPathInfos.clear();
			drillPathInfos = null;
		}
	}
	
	/**
	 * Sets the style group; a sub-report delegates to its parent engine's view center.
	 * @param styleGroup
	 */
	public void setStyleGroup(String styleGroup)
	{
		this.styleGroup = styleGroup;
		
		if (isSubReport())
		{
			getRptCenter().getRptSetCenter().getRptSetEngine().getParentEngine().
					getReportViewCenter().setStyleGroup(styleGroup);
		}
		else
		{
			String rptName = this.rptCenter.getRptName();
			
			// set style, update report view.
			this.rptCenter.getRptSetCenter().getRptSetEngine().setStyleGroup(rptName, viewName, styleGroup);
		}
	}
	
	/**
	 * Gets the style group of this view engine.
	 * @return
	 */
	public String getStyleGroup()
	{
		return resolveStyleGroup(this.viewReport);
	}
	
	private String resolveStyleGroup(JetRptReport viewReport)
	{
		JRLog.trace(6, "ReportViewCenter.getStyleGroup()..., viewCenter: " + this);
		
		// for sub-report, delegates to main-report.
		if (isSubReport())
		{
			return getRptCenter().getRptSetCenter().getRptSetEngine().getParentEngine().
			getReportViewCenter().resolveStyleGroup(viewReport);
		}
	
		// a sub-report without its own style group gets the "None" style group.
		String subStyle = viewReport.stlGroup.get();
		if (viewReport != this.viewReport && 
				(subStyle == null || 
						subStyle.equals("") ||
						subStyle.equals("None")))
		{
			JRLog.trace(6, "sub report: " + (viewReport != this.viewReport));
			JRLog.trace(6, "subStyle: " + subStyle);
			JRLog.trace(6, "return: " + "None");
			return "None";
		}
	
		String exportStyleGroup = null;
		String defStyle = null;
		
		String rptName = this.rptCenter.getRptName(); 
		ReportInfo rptInfo = this.rptCenter.getRptSetCenter().getRptSetEngine().getRptInfo(rptName);
		if (rptInfo != null)
		{
			ReportViewInfo rptViewInfo = rptInfo.getRptViewInfo(viewName);
			if (rptViewInfo != null)
			{
				// gets style group value set by user.
				defStyle = rptViewInfo.getStyleGroup();
				JRLog.trace(6, "style group get from user style is: " + defStyle);
				
				// get style group value from export style definition group.
				RuntimeInfo runtimeInfo = rptViewInfo.getRuntimeInfo();
				if (runtimeInfo != null)
					exportStyleGroup = runtimeInfo.getExportStyleGroup();
				
				JRLog.trace(6, "style group get from runtimeInfo is: " + exportStyleGroup);
				if (exportStyleGroup != null && !exportStyleGroup.equals(""))
				{
					if (exportStyleGroup.equals("None"))
						return "None";
					
					int exportStyleIndex = styleGroupIndex(exportStyleGroup);
					if (exportStyleIndex != -1) // if find
					{
						exportStyleGroup = exportStyleGroup(exportStyleIndex, this.viewReport);
						JRLog.trace(6, "style group get from export style on report is: " + 
								exportStyleGroup);
					}
				}
			}
		}
		
		String styleGroup = null;
		
		if (exportStyleGroup == null || exportStyleGroup.equals(""))
		{
			styleGroup = defStyle;
			
			if ("None".equals(styleGroup))
			{
				return "None";
			}
		}
		else
		{
			styleGroup = exportStyleGroup;
		}

		if (styleGroup == null || styleGroup.equals(""))
		{
			styleGroup = this.viewReport.stlGroup.get();
			JRLog.trace(6, "style group get from main report is: " + styleGroup);
		}
	
		JRLog.trace(6, "End of ReportViewCenter.getStyleGroup()..., return: " + 
				styleGroup);
		return styleGroup;
	}
	
	/**
	 * Gets current style group index for export report.
	 * @param styleGroup
	 * @return
	 */
	private int styleGroupIndex(String styleGroup)
	{
		String[] styleKeys = exportStyleKeys();
		
		int index = -1;
		for (int i = 0; i < styleKeys.length; i++)
		{
			String key = styleKeys[i];
			if (key.equals(styleGroup))
			{
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	private String[] exportStyleKeys()
	{
		return new String[]
	      {
				"defined\u0007dhtml\u0007export\u0007style",
				"defined\u0007rst\u0007export\u0007style",
				"defined\u0007html\u0007export\u0007style", 
				"defined\u0007excel\u0007export\u0007style", 
				"defined\u0007pdf\u0007export\u0007style", 
				"defined\u0007text\u0007export\u0007style", 
				"defined\u0007rtf\u0007export\u0007style", 
				"defined\u0007xml\u0007export\u0007style", 
				"defined\u0007ps\u0007export\u0007style", 
				"defined\u0007fax\u0007export\u0007style"
	      };
	}
	
	private String exportStyleGroup(int styleIndex, JetRptReport viewReport)
	{
		String styleGroup = null;
		switch (styleIndex)
		{
		case 0:
			styleGroup = viewReport.stlGrpOfDHTML.get();
			break;
		case 1:
			styleGroup = viewReport.stlGrpOfRST.get();
			break;
		case 2:
			styleGroup = viewReport.stlGrpOfHTML.get();
			break;
		case 3:
			styleGroup = viewReport.stlGrpOfExcel.get();
			break;
		case 4:
			styleGroup = viewReport.stlGrpOfPDF.get();
			break;
		case 5:
			styleGroup = viewReport.stlGrpOfText.get();
			break;
		case 6:
			styleGroup = viewReport.stlGrpOfRTF.get();
			break;
		case 7:
			styleGroup = viewReport.stlGrpOfXML.get();
			break;
		case 8:
			styleGroup = viewReport.stlGrpOfPS.get();
			break;
		case 9:
			styleGroup = viewReport.stlGrpOfFax.get();
			break;
		}
		
		return styleGroup;
	}
	
	public void expireAllComponents()
	{
		String[] dataContainers  = getAllDataContainerNames();
		if (dataContainers == null || dataContainers.length <= 0)
			return;
		
		for (int i = 0; i < dataContainers.length; i++)
		{
			String dc = dataContainers[i];
			getForceExpiredTable().addDataContainer(dc);
		}
	}
	
	private Vector addedContainers = null; // contains added data container names
	
	private Vector expiredContainers = null; // contains expired data container names
	
	private Vector removedContainers = null; // contains removed data container names
	
	/**
	 * Clear added, expired and removed data container vector.
	 *
	 */
	public void clearActionDataContainer()
	{
		if (addedContainers != null)
		{
			addedContainers.clear();
			addedContainers = null;
		}
		
		if (expiredContainers != null)
		{
			expiredContainers.clear();
			expiredContainers = null;
		}
		
		if (removedContainers != null)
		{
			removedContainers.clear();
			removedContainers = null;
		}
	}
	
	/**
	 * Add the cascaded added, expired and removed data containers information.
	 * @param added
	 * @param expired
	 * @param removed
	 */
	public void addActionDataContainer(Vector added, Vector expired, Vector removed)
	{
		createActionDataContainers();
		
		uniqueAddContainer(addedContainers, added);
		uniqueAddContainer(expiredContainers, expired);
		uniqueAddContainer(removedContainers, removed);
		
		shiftContainers();
	}
	
	private void createActionDataContainers()
	{
		if (addedContainers == null)
			addedContainers = new Vector();
		
		if (expiredContainers == null)
			expiredContainers = new Vector();
		if (removedContainers == null)
			removedContainers = new Vector();
	}
	
	private void uniqueAddContainer(Vector orgActions, Vector newActions)
	{	
		if (newActions == null)
			return;
		
		for (int i = 0; i < newActions.size(); ++i)
		{
			Object dc = newActions.elementAt(i);
			if (!orgActions.contains(dc))
				orgActions.addElement(dc);
		}
	}
	
	/**
	 * Expired data containers are only kept as expired, so they are removed
	 * from the added and removed data containers.
	 *
	 */
	private void shiftContainers()
	{
		for (int i = 0; i < expiredContainers.size(); ++i)
		{
			Object dc = expiredContainers.elementAt(i);
			if (addedContainers.contains(dc))
				addedContainers.removeElement(dc);
			if (removedContainers.contains(dc))
				removedContainers.removeElement(dc);
		}
	}
	
	/**
	 * Query added data containers.
	 * @return
	 */
	public Vector getAddedDataContainer()
	{
		return addedContainers;
	}
	
	/**
	 * Query expired data containers.
	 * @return
	 */
	public Vector getExpiredDataContainer()
	{
		return expiredContainers;
	}
	
	/**
	 * Query deleted data containers.
	 * @return
	 */
	public Vector getRemovedDataContainer()
	{
		return removedContainers;
	}
	
	/**
	 * Query instName of root data container.
	 * @return
	 */
	public String getRootDataContainerName()
	{
		return this.rootNode.getContainerName();
	}
	
	/**
	 * Gets the report view listener.
	 * @return
	 */
	public ReportViewListener getListener()
	{
		return listener;
	}
	
	/**
	 * Checks that neither this report nor any of its sub-reports has an action result set.
	 * Sub-reports delegate to the main report's view center.
	 * @return
	 */
	public boolean isReportValid()
	{
		if (reportEngine instanceof JSubReportEngine)
			return mainViewCenter().isReportValid();
		
		if (error != null)
			return false;
		
		JSubReportEngine[] subViewEngines = getAllSubReportEngine();
		if (subViewEngines == null || subViewEngines.length <= 0)
			return true;
		
		for (int i = 0; i < subViewEngines.length; i++)
		{
			JSubReportEngine subEngine = subViewEngines[i];
			if (subEngine.getReportViewCenter().error != null)
				return false;
		}
		
		return true;
	}
	
	public ActionRst getActionRst()
	{
		return error;
	}
	
	/**
	 * Sets running result information.
	 * @param actionRst
	 */
	public void setActionRst(ActionRst actionRst)
	{
		this.error = actionRst;
	}
	
	/**
	 * Clear the action result information.
	 *
	 */
	public void clearActionRst()
	{
		this.error = null;
	}
	
	/**
	 * Applies NLS or dynamic style for this view center.
	 */
	public void applyNLSorDynamicStyle() {
                JetRptReport orv = this.getOriReportView();
                String stylegroup = this.getStyleGroup();
                JRLog.trace(6,new StringBuffer("styleGroup: ").append(stylegroup).toString());
        	JRptSetEngine rptSetEngine = this.getReportViewEngine().getRptSetEngine();
                JetRptReport newView = ObjectLogicFactory.getViewLogic().getReportViewForNLSOrDynamicStyle(orv, stylegroup, rptSetEngine.getFontMap(),rptSetEngine.getFontMapEncoding(),
                              	rptSetEngine.getFontMapLocale() == null ? rptSetEngine.getLocale() : rptSetEngine.getFontMapLocale(), rptSetEngine.getNLSBundleInfo(),rptSetEngine.getNLSMode());                
                newView.setAppliedStyle(stylegroup);
                
                JetRptReport oldView = this.getReportView();
                newView.setRuntimeReportAlias(oldView.getRuntimeReportAlias());
                
                if(oldView != null && oldView != newView && oldView != orv && this.getInitialView() != null
                      		  && oldView != this.getInitialView())
                        oldView.clearReport();
                this.setReportView(newView);
                reportEngine.updateRptTemplate(newView);
    } 
	
	
	
	 public void applyNLSorDynamicStyleForRelayout(String stylegroup) {
          JetRptReport orv = this.getOriReportView();
          String thisstylegroup = this.getStyleGroup();
	  if (Tools.equals(stylegroup,thisstylegroup)) return;
          JRLog.trace(6,new StringBuffer("styleGroup: ").append(thisstylegroup).toString());
  	  JRptSetEngine rptSetEngine = this.getReportViewEngine().getRptSetEngine();
          JetRptReport newView = ObjectLogicFactory.getViewLogic().getReportViewForNLSOrDynamicStyle(orv, thisstylegroup, rptSetEngine.getFontMap(),rptSetEngine.getFontMapEncoding(),
                              	rptSetEngine.getFontMapLocale() == null ? rptSetEngine.getLocale() : rptSetEngine.getFontMapLocale(), rptSetEngine.getNLSBundleInfo(),rptSetEngine.getNLSMode());                

          newView.setAppliedStyle(thisstylegroup);

          JetRptReport oldView = this.getReportView();
          newView.setRuntimeReportAlias(oldView.getRuntimeReportAlias());
                
          if(oldView != null && oldView != newView && oldView != orv && this.getInitialView() != null
                      		  && oldView != this.getInitialView())
                        oldView.clearReport();
          this.setReportView(newView);
          reportEngine.updateRptTemplate(newView);
    } 
	
	
	private boolean isSubReport()
	{
		return (reportEngine instanceof JSubReportEngine);
	}
	
	public RuntimeInfo getRuntimeInfo()
	{
		if (isSubReport())
			return getRptCenter().getRptSetCenter().getRptSetEngine().getParentEngine().
						getReportViewCenter().getRuntimeInfo();
		
		String rptName = getRptCenter().getRptName();
		return getRptCenter().getRptSetCenter().getRptSetEngine().getRuntimeInfo(rptName, viewName);
	}
	
	//
	// Master/detail Mechanism
	private InactiveMastDetailExecutor masterExecutor = null;
	private boolean syncMasterDetail = false;
	
	/**
	 * Sets the master executor used for handling master detail relationship.
	 * @param executor
	 */
	public void setMasterExecutor(InactiveMastDetailExecutor executor)
	{
		this.masterExecutor = executor;
	}
	
	/**
	 * Gets the master detail executor.
	 * @return
	 */
	public InactiveMastDetailExecutor getMasterExecutor()
	{
		return masterExecutor;
	}
	
	/**
	 * Sets flag that indicates whether the master detail parts has been
	 * synchronized.
	 * @param sync
	 */
	public void setSyncMasterDetail(boolean sync)
	{
		syncMasterDetail = sync;
	}
	
	/**
	 * Query the synchronize mark of master detail.
	 * @return
	 */
	public boolean isSyncMasterDetail()
	{
		return syncMasterDetail;
	}
	
	/**
	 * Check if the master report instance has been closed.
	 * @return true if the report set engine has no parent engine.
	 */
	public boolean hasCloseMaster()
	{
		JRptSetEngine detailRptSetEngine = this.getRptCenter().getRptSetCenter().getRptSetEngine();
		
		return detailRptSetEngine.getParentEngine() == null;
	}
	
	public void nodifyDetailReportRefresh(JetRptDataContainer dc)
	{
		JRLog.trace(6, "ReportViewCenter.nodifyDetailReportRefresh()..., dc: " + dc);
		
		if (detailReportEngines == null || detailReportEngines.isEmpty())
		{
			JRLog.trace(6, "no any detail reports.");
			JRLog.trace(6, "End of ReportViewCenter.nodifyDetailReportRefresh().");
			return;
		}
		
		String dcName = dc.getInstName();
		JREngine detailRptEngine;
		for (Enumeration e = detailReportEngines.keys(); e.hasMoreElements();)
		{
			String component = (String)e.nextElement();
			detailRptEngine = (JREngine)detailReportEngines.get(component);
			
			JRptSetEngine detailRptSetEngine = detailRptEngine.getRptSetEngine();
			int type = detailRptSetEngine.getType();
			if (type != 2)
			{
				JRLog.error(1, new JRScheduleException(250029, new String[]{String.valueOf(type)}, null));
				continue;
			}
			
			JReportEngine detailRptViewEngine = detailRptSetEngine.getDetailReportViewEngine();
			if (detailRptViewEngine == null)
			{
				JRLog.error(1, new JRScheduleException(250006));
				continue;
			}
			
			ReportViewCenter detailViewCenter = detailRptViewEngine.getReportViewCenter();
			
			JetRptObject obj = (JetRptObject)oriReport.nameToObject(component);
			if (obj == null)
				JRLog.trace(5, "error schedule sequence, master detail report has been broken.");
			JetRptDataContainer masterDc = getQueryDataContainer(obj);
			
			if (masterDc != null && masterDc.getInstName().equals(dcName))
				detailViewCenter.setSyncMasterDetail(false);
		}
		
		JRLog.trace(6, "End of ReportViewCenter.nodifyDetailReportRefresh().");
	}
	
	public void nodifyDetailReportRefresh()
	{
		if (detailReportEngines == null || detailReportEngines.isEmpty())
		{
			return;
		}
		
		JREngine detailRptEngine;
		for (Enumeration e = detailReportEngines.keys(); e.hasMoreElements();)
		{
			String component = (String)e.nextElement();
			detailRptEngine = (JREngine)detailReportEngines.get(component);
			
			JRptSetEngine detailRptSetEngine = detailRptEngine.getRptSetEngine();
			int type = detailRptSetEngine.getType();
			if (type != 2)
			{
				JRLog.error(1, new JRScheduleException(250029, new String[]{String.valueOf(type)}, null));
				continue;
			}
			
			JReportEngine detailRptViewEngine = detailRptSetEngine.getDetailReportViewEngine();
			if (detailRptViewEngine == null)
			{
				JRLog.error(1, new JRScheduleException(250006));
				continue;
			}
			ReportViewCenter detailViewCenter = detailRptViewEngine.getReportViewCenter();
		}
	}
	
	/**
	 * Directly remove detail report reference from its parent
	 * detail report engine.
	 */
	public void nodifyDetailReportClose()
	{
		JRLog.trace(6, "ReportViewCenter.nodifyDetailReportClose()...");
		
		if (detailReportEngines == null || detailReportEngines.isEmpty())
		{
			return;
		}
		
		JRptSetEngine detailRptSetEngine;
		JReportEngine detailRptViewEngine;
		JREngine detailRptEngine;
		for (Enumeration e = detailReportEngines.keys(); e.hasMoreElements();)
		{
			String component = (String)e.nextElement();
			detailRptEngine = (JREngine)detailReportEngines.get(component);
			detailRptSetEngine = detailRptEngine.getRptSetEngine();
			
			int type = detailRptSetEngine.getType();
			if (type != 2)
			{
				JRLog.error(1, new JRScheduleException(250029, new String[]{String.valueOf(type)}, null));
				continue;
			}
			
			detailRptViewEngine = detailRptSetEngine.getDetailReportViewEngine();
			if (detailRptViewEngine == null)
			{
				JRLog.error(1, new JRScheduleException(250006));
				continue;
			}
			
			detailRptViewEngine.getReportViewCenter().
					getRptCenter().getRptSetCenter().
					getRptSetEngine().setParentEngine(null);
		}
		
		detailReportEngines.clear();
		
		JRLog.trace(6, "End of ReportViewCenter.nodifyDetailReportClose().");
	}
	
	/**
	 * Removes detail report.
	 * @param component
	 */
	public void nodifyDetailReportClose(String component)
	{
		JRLog.trace(6, "ReportViewCenter.nodifyDetailReportClose()..., mastCompName: " 
				+ component);
		
		if (detailReportEngines == null || detailReportEngines.isEmpty())
		{
			JRLog.trace(6, "no any detail report.");
			JRLog.trace(6, "End of ReportViewCenter.nodifyDetailReportClose().");
			return;
		}
		
		JREngine detailRptEngine = (JREngine)detailReportEngines.get(component);
		JRptSetEngine detailRptSetEngine = detailRptEngine.getRptSetEngine();
		int type = detailRptSetEngine.getType();
		if (type != 2)
		{
			JRLog.trace(6, "invalid engine type: " + type);
			JRLog.error(1, new JRScheduleException(250029, new String[]{String.valueOf(type)}, null));
			JRLog.trace(6, "End of ReportViewCenter.nodifyDetailReportClose().");
			return;
		}
		
		JReportEngine detailRptViewEngine = detailRptSetEngine.getDetailReportViewEngine();
		if (detailRptViewEngine == null)
		{
			JRLog.trace(6, "can't get detail report view engine.");
			JRLog.error(1, new JRScheduleException(250006));
			JRLog.trace(6, "End of ReportViewCenter.nodifyDetailReportClose().");
			return;
		}
		
		detailRptViewEngine.getReportViewCenter().
			getRptCenter().getRptSetCenter().
			getRptSetEngine().setParentEngine(null);
		
		JRLog.trace(6, "End of ReportViewCenter.nodifyDetailReportClose().");
	}
	
	public JReportEngine[] getDetailViewEngines()
	{
		JReportEngine ret[] = null;
		
		if (detailReportEngines == null || detailReportEngines.isEmpty())
		{
			return ret;
		}
		
		Vector v = new Vector();
		JRptSetEngine detailRptSetEngine;
		JReportEngine detailRptViewEngine;
		JREngine detailRptEngine;
		for (Enumeration e = detailReportEngines.keys(); e.hasMoreElements();)
		{
			String component = (String)e.nextElement();
			detailRptEngine = (JREngine)detailReportEngines.get(component);
			detailRptSetEngine = detailRptEngine.getRptSetEngine();
			
			int type = detailRptSetEngine.getType();
			if (type != 2)
			{
				JRLog.error(1, new JRScheduleException(250029, new String[]{String.valueOf(type)}, null));
				continue;
			}
			
			detailRptViewEngine = detailRptSetEngine.getDetailReportViewEngine();
			if (detailRptViewEngine == null)
			{
				JRLog.error(1, new JRScheduleException(250006));
				continue;
			}
			
			v.addElement(detailRptViewEngine);
		}
		
		return (JReportEngine[])v.toArray((ret = new JReportEngine[v.size()]));
	}
	
	/**
	 * Get all of the matched <code>JetRptObject</code> group trees.
	 */
	public Group[] getGroupTrees(JetRptObject dc) throws JRStopEngineException, JRScheduleException
	{
		JetRptDataContainer dataContainer = getQueryDataContainer(dc);
		
		if (dataContainer == null)
		{
			return null;
		}
		
		List allQueries = reportEngine.getCurQueryIds(dataContainer);
		if (allQueries == null || allQueries.isEmpty())
		{
			return null;
		}
		
		Group groupTrees[] = new Group[allQueries.size()];
		for (int i = 0; i < groupTrees.length; i++)
		{
			groupTrees[i] = reportEngine.getGroupTree(dataContainer, i);
		}
		
		return groupTrees;
	}

	// Generates the initial report view as a copy of the original report view.
	public void generateInitialView()
	{
		initialView = (JetRptReport)oriReport.deepDupWithName();
		
		initialView.createNamingSystem();
	}

	private JetRptReport cachedReport = null;

	/**
	 * cache reportView
	 */
	public void cacheReportView(boolean includeSubRpt){
		cachedReport = reportEngine.getReport();
		
		if(includeSubRpt){
			JSubReportEngine[] subViewEngines = getAllSubReportEngine();
			if (subViewEngines == null || subViewEngines.length <= 0)
				return;
			
			for (int i = 0; i < subViewEngines.length; i++){
				JSubReportEngine subEngine = subViewEngines[i];
				subEngine.getReportViewCenter().cacheReportView(false);
			}
		}
	}
	
	/**
	 * resume to saved reportview
	 */
	public void resumeCacheReportView(boolean includeSubRpt){
		JReportEngine engine = reportEngine;
		JetRptReport curReport = engine.getReport();
		if(curReport != cachedReport){
            this.viewReport = cachedReport;
            reportEngine.updateRptTemplate(cachedReport);
    		cachedReport = null;
            
            if(curReport != this.rptCenter.getReport()){
            	curReport.clearReport();
            }
		}
		
		if(includeSubRpt){
			JSubReportEngine[] subViewEngines = getAllSubReportEngine();
			if (subViewEngines == null || subViewEngines.length <= 0)
				return;
			
			for (int i = 0; i < subViewEngines.length; i++){
				JSubReportEngine subEngine = subViewEngines[i];
				subEngine.getReportViewCenter().resumeCacheReportView(false);
			}
		}
	}
}
