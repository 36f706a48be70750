/*
 * Holds one user defined object type as a fixed set of four strings; UDOManager builds it from a
 * udo.ini line. The class names are kept only as text: nothing here loads or checks them.
 */
package jet.udo;

/**
 * A user defined object type: its name, and the classes that make its result from a template and
 * a record, that hold the result, and that draw it.
 */
public class UDODesc {

	private final String name;
	private final String resultCreator;
	private final String resultObject;
	private final String renderObject;

	/**
	 * Values are stored exactly as passed; UDOManager trims them before calling.
	 */
	public UDODesc(String name, String resultCreator, String resultObject, String renderObject) {
		this.name = name;
		this.resultCreator = resultCreator;
		this.resultObject = resultObject;
		this.renderObject = renderObject;
	}

	public String getName() {
		return name;
	}

	/** Class name of the JRObjectResultCreator of the type. */
	public String getJRObjectResultCreator() {
		return resultCreator;
	}

	/** Class name of the results of the type. */
	public String getResultObject() {
		return resultObject;
	}

	/** Class name of the JRObjectRender of the type. */
	public String getRenderObject() {
		return renderObject;
	}
}
