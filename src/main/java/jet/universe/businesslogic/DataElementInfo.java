/*
 * Declares the read side of a view element: its display name, its prompt and the mapping name it
 * refers to, each with a constant that names that property.
 */
package jet.universe.businesslogic;

/** A business-view node standing for a catalog resource, named by its mapping name. */
public interface DataElementInfo extends BLNode {

	/** Names of the element's properties. */
	public static final String DISPLAYNAME = "DisplayName";
	public static final String PROMPT = "Prompt";
	public static final String REFMAPPINGNAME = "RefMappingName";

	public String getDisplayName();

	public String getPrompt();

	public String getRefMappingName();
}
