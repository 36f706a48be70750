/*
 * Maps each container instance name to its GoToInfo; setting a name again replaces its entry, and
 * getGoToInfo gives null for a name never set or already removed.
 */
package jet.rptservice.engine.infocenter;

import java.util.HashMap;
import java.util.Iterator;

public class GoToInfoCenter
{
	private HashMap infos;
	
	public GoToInfoCenter(){
		this.infos = new HashMap();
	}
	
	/**
	 * Writes one block per container with its GoToInfo's own text, in the HashMap's iteration
	 * order, which is not fixed.
	 */
	public String toString(){
		StringBuffer buf = new StringBuffer();
        buf.append("GoToInfoCenter.toString():\n");
		for(Iterator it = infos.keySet().iterator(); it.hasNext();){
			String containerInstName = (String)it.next();
            buf.append(containerInstName + "-->GoToInfo: \n");

            GoToInfo goToInfo = (GoToInfo)this.infos.get(containerInstName);
			buf.append("---: " + goToInfo.toString()+"\n");
		}
        
		return buf.toString();
	}
	
	public GoToInfo getGoToInfo(String containerInstName){
		return (GoToInfo)this.infos.get(containerInstName);
	}
	
	public void setGoToInfo(String containerInstName,GoToInfo goToInfo){
		this.infos.put(containerInstName, goToInfo);
	}
	
	public void removeGoToInfo(String containerInstName){
		if(this.infos != null){
			this.infos.remove(containerInstName);
		}
	}
}
