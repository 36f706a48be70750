/*
 * Keeps a table's top and bottom attachments as object references. They arrive as names while the
 * report is read, through setTempName, and afterInit turns them into objects once loading ends. So
 * the two fields are meaningful only after afterInit has run.
 */
package jet.report;


/**
 * A table of a report written before the table component, holding its own data as section
 * objects and subreports do; like a geometry object it may be tied between a top and a bottom
 * section, saved by name.
 */
public class JetRptTable extends JetRptDataContainer
{
	public Object oNTopAttach;
	public Object oNBottomAttach;
	private String sNTopAttach;
	private String sNBottomAttach;

	public String getInstancePrefix()
	{
		return "Table";
	}

	public void setTempName( String propName, String objName )
	{
		// Property names other than TopAttach and BottomAttach are ignored.
		if( "TopAttach".equals( propName ) )
			sNTopAttach = objName;
		else if( "BottomAttach".equals( propName ) )
			sNBottomAttach = objName;
	}

	public void afterInit()
	{
		super.afterInit();
		// A name is resolved only when one was read and no object is set yet, so an object
		// assigned directly is never replaced.
		if( sNTopAttach != null && oNTopAttach == null )
			oNTopAttach = nameToObject( sNTopAttach );
		if( sNBottomAttach != null && oNBottomAttach == null )
			oNBottomAttach = nameToObject( sNBottomAttach );
	}
}
