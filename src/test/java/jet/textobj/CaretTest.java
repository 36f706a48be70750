/*
 * Builds a page by hand with "Hello" at y 0 and "World!" at y 10, each character 10 wide, and
 * moves a Caret over it. It checks the position rectangle, moves to the next and previous line
 * that keep the column taken from holder.caretX, and that a point on no line leaves the caret in
 * place.
 */
package jet.textobj;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

import jet.util.CharBuf;

class CaretTest {

	/** One run of text on a line at y, 10 high, its characters 10 wide each from x 0. */
	private static LineHolder line(Obj text, int y) {
		// width is 10 times chrSize, so "Hello" is 50 wide when chrSize is its character count.
		TextHolder run = new TextHolder(text, 0, text.getTextSize(), 0);
		run.width = 10 * run.chrSize;
		TabHolder tab = new TabHolder();
		tab.append(run);
		LineHolder line = new LineHolder();
		line.y = y;
		line.height = 10;
		line.append(tab);
		return line;
	}

	@Test
	void theCaretStandsBetweenCharactersAndMovesUpAndDownKeepingItsColumn() {
		TextobjHolder holder = new TextobjHolder(null);
		ChrObj hello = ChrObj.newChrObj(null, new CharBuf("Hello"));
		ChrObj world = ChrObj.newChrObj(null, new CharBuf("World!"));
		holder.getPage().addLine(0, line(hello, 0));
		holder.getPage().addLine(1, line(world, 10));
		// The 5 given here matches the offset below: charPos 2 starts at x 20, and the expected x
		// is 15.
		Caret caret = new Caret(holder, 5, 0);

		assertTrue(caret.moveTo(new CharPoint(hello, 2)));
		// x and width hold the start and the end of the caret line, less the offset
		assertEquals(new Rectangle(15, 0, 15, 10), caret.getPos());
		// A point with no object is refused.
		assertFalse(caret.moveTo(new CharPoint(null, 0)));
		// There is no line above the first one.
		assertFalse(caret.moveToPrevLine());

		holder.caretX = 34;
		// caretX 34 is nearest x 30, the boundary after three characters, so objPos 3 is expected.
		// 30 less 5 gives 25, and height holds the bottom, 20.
		assertTrue(caret.moveToNextLine());
		assertSame(world, caret.obj);
		assertEquals(3, caret.objPos);
		assertEquals(new Rectangle(25, 10, 25, 20), caret.getPos());
		// There is no line below the last one.
		assertFalse(caret.moveToNextLine());
		assertTrue(caret.moveToPrevLine());
		assertSame(hello, caret.obj);
		// Moving back up keeps column 3 on "Hello".
		assertEquals(3, caret.charPos);

		// a point on no line of the page leaves the caret where it was
		caret.moveTo(new CharPoint(ChrObj.newChrObj(null, new CharBuf("x")), 0));
		assertSame(hello, caret.obj);
		assertEquals("Caret:Crack[para=0,line=0,charPos=3,objPos=3]", caret.toString());
	}
}
