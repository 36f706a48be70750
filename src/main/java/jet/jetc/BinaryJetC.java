package jet.jetc;

public class BinaryJetC {
	/**
	 * Encoding for every name-table entry and for the catalog name.
	 */
	static String charsetName = "Unicode";
	/**
	 * Declared long but written as a 4-byte int in the header; the value lies within int range, so
	 * the cast keeps it.
	 */
	final static public long JetCMagicNumber=-87098658L;

/* ************ JetC definitions for versions: *************/

	final static public int currentVersion=0x0001000F;

	final static public int buildNumber=0x01F5;				/* Stored in the JetC header. */


//**************************** TAG IDENTIFIERS ********************************

final static public byte ClassDescriptionTagIdentifier      = (byte) 0x00;
	final static public byte PropertyTagIndentifier         = (byte) 0x01;       /* propty name:identifier / value */
	final static public byte ChildrenTag                    = (byte) 0x02;
	final static public byte NameTableTagIndentifier        = (byte) 0x03;
	/**
	 * Closes every class body. When the root has name counts, its final end tag is rewritten as
	 * the name-table tag.
	 */
	final static public byte EndClassBodyTagIdentifier      = (byte) 0xFF;


	final static public byte LongTypedPropertyTagIdentifier   		 = (byte) 0x0A; /* Stored as a Long   */
	final static public byte DoubleTypedPropertyTagIdentifier        = (byte) 0x0B; /* Stored as a Double */


	final static public byte GUNameTagIdentifier                    = (byte) 0x05;
	final static public byte BytesTypedPropertyTagIdentifier        = (byte) 0x06;
	final static public byte formulaClassTagIdentifier              = (byte) 0x07;



	//**************************** SIZING & OFFSETS **********************************************

	final static public int propertySize =9;   /* fixed size for property tags */
	/**
	 * The writer uses half of this size: 4 bytes per name, holding its encoded byte length.
	 */
	final static public int nameTableEntrySize =8;   /* entry size for table : 2 integers */
	/**
	 * Eight big-endian ints written as the file header.
	 */
	final static public int FileHeaderSize = 32; //32 bytes



	//**************************** PROPERTY TYPE IDENTIFIERS *************************************



	final static public byte PTypeString  = (byte) 0x00; /* String,Character: Single name-table entry index */
	final static public byte PTypeReference  = (byte) 0x01; /* Reference: Single name-table entry index */

	final static public byte PTypeNull=(byte)0x02;      /* Any property type: Nulled  */
	final static public byte PTypeSpecial=(byte)0x03;   /* Set by another object: name-table entry index */
	final static public byte PTypeInt=(byte)0x04;       /* Signed 32 */
	final static public byte PTypeFloat=(byte) 0x05;  /* Float bits stored as an int */

   //**************************** REFERENCE Stuff ***********************************************

	final static public String universeName="CatalogName";  /* storage name for Universe name */
}
