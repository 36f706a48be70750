/*
 * Holds the position of a run over several datasets and reports: the dataset names with the index
 * of the current one, the report names with an array of view-name vectors, the current report and
 * view, and optionally an action flag with its op code and parameters. Link state is attached
 * afterwards through setLinkRecordInfo and setLinkReportInfo. free drops those link references
 * when the caller calls it.
 */
package jet.rptservice.design;

import java.util.Hashtable;
import java.util.Vector;

import jet.report.JetLink;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.design.ActionWithValueInfo;
import jet.rptservice.api.design.LinkRecordInfo;

public class BreakPoint
{
   private String[] dataSetNames;
   private int currentDataSetNameIndx;
   private String[] rptNames;
   private Vector[] viewNames;
   private String reportName;
   private String viewName;
   private String rptSetId;
   private boolean doAction = false;
   private Hashtable htParams = null;
   private int opCode;

   /**
    * Leaves doAction false, htParams null and opCode 0, so isDoAction reports that no action is
    * recorded.
    */
   public BreakPoint(String[] dataSetNames, int currentDataSetNameIndx, 
                     String[] rptNames, Vector[] viewNames, String reportName, String viewName)
   {
      // Arrays and vectors are kept by reference, not copied, so later changes by the caller show
      // through the getters.
      this.dataSetNames = dataSetNames;
      this.currentDataSetNameIndx = currentDataSetNameIndx;      
      this.rptNames = rptNames;
      this.viewNames = viewNames;
      this.reportName = reportName;
      this.viewName = viewName;
   }
   
   public BreakPoint(String[] dataSetNames, int currentDataSetNameIndx, 
                     String[] rptNames, Vector[] viewNames, String reportName, String viewName, 
                     boolean doAction, Hashtable htParams, int opCode)
   {
      this.dataSetNames = dataSetNames;
      this.currentDataSetNameIndx = currentDataSetNameIndx;      
      this.rptNames = rptNames;
      this.viewNames = viewNames;
      this.reportName = reportName;
      this.viewName = viewName;
      this.doAction = doAction;
      this.htParams = htParams;
      this.opCode = opCode;
   }

   /**
    * Neither constructor sets rptSetId, so it stays null until setRptSetId is called.
    */
   public String getRptSetId()
   {
      return rptSetId;
   }

   public void setRptSetId(String rptSetId)
   {
      this.rptSetId = rptSetId;
   }
   
   public int getCurrentDataSetNameIndx()
   {
      return this.currentDataSetNameIndx;
   }  
   
   public String[] getDataSetNames()
   {
      return this.dataSetNames;
   }  
   
   public String getReportName()
   {
      return this.reportName;
   } 
   
   public String getViewName()
   {
      return this.viewName;
   }
   
   public String[] getRptNames()
   {
      return this.rptNames;
   }
   
   public Vector[] getViewNames()
   {
      return this.viewNames;
   }   
   
   private LinkRecordInfo linkRecordInfo;
   public void setLinkRecordInfo(LinkRecordInfo linkRecordInfo)
   {
      this.linkRecordInfo = linkRecordInfo;
   }
   public LinkRecordInfo getLinkRecordInfo()
   {
      return this.linkRecordInfo;
   }
   
   /**
    * Groups the four link references so that they are set together and cleared together by free.
    */
   private class LinkReportInfo
   {
      private JetLink link;
      private Vector compNames;
      private ActionWithValueInfo linkValueInfo;
      private JReportEngine viewEngine;
      
      private LinkReportInfo(JetLink link, Vector compNames, ActionWithValueInfo linkValueInfo, JReportEngine viewEngine)
      {
         this.link = link;
         this.compNames = compNames;
         this.linkValueInfo = linkValueInfo;
         this.viewEngine = viewEngine;
      }
   }
   private LinkReportInfo linkReportInfo;
   /**
    * Each call replaces any earlier link info with a new holder.
    */
   public void setLinkReportInfo(JetLink link, Vector compNames, ActionWithValueInfo linkValueInfo, JReportEngine viewEngine)
   {
      this.linkReportInfo = new LinkReportInfo(link, compNames, linkValueInfo, viewEngine);
   }
   /**
    * These four getters return null until setLinkReportInfo is called and again after free.
    */
   public JetLink getJetLink()
   {
      return this.linkReportInfo == null ? null : this.linkReportInfo.link;
   }
   public Vector getCompNames()
   {
      return this.linkReportInfo == null ? null : this.linkReportInfo.compNames;
   }
   public ActionWithValueInfo getLinkValueInfo()
   {
      return this.linkReportInfo == null ? null : this.linkReportInfo.linkValueInfo;
   }
   public JReportEngine getViewEngine()
   {
      return this.linkReportInfo == null ? null : this.linkReportInfo.viewEngine;
   }   

   public boolean isDoAction()
   {
      return this.doAction;
   }
   
   public Hashtable getHtParams()
   {
      return this.htParams;
   } 
   
   public int getOpCode()
   {
      return this.opCode;
   }      
   
   //releases the link references held by this break point
   public void free()
   {
      // Clears each inner reference as well as the holder itself, after which every link getter
      // returns null; a second call does nothing more because of the null check.
      this.linkRecordInfo = null;
      if(this.linkReportInfo != null)
      {
         this.linkReportInfo.link = null;
         this.linkReportInfo.compNames = null;
         this.linkReportInfo.linkValueInfo = null;
         this.linkReportInfo.viewEngine = null;
         this.linkReportInfo = null;
      }
   }   
}
