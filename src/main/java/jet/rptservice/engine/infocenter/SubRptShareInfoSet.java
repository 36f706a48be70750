/*
 * Holds an ordered list of SubRptShareInfo with a parallel list of Boolean flags, where false
 * marks an entry to be dropped later. unitAmongBands appends another set's entries unchanged,
 * while uniteInABand flags entries whose names appear on both sides. removePseudShareInfos then
 * deletes every flagged entry. Both lists are created together on the first add and must stay the
 * same length.
 */
package jet.rptservice.engine.infocenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubRptShareInfoSet
{
    private List infos;
    /**
     * Entry i of flags belongs to entry i of infos.
     */
    private List flags;

    public SubRptShareInfoSet()
    {
    }

    /**
     * Returns the ascending Integer positions of every entry equal to target by name, or an empty
     * list when there are none.
     */
    private List indexesOf(SubRptShareInfo target)
    {
        List ret = new ArrayList();
        if(this.infos == null)
        	return ret;
        int size = this.infos.size();
        for(int i=0; i< size; i++)
        {
            SubRptShareInfo sub = (SubRptShareInfo)this.infos.get(i);
            if(sub.equals(target))
            {
                ret.add(new Integer(i));
            }
        }
        return ret;
    }

    private void addInfo(SubRptShareInfo sub, boolean flag)
    {
        if(this.infos == null)
        {
            this.infos = new ArrayList();
            this.flags = new ArrayList();
        }
        this.infos.add(sub);
        this.flags.add(new Boolean(flag));
    }

    private void removeInfo(int index)
    {
        if(this.infos == null)
        	return;
        this.infos.remove(index);
        // Removing from both lists keeps the positions aligned.
        this.flags.remove(index);
    }
    
    public SubRptShareInfoSet(SubRptShareInfo sub)
    {
        addInfo(sub, true);
    }

    public void addSubRptShareInfo(SubRptShareInfo sub)
    {
        addInfo(sub, true);
    }

    public boolean isEmpty()
    {
        return this.infos == null || this.infos.isEmpty();
    }

    public int size()
    {
    	if(this.infos == null)
    		return 0;
        return this.infos.size();
    }

    public SubRptShareInfo get(int index)
    {
    	if(this.infos == null)
    		throw new ArrayIndexOutOfBoundsException();
        return (SubRptShareInfo) this.infos.get(index);
    }

    /**
     * Will unit the sharing information among bands
     */
    public SubRptShareInfoSet unitAmongBands(SubRptShareInfoSet infoSet)
    {
    	if(infoSet == null || infoSet.isEmpty())
    		return this;
    	if(this.isEmpty() && infoSet.isEmpty())
            return this;
        if (this.isEmpty() && !infoSet.isEmpty())
            return infoSet;
        for (int i = 0; i < infoSet.size(); i++)
        {
            SubRptShareInfo target = infoSet.get(i);
            addInfo(target, true);
        }
        return this;
    }

    /**
     * Will unit the sharing information in a same band(here will need to remove the
     * pseudo share information)
     */
    public SubRptShareInfoSet uniteInABand(SubRptShareInfoSet infoSet)
    {
    	if(infoSet == null || infoSet.isEmpty())
    		return this;
    	if(this.isEmpty() && infoSet.isEmpty())
            return this;
        if (this.isEmpty() && !infoSet.isEmpty())
            return infoSet;
        // Matching positions are computed against this set's original entries before any append,
        // so entries added below are never matched against each other.
        HashMap dumpInfo = new HashMap();
        // check out the duplicated part in a colunm and receive the target SubRptShareInfo's index
        int size = infoSet.size();
        for(int i=0; i< size; i++)
        {
           SubRptShareInfo sub = infoSet.get(i);
           List index = indexesOf(sub);
           dumpInfo.put(sub, index);
        }
        // unit the saharing information, removed the duplicated information
        for (int i = 0; i < infoSet.size(); i++)
        {
            SubRptShareInfo target = infoSet.get(i);
            List index = (List) dumpInfo.get(target);
            // Example: this set holds [A, B] and infoSet holds [A, C], all kept. A matches
            // position 0, which is flagged false, and A is appended flagged false. C is appended
            // kept. The lists become [A, B, A, C] with flags [F, T, F, T], and after
            // removePseudShareInfos only [B, C] remain.
            if (!index.isEmpty())
            { //this means have duplicated
            	for(int j=0;j<index.size();j++)
            	{
            		flags.set(((Integer)index.get(j)).intValue(),new Boolean(false));
            	}
               addInfo(target, false); // will remove this pseudo share information finally
            }
            else
            { // this means don't have a duplicated
                addInfo(target, true);
            }
        }
        return this;
    }

    public void removePseudShareInfos()
    {
        if(this.infos == null)
            return;
        // i advances only when an entry is kept, because removal shifts the next entry into
        // position i.
        for(int i=0; i < this.flags.size();)
    	{
            Boolean flag = (Boolean) this.flags.get(i);
            if(!flag.booleanValue())
            {
            	removeInfo(i);
            }
            else
            {
                i++;
            }
    	}        
    }

    public SubRptShareInfo[] getAllSubRptShareInfos()
    {
        if(this.infos == null)
        	return new SubRptShareInfo[0];
        return (SubRptShareInfo[])this.infos.toArray(new SubRptShareInfo[0]);
    }

}
