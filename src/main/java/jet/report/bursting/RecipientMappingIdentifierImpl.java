/*
 * Pairs one bursting key column with the recipient column it maps to, as built by position in
 * JetRptBurstingSchema.getRecipientMappingIdentifiers; both values are fixed at construction.
 */
package jet.report.bursting;

import jet.reportLogic.objectInfo.bursting.RecipientMappingIdentifier;

public class RecipientMappingIdentifierImpl implements RecipientMappingIdentifier{
    private final String burstingKeyColumn;
    private final String recipientColumn;

    RecipientMappingIdentifierImpl(String burstingKeyColumn, String recipientColumn){
        this.burstingKeyColumn = burstingKeyColumn;
        this.recipientColumn = recipientColumn;
    }

    public String getBurstingKeyColumn() {
        return burstingKeyColumn;
    }

    public String getRecipientColumn() {
        return recipientColumn;
    }

    /**
     * Renders the pair in braces, e.g. key DeptId with recipient Email gives {DeptId,Email}.
     */
    public String toString(){
        StringBuffer rt = new StringBuffer();
        rt.append("{").append(burstingKeyColumn).append(",").append(recipientColumn).append("}");
        return rt.toString();
    }
}
