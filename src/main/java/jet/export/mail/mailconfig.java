/*
 * Holds the mail format codes and the static mail settings (SMTP server and port, default sender,
 * default format, size limit) that mail reads when sending. getTrueFormat() maps a list position
 * to a format code.
 */
package jet.export.mail;

import jet.JResource;

public class mailconfig {
	public final static int HTMLMAIL = 0;
	public final static int PLAINTXT = 1;
	public final static int HTMLFILE = 2;
	public final static int PDFFILE = 3 ;
	public final static int RSTFILE = 4;
	public final static int SDFTEXT  = 5;
	public final static int PSFILE  = 6;
	public final static int XLSFILE = 7;
	public final static int RTFFILE = 8;
	public final static int XMLFILE = 9;
	public final static int DHTMLFILE = 10;
	public final static int TXTMAIL = 11;
	public final static int LENGTH = 12;

	/**
	 * Position i is a list index and the entry is the format code. For example, getTrueFormat(1)
	 * returns TXTMAIL (11), and getTrueFormat(5) returns XLSFILE (7).
	 */
	private static int[] formatMap = { HTMLMAIL, TXTMAIL, RSTFILE, HTMLFILE, PDFFILE,
									XLSFILE, PLAINTXT, RTFFILE, XMLFILE, PSFILE, DHTMLFILE, SDFTEXT};

	public static final int getTrueFormat(int shorten){
		// Indexes outside 0..11, such as -1 or 12, fall back to DefaultFormat, which is 0
		// (HTMLMAIL) unless it has been changed.
		if((shorten >= 0) && (shorten < LENGTH))
		{
			return formatMap[shorten];
		}
		return DefaultFormat;
	}

	public static final String[] mailformat = {
			 			JResource.getMessage("mailconfig_fmt1")
					,	JResource.getMessage("mailconfig_fmt11")
					,	JResource.getMessage("mailconfig_fmt5")
					,	JResource.getMessage("mailconfig_fmt3")
					,	JResource.getMessage("mailconfig_fmt4")
					,	JResource.getMessage("mailconfig_fmt8")
					,	JResource.getMessage("mailconfig_fmt2")
					,	JResource.getMessage("mailconfig_fmt9")
					,	JResource.getMessage("mailconfig_fmt10")
					,	JResource.getMessage("mailconfig_fmt7")
				};

	public final static String TAG_SMTP_SERVER = "smtp.server";
	public final static String TAG_SMTP_PORT = "smtp.server.port";
	public final static String TAG_MAILBOX = "mailbox";
	public final static String TAG_DEFAULT_FORMAT = "default.format";
	public final static String TAG_COMPRESS = "compress.mail";

	public static String MyMailAddress = "";
	public static String SMTPServerIP = "";
	public static int SMTPServerPort = 25;
	public static int DefaultFormat = 0;
	public static int defaultIndex = 3;
	public static boolean CompressMail = false;
	public static boolean NoMargin = false;

    public static String TAG_MAXMAILSIZE = "Tag_MaxMailSize";
    /**
     * mail passes this to MailFiles as a string under mailThreshold and traces it.
     */
    public static int maxMailSize = -1;
}
