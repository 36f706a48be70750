/*
 * Carries the details of an interaction the scheduler must resolve: a type code, a list of
 * selectable items copied from an array, an optional ParameterChangedListener and a scene id set
 * after construction. Callers read these back through getters, and getSelectList returns the same
 * ArrayList object each time.
 */
package jet.rptservice.api.exception;

import java.util.ArrayList;
import java.util.List;

import jet.util.ParameterChangedListener;

public class JRInteractionException extends JRScheduleException
{
   public static final int TYPE_JOIN_PATH = 0, TYPE_PARAMETER = 1; 

   /**
    * Stays Integer.MAX_VALUE until setSceneId is called, since neither constructor sets it.
    */
   private int sceneId = Integer.MAX_VALUE;
   private List selectList = null;
   private int type = Integer.MAX_VALUE;
   private ParameterChangedListener parameterChangedListener = null;
   
   public JRInteractionException(int type, Object[] selectList)
   {
      this.type = type;
      this.selectList = new ArrayList();
      // Copies each element in order into a new list; a null array throws NullPointerException
      // here.
      for(int i=0; i<selectList.length; i++) this.selectList.add(selectList[i]);
   }
   
   public JRInteractionException(int type, Object[] selectList, ParameterChangedListener parameterChangedListener)
   {
      this.type = type;
      this.selectList = new ArrayList();
      for(int i=0; i<selectList.length; i++) this.selectList.add(selectList[i]);
      
      this.parameterChangedListener = parameterChangedListener;
   }
   
   public void setSceneId(int sceneId)
   {
      this.sceneId = sceneId;
   }
   
   public int getSceneId()
   {
      return this.sceneId;
   }
      
   public int getType()
   {
      return this.type;
   }

   public List getSelectList()
   {
      return this.selectList;
   }      
   
   public ParameterChangedListener getParameterChangedListener()
   {
      return parameterChangedListener;
   }   
}
