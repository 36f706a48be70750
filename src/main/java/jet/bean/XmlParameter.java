/*
 * A plain settings holder. MailInformation fills schemaFile and onlyData but not xmlFileName,
 * which stays null unless it is set directly.
 */
package jet.bean;

/**
 * The settings of an XML export: the output file, an existing schema file to refer to, and
 * whether only the data is written.
 */
public class XmlParameter {
    private String xmlFileName;
    private String schemaFile;
    /**
     * Off by default.
     */
    private boolean onlyData = false;

    public void setXmlFileName(String xmlFileName) {
        this.xmlFileName = xmlFileName;
    }

    public String getXmlFileName() {
        return xmlFileName;
    }

    public void setSchemaFile(String schemaFile) {
        // Stored as given; null is allowed.
        this.schemaFile = schemaFile;
    }

    public String getSchemaFile() {
        return schemaFile;
    }

    public void setOnlyData(boolean onlyData) {
        this.onlyData = onlyData;
    }

    public boolean isOnlyData() {
        return onlyData;
    }
}
