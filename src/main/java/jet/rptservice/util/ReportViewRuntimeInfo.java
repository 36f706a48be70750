/*
 * Pairs the report tree of a view run with a table from node key to RptViewEngineRunInfo. A caller
 * walks the tree and looks up each node's key with getNodeInfo.
 */
package jet.rptservice.util;

import java.util.Hashtable;

/**
 * The data buffers that a run of a report view used: the tree of the report and its sub reports,
 * and for each node, by its key, the RptViewEngineRunInfo of its engine.
 */
public class ReportViewRuntimeInfo {

	private ReportTree reportTree;
	private Hashtable reportNodeInfo;

	public ReportViewRuntimeInfo() {
	}

	public ReportTree getReportTree() {
		return reportTree;
	}

	public void setReportTree(ReportTree reportTree) {
		this.reportTree = reportTree;
	}

	public Hashtable getReportNodeInfo() {
		return reportNodeInfo;
	}

	public void setReportNodeInfo(Hashtable reportNodeInfo) {
		this.reportNodeInfo = reportNodeInfo;
	}

	/** The run info of the engine of a node, by the node's key. */
	public RptViewEngineRunInfo getNodeInfo(String key) {
		// Null when no table was set, when the key is null (Hashtable would throw on a null key),
		// or when the key has no entry.
		return reportNodeInfo == null || key == null ? null : (RptViewEngineRunInfo) reportNodeInfo.get(key);
	}
}
