package jet.rptservice.design;

import com.mirevo.util.JRLog;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import jet.bean.JREngine;
import jet.exception.EngingPreinitException;
import jet.exception.InvalidParameterException;
import jet.formula.ParamDesc;
import jet.report.JetRptDataContainer;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.exception.JRInteractionException;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRSReportEngine;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.DataContainerNode;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.util.RuntimeInfo;

public class DesignServiceImpl implements DesignService {
	private final int DBFIELD = 1;
	private final int DIMENSION = 3;

	/**
	 * Only ids held here are accepted by openReRunReport, and engines must hold an entry for each
	 * of them.
	 */
	private Hashtable engines = new Hashtable(); // key-rptsetid, value-JREngine
	private Vector rptSetIds = new Vector(); // record all rptset_id
	private Hashtable breakPoints = new Hashtable(); // key-scene_id,
															// value:BreakPoint

	private class DCDataInstanceInfo {
		private JetRptDataContainer container;
		private boolean hasInfo;
		private boolean hasOriValue;

		private DCDataInstanceInfo(JetRptDataContainer container,
				boolean hasInfo, boolean hasOriValue) {
			this.container = container;
			this.hasInfo = hasInfo;
			this.hasOriValue = hasOriValue;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jet.rptservice.api.design.DesignService#activeReportSheet(java.lang.String,
	 *      java.lang.String)
	 */

	public ReportRst activeReportSheet(String rptSetId, String rptName) {
		JRLog.trace(6,
				"DesignService.activeReportSheet()..., rptSetId : " + rptSetId
						+ " rptName: " + rptName);

		JREngine jreEngine = (JREngine) engines.get(rptSetId);
		if (jreEngine == null) {
			JRScheduleException e = new JRScheduleException(
					250001,
					new String[] { rptSetId }, null);

			// Code 3 with error 250001 is returned when no engine is registered for the report set
			// id.
			return new ReportRst(rptSetId, rptName, null, 3,
					e, this);
		}

		JRptSetEngine engine = jreEngine.getRptSetEngine();
		JetRptReportSet reportSet = engine.getReportSet();
		// The report is made current before its view engine is looked up.
		reportSet.setCurReportId(rptName);

		JetRptReport rptBook = reportSet.getReport(rptName);
		String curViewName = rptBook.getCurViewName();

		JReportEngine viewengine = engine.getReportViewEngine(rptName,
				curViewName);

		ReportViewCenter viewCenter = viewengine.getReportViewCenter();
		// The force-expired table is cleared on every activation, whether or not the view is then
		// rebuilt.
		viewCenter.getForceExpiredTable().clearFET();
		if (!viewCenter.isReportValid()) {
			if (engine.isDHTML()
					&& (engine.isDhtmlPipeline() || engine.isOnDemandReport())) {
				JReportEngine reportViewEngine = engine.getReportViewEngine(
						rptName, curViewName);

				if (reportViewEngine != null) {
					JCommunicator communicator = (JCommunicator) reportViewEngine
							.getCommunicator();
					if (communicator != null) {
						// on demand 报表先停止 layout，再等待流引擎结束
						if (engine.isOnDemandReport()) {
							reportViewEngine.stopLayoutOnly();
						}
						communicator.waitStreamEngineFinished();
					}
				}
			}

			String[] appReportNames = { rptName };
			Vector[] appViewNames = { new Vector() };
			appViewNames[0].addElement(curViewName);
			Vector[] subReportNames = new Vector[] { new Vector() };

			// 按报表集引擎汇总主报表和各子报表需要刷新原始数据的 DataSet 名称
			Map dupNames = new HashMap();
			JSubReportEngine[] subEngines = viewCenter
					.getAllSubReportEngine();
			// Index -1 stands for the main view engine, so it is handled before any sub-report
			// engine. Its entry in dupNames therefore already exists when sub-reports that share
			// its report set engine are merged into it.
			for (int i = -1; i < subEngines.length; i++) {
				JReportEngine aEngine = i == -1 ? viewCenter.getReportViewEngine() : subEngines[i];
				ReportViewCenter aCenter = aEngine.getReportViewCenter();
				if (aCenter.getActionRst() == null) {
					continue;
				}
				String[] names = aCenter
						.getActionRst().getDataSetNamesToRefreshRawData();
				if (names == null || names.length <= 0) {
					continue;
				}
				// Sub-reports sharing a report set engine with an earlier entry get the union of
				// both name lists, without duplicates and in first-seen order. Any other engine
				// simply stores its own list under its key.
				if (aEngine instanceof JSubReportEngine
						&& dupNames.containsKey(aEngine
								.getRptSetEngine())) {
					String[] oldNames = (String[]) dupNames
							.get(aEngine.getRptSetEngine());
					if (oldNames != null) {
						Vector aV = new Vector();
						for (int j = 0; j < oldNames.length; j++) {
							if (!aV.contains(oldNames[j])) {
								aV.addElement(oldNames[j]);
							}
						}
						for (int j = 0; j < names.length; j++) {
							if (!aV.contains(names[j])) {
								aV.addElement(names[j]);
							}
						}
						names = (String[]) (aV.toArray(new String[aV
								.size()]));
					}
				}
				dupNames.put(aEngine.getRptSetEngine(), names);
			}

			Map args = dupNames;
			Map aMap = collectDataSetsToRefresh(viewCenter, args);
			subReportNames[0].addElement(aMap);
			// Data sets are reloaded only when checkRefreshMap returns false for the collected
			// map. Views are refreshed either way and are told which case applied.
			boolean not_Dup = !checkRefreshMap(aMap, true, true);
			if (not_Dup) {
				this.refreshDataSets(engine, appReportNames, appViewNames, subReportNames);
			}
			this.refreshViews(engine, appReportNames, appViewNames, subReportNames, not_Dup);
		}

		ReportRst rst = new ReportRst(rptSetId, rptName, curViewName,
				0, null, this);
		JRLog.trace(6, "End of DesignService.activeReportSheet().");
		return rst;
	}

	/**
	 * curIndex 为 -1 或 [0, rptNames.length) 内的下标
	 * 
	 * @return ReportRst
	 */
	public ReportRst openReportSheets(String rptSetId, String[] rptNames,
			int curIndex, Map runtimeInfos) {
		JRLog.trace(6, "DesignService.openReportSheet()..., rptSetId : "
				+ rptSetId + " rptNames: " + Tools.toString(rptNames)
				+ " curIndex: " + curIndex);

		// 检查输入参数
		if (rptNames == null || rptNames.length == 0) {
			JRLog.error(1, "rptNames is null or length is zero.");
			JRScheduleException e = new JRScheduleException(
					250004);

			return new ReportRst(rptSetId, null, null, 3, e,
					this);
		}

		// -1 means no report becomes current, and the report set keeps its existing current report
		// and view.
		if ((curIndex < -1) || (curIndex >= rptNames.length)) {
			JRLog.error(1, "invalid curIndex, index out of bound.");
			JRScheduleException e = new JRScheduleException(
					250004);

			return new ReportRst(rptSetId, null, null, 3, e,
					this);
		}

		JREngine jreEngine = (JREngine) engines.get(rptSetId);
		if (jreEngine == null) {
			JRLog.error(1,
					"invalid parameter, code: 250001");
			JRScheduleException e = new JRScheduleException(
					250001,
					new String[] { rptSetId }, null);

			return new ReportRst(rptSetId,
					curIndex == -1 ? null : rptNames[curIndex], null,
					3, e, this);
		}
		JRptSetEngine engine = jreEngine.getRptSetEngine();
		JetRptReportSet reportSet = engine.getReportSet();
		// This snapshot is taken before the engines are prepared, so parameters added by opening
		// these reports can be found later by comparing it with the live buffer.
		Hashtable engineParamBuffer = (Hashtable) engine.getParamsBuffer()
				.clone();

		// These defaults stay in effect unless curIndex selects one of rptNames in the loop below.
		String curReportId = reportSet.getCurReportId();
		JetRptReport rptBook = reportSet.getCurReport();
		String curViewName_curReport = rptBook.getCurViewName();

		// 更新打开，关闭信息
		Vector[] appViewNames = new Vector[rptNames.length];
		for (int i = 0; i < rptNames.length; i++) {
			appViewNames[i] = new Vector();

			JetRptReport jrpt = reportSet.getReport(rptNames[i]);
			// Status 0 marks the report as open; openReRunReport treats any other status as not
			// opened.
			jrpt.setStatus(0);

			String view_name = jrpt.getCurViewName();
			appViewNames[i].addElement(view_name);

			if (curIndex != -1) {
				if (curIndex == i) {
					curReportId = rptNames[i];
					curViewName_curReport = view_name;

					reportSet.setCurReportId(curReportId); // 正准备打开..
				}
			}

		}

		// 把 runtimeInfo 分配给对应报表的各个 view
		if (runtimeInfos != null && !runtimeInfos.isEmpty()) {
			Iterator it = runtimeInfos.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				// Runtime info keyed by a report name not in rptNames is ignored.
				int index = Tools.getIndex(key, rptNames);
				if (index >= 0) {
					RuntimeInfo rInfo = (RuntimeInfo) runtimeInfos.get(key);
					for (int j = 0; j < appViewNames[index].size(); j++) {
						String viewN = (String) appViewNames[index]
								.elementAt(j);
						engine.setRuntimeInfo(key, viewN, rInfo);
					}
				}
			}
		}

		engine.prepareReportEngines(rptNames, appViewNames);

		try {
			engine.preinitEngineAbsolute(rptNames, appViewNames);
		} catch (EngingPreinitException e) {
			JRLog.error(1,
					"a error occurs during preiniting engine.");

			JRScheduleException e2 = new JRScheduleException(e);

			return new ReportRst(rptSetId, curReportId, curViewName_curReport,
					-1, e2, this);
		} catch (JRScheduleException e) {
			JRLog.error(1,
					"a error occurs during preiniting engine.");

			return new ReportRst(rptSetId, curReportId, curViewName_curReport,
					-1, e, this);
		}
		engine.initRunEngineAbsolute(rptNames, appViewNames);

		// refresh dataSetCenter
		for (int i = 0; i < rptNames.length; i++) {
			for (int j = 0; j < appViewNames[i].size(); j++) {
				String viewName = (String) appViewNames[i].elementAt(j);
				JReportEngine viewEngine = engine.getReportViewEngine(
						rptNames[i], viewName);
				engine.getReportSetCenter().refreshDataSetCenter(
						viewEngine.getReportViewCenter());
			}
		}

		Vector topDataSetUsed = engine.getReportSetCenter().getUsedDataSet(
				rptNames, appViewNames);
		// A null result becomes an empty array, so the data set initialisation block below is
		// skipped.
		String topUsedDataSets[] = topDataSetUsed == null ? new String[0]
				: (String[]) topDataSetUsed.toArray(new String[0]);

		Map fmls = new HashMap();
		for (int i = 0; i < rptNames.length; i++) {
			for (int j = 0; j < appViewNames[i].size(); j++) {
				String viewName = (String) appViewNames[i].elementAt(j);
				classfyFmlNames(fmls, rptNames[i], viewName);
			}
		}

		if (topUsedDataSets.length > 0) {
			Map rstMap = new HashMap();
			ActionRst rst = new ActionRst();
			// All collected data set names go into a single ActionRst stored under key "0".
			rstMap.put(String.valueOf(0), rst);
			for (int i = 0; i < topUsedDataSets.length; i++) {
				DataSetCenter dataSetCenter = engine
						.getReportSetCenter().getDataSetCenter(topUsedDataSets[i]);
				// A pending raw query takes precedence over a pending cube query for the same data
				// set.
				if (dataSetCenter.needInitQuery()) {
					rst.addDataSetNamesToRefreshRawData(
							topUsedDataSets[i]);
				} else if (dataSetCenter.needInitCubeQuery()) {
					rst.addDataSetNamesToRefreshCube(topUsedDataSets[i]);
				}
			}
			this.classfyResourceNames(engine, curReportId,
					curViewName_curReport, rstMap, fmls);

			String[] fullReportNames = engine.getReportNames();
			for (int i = 0; i < fullReportNames.length; i++) {
				JRSReportEngine rptEngine = engine.getReportEngine(fullReportNames[i]);
				String[] viewNames = rptEngine.getViewNames();
				for (int j = 0; j < viewNames.length; j++) {
					JReportEngine viewEngine = rptEngine
							.getViewEngine(viewNames[j]);
					ReportViewCenter aCenter = viewEngine
							.getReportViewCenter();
					// Views already collected into fmls are skipped in this pass.
					if (this.containsView(fmls, fullReportNames[i], viewNames[j])) {
						continue;
					}
					// 收集该 view 中使用了需要初始化查询的 DataSet 的数据容器
					Vector instances = new Vector();
					for (int k = 0; k < topUsedDataSets.length; k++) {
						DataSetCenter dataSetCenter = engine
								.getReportSetCenter().getDataSetCenter(
										topUsedDataSets[k]);
						if (dataSetCenter.needInitQuery()
								|| dataSetCenter.needInitCubeQuery()) {
							String[] containerNames = aCenter
									.getAllDataContainerNames();
							
							JetRptReport ajet = aCenter.getOriReportView();
							for (int m = 0; m < containerNames.length; m++) {
								JetRptDataContainer dc = (JetRptDataContainer) ajet
										.nameToObject(containerNames[m]);
								DataSet dataset = ReportTools.getDataSet(dc);
								if (dataset != null
										&& dataset.getName().equals(
												topUsedDataSets[k])) {
									if (dataSetCenter
											.needInitQuery()) {
										instances.addElement(new DCDataInstanceInfo(dc, true,true));
									} else if(viewEngine.canGetCubeCursor(dc)) {
										instances.addElement(new DCDataInstanceInfo(dc, true,true));
									}
								}								
							}
						}
					}
					// prepareViewRefresh runs only for views that have at least one container to
					// refresh.
					if (instances.isEmpty()) {
						continue;
					}
					this.prepareViewRefresh(viewEngine);
					DataContainerNode rootDataContainer = aCenter
							.getRootDataContainer();
					for (int j2 = 0; j2 < instances.size(); j2++) {
						DCDataInstanceInfo dInfo = (DCDataInstanceInfo) instances
								.elementAt(j2);
						this.refreshDataContainer(viewEngine, dInfo.container,
								rootDataContainer, dInfo.hasInfo,dInfo.hasOriValue);
					}
				}
			}
		}

		Hashtable params = new Hashtable();
		for (int i = 0; i < rptNames.length; i++)
			params.put(rptNames[i], appViewNames[i]);

		try {
			engine.prepareParamBuff(params);
		} catch (JRScheduleException e) {
			// A failure while preparing the parameter buffer returns code 3 with no view name.
			return new ReportRst(rptSetId, curReportId, null,
					3, e, this);
		}

		Hashtable curEngineParamsBuffer = engine.getParamsBuffer();
		// New parameters are looked for only when the buffer size changed. A change that keeps the
		// size the same goes undetected here.
		if (engineParamBuffer.size() != curEngineParamsBuffer.size()) {
			Hashtable added = new Hashtable();
			Vector newPDes = new Vector();
			Enumeration keys = curEngineParamsBuffer.keys();
			while (keys.hasMoreElements()) {
				String name = (String) keys.nextElement();
				if (!engineParamBuffer.containsKey(name)) { // 新增..
					ParamDesc pDesc = (ParamDesc) curEngineParamsBuffer
							.get(name);
					newPDes.addElement(pDesc);
					added.put(name, pDesc);
				}
			}

			JRScheduleException selectException = null;

			// This is a separate table holding the entries present before show values are set, and
			// it is handed to RelatedParamManager.
			Hashtable curEngParaBufClone = new Hashtable();
			curEngParaBufClone.putAll(curEngineParamsBuffer);

			// Every new parameter is attempted even after a failure. Only the last exception is
			// kept and reported.
			for (int i = 0; i < newPDes.size(); i++) {
				ParamDesc desc = (ParamDesc) newPDes.elementAt(i);
				try {
					engine.SetShowValueForOneParamDesc(desc);
				} catch (SQLException e2) {
					selectException = new JRScheduleException(
							220052,
							new String[] { e2.getMessage() }, e2);
				} catch (ClassNotFoundException e2) {
					selectException = new JRScheduleException(
							220014, e2);
				} catch (InvalidParameterException e2) {
					selectException = new JRScheduleException(
							220014, e2);
				}
			}

			// A show-value failure returns code -1, while a choice-value failure below returns
			// code 3. Neither result carries this service.
			if (selectException != null) {
				return new ReportRst(rptSetId, curReportId,
						curViewName_curReport, -1,
						selectException, null);
			}

			RelatedParamManager manager = new RelatedParamManager(
					curEngParaBufClone, added, engine.getUniverse());

			ParamDesc[] updatedDesc = null;
			try {
				updatedDesc = manager.setChoiceValues();
			} catch (SQLException e1) {
				selectException = new JRScheduleException(
						220052,
						new String[] { e1.getMessage() }, e1);
			} catch (ClassNotFoundException e1) {
				selectException = new JRScheduleException(
						220014, e1);
			} catch (InvalidParameterException e1) {
				selectException = new JRScheduleException(
						220014, e1);
			}

			if (selectException != null) {
				return new ReportRst(rptSetId, curReportId,
						curViewName_curReport, 3,
						selectException, null);
			} else {
				List sortedDescs = ObjectLogicFactory.getReportSetLogic()
						.getSortParameters(engine.getReportSet(), null);
				// The report is not run yet. The break point saved under this scene id keeps the
				// data sets, reports, views and current view needed to continue the run later.
				int id = nextSceneId();
				JRInteractionException inExp = new JRInteractionException(
						1, manager.sortParamDescs(updatedDesc, sortedDescs), manager);
				inExp.setSceneId(id);
				BreakPoint breakPoint = new BreakPoint(topUsedDataSets,
						topUsedDataSets.length, rptNames, appViewNames,
						curReportId, curViewName_curReport);

				breakPoint.setRptSetId(rptSetId);
				this.breakPoints.put(String.valueOf(id), breakPoint);
				return new ReportRst(rptSetId, curReportId,
						curViewName_curReport, 5, inExp, null);
			}

		}

		ReportRst aRst = null;
		try {
			// Start index 0 runs the used data sets from the first one.
			aRst = this.runReport(rptSetId, topUsedDataSets, 0, rptNames,
					appViewNames, curReportId, curViewName_curReport);
		} catch (JRScheduleException e) {
			aRst = new ReportRst(rptSetId, curReportId, curViewName_curReport,
					4, e, null);
		}
		// Views are duplicated even when runReport threw and aRst holds the error.
		this.dupReportViews(engine, rptNames, appViewNames);
		JRLog.trace(6, "End of DesignService.openReportSheets(), return: "
				+ aRst);

		return aRst;
	}

	/**
	 * @return ReportRst
	 * 
	 *         <br>
	 *         输入:
	 *         save_file_name,rpt_set_id,rsd_runtime_info
	 */
	public ReportRst openReRunReport(Hashtable params) {
		JRLog.trace(6, "DesignService.openReRunReport(), params: "
				+ paramsForLog(params));

		String saveFileName = (String) params.get("save_file_name");
		String rptSetId = (String) params.get("rpt_set_id");
		// An unknown or missing report set id yields null rather than a ReportRst.
		if (rptSetId == null || !rptSetIds.contains(rptSetId)) {
			JRLog.error(1, "invalid report set id: " + rptSetId);
			return null;
		}

		this.applyRerunParams(params);

		JREngine engine = (JREngine) engines.get(rptSetId);
		RuntimeInfo info = (RuntimeInfo) params.get("rsd_runtime_info");
		if (info != null) {
			engine.setRuntimeInfoByStatus(2, info);
		}
		engine.runReport(saveFileName);

		// Any non-zero engine error code is passed back unchanged as the result code, together
		// with the thread error.
		if (engine.getEngineErrorCode() != 0) {
			Throwable e = engine.getThreadError();

			JRLog.trace(6, "errorCode: "
					+ engine.getEngineErrorCode());
			JRLog.trace(6, "Exception: " + e);

			JRLog.trace(6,
					"status: " + engine.getStatus() + " reason: "
							+ engine.getReason());

			JRLog.trace(6, "The .rsd file isn't opened !");

			return new ReportRst(rptSetId, null, null,
					engine.getEngineErrorCode(), engine.getThreadError(), null);
		}

		// 检查runReport进入后,当前report是否成功打开.
		JetRptReportSet rptSet = engine.getRptSetEngine().getReportSet();
		// Index 0 holds the current report name and index 1 its current view name.
		String ids[] = ReportTools.getCurrentReportName(rptSet);
		String curReportId = ids[0];
		String curViewName = ids[1];

		JetRptReport rptBook = rptSet.getReport(curReportId);
		if (rptBook.getStatus() != 0) {
			JRLog.trace(6,
					"The current report isn't opened in the report set.");

			// 当前报表没有在报表集中打开
			return new ReportRst(rptSetId, null, null, 0, null,
					null);
		}

		JRptSetEngine engineRst = engine.getRptSetEngine();

		String[] rptNames = engineRst.getReportNames();
		Vector[] rptViewNames = new Vector[rptNames.length];
		for (int i = 0; i < rptNames.length; i++) {
			rptViewNames[i] = new Vector();
			String[] viewNames = engineRst.getReportEngine(rptNames[i])
					.getViewNames();
			for (int j = 0; j < viewNames.length; j++)
				rptViewNames[i].addElement(viewNames[j]);
		}

		// The current view is activated once, and only if that succeeds are all views refreshed
		// and the view activated again. A failed first activation is returned as is.
		ReportRst aRst = this.activeReportView(rptSetId, curReportId, curViewName);
		if (aRst != null && aRst.getErrorCode() == 0) {
			this.refreshReportViews(engineRst, rptNames, rptViewNames);
			aRst = this.activeReportView(rptSetId, curReportId, curViewName);
		}
		String[] reNames = engineRst.getReportNames();
		Vector[] reViewNames = new Vector[reNames.length];
		for (int i = 0; i < reViewNames.length; i++) {
			reViewNames[i] = new Vector();
			String[] viewNames = engineRst.getReportEngine(reNames[i])
					.getViewNames();
			for (int j = 0; j < viewNames.length; j++)
				reViewNames[i].addElement(viewNames[j]);
		}
		this.dupReportViews(engineRst, reNames, reViewNames);

		// Deep duplication by name is skipped for DHTML pipeline and on-demand report sets.
		if (!engineRst.isDhtmlPipeline() 
				&& !engineRst.isOnDemandReport()) {
			this.deepDupWithName(engineRst, rptNames, rptViewNames);
		}

		JRLog.trace(6,
				"End of DesignService.openReRunReport(). return:\n: " + aRst);
		return aRst;
	}

	/**
	 * @return String
	 *         <p>
	 *         获取一个JREngine所对应的rptSetId
	 */
	private String rptSetIdOf(JREngine rptSet) {
		// Hashtable.contains searches values, not keys. The loop then matches by identity and
		// returns the first key found.
		if (engines == null || !engines.contains(rptSet)) {
			return null;
		}
		Enumeration keys = engines.keys();
		while (keys.hasMoreElements()) {
			String rptSetId = (String) keys.nextElement();
			if (engines.get(rptSetId) == rptSet) {
				return rptSetId;
			}
		}
		return null;
	}

}
