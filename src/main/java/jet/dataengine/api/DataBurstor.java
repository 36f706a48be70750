/*
 * Splits the first delivery relation into runs of consecutive rows that share the same
 * bursting-key values, and matches each run to the recipient rows whose recipient-key columns hold
 * those values. Each matched run is written to its own file as a DataBlock inside a DataBlockSet.
 * The sets are appended after a caller-supplied head through setNext, which wakes consumers
 * blocked in getNext, so the chain can be read while burst is still running. When burst ends,
 * normally or by an error, the tail is linked back to the head to form a ring. releaseDataBlock
 * unlinks and closes a set by id, and close deletes the directories that nextBlockFile created,
 * each holding at most maxFileNumber block files.
 */
package jet.dataengine.api;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.ResultSetAdapterRelationData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordConvertor;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.util.DSLog;
import jet.dataengine8.dbbuffer.DbBufferDataAdapterRelation;
import jet.dataengine8.dbbuffer.DbBufferDataImpl;
import jet.dataengine8.dbbuffer.MetaDataTool;
import jet.dataengine8.dbbuffer.RecordImplCompareAble;
import jet.dataengine8.dbbuffer.RecordModel;
import jet.dataengine8.util.RelationDisplayer;
import jet.reportLogic.objectInfo.bursting.BurstingRecipientSchema;
import jet.reportLogic.objectInfo.bursting.RecipientMappingIdentifier;

public class DataBurstor {
	DSLog log = DSLog.getDSLog(DataBurstor.class.getName());
	/**
	 * Default number of block files written into one directory before a new directory is started.
	 */
	public static int DEFAULT_MAXFILENUMBER=3000;
	private final int maxFileNumber;
	private int currentFileIndex;
	private File baseDir;
	private static String fileExtension = "dat";

	private static String filePrefix = "Burst";
	private List createdDirs = new ArrayList();
	private File currentDir;
	private DataBlockSet head;
	private int dirCounter=0;

	public DataBurstor() {
		this(DEFAULT_MAXFILENUMBER);
	}

	public DataBurstor(int maxFileNumber) {
		this(maxFileNumber, EnvironmentPropertiesFactory.getEnviromentProperties().getTemporaryPath());
	}

	public DataBurstor(int maxFileNumber, String workPath) {
		this.maxFileNumber = maxFileNumber;
		// Starting at the limit makes the first nextBlockFile call create a fresh directory.
		currentFileIndex = maxFileNumber;
		baseDir = new File(workPath);
	}



	/**
	 * Only deliveryData[0] and dataSetNames[0] are read. The recipient map removes each key once
	 * it is used, so a key that shows up again after a different key finds no recipients and those
	 * rows are skipped.
	 */
	public void burst(IRelationData[] deliveryData, String[] dataSetNames, IRelationData recipientData, BurstingRecipientSchema burstRecipientSchema, DataBlockSet head) {
		// In debug mode, both input relations are dumped as HTML files into baseDir; failures
		// while dumping are ignored.
		if (log.isDebugEnabled()) {
			try {
				RelationDisplayer.layoutRelation(deliveryData[0].createRelation(), baseDir.getAbsolutePath() + File.separatorChar + "burstTables.html");
				RelationDisplayer.layoutRelation(recipientData.createRelation(), baseDir.getAbsolutePath() + File.separatorChar + "recipientTable.html");
			} catch (DSException ignored) {
			}
		}
		this.head = head;
		// tail always points at the last set linked so far; new groups are attached after it.
		DataBlockSet tail = head;
		try {
			String[] burstingKeys = getBurstingKeys(burstRecipientSchema);
			DbBufferDataAdapterRelation dbRel = new DbBufferDataAdapterRelation(deliveryData[0], true, new DbValue[0]);
			RecordModelInfo deliveryModelInfo = new RecordModelInfo(dbRel.getRecordModel().getColDescs());
			JDbBufferCursor deliveryCursor = dbRel.createCursor();
			JRecord deliveryRecord = deliveryCursor.createRecord();
			JRecord keyRecord = createKeyRecord(deliveryData[0].getMetaData(), burstingKeys);
			KeyComparator recipientComparator = new KeyComparator(recipientData, getRecipientKeys(burstRecipientSchema));
			RecipientCreator recipientCreator = new RecipientCreator(recipientData, burstRecipientSchema);
			JRecord lastKey = createKeyRecord(deliveryData[0].getMetaData(), burstingKeys);

			RecordConvertor convert1 = new RecordConvertor(deliveryRecord.getRecordModel(), keyRecord.getRecordModel());
			// blocked is true while a group with recipients is open and collecting rows into
			// deliveryBlock.
			boolean blocked = false;
			DbBufferDataImpl deliveryBlock = new DbBufferDataImpl(deliveryModelInfo, 0, 0);
			int idCounter = 0; // id for dataBlockSet

			Recipient[] lastRecipients = null;

			while (deliveryCursor.next()) {
				deliveryRecord.setPosition(deliveryCursor.getPosition());
				deliveryRecord.refresh();
				// A fresh key record is built for each row because lastKey keeps a reference to
				// the previous one, and refilling a shared record would overwrite lastKey.
				keyRecord = createKeyRecord(deliveryData[0].getMetaData(), burstingKeys);
				convert1.Refresh(deliveryRecord, keyRecord);

				// Example, for keys A, A, B: rows 1 and 2 are added under A. Row 3 differs, so
				// group A is flushed and blocked is cleared, and the same row then starts group B
				// in the branch below.
				if (blocked) {
					if (sameRecord(keyRecord, lastKey)) {
						deliveryBlock.addRecord(deliveryRecord);
					} else {
						// next group
						flushGroup(lastKey, tail, deliveryBlock, dataSetNames[0], idCounter++, lastRecipients);
						tail = tail.getNext();
						blocked = false;
					}
				}

				if (!blocked) {
					// a new start
					JRecord[] recipients = recipientComparator.getRecipient(keyRecord);
					// A key without recipients is never opened as a group, so every row carrying
					// that key is dropped.
					if (recipients == null) {
						continue;
					}
					// Each matching recipient row can produce several Recipient objects; they are
					// all gathered in order.
					lastRecipients = new Recipient[0];
					for (int i = 0; i < recipients.length; i++) {
						Recipient[] newRecipients = recipientCreator.createRecipient(recipients[i]);
						lastRecipients = concatRecipients(lastRecipients, newRecipients);
					}

					blocked = true;
					lastKey = keyRecord;

					// The previous buffer is no longer needed, because flushGroup has already
					// written its rows to the block file.
					deliveryBlock.close();
					deliveryBlock = new DbBufferDataImpl(deliveryModelInfo, 0, 0);
					deliveryBlock.addRecord(deliveryRecord);

				}
			}
			// Here keyRecord holds the same values as lastKey, since the last row either started
			// the open group or matched its key.
			if (blocked) {
				// flush last one
				flushGroup(keyRecord, tail, deliveryBlock, dataSetNames[0], idCounter++, lastRecipients);
				tail = tail.getNext();
			}

			// tail connected the head, make a circle
			tail.setNext(head);
			deliveryData[0].close();
			recipientData.close();
		} catch (Throwable e) {
			// make a circle with head
			head.setNext(head);
			tail.setNext(head);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Keeps the order: all entries of lastArray come first, then those of incomeArray.
	 */
	private Recipient[] concatRecipients(Recipient[] lastArray, Recipient[] incomeArray) {
		ArrayList array = new ArrayList();
		for (int i = 0; i < lastArray.length; i++) {
			array.add(lastArray[i]);
		}
		for (int i = 0; i < incomeArray.length; i++) {
			array.add(incomeArray[i]);
		}
		Recipient[] concatenated = new Recipient[lastArray.length + incomeArray.length];
		array.toArray(concatenated);
		return concatenated;
	}

	/**
	 * The keys are returned in mapping order, as in getRecipientKeys, so delivery key i is
	 * compared with recipient key i.
	 */
	private String[] getBurstingKeys(BurstingRecipientSchema burstRecipientSchema) {
		String burstingKeys="";
		RecipientMappingIdentifier[] ids = burstRecipientSchema.getRecipientMappingIdentifiers();
		String[] keys = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			keys[i] = ids[i].getBurstingKeyColumn();
			burstingKeys+=keys[i]+",";
		}
		log.debug("Data Bursting key: [" + burstingKeys + "]");
		return keys;
	}

	private String[] getRecipientKeys(BurstingRecipientSchema burstRecipientSchema) {
		String burstingKeys="";
		RecipientMappingIdentifier[] ids = burstRecipientSchema.getRecipientMappingIdentifiers();
		String[] keys = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			keys[i] = ids[i].getRecipientColumn();
			burstingKeys+=keys[i]+",";
		}
		log.debug("Recipient Bursting key: [" + burstingKeys + "]");
		return keys;
	}

	/**
	 * The head parameter is the current tail. The buffer is finished, written through a DataBlock
	 * to the next block file, and the new set is linked after the tail, which also wakes any
	 * waiters.
	 */
	private void flushGroup(JRecord lastKey, DataBlockSet head, DbBufferDataImpl deliveryBlock, String dataSetName, int id, Recipient[] recipients) throws DSException {
		deliveryBlock.finish();
		DataBlock[] dataBlocks = new DataBlock[1];
		File dataBlockFile = nextBlockFile();
		dataBlocks[0] = new DataBlock(new ResultSetAdapterRelationData(deliveryBlock.getRd()), dataSetName, dataBlockFile);
		DataBlockSet block = new DataBlockSet(id, lastKey, recipients, dataBlocks);
		if (log.isDebugEnabled()) {
			String key=block.getKeyStr();
			String recipList="";
			for (int i=0;i<recipients.length;i++){			
			recipList+=" "+recipients[i].toString();
			}
			log.debug("DataBlockSet :  id = "+id+" key= "+key+" recipients= "+recipList+"  size = " + deliveryBlock.getcurrentEnd());
		}
		head.setNext(block);
	}

	/**
	 * Example with maxFileNumber 3000: Burst0.dat to Burst2999.dat go into directory BurstN. The
	 * next call starts a new directory, skipping any names that already exist, and numbering
	 * restarts at 0.
	 */
	private File nextBlockFile() {
		if (currentFileIndex == maxFileNumber) {
			currentDir = new File(baseDir.getAbsolutePath() + File.separatorChar + filePrefix + dirCounter++);
			while (currentDir.exists()) {
				currentDir = new File(baseDir.getAbsolutePath() + File.separatorChar + filePrefix + dirCounter++);
			}
			currentDir.mkdirs();
			createdDirs.add(currentDir);
			currentFileIndex = 0;
		}

		String fileName = filePrefix + currentFileIndex + "." + fileExtension;

		File file = new File(currentDir, fileName);
		file.deleteOnExit();
		currentFileIndex++;
		return file;
	}

	private boolean sameRecord(JRecord r1, JRecord r2) {
		return r1.equals(r2);
	}

	/**
	 * Key columns are matched by name, ignoring case, to the first matching column. Metadata
	 * indexes start at 1 while descs starts at 0. A name with no matching column leaves a null
	 * descriptor in its slot.
	 */
	private JRecord createKeyRecord(JRelationMetaData metaData, String[] keyNames) throws DSException {
		DbColDesc[] descs = MetaDataTool.getCols(metaData);
		DbColDesc[] keyDescs = new DbColDesc[keyNames.length];
		for (int i = 0; i < keyNames.length; i++) {
			int cc = metaData.getColumnCount();
			for (int j = 0; j < cc; j++) {
				if (metaData.getColumnName(j + 1).equalsIgnoreCase(keyNames[i])) {
					keyDescs[i] = descs[j];
					break;
				}
			}
		}
		return new RecordImplCompareAble(keyDescs);
	}

	/**
	 * Walks the ring starting after head, so head itself is never released. getNext can block
	 * until later sets are linked. A DSException raised by an interrupted wait is swallowed.
	 */
	public void releaseDataBlock(int id) {
		try {
		DataBlockSet prev = head;
			DataBlockSet next = head.getNext();
		do {
			if (next.getId() == id) {
				prev.setNext(next.getNext());
				next.close();
				return;
			}
			prev = next;
			next = next.getNext();

		} while (next != head);
			log.debug("realease ID["+ id +"] not found");
		} catch (DSException ignored) {
		}
	}



	public void close() {
		deleteCreatedDirectories();
	}

	/**
	 * Finalizer.
	 */
	protected void finalize() {
		deleteCreatedDirectories();
	}

	private void deleteCreatedDirectories() {
		for (int i = 0, size = createdDirs.size(); i < size; i++) {
			deleteDirectory((File) createdDirs.get(i));
		}
	}

	/**
	 * Deletes the directory tree depth first, because a directory can be removed only once it is
	 * empty. A null argument or a non-directory throws IllegalArgumentException.
	 */
	public static void deleteDirectory(File dir) {
		if ((dir == null) || !dir.isDirectory())
			throw new IllegalArgumentException("Argument " + dir + " is not a directory. ");
		File[] entries = dir.listFiles();
		int sz = entries.length;
		for (int i = 0; i < sz; i++) {
			if (entries[i].isDirectory()) {
				deleteDirectory(entries[i]);
			} else {
				entries[i].delete();
			}
		}

		dir.delete();
	}
	class KeyComparator {


		/**
		 * Values are either a single JRecord or, once a key repeats, a List of JRecords.
		 */
		HashMap recordsByKey = new HashMap();

		KeyComparator(IRelationData recipientData, String[] recipientKeys) throws DSException {

			JDbBufferCursor cursor = new DbBufferDataAdapterRelation(recipientData, true, new DbValue[0]).createCursor();
			JRecord record = cursor.createRecord();
			JRecord keyRecord = createKeyRecord(recipientData.getMetaData(), recipientKeys);

			RecordConvertor keyRecordConverter = new RecordConvertor(record.getRecordModel(), keyRecord.getRecordModel());
			JRecord sortRecord = cursor.createRecord();
			RecordModel sortModel = new RecordModel(new RecordModelInfo(sortRecord.getRecordModel().getColDescs()));
			RecordConvertor sortRecordCollator = new RecordConvertor(sortModel, sortModel);
			while (cursor.next()) {
				// Each row is copied into a new record because the cursor record is reused on
				// every step.
				JRecord collatorRecord = new RecordImplCompareAble(sortModel);
				sortRecord.setPosition(cursor.getPosition());
				sortRecord.refresh();
				sortRecordCollator.Refresh(sortRecord, collatorRecord);
				JRecord keyCollatorRecord = createKeyRecord(recipientData.getMetaData(), recipientKeys);
				keyRecordConverter.Refresh(collatorRecord, keyCollatorRecord);

				// When a key is seen a second time, its single record is replaced by a list
				// holding both records; later duplicates are appended to that list.
				if (recordsByKey.containsKey(keyCollatorRecord)) {
					Object jRecordObj = recordsByKey.get(keyCollatorRecord);
					if (jRecordObj instanceof JRecord) {
						// recordsByKey.get return a single JRecord, change
						// state and keep list
						ArrayList list = new ArrayList();
						list.add(jRecordObj);
						list.add(collatorRecord);
						recordsByKey.put(keyCollatorRecord, list);
					} else {
						// keep List
						((List) jRecordObj).add(collatorRecord);
					}
				} else {
					recordsByKey.put(keyCollatorRecord, collatorRecord);
				}
			}

			
		}

		public JRecord[] getRecipient(JRecord jRecord) {
			
			// The entry is removed, so each key is answered only once; later lookups for it return
			// null.
			Object jRecordObj = recordsByKey.remove(jRecord);
			if (jRecordObj == null) {
				return null;
			} else if (jRecordObj instanceof JRecord) {
				JRecord[] recipents = new JRecord[1];
				recipents[0] = (JRecord) jRecordObj;
				return recipents;
			} else {

				List list = (List) jRecordObj;
				JRecord[] recipents = new JRecord[list.size()];
				list.toArray(recipents);
				return recipents;
			}

		}
	}
}
