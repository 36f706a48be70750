/*
 * Walks up the parent links from obj and returns the first JetRptPagePanel it meets, counting obj
 * itself, or null when the chain ends or obj is null.
 */
package jet.reportLogic.objectLogic;

import jet.controls.JetObject;
import jet.report.JetRptPagePanel;

/**
 * Finds the page panel an object lies on.
 */
class PageLogicImpl implements PageLogic
{

	PageLogicImpl()
	{
	}

	public JetRptPagePanel getPage(JetObject obj)
	{
		Object cur = obj;
		while(cur != null)
		{
			if(cur instanceof JetRptPagePanel)
				return (JetRptPagePanel)cur;
			cur = ((JetObject)cur).getParent();
		}
		return null;
	}
}
