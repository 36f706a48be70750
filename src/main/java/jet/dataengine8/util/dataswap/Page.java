/*
 * Holds a fixed byte array and a write position. write appends at the position and moves it
 * forward, update overwrites at a given offset, and both mark the page dirty. reset rewinds the
 * position and clears dirty without zeroing the bytes.
 */
package jet.dataengine8.util.dataswap;

/**
 * One page of a memory cache: pageSize bytes, filled from the start by write; read and update
 * work at any offset. A dirty page must be written back to the cache files before its slot is
 * reused.
 */
class Page {

    /**
     * Not final and visible in the package, so the owner can give the page a new number when its
     * slot is reused.
     */
    int pageNo;

    private byte[] data;

    private int writePosition;

    private boolean dirty;

    Page(int pageNo, int pageSize) {
        this.pageNo = pageNo;
        this.data = new byte[pageSize];
    }

    int getFreeSize() {
        return data.length - writePosition;
    }

    int getWritePosition() {
        return writePosition;
    }

    void write(byte[] src, int offset, int length) {
        // A length above getFreeSize makes System.arraycopy throw IndexOutOfBoundsException before
        // anything is copied, leaving writePosition and dirty unchanged.
        System.arraycopy(src, offset, data, writePosition, length);
        writePosition += length;
        dirty = true;
    }

    void read(int pageOffset, byte[] dest, int destOffset, int length) {
        System.arraycopy(data, pageOffset, dest, destOffset, length);
    }

    void update(int pageOffset, byte[] src, int srcOffset, int length) {
        System.arraycopy(src, srcOffset, data, pageOffset, length);
        dirty = true;
    }

    /** Empties the page for reuse under a new page number. */
    void reset() {
        // Old bytes stay in data beyond writePosition until later writes cover them.
        writePosition = 0;
        dirty = false;
    }

    byte[] getData() {
        return data;
    }

    void setData(byte[] data) {
        // Only the array changes; writePosition and dirty stay as they were.
        this.data = data;
    }

    boolean isDirty() {
        return dirty;
    }

    void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
