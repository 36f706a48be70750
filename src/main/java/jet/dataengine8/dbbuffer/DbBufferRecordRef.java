/*
 * Presents one row of a buffered, referencing result as a JRecord. The record's position maps
 * through the owning cursor to a row of a pooled tuple, and that tuple's first column gives a
 * position in a second, reference cursor. On refresh, each column is filled either from the
 * reference record or directly from the tuple, and updates write the in-memory values back into
 * the tuple. Callers set the position and then refresh before reading; the cells are DbValue
 * objects that are reused across rows.
 */
package jet.dataengine8.dbbuffer;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.swap.PooledRecord;

import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.connect.DbValue;
import jet.connect.Groupable;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.util.DSLog;
import jet.util.DbValueable;

public class DbBufferRecordRef implements JRecord {

	static DSLog logger;
	private int position;
	/**
	 * isRef[col] chooses where each column comes from: true reads cell refIndex[col] of the
	 * reference record, and false reads tuple column refIndex[col].
	 */
	private boolean[] isRef;
	private int[] refIndex;
	private ITuple tuple;
	private DbBufferCursorRefImpl cursor;
	private JDbBufferCursor refCursor;
	private JRecordModel recordModel;
	private int columnCount;
	private DbValue[] values;
	/**
	 * Scratch copies that update(int) uses to keep in-memory edits across a reload of the row.
	 */
	private DbValue[] backup;
	private JRecord sourceRecord;
	/**
	 * Indexes into values of the columns that writeValues stores, in tuple order after the leading
	 * row id.
	 */
	private int[] relationIndexes;
	private final boolean firstIsInteger;
	
	static {
		logger = DSLog.getDSLog(DbBufferRecordRef.class.getName());
	}

	public DbBufferRecordRef(ITuple tuple, DbBufferCursorRefImpl cursor) throws DSException {
		this.tuple = tuple;
		this.cursor = cursor;
		refCursor = cursor.getRefCursor();
		sourceRecord = refCursor.createRecord();
		isRef = cursor.getIsRef();
		refIndex = cursor.getRefIndex();
		recordModel = cursor.getRecordModel();
		relationIndexes = cursor.getRelation2All();
		columnCount = recordModel.countColumns();
		values = new DbValue[columnCount];
		backup = new DbValue[columnCount];
		DbColDesc colDescs[] = recordModel.getColDescs();
		for (int i = 0; i < colDescs.length; i++) {
			values[i] = DbValue.makeDbValue(colDescs[i]);
			backup[i] = DbValue.makeDbValue(colDescs[i]);
		}

		// Column 0 must exist, since with no columns this index throws. When column 0 is a plain,
		// non-array INTEGER, update(0) can write it in place without rewriting the whole row.
		firstIsInteger = colDescs[0].sqlType == Types.INTEGER && !colDescs[0].isArray();
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public DbValue getCell(int index) {
		return values[index];
	}

	public DbValue getCell(DbColDesc desc) {
		// The resolved index is cached in desc, so later lookups with the same descriptor skip the
		// name search. An unknown name throws here instead of caching -1.
		if (desc.getColIndex() == -1) {
			String colName = desc.getColName();
			int index = findColumnIndex(colName);
			if (index == -1) {
				throw new ArrayIndexOutOfBoundsException((new StringBuffer("column not found [")).append(colName).append("]").toString());
			}
			desc.setColIndex(index);
		}
		return getCell(desc.getColIndex());
	}

	public DbValue[] getValueArray() {
		// Returns the record's own array, so changes made through it are what update writes.
		return values;
	}

	public DbValue getCell(String name) {
		return getCell(findColumnIndex(name));
	}

	/**
	 * Case-insensitive linear search in which columns without a name never match. On a miss it
	 * logs a warning, dumps the model and returns -1. Callers that use -1 as an index then fail
	 * with an array bounds error.
	 */
	private int findColumnIndex(String name) {
		for (int i = 0; i < values.length; i++) {
			String colName = values[i].getColDesc().getColName();
			if (colName == null || !colName.equalsIgnoreCase(name)) {
				continue;
			}
			return i;
		}

		logger.warn(6106, new Object[] { name });
		recordModel.dump(1);
		return -1;
	}

	public JDbBufferCursor getDependCursor() {
		return cursor;
	}

	public void refresh() {
		// Reload errors are logged rather than thrown, so the cells may keep stale or partly
		// loaded values.
		try {
			init(position);
		}
		catch (DSException e) {
			logger.error(6204);
		}
	}

	private void init(int position) throws DSException {
		// Column 1 of the tuple holds the reference-cursor position. A value of -1 marks a row
		// with no reference, and such a row is filled from the buffer's fake record instead.
		tuple.init(rowIndex(position));
		if (tuple.getInt(1) == -1) {
			DbValue fakevalues[] = cursor.implBufferData.getFakeRecord().getValueArray();
			for (int col = 0; col < fakevalues.length; col++) {
				values[col].set(fakevalues[col]);
			}

			return;
		}
		sourceRecord.setPosition(tuple.getInt(1));
		sourceRecord.refresh();
		for (int col = 0; col < columnCount; col++) {
			if (isRef[col]) {
				values[col].set(sourceRecord.getCell(refIndex[col]));
				continue;
			}
			// Tuple-backed columns are converted by SQL type. The null flag is read right after
			// each conversion because wasNull reports on the most recent read.
			DataMapTool.pooledRecord2DbValue(values[col].getColDesc().sqlType, tuple, refIndex[col], values[col]);
			values[col].bNull = tuple.wasNull();
		}

	}

	public void refresh(boolean skipGroup) {
		refresh();
		if (!skipGroup) {
			if (columnCount > 0) {
				Groupable g = getDependCursor().getRecordModel().getGroupable();
				if (g != null) {
					// Column 0 acts as the group key. A null key looks groups up by this record's
					// number; otherwise the key is cast to DbInteger and its value is used.
					if (values[0].isNull()) {
                   g.getValuesByRecordNumber(this);	
					} else {
						g.getValues(((DbInteger) values[0]).value, this);
					}
				} else {
					logger.warn(6104);
				}
			}
		}
	}

	public void refresh(int index) {
		// Reloads the whole row and ignores the column argument.
		refresh();		
	}

	public void refresh(String name) {
		refresh();
	}

	public void refresh(DbColDesc desc) {
		refresh();
	}

	public void update() {
		PooledRecord pooled = (PooledRecord) tuple;
		try {
			// writeValues rebuilds the tuple from values before the store, so the written row
			// matches the current in-memory cells exactly.
			writeValues();
			pooled.update(rowIndex(position));
		}
		catch (DSException e) {
			logger.error(6205);
		}
	}

	private int rowIndex(int position) throws DSException {
		return cursor.toRowID(position);
	}

	public void update(int index) {
		// Example: when column 0 is a non-array INTEGER, update(0) loads the row, overwrites or
		// nulls only tuple column refIndex[0], and stores it, leaving the other stored columns
		// unchanged.
		if (index == 0 && firstIsInteger) {
			PooledRecord pooled = (PooledRecord) tuple;
			try {
				int row = rowIndex(position);
				pooled.init(row);
				if (values[0].bNull) {
					pooled.putNull(refIndex[0], -1);
				} else {
					pooled.putInt(refIndex[0], ((DbInteger) values[0]).value);
				}
				pooled.update(row);
			}
			catch (DSException e) {
				logger.error(6209);
			}
			return;
		}
		// For any other column, all cells are saved, the stored row is reloaded, and only the
		// edited column is put back before the full row is written. Every cell is then restored,
		// so only column index is persisted while unsaved edits to other columns stay in memory.
		for (int col = 0; col < columnCount; col++) {
			backup[col].set(values[col]);
		}

		refresh();
		values[index].set(backup[index]);
		update();
		for (int col = 0; col < columnCount; col++) {
			values[col].set(backup[col]);
		}

	}

	public void update(String name) {

		update(findColumnIndex(name));
	}

	public void update(DbColDesc desc) {
		if (desc.getColIndex() == -1) {
			update(desc.getColName());
			return;
		}
		update(desc.getColIndex());
	}

	public DbValueable getValue(int index) {

		return values[index];
	}

	public DbValueable getValue(String name) {

		return getValue(findColumnIndex(name));
	}

	public int columnCount() {

		return columnCount;
	}

	public void setRecordIndex(int position) {
		setPosition(position);
	}

	public JRecordModel getRecordModel() {

		return recordModel;
	}

	public int size() {

		return getRecordModel().countColumns();
	}

	public int getRecordIndex() {

		return getPosition();
	}

	private void writeValues() throws DSException {
		PooledRecord pooled = (PooledRecord) tuple;
		// The row id is read before reset and written back first, ahead of the related columns in
		// relationIndexes order.
		int _RowID_ = tuple.getInt(1);
		pooled.reset();
		pooled.putInt(_RowID_);
		for (int col = 0; col < relationIndexes.length; col++) {
			DbValue value = values[relationIndexes[col]];
			int sqlType = recordModel.getColDescs()[relationIndexes[col]].sqlType;
			int type = Types.sqlTypeToType(sqlType);
			// Null cells are stored as typed nulls, using the type mapped from the column's SQL
			// type.
			if (value.bNull) {
				pooled.putNull(type);
				continue;
			}
			DataMapTool.dbValue2PooledRecord(sqlType, pooled, value);
		}

	}

	public int indexOfCell(String name) {
		return recordModel.indexOfCell(name);
	}

	public void setRowID(int rowId) throws DSException {
		// Converts a row id back to a position through the cursor; getRowID does the reverse
		// conversion.
		position = cursor.getPosition(rowId);
	}
	
	public int getRowID() throws DSException {
		return cursor.toRowID(position);
	}
}
