/*
 * Counts distinct values and intersects arrays of primitives; each method works on a sorted copy,
 * so the caller's arrays are never reordered.
 */
package jet.dataengine8.olap.core;

import java.util.Arrays;

/**
 * Set operations over primitive arrays, for cube counts and int lists.
 */
public class ArraysUtil {

    private ArraysUtil() {
    }

    /** The distinct values found in both arrays, in ascending order. */
    public static int[] intersection(int[] a, int[] b) {
        // Both inputs are cloned and sorted, then merged with two cursors, each skipping past the
        // smaller value. Example: {3,1,3,2} and {3,3,5,1} sort to {1,2,3,3} and {1,3,3,5}, which
        // gives {1,3}.
        int[] x = a.clone(), y = b.clone();
        Arrays.sort(x);
        Arrays.sort(y);
        // The result can be no longer than the shorter array, and it is trimmed to n at the end.
        int[] out = new int[Math.min(x.length, y.length)];
        int n = 0;
        for (int i = 0, j = 0; i < x.length && j < y.length;) {
            if (x[i] < y[j]) {
                i++;
            } else if (x[i] > y[j]) {
                j++;
            } else {
                // A repeated match, such as the second 3/3 pair, is skipped by comparing it with
                // the last value written.
                if (n == 0 || out[n - 1] != x[i]) {
                    out[n++] = x[i];
                }
                i++;
                j++;
            }
        }
        return Arrays.copyOf(out, n);
    }

    /** How many distinct values the first length items hold. */
    public static long distinctCount(long[] values, int length) {
        // Only the first length items are copied and sorted, so equal values sit together and each
        // new run adds one; {4,2,4,7} with length 3 gives 2.
        long[] v = Arrays.copyOf(values, length);
        Arrays.sort(v);
        long count = 0;
        for (int i = 0; i < length; i++) {
            if (i == 0 || v[i] != v[i - 1]) {
                count++;
            }
        }
        return count;
    }

    /** How many distinct values the first length items hold; all NaNs count as one. */
    public static long distinctCount(float[] values, int length) {
        float[] v = Arrays.copyOf(values, length);
        Arrays.sort(v);
        long count = 0;
        for (int i = 0; i < length; i++) {
            // Float.compare treats every NaN as equal and sorts NaN last, and it treats 0.0 and
            // -0.0 as different, so {0.0f, -0.0f, NaN, NaN} counts 3.
            if (i == 0 || Float.compare(v[i], v[i - 1]) != 0) {
                count++;
            }
        }
        return count;
    }

    /** How many distinct values the first length items hold; all NaNs count as one. */
    public static long distinctCount(double[] values, int length) {
        double[] v = Arrays.copyOf(values, length);
        Arrays.sort(v);
        long count = 0;
        for (int i = 0; i < length; i++) {
            if (i == 0 || Double.compare(v[i], v[i - 1]) != 0) {
                count++;
            }
        }
        return count;
    }
}
