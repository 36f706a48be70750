/*
 * Groups the settings for one kind of server delivery; a schema returns one each for groups, roles
 * and users.
 */
package jet.reportLogic.objectInfo.bursting;

/**
 * How results go to the report server for a recipient column that names server groups, roles
 * or users: the column, whether the users are mailed, and the private folder used.
 */
public interface BurstingRecipientServerInformation {
    String getRecipientMapping();

    boolean isUserMail();

    boolean isUsePrivateFolder();

    String getPrivateFolder();
}
