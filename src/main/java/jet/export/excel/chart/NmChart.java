/*
 * Walks the data-stream objects of one page, finds every chart and prepares Excel chart data for
 * it, then hands the results out as positioned entries for writing. register must run first: it
 * descends from the page into sections, bodies, tables, table rows and subreports, builds an
 * ExcelChartWriter per chart and stores either its ChartInfo or its error image under a key from
 * getKey. addChart later rebuilds the same key and wraps the stored value with its sheet number
 * and location into readyWriter, which getCurPageChartInfo drains. Group, field, template and
 * dynamic-chart steps are protected hooks that do nothing here.
 */
package jet.export.excel.chart;

import com.mirevo.util.JRLog;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.datastream.Communicator;
import jet.datastream.DSBody;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;
import jet.datastream.DSGroup;
import jet.datastream.DSPage;
import jet.datastream.DSReference;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.excel.Chart;
import jet.export.excel.ExcelChartInfo;
import jet.export.excel.ExcelToolkit;
import jet.export.excel.v7x.xlsAffix.ExcelChartWriter;
import jet.export.util.CCUtil;
import jet.report.xls.ChartInfo;
import jet.report.xls.ChartLocInfo;
import jet.report.xls.GlobalWorksheet;

public class NmChart implements Chart{ 
	
    /**
     * Set by register and used by getKey for every chart found in that walk, including nested
     * ones, instead of the index passed down the search methods.
     */
    private int registerIndex;
	/** 每个key已出现的次数. **/
	private Hashtable keyCounts = new Hashtable();

	/** 不支持的图表, value为错误图. **/
    protected Hashtable notSupportChart = new Hashtable(); 
    
	/** 支持的图表, value为ExcelChartWriter生成的ChartInfo. **/
    protected Hashtable supportChart = new Hashtable();
    
    protected Communicator commu;

    /** 用于生成图表的GlobalWorksheet. */
    private GlobalWorksheet globalWorksheet;
	
	/** 当前Group. */
	protected GroupInfo curGroup;

	/** 空Group. */
	protected GroupInfo nullGroup;
	
	/** Excel Export 调试标识量. */
	protected static int LogError = 2;
	
	/** Excel Export 调试是否允许. */
	protected static boolean isError = JRLog.isError( LogError);
	
	/** 每个Page生成之后,存储于改写List内. */
	protected List readyWriter;
	
	/** 向Excel输出模板的编码... */
	private String encode;
	
	/**
	 * Becomes true once any subreport or container child reports isSplit during a search; nothing
	 * in this class resets it.
	 */
	private boolean split = false;
	
	public NmChart(){
	}
	
	public void setCommunicator( Communicator commu){
		this.commu = commu;
	}
	
	public void setGlobWorksheet( GlobalWorksheet globalWorksheet){
		this.globalWorksheet = globalWorksheet; 
	}
	
	public void setEncode( String encode){
		this.encode = encode;
	}
	
	/**
	 * getKey advances the per-key counter, so each call uses up the next suffix; an error image is
	 * returned ahead of any supported entry under the same key.
	 */
	public Object getChartInfo(DSChartPlatform chart, int index) {
	    String key = this.getKey(chart, index);
	    if (this.notSupportChart.containsKey(key))
	        return this.notSupportChart.get(key);
	    return this.supportChart.get(key);
	}

	public void readyWrite(){
		// Restarts the suffix counters, so keys built after this repeat the suffix sequence of the
		// earlier pass; a later lookup finds an entry only when charts are visited in the same
		// order.
		this.keyCounts.clear();
	}
	
    /**
     * Only top-level objects with bit 0x200 set or of type 262177 are searched; other exportable
     * page objects are skipped.
     */
    public void register(DSPage page,int index) {
        this.registerIndex = index;
		for ( int i = 0; i < page.size(); i++) {
			// Search All over DSPage
			JRObjectResult info = this.resolveReference(page.getObject(i));
			if (!this.isExportable(info))
			    continue;
			
			int type = info.getObjectType();
            // Sections have no subreport index here, so -1 goes down to their children; bodies
            // pass their data stream's sub index instead.
            if ((type & 0x200) == 512) 
                this.searchContainer((DSSection) info,-1);
            else if (type==262177) {
                DSBody body = ((DSBody) info);
                this.searchContainer(body,body.getDataStream().getSubIndex());
            } 
		}
	}
    
    /**
     * 处理容器中的子对象.
     * @param info 要处理的容器.
     * @param subIdx index
     */
    private void searchContainer(DSContainer info,int subIdx){
        // Children may be references, so each is resolved before the export check and the type
        // dispatch.
        List children = this.identity(info.getChildren());
        int count = children.size();
        for ( int i = 0; i < count; i++) {
            JRObjectResult child = (JRObjectResult) children.get(i);
            child = this.resolveReference(child);
            if(!this.isExportable(child))
                continue;
          
            this.searchObject(child,child.getObjectType(),subIdx);
        }
    }
    
    private List identity(List obj) {
    	return obj;
    }
    
    /**
     * 添加到处理队列.
     * 
     * @param chart JRChart
     * @param type type
     * @param index ObjectIdx
     */
	private void searchObject(JRObjectResult chart,int type,int index) {
        // Types with bit 0x20 set are containers and are searched further; type 71 is a chart;
        // every other type is ignored.
        if((type & 0x20) == 32) {
            // Table Family
            switch (type) {
                case 34:
                    this.searchCrossTab((DSCrossTab)chart);         
                    break;
                case 262179:
                    this.searchNewTable((DSTableObject) chart);
                    break;
                case 45:
                    this.searchSectionObj( ((DSSubReport)chart));
                    // 需要分割输出
                    if ( ExcelToolkit.isSplit( (DSSubReport)chart)){
                        split = true;
                    }
                    break;
                default:
                    this.searchContainer((DSContainer)chart,index);
                    // 需要分割输出
                    if ( ExcelToolkit.isSplit( (DSContainer)chart)){
                        split = true;
                    }
                    break;
            }
            return;
        } if (type == 71) {
            // Simple Function ChartPlat
            DSChartPlatform plat = (DSChartPlatform) chart;
            // Key uses registerIndex, while index goes to getDyInfo; a failed writer stores its
            // error image and nothing dynamic is attempted.
            String key = this.getKey(plat, this.registerIndex);
            ExcelChartWriter chartInfo = new ExcelChartWriter(this.globalWorksheet, this.encode);
            chartInfo.createChartInfo(plat);
            if( chartInfo.isError()){
                notSupportChart.put( key, chartInfo.getErrorImage());
            } else {
            	// getDyInfo returns null in this class, so addToNeedHandleTable is only reached
            	// when a subclass supplies dynamic info.
            	DynamicChartInfo dcInfo = this.getDyInfo(plat, index, plat.getTemplateIndex());
                this.supportChart.put( key,chartInfo.getChartInfo());
                if(dcInfo!=null)
                    this.addToNeedHandleTable(key, chartInfo.getChartInfo(),dcInfo,this.getChartData(plat));
            }
        }
	}
	
	/**
	 * Hook with no body here; receives charts found outside table rows and sections that carry
	 * dynamic info.
	 */
	protected void addToNeedHandleTable(String key,ChartInfo info,DynamicChartInfo dcInfo,ChartDataInfo data){
	}
	
	protected void searchCrossTab( DSCrossTab data){ }
	
	
	/**
	 * Key is template index, x, y and index joined by '*', plus a counter suffix. Example:
	 * template 3 at (10, 20) with index 0 gives "3*10*20*0_0" on the first call since readyWrite
	 * and "3*10*20*0_1" on the second.
	 */
	protected String getKey(DSChartPlatform simple, int index) {
		String key = new StringBuffer().append( simple.getTemplateIndex()).append("*").append( simple.getX()).append("*").append( simple.getY()).append("*").append( index).toString();
		// The first sighting stores 0; each repeat increments the stored count and uses it, so
		// identical charts at one spot still get distinct keys.
		if (this.keyCounts.get(key) != null) {
		  
	        int existsNum = ( (Integer) keyCounts.get( key)).intValue();
	        existsNum ++; 
			this.keyCounts.put(key, new Integer( existsNum));
			key += new StringBuffer().append('_').append( existsNum).toString();
		} else {
			this.keyCounts.put( key, new Integer( 0));
			key += new StringBuffer().append('_').append( 0).toString(); 
		}
		return key;
	}
	
	/** 如果是DynamicChart. **/
	protected NmChart.DynamicChartInfo getDyInfo( DSChartPlatform simple, int index,int subIndex){
		// Returns null here; a non-null value makes a supported chart go to the dynamic hooks.
		return null;
	}
	
	protected ChartDataInfo getChartData(DSChartPlatform chart){
	    return null;
	}
    
	protected void searchNewTable(DSTableObject data) {
	    
		// Sub index of the table is passed to every row and object below it.
		int subIndex = data.getSubIdx();
		List temp = data.getChildren();
	    int count = temp.size();
	    // An empty table returns before its template hook runs.
	    if(count==0)
	        return;
	    
	    // Template hook runs once per non-empty table, before any child is handled.
	    this.handleTableTemplate(data);                
		for ( int i = 0; i < count; i ++) {
			//TableOrder
			JRObjectResult info = (JRObjectResult) temp.get( i);
			int type = info.getObjectType();
			
			// Group markers are checked before the export check, so they update the group state
			// even when not exportable. With the base isGpBegin every group-type child takes the
			// begin branch.
			if (this.isGroupType(type)) {
		        if(this.isGpBegin( type, info))
		            this.putToGroups((DSGroup) info);
		        else {
		            if(this.isGpEnd(type,info))
		                this.popGroups();
		        }
			} else {
			    if(!this.isExportable(info))
		            continue;
			    
	            // Row types choose the target group and whether charts get dynamic info: 16777217
	            // uses curGroup without it, 16777220 and 16777221 use nullGroup with it, any other
	            // row uses curGroup with it.
	            if((type&0x1000000)==0x1000000) {
	                switch(type) {
	                case 16777217:
	                    //DSTableRow,Current Group
	                    this.addTableRowToCurGroup((DSTableRow)info,subIndex);
	                    break;
	                case 16777220://DSTableRow
	                case 16777221://DSTableRow
	                    this.addTableRowToNullGroup((DSTableRow)info,subIndex);
	                    break; 
	                default:
	                    this.addTableRowAll((DSTableRow)info,subIndex);
	                    break;
	                }
	            } else {
	                // Non-row children such as nested tables or charts go back through
	                // searchObject with the table's sub index.
	                this.searchObject(info,type,subIndex);
	            }
			 }
		}
	}
	
	private void addTableRowAll(DSTableRow info,int index) {
        this.searchTableRow(info,this.curGroup,true,index);
	}
	
	/** 添加到当前MaxGroup. **/
	private void addTableRowToCurGroup( DSTableRow info,int index) {
        this.searchTableRow(info,this.curGroup,false,index);
	}
	
	/** 添加到NullGroup. **/
	private void addTableRowToNullGroup( DSTableRow info,int index) {
        this.searchTableRow(info,this.nullGroup,true,index);
	}
	
	/**
	 * Every child of the row is cast to DSTableCell. Fields go to the group hook, charts to
	 * handleChart, and anything else is walked again through searchObject. create decides whether a chart
	 * gets dynamic info.
	 */
	private void searchTableRow(DSTableRow info,GroupInfo sp,boolean create,int index) {
	    // Unlike sections, row and cell children are not passed through resolveReference before
	    // their type is read.
	    List children = info.getChildren();
	    if(children.size()==0)
	        return;
	    
	    for ( int i = 0; i < children.size(); i++) {
	        Object o = children.get(i);
	        // A row child that is not a DSTableCell throws ClassCastException here.
	        DSTableCell cell = (DSTableCell) o;
	        if(!this.isExportable(cell))
		            continue;
	
	        List temp = cell.getChildren();
	        for ( int j = 0; j < temp.size(); j++) {
	            JRObjectResult cellCh = (JRObjectResult) temp.get( j);
	            if(!this.isExportable(cellCh))
	                continue;
	
	            int type = cellCh.getObjectType();
	            // Types with bit 0x100 set are fields and go to the field hook with the row's
	            // group; type 71 is a chart.
	            if ((type & 0x100) == 256) {
	                //field type
	                this.addToCurGroup((DSField)cellCh,sp,index);
	            } else if (type == 71) {
	                this.handleChart((DSChartPlatform)cellCh,create,sp,index);
	            } else {
	            	this.searchObject(cellCh,type,index);
	           }
	       }
	    }
	}
	
    /**
     * 处理子报表中的Group与Section.
     * @param data 子报表
     */
    protected void searchSectionObj( DSSubReport data) {
		   
            // Children come back resolved and with type-2564 sections reordered; null means there
            // were none.
            JRObjectResult[] child = this.sortChildren(data.getChildren());
            int count = 0;
            if(child!=null)
                count = child.length;
            if(count==0)
            	return;
            
            int index = data.getSubIdx();
        	for ( int i = 0; i < count; i ++) {
        	  // Template hook runs before each child is examined, not once per subreport.
        	  this.handleSubReportTemplate(data);
                //TableOrder
                JRObjectResult info = child[i];
                int type = info.getObjectType();
                if (this.isGroupType(type)) {
                    if(this.isGpBegin( type, info))
                        this.putToGroups((DSGroup) info);
                    else {
                        if(this.isGpEnd(type,info))
                            this.popGroups();
                    }
                } else {
                    if(!this.isExportable(info))
                        continue;
                    
                    // Only types with bit 0x200 set are handled: 519 goes to curGroup without
                    // dynamic info, 2561 to 2564 go to nullGroup with it, other sections to
                    // curGroup with it. Exportable non-section, non-group children are skipped.
                    if((type&0x200)==0x200) {
                        switch(type) {
                        case 519:
                            this.addSectionToCurGroup( (DSSection)info,index);
                            break;
                        case 2561:
                        case 2562:
                        case 2563:
                        case 2564:
                            addSectionToNullGroup((DSSection)info,index);
                            break;
                        default:
                            addSectionAll( (DSSection)info,index);
                            break;
                        }
                    } 
                }
        	}
    }

	/**
	 * Walks one section's children in the order given by order, sending fields to the field hook,
	 * charts to handleChart and everything else to searchObject.
	 */
	private void searchSection(DSSection info,GroupInfo gp,boolean isCreate,int index) {
		//field first.
		List temp = this.order(info.getChildren());
        // Fields and charts come first, so they reach the hooks before nested objects of the same
        // section.
        for ( int j = 0; j < temp.size(); j++) {
            JRObjectResult cellCh = this.resolveReference((JRObjectResult) temp.get( j));
            
            if(!this.isExportable(cellCh))
                continue;
  
            int type = cellCh.getObjectType();
            if ((type & 0x100) == 256) {
                //field type
                this.addToCurGroup((DSField)cellCh,gp,index);
            } else if (type == 71) {
                this.handleChart((DSChartPlatform)cellCh,isCreate,gp,index);
            } else {
            	this.searchObject(cellCh,type,index);
           }
       }
	}
	
	/**
	 * Resolves each child and splits it into fields and charts versus the rest, keeping relative
	 * order in both parts. Example: [T, F, C, S] becomes [F, C, T, S].
	 */
	private List order(List list) {
		List ch = new Vector( list.size());
		List tr = new Vector();
		for(int i=0; i<list.size(); i++){
			JRObjectResult info = this.resolveReference((JRObjectResult) list.get(i));
			int type = info.getObjectType();
			if ((type & 0x100) == 256 || type == 71) {
				ch.add(info);
			}
			else
				tr.add(info);
 		}
		// Appending the rest after fields and charts is what gives order its field-first result.
		ch.addAll(tr);
	   	return ch;
	}
	
	/**
	 * Registers a chart found in a row or section; isCreate decides whether dynamic info is
	 * requested here, and gp is the group handed to the dynamic hook.
	 */
	private void handleChart(DSChartPlatform cellCh,boolean isCreate,GroupInfo gp,int index) {
	    // Key uses registerIndex, not index; index only reaches getDyInfo.
	    String key = this.getKey(cellCh, this.registerIndex);
	    ExcelChartWriter chartInfo = this.createWriter(cellCh);
	    if(chartInfo.isError()){ //未开发Excelation图表
	        this.notSupportChart.put(key,chartInfo.getErrorImage());
	    } else {
	        this.supportChart.put(key,chartInfo.getChartInfo());
	        //Table temp Chart,Other ChartInfo performer in addToCurGroup.
	        if(isCreate) {
	            // Passes the template index as the sub index argument, as searchObject does.
	            DynamicChartInfo dcInfo = this.getDyInfo(cellCh ,index,cellCh.getTemplateIndex());
	            if(dcInfo!=null)
	                this.addToCurGroup(key,chartInfo.getChartInfo(),dcInfo,gp,this.getChartData(cellCh));
	        }
	    }
	}

	private void addSectionToNullGroup(DSSection info,int index) {
        this.searchSection(info,this.nullGroup,true,index);
	}
	
	/** 添加到当前MaxGroup. **/
	protected void addToCurGroup( String key,ChartInfo chart,DynamicChartInfo dcInfo,NmChart.GroupInfo gp,ChartDataInfo data) {
	}
	
	/**
	 * Builds a writer for one chart; callers check isError before reading its chart info or error
	 * image.
	 */
	private ExcelChartWriter createWriter(DSChartPlatform obj){
	    ExcelChartWriter chartInfo = new ExcelChartWriter(this.globalWorksheet,this.encode);
        chartInfo.createChartInfo(obj);
        return chartInfo;
	}
	
	protected void addToCurGroup(DSField field,GroupInfo gp,int index) {
	}
	
	private void addSectionToCurGroup(DSSection section,int index) {
	    this.searchSection(section,this.curGroup, false,index);
	}
	
	private void addSectionAll(DSSection section,int index) {
	    this.searchSection(section,this.curGroup,true,index);
	}
	
	protected void putToGroups( DSGroup data){
	}
	
    protected void popGroups(){
    }
    
    /**
     * 解析引用后返回子对象, 类型为2564的Section按相反顺序放回它们原来的位置.
     * @param data 子对象
     * @return 排序后的子对象, 如果为空则为null
     */
    private JRObjectResult[] sortChildren(List data){
        // Type 2564 children are gathered and written back in reverse order into the slots they
        // held. Other children keep their index. Example: [A, S1, S2, B] becomes [A, S2, S1, B].
        int size = data.size();
        // An empty list yields null, which searchSectionObj treats as no children.
        if(size==0)
            return null;
        
        JRObjectResult[] child = new JRObjectResult[size];
        boolean isAll = false;
    
        if(isAll) {
            for (int i=0;i<size;i++)
                child[i] = this.resolveReference((JRObjectResult)data.get(i));
            return child;
        }		    
        
        // Collects the type-2564 children in order; beginIdx is the slot of the first one, where
        // refilling starts.
        Vector gps = new Vector();
        int beginIdx = -1;
        for (int i=0;i<size;i++) {
            JRObjectResult info = this.resolveReference((JRObjectResult)data.get(i));
            int type = info.getObjectType();
            
            // Every other child keeps its own slot, leaving the 2564 slots null.
            if (type == 2564) { 
                if(beginIdx==-1)
                    beginIdx = i;
                
                gps.add(info);
            } else {
                child[i] = info;
            }
        }
        
        for (int i = gps.size() - 1; i >= 0; i --) {
            while (child[beginIdx] != null) beginIdx++;
            // Walks gps from last to first, each time skipping filled slots to the next null one.
            // Example: slots 1 and 2 held S1 and S2, so S2 goes to 1 and S1 to 2.
            child[beginIdx] = (JRObjectResult) gps.get(i);
            beginIdx++;
        }
        return child;
    }

    private void handleSubReportTemplate(DSSubReport data){
      DSTemplatible temp = this.getTemplate(data);
      this.handleSceneOb(temp);
    }

    /** table */
    private void handleTableTemplate(DSTableObject data){
      DSTemplatible temp = this.getTemplate(data);
      this.handleSceneOb(temp);
    }
    
    protected void handleSceneOb(DSTemplatible temp){
        
    }
    
    private DSTemplatible getTemplate(DSSubReport info){
      return info.getTemplate();
    }
    
    private DSTemplatible getTemplate(DSTableObject info){
        return info.getTemplate();
    }
    
    /** 
     * 是否存在DynamicChart.
     */
    public boolean hasDynamicChart(){
        return false;
    }

    /** 
     * 标识src是否与Dynamic Chart有绑定关系. 
     */
    public boolean hasChartBindTo(JRObjectResult src){
        return false;
    }
  
    /** 解析引用, 直到不是引用或引用的是图表. */
    private JRObjectResult resolveReference(JRObjectResult obj){
        JRObjectResult jr = obj;
        int objectType = jr.getObjectType();
        // Follows chains of references of type 8192 until a non-reference is reached. A reference
        // whose target is a DSChartPlatform is returned as the reference itself, not the chart.
        if (objectType == 8192) {
            while (objectType == 8192 && !(((DSReference) jr).getRefData() instanceof DSChartPlatform)) {
                jr = ( (DSReference) jr).getRefData();
                objectType = jr.getObjectType();
            } 
       }
       return jr;
    }
    
    /**
     * Non-visible results are never exportable. For visible ones a null ExportToXLS setting means
     * exportable regardless of size or the Invisible property; otherwise the object must be
     * visible, set to export and pass the size test.
     */
    private final boolean isExportable(JRObjectResult child) {
        boolean exportable = false;
        boolean width = true;
        int objectType = child.getObjectType(); 
         
        if (child instanceof JRVisiableResult) {  
            switch (objectType) {
                case 33:
                case 37:
                case 45: 
                    // Types 33, 37 and 45 are cast to DSSubReport; an errored one is rejected at
                    // once and, when error logging is on, logged.
                    if(((DSSubReport)child).isError()){ 
                        if ( isError)
                            JRLog.error( LogError, 2402206);
                        return false; 
                    }
                    break;
                default:
                    break;
            }  
      
            // Both width and height must be positive; type 262178 passes even with a zero size.
            width = ((JRVisiableResult)child).getWidth() > 0 && ((JRVisiableResult) child).getHeight() > 0;  
    	    if ( !width){   
                if ( objectType == 262178)
                    width = true;
      
                if ( !width && isError){
                    JRLog.error( LogError, 2402204, String.valueOf( ((JRVisiableResult)child).getObjectType()));
                    JRLog.error( LogError, 2402205, new StringBuffer().append(((JRVisiableResult)child).getWidth()).append("*").append( ((JRVisiableResult)child).getHeight()).toString());
                }
            }
      
            boolean invisible = isInvisible( child);
            Boolean exportToXLS = getExportToXLS( child);
            if ( exportToXLS == null)
                exportable = true;
            else
                exportable = !invisible && exportToXLS.booleanValue() && width; 
        }
	    return exportable;
	}
	
    private boolean isInvisible(JRObjectResult child){
        return CCUtil.getBooleanPropertyByName(child,"Invisible");
    }
    
    private Boolean getExportToXLS(JRObjectResult child){
        return CCUtil.getExportToXLS(child);
    }
    
    /**
     * Default treats any group type as a begin marker; protected so the begin/end split can
     * differ.
     */
    protected boolean isGpBegin(int type,JRObjectResult info){
        return this.isGroupType(type);
    }

    private boolean isGroupType(int type){
        // All three bits 0x20, 0x08 and 0x04 must be set. Example: 44 (0x2C) passes, 34 (0x22)
        // fails.
        return (type & 0x2c) == 0x2C;
    }
    
    protected boolean isGpEnd(int type,JRObjectResult info){
        return this.isGroupType(type);
    }

    /**
     * a table sp/name 含义.
     */
    class GroupInfo {
        private String name;
        private String sp;

        /**
         * 最后Name,最后Sp
         * @param name  name..
         * @param sp    sp..
         */
        GroupInfo(String name,String sp){
            // Name and sp are stored upper-cased; a null argument leaves the field null.
            if(name!=null)
                this.name = name.toUpperCase();
            if(sp!=null)
                this.sp = sp.toUpperCase();
        }
        
        public String getName(){
            return this.name;
        }
        public String getSp(){
            return this.sp;
        }
    }
    
    /** 
     * 将需要带数据的Chart岔开处理... 
     */
    class DynamicChartInfo{
        /**
         * Series, category and bind key identify the data a dynamic chart needs; y1 and y2 hold
         * value lists, and isDetail says none were set.
         */
        String seriesName;
        String category;
        String bindKey;
        boolean isDetail;
        String[] y1SeriesValue;
        String[] y2SeriesValue;
        List y1;
        List y2;      
        
        DSTemplatible chartTemplatible;
        
        private boolean catSpFun;
        private boolean serSpFun;

        DynamicChartInfo(){
          // Starts as detail; setY1 or setY2 switch it off.
          isDetail = true;
        }
        
        public String toString(){
            return new StringBuffer().append("Ser(").append(this.seriesName).append(")Cat(").append(this.category).append(")bind(").append(this.bindKey).append(")isDetail(").append(this.isDetail).append(")templatible(").append(this.chartTemplatible).append(")").toString();
        }
        
        public boolean needDynamic(){
            return true;
        }
        
        public boolean hasCatSpFun(){
            return this.catSpFun;
        }
 
        public boolean hasSerSpFun(){
            return this.serSpFun;
        }
        
        public void setChartTemplatible( DSTemplatible templatible){
            this.chartTemplatible = templatible;
        }
        
        public void setBindKey(String bindKey){
            this.bindKey = bindKey;
        }

        /** 
         * @param seriesName 当前模板SeriesField对应的名称. 
         * @param gpName 所属于Group Name(如果无则为null). 
         **/
        public void setSeriesName( String seriesName,String gpName){
            // Series name is upper-cased; a non-empty group name is appended after a space and
            // marks serSpFun. Example: ("sales", "g1") gives "SALES G1".
            if ( seriesName != null)
                this.seriesName = seriesName.toUpperCase();
            else
                this.seriesName = null;
            
            if ( gpName != null && gpName.length() != 0 ){ //有Group信息
                this.seriesName = new StringBuffer().append(this.seriesName).append(" ").append(gpName.toUpperCase()).toString();
                this.serSpFun = true; 
            }
        }
        
        /** 
         * @param category 当前模板Catory对应的名称. 
         * @param gpName 所属于Group Name(如果无则为null). 
         **/
        public void setCategory( String category,String gpName){
            if (category != null)
                this.category = category.toUpperCase();
            else 
                this.category = null;
            
            // Same rule as setSeriesName: a non-empty group name is appended after a space and
            // marks catSpFun.
            if (gpName != null && gpName.length() != 0 ){
                this.category = new StringBuffer().append(this.category).append(" ").append(gpName.toUpperCase()).toString();
                this.catSpFun = true;
            }   
        }
        
        public void setY1(List y1){
            // Any axis value list makes the chart non-detail, even an empty or null list.
            this.isDetail = false;
            this.y1 = y1;
        }

        public void setY2(List y2){
            this.isDetail = false;
            this.y2 = y2;
        }

        public void setY1SeriesValue( String[] y1SeriesValue){
            this.y1SeriesValue = y1SeriesValue;
        }
        
        public void setY2SeriesValue( String[] y2SeriesValue){
            this.y2SeriesValue = y2SeriesValue;
        }
    }

	/**
	 * 每个field出现.<br>
	 * 其中subIdx为subReport idx,objIdx为当前onject在DSSection中对应的idx.
	 */
    public void addField(DSField field, String groupSpecialName, int subIdx, int objIdx, DSTemplatible tableTemplatible, DSGroup next, int groupIdx) {
    }

	/** 
	 * @param info DSGroup
	 * @param ts   DSTemplatible
	 **/
    public void handleGroup(DSGroup info, DSTemplatible ts) {
    }
	
	/**
	 * @param simple DSChartPlatform.<br>
	 * @param size Location infomation in Excel.<br> 
	 * @param sheetNum Chart in Excel Sheet Num.
	 * @param subId subreportIdx,if mainReport idx 0.<br> 
	 */
	public void addChart( DSChartPlatform simple, ChartLocInfo size, short sheetNum, String sheetName, int rowId, int subId){
	    // rowId takes the place of registerIndex in the key, so the lookup matches only when the
	    // suffix counters line up with the register pass; an error image wins over a supported
	    // entry, and a missing key is only logged.
	    String key = this.getKey(simple,rowId);
	    if(this.notSupportChart.containsKey(key))
	        this.addToReadyWriter(new XlsChart(sheetNum,(Image)this.notSupportChart.get(key),size)); //Make ErrorImg
		else if( this.supportChart.containsKey(key)) 
		    this.addToReadyWriter(new XlsChart(sheetNum,(ChartInfo)this.supportChart.get(key),size));
	    else
	        JRLog.error(LogError,new StringBuffer().append("This is chart(").append(simple).append(") is missing").toString());
	}

	protected void addToReadyWriter(ExcelChartInfo chart){
        // Null entries are dropped; the list is created on the first add.
        if(chart!=null){
            if(this.readyWriter==null)
                this.readyWriter = new ArrayList();
            this.readyWriter.add(chart);
        }
	}
	
	/**
	 * Pairs a chart result with its sheet and location; imageFlag tells readers whether image or
	 * chartInfo holds the value.
	 */
	private class XlsChart implements ExcelChartInfo{
	    private short sheetNum;
	    private ChartInfo chartInfo;
	    private boolean imageFlag = false;  
	    private Image image;
	    private ChartLocInfo locInfo;
	    
	    XlsChart(short sheetNum,ChartInfo info,ChartLocInfo locInfo){
	        this.sheetNum = sheetNum;
	        this.locInfo = locInfo;
	        this.chartInfo = info;
	    }
	    
        /**
         * Used for charts whose writer failed; chartInfo stays null.
         */
        XlsChart(short sheetNum,Image info,ChartLocInfo locInfo){
            this.sheetNum = sheetNum;
            this.locInfo = locInfo;
            this.image = info;
            this.imageFlag = true;
        }
        
        public short getSheetNum() {
            return this.sheetNum;
        }

        public boolean isImage() {
            return this.imageFlag;
        }

        public ChartInfo getChartInfo() {
            return this.chartInfo;
        }

        public Image getImage() {
            return this.image;
        }

        public ChartLocInfo getLocInfo() {
            return this.locInfo;
        }
        
	}
	
	public List getCurPageChartInfo() {
		// Returns a copy of the collected entries and clears readyWriter, so a second call returns
		// null until addChart adds more.
		if ( this.readyWriter != null){
			List top  = new ArrayList( readyWriter.size());
			for ( int i = 0; i < readyWriter.size(); i++)
				top.add( readyWriter.get( i));
			this.readyWriter = null;
			return top;
		} else {
	     	return null;
	    }
	}

	/**
	 * Delegates to getCurPageChartInfo, so it also drains the pending entries.
	 */
	public List getAllChartInfo() {
		return this.getCurPageChartInfo();
	}
    
    /**
     * Reports whether any searched subreport or container asked to be split.
     */
    public boolean beSplit() {
    	return split;
    }
    

}
