/*
 * Serialises report object properties as self-describing units and sets them back on read. Each
 * write method emits one unit: a short index into the caller's name list, a type byte, that type's
 * payload, and a formula flag followed by an optional formula name. readPrim walks a stream of
 * such units until it ends and dispatches each one on its type byte. Writers and readPrim must
 * agree on every type's payload, because the stream has no lengths or markers to recover from a
 * mismatch.
 */
package jet.ie;

import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import jet.controls.JetObject;
import jet.report.JetRptObject;
import jet.util.HashVector;

/**
 * Writes the primitive properties of report objects (what their writePrim methods hand it) and
 * reads them back. Each unit is the short index of the property name (as the name list given to
 * writePrim numbers it), a type byte, the value, and the name of the formula that drives it when
 * there is one. Reading a unit sets it on the object as a report file does: numbers through
 * setInt, texts and colors through setPrimUnit, formulas through setChangeBy.
 */
public class WriterTool
{
	/** Type bytes of the units; UNIT, ENUM and INT are those the writers pass for numbers. */
	public static final int STRING = 1;
	public static final int COLOR = 2;
	public static final int ENUM = 3;
	public static final int UNIT = 4;
	public static final int INT = 5;
	public static final int BOOL = 6;
	public static final int IMAGE = 7;

	/** The version of report file units are read as: values need no conversion. */
	private static final int CURRENT_VERSION = Integer.MAX_VALUE;

	/**
	 * A formula is written only when byFormula is set and a name is given; byFormula with a null
	 * formula is written as no formula, so the reader then sets no changeBy.
	 */
	private static void writeFormula( boolean byFormula, String formula, DataOutput out ) throws IOException
	{
		out.writeBoolean( byFormula && formula != null );
		if( byFormula && formula != null )
			out.writeUTF( formula );
	}

	/**
	 * A presence flag before the text lets null come back as null; writeUTF throws
	 * UTFDataFormatException for text over 65535 encoded bytes.
	 */
	private static void writeText( String s, DataOutput out ) throws IOException
	{
		out.writeBoolean( s != null );
		if( s != null )
			out.writeUTF( s );
	}

	/** A number of the given type (UNIT, ENUM or INT). */
	public static void writePrimUnit( Short index, boolean byFormula, int value, String formula, DataOutput out,
		int type ) throws IOException
	{
		out.writeShort( index.shortValue() );
		out.writeByte( type );
		out.writeInt( value );
		writeFormula( byFormula, formula, out );
	}

	public static void writePrimBool( Short index, boolean byFormula, boolean value, String formula, DataOutput out )
		throws IOException
	{
		out.writeShort( index.shortValue() );
		out.writeByte( BOOL );
		// Stored as an int 1 or 0 so readPrim can read it like the numbers; writePrimBool with
		// index 3 and value true, without a formula, gives 8 bytes: 00 03, 06, 00 00 00 01, 00.
		out.writeInt( value ? 1 : 0 );
		writeFormula( byFormula, formula, out );
	}

	public static void writePrimString( Short index, boolean byFormula, String value, String formula, DataOutput out )
		throws IOException
	{
		out.writeShort( index.shortValue() );
		out.writeByte( STRING );
		writeText( value, out );
		writeFormula( byFormula, formula, out );
	}

	/** A color, written by name as report files keep it (MiscTools.mapColorToString). */
	public static void writePrimColor( Short index, boolean byFormula, Color value, String formula, DataOutput out )
		throws IOException
	{
		out.writeShort( index.shortValue() );
		out.writeByte( COLOR );
		writeText( value == null ? null : jet.util.MiscTools.mapColorToString( value ), out );
		writeFormula( byFormula, formula, out );
	}

	/**
	 * The name of the picture of owner; missing says the file is not on disk, so a reader cannot
	 * load it from there.
	 */
	public static void writePrimImage( Short index, boolean byFormula, String name, String formula, DataOutput out,
		JetObject owner, boolean missing ) throws IOException
	{
		out.writeShort( index.shortValue() );
		out.writeByte( IMAGE );
		writeText( name, out );
		// The missing flag sits after the name and before the formula; readPrim reads it and drops
		// it, so its place must not move.
		out.writeBoolean( missing );
		writeFormula( byFormula, formula, out );
	}

	/**
	 * Reads units until the end of in and sets each on target; names is the list writePrim
	 * filled (name to Short index).
	 */
	public static void readPrim( DataInput in, HashVector names, JetRptObject target ) throws IOException
	{
		// Inverts the name list into index to name, so each unit's short can be turned back into
		// its property name.
		Hashtable byIndex = new Hashtable();
		for( Enumeration e = names.keys(); e.hasMoreElements(); )
		{
			Object name = e.nextElement();
			byIndex.put( names.get( name ), name );
		}
		while( true )
		{
			short index;
			try
			{
				// End of input is caught only here, between units; a stream cut inside a unit
				// throws EOFException from the reads below.
				index = in.readShort();
			}
			catch( EOFException end )
			{
				return;
			}
			// An index not found in names gives a null name, which is passed on to the setters as
			// it is.
			String name = (String) byIndex.get( new Short( index ) );
			int type = in.readByte();
			switch( type )
			{
			case STRING:
			case COLOR:
				// Colors come back as their text name through setPrimUnit, the same as strings.
				if( in.readBoolean() )
					target.setPrimUnit( name, in.readUTF() );
				break;
			case IMAGE:
				if( in.readBoolean() )
					target.setPrimUnit( name, in.readUTF() );
				// The missing flag is read only to keep the stream aligned with the unit's layout;
				// its value is not used.
				in.readBoolean();
				break;
			// Covers UNIT, ENUM, INT and BOOL, each a four-byte int, and also any other type byte,
			// which is then read as an int.
			default:
				target.setInt( name, in.readInt(), CURRENT_VERSION );
				break;
			}
			// Every unit ends with the formula flag, whatever its type.
			if( in.readBoolean() )
				target.setChangeBy( name, in.readUTF() );
		}
	}
}
