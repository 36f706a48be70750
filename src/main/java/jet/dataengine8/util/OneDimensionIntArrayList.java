/*
 * An IntArrayList whose merge appends, in order, each value of another list that this list does
 * not yet contain.
 */
package jet.dataengine8.util;

import com.mirevo.dataservice.util.IntArrayList;
import com.mirevo.dataservice.util.IntList;

/**
 * An IntList in one array whose merge adds the other list's values that it lacks to itself.
 */
public class OneDimensionIntArrayList extends IntArrayList {

    public OneDimensionIntArrayList(int capacity) {
        super(capacity);
    }

    public IntList merge(IntList other) {
        int[] others = other.getIntArray();
        for (int i = 0; i < others.length; i++) {
            // A value repeated in other is added once, because its first add makes contains true
            // for the rest.
            if (!contains(others[i])) {
                add(others[i]);
            }
        }
        // Gives back this same list, changed in place.
        return this;
    }
}
