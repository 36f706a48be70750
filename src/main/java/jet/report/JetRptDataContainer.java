/*
 * Declares four property objects for report containers that bind to a data set, plus a fixed table
 * that maps 65 property names to indices. The constructor calls initFields, which creates each
 * property tied to this object. Each name passed there also appears as a key in that table. The
 * setInt, setPrimUnit, setChangeBy and writePrim overrides pass their arguments straight to the
 * superclass and return whatever it returns.
 */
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
	 * Delegates unchanged to the superclass; this override and the three below add no behavior of
	 * their own.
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
	private static final HashMap indexMap = new HashMap(65);
	/**
	 * Indices follow insertion order: index starts at 0 and each put increments it, so
	 * border-left-color maps to 0, padding-right to 1 and StyleName, the 65th key, to 64.
	 * Inserting, removing or reordering a line shifts the index of every key after it.
	 */
	static
	{
		int index = 0;
		indexMap.put("border-left-color",new Integer(index++));
		indexMap.put("padding-right",new Integer(index++));
		indexMap.put("RightLine",new Integer(index++));
		indexMap.put("SuppressedIfNoRecords",new Integer(index++));
		indexMap.put("class",new Integer(index++));
		indexMap.put("dataInherit",new Integer(index++));
		indexMap.put("ChildStyle",new Integer(index++));
		indexMap.put("ObjectIndex",new Integer(index++));
		indexMap.put("Suppressed",new Integer(index++));
		indexMap.put("RTFID",new Integer(index++));
		indexMap.put("Style",new Integer(index++));
		indexMap.put("Width",new Integer(index++));
		indexMap.put("border-top-width",new Integer(index++));
		indexMap.put("Height",new Integer(index++));
		indexMap.put("Name_",new Integer(index++));
		indexMap.put("ExportToCSV",new Integer(index++));
		indexMap.put("float",new Integer(index++));
		indexMap.put("refMode",new Integer(index++));
		indexMap.put("border-bottom-width",new Integer(index++));
		indexMap.put("clear",new Integer(index++));
		indexMap.put("padding-bottom",new Integer(index++));
		indexMap.put("ShadowColor",new Integer(index++));
		indexMap.put("ColumnIndex",new Integer(index++));
		indexMap.put("padding-top",new Integer(index++));
		indexMap.put("BottomLine",new Integer(index++));
		indexMap.put("margin-bottom",new Integer(index++));
		indexMap.put("border-right-width",new Integer(index++));
		indexMap.put("DisplayName",new Integer(index++));
		indexMap.put("id",new Integer(index++));
		indexMap.put("BorderWidth",new Integer(index++));
		indexMap.put("Background",new Integer(index++));
		indexMap.put("Invisible",new Integer(index++));
		indexMap.put("WebStyleName",new Integer(index++));
		indexMap.put("dataSet",new Integer(index++));
		indexMap.put("TopLine",new Integer(index++));
		indexMap.put("position",new Integer(index++));
		indexMap.put("RunTimeInstName",new Integer(index++));
		indexMap.put("margin-left",new Integer(index++));
		indexMap.put("z-order",new Integer(index++));
		indexMap.put("LeftLine",new Integer(index++));
		indexMap.put("UDOResultName",new Integer(index++));
		indexMap.put("border-left-width",new Integer(index++));
		indexMap.put("border-top-color",new Integer(index++));
		indexMap.put("ExternalCSSClassValue",new Integer(index++));
		indexMap.put("AnchorDispValue",new Integer(index++));
		indexMap.put("Alignment",new Integer(index++));
		indexMap.put("RowIndex",new Integer(index++));
		indexMap.put("padding-left",new Integer(index++));
		indexMap.put("border-bottom-color",new Integer(index++));
		indexMap.put("RecordLocation",new Integer(index++));
		indexMap.put("margin-right",new Integer(index++));
		indexMap.put("TOCAnchor",new Integer(index++));
		indexMap.put("UDORenderName",new Integer(index++));
		indexMap.put("WebStyleGroup",new Integer(index++));
		indexMap.put("border-right-color",new Integer(index++));
		indexMap.put("ExportToDHTML",new Integer(index++));
		indexMap.put("ExportToXLS",new Integer(index++));
		indexMap.put("BorderColor",new Integer(index++));
		indexMap.put("UDOName",new Integer(index++));
		indexMap.put("margin-top",new Integer(index++));
		indexMap.put("Y",new Integer(index++));
		indexMap.put("display",new Integer(index++));
		indexMap.put("X",new Integer(index++));
		indexMap.put("Shadow",new Integer(index++));
		indexMap.put("StyleName",new Integer(index++));
	}
	/**
	 * Returns the shared static table itself, so every instance sees the same map.
	 */
	public HashMap getIndecialMap()
	{
		return indexMap;
	}

	/**
	 * The names given here must match keys in indexMap: ChildStyle, dataInherit, dataSet and
	 * RunTimeInstName. childStyle defaults to None and dataInherit to true, while dataSet and
	 * runTimeInstName get no default value here.
	 */
	private void initFields()
	{
		childStyle = new JetString( this, "ChildStyle", "None" );
		dataInherit = new JetBoolean( this, "dataInherit", true );
		dataSet = new JetQualifyReference( this, "dataSet" );
		runTimeInstName = new JetString( this, "RunTimeInstName" );
		// Of the four properties only childStyle is flagged transient, and the flag is applied
		// after the object is created.
		childStyle.setTransient(true);
	}

	/**
	 * The four public property fields stay null until initFields runs here, so a subclass
	 * constructor finds them set once its implicit super call returns.
	 */
	public JetRptDataContainer()
	{
		initFields();
	}

}
