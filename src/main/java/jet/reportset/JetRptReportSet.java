/*
 * Holds a report set: a container whose children include a JetRptReports list, a JetRptDataSets
 * list and, when bundled, a JetUUniverse, plus persisted properties such as the current report id
 * and stored keys. Most report and data set calls forward to those two child lists. The universe
 * is looked up in order: the bound child, then the set field, then the global current one. Callers
 * share each set through refer and free, and clearMem detaches reports and data sets once no
 * reference, pin or cache keeps it alive. beforeSave writes the keys that ie, ir and ieir later
 * recompute and compare.
 */
package jet.reportset;

import com.mirevo.util.JRLog;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.ReportEnv;
import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetRootable;
import jet.controls.JetString;
import jet.controls.JetURLCommand;
import jet.controls.JetVector;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptContainer;
import jet.report.JetRptSectionObject;
import jet.report.JetTemplateProperty;
import jet.report.chart.JetRptChartPlatform;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.universe.JetUUniverse;
import jet.util.HashVector;
import jet.util.TreeIterater;

public class JetRptReportSet extends JetRptContainer implements JetRootable{
	/**
	 * Cleared by clearMem and replaceable whole through setNamingTable.
	 */
	private Hashtable namingTable = new Hashtable();
	/**
	 * Replaceable with null by setNamingCount; getNamingCount recreates an empty table in that
	 * case.
	 */
	private Hashtable namingCount = new Hashtable();
	private boolean cached = false;
	private boolean pinned = false;
	private int refCount = 0;
	private int version = 65551;
	private String path = null;	
	private JetUUniverse universe = null;
	
	private Boolean bundled = null;
	private boolean editable = false;
	private String fullFileName = null;
	
	
	//Mapping dataModel Name <-> DisplayName
	private Hashtable mappingNameToDMNameTable = new Hashtable();		
	/**
	 * Registry keys for invading detection. 
	 */
	public JetNumber major, minor, dot3, BuildNumber;
	private JetString description, curReportId;
	public JetString universeName;
	public JetVector sortParameter;
	private JetString tplName;
	public JetBoolean paraListAuto;
	public JetURLCommand importParamValues;
	public JetTemplateProperty templateName;
	public JetNumber key;
	public JetNumber restrict;
	
	

	
	
	/**
	 * initProperties must run before anything reads a property field; the universe is captured
	 * from the global current one at construction.
	 */
	public JetRptReportSet(){
		// Registry keys for invading detection.
		super();
		initProperties();
		universe=JetUUniverse.GetCurrentUniverse();
	}
	
	/**
	 * Computes the bundled flag lazily on first call, true when any child is a JetUUniverse, then
	 * caches it; setBoundUniverse keeps the cache in step afterwards.
	 */
	public boolean isBoundled(){
		/* If it is null,set it according to the current universe container.*/
		if(bundled == null){
			boolean bd = false;
			Vector v = this.getChildren();
			if(v != null){
				for(int i = 0 ; i < v.size() ; i ++){
					JetObject child = (JetObject)v.elementAt(i);
					if(child instanceof JetUUniverse){
						bd = true;
						break;
					}
				}
			}
			setBundled(bd);
		}
		return bundled;
	}
	
	/**
	 * For files older than 8.2 (for example major 8 minor 1, or any major 7), walks the whole
	 * tree, turns off style inheritance on tables, section objects, charts and crosstabs, and
	 * appends each non-empty single style name to that object's style list; 8.2 and later return
	 * at once.
	 */
	public void afterInit() {
		super.afterInit();
		// Styles of files older than 8.2 are moved into the style list.
		if((major.get() == 8 && minor.get() >= 2) || major.get() >= 9){
			return;
		}
		
		TreeIterater ti = new TreeIterater(this, false);
		Object obj = null;
        while ((obj = ti.next()) != null) {
        	if (obj instanceof JetRptNewTable){
        		((JetRptNewTable)obj).styleInherit.set(false);
        		String styleFile = ((JetRptNewTable)obj).styleFile.get();
           		if (styleFile!=null && styleFile.length()!=0)
            		((JetRptNewTable)obj).styleList.add(styleFile);
			}
        	else if (obj instanceof JetRptSectionObject){
        		((JetRptSectionObject)obj).styleInherit.set(false);
        		String styleFile = ((JetRptSectionObject)obj).styleFile.get();
           		if (styleFile!=null && styleFile.length()!=0)
            		((JetRptSectionObject)obj).styleList.add(styleFile);
			}
        	else if (obj instanceof JetRptChartPlatform){
        		((JetRptChartPlatform)obj).styleInherit.set(false);
        		// Charts keep their style in styleName rather than styleFile.
        		String styleFile = ((JetRptChartPlatform)obj).styleName.get();
           		if (styleFile!=null && styleFile.length()!=0)
            		((JetRptChartPlatform)obj).styleList.add(styleFile);
			}
        	else if (obj instanceof JetRptCTCrossTab){
        		((JetRptCTCrossTab)obj).styleInherit.set(false);
        		String styleFile = ((JetRptCTCrossTab)obj).styleFile.get();
           		if (styleFile!=null && styleFile.length()!=0)
            		((JetRptCTCrossTab)obj).styleList.add(styleFile);
			}
        }
	}
	
	private void setBundled(boolean b){
		bundled = b ? Boolean.TRUE : Boolean.FALSE;
	}
	
	/**
	 * Replaces any bound universe child rather than adding a second one, so getBindUniverse finds
	 * at most this one; passing null only unbinds.
	 */
	public void setBoundUniverse(JetUUniverse universe){
		JetUUniverse olduv = getBindUniverse();
		if(olduv != null)
			this.remove(olduv);
		if(universe != null){
			setBundled(true);
			this.add(universe);
		}else{
			setBundled(false);
		}
	}
	
	/**
	 * An explicitly set path wins; otherwise the path comes from the file path of whichever
	 * universe getUniverse resolves, which may be null.
	 */
	public String getPath() {
		if (path != null)
			return path;
		return getUniversePath();
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * Also copies the universe's full file name into the persisted CatalogName property.
	 */
	public void setUniverse(JetUUniverse uu) {
		universe = uu;
		if(uu != null)
			this.setCatalogName(universe.getFullFileName());
	}
	
	/**
	 * Returns the first universe child, or null when there are no children or none is a universe.
	 */
	public JetUUniverse getBindUniverse(){
		Vector v = getChildren();
		if(v != null){
			for(int i = 0 ; i < v.size() ; i ++){
				JetObject child = (JetObject)v.elementAt(i);
				if(child instanceof JetUUniverse)
					return (JetUUniverse) child;
			}
			return null;
		}else{
			return null;
		}
	}
	
	/**
	 * Order matters: a bound universe hides a universe set through setUniverse, and the global
	 * current universe is only the last fallback.
	 */
	public JetUUniverse getUniverse() {
		JetUUniverse uv;
		//If it is bound, first return the bound one.
		if(this.isBoundled()){
			uv = getBindUniverse();
		}
		/* If it is not bounded , first to return the set universe( maybe be just set outside ).*/
		else if(universe != null)
			uv = universe;
		/* In the end ,to return the current universe. 
		 */
		else{
			uv = JetUUniverse.GetCurrentUniverse();
		}
		return uv;
	}

	public String getCatalogName() {
		return universeName.get();
	}

	public void setCatalogName(String name) {
		universeName.set(name);
	}
	
	public Vector getSortParameter() {
		return sortParameter.get();
	}

	public void setSortParameter(Vector name) {
		sortParameter.set(name);
	}
	public String getTplName() {
		return tplName.get();
	}

	public void setTplName(String name) {
		tplName.set(name);
		
	}
	public void setDispName(String name) {
		displayName.set(name);
	}
	
	public String getDispName() {
		return displayName.get();
	}
	public void setDescription(String desc){
		description.set(desc);
	}
	public String getDescription(){
		return description.get();
	}
	
	public boolean isEditable(){
		return this.editable;
	}
	
	public void setEditableFlag(boolean b){
		this.editable = b;
	}
	/**
	 * Null or an empty report list clears the id to an empty string; otherwise the id changes only
	 * when str exactly equals an existing report name, so an unknown name leaves the previous id
	 * in place.
	 */
	public void setCurReportId(String str)
	{
		if (str == null){
			curReportId.set("");
			return;
		}
		String [] reports = this.getAllReportsName();
		if (reports.length == 0) {
			curReportId.set("");
		}
		for (int i=0; i<reports.length; i++){
			if (0 == reports[i].compareTo(str))
				curReportId.set(str);		
		}		
	}
	public String  getCurReportId(){
		return curReportId.get();
	}
	/**
	 * Returns the first JetRptReports child, or null when none exists; most report methods below
	 * call through it.
	 */
	public JetRptReports  getReports(){
		Vector childrenVec = this.getChildren();
		for (int i=0;i<childrenVec.size();i++){
			Object obj;
			if ((obj=childrenVec.elementAt(i)) instanceof JetRptReports)
				return (JetRptReports)obj;
		}
		return null;
	}
	public JetRptDataSets getDataSets() {
		Vector childrenVec = this.getChildren();
		for (int i=0;i<childrenVec.size();i++){
			Object obj;
			if ((obj=childrenVec.elementAt(i)) instanceof JetRptDataSets)
				return (JetRptDataSets)obj;
		}
		return null;
	}
	
	public DataSet[] getAllDataSet(){
		Vector children = getDataSets().getChildren();
		Vector dataSets = new Vector();
		for (int i=0; children != null && i<children.size(); i++){
			Object child = children.elementAt(i);
			if (child instanceof DataSet)
				dataSets.add(child);
		}
		
		return (DataSet[]) dataSets.toArray(new DataSet[dataSets.size()]);
	}
	
	/**
	 * Keeps only data sets that the data set logic reports as having at least one data container.
	 */
	public DataSet[] getUsedDataSet()
	{
		Vector children = getDataSets().getChildren();
		Vector dataSets = new Vector();
		for (int i=0; children != null && i<children.size(); i++){
			Object child = children.elementAt(i);
			if (child instanceof DataSet){
				DataSet dataSet = (DataSet)child;
				if (ObjectLogicFactory.getDataSetLogic().getDataContainers((JetRptDataSet) dataSet).size() > 0) dataSets.add(child);
			}
		}
		
		return (DataSet[]) dataSets.toArray(new DataSet[dataSets.size()]);
	}
	
	public String[] getAllReportsName(){
		return getReports().getAllReportsName();
	}
	public String[] getAllReportsDisplayName(){
		return getReports().getAllReportsDisplayName();
	}
	public String[] getOpenedRptNames(){
		return getReports().getOpenedRptNames();
	}
	public String[] getOpenedRptDisplayNames(){
		return getReports().getOpenedRptDisplayNames();
	}
	public String[] getAllRptViewNames(String rptName){
		return getReport(rptName).getAllViewName();
	}
    public JetRptReport getCurReport() {
        return getReport(curReportId.get());
    }

    public JetRptDataSet addDataSet(JetRptDataSet ds) {
        return getDataSets().addDataSet(ds);
    }

    public JetRptDataSet remomeDataSet(JetRptDataSet ds) {
        return getDataSets().remomveDataSet(ds);
    }

    public JetRptDataSet getDataSet(String name) {
        return getDataSets().getDataSet(name);
    }

    public String[] getDataSetIds() {
        return getDataSets().getDataSetIds();
    }
    
    /**
     * The newly added report becomes the current one.
     */
    public JetRptReport addReport(JetRptReport report) {
		JetRptReport returnedReport = (JetRptReport)ObjectLogicFactory.getBasicComponentLogic().add(getReports(),report);
		setCurReportId(report.getInstName());
		return returnedReport;
	}
    public JetRptReport getReport(String name) {
		return getReports().getReport(name);
	}
    /**
     * Walks the reports from last to first and makes the report before the removed one current.
     * Example: with A, B, C, removing B makes A current. Removing the first report A makes the
     * following report B current, and removing the only report sets the id to an empty string.
     * previousReport trails reportToSet by one step, so it can become the neighbour on either
     * side.
     */
    public JetRptReport removeReport(String name) {
    	JetRptReport rpt=null;
    	Vector rs=  getReports().getChildren();
    	// get the name of the previous report of the removed one.
    	String reportToSet = "";
    	String previousReport = "";
    	boolean gotReportToSet = false;
    	for(int i=rs.size()-1;i>=0;i--){
    		previousReport = reportToSet;
    		JetRptReport r = (JetRptReport)rs.elementAt(i);
    		reportToSet = r.getInstName();
    		// The iteration after the removal reaches the earlier neighbour and stops there.
    		if(gotReportToSet){    		
    			previousReport = reportToSet;
    			break;
    		}
	  			
    		if(reportToSet.compareTo(name)==0){
    			rpt = (JetRptReport)ObjectLogicFactory.getBasicComponentLogic().remove(r);
    			gotReportToSet = true;
    		}
    	}
    	setCurReportId(previousReport);
    	return rpt;
	}
    private String curViewNameOf(String rptName){
		return getReport(rptName).getCurViewName();
	}
    
    public void addBoundleUniverse(JetUUniverse universe){}
    
    public String getFullFileName() {
		return fullFileName;
	}

	public void setFullFileName(String fullFileName) {
		this.fullFileName = fullFileName;
	}
    
	/**
	 * A blank report id falls back to the current report and a blank view id to that report's
	 * current view; a view that is found gets this set's universe path and a back reference to
	 * this set.
	 */
	public JetRptReport getReportView(String reportId, String viewId, String universeName){
		JetRptReport ret=null;
		String rid=null,vid=null;
		if(reportId==null || (reportId.trim().length()==0)){
			rid=this.getCurReportId();
		}else{
			rid=reportId;
		}
		if(viewId==null || viewId.trim().length()==0){
			vid=this.curViewNameOf(rid);
		}else{
						vid = viewId;
		}
		ret=getReport(rid).getView(vid, universeName);
		if (ret!=null){
			ret.setResourcePath(getUniversePath());
			ret.setReportset(this);
		}
		return ret;
	}
	
	public JetRptReport getReportView(String reportId, String viewId){
		return getReportView(reportId, viewId, null);
	}
	
	protected String getUniversePath(){
	    String ret=null;
	    if (getUniverse()!=null){
		ret=getUniverse().getFilePath();
	    }
	    return ret;
	}
	
	// Register keys for invading detecting.
	public boolean ie() {
		// True when the stored key differs from the key computed with the non-evaluation base.
		int[] keys = computeKeys(false);
		if(keys[0] == key.get())
			return false;
		else
		return true;
	}
	
	/**
	 * True when the stored restrict value differs from the value derived from the environment uid.
	 */
	public boolean ir() {
		int[] keys = computeKeys(false);
		if(keys[1] == restrict.get())
			return false;
		else
			return true;
	}
	/**
	 * True only when the key matches but the stored restrict value matches neither of the two
	 * computed restrict values.
	 */
	public boolean ieir(){
		int[] keys = computeKeys(false);
		if(keys[0] == key.get() &&
		   keys[1] != restrict.get() &&		   
		   keys[2] != restrict.get()
		)
			return true;
		else
			return false; 
	}

	/**
	 * Stores freshly computed keys, with the base chosen by ReportEnv.ie(), before letting each
	 * report child prepare itself for saving.
	 */
	public void beforeSave() {
		JetRptReport rpt = null;
		int[] keys = computeKeys(ReportEnv.ie()); 
		key.set(keys[0]);
		restrict.set(keys[1]);
		Vector rsVec = this.getReports().getChildren();
		for(Object obj : rsVec){
			if(obj instanceof JetRptReport){			
				rpt = ((JetRptReport)obj);			
				rpt.beforeSave();
			}
		}
	}

	/**
	 * Compute registry keys.
	 * @param isEvaluation if return with the keys of evaluation version;
	 * @return Integer array with three numbers:key ,restrict0 and restrict1.
	 */
	private final int[] computeKeys(boolean isEvaluation){
		// All sums use int arithmetic and wrap silently on overflow; an empty instance name gives
		// three zeros.
		String name=this.getInstName();
		int[] intArr = new int[3]; 
		int key = 0;
		int restrict0 = 0;
		int restrict1 = 0;
		int bs = isEvaluation ? 1234567890 : 987654321; 
		int bs3 = 237523281;
		String s2 = ReportEnv.getuid();
		String s3="acmesoft";
		
		for (int i=0;i<name.length();i++){
			// key is the sum, over the name's characters, of each character code times bs.
			key += (name.charAt(i)*bs);
			char c = name.charAt(i);
			// When getuid returns null, restrict0 stays zero.
			if(s2!=null)
				for(int j=0;j<s2.length();j++){
					// Each step feeds the running total back in, so the result depends on the
					// order of both strings' characters.
					restrict0 += ((restrict0 + c + s2.charAt(j)) * c * s2.charAt(j)) * bs3;
				}
			for (int j=0;j<s3.length();j++){
				restrict1 += ((restrict1 + c + s3.charAt(j)) * c * s3.charAt(j)) * bs3;
			}
		}
		intArr[0] = key;
		intArr[1] = restrict0;
		intArr[2] = restrict1;
		return intArr;
	}

	public synchronized int getRefCount() {
		return refCount;
	}

	/**
	 * Decrements but never below zero; memory is cleared only when the count reaches zero and the
	 * set is neither pinned nor cached.
	 */
	public synchronized void free() {
		if (refCount > 0)
			refCount--;

		if (!pinned && !cached && refCount == 0)
			clearMem();
	}

	public void setVersion(int ver) {
		version = ver;
	}

	public int getVersion() {
		return version;
	}
	public void setNamingCount(Hashtable namingCount) {
		this.namingCount = namingCount;
	}
	public Hashtable getNamingCount() {
		if(namingCount==null){
			namingCount = new Hashtable();
		}
		return namingCount;
	} 
	public void setCached(boolean on) {
		cached = on;
	}

	public synchronized void refer() {
		refCount++;
	}

	public boolean isCached() {
		return cached;
	}

	/**
	 * Breaks the links from reports back to this set and from data sets to their universe, and
	 * empties the naming table, leaving the tree structure itself in place.
	 */
	public void clearMem() {
		JRLog.trace(4, "Clear memory for report set.");
		
		namingTable.clear();

		TreeIterater ti = new TreeIterater(this, true);
		JetObject child;
		while ((child = (JetObject) ti.next()) != null) {
			if (child instanceof JetRptReport)
				((JetRptReport) child).setReportset(null);
			
			if (child instanceof JetRptDataSet)
				((JetRptDataSet) child).setCurrentUniverse(null);
		}
	}
	 public void setNamingTable(Hashtable namingTable) {
		this.namingTable = namingTable;
	}

	 public Hashtable getNamingTable() {
		return namingTable;
	}
	
	public String getInstancePrefix() {
		return "ReportSet";
	}
	
	public Hashtable getMappingNameToDMNameTable() {
		return mappingNameToDMNameTable;
	}

	public void setMappingNameToDMNameTable(Hashtable table) {
		this.mappingNameToDMNameTable = table;
	}
	
	// Keeps the editable flag on the duplicate.
	public JetObject deepDupWithoutCopyProperties(Hashtable copyHashtable,
			Hashtable revCopyHashtable, boolean withTemplate, boolean withName) {
		// The inherited duplicate does not carry the editable field, so it is copied explicitly.
		JetRptReportSet obj = (JetRptReportSet)super.deepDupWithoutCopyProperties(copyHashtable, revCopyHashtable, withTemplate, withName);
		obj.setEditableFlag(this.isEditable());
		return obj;
	}
	
	// The same as above.
	public JetObject dup(){
		JetRptReportSet obj = (JetRptReportSet)super.dup();
		obj.setEditableFlag(this.isEditable());
		return obj;
	}
		/**
		 * Maps each persisted property name to a sequential index from 0 to 17 in insertion order,
		 * so reordering these lines changes every later index.
		 */
		private static final HashMap indexMap = new HashMap(18);
		static {
			//Registry keys for invading detection.
			int i=0;
			indexMap.put("AnchorDispValue", new Integer(i++));
			indexMap.put("key", new Integer(i++));
			indexMap.put("ImportParamValues", new Integer(i++));
			indexMap.put("major", new Integer(i++));
			indexMap.put("dot3", new Integer(i++));
			indexMap.put("SortParameter", new Integer(i++));
			indexMap.put("ParaListAuto", new Integer(i++));
			indexMap.put("StyleName", new Integer(i++));
			indexMap.put("minor", new Integer(i++));
			indexMap.put("curReportId", new Integer(i++));
			indexMap.put("BuildNumber", new Integer(i++));
			indexMap.put("Template", new Integer(i++));
			indexMap.put("TOCAnchor", new Integer(i++));
			indexMap.put("tplName", new Integer(i++));
			indexMap.put("CatalogName", new Integer(i++));
			indexMap.put("DisplayName", new Integer(i++));
			indexMap.put("restrict", new Integer(i++));
			indexMap.put("description", new Integer(i++));
		}
		/**
		 * Get a hash map with indexes for all properties in this object.
		 */
		public HashMap getIndecialMap() { return indexMap; }
	
		private static final HashVector propGroupsDesc;
		static {
			propGroupsDesc = new HashVector(1);
			String groupName = null;
			groupName = "Others";
			Vector vec = new Vector(2);
			vec.add("ImportParamValues");
			vec.add("ParaListAuto");
			propGroupsDesc.put(groupName, vec);
		}
		/**
		 * Gated by the inherited bEditable flag, which is separate from the editable field set
		 * through setEditableFlag.
		 */
		public HashVector getPropGrpsDesc(){
			if (bEditable)
				return propGroupsDesc;
			else
				return null;			
		}	
		/**
		 * Each property is registered on this object under the name used in indexMap, for example
		 * universeName under CatalogName. ParaListAuto defaults to true.
		 */
		private void initProperties(){
			major = new JetNumber(this, "major");
			minor = new JetNumber(this, "minor");
			dot3 = new JetNumber(this, "dot3");
			BuildNumber = new JetNumber(this, "BuildNumber");
			description = new JetString(this, "description");
			curReportId = new JetString(this, "curReportId");
			universeName = new JetString(this, "CatalogName");
			sortParameter = new JetVector(this, "SortParameter");
			tplName = new JetString(this, "tplName");
			paraListAuto = new JetBoolean(this, "ParaListAuto",true);
			importParamValues = new JetURLCommand(this, "ImportParamValues");
			templateName = new JetTemplateProperty(this, "Template");
			key=new JetNumber(this,"key");
			restrict=new JetNumber(this,"restrict");
			}
			
}
