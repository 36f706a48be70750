/*
 * Reads records from a hierarchical dataset cursor and sorts each one into one of several
 * per-branch data buffers, filtering and computing values on the way. next() pulls a record from
 * the HDSCursor and maps the cursor's branch name to a buffer index. It then drops the record if
 * it fails the sublink comparers, the optional RecordFilter, the where formulas or the
 * record-level tuple filter. A record that passes gets its pass-1 formulas applied and is appended
 * to its buffer. When the cursor runs dry with every buffer still empty, one placeholder record
 * goes into buffer 0; otherwise all buffers are finished and the cursor is closed. The branch
 * lookups return -1 when there is a single branch and -2 when nothing matches.
 */
package jet.dataengine8.dbbuffer;

import com.mirevo.dataservice.expression.executor.conditiontools.TupleFilterFactory;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.DetailTupleFilter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDecimal;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.connect.RecordFilter;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.ParallelRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.query.HDSBranchDescription;
import jet.dataengine.api.query.JHDSQuery;
import jet.datasource.JRHierarchicalDataset;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.util.DbValueComparer;

public class ParallelDbBuffer implements JParallelDbBuffer {
	/**
	 * One buffer per sub record model; the lookup methods index it with positions from
	 * branchNames, so both must keep the same order.
	 */
	private DbBufferDataImpl[] dataBuffers;
	private HDSCursor cursor;
	private int bufferCount;

	private ParallelRecordModel recordModel;

	/**
	 * Set once by finish(); after that, next() throws DSException 6012 unless the placeholder
	 * record was created.
	 */
	private boolean finished = false;
	private String currentBranch;
	private Vector branchNames;
	private JavaFormula javaFormula;
	private JetRptFormula[][] pass1Formulas;
	private DbValueComparer[][] sublinkComparers;
	private JetRptFormula[][] whereFormulas;
	private int id;
	private boolean fastPass;

	/**
	 * Once true, next() returns false and getCurrentRecord() returns emptyRecord instead of the
	 * cursor's record.
	 */
	private boolean emptyRecordCreated = false;
	private JRecord emptyRecord;
	private RecordFilter recordFilter;
	/**
	 * Set by the timer task when the query's max duration has passed; next() checks it before
	 * running the where formulas.
	 */
	private boolean timeUp = false;
	private final long maxRecords;
	private long execCount = 0;

	/**
	 * Indexed by branch index; a null entry means that branch has no record-level filter.
	 */
	private DetailTupleFilter[] filterTuple;

	/**
	 * Returns true when there are no comparers for the branch; otherwise every comparer must
	 * accept the record, and the first rejection stops the loop.
	 */
	private boolean checkComparers(int branchid, DbValueComparer[][] lines, JRecord record) {
		if (lines == null || lines[branchid] == null) {
			return true;
		}
		int lineCount = lines[branchid].length;
		for (int i = 0; i < lineCount; i++) {
			if (!lines[branchid][i].compare(record)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs the branch's where formulas in sequence against the record through the shared
	 * JavaFormula, then reads the final result from the record cell of the last formula's column.
	 */
	private boolean passesWhere(int branchid, JavaFormula javaFormula, Record record,
			JetRptFormula[][] whereFormulas) {
		if (whereFormulas == null || whereFormulas[branchid] == null || whereFormulas[branchid].length == 0) {
			return true;
		}

		int subformulaCount = whereFormulas[branchid].length;
		// rec and agg are fields on a shared JavaFormula, so they are set and used under its lock
		// to keep other callers from swapping them between set and exec.
		synchronized (javaFormula) {
			for (int i = 0; i < subformulaCount; i++) {
				javaFormula.rec = record;
				javaFormula.agg = null;
				whereFormulas[branchid][i].exec(javaFormula);
			}
		}

		// the last formula of the sequence holds the overall result
		return ((DbBit) record
				.getCell(whereFormulas[branchid][whereFormulas[branchid].length - 1]
				.getColDesc())).get();
	}

	/**
	 * Each formula writes its result into the record cell for its column; a text result longer
	 * than the column precision is cut, e.g. "abcdefg" with precision 5 becomes "abcde". A
	 * negative branch id is treated as branch 0.
	 */
	private void applyFormulas(int branchid, JetRptFormula[][] pass1Formulas, JavaFormula javaFormula,
			Record record) {
		if (branchid < 0) {
			branchid = 0;
		}
		if (pass1Formulas[branchid] != null) {
			int subformulaCount = pass1Formulas[branchid].length;
			synchronized (javaFormula) {
				for (int i = 0; i < subformulaCount; i++) {
					javaFormula.setEnvironment(record);
					javaFormula.agg = null;
					JetRptFormula fml = pass1Formulas[branchid][i];
					fml.exec(javaFormula);
					DbColDesc coldesc = fml.getColDesc();
					DbValue val = record.getCell(coldesc);

					if (val instanceof DbChar) {
						String str = ((DbChar) val).get();
						if (str != null && str.length() > coldesc.getPrecision()) {
							val.setValue(str.substring(0, coldesc.getPrecision()));
						}
					}
				}
			}
		}
	}

	/**
	 * Creates one DbBufferDataImpl per sub record model. The page and fixed sizes passed in are 0,
	 * or 1 in fast-pass mode.
	 */
	private void initBuffers() throws DSException {
		RecordModelInfo[] submodels = recordModel.getSubRecordModels();
		long pageSize = 0;
		long fixedSize = 0;
		if (fastPass) {
			pageSize = 1;
			fixedSize = 1;
		}
		bufferCount = submodels.length;
		dataBuffers = new DbBufferDataImpl[bufferCount];
		for (int i = 0; i < bufferCount; i++) {
			dataBuffers[i] = new DbBufferDataImpl(submodels[i], pageSize, fixedSize);
		}
	}

	public ParallelRecordModel getRecordModel() {
		return recordModel;
	}

	/**
	 * The cursor may already have been closed and nulled by finish(), so it is only closed if
	 * still present; every buffer is closed either way.
	 */
	public void close() throws DSException {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

		for (int i = 0; i < bufferCount; i++) {
			dataBuffers[i].close();
		}
	}

	/**
	 * Guarded by finished so that a second call does not reach cursor.close() on a null cursor.
	 */
	public void finish() {
		if (finished) {
			return;
		}
		for (int i = 0; i < dataBuffers.length; i++) {
			dataBuffers[i].finish();
		}
		cursor.close();
		cursor = null;
		finished = true;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String toString() {
		return super.toString() + '@' + id;
	}

	/**
	 * Compares record models by identity, not equals; returns the first buffer holding that exact
	 * model.
	 */
	public int getIndexByRM(JRecordModel rm) throws DSException {
		int branceCount = branchNames.size();
		if (branceCount == 1) {
			return -1;
		}
		for (int i = 0; i < branceCount; i++) {
			if (dataBuffers[i].getRecordModel() == rm) {
				return i;
			}
		}
		return -2;
	}

	/**
	 * Returns the first buffer, in branch order, whose record model has a cell with this name.
	 */
	public int getIndexByField(String fldName) {
		int branceCount = branchNames.size();
		if (branceCount == 1) {
			return -1;
		}
		for (int i = 0; i < branceCount; i++) {
			if (dataBuffers[i].getRecordModel().indexOfCell(fldName) != -1) {
				return i;
			}
		}
		return -2;
	}

	/**
	 * Collects every buffer whose model contains all the listed fields. For example, with fields a
	 * and b, where buffer 0 has only a and buffer 1 has both, the result is [1]. An empty list
	 * matches every buffer, and {-2} means none matched.
	 */
	public int[] getIndexByFields(Vector fldName) throws DSException {
		Vector vec = new Vector();
		int branceCount = branchNames.size();
		if (branceCount == 1) {
			return new int[] { -1 };
		}
		for (int i = 0; i < branceCount; i++) {
			boolean flag = false;
			int len = fldName.size();
			for (int j = 0; j < len; j++) {
				int index = dataBuffers[i].getRecordModel().indexOfCell((String) fldName.elementAt(j));
				if (index == -1) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				vec.addElement(new Integer(i));
			}
		}
		int len = vec.size();
		if (len == 0) {
			return new int[] { -2 };
		}
		int[] arrayIndex1 = new int[len];
		for (int i = 0; i < len; i++) {
			arrayIndex1[i] = ((Integer) vec.elementAt(i)).intValue();
		}
		return arrayIndex1;
	}

	public JRecordModel getRecordModel(int index) throws DSException {
		return dataBuffers[index].getRecordModel();
	}

	public int[] getAllIndex() throws DSException {
		int[] arrayIndex = new int[dataBuffers.length];
		for (int i = 0; i < arrayIndex.length; i++) {
			arrayIndex[i] = i;
		}
		return arrayIndex;
	}

	/**
	 * Creates a fresh cursor on every buffer at each call.
	 */
	public JDbBufferCursor[] getBuffers() throws DSException {
		JDbBufferCursor[] dbbuffers = new JDbBufferCursor[dataBuffers.length];
		for (int i = 0; i < dbbuffers.length; i++) {
			dbbuffers[i] = dataBuffers[i].createCursor();
		}
		return dbbuffers;
	}

	public boolean finished() throws DSException {
		return finished;
	}

	/**
	 * The first stored branch in order wins. For example, the given name "A" matches the stored
	 * name "A.B".
	 */
	public int getIndexRev(String dbBranchName) {
		int branceCount = branchNames.size();
		if (branceCount == 1) {
			return -1;
		}
		for (int i = 0; i < branceCount; i++) {
			String branchName = (String) branchNames.elementAt(i);
			// also matches a branch nested below the given name
			if (branchName.equals(dbBranchName)
					|| branchName.startsWith(dbBranchName + ".")) {
				return i;
			}
		}
		return -2;
	}

	/**
	 * Returns true after storing one accepted record in its buffer. It also returns true once for
	 * the placeholder record, and false after that or when the data is exhausted.
	 */
	public boolean next() throws DSException {
		if (this.emptyRecordCreated) {
			return false;
		}

		if (finished) {
			throw new DSException(6012);
		}
		while (true) {
			if (cursor.next()) {
				currentBranch = cursor.getCurrentBranch();
				int index = this.getIndexRev(this.currentBranch);
				// A single branch reports -1, which maps to buffer 0.
				if (index == -1) {
					index = 0;
				}
				JRecord record = cursor.currentRecord;
				if (!checkComparers(index, sublinkComparers, record)) {
					// The read group of each skipped record is remembered so that the next
					// accepted record can report it.
					markPending();
					continue;
				}
				if (recordFilter != null && !recordFilter.compare(record)) {
					markPending();
					continue;
				}
				// A timeout returns false without finishing the buffers or closing the cursor.
				if (timeUp)
					return false;
				if (!passesWhere(index, javaFormula, record, whereFormulas)) {
					markPending();
					continue;
				}
				if (!passesTupleFilter(index, record)) {
					markPending();
					continue;
				}
				// Reports the highest read group seen since the last accepted record. For example,
				// skipped groups 3 and 4 followed by an accepted record in group 2 give readGroup
				// 4.
				readGroup = Math.max(pendingReadGroup, cursor.getReadGroup());
				pendingReadGroup = 0;
				applyFormulas(index, pass1Formulas, javaFormula, record);
				// Positions are one past the buffer's current end, so the first record in an empty
				// buffer gets position 1.
				record.setPosition(dataBuffers[index].getcurrentEnd() + 1);
				dataBuffers[index].addRecord(record);
				execCount++;
				return true;
			}
			this.currentBranch = cursor.getCurrentBranch();
			// True only when all buffers are empty. In that case the placeholder becomes the
			// current record and finish() is not called here.
			boolean flag = this.ensureEmptyRecord();
			if (!flag) {
				this.finish();
			}

			return flag;
		}
	}

	private int pendingReadGroup = 0;
	private int readGroup = 0;

	private void markPending() {
		this.pendingReadGroup = Math.max(cursor.getReadGroup(), pendingReadGroup);
	}

	/**
	 * Wraps the record in a TupleAdapterRecord so the DetailTupleFilter can evaluate it.
	 */
	private boolean passesTupleFilter(int index, JRecord record) throws DSException {
		if (filterTuple[index] == null) {
			return true;
		}
		return filterTuple[index].filterTuple(new TupleAdapterRecord(record));
	}

	/**
	 * Builds the placeholder only if no buffer holds a record. It uses buffer 0's model at
	 * position 1 with pass-1 formulas applied, and marks non-nullable columns of the listed SQL
	 * types as not null.
	 */
	private boolean ensureEmptyRecord() throws DSException {
		boolean allBufferEmpty = true;
		for (int i = 0; i < dataBuffers.length; i++) {
			if (dataBuffers[i].getcurrentEnd() > 0) {
				allBufferEmpty = false;
				break;
			}
		}
		if (allBufferEmpty) {
			emptyRecord = dataBuffers[0].createCursor()
					.createRecord();
			emptyRecord.setPosition(1);
			applyFormulas(0, pass1Formulas, javaFormula, emptyRecord);
			for (int i = 0; i < emptyRecord.columnCount(); i++) {
				if (0 == emptyRecord.getCell(i).getColDesc().getNullable()) {
					// java.sql.Types codes of the types given a non-null default
					switch (emptyRecord.getCell(i).getColDesc().sqlType) {
					case Types.BIT:
					case Types.TINYINT:
					case Types.BIGINT:
					case Types.INTEGER:
					case Types.SMALLINT:
					case Types.FLOAT:
					case Types.REAL:
					case Types.DOUBLE:
					case Types.DATE:
					case Types.TIME:
					case Types.TIMESTAMP:
						break;
					// A non-nullable decimal is set to zero at the column's scale, e.g. scale 2
					// gives 0.00.
					case Types.DECIMAL:
						((DbDecimal) emptyRecord.getCell(i)).set(new BigDecimal(
								new BigInteger("0"), emptyRecord.getCell(i)
								.getColDesc().getScale()));
						break;
					// Columns of any other type skip the bNull reset and stay null.
					default:
						continue;
					}
					// For the numeric and date/time types listed above, the cell keeps the value
					// it already holds; only its null flag is cleared.
					emptyRecord.getCell(i).bNull = false;
				}
			}
			dataBuffers[0].addRecord(emptyRecord);
			emptyRecordCreated = true;
			return true;
		}
		return false;
	}

	public JRecord getCurrentRecord() {
		if (emptyRecordCreated) {
			return emptyRecord;
		}
		return cursor.currentRecord;
	}

	/**
	 * Unlike next(), this does not map -1 to 0, so a single branch reports -1.
	 */
	public int getCurrentBranceIndex() {
		return getIndexRev(currentBranch);
	}

	public String getCurrentBranceName() {
		return currentBranch;
	}

	/**
	 * Value computed by the most recent record that next() accepted.
	 */
	public int getReadGroup() {
		return readGroup;
	}

	/**
	 * Wraps each sub record model in a new RecordModel on every call.
	 */
	public JRecordModel[] getRecordModels() {
		RecordModelInfo[] oldModel = recordModel.getSubRecordModels();
		JRecordModel[] newModels = new JRecordModel[oldModel.length];
		for (int i = 0; i < oldModel.length; i++) {
			newModels[i] = new RecordModel(oldModel[i]);
		}
		return newModels;
	}

	/**
	 * This is the reverse direction of getIndexRev. For example, the given name "A.B" matches the
	 * stored branch "A".
	 */
	public int getIndexByName(String dbBranchName) {
		int branceCount = branchNames.size();
		if (branceCount == 1) {
			return -1;
		}
		for (int i = 0; i < branceCount; i++) {
			String branchName = (String) branchNames.elementAt(i);
			// also matches a name nested below a stored branch
			if (dbBranchName.equals(branchName)
					|| dbBranchName.startsWith(branchName + ".")) {
				return i;
			}
		}
		return -2;
	}

	/**
	 * Requires the field to be in the buffer's model and the branch to be the context branch, or
	 * nested below or above it. A null context checks only the field.
	 */
	public int getIndexByField(String fldName, String contextBranch) {
		int branceCount = branchNames.size();
		if (branceCount == 1) {
			return -1;
		}
		for (int i = 0; i < branceCount; i++) {
			String branchName = (String) branchNames.elementAt(i);
			if (dataBuffers[i].getRecordModel().indexOfCell(fldName) != -1
					&& (contextBranch == null
							|| branchName.equals(contextBranch)
							|| branchName.startsWith(contextBranch + ".") ||
							contextBranch.startsWith(branchName + ".")
					)) {
				return i;
			}
		}
		return -2;
	}

	public String getBranch(int index) {
		return (String) branchNames.elementAt(index);
	}

	public boolean isFastPass() {
		return this.fastPass;
	}

	public int getParallelSize() {
		return this.bufferCount;
	}

	/**
	 * Checks the column at desc's colIndex in each buffer's model, comparing names without regard
	 * to case; a model with too few columns is skipped.
	 */
	public int getIndexByField(DbColDesc desc) {
		int branceCount = branchNames.size();
		if (branceCount == 1) {
			return -1;
		}
		for (int i = 0; i < branceCount; i++) {
			DbColDesc[] descs = dataBuffers[i].getRecordModel().getColDescs();
			int j = desc.getColIndex();
			if (descs.length > j) {
				if (descs[j].colName.equalsIgnoreCase(desc.colName)) {
					return i;
				}
			}
		}
		return -2;
	}

	/**
	 * A null name or a single branch both resolve to buffer 0.
	 */
	public JRecord createRecord(String dbBranchName) throws DSException {
		int buffIndex;
		if (dbBranchName == null) {
			buffIndex = 0;
		} else {
			buffIndex = getIndexByName(dbBranchName);
			if (buffIndex == -1) { // single branch
				buffIndex = 0;
			}
		}
		return createRecord(buffIndex);
	}

	/**
	 * Returns a new record with pass-1 formulas applied; it is not added to any buffer.
	 */
	public JRecord createRecord(int index) throws DSException {
		if (index == -1) {// single branch
			index = 0;
		}
		JRecord record = dataBuffers[index].createCursor().createRecord();
		applyFormulas(index, pass1Formulas, javaFormula, record);
		return record;
	}

	/**
	 * Rows are placed by each description's branch index, not by the order the descriptions come
	 * in. Each formula name is looked up in the catalog for the query's data source.
	 */
	private static JetRptFormula[][] createPass1Formulas(JHDSQuery hds)
			throws DSException {
		HDSBranchDescription[] branches = hds.getBranchDescriptions();
		JetRptFormula[][] pass1Formulas = new JetRptFormula[branches.length][];
		for (int i = 0; i < pass1Formulas.length; i++) {
			int branchIndex = branches[i].getBranchIndex();
			String[] formulaSequence = branches[i].getPass1Formulas();
			pass1Formulas[branchIndex] = new JetRptFormula[formulaSequence.length];
			for (int j = 0; j < formulaSequence.length; j++) {
				JetUResourceEntity df = hds.getCatalog().getResourceByName(
						hds.getDataSourceName(), formulaSequence[j]);
				pass1Formulas[branchIndex][j] = ((JetUFormula) df).getRptFormula();
			}
		}
		return pass1Formulas;
	}

	/**
	 * Builds where formulas per branch index the same way as createPass1Formulas, from each
	 * branch's where sequence.
	 */
	private static JetRptFormula[][] createWhereFormulas(JHDSQuery hds)
			throws DSException {
		HDSBranchDescription[] branches = hds.getBranchDescriptions();
		JetRptFormula[][] whereFormulas = new JetRptFormula[branches.length][];
		for (int i = 0; i < whereFormulas.length; i++) {
			int branchIndex = branches[i].getBranchIndex();
			Vector formulaSequence = branches[i].getWhereFormulaSequence();
			String[] formulaSequenceString = new String[formulaSequence.size()];
			formulaSequence.toArray(formulaSequenceString);
			whereFormulas[branchIndex] = new JetRptFormula[formulaSequenceString.length];
			for (int j = 0; j < formulaSequenceString.length; j++) {
				JetUResourceEntity df = hds.getCatalog().getResourceByName(
						hds.getDataSourceName(),
						formulaSequenceString[j]);
				whereFormulas[branchIndex][j] = ((JetUFormula) df).getRptFormula();
			}
		}

		return whereFormulas;
	}

	/**
	 * Orders the branch descriptions by branch index and builds a filter only for branches that
	 * have a record-level filter. Needs branchNames and recordModel already set.
	 */
	private DetailTupleFilter[] createTupleFilters(JHDSQuery hds)
			throws DSException {
		HDSBranchDescription[] branches = hds.getBranchDescriptions();
		DetailTupleFilter[] filters = new DetailTupleFilter[branchNames.size()];
		RecordModelInfo[] subs = this.recordModel.getSubRecordModels();
		HDSBranchDescription[] orderedDescriptions = new HDSBranchDescription[branchNames
				.size()];
		for (int i = 0; i < branches.length; i++) {
			orderedDescriptions[branches[i].getBranchIndex()] = branches[i];
		}
		for (int i = 0; i < filters.length; i++) {
			if (orderedDescriptions[i].getRecordLevelFilter() == null) {
				filters[i] = null;
			} else {
				// Works on a clone so that blanking the first column name does not change the
				// shared sub record model.
				RecordModelInfo sub = (RecordModelInfo) subs[i].clone();
				sub.getColDesc(0).setColName("");
				filters[i] = TupleFilterFactory.getFilter(
						orderedDescriptions[i].getRecordLevelFilter(),
						MetaDataTool.convert2RelationMetaData(sub),
						hds.getParameterValues());
			}
		}
		return filters;
	}

	/**
	 * Stores each branch's sublink comparers under its branch index.
	 */
	private static DbValueComparer[][] createSublinkComparers(JHDSQuery hds)
			throws DSException {
		HDSBranchDescription[] branches = hds.getBranchDescriptions();
		DbValueComparer[][] sublinkComparers = new DbValueComparer[branches.length][];
		for (int i = 0; i < sublinkComparers.length; i++) {
			sublinkComparers[branches[i].getBranchIndex()] = branches[i].getSublinks();
		}
		return sublinkComparers;
	}

	public ParallelDbBuffer(JRHierarchicalDataset dataset, JHDSQuery hds,
			RecordFilter recordFilter) throws DSException {
		// The order matters. initBuffers needs recordModel and fastPass, the cursor needs
		// dataBuffers, and createTupleFilters needs branchNames.
		this.recordModel = hds.getRecordModel();
		this.fastPass = hds.getOption().isFastPass();
		this.initBuffers();
		cursor = new HDSCursor(dataset, recordModel, dataBuffers);
		this.javaFormula = hds.getJavaFormula();
		this.javaFormula.params = hds.getParameterValues()
				.getJavaFormulaParameters();
		this.pass1Formulas = createPass1Formulas(hds);
		this.whereFormulas = createWhereFormulas(hds);
		this.sublinkComparers = createSublinkComparers(hds);
		this.branchNames = recordModel.getBranchNames();
		this.recordFilter = recordFilter;
		this.maxRecords = hds.getOption().getMaxRecords();
		this.filterTuple = createTupleFilters(hds);
		long durationLimitation = hds.getOption().getMaxDuration();
		// Only a positive max duration schedules the timer that sets timeUp.
		if (durationLimitation != -1 && durationLimitation > 0) {
			new Timer().schedule(new TimerTask() {
				public void run() {
					timeUp = true;
				}
			}, durationLimitation);
		}
	}


	/**
	 * True only after next() has created the placeholder record.
	 */
	public boolean isEmpty() {
		return emptyRecordCreated;
	}


	/**
	 * Builds a record the same way as the placeholder, but does not add it to a buffer or change
	 * its null flags.
	 */
	public JRecord getFakeRecord() throws DSException {
        JRecord rec = dataBuffers[0].createCursor().createRecord();
        rec.setPosition(1);
        applyFormulas(0, pass1Formulas, javaFormula, rec);
		return rec;
	}
}
