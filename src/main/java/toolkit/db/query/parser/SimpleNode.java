/*
 * Holds the tree a parse builds: each node keeps its parent, an array of children by position, and
 * the id that names its node type. jjtOpen and jjtClose are empty hooks. Children arrive through
 * jjtAddChild by index, and the parent link is set separately through jjtSetParent, so adding a
 * child does not set its parent.
 */
package toolkit.db.query.parser;

/**
 * Base of every tree node: parent, children and the node id (a QueryParserTreeConstants value).
 */
public class SimpleNode implements Node {

  protected Node parent;
  protected Node[] children;
  protected int id;

  public SimpleNode(int i) {
    id = i;
  }

  public void jjtOpen() {
  }

  public void jjtClose() {
  }

  public void jjtSetParent(Node n) {
    parent = n;
  }

  public Node jjtGetParent() {
    return parent;
  }

  /**
   * The array grows to exactly i + 1 slots and keeps the earlier children; slots never filled stay
   * null. Adding at 2 to an empty node gives length 3 with null at 0 and 1, and jjtGetNumChildren
   * then reports 3.
   */
  public void jjtAddChild(Node n, int i) {
    if (children == null) {
      children = new Node[i + 1];
    } else if (i >= children.length) {
      Node[] c = new Node[i + 1];
      System.arraycopy(children, 0, c, 0, children.length);
      children = c;
    }
    children[i] = n;
  }

  public Node jjtGetChild(int i) {
    return children[i];
  }

  public int jjtGetNumChildren() {
    return (children == null) ? 0 : children.length;
  }

  public int jjtIndexOf(Node n) {
    for (int i = 0; i < jjtGetNumChildren(); i++) {
      if (children[i] == n) return i;
    }
    return -1;
  }

  public void jjtRemoveChild(int i) {
    // Copies every child except slot i into an array one slot shorter. children must be non-null
    // and i must be in range, or the copy throws.
    Node[] c = new Node[children.length - 1];
    System.arraycopy(children, 0, c, 0, i);
    System.arraycopy(children, i + 1, c, i, children.length - i - 1);
    children = c;
  }

  public void jjtRemoveChild(Node n) {
    int i = jjtIndexOf(n);
    if (i >= 0) jjtRemoveChild(i);
  }

  /** The node's name, as QueryParserTreeConstants.jjtNodeName gives it. */
  public String toString() {
    return QueryParserTreeConstants.jjtNodeName[id];
  }

  public String toString(String prefix) {
    return prefix + toString();
  }

  /** Prints the node and, one space further in, each of its children, one per line. */
  public void dump(String prefix) {
    System.out.println(toString(prefix));
    for (int i = 0; i < jjtGetNumChildren(); i++) {
      // Every child must be a SimpleNode for the cast to succeed. Null slots are skipped.
      SimpleNode n = (SimpleNode) children[i];
      if (n != null) n.dump(prefix + " ");
    }
  }
}
