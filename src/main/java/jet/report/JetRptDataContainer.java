package jet.report;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;

import jet.controls.JetBoolean;
import jet.controls.JetQualifyReference;
import jet.controls.JetString;
import jet.log.JRLogger;
import jet.util.HashVector;

public abstract class JetRptDataContainer extends JetRptRectangle
{
	private static JRLogger logger = JRLogger.getLogger( JetRptDataContainer.class.getName() );

    public	JetString	childStyle;
    public	JetBoolean	dataInherit;
    /**
     * Name or ID of a DataSet to be bound to the container
     */
    public	JetQualifyReference	dataSet;


	public JetString	runTimeInstName;
	/**
	 * These overrides pass their arguments to the superclass unchanged, so behaviour stays that of
	 * JetRptRectangle.
	 */
	public void setInt( String ind, int value, int changeBy )
	{
		super.setInt(ind, value, changeBy);
	}

	public void setPrimUnit( String ind, String enStr )
	{
		super.setPrimUnit( ind, enStr );
	}

	public void setChangeBy( String ind, String value )
	{
		super.setChangeBy( ind, value );
	}

	public short writePrim( short ind, HashVector list, DataOutput out ) throws IOException
	{
		return super.writePrim( ind, list, out );
	}
	// maps each property name to its index
	private static final HashMap forName = new HashMap(65);
	static
	{
		// Each name's index is its position in the list below, counted from 0, so the 65 names get
		// 0 to 64. Inserting, removing or moving a line renumbers every name after it, so new
		// names belong at the end if existing indices must keep their values.
		int index = 0;
		forName.put("border-left-color",new Integer(index++));
		forName.put("padding-right",new Integer(index++));
		forName.put("RightLine",new Integer(index++));
		forName.put("SuppressedIfNoRecords",new Integer(index++));
		forName.put("class",new Integer(index++));
		forName.put("dataInherit",new Integer(index++));
		forName.put("ChildStyle",new Integer(index++));
		forName.put("ObjectIndex",new Integer(index++));
		forName.put("Suppressed",new Integer(index++));
		forName.put("RTFID",new Integer(index++));
		forName.put("Style",new Integer(index++));
		forName.put("Width",new Integer(index++));
		forName.put("border-top-width",new Integer(index++));
		forName.put("Height",new Integer(index++));
		forName.put("Name_",new Integer(index++));
		forName.put("ExportToCSV",new Integer(index++));
		forName.put("float",new Integer(index++));
		forName.put("refMode",new Integer(index++));
		forName.put("border-bottom-width",new Integer(index++));
		forName.put("clear",new Integer(index++));
		forName.put("padding-bottom",new Integer(index++));
		forName.put("ShadowColor",new Integer(index++));
		forName.put("ColumnIndex",new Integer(index++));
		forName.put("padding-top",new Integer(index++));
		forName.put("BottomLine",new Integer(index++));
		forName.put("margin-bottom",new Integer(index++));
		forName.put("border-right-width",new Integer(index++));
		forName.put("DisplayName",new Integer(index++));
		forName.put("id",new Integer(index++));
		forName.put("BorderWidth",new Integer(index++));
		forName.put("Background",new Integer(index++));
		forName.put("Invisible",new Integer(index++));
		forName.put("WebStyleName",new Integer(index++));
		forName.put("dataSet",new Integer(index++));
		forName.put("TopLine",new Integer(index++));
		forName.put("position",new Integer(index++));
		forName.put("RunTimeInstName",new Integer(index++));
		forName.put("margin-left",new Integer(index++));
		forName.put("z-order",new Integer(index++));
		forName.put("LeftLine",new Integer(index++));
		forName.put("UDOResultName",new Integer(index++));
		forName.put("border-left-width",new Integer(index++));
		forName.put("border-top-color",new Integer(index++));
		forName.put("ExternalCSSClassValue",new Integer(index++));
		forName.put("AnchorDispValue",new Integer(index++));
		forName.put("Alignment",new Integer(index++));
		forName.put("RowIndex",new Integer(index++));
		forName.put("padding-left",new Integer(index++));
		forName.put("border-bottom-color",new Integer(index++));
		forName.put("RecordLocation",new Integer(index++));
		forName.put("margin-right",new Integer(index++));
		forName.put("TOCAnchor",new Integer(index++));
		forName.put("UDORenderName",new Integer(index++));
		forName.put("WebStyleGroup",new Integer(index++));
		forName.put("border-right-color",new Integer(index++));
		forName.put("ExportToDHTML",new Integer(index++));
		forName.put("ExportToXLS",new Integer(index++));
		forName.put("BorderColor",new Integer(index++));
		forName.put("UDOName",new Integer(index++));
		forName.put("margin-top",new Integer(index++));
		forName.put("Y",new Integer(index++));
		forName.put("display",new Integer(index++));
		forName.put("X",new Integer(index++));
		forName.put("Shadow",new Integer(index++));
		forName.put("StyleName",new Integer(index++));
	}
	/**
	 * All instances get the same static map, not a copy, so a change made through it reaches every
	 * container.
	 */
	public HashMap getIndecialMap()
	{
		return forName;
	}

	private void initFields()
	{
		// ChildStyle starts as "None" and dataInherit as true. dataSet and RunTimeInstName are
		// created without a default value.
		childStyle = new JetString( this, "ChildStyle", "None" );
		dataInherit = new JetBoolean( this, "dataInherit", true );
		dataSet = new JetQualifyReference( this, "dataSet" );
		runTimeInstName = new JetString( this, "RunTimeInstName" );
		// Of the fields created here, only ChildStyle is marked transient.
		childStyle.setTransient(true);
	}

	public JetRptDataContainer()
	{
		// The superclass constructor runs before a subclass constructor body, so these fields
		// already exist when a subclass constructor body runs.
		initFields();
	}

}
