/*
 * Holds a tree index and a two-row node path as given, and prints them as pairs of branch index
 * and group number.
 */
package jet.dataengine.api.group;

/**
 * Where a master record sits when the link object is in a group header or footer: the group tree
 * and the node path of the group (row 0 branch indexes, row 1 group numbers, from the tree top
 * down, as Group.peek(int[][]) takes it).
 */
public class MSInfo {
	private int groupTreeIndex;
	private int[][] nodeIndex;

	public MSInfo(int groupTreeIndex, int[][] nodeIndex) {
		this.groupTreeIndex = groupTreeIndex;
		this.nodeIndex = nodeIndex;
	}

	public int getGroupTreeIndex() {
		return groupTreeIndex;
	}

	public int[][] getNodeIndex() {
		return nodeIndex;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer("groupTree: " + groupTreeIndex + " node:");
		// Prints one branch/group pair per entry of row 0, so {{0, 1}, {2, 5}} prints node: 0/2
		// 1/5. Row 1 must be at least as long as row 0.
		for (int i = 0; nodeIndex != null && i < nodeIndex[0].length; i++)
			buf.append(" ").append(nodeIndex[0][i]).append("/").append(nodeIndex[1][i]);
		return buf.toString();
	}
}
