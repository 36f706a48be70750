/*
 * Models a report system field: one of the entries of EnumerationConstant.SYSTEM_FIELD_TYPE, kept
 * as an index in iNFieldType, plus a DisplayNull property and the special field style. A property
 * named FieldType is handled here. The other property names go to JetRptField through toPrimitive,
 * setPrimUnit and getPrimProp. The field type reaches iNFieldType in three ways: setFieldType,
 * setPrimUnit with a presentation name, or toPrimitive copying the editable enumeration that
 * setEditable creates. writePrim then serializes that index after the superclass properties.
 * Static helpers translate between type ids, presentation names and the column descriptions the
 * values take.
 */
package jet.report;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetEnumeration;
import jet.controls.JetString;
import jet.datastream.JRObjectResult;
import jet.datastream.SystemVariableConstants;
import jet.ie.WriterTool;
import jet.naming.EnumerationConstant;
import jet.util.HashVector;

/**
 * A system field (page number, date, time, report file name, ...) of a report.
 * The field type is stored as an index into EnumerationConstant.SYSTEM_FIELD_TYPE.
 */
public class JetRptSystemField extends JetRptField implements SystemVariableConstants {
	/**
	 * Editable enumeration for FieldType; it stays null until setEditable calls initFieldType, and
	 * until then toPrimitive does nothing.
	 */
	public JetEnumeration fieldType;
    /**
     * Index into SYSTEM_FIELD_TYPE that writePrim serializes; -1 means no type has been set, which
     * getInstancePrefix reports as "SpecialField".
     */
    public int iNFieldType = -1;

    /**
     * Set on the first getPrimProp call so the superclass table is fetched and extended only once
     * per instance.
     */
    private boolean primPropsLoaded = false;

    /**
     * Replaced on first use by the table returned from the superclass, with FieldType added.
     */
    private Hashtable primProps = new Hashtable( );

    /**
     * Names of properties this class handles itself, mapped to their codes; toPrimitive and
     * setPrimUnit look here first and treat a miss as a superclass property.
     */
    private static Hashtable specialTypeCodes = new Hashtable( );

    // DisplayNull property for system field.
    public JetString displayNull;
    
    /** Property code of FieldType is 47 */
    static {
        specialTypeCodes.put("FieldType", new Integer(47)); //$NON-NLS-1$
    }
    
    /**
     * Each name gets the next counter value in insertion order: LinkURLTargetFrame is 0,
     * DetailJoin is 1 and FieldType is 19, for 106 names numbered 0 to 105. Inserting, removing or
     * moving a line renumbers every name after it.
     */
    private static final HashMap indecialIndexes = new HashMap( 97 );
	static {
		int i = 0;
		indecialIndexes.put( "LinkURLTargetFrame", new Integer( i++ ) );
		indecialIndexes.put( "DetailJoin", new Integer( i++ ) );
		indecialIndexes.put( "RTFID", new Integer( i++ ) );
		indecialIndexes.put( "Suppressed", new Integer( i++ ) );
		indecialIndexes.put( "EnableHyperlinkOnPDF", new Integer( i++ ) );
		indecialIndexes.put( "SuppressedIfNoRecords", new Integer( i++ ) );
		indecialIndexes.put( "AnchorDispValue", new Integer( i++ ) );
		indecialIndexes.put( "padding-top", new Integer( i++ ) );
		indecialIndexes.put( "EnableHyperlinkOnExcel", new Integer( i++ ) );
		indecialIndexes.put( "UDORenderName", new Integer( i++ ) );
		indecialIndexes.put( "DetailCols", new Integer( i++ ) );
		indecialIndexes.put( "ExportToXLS", new Integer( i++ ) );
		indecialIndexes.put( "BLMasterJoin", new Integer( i++ ) );
		indecialIndexes.put( "DetailReport", new Integer( i++ ) );
		indecialIndexes.put( "TransWhileToHtml", new Integer( i++ ) );
		indecialIndexes.put( "BLDetailJoin", new Integer( i++ ) );
		indecialIndexes.put( "padding-bottom", new Integer( i++ ) );
		indecialIndexes.put( "LeftLine", new Integer( i++ ) );
		indecialIndexes.put( "ExportToCSV", new Integer( i++ ) );
		indecialIndexes.put( "FieldType", new Integer( i++ ) );
		indecialIndexes.put( "DisplayName", new Integer( i++ ) );
		indecialIndexes.put( "clear", new Integer( i++ ) );
		indecialIndexes.put( "BLMasterCols", new Integer( i++ ) );
		indecialIndexes.put( "Width", new Integer( i++ ) );
		indecialIndexes.put( "PatternStyle", new Integer( i++ ) );
		indecialIndexes.put( "BLDetailCols", new Integer( i++ ) );
		indecialIndexes.put( "Shadow", new Integer( i++ ) );
		indecialIndexes.put( "ParaInDetail", new Integer( i++ ) );
		indecialIndexes.put( "Bold", new Integer( i++ ) );
		indecialIndexes.put( "Format", new Integer( i++ ) );
		indecialIndexes.put( "Invisible", new Integer( i++ ) );
		indecialIndexes.put( "HorizontalAlignment", new Integer( i++ ) );
		indecialIndexes.put( "BorderColor", new Integer( i++ ) );
		indecialIndexes.put( "PopUpNewWindow", new Integer( i++ ) );
		indecialIndexes.put( "SameEncode", new Integer( i++ ) );
		indecialIndexes.put( "Background", new Integer( i++ ) );
		indecialIndexes.put( "FontSize", new Integer( i++ ) );
		indecialIndexes.put( "Operators", new Integer( i++ ) );
		indecialIndexes.put( "DetailTargetComponent", new Integer( i++ ) );
		indecialIndexes.put( "padding-left", new Integer( i++ ) );
		indecialIndexes.put( "ObjectIndex", new Integer( i++ ) );
		indecialIndexes.put( "PatternColor", new Integer( i++ ) );
		indecialIndexes.put( "Y_by", new Integer( i++ ) );
		indecialIndexes.put( "FontFace", new Integer( i++ ) );
		indecialIndexes.put( "WordWrap", new Integer( i++ ) );
		indecialIndexes.put( "TopLine", new Integer( i++ ) );
		indecialIndexes.put( "ShadowColor", new Integer( i++ ) );
		indecialIndexes.put( "Y", new Integer( i++ ) );
		indecialIndexes.put( "float", new Integer( i++ ) );
		indecialIndexes.put( "Link", new Integer( i++ ) );
		indecialIndexes.put( "X", new Integer( i++ ) );
		indecialIndexes.put( "Alignment", new Integer( i++ ) );
		indecialIndexes.put( "EnableHyperlinkOnHTML", new Integer( i++ ) );
		indecialIndexes.put( "DisplayNull", new Integer( i++ ) );
		indecialIndexes.put( "padding-right", new Integer( i++ ) );
		indecialIndexes.put( "UDOName", new Integer( i++ ) );
		indecialIndexes.put( "z-order", new Integer( i++ ) );
		indecialIndexes.put( "BottomLine", new Integer( i++ ) );
		indecialIndexes.put( "TOCAnchor", new Integer( i++ ) );
		indecialIndexes.put( "refMode", new Integer( i++ ) );
		indecialIndexes.put( "Height", new Integer( i++ ) );
		indecialIndexes.put( "BorderWidth", new Integer( i++ ) );
		indecialIndexes.put( "StrikeOut", new Integer( i++ ) );
		indecialIndexes.put( "X_by", new Integer( i++ ) );
		indecialIndexes.put( "GotoDetail", new Integer( i++ ) );
		indecialIndexes.put( "Width_by", new Integer( i++ ) );
		indecialIndexes.put( "Logics", new Integer( i++ ) );
		indecialIndexes.put( "TransferStyle", new Integer( i++ ) );
		indecialIndexes.put( "position", new Integer( i++ ) );
		indecialIndexes.put( "AutoFit", new Integer( i++ ) );
		indecialIndexes.put( "Name_", new Integer( i++ ) );
		indecialIndexes.put( "ExternalCSSClassValue", new Integer( i++ ) );
		indecialIndexes.put( "UDOResultName", new Integer( i++ ) );
		indecialIndexes.put( "VerticalAlignment", new Integer( i++ ) );
		indecialIndexes.put( "Italic", new Integer( i++ ) );
		indecialIndexes.put( "id", new Integer( i++ ) );
		indecialIndexes.put( "Underline", new Integer( i++ ) );
		indecialIndexes.put( "Style", new Integer( i++ ) );
		indecialIndexes.put( "JoinOP", new Integer( i++ ) );
		indecialIndexes.put( "LinkCatalog", new Integer( i++ ) );
		indecialIndexes.put( "ParaValueInMaster", new Integer( i++ ) );
		indecialIndexes.put( "MasterJoin", new Integer( i++ ) );
		indecialIndexes.put( "RightLine", new Integer( i++ ) );
		indecialIndexes.put( "Foreground", new Integer( i++ ) );
		indecialIndexes.put( "RecordLocation", new Integer( i++ ) );
		indecialIndexes.put( "WebStyleGroup", new Integer( i++ ) );
		indecialIndexes.put( "display", new Integer( i++ ) );
		indecialIndexes.put( "MaxWidth", new Integer( i++ ) );
		indecialIndexes.put( "WebStyleName", new Integer( i++ ) );
		indecialIndexes.put( "ColumnIndex", new Integer( i++ ) );
		indecialIndexes.put( "Height_by", new Integer( i++ ) );
		indecialIndexes.put( "LinkTargetComponent", new Integer( i++ ) );
		indecialIndexes.put( "MasterCols", new Integer( i++ ) );
		indecialIndexes.put( "StyleName", new Integer( i++ ) );
		indecialIndexes.put( "class", new Integer( i++ ) );
		indecialIndexes.put( "RowIndex", new Integer( i++ ) );
		indecialIndexes.put( "ExportToDHTML", new Integer( i++ ) );
		indecialIndexes.put( "HrefLang", new Integer( i++ ) );
		indecialIndexes.put( "Lang", new Integer( i++ ) );
		indecialIndexes.put( "ExternalStyle", new Integer( i++ ) );
		indecialIndexes.put( "ExternalAccessKey", new Integer( i++ ) );
		indecialIndexes.put( "ExternalDir", new Integer( i++ ) );
		indecialIndexes.put( "ExternalTabIndex", new Integer( i++ ) );
		indecialIndexes.put( "LongDesc", new Integer( i++ ) );
		indecialIndexes.put( "ExternalTitle", new Integer( i++ ) );
		indecialIndexes.put( "ExternalID", new Integer( i++ ) );
	}
	/**
	 * Category name mapped to the property names shown under it; each grouped name is also a key
	 * of indecialIndexes, while some indexed names such as DetailJoin belong to no group.
	 */
	private static final HashVector propGroups = new HashVector( 10 );

	static {
		// The same key and v variables are reused for every group, so each group must start with a
		// new Vector; refilling the old one would change a group already stored.
		String key = null;
		Vector v = null;

		key = "Geometry"; //$NON-NLS-1$
		v = new Vector( 4 );
		v.add( "X" ); //$NON-NLS-1$
		v.add( "Y" ); //$NON-NLS-1$
		v.add( "Width" ); //$NON-NLS-1$
		v.add( "Height" ); //$NON-NLS-1$
		propGroups.put( key, v );

		key = "Color"; //$NON-NLS-1$
		v = new Vector( 2 );
		v.add( "Background" ); //$NON-NLS-1$
		v.add( "Foreground" ); //$NON-NLS-1$
		propGroups.put( key, v );

		key = "CSS"; //$NON-NLS-1$
		v = new Vector( 3 );
		v.add( "Style" ); //$NON-NLS-1$
		v.add( "id" ); //$NON-NLS-1$
		v.add( "class" ); //$NON-NLS-1$
		propGroups.put( key, v );

		key = "Excel"; //$NON-NLS-1$
		v = new Vector( 2 );
		v.add( "ColumnIndex" ); //$NON-NLS-1$
		v.add( "RowIndex" ); //$NON-NLS-1$
		propGroups.put( key, v );

		key = "Padding"; //$NON-NLS-1$
		v = new Vector( 4 );
		v.add( "padding-top" ); //$NON-NLS-1$
		v.add( "padding-bottom" ); //$NON-NLS-1$
		v.add( "padding-left" ); //$NON-NLS-1$
		v.add( "padding-right" ); //$NON-NLS-1$
		propGroups.put( key, v );

		key = "Border"; //$NON-NLS-1$
		v = new Vector( 8 );
		v.add( "BorderWidth" ); //$NON-NLS-1$
		v.add( "TopLine" ); //$NON-NLS-1$
		v.add( "BottomLine" ); //$NON-NLS-1$
		v.add( "LeftLine" ); //$NON-NLS-1$
		v.add( "RightLine" ); //$NON-NLS-1$
		v.add( "Shadow" ); //$NON-NLS-1$
		v.add( "BorderColor" ); //$NON-NLS-1$
		v.add( "ShadowColor" ); //$NON-NLS-1$
		propGroups.put( key, v );

		key = "Pattern"; //$NON-NLS-1$
		v = new Vector( 2 );
		v.add( "PatternColor" ); //$NON-NLS-1$
		v.add( "PatternStyle" ); //$NON-NLS-1$
		propGroups.put( key, v );

		key = "TextFormat"; //$NON-NLS-1$
		v = new Vector( 13 );
		v.add( "FontFace" ); //$NON-NLS-1$
		v.add( "FontSize" ); //$NON-NLS-1$
		v.add( "Bold" ); //$NON-NLS-1$
		v.add( "Italic" ); //$NON-NLS-1$
		v.add( "StrikeOut" ); //$NON-NLS-1$
		v.add( "Underline" ); //$NON-NLS-1$
		v.add( "Format" ); //$NON-NLS-1$
		v.add( "AutoFit" ); //$NON-NLS-1$
		v.add( "MaxWidth" ); //$NON-NLS-1$
		v.add( "WordWrap" ); //$NON-NLS-1$
		v.add( "TransWhileToHtml" ); //$NON-NLS-1$
		v.add( "VerticalAlignment" ); //$NON-NLS-1$
		v.add( "HorizontalAlignment" ); //$NON-NLS-1$
		propGroups.put( key, v );

		key = "Others"; //$NON-NLS-1$
		v = new Vector( 17 );
		v.add( "position" ); //$NON-NLS-1$
		v.add( "ExportToDHTML" ); //$NON-NLS-1$
		v.add( "Invisible" ); //$NON-NLS-1$
		v.add( "Suppressed" ); //$NON-NLS-1$
		v.add( "SuppressedIfNoRecords" ); //$NON-NLS-1$
		v.add( "RecordLocation" ); //$NON-NLS-1$
		v.add( "ExportToCSV" ); //$NON-NLS-1$
		v.add( "ExportToXLS" ); //$NON-NLS-1$
		v.add( "Link" ); //$NON-NLS-1$
		v.add( "EnableHyperlinkOnPDF" ); //$NON-NLS-1$
		v.add( "EnableHyperlinkOnExcel" ); //$NON-NLS-1$
		v.add( "EnableHyperlinkOnHTML" ); //$NON-NLS-1$
		v.add( "DetailReport" ); //$NON-NLS-1$
		v.add( "TransferStyle" ); //$NON-NLS-1$
		v.add( "GotoDetail" ); //$NON-NLS-1$
		v.add( "FieldType" ); //$NON-NLS-1$
		v.add( "DisplayNull" ); //$NON-NLS-1$
		propGroups.put( key, v );

		key = "TOC"; //$NON-NLS-1$
		v = new Vector( 2 );
		v.add( "TOCAnchor" ); //$NON-NLS-1$
		v.add( "AnchorDispValue" ); //$NON-NLS-1$
		propGroups.put( key, v );

		key = "Accessibility"; //$NON-NLS-1$
		v = new Vector( 10 );
		v.add( "ExternalCSSClassValue" ); //$NON-NLS-1$
		v.add( "ExternalID" ); //$NON-NLS-1$
		v.add( "ExternalStyle" ); //$NON-NLS-1$
		v.add( "ExternalAccessKey" ); //$NON-NLS-1$
		v.add( "ExternalDir" ); //$NON-NLS-1$
		v.add( "ExternalTabIndex" ); //$NON-NLS-1$
		v.add( "ExternalTitle" ); //$NON-NLS-1$
		v.add( "LongDesc" ); //$NON-NLS-1$
		v.add( "Lang" ); //$NON-NLS-1$
		v.add( "HrefLang" ); //$NON-NLS-1$
		propGroups.put( key, v );

	}
    /** Creates a system field with the DisplayNull property and the special field style */
    public JetRptSystemField( ) {
        // DisplayNull and the special field style are set up before the object type is assigned;
        // FieldType is not created here but only in setEditable.
        initDisplayNull();
        primProSize++;
        setObjectType( 260 );
    }

    /** Added FIELDTYPE PrimPropName into primProperty table */
    public Hashtable getPrimProp( ) {
        // First call only: the superclass table is taken and FieldType is added with code 47,
        // matching specialTypeCodes; later calls return the same table, so changes a caller makes
        // to it persist.
        if ( !primPropsLoaded ) {
            primPropsLoaded = true;
            primProps = super.getPrimProp();
            primProps.put( "FieldType", new Integer( 47 ) ); //$NON-NLS-1$
        }
        return primProps;
    }

    /**
     * The superclass is made editable first, then the FieldType enumeration is created; this is
     * the only place fieldType becomes non-null.
     */
    public void setEditable( ) {
        super.setEditable();
        initFieldType();
    }
    
    
    public void toPrimitive( String propName ) {
    	// Without the editable enumeration nothing is converted, including superclass properties
    	// such as Width, because this return comes before the delegation below.
    	if(fieldType==null) return;
        String value = null;
        int code = 0;
        
        // A name missing from specialTypeCodes is a superclass property and is converted there.
        Integer intCode = (Integer) specialTypeCodes.get( propName );
        if ( intCode == null ) {
            super.toPrimitive( propName );
            return;
        }
        code = intCode.intValue();
        // For FieldType the enumeration's current int becomes the stored index.
        switch ( ( ( Integer ) specialTypeCodes.get( propName ) ).intValue() ) {
            case 47 :
            	this.iNFieldType = fieldType.intValue();
                break;
        }
        if ( value != null ) addPrimByF( value, code );
    }

    /**
     * Return avliable types supported in JetReport component module.
     * 
     */
    public static final int[] getAvaliableTypes( ) {
        // The array length comes from the enumeration table minus one, while 21 slots are filled
        // below. The table must therefore hold at least 22 entries, or the writes overrun. Any
        // extra slots stay 0.
        int[ ] result = new int[EnumerationConstant.SYSTEM_FIELD_TYPE.length - 1];
        int index = 0;
        result[index++] = 2;
        result[index++] = 3;
        result[index++] = 4;
        result[index++] = 5;
        result[index++] = 8;
        result[index++] = 9;
        result[index++] = 10;
        result[index++] = 11;
        result[index++] = 12;
        result[index++] = 13;
        result[index++] = 14;
        // The order is not numeric: ids 1, 6 and 7 follow 14. getAvaliableNames keeps this order,
        // so a caller listing names sees them in the same sequence.
        result[index++] = 1;
        result[index++] = 6;
        result[index++] = 7;
        
        result[index++] = 15;
        result[index++] = 16;
        result[index++] = 17;
        result[index++] = 18;
        result[index++] = 19;
        result[index++] = 20;
        result[index++] = 21;
        return result;
    }

    /**
     * Return avliable names of supported special types in JetReport component
     * module.
     * 
     */
    public static final String[] getAvaliableNames( ) {
        // Names line up with getAvaliableTypes position by position, so result[i] names types[i].
        int[ ] types = getAvaliableTypes();
        String[ ] result = new String[types.length];
        for ( int i = 0; i < types.length; i++ ) {
            try {
                // An id that getPresentationName rejects becomes the placeholder instead of
                // aborting the whole list.
                result[i] = getPresentationName( types[i] );
            } catch ( JRUnSupportedSpecialTypeException ex ) {
                // Unsupported type: use a placeholder name.
                result[i] = "UnkownType"; //$NON-NLS-1$
            }
        }
        return result;
    }

    /**
     * Return presentation name of a certain type which have been declared to be
     * one of supported types in JetReport component module. The type ID is
     * globally defined.
     * 
     * @param typeID
     *                Type ID of supported system field type.
     */
    public static final String getPresentationName( int typeID )
            throws JRUnSupportedSpecialTypeException {
    	// Ids outside 0 to table length minus one are rejected before the array is indexed. For
    	// example, -1, the unset value of iNFieldType, throws here.
    	if(!(typeID>=0 && typeID<EnumerationConstant.SYSTEM_FIELD_TYPE.length))
    		throw new JRUnSupportedSpecialTypeException( 215002,
                    new Object[ ] {new Integer( typeID )}, null );
    	String t=EnumerationConstant.SYSTEM_FIELD_TYPE[typeID];
    	// Separator entries fill slots in the table but are not field types, so their ids are
    	// rejected as well.
    	if(t==EnumerationConstant.BLANK_SEPARATOR || t.equals(EnumerationConstant.BLANK_SEPARATOR))
    			throw new JRUnSupportedSpecialTypeException( 215002,
                    new Object[ ] {new Integer( typeID )}, null );
        
        return EnumerationConstant.SYSTEM_FIELD_TYPE[typeID];
    }

    /**
     * Return format type ID of a certain type declared by presentation name to
     * be one of supported types in JetReport component module. The type ID is
     * globally defined.
     * 
     * @param name
     *                Presentation name of a certain system field type in
     *                JetReport component module.
     */
    public static final int getFormatType( String name )
            throws JRUnSupportedSpecialTypeException {
    	
        // Linear scan that skips separators and returns the first index whose entry equals name;
        // name must be non-null, and a name that matches nothing throws with that name as
        // argument.
        for ( int i = 0; i < EnumerationConstant.SYSTEM_FIELD_TYPE.length; i++ ) {
        	String t=EnumerationConstant.SYSTEM_FIELD_TYPE[i];
        	if(t==EnumerationConstant.BLANK_SEPARATOR || t.equals(EnumerationConstant.BLANK_SEPARATOR)) continue;
            if ( ( name.equals( EnumerationConstant.SYSTEM_FIELD_TYPE[i] ) ) ) return i;
        }
        throw new JRUnSupportedSpecialTypeException( 215002,
                new Object[ ] {name}, null );
    }
    
    /**
     * Get column description object appropriately for specified system type.
     * 
     * @param type
     *            Special type for JetReport System Field.
     * @throws JRUnSupportedSpecialTypeException
     */
    public static DbColDesc getColDescForType( int type )
            throws JRUnSupportedSpecialTypeException {
        DbColDesc desc = null;

        // Groups the type ids by the kind of value they produce. For example, 6 gives DATE_DESC, 7
        // gives TIME_DESC, 17 gives INTEGER_DESC and 21 gives CHAR_DESC. Ids 0, 22 and any
        // unlisted value throw.
        switch ( type ) {
        	case 1:
        	case 9:
        	case 14:
        	case 15:
        	case 16:
        	case 21:
        		desc = DbValue.CHAR_DESC;
        		break;
        		
            case 2:
            case 4:
            case 6:
            	desc = DbValue.DATE_DESC;
            	break;

            case 3:
            case 5:
            case 7:
            	desc = DbValue.TIME_DESC;
            	break;

            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 17:
            case 18:
            case 19:
            case 20:
                desc = DbValue.INTEGER_DESC;
                break;

            default:
                throw new JRUnSupportedSpecialTypeException(
                		215002,
                		new Object[ ] {new Integer( type )}, null );
        }

        return desc;
    }

    /**
     * Set field type property by specified type.
     * 
     * @param fieldType
     */
    public void setFieldType( int fieldType ) {
        // Stored as given with no range check; an id the table does not support later shows as
        // "UnkownType" in getInstancePrefix.
        this.iNFieldType = fieldType;
    }

    public int getFieldType( ) {
        return iNFieldType;
    }

    /**
     * Set specified field type property with its presentation name.
     * 
     * @param fieldType
     */
    public void setFieldType( String fieldType ) {
        // Convert to the index value in our array.
    	for ( int i = 0; i < EnumerationConstant.SYSTEM_FIELD_TYPE.length; i++ ) {
        	// Same matching as getFormatType. If no entry equals the name, iNFieldType keeps its
        	// previous value instead of throwing, so an unknown name is silently ignored.
        	String t=EnumerationConstant.SYSTEM_FIELD_TYPE[i];
        	if(t==EnumerationConstant.BLANK_SEPARATOR || t.equals(EnumerationConstant.BLANK_SEPARATOR)) continue;
	        if ( ( fieldType.equals( t ) ) ) {
	        	iNFieldType = i;
	        	break;
	        }
        }
    }

    /**
     * Distinguishes types of SystemFields by their presentation names.
     */
    public String getInstancePrefix( ) {
        String name;
        int fieldType = getFieldType();
        // -1 means no type has been assigned yet, so the generic prefix is used instead of asking
        // getPresentationName, which would throw for -1.
        if(fieldType==-1){
        	return "SpecialField"; //$NON-NLS-1$
        }
        try {
            name = getPresentationName( fieldType );
        } catch ( JRUnSupportedSpecialTypeException ex ) {
            // Unsupported type: use a placeholder name.
            name = "UnkownType"; //$NON-NLS-1$
        }
        return name;
    }

    /**
     * @return a String prifix to help create default name for every instance
     *         based on Template
     */
    public String getPrefix( ) {

        // Localized text looked up under the key "SpecialField", the same key getInstancePrefix
        // returns literally when no type is set.
        return JResource.getMessage( "SpecialField" ); //$NON-NLS-1$
    }

    /**
     * Return the related field type; the report object is not used.
     */
    public int getFieldType( JRObjectResult jrobj ) {
        // The report object argument is ignored; the result is the same stored index the
        // no-argument overload returns.
        return iNFieldType;
    }

    public void setPrimUnit( String name, String value ) {
 
    	int type = 0;
    	boolean flag = false;
    	// Only names in specialTypeCodes get a code here; any other name leaves type at 0, which
    	// the switch below does not match.
    	Integer temp = ( Integer ) specialTypeCodes.get( name );
    	if ( temp != null )
    		type = temp.intValue();
    	else{
    		super.setPrimUnit( name, value );
    	}
    	switch ( type ){
    		case 47:
    			
    			// Marks FieldType as handled so the fallback below does not also pass it to the
    			// superclass; the value is a presentation name resolved by setFieldType(String).
    			flag = true;
    			this.setFieldType( value );
    			break;
    		}
    	// Reached with flag false for every name other than FieldType.
    	if(!flag) super.setPrimUnit( name, value );
    	return;
    }
    public short writePrim( short index, HashVector props,
            DataOutput out ) throws IOException {
        // The superclass writes its own properties first and returns the next free property index.
        index = super.writePrim( index, props, out );

        // FieldType reuses an index already assigned in props, so repeated writes with one table
        // agree. Otherwise it takes the next free index. For example, if the superclass returns
        // 30, FieldType gets 30 and 31 is returned.
        Short ind = ( Short ) props.get( "FieldType" ); //$NON-NLS-1$
        if ( ind == null ) {
            ind = new Short( index++ );
            props.put( "FieldType", ind ); //$NON-NLS-1$
        }
        // The stored index is written as the value, including -1 when no type was ever set.
        WriterTool.writePrimUnit( ind, false, iNFieldType, null, out,
                3 );
        return index;
    }
    
    public HashMap getIndecialMap( ) {
		return indecialIndexes;
	}
    private void initFieldType( ) {
		// Binds the enumeration to this object under the name FieldType, which is also the name
		// toPrimitive and setPrimUnit look up.
		fieldType = new JetEnumeration( this, "FieldType", 93 ); //$NON-NLS-1$
	}
	
    private void initDisplayNull(){
		displayNull = new JetString(this,"DisplayNull");//$NON-NLS-1$
		// The special field style becomes the default and must also appear in the style list.
		style.setDefault( JRObjectTemplate.SPECIALFIELD_STL );
		// With no list yet, a new one is created holding only the special field style.
		if ( style.getList( ) == null ) {
			Vector list = new Vector( );
			list.add( JRObjectTemplate.SPECIALFIELD_STL );
			style.setList( list );
		}else {
			// An existing list gains the style at position 0 only if it is absent; if it is
			// already present, its position is left unchanged, so it is not always first.
			if ( !style.getList( )
					.contains( JRObjectTemplate.SPECIALFIELD_STL ) ) {
				style.getList( )
						.insertElementAt( JRObjectTemplate.SPECIALFIELD_STL, 0 );
			}
		}
        
	}
    
    public HashVector getPropGrpsDesc( ) {
		// The static groups are shared by all instances, so specialCaseOfPropGrps is handed the
		// same object on every call.
		return specialCaseOfPropGrps( propGroups );
	}
}
