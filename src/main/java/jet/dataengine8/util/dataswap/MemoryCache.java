/*
 * Keeps a stream of length-prefixed byte records in fixed-size pages, with a fixed number of pages
 * held in memory and the rest spilled to cache files through ICacheFiles. putBytes appends a
 * record across pages and returns an address that packs the page number above pageShift and the
 * in-page offset below it; getBytes and updateBytes decode that address and walk the same pages.
 * Each page lives in slot pageNo % pageCount, so fetching a page evicts the slot's occupant,
 * writing it back first if it is dirty. hibernate flushes everything to the files and drops the
 * buffers, and active must run before the pages are used again.
 */
package jet.dataengine8.util.dataswap;

import java.io.IOException;

import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.util.DSLog;

class MemoryCache
{
    static DSLog log = DSLog.getDSLog(MemoryCache.class.getName());
    /**
     * Page size in bytes, from the configured size in kilobytes.
     */
    private final int pageSize;

    /**
     * Smallest power-of-two exponent, at least 10, that covers pageSize; addresses keep the
     * in-page offset in these low bits, 13 of them for 8K pages.
     */
    private final int pageShift;

    /**
     * Masks the in-page offset out of an address: 8191 for 8K pages.
     */
    private final int pageMask;

    /**
     * Number of in-memory slots; besides the current page, no more than this many pages stay
     * resident.
     */
    private int pageCount = 0;

    private CacheAttributes attributes = null;

    /**
     * Number of the page being appended to; it starts at 0, each swap increments it, and comparing
     * it with pageCount tells whether memory has overflowed yet.
     */
    private int currentPageNum = 0;

    /**
     * Page receiving appended bytes; swaps keep its pageNo equal to currentPageNum.
     */
    private Page currentPage = null;

    /**
     * Stays null until the first overflow or a hibernate creates the files.
     */
    private ICacheFiles cacheFiles = null;

    /**
     * Slot array indexed by pageNo % pageCount; a null slot has no page loaded.
     */
    private Page[] pages = null;
    
    /**
     * Guards the slots, page swaps and file access in the synchronized sections below.
     */
    private Object lock = new Object();
    
    /**
     * Scratch for the length header that putBytes writes.
     */
    private byte[] lengthBuf= new byte[4];
    
    /**
     * Scratch for the length headers that getBytes reads; writeBuf plays the same role in
     * updateBytes, and both are used only inside the lock.
     */
    private byte[] readBuf= new byte[4];
    private byte[] writeBuf= new byte[4];
    
    /**
     * Allocates an empty slot array and page 0 as the current page; no file is created here. For
     * 8K pages, pageSize is 8192, pageShift is 13 and pageMask is 8191.
     */
    MemoryCache(CacheAttributes attributes)
    {
        this.attributes = attributes;
        this.pageCount = attributes.getDataMemoryPageNum();
        int pageSizeK = attributes.getDataPageSize();
        pages = new Page[this.pageCount];
        pageSize = pageSizeK * 1024;
        pageShift = ceilLog2(pageSize);
        pageMask = (1 << pageShift) - 1;
        currentPage = new Page(currentPageNum, pageSize);
    }

    /**
     * Returns the smallest i from 10 to 31 with 2^i >= v, so values up to 1024 give 10 and 8192
     * gives 13; 31 is the fallback.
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

    /*
     * Length(4bytes)+content
     */

    public long putBytes(byte[] bytes, int offset, int len)
    {
        // Appends len bytes from bytes[offset] as a big-endian 4-byte length followed by the
        // content, letting the content run over as many pages as needed, and returns the address
        // of the header.
        int storeContentLength = 4 + len;
        // The header must fit in one page because getBytes and updateBytes read it with a single
        // page access, so with fewer than 4 bytes free the record starts on a new page; with 8K
        // pages, a write position of 8190 forces this.
        if (currentPage.getFreeSize() < 4)
        {
            storeContentLength = pageSize;
            swapCurrentPage();
        }

        int offsetEnd = offset + len;
        
        int currentOffset = offset;
        
        long pageNumber = 0;
        
        int pos = currentPage.getWritePosition();
        
        // Address of the header: page number in the high bits, position in the low pageShift bits.
        // For example, page 3 at position 8000 with 8K pages gives 3 << 13 | 8000 = 32576.
        long start = (((long)currentPage.pageNo) << pageShift) | pos;
        
        lengthBuf[0] = (byte)(len >> 24);
        lengthBuf[1] = (byte)(len >> 16);
        lengthBuf[2] = (byte)(len >> 8);
        lengthBuf[3] = (byte)len;
        currentPage.write(lengthBuf,0,4);
       
        // Content first fills what is left of the current page, then whole fresh pages. For
        // example, a header at 8000 on an 8K page leaves 188 bytes, so a 500-byte record puts 188
        // bytes here and 312 on the next page.
        int m = currentPage.getFreeSize();
        int n = 0;

        while(true)
        {
            n = (( offsetEnd - currentOffset)>m ? m : ( offsetEnd - currentOffset));
            currentPage.write(bytes,currentOffset,n);
            currentOffset += n;
            
            if(currentOffset == offsetEnd)
                break;
            
            // A swap happens only while bytes remain, so a record that ends exactly at a page end
            // leaves the full page current until the next put.
            swapCurrentPage();
            
            m = pageSize;
        }

        return start;
    }

    /**
     * Retires the full current page into its slot and installs a fresh current page numbered
     * currentPageNum + 1; the branch depends on whether memory is still filling, overflowing for
     * the first time, or already overflowed.
     */
    private void swapCurrentPage()
    {
        synchronized (lock)
        {
            // Free slots remain, so the full page becomes resident and a new buffer is allocated
            // for the next one.
            if (currentPageNum < pageCount)
            {
                currentPage.setDirty(true);
                this.pages[currentPage.pageNo % this.pageCount] = currentPage;
                this.currentPage = new Page(0, this.pageSize);
            }
            else if (currentPageNum > pageCount)
            {
                // Memory has already overflowed, so the slot for the current page's number holds
                // an older page; if dirty, it is written back at pageNo * pageSize, and its buffer
                // is reused as the new current page. With 16 slots, retiring page 20 evicts
                // whatever sits in slot 4.
                Page swapPage = pages[currentPage.pageNo % this.pageCount];
                if (swapPage == null)
                {
                    swapPage = new Page(0, this.pageSize);
                }
                else if (swapPage.isDirty())
                {
                    try
                    {
                        cacheFiles.seek((long) swapPage.pageNo * pageSize);
                        cacheFiles.randomWrite(swapPage.getData());
                    }
                    catch (IOException e)
                    {
                        throw new RuntimeException(e);
                    }
                }
                
                currentPage.setDirty(true);
                pages[currentPage.pageNo % this.pageCount] = currentPage;
                currentPage = swapPage;
            }
            else  //currentPageNum == pageCount
            {
                // The first overflow creates the cache files and writes all in-memory pages in
                // slot order, which here is page order 0..pageCount-1. Later seeks to pageNo *
                // pageSize therefore find them. If hibernate already created the files, the dirty
                // resident pages are written at their positions instead. They are marked clean
                // once written.
                try
                {
                    if (cacheFiles == null)
                    {
                        cacheFiles = CacheFilesFactory.createCacheFiles(attributes);
                        for (int i = 0; i < pages.length; i++)
                        {
                            cacheFiles.sequenceWrite(pages[i].getData());
                            pages[i].setDirty(false);
                        }
                    }
                    else
                    {
                        writeDirtyPages();
                    }
                }
                catch (IOException e)
                {
                    throw new RuntimeException(e);
                }
                // On the first overflow the current page is number pageCount, so it takes slot 0,
                // whose page has just been written and can have its buffer reused without another
                // write; a null slot gets a fresh buffer instead.
                Page swapPage = pages[currentPage.pageNo % this.pageCount];
                if (swapPage == null)
                {
                    swapPage = new Page(0, this.pageSize);
                }
                currentPage.setDirty(true);
                pages[currentPage.pageNo % this.pageCount] = currentPage;
                currentPage = swapPage;
            }
            // Renumbering keeps the current page's pageNo equal to currentPageNum, which getPage
            // checks before looking at the slots.
            currentPageNum++;
            currentPage.pageNo = currentPageNum;
            currentPage.reset();
        }
    }

    /**
     * Copies up to len bytes of the record at address start, beginning offset bytes into its
     * content, into content from offset2, and returns how many bytes were copied; len is first cut
     * to what remains after offset.
     */
    public int getBytes(long start, int offset, byte[] content,int offset2,int len)
    {
        int startPagePage = (int) (start >> pageShift);
        int startPageOffset = (int) start & pageMask;
       
        Page page;
        int contentLen;
        synchronized (lock)
        {
            page = getPage(startPagePage);
            // The header never spans pages (see putBytes), so one page read yields the whole
            // length; the top byte needs no mask because shifting it by 24 discards its sign
            // extension.
            page.read(startPageOffset, readBuf, 0, 4);
            contentLen = readBuf[0] << 24 | (readBuf[1] & 0xff) << 16 | (readBuf[2] & 0xff) << 8 | readBuf[3] & 0xff;
        }
        
        // Position of the requested content byte, past the 4-byte header, moved onto a later page
        // when it runs beyond the start page. With 8K pages, a header at 8000 and offset 300 give
        // 8304, which becomes the next page at 112.
        int currentOffset = startPageOffset + offset + 4;
        if(currentOffset > pageSize)
        {
            int add = currentOffset/pageSize;
            startPagePage += add;
            currentOffset = currentOffset - add*pageSize;
        }

        int readed = 0;
        int currentOffset2 = offset2;
        int m = 0;
        synchronized (lock)
        {
            page = getPage(startPagePage);
            
            // Clamping to the stored length makes the copy stop at the record's end.
            if (len > contentLen - offset)
                len = contentLen - offset;
            
            int offsetEnd = offset2 + len;

            while(true)
            {
                // Each pass copies the smaller of what is left and what the page still holds from
                // currentOffset, then moves to offset 0 of the next page.
                m = (offsetEnd - currentOffset2) > (pageSize - currentOffset) ? pageSize- currentOffset : ( offsetEnd - currentOffset2) ;
                page.read(currentOffset, content, currentOffset2, m);
                currentOffset2 += m;
                readed += m;
                
                if(currentOffset2 == offsetEnd)
                    break;
                
                page = getPage(++startPagePage);
                currentOffset = 0;
            }
        }
        return readed;
    }

    /**
     * Returns page no from slot no % pageCount. A slot holding another page has that page written
     * back if dirty, and its buffer is reused for the read; an empty slot gets a new buffer filled
     * from the files.
     */
    private Page getPage(int no)
    {
        synchronized (lock)
        {
            if (currentPage.pageNo == no)
            {
                return currentPage;
            }

            Page page = pages[no % pageCount];
            if (page == null)
            {
                page = new Page(no, pageSize);
                try
                {
                    cacheFiles.seek((long) no * pageSize);
                    cacheFiles.RandomRead(page.getData());
                }
                catch (IOException e)
                {
                    throw new RuntimeException(e);
                }
                page.setDirty(false);
                pages[no % pageCount] = page;
                return page;
            }
            else if (page.pageNo == no)
            {
                return page;
            }
            else
            {
                if (page.isDirty())
                {
                    try
                    {
                        cacheFiles.seek((long) page.pageNo * pageSize);
                        cacheFiles.randomWrite(page.getData());
                    }
                    catch (IOException e)
                    {
                        throw new RuntimeException(e);
                    }
                }

                try
                {
                    cacheFiles.seek((long) no * pageSize);
                    cacheFiles.RandomRead(page.getData());
                }
                catch (IOException e)
                {
                    throw new RuntimeException(e);
                }
                page.pageNo = no;
                page.setDirty(false);
                pages[no % pageCount] = page;
                return page;
            }
        }
    }

    public void close()
    {
        // Drops the slot array and closes the files if any were created; no pages are written back
        // here.
        log.externalDebug(6207,new Object[]{"this cache use page number:"+this.currentPageNum});
        pages = null;
        if (cacheFiles != null)
        {
            cacheFiles.close();
        }
        
    }
    
    /**
     * Overwrites the record at start with len bytes from content[offset] when len does not exceed
     * its stored length; otherwise it returns false and changes nothing.
     */
    public boolean updateBytes(long start, byte[] content,int offset, int len)
    {
        int startPagePage = (int) (start >> pageShift);
        int currentPageOffset = (int) start & pageMask;

        synchronized (lock)
        {
            Page page = getPage(startPagePage);
            page.read(currentPageOffset, writeBuf, 0, 4);
            int oldLen = writeBuf[0] << 24 | (writeBuf[1] & 0xff) << 16 | (writeBuf[2] & 0xff) << 8 | writeBuf[3] & 0xff;
            
            if (oldLen < len)
            {
                return false;
            }
            
            // The header takes the new length, so the record is shorter for later reads, and later
            // updates are measured against it. For example, a 100-byte record updated to 60 bytes
            // then rejects an update of 80.
            writeBuf[0] = (byte)(len >> 24);
            writeBuf[1] = (byte)(len >> 16);
            writeBuf[2] = (byte)(len >> 8);
            writeBuf[3] = (byte)len;      
            
            page.update(currentPageOffset, writeBuf, 0,4);
        }
        
        // Same page folding as in getBytes, applied to the first content byte just past the
        // header.
        currentPageOffset += 4;
        if(currentPageOffset > pageSize)
        {
            int add = currentPageOffset/pageSize;
            startPagePage += add;
            currentPageOffset = currentPageOffset - add*pageSize;
        }
        
        int writed = 0;
        synchronized (lock)
        {
            Page page = getPage(startPagePage);
            
            int offsetEnd = offset + len;

            int m = 0;
            int currentOffset = offset;
            
            while(true)
            {
                m = (offsetEnd - currentOffset) > (pageSize - currentPageOffset) ? pageSize - currentPageOffset : (offsetEnd - currentOffset);
                page.update(currentPageOffset, content, currentOffset, m);
                currentOffset += m;
                writed += m;
                
                if(currentOffset == offsetEnd)
                    break;
                
                page = getPage(++startPagePage);
                currentPageOffset = 0;
            }
        }
        
        return writed == len;
    }
    
    /**
     * Counts resident slots, capped at pageCount, plus the current page. With 16 slots of 8192
     * bytes and currentPageNum 5 this gives 6 * 8192 = 49152; after overflow it stays at 17 *
     * 8192.
     */
    public DataCacheInfo getDataCacheInfo()
    {
        DataCacheInfo info = new DataCacheInfo();
        info.setUsedMemory(Math.min(this.currentPageNum, this.pageCount)*this.pageSize + this.pageSize);
        return info;
    }

    /**
     * Restores state after hibernate, which sets cacheFiles and so must come first. The slot array
     * comes back empty, so getPage reloads pages from the files on demand, and only the current
     * page is read back now, from its pageNo * pageSize position.
     */
    public void active()
    {
        pages = new Page[this.pageCount];
        byte[] buffer = new byte[this.pageSize];
        try
        {
            this.cacheFiles.seek((long) this.currentPage.pageNo * pageSize);
            this.cacheFiles.RandomRead(buffer);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        this.currentPage.setData(buffer);
    }

    /**
     * Writes every dirty slot page at its position in the cache files and marks it clean.
     */
    private void writeDirtyPages() throws IOException
    {
        for (int i = 0; i < pages.length; i++)
        {
            if (pages[i] != null && pages[i].isDirty())
            {
                cacheFiles.seek((long) pages[i].pageNo * pageSize);
                cacheFiles.randomWrite(pages[i].getData());
                pages[i].setDirty(false);
            }
        }
    }

    /**
     * Writes the dirty slot pages and the current page to their pageNo * pageSize positions,
     * creating CacheFiles directly if no files exist yet, then releases the slot array and the
     * current page's buffer; the current page keeps its pageNo so active can read it back.
     */
    public void hibernate()
    {
        if(this.cacheFiles == null)
        {
            try
            {
                this.cacheFiles = new CacheFiles(attributes);
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }
        try
        {
            writeDirtyPages();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        pages = null;

        try
        {
            cacheFiles.seek((long) currentPage.pageNo * pageSize);
            cacheFiles.randomWrite(currentPage.getData());
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }

        currentPage.setData(null);
    }
}
