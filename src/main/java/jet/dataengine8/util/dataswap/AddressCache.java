/*
 * Maps int indices to 32-bit unsigned addresses stored as ints in pages of 1024, kept in a list
 * that putAddress grows on demand. hibernate writes the page count and then every page,
 * little-endian, to a temp file under the first temp path, and drops the pages. active reads that
 * file back, rebuilds the list and deletes the file. hibernate must therefore come before active,
 * and between the two calls putAddress and getAddress have no page table to work on.
 */
package jet.dataengine8.util.dataswap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jet.util.TempFile;

public class AddressCache {
	private List pageTable;
	private CacheAttributes attributes;
	private File dataFile;
	public AddressCache(CacheAttributes attributes) {
		this.attributes = attributes;
		this.pageTable = new ArrayList();
		// The first page exists from the start, so indices 0 to 1023 can be read before any put.
		this.pageTable.add(new int[1024]);
	}
	
	/**地址以int存储，long值不得超过32位无符号整数的范围。
	 */
	public void putAddress(int i, long address) {
		assert (address < 0xffffffffL);
		
		// The high bits pick the page and the low 10 bits pick the slot: i=2050 gives page 2, slot
		// 2.
		int pageIndex = i >> 10;
		
		// Pages added to reach a far index start zero-filled, so unwritten slots read back as 0.
		while (pageIndex >= pageTable.size())
			pageTable.add(new int[1024]);
		
		int[] page = (int[])pageTable.get(pageIndex);
		// The cast keeps the low 32 bits: 0xFFFFFFF0L is stored as the int -16.
		page[i & 0x3ff] = (int)address;		   
	}
	
	/**地址以int存储，读取时按无符号数还原为long。
	 */
	public long getAddress(int i) {
		int pageIndex = i >> 10;
		assert(pageIndex < pageTable.size());
		int[] page = (int[])pageTable.get(pageIndex);
		// The mask undoes the sign: a stored -16 comes back as 4294967280.
		return page[i & 0x3ff]&0x00000000FFFFFFFFL;
	}
	
	public void close() {
		pageTable = null;
	}

	public void active() {
		InputStream is;
		try {
			is = new BufferedInputStream(new FileInputStream(dataFile), 1024);
			byte[] bytes = new byte[4];
			is.read(bytes);
			// The leading 4 bytes hold the page count written by hibernate, which tells the loop
			// how many 1024-int pages follow.
			int t = decodeInt(bytes);
			pageTable = new ArrayList(t);
			int it, i;
			for (int k=0; k<t; k++) {
				int[] page = new int[1024];
				it = page.length;
				for (i=0; i<it; i++) {
					is.read(bytes);
					// This uses the same little-endian decode as decodeInt, with byte 0 as the
					// lowest.
					page[i] =(bytes[3] << 24) | ((bytes[2] & 0xff) << 16) | ((bytes[1] & 0xff) << 8) | (bytes[0] & 0xff);
				}
				pageTable.add(page);
			}
			is.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// The file is deleted and its reference cleared, so each later hibernate creates a new
		// temp file.
		dataFile.delete();
		dataFile = null;
	}

	public void hibernate() {
		dataFile = new TempFile(this.attributes.getTemFileDiskPath1(), "AddressIndex", "tem").createTempFile();
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(dataFile), 1024);
			byte[] bytes = new byte[4];
			// The page count goes first so that active knows how many pages to read.
			os.write(encodeInt(pageTable.size(), bytes));
			int it = pageTable.size();
			for (int i=0; i < it; i++) {
				int[] page = (int[])pageTable.get(i);
				for (int t : page) {
					bytes[0] = (byte)t;  
					bytes[1] = (byte)(t >> 8);  
					bytes[2] = (byte)(t >> 16);  
					bytes[3] = (byte)(t >> 24);
					os.write(bytes);
				}
			}
			os.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Dropping the pages frees memory; active must run before the next put or get.
		this.pageTable = null;
	}
	
	private static int decodeInt(byte[] b) {
		return (b[3] << 24) | ((b[2] & 0xff) << 16) | ((b[1] & 0xff) << 8) | (b[0] & 0xff);
	}
	
	/**
	 * Lowest byte first, so 1025 (0x401) becomes {0x01, 0x04, 0, 0}.
	 */
	private static byte[] encodeInt(int i, byte[] b) {
		b[0] = (byte)i;
		b[1] = (byte)(i >> 8);
		b[2] = (byte)(i >> 16);
		b[3] = (byte)(i >> 24);
		return b;
	}
}
