/*
 * The contract that JJTQueryParserState relies on. It calls jjtOpen when a scope opens. Then, for
 * each child, it calls jjtSetParent followed by jjtAddChild at an explicit index, filling from the
 * last index down. jjtClose comes last.
 */
package toolkit.db.query.parser;

/**
 * A node of the tree QueryParser builds. Children are added by JJTQueryParserState when a node's
 * scope closes.
 */
public interface Node {

  /** Called when the node's scope opens, before any child is added. */
  public void jjtOpen();

  /** Called when the node's scope closes, after all its children have been added. */
  public void jjtClose();

  /**
   * Set on each child when its parent's scope closes.
   */
  public void jjtSetParent(Node n);

  public Node jjtGetParent();

  /** Puts the node at index i of the children, growing the list as needed. */
  public void jjtAddChild(Node n, int i);

  public Node jjtGetChild(int i);

  public int jjtGetNumChildren();

  /** Index of the child n, or -1 when n is not a child of this node. */
  public int jjtIndexOf(Node n);

  /** Removes the child at index i; the later children move up. */
  public void jjtRemoveChild(int i);

  /** Removes the child n, if it is one. */
  public void jjtRemoveChild(Node n);
}
