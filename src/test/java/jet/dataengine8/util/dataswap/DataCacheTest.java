/*
 * Exercises the data cache: records written, updated and read back through plain and zipped swap
 * files, an index of row numbers built from keys and walked in either order, and blobs and clobs
 * stored beside the records. Every cache comes from the shared manager and is closed at the end of
 * its test. The pointer putBytes returns is what getBytes and updateBytes take back. roundTrip and
 * keys are helpers the tests share.
 */
package jet.dataengine8.util.dataswap;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.IntUnaryOperator;

import org.junit.jupiter.api.Test;

import com.mirevo.datatypes.MirevoBlobBaseBytes;
import com.mirevo.datatypes.MirevoClobBaseString;


class DataCacheTest {

    /** 3000 records of 100 bytes overflow the smallest memory cache, so pages go to disk and back. */
    private static void roundTrip(IDataCache cache) throws Exception {
        // Holds the pointer putBytes returns for each record; the record is found again only
        // through it.
        int[] ptr = new int[3000];
        for (int i = 0; i < ptr.length; i++) {
            byte[] rec = new byte[100];
            for (int j = 0; j < rec.length; j++) {
                // Byte j of record i is (byte)(i + j), so record 5 runs from 5 to 104.
                rec[j] = (byte) (i + j);
            }
            ptr[i] = cache.putBytes(rec);
        }
        byte[] longer = new byte[150];
        longer[149] = 42;
        // Records 7 and 8 are changed before the read-back, so the loop below checks both update
        // cases.
        assertTrue(cache.updateBytes(ptr[7], longer, 0, 150), "a longer record moves to the end");
        assertTrue(cache.updateBytes(ptr[8], new byte[] { 43 }, 0, 1), "a shorter one stays in place");
        // Reads in the reverse of the write order.
        for (int i = ptr.length - 1; i >= 0; i--) {
            // 150 bytes fits the longest record, record 7 after its update.
            byte[] back = new byte[150];
            int len = cache.getBytes(ptr[i], 0, back);
            if (i == 7 || i == 8) {
                assertEquals(i == 7 ? 150 : 1, len);
                // back[len - 1] is the last byte written: index 149, set to 42, for record 7 and
                // the single byte 43 for record 8.
                assertEquals(i == 7 ? 42 : 43, back[len - 1]);
                continue;
            }
            assertEquals(100, len);
            // The casts wrap, so record 200 begins with -56.
            assertEquals((byte) i, back[0], "record " + i);
            assertEquals((byte) (i + 99), back[99]);
        }
        // getBytes on pointer 0 must throw IllegalStateException while the cache is still open.
        assertThrows(IllegalStateException.class, () -> cache.getBytes(0, 0, new byte[1]));
        cache.close();
    }

    /** Integer keys of the rows, kept as their decimal text. */
    private static IIndexKeyMaker keys(IntUnaryOperator keyOf) {
        // The maker is stateful: setReference picks the row and getIndexKey then returns that
        // row's key, so the two are called in that order.
        return new IIndexKeyMaker() {
            int row;

            public void setReference(int r) {
                row = r;
            }

            public Object getIndexKey() {
                return Integer.valueOf(keyOf.applyAsInt(row));
            }

            public byte[] convertIndexKeyToByteArray(Object key) {
                // Keys go to bytes as their decimal text in the default charset and come back
                // through Integer.valueOf, so 250 is stored as the three characters of 250.
                return String.valueOf(key).getBytes();
            }

            public Object convertByteArrayToIndexKey(byte[] b, int off, int len) {
                return Integer.valueOf(new String(b, off, len));
            }
        };
    }

    @Test
    void recordsSwapToPlainAndZippedFilesAndComeBack() throws Exception {
        // The two caches differ only in the second flag, the zipped case of the test's name.
        roundTrip(DataCacheManagerImpl.getInstance().getDataCache(32, false, false));
        roundTrip(DataCacheManagerImpl.getInstance().getDataCache(32, true, false));
    }

    @Test
    void recordsThatDoNotCompressComeBackFromZippedFiles() throws Exception {
        IDataCache cache = DataCacheManagerImpl.getInstance().getDataCache(32, true, false);
        // A fixed seed gives the same records on every run; random bytes leave the zipped pages
        // hardly smaller.
        java.util.Random random = new java.util.Random(7);
        byte[][] recs = new byte[1000][100];
        int[] ptr = new int[recs.length];
        for (int i = 0; i < recs.length; i++) {
            random.nextBytes(recs[i]);
            ptr[i] = cache.putBytes(recs[i]);
        }
        for (int i = 0; i < recs.length; i++) {
            byte[] back = new byte[100];
            assertEquals(100, cache.getBytes(ptr[i], 0, back));
            assertArrayEquals(recs[i], back, "record " + i);
        }
        cache.close();
    }

    @Test
    void anIndexGivesTheRowsOfEachKeyInKeyOrder() throws Exception {
        IDataCache cache = DataCacheManagerImpl.getInstance().getDataCache();
        int[] rows = { 30, 10, 20, 10, 30, 10 };
        // Row r's key is rows[r]: 30 for rows 0 and 4, 10 for rows 1, 3 and 5, 20 for row 2.
        IIndexKeyMaker maker = keys(row -> rows[row]);
        IDataCacheIndex index = cache.buildIndex(rows, maker, Comparator.naturalOrder(), "byValue");
        // getRefSet returns the rows of a key in ascending order, and null for a key no row has.
        assertArrayEquals(new int[] { 1, 3, 5 }, index.getRefSet(10));
        assertArrayEquals(new int[] { 0, 4 }, index.getRefSet(30));
        assertNull(index.getRefSet(99));
        // A second index under a name already in use is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> cache.buildIndex(rows, maker, Comparator.naturalOrder(), "byValue"));

        IDataCacheIndex walk = cache.getIndex("byValue");
        // Descending, the keys come as 30, 20, 10; next returns each key's row array, whose first
        // entries are 0, 2 and 1.
        walk.setAscending(false);
        List<Integer> firstRows = new ArrayList<>();
        while (walk.hasNext()) {
            firstRows.add(((int[]) walk.next())[0]);
        }
        assertEquals(List.of(0, 2, 1), firstRows);
        // dropIndex reports true for an index that existed, after which getIndex finds none by
        // that name.
        assertTrue(cache.dropIndex("byValue"));
        assertNull(cache.getIndex("byValue"));
        cache.close();
    }

    @Test
    void lobsGoToTheLobFileAndABigIndexMergesItsSortedRuns() throws Exception {
        IDataCache cache = DataCacheManagerImpl.getInstance().getDataCache();
        long blob = cache.putBlob(new MirevoBlobBaseBytes(new byte[] { 1, 2, 3 }));
        long clob = cache.putClob(new MirevoClobBaseString("\u00e9t\u00e9"));
        assertArrayEquals(new byte[] { 2, 3 }, cache.getBlob(blob).getBytes(2, 2));
        assertEquals("\u00e9t\u00e9", cache.getClob(clob).getSubString(1, 3));

        // 250001 rows make three runs of at most 100000, merged into one store
        int[] rows = new int[250001];
        // The keys come from the row number, not from the array's values, so only its length
        // matters here.
        int[] sixes = cache.buildIndex(rows, keys(row -> row % 1000), Comparator.naturalOrder(), "mod1000").getRefSet(6);
        // Rows 6, 1006, up to 249006 have key 6: 250 of them, the last being 6 + 249 * 1000, since
        // row 250006 is past the 250001 rows.
        assertEquals(250, sixes.length);
        assertEquals(6, sixes[0]);
        assertEquals(249006, sixes[249]);
        assertTrue(cache.dropIndex("mod1000"));
        cache.close();
    }
}
