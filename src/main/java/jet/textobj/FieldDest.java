/*
 * Callback for fields, passing whether the format changed along with the text.
 */
package jet.textobj;

/**
 * The text that holds fields; a field calls it when its text must be laid out again.
 */
public interface FieldDest
{
	void fieldUpdated( boolean formatChanged );
}
