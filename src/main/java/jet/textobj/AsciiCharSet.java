/*
 * Maps indices 0 to 255 to the char with the same code, and back.
 */
package jet.textobj;

class AsciiCharSet implements CharSet {

	public int getSize() {
		return 256;
	}
	
	public char charAt(int index) {
		return (char)index;
	}
	
	public int indexOf(char ch) {
		return (int)ch;
	}
	
}
