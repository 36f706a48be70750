/*
 * One join condition between the bursting data and the recipient data; a schema holds an array of
 * these.
 */
package jet.reportLogic.objectInfo.bursting;

/**
 * Pairs a column of the bursting data with the column of the recipient data that holds the
 * same key.
 */
public interface RecipientMappingIdentifier {
    String getBurstingKeyColumn();

    String getRecipientColumn();
}
