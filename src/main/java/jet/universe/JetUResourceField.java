/*
 * Base for catalog entries that reports show as fields. It stores the GUI field kind, format and
 * alignments. The protected setters derive format and alignments from an SQL type, and the add
 * methods complete a column description from the connection reached through getDatabase.
 */
package jet.universe;

import java.sql.Types;

import jet.connect.DbColDesc;
import jet.controls.JetString;
import jet.controls.JetStringList;

/**
 * A resource that reports can show as a field (a column, a formula, a parameter ...). Beside name
 * and description it keeps the kind of report field it becomes (GUIField) and the display
 * defaults that follow the SQL type of its values: format and alignments.
 */
public class JetUResourceField extends JetUResourceEntity implements JetUCloneable {

	/** Horizontal alignments, as setHAlignmentDefault stores them. */
	public static final String LEFT = "Left";
	public static final String RIGHT = "Right";
	public static final String CENTER = "Center";
	public static final String TOP = "Top";

	public JetString guiField;
	public JetString format;
	public JetString hAlignment;
	public JetString vAlignment;

	public JetUResourceField() {
		super();
	}

	public JetUResourceField(String name, String desc) {
		super(name, desc);
	}

	void init() {
		super.init();
		guiField = new JetString(this, "GUIField");
		format = new JetStringList(this, "Format");
		hAlignment = new JetString(this, "HorizontalAlignment");
		vAlignment = new JetString(this, "VerticalAlignment");
	}

	/** Numbers and dates are right aligned, everything else left aligned. */
	protected void setHAlignmentDefault(int sqlType) {
		// INTEGER and DATE give Right; VARCHAR and BLOB give Left.
		hAlignment.set(isNumeric(sqlType) || isDateTime(sqlType) ? RIGHT : LEFT);
	}

	protected void setVAlignmentDefault(int sqlType) {
		// Every type gets Top; sqlType is not used.
		vAlignment.set(TOP);
	}

	/** The default display pattern of values of the type; none for text. */
	protected void setFormatDefault(int sqlType) {
		// Integer types get no pattern: only the decimal and floating types get #,##0.00, so
		// 1234.5 shows as 1,234.50.
		switch (sqlType) {
		case Types.DATE:
			format.set("yyyy-MM-dd");
			break;
		case Types.TIME:
			format.set("HH:mm:ss");
			break;
		case Types.TIMESTAMP:
			format.set("yyyy-MM-dd HH:mm:ss");
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			format.set("#,##0.00");
			break;
		default:
			format.set("");
			break;
		}
	}

	/**
	 * Integer, decimal and floating types only; BIT and text types are not numeric.
	 */
	static boolean isNumeric(int sqlType) {
		switch (sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			return true;
		default:
			return false;
		}
	}

	static boolean isDateTime(int sqlType) {
		return sqlType == Types.DATE || sqlType == Types.TIME || sqlType == Types.TIMESTAMP;
	}

	/** Gives the field its resource name as description when it has none. */
	protected void createDescription() {
		// Fills only an empty or missing description, so one the user wrote is kept.
		String d = desc.get();
		if (d == null || d.length() == 0) {
			desc.set(getResourceName());
		}
	}

	/** Marks text values compared case-sensitively when the connection compares them so. */
	protected void addCaseSensitiveInfo(DbColDesc colDesc) {
		JetUDatabase db = getDatabase();
		JetUConnection conn = db == null ? null : db.getConnection();
		// Left unchanged when the field is not under a database with a connection, or when colDesc
		// is null.
		if (conn != null && colDesc != null) {
			colDesc.setCaseSensitive(conn.isCaseSensitive());
		}
	}

	/**
	 * Gives the column description the encoding rule of the connection: pattern 0 lets each value
	 * decide, 1 always encodes and 2 never does.
	 */
	protected void addEncodingPattern(DbColDesc colDesc) {
		JetUDatabase db = getDatabase();
		JetUConnection conn = db == null ? null : db.getConnection();
		if (conn != null && colDesc != null) {
			// Pattern 1 sets NotAutoEncode and Encode true; 2 sets NotAutoEncode true and Encode
			// false; 0 clears NotAutoEncode and leaves Encode; any other value sets NotAutoEncode
			// and leaves Encode.
			int pattern = conn.getEncodingPattern();
			colDesc.setNotAutoEncode(pattern != 0);
			if (pattern == 1) {
				colDesc.setEncode(true);
			} else if (pattern == 2) {
				colDesc.setEncode(false);
			}
		}
	}

	/** Same kind of resource under the same name (any case). */
	public boolean isSimilar(JetUResourceEntity res) {
		// Subclasses do not match each other: a JetUProcField and a JetUUDSField of the same name
		// are not similar.
		return res != null && res.getClass() == getClass()
				&& String.valueOf(getResourceName()).equalsIgnoreCase(res.getResourceName());
	}
}
