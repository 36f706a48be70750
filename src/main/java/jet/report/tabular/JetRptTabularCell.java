package jet.report.tabular;

import jet.report.JetRptDataContainer;

/**
 * A cell of a tabular; it holds the objects shown there.
 */
public class JetRptTabularCell extends JetRptDataContainer
{
	public JetRptTabularCell()
	{
		setObjectType( 47 );
	}

	public String getInstancePrefix()
	{
		return "TabularCell";
	}
}
