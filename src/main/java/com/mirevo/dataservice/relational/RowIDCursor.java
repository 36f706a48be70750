/*
 * Walks a fixed list of row IDs with a ResultSet-style 1-based position: 0 means before the first
 * row, size()+1 after the last, and any value in between names the row at list index position-1.
 * Every move clamps position to 0..size()+1 and then reports through currentRowIDIsAvailable
 * whether it landed on a row; getCurrentRowID makes the same check before reading. Fetch direction
 * and size are only stored and returned and never affect movement.
 */
package com.mirevo.dataservice.relational;

import com.mirevo.dataservice.util.IntList;

import jet.dataengine.api.DSException;

/**
 * An IRowID over a fixed list of row IDs, in the list's order.
 */
public class RowIDCursor implements IRowID {

    private final IntList rowIDs;
    private int position = 0;
    private int fetchDirection = java.sql.ResultSet.FETCH_FORWARD;
    private int fetchSize = 0;

    public RowIDCursor(IntList rowIDs) {
        this.rowIDs = rowIDs;
    }

    public int getCurrentRowID() throws DSException {
        if (!currentRowIDIsAvailable()) {
            throw new DSException("No current row");
        }
        return rowIDs.get(position - 1);
    }

    public boolean currentRowIDIsAvailable() {
        return position >= 1 && position <= rowIDs.size();
    }

    public IntList getRowIDs() {
        return rowIDs;
    }

    public int size() {
        return rowIDs.size();
    }

    public boolean next() {
        // Stops at size()+1 so repeated calls past the end stay after-last: with 3 IDs, position 3
        // becomes 4 and returns false, and a further call leaves it at 4.
        if (position <= rowIDs.size()) {
            position++;
        }
        return currentRowIDIsAvailable();
    }

    public boolean previous() {
        if (position > 0) {
            position--;
        }
        return currentRowIDIsAvailable();
    }

    public boolean first() {
        // On an empty list this sets position 1, which lies outside 1..0, so first() returns
        // false; last() likewise sets 0 and returns false.
        position = 1;
        return currentRowIDIsAvailable();
    }

    public boolean last() {
        position = rowIDs.size();
        return currentRowIDIsAvailable();
    }

    public void beforeFirst() {
        position = 0;
    }

    public void afterLast() {
        position = rowIDs.size() + 1;
    }

    public boolean isBeforeFirst() {
        // The size() > 0 tests make all four edge checks false on an empty list, whatever the
        // position.
        return position == 0 && rowIDs.size() > 0;
    }

    public boolean isAfterLast() {
        return position > rowIDs.size() && rowIDs.size() > 0;
    }

    public boolean isFirst() {
        return position == 1 && rowIDs.size() > 0;
    }

    public boolean isLast() {
        return position == rowIDs.size() && rowIDs.size() > 0;
    }

    public boolean relative(int rows) {
        // Clamps instead of failing: with 3 IDs at position 2, relative(5) gives min(4, 7) = 4,
        // after the last row, and relative(-9) gives 0.
        position = Math.max(0, Math.min(rowIDs.size() + 1, position + rows));
        return currentRowIDIsAvailable();
    }

    public void setFetchDirection(int direction) {
        fetchDirection = direction;
    }

    public int getFetchDirection() {
        return fetchDirection;
    }

    public void setFetchSize(int rows) {
        fetchSize = rows;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public void clearWarnings() {
    }

    public void getWarnings() {
    }

    public long getExtent() {
        return rowIDs.size();
    }

    public void setPosition(long newPosition) {
        // Clamping happens on the long before the cast, so a huge newPosition becomes size()+1
        // instead of wrapping to a negative int.
        position = (int) Math.max(0, Math.min(rowIDs.size() + 1, newPosition));
    }

    public long getPosition() {
        return position;
    }

    public int getRowID(int atPosition) {
        // Takes a 1-based position and, unlike getCurrentRowID, checks no range itself.
        return rowIDs.get(atPosition - 1);
    }

    public int getPosition(int rowID) {
        // Turns the list index into a 1-based position; a negative index, meaning the ID is
        // absent, maps to -1.
        int index = rowIDs.indexOf(rowID);
        return (index < 0) ? -1 : index + 1;
    }

    public boolean isFinished() {
        // Always true, as the whole list is held from construction.
        return true;
    }
}
