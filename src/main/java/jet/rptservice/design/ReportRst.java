/*
 * Carries the outcome of running one report sheet: its ids, view name, error code and exception,
 * plus the design service used to reach its communicator. It also records which data containers
 * hold run results for each drill path, and optionally the current record for a detail report.
 */
package jet.rptservice.design;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.Communicator;
import jet.rptservice.api.design.DesignService;

public class ReportRst
{
	//-------------------------------------------------------------------------
	private String reportId;
	private String rptSheetName;
    private String viewName;
	private int errorCode;
	private Throwable exception;
	private DesignService designService;
	private JRecord curRecord;
	/**
	 * Maps a drill path string to a String array of container names; created on first use, so it
	 * stays null until a name has been set.
	 */
	private HashMap drillDataContainers;
	//-----------------------------------------------------------------------------

    public ReportRst(String reportId, String reportName, String viewName, int errorCode, Throwable exception, DesignService designService)
	{
        this.reportId = reportId;
        this.rptSheetName = reportName;
        this.viewName = viewName;
        this.errorCode = errorCode;
        this.exception = exception;
        this.designService = designService;
	}

    public ReportRst(String reportId, String rptSheetName, String viewName, int errorCode, Throwable exception, DesignService designService, JRecord curRecord)
	{
		this(reportId, rptSheetName, viewName, errorCode, exception, designService);
		this.curRecord = curRecord;
	}

	public String getReportId()
	{
		return reportId;
	}

	public String getRptSheetName()
	{
		return rptSheetName;
	}

	public Throwable getException()
	{
		return exception;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public Communicator getCommunicator()
	{
		if(errorCode != 0){ // if has error, can not get communicator
			return null;
		}
		// The communicator is looked up through the design service on each call rather than
		// cached.
		return designService.getCommunicator(reportId, rptSheetName);
	}

	/*
	 * 多数据集计算时，多个报表在同一个数据集运行，并可能在不同层次上。为避免把一个运行结果删除，必须为各个
	 * 报表相应的层次指定RunResultContainer。
	 * drillPath 层次路径。采用如下表示法：
	 *		LabelText:rptSheetFilePath\parentReportRst:reportRst
	 */
	public void setDataContainerNameForDrillPath(String drillPath, String resultContainer){
		if(drillDataContainers == null){
			drillDataContainers = new HashMap();
		}

		//put result first
		String[] names = drillDataContainers.containsKey(drillPath)? (String[])drillDataContainers.get(drillPath) : new String[0];
		Vector v = new Vector();
		for(int i=0; i<names.length; i++){
			v.addElement(names[i]);
		}

		//check duplication
		if(!v.contains(resultContainer)){
			v.addElement(resultContainer);
			drillDataContainers.put(drillPath, v.toArray(new String[v.size()]));
		}
	}

	/*
	 * return HashMap<drillPath, DataContainerName[]>
	 * 参考 setDataContainerNameForDrillPath 关于drillPath的说明
	 */
	public Map getDataContainerNamesForDrillPath(){
		// Returns the live map, or null before any name was set, so callers see later additions.
		return drillDataContainers;
	}
	
	public JRecord getCurRecordForDetailReport()
	{
		return curRecord;
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("rptSetId: " + reportId + "\n");
		sb.append("rptName: " + rptSheetName + "\n");
		sb.append("viewName: " + viewName + "\n");
		sb.append("errorCode: " + errorCode + "\n");
		sb.append(exception == null? "no exception\n": ("exception: " + exception + "\n"));
		sb.append("designService: " + designService);
		sb.append("hmDCNameForDrillPath: " + drillDataContainers + "\n");
		sb.append("curRecordForDetailReport: " + curRecord);
		return sb.toString();
	}
}
