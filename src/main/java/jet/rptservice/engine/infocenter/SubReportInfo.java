/*
 * Describes one sub-report set entry (its names, instance name, owning report set, sub-report
 * object, sharing flag and RSD index) and links such entries into a tree through parent and child
 * references exposed via ITreeNode. addChild is the only place a child list is created, and it
 * also sets the child's parent link, so getParent and isRoot stay consistent with the list. The
 * two engines are attached later through setters. clear() tears down a whole subtree.
 */
package jet.rptservice.engine.infocenter;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import jet.report.JetRptSubReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.util.ITreeNode;

public class SubReportInfo implements ITreeNode
{
    // sub rpt set description information
    private String subRptSetName;
    private String subRptName;
    private String subRptViewName;
    /**
     * Read from the sub-report in the constructor and never set afterwards; it takes part in
     * equals and hashCode.
     */
    private String instName;
    private String subRptSetFullPath;
    private JetRptReportSet rptSet;
    private JetRptSubReport subReport;
    // whether is shared
    private boolean shared = false;
    // tree view node construction information
    private SubReportInfo parent;
    /**
     * Raw list of SubReportInfo. It stays null until the first addChild and is set back to null by
     * clear; isLeaf, getChildrenCount and getChildAt all test for that null.
     */
    private List children;
    // the engine that construct sub rpt view
    private JSubReportEngine subRptViewEngine;
    // the engine that constuct sub rpt set
    private JSubRptSetEngine subRptSetEngine;
    //	the index in the rsd
    private int rsdIndex = 0;

    /**
     * Leaves every name null, so hashCode falls back to the identity hash for such instances.
     */
    public SubReportInfo()
    {
    }

    public String toString()
    {
        // Also serves as the node label in the getChildIndex exception message, and is null for
        // instances built with the no-argument constructor.
        return this.subRptSetName;
    }

    public SubReportInfo(
            String subRptSetName,
      String subRptName,
      String subRptViewName,
   String subRptSetFullPath,
   JetRptReportSet rptSet,
   JetRptSubReport subReport,
   boolean shared,
      int rsdIndex)
    {
        this.subRptSetName = subRptSetName;
        this.subRptName = subRptName;
        this.subRptViewName = subRptViewName;
        // subReport must be non-null here because the instance name is read from it at
        // construction time.
        this.instName = subReport.getInstName();
        this.subRptSetFullPath = subRptSetFullPath;
        this.rptSet = rptSet;
        this.subReport = subReport;
        this.shared = shared;
        this.rsdIndex = rsdIndex;
    }

    public int hashCode()
    {
        if (this.subRptSetName == null && this.subRptName == null &&
                this.subRptViewName == null)
            return super.hashCode();

        // Adds the component hashes together, so the same strings placed in different fields give
        // the same hash; equals still tells such objects apart.
        int hc = 0;
        if (this.subRptSetName != null) hc = this.subRptSetName.hashCode();
        if (this.subRptName != null) hc += this.subRptName.hashCode();
        if (this.subRptViewName != null) hc += this.subRptViewName.hashCode();
        if(this.instName != null) hc += this.instName.hashCode();
        return hc;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        SubReportInfo sub = (SubReportInfo)o;
        // Compares each name null-safely. The shared flag counts for equality but not for
        // hashCode, which only makes unequal objects share a hash.
        return Objects.equals(this.subRptSetName, sub.subRptSetName) &&
                Objects.equals(this.subRptName, sub.subRptName) &&
                Objects.equals(this.subRptViewName, sub.subRptViewName) &&
                Objects.equals(this.instName, sub.instName) &&
        this.shared == sub.shared;
    }

  public boolean isShared()
  {
    return this.shared;
  }
  
  public void setShare(boolean shared)
  {
    this.shared = shared;
  }

    public JetRptReportSet getRptSet()
    {
        return this.rptSet;
    }

    public JetRptSubReport getSubReport()
    {
        return this.subReport;
    }

    public String getSubRptSetFullPath()
    {
        return this.subRptSetFullPath;
    }

    public String getSubRptSetName()
    {
        return this.subRptSetName;
    }

    public String getSubRptName()
    {
        return this.subRptName;
    }

    public String getSubRptViewName()
    {
        return this.subRptViewName;
    }

    public void setParent(SubReportInfo parent)
    {
        this.parent = parent;
    }

    /**
     * add a child sub rpt view description information node so that can be constructed
     * a tree view
     */
    public void addChild(SubReportInfo child)
    {
        if (children == null)
        {
            // Created lazily with an initial capacity of four.
            children = new ArrayList(4);
        }
        children.add(child);
        // Setting the back link here makes the child's isRoot return false and its getParent
        // return this node.
        child.setParent(this);
    }

    public void setSubRptViewEngine(JSubReportEngine subRptViewEngine)
    {
        this.subRptViewEngine = subRptViewEngine;
    }

    public JSubReportEngine getSubRptViewEngine()
    {
        return this.subRptViewEngine;
    }

    public void setSubRptSetEngine(JSubRptSetEngine subRptSetEngine)
    {
        this.subRptSetEngine = subRptSetEngine;
    }

    public JSubRptSetEngine getSubRptSetEngine()
    {
        return this.subRptSetEngine;
    }

  public int getRsdIndex()
  {
    return this.rsdIndex;
  }
  
  public void setRSDIndex(int index)
  {
    this.rsdIndex = index;
  }
  /***
     * implements ITreeNode
     */

    public ITreeNode getParent()
    {
        return this.parent;
    }

  public int getChildrenCount()
    {
        if(this.children == null)
    	{
        	return 0;
    	}
        return this.children.size();
    }

    public ITreeNode getChildAt(int childIndex)
    {
        if(this.children == null)
    	{
        	return null;
    	}
        // Returns null only when no child was ever added; otherwise an out-of-range index throws
        // from List.get.
        return (ITreeNode) this.children.get(childIndex);
    }

    public boolean isRoot()
    {
        if (this.parent == null)
        {
            return true;
        }
        return false;
    }

    public boolean isLeaf()
    {
        // A node stays a non-leaf from its first addChild until clear, because the list is never
        // nulled elsewhere.
        if (this.children == null)
        {
            return true;
        }
        return false;
    }

    public int getChildIndex(ITreeNode child)
    {
        int childrenCount = getChildrenCount();
        for(int i=0; i< childrenCount; i++)
        {
            // Compares by identity, so an equal but distinct node is not found and the method
            // throws.
            if(child == getChildAt(i))
            {
                return i;
            }
        }
        throw new NoSuchElementException("This node: " + this + " does not contain child: " + child);
    }

    /**
     * Clears children depth-first, then drops this node's object references. Names, shared and
     * rsdIndex are kept, so equals and hashCode give the same results after clearing.
     */
    public void clear()
    {
        int childrenCount = getChildrenCount();
        for(int i=0; i < childrenCount; i++)
        {
            SubReportInfo child = (SubReportInfo)getChildAt(i);
            if(child != null)
              child.clear();
        }
        if(this.children != null)
        {
            this.children.clear();
        	this.children = null;
        }
        this.rptSet = null;
        this.subReport = null;
        this.subRptViewEngine = null;
        this.subRptSetEngine = null;
        this.parent = null;
    }
}
