/*
 * An immutable pair of a target kind code and its text, plus server delivery details for the
 * server kinds. RecipientCreator makes one for each non-empty mapped cell.
 */
package jet.dataengine.api;

import jet.reportLogic.objectInfo.bursting.BurstingRecipientServerInformation;

/**
 * One target of a burst part: a disk path, an FTP location, a mail address, a version system
 * entry, or a server group, role or user (with how the server delivers to it).
 */
public class Recipient {
    public static final int DISK = 0;
    public static final int FTP = 1;
    public static final int MAIL = 2;
    public static final int SERVER_VERSION_SYSTEM = 3;
    public static final int GROUP = 4;
    public static final int ROLE = 5;
    public static final int USER = 6;

    /**
     * Labels used by toString, indexed by the kind code, so their order must match the constants
     * DISK through USER.
     */
    private static final String[] KINDS = { "Disk", "FTP", "Mail", "VersionSystem", "Group", "Role", "User" };

    private final int type;
    private final String value;
    private final BurstingRecipientServerInformation serverInformation;

    public Recipient(int type, String value, BurstingRecipientServerInformation serverInformation) {
        this.type = type;
        this.value = value;
        this.serverInformation = serverInformation;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /** For server groups, roles and users; null for the other kinds. */
    public BurstingRecipientServerInformation getServerInformation() {
        return serverInformation;
    }

    public String toString() {
        // A type outside 0 to 6 throws ArrayIndexOutOfBoundsException. For example, MAIL with the
        // value sales gives "Mail:sales".
        return KINDS[type] + ":" + value;
    }
}
