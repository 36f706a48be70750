/*
 * Two-way map between characters and their positions, from 0 to getSize() minus 1.
 */
package jet.textobj;

/**
 * A set of characters numbered from 0: its size, the character at an index and the index of a
 * character.
 */
interface CharSet
{
	int getSize();

	char charAt( int index );

	int indexOf( char ch );
}
