package jet.rptservice.design;

import java.util.Hashtable;
import java.util.Vector;

import jet.reportset.JetRptReport;
import jet.rptservice.engine.infocenter.DataContainerNode;
import jet.rptservice.util.Tools;

/**
 * This class store information returned after action operated.
 * <br>ActiveDataSet is realised as it  
 * <br>At present, inductive data, its dataSet definition must be returned and most opreations should 
 * return components so that to obtain aggregate data 
 */

public class ActionRst
{
   private JetRptReport oriView = null; //the original JetRptReport before action executed, the view of engine should replace with it
   private Hashtable mappingFields = null;
   private DataContainerNode oriDCRootNode = null; //the original DataContainerNode root
   private Vector dataSetNamesToAdd = null; //dataset names that will added to active datasource at client side
   private Vector dataSetNamesToRemove = null;
   private Vector dataSetNamesToRefreshRawData = null;
   private Vector dataSetNamesToRefreshCube = null;
   private Vector dataContainerNamesToAdd = null; //dataContainer names that will added to active viewer at client side
   private Vector dataContainerNamesToModify = null;
   private Vector dataContainerNamesToRemove = null;
   private Vector dataContainerNamesToNewData = null; //dataContainer names that new data provide
   
   /**
    * Returns null, not an empty array, both for a list never created and for one that is empty.
    * Callers therefore only need a null check.
    */
   private String[] toNonEmptyArray(Vector vector)
   {
      if(vector == null || vector.isEmpty())
      {
         return null;
      }
      
      return (String[])vector.toArray(new String[vector.size()]);
   } 
   
   /**
    * Keeps insertion order and drops names already present, compared with equals.
    */
   private void addElement(Vector vector, String name)
   {
      if(!vector.contains(name))
      {
         vector.addElement(name);
      }      
   }
   
   /**
    * @return the dataSet names added to client side
    */
   public String[] getDataSetNamesToAdd()
   {
      return toNonEmptyArray(dataSetNamesToAdd);
   }
   
   /**
    * Add a dataSet that will added to client
    * @param dataSetName the dataSet name that need to added
    */
   public void addDataSetNamesToAdd(String dataSetName)
   {
      // Each list is created on its first add. Categories never added to stay null, which the
      // getters and isEmpty treat as empty.
      if(this.dataSetNamesToAdd == null)
      {
         this.dataSetNamesToAdd = new Vector();
      }
      
      addElement(dataSetNamesToAdd, dataSetName);
   }  
   
   /**
    * @return the dataSet names removed from client side
    */
   public String[] getDataSetNamesToRemove()
   {
      return toNonEmptyArray(dataSetNamesToRemove);
   }
   
   /**
    * Add a dataSet that will removed from client
    * @param dataSetName the dataSet name that need to removed
    */
   public void addDataSetNamesToRemove(String dataSetName)
   {
      if(this.dataSetNamesToRemove == null)
      {
         this.dataSetNamesToRemove = new Vector();
      }
      
      addElement(this.dataSetNamesToRemove, dataSetName);
   }          
   
   /**
    * @return the dataSet names that need refresh raw data
    */
   public String[] getDataSetNamesToRefreshRawData()
   {
      return toNonEmptyArray(dataSetNamesToRefreshRawData);
   }
   
   /**
    * Add a dataSet that will refresh raw data
    * @param dataSetName the dataSet name that need to refresh raw data
    */
   public void addDataSetNamesToRefreshRawData(String dataSetName)
   {
      if(this.dataSetNamesToRefreshRawData == null)
      {
         this.dataSetNamesToRefreshRawData = new Vector();
      }
      
      addElement(this.dataSetNamesToRefreshRawData, dataSetName);
   }   
   
   /**
    * @return the dataSet names that need refresh cube
    */
   public String[] getDataSetNamesToRefreshCube()
   {
      return toNonEmptyArray(dataSetNamesToRefreshCube);
   }
   
   /**
    * Add a dataSet that will refresh cube
    * @param dataSetName the dataSet name that need to refresh cube
    */
   public void addDataSetNamesToRefreshCube(String dataSetName)
   {
      if(this.dataSetNamesToRefreshCube == null)
      {
         this.dataSetNamesToRefreshCube = new Vector();
      }
      
      addElement(this.dataSetNamesToRefreshCube, dataSetName);
   }         
   
   /**
    * @return the component names added to client side
    */
   public String[] getDataContainerNamesToAdd()
   {
      return toNonEmptyArray(dataContainerNamesToAdd);
   }
   
   /**
    * Add a dataContainer that will added to active viewer
    * @param dcName the dataContainer name that need to added
    */
   public void addDataContainerNamesToAdd(String dcName)
   {
      if(this.dataContainerNamesToAdd == null)
      {
         this.dataContainerNamesToAdd = new Vector();
      }
      
      addElement(this.dataContainerNamesToAdd, dcName);
   }   
   
   /**
    * @return the dataContainer names modified at client side
    */
   public String[] getDataContainerNamesToModify()
   {
      return toNonEmptyArray(dataContainerNamesToModify);
   }
   
   /**
    * Add a dataContainer that will modified at client
    * @param dcName the dataContainer name that need to modify
    */
   public void addDataContainerNamesToModify(String dcName)
   {
      if(this.dataContainerNamesToModify == null)
      {
         this.dataContainerNamesToModify = new Vector();
      }
      
      addElement(this.dataContainerNamesToModify, dcName);
   }         
   
   /**
    * @return the dataContainer names removed from client side
    */
   public String[] getDataContainerNamesToRemove()
   {
      return toNonEmptyArray(dataContainerNamesToRemove);
   }
   
   /**
    * Add a dataContainer that will removed from client
    * @param dcName the dataContainer name that need to removed
    */
   public void addDataContainerNamesToRemove(String dcName)
   {
      if(this.dataContainerNamesToRemove == null)
      {
         this.dataContainerNamesToRemove = new Vector();
      }
      
      addElement(this.dataContainerNamesToRemove, dcName);
   }         
   
   /**
    * @return the dataContainer names that new data provide
    */
   public String[] getDataContainerNamesToNewData()
   {
      return toNonEmptyArray(dataContainerNamesToNewData);
   }      
   
   /**
    * Add a dataContainer that to be new data set provide
    * @param dcName the dataContainer name that new data set provide
    */
   public void addDataContainerNamesToNewData(String dcName)
   {
      if(this.dataContainerNamesToNewData == null)
      {
         this.dataContainerNamesToNewData = new Vector();
      }
      
      addElement(this.dataContainerNamesToNewData, dcName);
   }      
   
   /**
    * overriding toString Method
    */
   public String toString()
   {
      // titles and vectors must stay in the same order and length, because the loop indexes
      // vectors by the position in titles.
      String[] titles = new String[]
      {
         "dataSets(add): ",
         "dataSets(remove): ",
         "dataSets(refresh raw data): ",
         "dataSets(refresh cube): ",
         "components(add): ",
         "components(modify): ",
         "components(remove): ",
         "components(newData: "
      };
      
      Vector[] vectors = new Vector[]
      {
         this.dataSetNamesToAdd,
         this.dataSetNamesToRemove,
         this.dataSetNamesToRefreshRawData,
         this.dataSetNamesToRefreshCube,
         this.dataContainerNamesToAdd,
         this.dataContainerNamesToModify,
         this.dataContainerNamesToRemove,
         this.dataContainerNamesToNewData                  
      };
      
      StringBuffer buffer = new StringBuffer();
      buffer.append("ActionRst:\n");
      for(int i=0; i<titles.length; i++)
      {
         buffer.append(titles[i]);            
         buffer.append(Tools.toString(vectors[i]));
         // No newline follows the last entry.
         if(i != (titles.length - 1))
         {
            buffer.append('\n');            
         }
      }
      
      return buffer.toString();
   }
   
   public void setOriView(JetRptReport oriView)
   {
      this.oriView = oriView;
   }
   
   public JetRptReport getOriView()
   {
      return this.oriView;
   }            
   
   public void setMappingFields(Hashtable mappingFields)
   {
      this.mappingFields = mappingFields;
   }
   
   public Hashtable getMappingFields()
   {
      return this.mappingFields;
   }
   
   public void setOriDCRootNode(DataContainerNode oriDCRootNode)
   {
      this.oriDCRootNode = oriDCRootNode;
   }
   
   public DataContainerNode getOriDCRootNode()
   {
      return this.oriDCRootNode;
   }         
   
   /**
    * @return if nothing need to change at client
    */
   public boolean isEmpty()
   {
      // Must cover the same eight lists as toString. oriView, mappingFields and oriDCRootNode are
      // not considered, so an instance holding only those still counts as empty.
      Vector[] vectors = new Vector[]
      {               
         this.dataSetNamesToAdd,
         this.dataSetNamesToRemove,
         this.dataSetNamesToRefreshRawData,
         this.dataSetNamesToRefreshCube,
         this.dataContainerNamesToAdd,
         this.dataContainerNamesToModify,
         this.dataContainerNamesToRemove,
         this.dataContainerNamesToNewData,      
      };            
      
      for(int i=0; i<vectors.length; i++)
      {
         // A list created but left empty counts the same as a null list.
         if(vectors[i] != null && !vectors[i].isEmpty())
         {
            return false;
         }
      }
      
      return true;
   } 
}
