/*
 * The flag is read and set through this pair of methods only.
 */
package jet.datastream;

/**
 * A report field that can stand inside rich text, with the flag that it has been updated there.
 */
public interface TextobjFieldable
{
	boolean isTextobjFieldable();

	void setTextobjFieldable( boolean isFieldable );
}
