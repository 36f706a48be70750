/*
 * Immutable value holding one recipient-server mapping: the mapping string, a mail flag, a
 * private-folder flag and a folder name, all fixed at construction and read back through getters
 * and toString.
 */
package jet.report.bursting;

import jet.reportLogic.objectInfo.bursting.BurstingRecipientServerInformation;

public class BurstingRecipientServerInformationImpl implements BurstingRecipientServerInformation {
	private final String recipientMapping;
	private final boolean userMail;
	private final boolean usePrivateFolder;
	private final String privateFolder;

	/**
	 * Package-private; in the shown code only JetRptBurstingSchema creates it, and only once the
	 * mapping string is non-empty.
	 */
	BurstingRecipientServerInformationImpl(String recipientMapping, boolean userMail, boolean usePrivateFolder, String privateFolder){
		this.recipientMapping = recipientMapping;
		this.userMail = userMail;
		this.usePrivateFolder = usePrivateFolder;
		this.privateFolder = privateFolder;
	}
	
	public String getPrivateFolder() {
		return privateFolder;
	}

	public String getRecipientMapping() {
		return recipientMapping;
	}

	public boolean isUserMail() {
		return userMail;
	}
	
	/**
	 * Prints the folder name but not the usePrivateFolder flag.
	 */
	public String toString(){
		return new StringBuffer().append("{recipient mapping:").append(this.recipientMapping).append(", mail:").append(this.userMail)
				.append(", private folder:").append(this.privateFolder).append("}").toString();
	}

	public boolean isUsePrivateFolder() {
		return usePrivateFolder;
	}

}
