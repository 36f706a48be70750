/*
 * Holds an accumulated x and y origin for nested containers.
 */
package guitools.toolkit;

/**
 * The origin of a nested container, as the sum of the positions of all containers around it.
 */
public class Offset {

	public int dx;

	public int dy;

	public Offset(int dx, int dy) {
		this.dx = dx;
		this.dy = dy;
	}

	/**
	 * The offset of a child placed at (x, y) inside the container at parent.
	 */
	public Offset(Offset parent, int x, int y) {
		// A parent at (10, 20) and a child at (5, 5) give (15, 25).
		this(parent.dx + x, parent.dy + y);
	}
}
