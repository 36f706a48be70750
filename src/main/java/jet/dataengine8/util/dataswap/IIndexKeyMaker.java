/*
 * getIndexKey answers for the row last passed to setReference, so the two are called in that order
 * for each row, and the two byte conversions must undo each other.
 */
package jet.dataengine8.util.dataswap;

/**
 * Makes the index key of a row for a data cache index: setReference picks the row, getIndexKey
 * gives its key, and the two convert methods turn a key into bytes for the swap files and back.
 */
public interface IIndexKeyMaker {

    void setReference(int row);

    Object getIndexKey();

    byte[] convertIndexKeyToByteArray(Object key);

    Object convertByteArrayToIndexKey(byte[] bytes, int offset, int length);
}
