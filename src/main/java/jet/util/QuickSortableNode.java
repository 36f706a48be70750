package jet.util;

/**
 * A node of a list that is sorted in place by quick sort (the list gives its nodes by index and
 * swaps them).
 */
public interface QuickSortableNode {
}
