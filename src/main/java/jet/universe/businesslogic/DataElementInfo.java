package jet.universe.businesslogic;

/** A business-view node standing for a catalog resource, named by its mapping name. */
public interface DataElementInfo extends BLNode {

	public String getDisplayName();

	public String getPrompt();

	public String getRefMappingName();
}
