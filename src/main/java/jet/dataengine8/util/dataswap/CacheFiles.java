package jet.dataengine8.util.dataswap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import jet.dataengine.util.DSLog;
import jet.util.TempFile;

/**
 * This class manages temporary files for data caches.
 */
public class CacheFiles implements ICacheFiles {
    static DSLog LOG = DSLog.getDSLog(CacheFiles.class.getName());
    /**
     * The prefix of file name to be created.
     * @see #tempSuffix
     * @see #openNewFile()
     */
    private String tempPrefix;
    
    /**
     * The suffix of file name to be created.
     * @see #tempPrefix
     * @see #openNewFile()
     */
    private String tempSuffix;
    
    /**
     * The directory of created temporary file.
     * @see #openNewFile()
     */
    private String tempDir;

    private OutputStream currentOutput;
    
    private List tempFiles;
    
    long writtenInFile = 0;
    
    private List randomFiles;

    private final long maxFileLength;
    private final int fileShift;
    private final long offsetMask;
    
    private final long pagesPerFile;

    private long position;

    /**
     * Initiates an instance with the file length limit of the attributes.
     * @param attributes supplies the temporary directory, the maximum length
     * of a single file and the page size
     */
    public CacheFiles(CacheAttributes attributes) throws IOException {
        this.tempPrefix = "DataCache";
        this.tempDir = attributes.getTemFileDiskPath2();
        this.tempSuffix = "tem";
        // The limit is rounded down to a power of two so a position splits by shift and mask. For
        // example, 50,000,000 gives shift 25, a 33,554,432-byte file and mask 0x1FFFFFF.
        this.fileShift = maxShiftFor(attributes.getMaxFileLength());
        this.offsetMask = (1l<<fileShift)-1;
        this.maxFileLength = (1l<<fileShift);
        // With 32k pages and a 32 MiB file this is 1024 pages per file.
        this.pagesPerFile = maxFileLength / (attributes.getDataPageSize() * 1024);
        
        this.tempFiles = new ArrayList();
        this.randomFiles = new ArrayList();
        this.currentOutput = openNewFile();
    }
    
    /**
     * Returns floor(log2(length)). The attributes keep length at least 0x2000000, so the result is
     * at least 25.
     */
    private static int maxShiftFor(long length) {
    	for (int i=0; i<Long.SIZE-2; i++) {
        	if ((1l<<i) > length) {
        		return i-1;
        	}
        }
		return Long.SIZE-1;
	}

	/**
	 * 顺序写，当前文件写满规定页数后新建文件继续写。
	 * <br>
	 */
	public void sequenceWrite(byte[] buf) throws IOException {
		// Files roll over after exactly pagesPerFile writes. So when each buffer is one data page,
		// file k starts at position k << fileShift.
		if (writtenInFile == pagesPerFile) {
			currentOutput.close();
			currentOutput = openNewFile();
			writtenInFile = 0;
		}
		currentOutput.write(buf);
		writtenInFile++;
	}

	/**
	 * 创建新的临时文件，返回用于sequenceWrite的输出流，
	 * 同时为随机读写打开一个RandomAccessFile。
	 * <br>
	 * @throws IOException
	 */
	private OutputStream openNewFile() throws IOException {
		File file = new TempFile(tempDir, tempPrefix, tempSuffix).createTempFile();
		LOG.externalDebug(6023,new Object[]{" [" + file.toString()+ "]"});
		
		// The files are also removed when the JVM exits, if close() is never reached.
		file.deleteOnExit();
		
		tempFiles.add(file);
		
		FileOutputStream os = new FileOutputStream(file);
		
		// Each file gets a RandomAccessFile alongside its stream, so randomFiles and tempFiles
		// stay aligned by file number.
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		randomFiles.add(raf);
		
		return os;
	}

	/**
	 * 设置将要读取的文件的索引，该方法应该配合RandomRead使用。该方法设置
	 * 读取的指针，RandomRead()方法具体根据指针来读取内容。
	 * @param pointer 将要读取的文件地址的索引
	 */
	public void seek(long pointer) {
		this.position = pointer;
	}

	/**
	 * 随机写，写入之前先计算要写入的是哪个单个文件。如果文件不存在，直接新建。
	 * @param buf
	 * @throws IOException 
	 * @see CacheFiles#seek(long)
	 */
	public void randomWrite(byte[] buf) throws IOException {
		int fileIndex = (int)(position>>fileShift);
		if (fileIndex >= randomFiles.size()) {
			currentOutput.close();
			currentOutput = openNewFile();
			// Restarting the count makes later sequence writes fill the newly opened file.
			writtenInFile = 0;
		}
		RandomAccessFile raf = (RandomAccessFile)randomFiles.get(fileIndex);
		raf.seek(position & offsetMask);
		raf.write(buf);
	}

	/**
	 * 随机读，根据seek设置的位置找到对应的单个文件，
	 * 跳到正确的Position进行读取。
	 * @param buf
	 * @see CacheFiles#seek(long)
	 */
	public void RandomRead(byte[] buf) throws IOException {
		RandomAccessFile raf = (RandomAccessFile)randomFiles.get((int)(position>>fileShift));
		raf.seek(position & offsetMask);
		raf.read(buf);
	}

	/**
	 * 删除所有临时文件
	 */
	public void close() {
		// Handles are closed before deleting so the files can be removed. A failed close moves on
		// to the next handle.
		for (int i=0, it=randomFiles.size(); i<it; i++) {
			RandomAccessFile raf = (RandomAccessFile)randomFiles.get(i);
			try {
				raf.close();
			} catch (IOException e) {
				continue;
			}
		}
		
		try {
			currentOutput.close();
		} catch (IOException e) {}
		
		for (int i=0, it=tempFiles.size(); i<it; i++) {
			File f = (File)tempFiles.get(i);
			LOG.externalDebug(6024,new Object[]{" [" + f.toString()+ "]"});
			f.delete();
		}
		randomFiles = null;
		tempFiles = null;
		currentOutput = null;
	}
}
