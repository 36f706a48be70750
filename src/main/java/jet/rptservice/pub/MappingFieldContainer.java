/*
 * Collects what a report run maps from its data: database field names kept without duplicates, a
 * parameter Hashtable, and a FormulaQueue from which formula names are read by group, constant or
 * global queue. Callers fill it through addDbField, setParamBuff and setFormulaQueue and read
 * names through the getters. clearMem ends its use by setting the fields to null.
 */
package jet.rptservice.pub;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.formula.FormulaQueue;
import jet.formula.JetRptFormula;

public class MappingFieldContainer {
      /**
       * Field names in first-added order. addDbField skips a name already present, comparing with
       * equals.
       */
      private Vector dbFields = null;
      private Hashtable paramBuff = null;
      private FormulaQueue  formulaQueue;
   
      public MappingFieldContainer(){
         dbFields = new Vector();
         paramBuff = new Hashtable();
      }
      
      /**
       * Returns a shallow copy, so later additions do not show in the returned list, while
       * getDbFields returns the live Vector. Returns null after clearMem.
       */
      public Vector getDbFieldNames(){
         return dbFields==null ? null : (Vector) dbFields.clone();
      }
   
      public Vector getDbFields() {
         return dbFields;
      }

      public Hashtable getParamBuff() {
         return paramBuff;
      }

      /**
       * Builds a new Vector from the keys on each call. The order follows Hashtable enumeration
       * and is not fixed.
       */
      public Vector getParamNames() {
         Vector vret = new Vector();
         Enumeration paramNames = paramBuff.keys();
         while(paramNames!=null && paramNames.hasMoreElements())
            vret.addElement(paramNames.nextElement());
         return vret;
      }

      public FormulaQueue getFormulaQueue() {
         return formulaQueue;
      }
      
      /**
       * cntGroup selects which by-record queue is read. A missing formula queue or missing queue
       * yields an empty Vector, never null.
       */
      public Vector getFormulaNames(int cntGroup){
         java.util.Vector v, vNames;
         
         vNames = new Vector();
         if(formulaQueue==null)
            return vNames;
         v = formulaQueue.getByRecordQueue(cntGroup);
         if(v==null)
            return vNames;

         for(int i=0; i<v.size(); i++){
            JetRptFormula f = (JetRptFormula)v.elementAt(i);
            vNames.addElement(f.getName());
         }

         return vNames;
      }

      public Vector getConstantFormulaNames(){
         java.util.Vector v, vNames;
         
         vNames = new Vector();
         if(formulaQueue==null)
            return vNames;
         v = formulaQueue.getConstFmlQueue();
         if(v==null)
            return vNames;

         for(int i=0; i<v.size(); i++){
            JetRptFormula f = (JetRptFormula)v.elementAt(i);
            vNames.addElement(f.getName());
         }

         return vNames;
      }

      /**
       * Names from HSum queue 0 come first, then those from FSum queue 0. Either queue may be
       * absent, which adds nothing.
       */
      public Vector getGlobalFormulaNames(){
         java.util.Vector v, vNames;
         
         vNames = new Vector();
         if(formulaQueue==null)
            return vNames;
         v = formulaQueue.getGlobalHSumQueue(0);
         if(v!=null){
            for(int i=0; i<v.size(); i++){
               JetRptFormula f = (JetRptFormula)v.elementAt(i);
               vNames.addElement(f.getName());
            }
         }
         v = formulaQueue.getGlobalFSumQueue(0);
         if(v==null)
            return vNames;
         for(int i=0; i<v.size(); i++){
            JetRptFormula f = (JetRptFormula)v.elementAt(i);
            vNames.addElement(f.getName());
         }

         return vNames;
      }
      
      public void addDbField(String name){
	      	if(JRLog.isTrace(6))
	      		JRLog.trace(6, "MappingFieldContainer.addDbField()..., dbFieldName=" +name);
            if(!dbFields.contains(name))
               dbFields.addElement(name);
      }   
      
      /**
       * Keeps the given table itself, so later changes by the caller are seen here.
       */
      public void setParamBuff(Hashtable ht){
	      	if(JRLog.isTrace(6))
	      		JRLog.trace(6, "MappingFieldContainer.setParamBuff()..., paramBuff: " + ht);
            paramBuff = ht;
      }

      /**
       * fq must not be null, because getByRecordQueue(0) is called on it before it is stored, even
       * when tracing is off. The result of that call is only logged.
       */
      public void setFormulaQueue(FormulaQueue fq){
	      	if(JRLog.isTrace(6))
	      		JRLog.trace(6, "MappingFieldContainer.setFormulaQueue()..., formulaQueue: " + fq);
      		{
	      		Vector v = fq.getByRecordQueue(0);
	      		if(JRLog.isTrace(6)){
	      			if(v!=null){
	      				for(int i=0; i<v.size(); i++)
	      					JRLog.trace(6,"formula="+v.elementAt(i));
	      			} else
	      				JRLog.trace(6,"v is null");
	      		}
	      	}
            formulaQueue = fq;
      }   
      
      /**
       * The Vector and table are cleared before being dropped, so a caller still holding them from
       * getDbFields or getParamBuff sees them empty.
       */
      public void clearMem(){
            if(dbFields!=null) {
               dbFields.clear();
               dbFields = null;
            }
            if(paramBuff!=null){
               paramBuff.clear();
               paramBuff = null;
            }
            formulaQueue = null;
      }
   
}
