/*
 * Adds an optional DbValue to a database field's stream form and provides the static DbValue
 * layout that DSPage also uses for its level values. The writer always writes the presence flag.
 * The reader expects it only for version 262176 and later, or when the input gives no version.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.DatabaseMetaData;

import jet.JRStopEngineException;
import jet.connect.DbBinary;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.util.VersionControlable;

/**
 * A field result whose value the engine sets itself (parameter, system and formula-name fields)
 * rather than reading it from the record. Streams from version 262176 on (and version 0) carry the
 * value here, as a presence flag and the value; older streams keep it in the subclasses' blocks.
 * Also holds the binary form of a single DbValue that the other results use.
 */
public class DSOtherField extends DSDBField
{
	protected DbValue dbValue = null;

	public void setValue(DbValue value)
	{
		dbValue = value;
	}

	public DbValue getValue()
	{
		return dbValue;
	}

	protected void readProperties(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		super.readProperties(in, dsds);
		// A DataInput that is not VersionControlable counts as version 0, so the flag is read.
		int version = (in instanceof VersionControlable) ? ((VersionControlable)in).getVersion() : 0;
		if (version >= 262176 || version == 0)
		{
			if (in.readBoolean())
				dbValue = readDbValue(in);
		}
	}

	protected void writeProperties(DataOutput out) throws IOException
	{
		super.writeProperties(out);
		out.writeBoolean(dbValue != null);
		if (dbValue != null)
			writeDbValue(out, dbValue);
	}

	protected int propLength()
	{
		int length = super.propLength() + 1;
		if (dbValue != null)
			length += dbValueLength(dbValue);
		return length;
	}

	public Object clone()
	{
		return dup(new DSOtherField());
	}

	public DSOtherField dup(DSOtherField field)
	{
		super.dup(field);
		field.dbValue = dbValue;
		return field;
	}

	/**
	 * Layout: SQL type int, null flag boolean, then for a non-null value its bytes (binary values)
	 * or its UTF-8 text, each after an int length. dbValueLength must count the same bytes.
	 */
	public static void writeDbValue(DataOutput out, DbValue value) throws IOException
	{
		out.writeInt(value.getSqlType());
		out.writeBoolean(value.isNull());
		if (value.isNull())
			return;
		byte[] bytes = valueBytes(value);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	public static DbValue readDbValue(DataInput in) throws IOException
	{
		int sqlType = in.readInt();
		// The value's class follows from the SQL type, and that class decides below whether the
		// bytes are taken as binary or as UTF-8 text.
		DbValue value = DbValue.makeDbValue(new DbColDesc(null, sqlType, 0, 0, DatabaseMetaData.columnNullableUnknown));
		if (in.readBoolean())
		{
			value.setNull();
			return value;
		}
		// Values that are not binary are rebuilt from the text that toString gave when writing.
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		if (value instanceof DbBinary)
			((DbBinary)value).set(bytes);
		else
			value.setValue(new String(bytes, StandardCharsets.UTF_8));
		return value;
	}

	public static int dbValueLength(DbValue value)
	{
		// 4 for the type and 1 for the null flag, plus 4 and the bytes when not null: the string
		// abc takes 5 + 4 + 3 = 12, and a null value takes 5.
		int length = 4 + 1;
		if (!value.isNull())
			length += 4 + valueBytes(value).length;
		return length;
	}

	private static byte[] valueBytes(DbValue value)
	{
		if (value instanceof DbBinary)
		{
			byte[] bytes = ((DbBinary)value).get();
			// A binary value with no bytes is written as length 0 and reads back as an empty,
			// non-null binary.
			return bytes == null ? new byte[0] : bytes;
		}
		return value.toString().getBytes(StandardCharsets.UTF_8);
	}
}
