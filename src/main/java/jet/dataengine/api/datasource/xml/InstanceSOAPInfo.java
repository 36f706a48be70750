package jet.dataengine.api.datasource.xml;

/**
 * An XML instance to be fetched from a SOAP service; no such fetch is made (XMLInstanceSource
 * gives null for it).
 */
public class InstanceSOAPInfo {
}
