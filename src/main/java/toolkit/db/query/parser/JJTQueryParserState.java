/*
 * Parser actions call openNodeScope when a node starts, push each finished child as it is read,
 * and then call one closeNodeScope variant. The closed node is itself pushed, so it becomes a
 * child of the enclosing scope in turn. mark and marks together form a stack of scope starts, and
 * every close or clear removes exactly one entry. Opens and closes must therefore pair up.
 */
package toolkit.db.query.parser;

import java.util.ArrayList;

/**
 * The node stack QueryParser builds its tree on. Opening a node's scope marks the stack; closing it
 * moves every node pushed since the mark into the node as its children and pushes the node.
 */
public class JJTQueryParserState {

  /**
   * The node stack, with index 0 at the bottom.
   */
  private final ArrayList<Node> nodes = new ArrayList<>();
  /** Stack height at each open scope. */
  private final ArrayList<Integer> marks = new ArrayList<>();
  /** Stack height at the innermost open scope. */
  private int mark = 0;
  /**
   * Set by each closeNodeScope and read through nodeCreated().
   */
  private boolean nodeCreated;

  /** True when the last closed scope pushed its node. */
  public boolean nodeCreated() {
    return nodeCreated;
  }

  /** Empties the stack and forgets every open scope. */
  public void reset() {
    nodes.clear();
    marks.clear();
    mark = 0;
  }

  /** The node at the bottom of the stack, which after a whole parse is the root. */
  public Node rootNode() {
    // On an empty stack, ArrayList.get throws IndexOutOfBoundsException.
    return nodes.get(0);
  }

  public void pushNode(Node n) {
    nodes.add(n);
  }

  /** Pops the top node; popping below the innermost mark closes that mark. */
  public Node popNode() {
    // The node about to go sits below the innermost mark, so it belongs to an enclosing scope; the
    // mark falls back to that scope's start.
    if (nodes.size() - 1 < mark) {
      mark = marks.remove(marks.size() - 1);
    }
    return nodes.remove(nodes.size() - 1);
  }

  public Node peekNode() {
    return nodes.get(nodes.size() - 1);
  }

  /** Number of nodes pushed since the innermost scope opened. */
  public int nodeArity() {
    return nodes.size() - mark;
  }

  /** Drops the nodes pushed since n's scope opened, and that scope. */
  public void clearNodeScope(Node n) {
    while (nodes.size() > mark) {
      popNode();
    }
    // The loop stops at the mark, so popNode never adjusts it there, and n's mark is removed only
    // after the pops.
    mark = marks.remove(marks.size() - 1);
  }

  public void openNodeScope(Node n) {
    // Saves the enclosing scope's start, then starts the new scope at the current height: with 3
    // nodes on the stack, the new scope counts nodes from index 3.
    marks.add(mark);
    mark = nodes.size();
    n.jjtOpen();
  }

  /** Makes the top num nodes the children of n, in push order, then pushes n. */
  public void closeNodeScope(Node n, int num) {
    // The enclosing scope's start is restored first, so popping the children does not change mark
    // again through popNode.
    mark = marks.remove(marks.size() - 1);
    while (num-- > 0) {
      Node c = popNode();
      c.jjtSetParent(n);
      // num counts down, so the last node popped lands at index 0: with x then y pushed and num 2,
      // y goes to index 1 and x to index 0, which keeps push order.
      n.jjtAddChild(c, num);
    }
    n.jjtClose();
    pushNode(n);
    nodeCreated = true;
  }

  /**
   * When condition holds, every node pushed since n's scope opened becomes a child of n, and n is
   * pushed; otherwise the scope just closes and those nodes stay on the stack.
   */
  public void closeNodeScope(Node n, boolean condition) {
    if (condition) {
      // The arity must be read before the mark is restored, because it is measured from n's own
      // scope start.
      int a = nodeArity();
      mark = marks.remove(marks.size() - 1);
      while (a-- > 0) {
        Node c = popNode();
        c.jjtSetParent(n);
        n.jjtAddChild(c, a);
      }
      n.jjtClose();
      pushNode(n);
      nodeCreated = true;
    } else {
      // The scope's nodes stay on the stack and so count toward the enclosing scope.
      mark = marks.remove(marks.size() - 1);
      nodeCreated = false;
    }
  }
}
