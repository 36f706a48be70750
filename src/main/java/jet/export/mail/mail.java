/*
 * Builds and sends an exported report by e-mail. Constructors and setters gather addresses,
 * subject, sender account and export options into a MailInformation and an attribute table, and
 * every send overload ends in send(), which writes the attachment files and hands them to Mailing.
 * produceFile() writes the files at most once per cycle through writeFiles(), which creates a
 * temporary folder, builds or re-initializes MailFiles and then empties the attribute table.
 * send() restores the table it held before the write, deletes the folder it created and marks the
 * files pending again, so the same object can mail again. The message's addresses, subject and
 * comment come from the copies setMailInformation() keeps in fields, not from MailInformation
 * directly.
 */
package jet.export.mail;

import com.mirevo.util.JRLog;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.mail.MessagingException;

import jet.Env;
import jet.JRStopEngineException;
import jet.bean.MailInformation;
import jet.datastream.Communicator;
import jet.util.JFieldValueNLSManager;
import jet.util.TempFile;

public class mail
{
	/**
	 * The same array object as mailconfig.mailformat, so both names see one set of display names.
	 */
	public static final String[] mailformat = mailconfig.mailformat;

    /**
     * Set only by setAuthencatorMessage(); when true, send() passes authUser and authPassword to
     * Mailing.
     */
    private boolean authenticatorSet;
	/**
	 * Passed by the overloads that take a character size but no XML options.
	 */
	private boolean onlyDataXML = true;
	private String xsdFile;
    /**
     * Charset handed to Mailing. init() fills it from mailInformation only while it is still null,
     * so the first write fixes it for every later send of this object.
     */
    private String encoding;
	/**
	 * subject, comments and the three address fields are what send() gives Mailing;
	 * setMailInformation() refreshes them on each send(MailInformation).
	 */
	private String subject;
	private String comments;
	private String toAddress;
    private String ccAddress;
	private String bccAddress;
	/**
	 * Once send() fills this, it is kept, so later sends reuse the same sender unless
	 * setAuthencatorMessage() replaces it.
	 */
	private String fromAddress;
	private String authUser;
	private String authPassword;
	/** The SMTP host of this mail; null for the one of the mail settings. */
	private String smtpHost;

	/**
	 * Export and mail options; replaced by setMailInformation() and given to MailFiles each time
	 * files are written.
	 */
	private MailInformation mailInformation;
	/**
	 * Keyed values for MailFiles: communicator, frame, fileName, noMargin, rstReportInfor and
	 * otherAttached, plus tempPath and mailThreshold, which writeFiles() adds.
	 */
	private java.util.Hashtable attributes;
	private File tempFolder;
	/**
	 * True when the folder came from MailInformation; deleteTempFiles() then leaves it on disk.
	 */
	private boolean folderProvided;
	private boolean traceEnabled;

	/**
	 * The finally block of send() clears and nulls this on every outcome, so each send after the
	 * first builds a new MailFiles and init() makes a new folder.
	 */
	private MailFiles mailFiles;
	/**
	 * Starts true so the first produceFile() writes the files. setNextInformation() and send() set
	 * it again.
	 */
	private boolean filesPending = true;

	public mail(Communicator commu, String cmdFileName)
	{
		this(commu, cmdFileName, null);
	}

	/**
	 * Used when a command file drives the export: the file's base name becomes the attachment
	 * name, and the given encoding goes to MailInformation. On a new object both fields are still
	 * null, so the checks always create them.
	 */
	public mail(Communicator commu, String cmdfilename, String encoding)
	{
	    if(attributes == null)
			attributes = new java.util.Hashtable();

	    if(mailInformation == null)
            mailInformation = new MailInformation();

		if(commu != null)
			attributes.put("communicator", commu);

		attributes.put("fileName", fileBaseName(cmdfilename));
		mailInformation.setEncoding(encoding);
	}

	public mail(Frame parentFrame, Communicator commu, String mailto, String title, boolean emailOnly)
	{
		this(parentFrame, commu, mailto, title, emailOnly, false);
	}

	public mail(Frame parentFrame, Communicator commu, String mailto, String title, boolean emailOnly, boolean noMargin)
	{
		this(parentFrame, commu, mailto, title, emailOnly, noMargin, -1, -1);
	}

	/**
	 * The encoding comes from the communicator when one is given; a charWidth and charHeight of -1
	 * are what the shorter overloads pass.
	 */
	public mail(Frame parentFrame, Communicator commu, String mailto, String title, boolean emailOnly, boolean noMargin, int charWidth, int charHeight)
	{
		if(mailInformation == null) {
            mailInformation = new MailInformation();
        }
		if(attributes == null) {
            attributes = new java.util.Hashtable();
        }
		if(parentFrame != null) {
            attributes.put("frame", parentFrame);
        }
		if(commu != null)
		{
			attributes.put("communicator", commu);
			mailInformation.setEncoding(commu.getEncoding());
		}

		// A null or empty title stores "default", which send() later turns into no zip file name.
		attributes.put("fileName", fileBaseName(title));
		if(noMargin) attributes.put("noMargin", "true");
		mailInformation.setCharWidth(charWidth);
		mailInformation.setCharHeight(charHeight);
	}

	public mail(Frame parentFrame, Communicator commu, String mailto, String title, boolean emailOnly, boolean noMargin, boolean printModePDF)
	{
		this(parentFrame, commu, mailto, title, emailOnly, noMargin, printModePDF, -1);
	}

	/**
	 * A compressImage of -1 is the value the shorter overload passes.
	 */
	public mail(Frame parentFrame, Communicator commu, String mailto, String title, boolean emailOnly, boolean noMargin, boolean printModePDF, int compressImage)
	{
		if(attributes == null) {
            attributes = new java.util.Hashtable();
        }
		if(mailInformation == null) {
            mailInformation = new MailInformation();
        }
		if(parentFrame != null) {
            attributes.put("frame", parentFrame);
        }
		if(commu != null)
		{
			attributes.put("communicator", commu);
			mailInformation.setEncoding(commu.getEncoding());
		}
		attributes.put("fileName", fileBaseName(title));
		if(noMargin) {
            attributes.put("noMargin", "true");
        }
		mailInformation.setPrintModePDF(printModePDF);
		mailInformation.setCompressImage(compressImage);

	}

	/**
	 * Stored under "rstReportInfor" and handed to MailFiles on the next write. writeFiles() clears
	 * the table, so it must be set again for each write through setNextInformation().
	 */
	public final void setRSTInfo(String rstName, String title, java.util.Map parameters, java.util.Map userParams, JFieldValueNLSManager nlsm)
	{
	    // attributes is null after clear(), so it is rebuilt here.
	    if(attributes == null)
            attributes = new java.util.Hashtable();

		RSTReportInfor original = new RSTReportInfor();
		original.setReportName(rstName);
		original.setTitle(title);
		original.setParameters(parameters);
		original.setUserParameters(userParams);
		original.setNLSManager(nlsm);
		attributes.put("rstReportInfor", original);
	}

	public final void setAddress(String to, String cc, String bcc)
	{
        // Null or empty values leave the current address unchanged, so no address can be cleared
        // through this method.
        if(to != null && to.length() > 0)
            this.toAddress = to;
        if(cc != null && cc.length() > 0)
            this.ccAddress = cc;
        if(bcc != null && bcc.length() > 0)
            this.bccAddress = bcc;
	}

	public void setSubjectAndComment(String subject, String comments)
	{
		// Null becomes an empty string, so send() and its trace never pass a null subject or
		// comment.
		if(subject == null)
			this.subject = "";
		else
			this.subject = subject;
		if(comments == null)
			this.comments = "";
		else
			this.comments = comments;
	}

	public final void setAuthencatorMessage(String user, String password, String fromAddress)
	{
		// Besides storing the account, this makes send() authenticate and use this sender ahead of
		// MailInformation's.
		this.authUser = user;
		this.authPassword = password;
		this.fromAddress = fromAddress;
		authenticatorSet = true;
	}

	/**
	 * information must be non-null. The array is read as user, password, sender address, in that
	 * order. Addresses and subject are copied before mailInformation is replaced; the to address
	 * follows the empty-value rule of setAddress, while cc and bcc are taken as given.
	 */
	public final void setMailInformation(MailInformation information)
	{
		setAddress(information.getMailTo(), information.getCarbonCopy(), information.getBlindCarbonCopy());
		this.ccAddress = information.getCarbonCopy();
		this.bccAddress = information.getBlindCarbonCopy();
        setSubjectAndComment(information.getSubject(), information.getComments());
		if(information.isAuthencator())
		{
			String[] values = information.getMailAuthencatorMessage();
			setAuthencatorMessage(values[0], values[1], values[2]);
		}
		mailInformation = information;
	}

    /**
     * The only send path that creates mailInformation and attributes when they are null. Extra
     * attachments are stored under otherAttached, and send() drops that entry again afterwards.
     */
    public void send(String to, String cc, String bcc, String subject, String comment, boolean compress, int mailtype, Vector attach)
	    throws Exception
	{
		send(null, to, cc, bcc, subject, comment, compress, mailtype, attach);
    }

    public void send(String from, String to, String cc, String bcc, String subject, String comment, boolean compress, int mailtype, Vector attach)
	    throws Exception
	{
		if(mailInformation == null)
            mailInformation = new MailInformation();

        // A null from keeps any sender already in mailInformation.
        if(from != null)
            mailInformation.setMailFrom(from);
        mailInformation.setMailTo(to);
        mailInformation.setCarbonCopy(cc);
        mailInformation.setBlindCarbonCopy(bcc);
        mailInformation.setSubject(subject);
        mailInformation.setComments(comment);
        mailInformation.setArchiveCompress(compress);
        mailInformation.setMailFormat(mailtype, true);

        if(attributes == null)
            attributes = new java.util.Hashtable();

        if(attach != null)
            attributes.put("otherAttached", attach);

		send(mailInformation);
    }

	public void send(String to, String cc, String bcc, String subject, String comment, boolean compress, boolean onlyDataXML, String xsdFile)
	    throws Exception
	{
		send(null, to, cc, bcc, subject, comment, compress, onlyDataXML, xsdFile);
	}

	/**
	 * Format 9 is mailconfig.XMLFILE. The other fixed values are a character size of -1, no PDF
	 * print mode, compressImage 20 and header and footer kept. attributes must not be null here,
	 * so this cannot follow clear().
	 */
	public void send(String from, String to, String cc, String bcc, String subject, String comment, boolean compress, boolean onlyDataXML, String xsdFile)
	    throws Exception
	{
	    boolean bnomargin = false;
	    if(attributes.containsKey("noMargin")) {
           bnomargin = true;
        }
	    send(from, to, cc, bcc, subject, comment, compress, 9, bnomargin, -1, -1, false, 20, onlyDataXML, xsdFile, true);
	}

	public void send(String to, String cc, String bcc, String subject, String info, boolean compress, int format, boolean noMargin)
	    throws Exception
	{
		send(null, to, cc, bcc, subject,info,compress,format,noMargin);
	}

	public void send(String from, String to, String cc, String bcc, String subject, String info, boolean compress, int format, boolean noMargin)
	    throws Exception
	{
	    send(from, to, cc, bcc, subject, info, compress, format, noMargin, -1, -1);
	}

	public void send(String to, String cc, String bcc, String subject, String info,
						boolean compress, int format, boolean noMargin, int charWidth, int charHeight)
	    throws Exception
	{
		send(null, to, cc, bcc, subject, info, compress, format, noMargin, charWidth, charHeight);
	}

	/**
	 * The onlyDataXML and xsdFile fields are used as they are, with compressImage 20 and header
	 * and footer kept.
	 */
	public void send(String from, String to, String cc, String bcc, String subject, String info,
						boolean compress, int format, boolean noMargin, int charWidth, int charHeight)
	    throws Exception
	{
		send(from,to,cc,bcc,subject,info,compress,format,noMargin,charWidth,charHeight,false, 20, onlyDataXML,xsdFile,true);
	}

	public void send(String to, String cc, String bcc, String subject, String info,
						boolean compress, int format, boolean noMargin, int charWidth, int charHeight, boolean printModePDF)
	    throws Exception
	{
		send(null, to, cc, bcc, subject, info, compress, format, noMargin, charWidth, charHeight, printModePDF);
	}

	public void send(String from, String to, String cc, String bcc, String subject, String info,
						boolean compress, int format, boolean noMargin, int charWidth, int charHeight, boolean printModePDF)
	    throws Exception
	{
		send(from,to,cc,bcc,subject,info,compress,format,noMargin, charWidth, charHeight, printModePDF, 20, onlyDataXML,xsdFile,true);
	}

	/**
	 * Overloads without a sender end in the 22-argument one that never sets mailFrom.
	 */
	public void send(String to, String cc, String bcc, String subject, String info, boolean compress, int format, boolean noMargin, int charWidth, int charHeight, boolean printModePDF, int compressImage, boolean onlyDataXML, String xsdFile, boolean bKeep)
	    throws Exception
	{
		send(to, cc, bcc, subject, info, compress, format, noMargin, charWidth, charHeight, printModePDF, compressImage, onlyDataXML, xsdFile, bKeep,false);
	}

	public void send(String from, String to, String cc, String bcc, String subject, String info, boolean compress, int format, boolean noMargin, int charWidth, int charHeight, boolean printModePDF, int compressImage, boolean onlyDataXML, String xsdFile, boolean bKeep)
	    throws Exception
	{
		send(from,to,cc,bcc,subject,info,compress,format,noMargin, charWidth, charHeight, printModePDF, compressImage, onlyDataXML, xsdFile, bKeep,false);
	}

	public void send(String to, String cc, String bcc, String subject, String info, boolean compress, int format, boolean noMargin, int charWidth, int charHeight, boolean printModePDF, int compressImage, boolean onlyDataXML, String xsdFile, boolean bKeep,boolean transparentImage)
	    throws Exception
	{
		send(to, cc, bcc, subject, info, compress, format, noMargin, charWidth, charHeight, printModePDF, compressImage, onlyDataXML, xsdFile, bKeep,transparentImage,false,0);
	}

	public void send(String from, String to, String cc, String bcc, String subject, String info, boolean compress, int format, boolean noMargin, int charWidth, int charHeight, boolean printModePDF, int compressImage, boolean onlyDataXML, String xsdFile, boolean bKeep,boolean transparentImage)
	    throws Exception
	{
		send(from, to, cc, bcc, subject, info, compress, format, noMargin, charWidth, charHeight, printModePDF, compressImage, onlyDataXML, xsdFile, bKeep,transparentImage,false);
	}

	public void send(String from, String to, String cc, String bcc, String subject, String info, boolean compress, int format, boolean noMargin, int charWidth, int charHeight, boolean printModePDF, int compressImage, boolean onlyDataXML, String xsdFile, boolean bKeep,boolean transparentImage, boolean compressText)
	    throws Exception
	{
		send(from, to, cc, bcc, subject, info, compress, format, noMargin, charWidth, charHeight, printModePDF, compressImage, onlyDataXML, xsdFile, bKeep,transparentImage, compressText,false);
	}

	public void send(String from, String to, String cc, String bcc, String subject, String info, boolean compress, int format, boolean noMargin, int charWidth, int charHeight, boolean printModePDF, int compressImage, boolean onlyDataXML, String xsdFile, boolean bKeep,boolean transparentImage, boolean compressText, boolean compressPages)
	    throws Exception
	{
		send(from, to, cc, bcc, subject, info, compress, format, noMargin, charWidth, charHeight, printModePDF, compressImage, onlyDataXML, xsdFile, bKeep,transparentImage, compressText, compressPages,0);
	}

	public void send(String to, String cc, String bcc, String subject, String info, boolean compress, int format, boolean noMargin, int charWidth, int charHeight, boolean printModePDF, int compressImage, boolean onlyDataXML, String xsdFile, boolean bKeep,boolean transparentImage, boolean compressText, int charPageLimit)
	    throws Exception
	{
		send(to, cc, bcc, subject, info, compress, format, noMargin, charWidth, charHeight, printModePDF, compressImage, onlyDataXML, xsdFile, bKeep,transparentImage, compressText, charPageLimit,false);
	}

	public void send(String from, String to, String cc, String bcc, String subject, String info, boolean compress, int format, boolean noMargin, int charWidth, int charHeight, boolean printModePDF, int compressImage, boolean onlyDataXML, String xsdFile, boolean bKeep,boolean transparentImage, boolean compressText, boolean compressPages, int charPageLimit)
	    throws Exception
	{
		send(from, to, cc, bcc, subject, info, compress, format, noMargin, charWidth, charHeight, printModePDF, compressImage, onlyDataXML, xsdFile, bKeep,transparentImage, compressText, compressPages, charPageLimit,false);
	}

	public void send(String to, String cc, String bcc, String subject, String info, boolean compress, int format, boolean noMargin, int charWidth, int charHeight, boolean printModePDF, int compressImage, boolean onlyDataXML, String xsdFile, boolean bKeep,boolean transparentImage, boolean compressText, int charPageLimit, boolean isBiff8)
	    throws Exception
	{
		send(to, cc, bcc, subject, info, compress, format, noMargin, charWidth, charHeight, printModePDF, compressImage, onlyDataXML, xsdFile, bKeep,transparentImage, compressText, charPageLimit, isBiff8,false,false);
	}

	public void send(String from, String to, String cc, String bcc, String subject, String info, boolean compress, int format, boolean noMargin, int charWidth, int charHeight, boolean printModePDF, int compressImage, boolean onlyDataXML, String xsdFile, boolean bKeep,boolean transparentImage, boolean compressText, boolean compressPages, int charPageLimit, boolean isBiff8)
	    throws Exception
	{
		send(from, to, cc, bcc, subject, info, compress, format, noMargin, charWidth, charHeight, printModePDF, compressImage, onlyDataXML, xsdFile, bKeep,transparentImage, compressText, compressPages, charPageLimit, isBiff8, false,false);
	}

	/**
	 * An excelParam of 1 is the value every shorter overload passes.
	 */
	public void send(String to, String cc, String bcc, String subject, String info, boolean compress, int format, boolean noMargin, int charWidth, int charHeight, boolean printModePDF, int compressImage, boolean onlyDataXML, String xsdFile, boolean bKeep,boolean transparentImage, boolean compressText, int charPageLimit, boolean isBiff8, boolean hasTOC, boolean drilldown)
	    throws Exception
	{
		send(to, cc, bcc, subject, info, compress, format, noMargin, charWidth, charHeight, printModePDF, compressImage, onlyDataXML, xsdFile, bKeep,transparentImage, compressText, charPageLimit, isBiff8, 1, hasTOC, drilldown);
	}

	public void send(String from, String to, String cc, String bcc, String subject, String info, boolean compress, int format, boolean noMargin, int charWidth, int charHeight, boolean printModePDF, int compressImage, boolean onlyDataXML, String xsdFile, boolean bKeep,boolean transparentImage, boolean compressText, boolean compressPages, int charPageLimit, boolean isBiff8, boolean hasTOC, boolean drilldown)
	    throws Exception
	{
		send(from, to, cc, bcc, subject, info, compress, format, noMargin, charWidth, charHeight, printModePDF, compressImage, onlyDataXML, xsdFile, bKeep,transparentImage, compressText, compressPages, charPageLimit, isBiff8, 1, hasTOC, drilldown);
	}

	/**
	 * Requires mailInformation and attributes to exist. mailFrom is not touched, so a sender set
	 * earlier stays. A false noMargin adds nothing but also does not remove a flag stored earlier.
	 */
	public void send(String to, String cc, String bcc, String subject, String info, boolean compress, int format, boolean noMargin, int charWidth, int charHeight, boolean printModePDF, int compressImage, boolean onlyDataXML, String xsdFile, boolean bKeep,boolean transparentImage, boolean compressText, int charPageLimit, boolean isBiff8, int excelParam, boolean hasTOC, boolean drilldown)
	    throws Exception
	{
		mailInformation.setMailTo(to);
		mailInformation.setCarbonCopy(cc);
		mailInformation.setBlindCarbonCopy(bcc);
		mailInformation.setSubject(subject);
		mailInformation.setComments(info);
		mailInformation.setArchiveCompress(compress);
		mailInformation.setMailFormat(format, true);

		if(noMargin) {
            attributes.put("noMargin", "true");
        }
		mailInformation.setCharWidth(charWidth);
		mailInformation.setCharHeight(charHeight);
		mailInformation.setPrintModePDF(printModePDF);
		mailInformation.setCompressImage(compressImage);

		mailInformation.setOnlyDataXML(onlyDataXML);
		mailInformation.setXSDFile(xsdFile);
		mailInformation.setKeepHeadFoot(bKeep);
		mailInformation.setTransparentImage(transparentImage);

		mailInformation.setCompressText(compressText);
		mailInformation.setWordWrap(charPageLimit);

		mailInformation.setIsBiff8(isBiff8);
		mailInformation.setExcelParam(excelParam);
		mailInformation.setToc(hasTOC);
		mailInformation.setDrill(drilldown);

		send(mailInformation);
	}

	public void send(String from, String to, String cc, String bcc, String subject, String info, boolean compress, int format, boolean noMargin, int charWidth, int charHeight, boolean printModePDF, int compressImage, boolean onlyDataXML, String xsdFile, boolean bKeep,boolean transparentImage, boolean compressText, boolean compressPages, int charPageLimit, boolean isBiff8, int excelParam)
	    throws Exception
	{
		send(from, to, cc, bcc, subject, info, compress, format, noMargin, charWidth, charHeight, printModePDF, compressImage, onlyDataXML, xsdFile, bKeep,transparentImage, compressText, compressPages, charPageLimit, isBiff8, excelParam, false, false);
	}

	/**
	 * Sets mailFrom even when from is null, which clears an earlier sender in MailInformation.
	 * send() then uses mailconfig.MyMailAddress unless fromAddress was already filled.
	 */
	public void send(String from, String to, String cc, String bcc, String subject, String info, boolean compress, int format, boolean noMargin, int charWidth, int charHeight, boolean printModePDF, int compressImage, boolean onlyDataXML, String xsdFile, boolean bKeep,boolean transparentImage, boolean compressText, boolean compressPages, int charPageLimit, boolean isBiff8, int excelParam, boolean hasTOC, boolean drilldown)
	    throws Exception
	{
		mailInformation.setMailFrom(from);
		mailInformation.setMailTo(to);
		mailInformation.setCarbonCopy(cc);
		mailInformation.setBlindCarbonCopy(bcc);
		mailInformation.setSubject(subject);
		mailInformation.setComments(info);
		mailInformation.setArchiveCompress(compress);
		mailInformation.setMailFormat(format, true);

		if(noMargin) {
            attributes.put("noMargin", "true");
        }
		mailInformation.setCharWidth(charWidth);
		mailInformation.setCharHeight(charHeight);
		mailInformation.setPrintModePDF(printModePDF);
		mailInformation.setCompressImage(compressImage);

		mailInformation.setOnlyDataXML(onlyDataXML);
		mailInformation.setXSDFile(xsdFile);
		mailInformation.setKeepHeadFoot(bKeep);
		mailInformation.setTransparentImage(transparentImage);

		mailInformation.setCompressText(compressText);
		mailInformation.setWordWrap(charPageLimit);

		mailInformation.setIsBiff8(isBiff8);
		mailInformation.setExcelParam(excelParam);
		mailInformation.setToc(hasTOC);
		mailInformation.setDrill(drilldown);

		send(mailInformation);
	}

	/**
	 * Mails the report in the format as fileName, through the SMTP host (the mail settings' host
	 * when null) with the account of userName, when one is given; the charset is the mail's
	 * encoding and bKeep keeps the page header and footer. The mail pipeline has no encryption,
	 * so encrypted changes nothing.
	 */
	public void send(String to, String cc, String bcc, String subject, String content, String from, String smtpHost,
			String userName, String password, int format, String fileName, boolean zipped, boolean encrypted,
			String charset, boolean bKeep)
	    throws Exception
	{
		// Values given here stay for later sends. An empty host, user, file name or charset keeps
		// the earlier one.
		if(smtpHost != null && smtpHost.length() > 0)
			this.smtpHost = smtpHost;
		// password and from are stored with the user; without a user, any earlier account stays in
		// use.
		if(userName != null && userName.length() > 0)
			setAuthencatorMessage(userName, password, from);
		if(fileName != null && fileName.length() > 0)
			attributes.put("fileName", fileBaseName(fileName));
		if(charset != null && charset.length() > 0)
			mailInformation.setEncoding(charset);
		mailInformation.setMailFrom(from);
		mailInformation.setMailTo(to);
		mailInformation.setCarbonCopy(cc);
		mailInformation.setBlindCarbonCopy(bcc);
		mailInformation.setSubject(subject);
		mailInformation.setComments(content);
		mailInformation.setArchiveCompress(zipped);
		mailInformation.setMailFormat(format, true);
		mailInformation.setKeepHeadFoot(bKeep);

		send(mailInformation);
	}

	/**
	 * Called to generate output file.
	**/
	public boolean produceFile()
		throws Exception
	{
		// Writes at most once per cycle. Later calls return true without writing until
		// setNextInformation() or send() marks the files pending again; the result is always true.
		if(filesPending){
			writeFiles();
			filesPending = false;
		}

		return true;
	}

	/**
	 * First writes any pending files for the current information, then switches to the next one.
	 * With a communicator, the next produceFile() writes new files from it. With null, nothing is
	 * written again, and the next send() mails the files written here.
	 */
	public void setNextInformation(Communicator commu, MailInformation information)
		throws Exception
	{
		produceFile();
		if(commu != null){
			filesPending = true;
			attributes.put("communicator", commu);
		}else{
			filesPending = false;
		}

		setMailInformation(information);
	}

	/**
	 * Prepares the mail files for the current mail information.
	 */
	private void writeFiles()
		throws JRStopEngineException, Exception
	{
		// The first write after a send creates the folder and records its path and the size
		// threshold for MailFiles; a MailFiles still held is re-initialized instead.
		if(mailFiles == null)
		{
			init();
			attributes.put("tempPath", tempFolder.getAbsolutePath());
			attributes.put("mailThreshold", String.valueOf(mailconfig.maxMailSize));

			mailFiles = new MailFiles(mailInformation, attributes);
		}else
		{
			mailFiles.initialize(mailInformation, attributes);
		}

		// After this, fileName, communicator and the other entries are gone. send() therefore
		// reads fileName first and puts a copy of the table back in its finally block.
		attributes.clear();
	}

	/**
	 * The many-argument send overloads fill mailInformation and end here, where addresses, subject
	 * and account are copied into fields before sending.
	 */
	public void send(MailInformation information)
		throws MessagingException, MailException, Exception
	{
		setMailInformation(information);
		send();
	}

	/**
	 * Send mail to the specified address.
	**/
	public void send()
		throws MessagingException, MailException, Exception
	{
		// The trace flag is taken on each send; init() reads it as the latest send() left it.
		traceEnabled = JRLog.isTrace(5);
		if(traceEnabled)
			JRLog.indent("To mail");

		Mailing mailing = null;
		// What the files are written from, less the extra attachments of this call; put back
		// after sending so a later send() writes the report again.
		java.util.Hashtable given = (java.util.Hashtable)attributes.clone();
		given.remove("otherAttached");
		try{
			// Read before produceFile(), because writeFiles() empties attributes.
			String storedName = (String)attributes.get("fileName");
			produceFile();
			// The sender is chosen in this order: the address from setAuthencatorMessage(), then
			// MailInformation's sender, then mailconfig.MyMailAddress. The choice is stored and
			// reused by later sends.
			if(fromAddress == null || fromAddress.length() == 0)
			{
				fromAddress = mailInformation.getMailFrom();
				if(fromAddress == null || fromAddress.length() == 0)
					fromAddress = mailconfig.MyMailAddress;
			}

			if(traceEnabled)
			{
				JRLog.trace(5, 5402402, mailconfig.SMTPServerIP);
				JRLog.trace(5, 5402403, mailconfig.SMTPServerPort+"");
				JRLog.trace(5, 5402404, fromAddress);
				JRLog.trace(5, 5402405, toAddress);
				JRLog.trace(5, 5402406, ccAddress);
				JRLog.trace(5, 5402407, bccAddress);
				JRLog.trace(5, 5402408, subject);
				JRLog.trace(5, 5402409, comments);
				JRLog.trace(5, 5402410, mailInformation.getLimitSize()+"");
				JRLog.trace(5, 5402411, mailconfig.maxMailSize+"");
			}

			// A host given through the smtpHost overload takes priority over
			// mailconfig.SMTPServerIP; the port always comes from mailconfig.
			mailing = new Mailing(smtpHost != null ? smtpHost : mailconfig.SMTPServerIP, mailconfig.SMTPServerPort, fromAddress);
			if(authenticatorSet) {
                mailing.setAuthenticatMessage(authUser, authPassword);
            }

			mailing.setTOAddress(toAddress);
			mailing.setCCAddress(ccAddress);
			mailing.setBCCAddress(bccAddress);
			mailing.setSubject(subject);
			mailing.setEncoding(encoding);
			mailing.setMailThreshold(mailInformation.getLimitSize());

			// Reached only when produceFile() wrote nothing. MailFiles is then built from the
			// current attributes.
			if(mailFiles == null) {
                mailFiles = new MailFiles(mailInformation, attributes);
            }

			mailFiles.setComment(comments);

			// A file name carried by MailInformation takes priority; otherwise the stored base
			// name is used. "default", which an empty title produced, is passed as null.
			String fileName = mailInformation.getFilename();
			if(fileName == null)
			{
				fileName = storedName;
				if(fileName == null || fileName.equals("default")) {
                    fileName = null;
                }
			}
			mailing.setZipFileName(fileName);
			mailing.send(mailFiles);
			mailing.clear();

			// Set only after Mailing.send returns without an exception.
			mailInformation.setSentMail(true);
		}catch(JRStopEngineException exception)
		{
			JRLog.error(5, exception);
			return;
		}catch(Exception e)
		{
			JRLog.error(2, e);
			throw e;
		}finally
		{
			// Cleanup runs on success, stop and failure. Files and Mailing are cleared and a
			// created folder is deleted. attributes gets back the pre-write copy without
			// otherAttached, so the next send writes the report again with the same communicator
			// and name.
			if(mailFiles != null)
			{
				mailFiles.clear();
				mailFiles = null;
			}
			if(mailing != null)
			{
				mailing.clear();
				mailing = null;
			}
			deleteTempFiles();
			attributes = given;
			filesPending = true;
			if(traceEnabled)
				JRLog.deIndent("To mail");
		}
	}

	/**
	 * Leaves attributes and mailInformation null. setRSTInfo() re-creates attributes, and the send
	 * overload taking a mail type and Vector re-creates both; the other paths expect them to
	 * exist.
	 */
	public void clear()
	{
		if(attributes != null)
		{
			attributes.clear();
			attributes = null;
		}
		mailInformation = null;
	}

	/**
	 * Picks the folder for the attachment files: the one MailInformation names, which is kept
	 * after sending, or a new temporary one that deleteTempFiles() removes. It also fixes encoding
	 * from MailInformation if that is still unset.
	 */
	private void init()
	{
		if(mailInformation.getFolder() != null && mailInformation.getFolder().length() != 0)
		{
			folderProvided = true;
			tempFolder = new File(mailInformation.getFolder());
			if(traceEnabled)
				JRLog.trace(5, 5402401, tempFolder.getName());
		}else
		{
			try{
				tempFolder = new TempFile(null, "mail").createTempFolder();
			}catch(IOException ex)
			{
				// When TempFile throws, a folder under java.io.tmpdir is named "mail" plus a
				// random number from 0 to 10000, e.g. mail4821. Each retry after a name clash uses
				// only the number, e.g. 317.
				String tmp = System.getProperty("java.io.tmpdir");
				String s = "mail" + String.valueOf((int)Math.round(10000D * Math.random()));
				File file = new File(tmp, s);
				while(file.exists())
				{
					s = String.valueOf((int)Math.round(10000D * Math.random()));
					file = new File(tmp,s);
				}
				file.mkdirs();
				tempFolder = file;
			}

			folderProvided = false;
		}

		if(encoding == null) {
            encoding = mailInformation.getEncoding();
        }
	}

	/**
	 * Strips the directory. When a dot is found past the first character, searching the name as
	 * returned by Env.delXMLExt, the name is cut at that position. For "reports/sales.cls", a dot
	 * found at 5 gives "sales", while ".cls", with its dot at 0, is kept whole. Null or empty
	 * input gives "default".
	 */
	private String fileBaseName(String filename)
	{
		if(filename != null && filename.length() != 0)
		{
			File file = new File(filename);

			String name = file.getName();
			int index = Env.delXMLExt(name).lastIndexOf(".");
			if(index > 0) {
                name = name.substring(0, index);
            }
			return name;
		}else
		{
			return "default";
		}
	}

	/**
	 * Deletes only a folder that init() created: first its direct entries, then the folder itself.
	 * File.delete() fails on a non-empty directory, so a subfolder with content keeps both it and
	 * the folder on disk.
	 */
	private void deleteTempFiles()
	{
		if(tempFolder != null && !folderProvided)
		{
			File files[] = tempFolder.listFiles();
			if(files != null)
			{
				for(int i = 0, s = files.length; i < s; i++) {
                    files[i].delete();
                }
			}
			tempFolder.delete();
		}
	}
}
