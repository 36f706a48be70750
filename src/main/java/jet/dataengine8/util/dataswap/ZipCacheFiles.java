/*
 * Implements ICacheFiles by storing each page Deflate-compressed in a series of temporary files.
 * Callers seek to pageNo * pageSize and then write or read one page; that position picks a file
 * number from its high bits and a global page index, which keys the offsets and lengths tables
 * that say where the page's compressed bytes lie in its file. sequenceWrite appends pages in order
 * through a stream on the newest file, randomWrite rewrites or appends a single page, and
 * RandomRead inflates one back. close closes and deletes all the files.
 */
package jet.dataengine8.util.dataswap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import jet.dataengine.util.DSLog;
import jet.util.TempFile;

public class ZipCacheFiles implements ICacheFiles
{

    static DSLog log = DSLog.getDSLog(CacheFiles.class.getName());

    /**
     * For example, a maximum file length of 1000000 gives maxShift 19, so each file covers 524288
     * logical bytes and, with 8K pages, 64 entries.
     */
    public ZipCacheFiles(CacheAttributes attributes) throws IOException
    {
        int pageSize = attributes.getDataPageSize();
        System.out.println("Each page size :"+pageSize+"K");
        pageSize *= 1024;
        pageShift = ceilLog2(pageSize);
        sequenceBuf = new byte[pageSize];
        randomBuf = new byte[pageSize];
        readBuf = new byte[pageSize];
        tempPrefix = "ZipDataCache";
        tempDir = attributes.getTemFileDiskPath2();
        tempSuffix = "tem";

        maxShift = maxShiftFor(attributes.getMaxFileLength());
        fileMask = (1L << maxShift) - 1;
        fileSize = 1L << maxShift;
        entriesPerFile = fileSize / (attributes.getDataPageSize() * 1024);

        tempFiles = new ArrayList();
        raFiles = new ArrayList();
        currentOutput = newTempFile();
        // Index tables start with room for 1024 pages and grow through ensureCapacity.
        offsets = new long[1024];
        lengths = new int[1024];
    }

    /**
     * Returns the largest i with 2^i <= maxFileLength: 20 for exactly 1048576, 19 for 1000000.
     */
    private static int maxShiftFor(long maxFileLength)
    {
        for (int i = 0; i < 62; i++)
        {
            if (1L << i > maxFileLength)
            {
                return i - 1;
            }
        }
        return 63;
    }

    /**
     * Deflates the whole content, using buf as scratch space, and releases the deflater.
     */
    private static byte[] deflate(byte[] content, byte[] buf)
    {
        Deflater deflater = new Deflater();
        deflater.setInput(content);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
        // Each deflate call fills buf with more output, and the loop runs until the whole stream
        // has been emitted, whatever its size.
        while (!deflater.finished())
        {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    /**
     * Pages written by sequenceWrite so far, which is also the index of the next sequential page.
     */
    int pageCount;

    /**
     * Pages written into the newest file since it was opened, compared with entriesPerFile to
     * decide when to roll over.
     */
    long entryCount = 0;
    
    /**
     * Indexed by global page number: the byte offset of a page's compressed data within its file,
     * and its compressed length, which is 0 for a page never stored.
     */
    private long[] offsets;
    private int[] lengths;
    /**
     * Bytes appended to the newest file, used as the offset of the next append through
     * currentOutput.
     */
    private long totalLength = 0;

    /**
     * Append stream on the newest file; FileOutputStream has no buffer of its own, so its writes
     * are visible through the RandomAccessFile opened on the same file.
     */
    private OutputStream currentOutput;

    /**
     * tempFiles and raFiles grow together in newTempFile, so index i in each refers to file number
     * i.
     */
    private List tempFiles;

    private List raFiles;

    /**
     * Logical bytes covered by one file, 2^maxShift; higher positions belong to later files.
     */
    private final long fileSize;

    private final long fileMask;

    private final long entriesPerFile;

    private final int maxShift;

    private String tempDir;

    private String tempPrefix;

    private String tempSuffix;

    private int  pageShift;

    private final byte[] sequenceBuf;

    private final byte[] randomBuf;

    private final byte[] readBuf;

    public void sequenceWrite(byte[] content) throws IOException
    {
        // Rolls over to a fresh file once the current one holds entriesPerFile pages, restarting
        // the in-file offset at 0.
        if (entryCount == entriesPerFile)
        {
            currentOutput.close();
            currentOutput = newTempFile();
            this.entryCount = 0;
            this.totalLength = 0;
        }

        int length = content.length;
        byte[] compressed = deflate(content, sequenceBuf);
        length = compressed.length;
        currentOutput.write(compressed, 0, length);
        entryCount++;
        this.ensureCapacity(pageCount);
        
        // The index is the page's sequence number, which for power-of-two page sizes matches the
        // index randomWrite and RandomRead derive from pageNo * pageSize when pages arrive from 0
        // in order.
        offsets[pageCount] = totalLength;
        totalLength += length;
        lengths[pageCount] = length;
        pageCount++;
    }

    private OutputStream newTempFile() throws IOException
    {
        File file = new TempFile(tempDir, tempPrefix, tempSuffix)
                .createTempFile();
        log.externalDebug(6023, new Object[] { " [" + file.toString() + "]" });
        file.deleteOnExit();
        this.tempFiles.add(file);
        FileOutputStream out = new FileOutputStream(file);
        RandomAccessFile raFile = new RandomAccessFile(file, "rw");
        raFiles.add(raFile);
        return out;
    }

    private long position;

    /**
     * Only records the position; the next randomWrite or RandomRead resolves it to a file and page
     * index.
     */
    public void seek(long position)
    {
        this.position = position;
    }

    public void randomWrite(byte[] content) throws IOException
    {
        // A position in a file not yet created opens one new file and makes it the newest,
        // resetting the append state; with 64 pages per file, page 130 lies in file 2.
        int fileNum = (int) (position >> maxShift);
        if(fileNum >= raFiles.size())
        {
            currentOutput.close();
            currentOutput = newTempFile();
            this.entryCount = 0;
            this.totalLength = 0;
        }

        RandomAccessFile raFile = (RandomAccessFile) raFiles.get(fileNum);
        // Global index is entriesPerFile * fileNum plus the page's place inside the file; page 130
        // at position 1064960 gives 2 * 64 + 16384 >> 13 = 130.
        int pageNum = (int) (fileNum * entriesPerFile + ((position & fileMask) >> pageShift));
        
        this.ensureCapacity(pageNum);
        
        byte[] compressed = deflate(content, randomBuf);
        int length = compressed.length;
        
        // A compressed page no longer than its previous one is rewritten in place, and the
        // recorded length shrinks. A longer one is appended to the end of its page's file and its
        // index entry repointed, leaving the old bytes unused.
        if(length <= lengths[pageNum])
        {
            lengths[pageNum] = length;
            raFile.seek(offsets[pageNum]);
            raFile.write(compressed, 0, length);
        }
        else if(fileNum != raFiles.size() - 1)
        {
            // Older files are extended at their current end through the RandomAccessFile; the
            // newest file, in the next branch, goes through currentOutput so that totalLength
            // stays its true end offset.
            offsets[pageNum] = raFile.length();
            raFile.seek(offsets[pageNum]);
            raFile.write(compressed, 0, length);
            lengths[pageNum] = length;
        }
        else
        {
            currentOutput.write(compressed, 0, length);
            
            offsets[pageNum] = totalLength;
            totalLength += length;
            lengths[pageNum] = length;
        }
    }

    public void RandomRead(byte[] pageContent) throws IOException
    {
        int fileNum = (int) (position >> maxShift);
        RandomAccessFile raFile = (RandomAccessFile) raFiles.get(fileNum);
        int pageNum = (int) (fileNum * entriesPerFile + ((position & fileMask) >> pageShift));
            
        int length = lengths[pageNum];
        // Compressed data can be larger than a page for incompressible content, so such an entry
        // gets its own buffer.
        byte[] buf = length <= readBuf.length ? readBuf : new byte[length];
        raFile.seek(offsets[pageNum]);
        raFile.read(buf, 0, length);
            
        Inflater decompresser = new Inflater();
        decompresser.setInput(buf, 0, length);
        try
        {
            decompresser.inflate(pageContent);
        }
        catch (DataFormatException e)
        {
            assert false;
        }
        // Ending the Inflater releases its native resources.
        decompresser.end();
    }

    /**
     * Closes each random-access file and the append stream, ignoring failures so every close is
     * attempted, then deletes all the temp files.
     */
    public void close()
    {
        int len = raFiles.size();
        for (int i = 0; i < len; i++)
        {
            RandomAccessFile raFile = (RandomAccessFile) raFiles.get(i);
            try
            {
                raFile.close();
            }
            catch (IOException e)
            {
                // swallow
            }
        }

        try
        {
            this.currentOutput.close();
        }
        catch (IOException e)
        {
            // swallow
        }

        len = tempFiles.size();
        for (int i = 0; i < len; i++)
        {
            File file = (File) tempFiles.get(i);
            log.externalDebug(6025, new Object[] { " [" + file.toString() + "]" });
            file.delete();
        }
        
        raFiles = null;
        tempFiles = null;
        currentOutput = null;
    }
    
    /**
     * Same rounding as MemoryCache uses: smallest i from 10 to 31 with 2^i >= v.
     */
    private static int ceilLog2(int v)
    {
        for (int i = 10; i < 32; i++)
        {
            if (1 << i >= v)
            {
                return i;
            }
        }
        return 31;
    }
    
    /**
     * Makes index capacity usable in both tables, growing them to 1.5 times plus one (1024 becomes
     * 1537), or to capacity + 1 when the jump is larger, as for index 5000.
     */
    public void ensureCapacity( int capacity )
    {
        int oldCapacity = offsets.length;
        if ( capacity >= oldCapacity )
        {
            long[] oldOffsets = offsets;
            int[] oldLengths = lengths;

            int newCapacity = ( oldCapacity * 3 ) / 2 + 1;
            // capacity is an index, so the arrays must hold one more element
            if ( newCapacity <= capacity )
                newCapacity = capacity + 1;

            offsets = new long[newCapacity];
            lengths = new int[newCapacity];

            System.arraycopy( oldOffsets, 0, offsets, 0, oldOffsets.length );
            System.arraycopy( oldLengths, 0, lengths, 0, oldLengths.length );
        }
    }
}
