/*
 * An immutable holder: the constructor takes all eight parts in one call, and each getter returns
 * one of them unchanged. No quoting or joining of names happens here; callers that write SQL read
 * quoteChar, extraNameChar and extraKeywords alongside the name parts.
 */
package jet.connect;

/**
 * A table as a query names it: qualifier (catalog), owner (schema), name, correlation name (the
 * alias in the query) and mapping name (its name in the catalog), with the quoting conventions of
 * its database, so that its name can be written into SQL.
 */
public class DbTableLink {
    private final String qualifier;
    private final String owner;
    private final String name;
    private final String correlationName;
    private final String mappingName;
    private final String extraNameChar;
    private final String quoteChar;
    private final String extraKeywords;

    public DbTableLink(String qualifier, String owner, String name, String correlationName,
            String mappingName, String extraNameChar, String quoteChar, String extraKeywords) {
        // No argument is checked, so any part may be null, and its getter then returns null.
        this.qualifier = qualifier;
        this.owner = owner;
        this.name = name;
        this.correlationName = correlationName;
        this.mappingName = mappingName;
        this.extraNameChar = extraNameChar;
        this.quoteChar = quoteChar;
        this.extraKeywords = extraKeywords;
    }

    public String getQualifier() {
        return qualifier;
    }

    public String getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public String getCorrelationName() {
        return correlationName;
    }

    public String getMappingName() {
        return mappingName;
    }

    public String getExtraNameChar() {
        return extraNameChar;
    }

    public String getQuoteChar() {
        return quoteChar;
    }

    public String getExtraKeywords() {
        return extraKeywords;
    }
}
