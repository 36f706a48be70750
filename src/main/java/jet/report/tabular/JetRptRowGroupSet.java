/*
 * Container for tabular row groups. Its canBeBrowse is the inverse of the column group set's: true
 * when the parent tabular is not horizontal, and false with no parent.
 */
package jet.report.tabular;

import jet.report.JetRptContainer;

public class JetRptRowGroupSet extends JetRptContainer
{

    public JetRptRowGroupSet( )
    {
    }

    public String getInstancePrefix( )
    {
        return "TabularRowGroupSet";
    }


    public boolean canBeBrowse()
    {
    	JetRptTabular tab = (JetRptTabular)getParent();
    	if (tab == null)
    		return false;
    	if (tab.horizontal.get())
    		return false;
		return true;
    }
}
