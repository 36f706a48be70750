/*
 * Works out, from an action's op code and its property table, which business column names the
 * action adds to or reads from a component's data, the mapping names for the added ones, and the
 * dataset behind that component. The three public getters share one lazily built ActionContext.
 * The first call runs genActionContext, which switches on the op code and fills name lists through
 * Tools.addDistinct and the private add and addDistinct helpers. It then resolves the dataset from
 * the report and maps added names through the universe in append, and later calls reuse the cached
 * context.
 */
package jet.rptservice.design;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.resourceLogic.ResourceTool;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.JetUUniverse;

public class ActionParser
{
   /**
    * Source of the op code and the property table read by genActionContext.
    */
   private ActionParameter parameter; //the action parameter
   /**
    * Built on first use by any getter and then reused; it stays null for an op code the switch
    * does not handle, so each getter call then parses again and returns null.
    */
   private ActionContext actionContext = null; //dynamical info  
   /**
    * Left null by the one-argument constructor and passed as is to the mapping-name lookup in
    * append.
    */
   private JetUUniverse universe;   
   /**
    * Left null by the one-argument constructor, which then yields no dataset; op codes 64, 74 and
    * 76 call report.nameToObject directly and need it set.
    */
   private JetRptReport report;

   /**
    * constructed method
    * @param parameter the ActionParameter
    */   
   public ActionParser(ActionParameter parameter)
   {        
      this.parameter = parameter;
   }
   
   /**
    * constructed method   
    */
   public ActionParser(ActionParameter parameter, JetUUniverse universe, JetRptReport report)
   {
      this(parameter);
      this.universe = universe;
      this.report = report;
   }   
   
   /**
    * @param isMappingName The name type you want, the mapping name or blColumnName
    * @return String[]: the names that will be added to virtual dataset at server side
    */
   public String[] getAddedResourceNames(boolean isMappingName)
   {
      JRLog.trace(6, "ActionParser.getAddedResourceNames()..., isMappingName: " + isMappingName);
      
      if(actionContext == null)
      {
         genActionContext();
      }         
      
      if(actionContext == null)
      {
         JRLog.trace(6, "End of ActionParser.getAddedResourceNames(), don't generate ActionContext, return: null.");      
         return null;
      }
      
      // True returns the names append translated through the universe, false the raw business
      // column names; once a context exists both arrays are non-null, though either may be empty.
      String[] rst = isMappingName ?  actionContext.addedMappingNames : actionContext.addedBlNames; 
      JRLog.trace(6, "End of ActionParser.getAddedResourceNames(), return: " + Tools.toString(rst));
      return rst;      
   }
      
   /**
    * @return the blColumnName that accessed
    */
   public String[] getAccessBlName()
   {
      JRLog.trace(6, "ActionParser.getAccessBlName()...");
      
      if(this.actionContext == null)
      {
         genActionContext();
      }
      String[] rst = actionContext == null ? null : actionContext.accessBlNames;
      JRLog.trace(6, "End of ActionParser.getAccessBlName(), return: " + Tools.toString(rst));
      
      return rst;
   }   
   
   /**
    * @return the DataSet that inductive, return null if no inductive dataset
    */
   public DataSet getInductiveDataSet()
   {
      JRLog.trace(6, "ActionParser.getInductiveDataSet()...");
      
      if(actionContext == null)
      {
         genActionContext();
      }      
      // Non-null only when a report was supplied and ReportTools.getDataSet found a dataset for
      // the named component.
      DataSet rst = actionContext == null ? null : actionContext.inductiveDataSet;
      JRLog.trace(6, "End of ActionParser.getInductiveDataSet(), return: " + rst);            
            
      return rst;
   }            
      
   /**
    * generate server side revelant info   
    */
   private void genActionContext()
   {
      JRLog.trace(6, "ActionParser.genActionContext()...");
      
      //the virtual dataSet, PS:
      //1 the mappingNames may not have some blColumnNames that included in addedBlNames, for example: optional column
      //2 one of the blColumnName may not in dataset if the dataSource is the storage that get data from another dataSetName
      ArrayList addedMappingNames = new ArrayList(); 
      ArrayList addedBlNames = new ArrayList();
      
      ArrayList accessBlNames = new ArrayList();
   
      // Each op code reads its own keys from this table; a missing key gives null, and a value of
      // another type throws ClassCastException at the cast.
      Hashtable ht = this.parameter.getProperties();
      String compName = null; //the component name that related with this action
      String[] measureNames = null; //this will change dataset of compName 
      String[] dimensionNames = null; //this will change dataset of compName 
      String groupName = null;          
      String[] fieldNames = null;               
      String drillDestination = null; //drill operation
            
      // Some cases add names to both lists, some only to addedBlNames, some only to accessBlNames,
      // and 61 to 63 record a component but add no names; any other code returns before a context
      // is created.
      switch(parameter.getOp())        
      {
          case 24:                             
              compName  = (String)ht.get("comp_name");                            
              measureNames   = (String[])ht.get("measure_name");
              
              Tools.addDistinct(addedBlNames, measureNames);  
              Tools.addDistinct(accessBlNames, measureNames); 
           
              break;    
              
          case 25:                             
              compName  = (String)ht.get("comp_name");                            
              dimensionNames    = (String[])ht.get("dimension_names");
              
              Tools.addDistinct(addedBlNames, dimensionNames);
              Tools.addDistinct(accessBlNames, dimensionNames);              
                          
              break;               
              
          // Only the group name is added, and the access list is left unchanged for these codes.
          case 26:
          case 27:
               compName  = (String)ht.get("comp_name");                            
               groupName = (String)ht.get("group_name");         
               
               Tools.addDistinct(addedBlNames, new String[]{groupName});                   
              
               break;  
               
           // Drill cases 31 to 39 all add only drill_destination; 31 to 33 take the component from
           // comp_name while 34 to 39 take it from drill_source.
           case 31:
           case 32:
           case 33:
               compName  = (String)ht.get("comp_name");                            
               drillDestination = (String)ht.get("drill_destination");    
               
               Tools.addDistinct(addedBlNames, new String[]{drillDestination});
                  
               break;       
               
           case 34:
           case 35:
           case 36:
               compName  = (String)ht.get("drill_source");                            
               drillDestination = (String)ht.get("drill_destination");                                 
              
               Tools.addDistinct(addedBlNames, new String[]{drillDestination});
               
               break;
               
           case 37:
           case 38:
           case 39:
               compName  = (String)ht.get("drill_source");                            
               drillDestination = (String)ht.get("drill_destination");                                 
               
               Tools.addDistinct(addedBlNames, new String[]{drillDestination});
               
               break;
               
           // The measure or dimension names read in cases 61 and 62 go into no list, so for 61 to
           // 63 only the component's dataset is resolved.
           case 61:                             
               compName  = (String)ht.get("comp_name");                            
               measureNames = (String[])ht.get("measure_name");
               
               break;        
               
           case 62:                             
               compName  = (String)ht.get("comp_name");                            
               dimensionNames = (String[])ht.get("dimension_names");    
               
               break;                         
               
           case 63:
               compName  = (String)ht.get("comp_name");
               
               break;
               
           // if_remove_children defaults to false when absent; when true, each direct child that
           // is a JetRptDBField adds its upper-cased business column name to accessBlNames. The
           // component must exist in the report, because getChildren is called on it without a
           // null check.
           case 64:                          
               compName  = (String)ht.get("comp_name");
               
               if( Tools.parseBoolean((String)ht.get("if_remove_children"), false))
               {                   
                   JetRptObject comp = (JetRptObject)report.nameToObject(compName);
                   Vector children = comp.getChildren();
                   for(int i=0; i<children.size(); i++)
                   {
                       Object child = children.elementAt(i);                       
                       if(child instanceof JetRptDBField)
                       {
                           JetRptDBField field = (JetRptDBField)child;
                           addDistinct(field, null, new List[]{accessBlNames});
                       }
                   }                 
               }
               
               break;                   
               
           case 73:
           case 75:
               compName  = (String)ht.get("comp_name");                            
               fieldNames = (String[])ht.get("field_names");               
               
               Tools.addDistinct(addedBlNames, fieldNames);
               Tools.addDistinct(accessBlNames, fieldNames);
                              
               break;       
               
           case 74:                           
               compName  = (String)ht.get("comp_name");                            
               fieldNames = (String[])ht.get("field_names");
               
               // Each named field is looked up in the report, and anything that is not a
               // JetRptDBField, including null, is skipped; a null field_names array throws here.
               for(int i=0; i<fieldNames.length; i++)
               {
                   JetRptField field = (JetRptField)report.nameToObject(fieldNames[i]);                   
                   if(field instanceof JetRptDBField)
                   {
                       addDistinct((JetRptDBField)field, null, new List[]{accessBlNames});
                   }
               }                                 
               
               break;
               
           // Here comp_name is a table, and add collects the business column names of the DB
           // fields under the cells of the column at column_index.
           case 76:
               
               compName = (String)ht.get("comp_name");                   
               add(accessBlNames, compName, ht);
                              
               break;                       
               
           default:
               return;
      }
            
      // removeAll with a one-element collection holding null strips every null entry from all
      // three lists, so no null reaches the arrays built below.
      Collection c = new ArrayList();
      c.add(null);
      addedMappingNames.removeAll(c);      
      addedBlNames.removeAll(c);  
      accessBlNames.removeAll(c);
      
      actionContext = new ActionContext();
      // A parser built without a report has no component to look up, so it has no dataset.
      DataSet ds = report == null ? null : ReportTools.getDataSet((JetRptObject)report.nameToObject(compName));
      
      if(ds != null)
      {
         actionContext.inductiveDataSet = ds;           
      }
      
      // Mapping names are derived only when business names were added and a dataset is known;
      // otherwise addedMappingNames stays empty.
      if(!addedMappingNames.isEmpty() || !addedBlNames.isEmpty())
      {     
         if(addedMappingNames == null) 
         {
            addedMappingNames = new ArrayList();
         }
         
         if(addedBlNames != null && !addedBlNames.isEmpty())
         {           
            if(ds != null)   //不能为空
            {
               // The dataset's data source and query names scope the universe lookup done in
               // append.
               append(addedMappingNames, addedBlNames, ds.getDataSourceName(), ds.getQueryName());
            }
         }  
      }
   
      // Lists become arrays in their current order; all three lists are non-null at this point, so
      // the getters receive possibly empty arrays rather than null.
      actionContext.addedMappingNames = addedMappingNames == null ? null : (String[])addedMappingNames.toArray(new String[addedMappingNames.size()]);        
      actionContext.addedBlNames = addedBlNames == null ? null : (String[])addedBlNames.toArray(new String[addedBlNames.size()]);                       
      actionContext.accessBlNames = accessBlNames == null ? null : (String[])accessBlNames.toArray(new String[accessBlNames.size()]);                               
      
      JRLog.trace(6, "End of ActionParser.genActionContext(), context: " + actionContext);
   }
   
   /**
    * Add column for copying field operation
    */
   private void add(List blNames, String name, Map htPrm)
   {
       // A missing or non-numeric column_index throws NumberFormatException. Names are added as
       // stored, without upper-casing, and null or already present names are skipped.
       int columnIndex = Integer.parseInt((String)htPrm.get("column_index"));         
       JetRptNewTable table = (JetRptNewTable)report.nameToObject(name);
       JetRptTableColumn column = ObjectLogicFactory.getTableLogic().getTableColumn(table, columnIndex);                
       Vector cells = ObjectLogicFactory.getTableLogic().getTableCells(column);
       for(int i=0; i<cells.size(); i++)
       {
           JetRptTableCell cell = (JetRptTableCell)cells.elementAt(i);
           Vector vDbFields = new Vector();
           ObjectLogicFactory.getBasicComponentLogic().getAllPosterityComponentByClass(cell, JetRptDBField.class, vDbFields);      
           for(int c=0; c<vDbFields.size(); c++)
           {
               JetRptDBField dbField = (JetRptDBField)vDbFields.elementAt(c);
               String blColumnName = dbField.blColumnName.get();            
               if(blColumnName != null && !blNames.contains( blColumnName)) 
               {
                   blNames.add(blColumnName);                         
               }
           }
           
       }          
   }
   
   /* Add an element to list, the element is guranteen distinct */
   private void addDistinct(JetRptDBField dbField, List[] mappingNameList, List[] blColumnNameList)
   {      
      // columnName pairs with mappingNameList and blColumnName with blColumnNameList; a null name
      // or null list array skips that pair. Each kept name is upper-cased before the contains
      // check, so a blColumnName "sales" puts "SALES" once into accessBlNames however many fields
      // carry it.
      String columnName = dbField.columnName.get();      
      String blColumnName = dbField.blColumnName.get();
     
      String[] names = new String[]{columnName, blColumnName};
      List[][] rstLists = new List[][]{mappingNameList, blColumnNameList};
      for(int n=0;n<names.length; n++) 
      { 
         if(names[n] == null || rstLists[n] == null) continue;
         names[n] = names[n].toUpperCase();
         //add        
         for(int r=0; r<rstLists[n].length; r++)
         {  
            if(!rstLists[n][r].contains(names[n]))
            {                   
               rstLists[n][r].add(names[n]);
            }
         }
      }
   }   
   
   /**
    * @param mappingNames: the list append in
    * @param blColumnNames: the source blColumnName list that need append
    * @param dataSourceName: the data source name used to look up mapping names
    * @param queryName: the query name used to look up mapping names
    * @return true if at least one mappingName added, else return false
    */
   private boolean append(List mappingNames, List blColumnNames, String dataSourceName, String queryName)
   {
      // Returns false at once for a null source list. Each business column name is mapped through
      // ResourceTool.getRefMappingName and added only if absent, so the result is true exactly
      // when the list grew: two names that both map to M1, with M1 not yet present, take the size
      // from 0 to 1 and return true.
      if(blColumnNames == null)
      {         
         return false;
      }
     
      int oldSize = mappingNames.size();
      
      for(int i=0; i<blColumnNames.size(); i++)
      {
         String blColumnName = (String)blColumnNames.get(i);    
         String mappingName = ResourceTool.getRefMappingName(universe, dataSourceName, queryName, blColumnName);        
         if(!mappingNames.contains(mappingName))
         {
            mappingNames.add(mappingName);          
         }               
      }
      return oldSize != mappingNames.size();
   }   
   
   /**
    * Result of one genActionContext run, read by the three public getters; each field keeps its
    * null default until genActionContext assigns it.
    */
   private class ActionContext
   {
      DataSet inductiveDataSet = null; //the dataset that action will introduced data automatic      
      String[] addedMappingNames = null;
      String[] addedBlNames = null;
      String[] accessBlNames = null; //the blColumnName that will be accessed
      
      public String toString()
      {
         StringBuffer buffer = new StringBuffer();
         // A missing dataset prints as "null" instead of calling getName on it.
         buffer.append("inductiveDataSet: " + (inductiveDataSet == null ? "null" : inductiveDataSet.getName()));
         buffer.append("\naddedMappingNames: " + Tools.toString(addedMappingNames));
         buffer.append("\naddedBlNames: " + Tools.toString(addedBlNames));
         buffer.append("\naccessBlNames: " + Tools.toString(accessBlNames));
         return buffer.toString();
      }
   }   
}
