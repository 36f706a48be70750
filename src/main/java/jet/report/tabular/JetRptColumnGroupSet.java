/*
 * Container for tabular column groups whose one piece of logic is canBeBrowse, true only when its
 * parent tabular is horizontal.
 */
package jet.report.tabular;

import jet.report.JetRptContainer;

public class JetRptColumnGroupSet extends JetRptContainer
{

    public JetRptColumnGroupSet( )
    {
    }

    public String getInstancePrefix( )
    {
        return "TabularColumnGroupSet";
    }


    
    public boolean canBeBrowse()
    {
    	// The parent is cast without a check, so a parent of another type throws
    	// ClassCastException.
    	JetRptTabular tab = (JetRptTabular)getParent();
    	if (tab == null)
    		return false;
    	if (tab.horizontal.get())
    		return true;	
		return false;
    }

}
