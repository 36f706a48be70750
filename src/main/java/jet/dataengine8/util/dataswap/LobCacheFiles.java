/*
 * Stores byte records in a chain of temp files, each record being a 4-byte big-endian length
 * followed by its bytes. sequenceWrite appends through a buffered stream on the newest file and
 * returns a long position: its high bits select the file and its low offsetBits bits give the
 * offset. seek stores such a position, and RandomRead reads the record back through that file's
 * RandomAccessFile. Because position is one shared field, seek must come before each RandomRead.
 * close closes every handle and deletes the files.
 */
package jet.dataengine8.util.dataswap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import jet.dataengine.util.DSLog;
import jet.util.TempFile;

public class LobCacheFiles {

	static DSLog log = DSLog.getDSLog(LobCacheFiles.class.getName());

	private String tempDir;
	private String tempPrefix;
	private String fileNamePrefix;
	private OutputStream currentOut;
	private List randomAccessFiles;
	private final long fileLimit;
	private final int offsetBits;
	private final long offsetMask;
	private long position;
	private List files;
	private long writePosition = ((long) 0);

	public LobCacheFiles(CacheAttributes attr) throws IOException {
		super();
		fileNamePrefix = "LobDataCache";
		this.tempDir = attr.getTemFileDiskPath1();
		this.tempPrefix = "tem";
		this.offsetBits = computeOffsetBits(attr.getMaxFileLength());
		this.offsetMask = ((((long) 1) << offsetBits) - 1);
		this.fileLimit = ((long) 1) << offsetBits;
		this.files = new ArrayList();
		this.randomAccessFiles = new ArrayList();
		currentOut = openNewFile();
	}

	/**
	 * Returns the largest i with 2^i no greater than fileLen: 1,000,000 gives 19, so each file
	 * holds up to 524,288 bytes.
	 */
	private static int computeOffsetBits(long fileLen) {
		for (int i = 0; i < 62; i++) {
			long temp = ((long) 1) << i;
			if (temp > fileLen)
				return i - 1;
		}
		return 63;
	}

	public synchronized long sequenceWrite(byte[] str) throws IOException {
		// The offset in the current file, plus the 4-byte prefix and the data, is checked against
		// fileLimit. With 524,288 bytes per file, 1000 bytes at offset 523,800 need 524,804, so
		// they start file 1.
		if (writePosition - (files.size() - 1) * fileLimit + str.length + 4 > fileLimit) {
			currentOut.close();
			currentOut = openNewFile();
		}
		long pos = writePosition;
		int resourceLength = str.length;
		byte[] lengths = new byte[4];
		lengths[0] = (byte) (resourceLength >> 24);
		lengths[1] = (byte) (resourceLength >> 16);
		lengths[2] = (byte) (resourceLength >> 8);
		lengths[3] = (byte) (resourceLength);
		currentOut.write(lengths);
		currentOut.write(str);
		writePosition += str.length + 4L;
		return pos;
	}

	private OutputStream openNewFile() throws IOException {
		TempFile temp = new TempFile(this.tempDir, fileNamePrefix, this.tempPrefix);
		File tmpFile = temp.createTempFile();
		log.externalDebug(6025, new Object[] { new StringBuffer().append(" [").append(tmpFile.toString())
				.append("]").toString() });
		tmpFile.deleteOnExit();
		files.add(tmpFile);
		// Positions in file n start at n * fileLimit, which matches the shift RandomRead uses to
		// find the file.
		writePosition = (files.size() - 1) * fileLimit;
		OutputStream out = new BufferedOutputStream(new FileOutputStream(tmpFile));

		// One read handle per file, kept in the same order as files so the file number inside a
		// position indexes it.
		RandomAccessFile ref = new RandomAccessFile(tmpFile, "rw");
		randomAccessFiles.add(ref);
		return out;
	}

	public void seek(long pos) {
		this.position = pos;
	}

	public synchronized byte[] RandomRead() throws IOException {
		int fileNumber = (int) (position >> offsetBits);
		long offset = position & offsetMask;
		RandomAccessFile ref = (RandomAccessFile) randomAccessFiles.get(fileNumber);
		ref.seek(offset);
		byte[] lengthBuffer = new byte[4];
		int count = ref.read(lengthBuffer);
		// A short read means the bytes are still in the write buffer, so the buffer is flushed and
		// the read repeated from the same offset.
		if (count != lengthBuffer.length) {
			currentOut.flush();
			ref.seek(offset);
			count = ref.read(lengthBuffer);
			assert count == lengthBuffer.length;
		}
		int len = lengthBuffer[0] << 24 | (lengthBuffer[1] & 255) << 16 | (lengthBuffer[2] & 255) << 8
				| lengthBuffer[3] & 255;
		byte[] resultBuffer = new byte[len];
		count = ref.read(resultBuffer);
		if (count != resultBuffer.length) {
			currentOut.flush();
			ref.seek(offset + 4);
			count = ref.read(resultBuffer);
			assert count == resultBuffer.length;
		}
		return resultBuffer;
	}

	public void close() {
		int _randomAccessFiles_size = this.randomAccessFiles.size();
		for (int i = 0; i < _randomAccessFiles_size; i++) {
			RandomAccessFile ref = (RandomAccessFile) randomAccessFiles.get(i);
			// Errors are ignored so that every handle is closed and every file is deleted.
			try {
				ref.close();
			} catch (IOException ex) {
			}

		}
		try {
			currentOut.close();
		} catch (IOException ex) {
		}

		int _files_size = files.size();
		for (int i = 0; i < _files_size; i++) {
			File tmpFile = (File)files.get(i);
			log.externalDebug(6026, new Object[] { new StringBuffer().append(" [").append(tmpFile.toString())
					.append("]").toString() });

			tmpFile.delete();
		}
		this.randomAccessFiles = null;
		this.files = null;
		this.currentOut = null;
	}

}
