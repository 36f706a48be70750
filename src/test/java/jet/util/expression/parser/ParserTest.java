/*
 * Parses boolean filter expressions with the generated Lexer and Parser, then walks the node tree
 * to check precedence, bracket grouping, left association and the text of syntax errors.
 */
package jet.util.expression.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PushbackReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import jet.util.expression.Lexer;
import jet.util.expression.lexer.LexerException;
import jet.util.expression.node.AAndlogicFactor;
import jet.util.expression.node.AConditionTerm;
import jet.util.expression.node.AExpTerm;
import jet.util.expression.node.AFactorExp;
import jet.util.expression.node.AOrlogicExp;
import jet.util.expression.node.ATermFactor;
import jet.util.expression.node.Start;

class ParserTest {

  /**
   * The Lexer reads from a PushbackReader, so the text is wrapped twice; the Start root's getPExp
   * gives the top expression.
   */
  private static Start parse(String text) throws Exception {
    return new Parser(new Lexer(new PushbackReader(new StringReader(text)))).parse();
  }

  @Test
  void andBindsTighterThanOrAndBracketsGroup() throws Exception {
    // Expected shape: an or whose left is a = 1 and whose right is an and of the bracketed or with
    // d < e, so & groups before |.
    Start start = parse("a = 1 | (b <> 'x y' | c>=2) & d < e");
    AOrlogicExp or = (AOrlogicExp) start.getPExp();
    AConditionTerm first = (AConditionTerm) ((ATermFactor) ((AFactorExp) or.getExp()).getFactor()).getTerm();
    assertEquals("a", first.getLeft().getText());
    assertEquals("=", first.getOp().getText());
    AAndlogicFactor and = (AAndlogicFactor) or.getFactor();
    AExpTerm bracket = (AExpTerm) ((ATermFactor) and.getFactor()).getTerm();
    AOrlogicExp inner = (AOrlogicExp) bracket.getExp();
    AConditionTerm b = (AConditionTerm) ((ATermFactor) ((AFactorExp) inner.getExp()).getFactor()).getTerm();
    assertEquals("'x y'", b.getRight().getText());
    assertEquals("<>", b.getOp().getText());
    assertEquals(">=", ((AConditionTerm) ((ATermFactor) inner.getFactor()).getTerm()).getOp().getText());
    assertEquals("d < e", and.getTerm().toString());
    // first sits three levels below the or (term factor, factor exp, then the or), so parent links
    // must be set while the tree is built.
    assertSame(or, first.parent().parent().parent());
  }

  @Test
  void leftAssociativeChains() throws Exception {
    AOrlogicExp or = (AOrlogicExp) parse("a=1|b=2|c=3").getPExp();
    assertEquals("c = 3", or.getFactor().toString());
    assertTrue(or.getExp() instanceof AOrlogicExp);
  }

  @Test
  void syntaxErrorsTellWhereAndWhat() throws Exception {
    ParserException e = assertThrows(ParserException.class, () -> parse("a = 1 & (b = 2"));
    // "a = 1 & (b = 2" has 14 characters, so Element[15] is one-based and points just past the
    // end, where ')' or '|' was due; the token there is the empty end token.
    assertEquals("Element[15] expecting: ')', '|'", e.getMessage());
    assertEquals("", e.getToken().getText());
    e = assertThrows(ParserException.class, () -> parse("a b"));
    assertEquals("Element[3] expecting: 'relation'", e.getMessage());
    // An unclosed quote already fails in the lexer, so the error is a LexerException, not a
    // ParserException.
    assertThrows(LexerException.class, () -> parse("a = 'open"));
  }
}
