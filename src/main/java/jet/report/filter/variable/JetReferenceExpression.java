/*
 * Field reference node holding an attribute name, a qualify-name flag and a data type, with
 * defaults of false and 0. CvJetExpression builds the engine reference from getAtrributeName,
 * spelled as it stands, and setAttributeName writes the same property.
 */
package jet.report.filter.variable;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.report.filter.JetFilterExpression;

/**
 * A reference to a field by its name.
 */
public class JetReferenceExpression extends JetFilterExpression
{
	public JetString attributeName;
	public JetBoolean qualifyName;
	public JetNumber dataType;

	public JetReferenceExpression()
	{
		attributeName = new JetString( this, "AttributeName" );
		qualifyName = new JetBoolean( this, "QualifyName", false );
		dataType = new JetNumber( this, "DataType", 0 );
	}

	public String getInstancePrefix()
	{
		return "JetReferenceExpression";
	}

	public String getAtrributeName()
	{
		return attributeName.get();
	}

	public boolean isQualifyName()
	{
		return qualifyName.get();
	}

	public void setAttributeName( String name )
	{
		attributeName.set( name );
	}
}
