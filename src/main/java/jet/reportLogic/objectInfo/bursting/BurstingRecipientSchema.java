/*
 * Describes where recipient rows come from and how each delivery kind finds its target: a named
 * query of a named data source supplies the rows, the mapping identifiers join them to the
 * bursting data, and every remaining getter names the recipient column or server settings for one
 * delivery kind.
 */
package jet.reportLogic.objectInfo.bursting;

/**
 * Where the recipients of a bursting report come from (a query of a data source), how their
 * rows are matched to the bursting data, and which recipient columns give the disk, FTP, mail
 * and version system targets and the server groups, roles and users (null when unset).
 */
public interface BurstingRecipientSchema {
    String getDatasourceName();

    String getQueryName();

    RecipientMappingIdentifier[] getRecipientMappingIdentifiers();

    String getRecipientMappingDisk();

    String getRecipientMappingFTP();

    String getRecipientMappingMail();

    String getRecipientMappingServerVersionSystem();

    BurstingRecipientServerInformation getRecipientServerInformationGroup();

    BurstingRecipientServerInformation getRecipientServerInformationRole();

    BurstingRecipientServerInformation getRecipientServerInformationUser();
}
