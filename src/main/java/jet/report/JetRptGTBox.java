/*
 * Sets object type 23 on construction and gives its instances the prefix Box.
 */
package jet.report;

/**
 * A rectangle drawn with its border and filled with its background.
 */
public class JetRptGTBox extends JetRptBox
{
	public JetRptGTBox()
	{
		setObjectType( 23 );
	}

	public String getInstancePrefix()
	{
		return "Box";
	}
}
