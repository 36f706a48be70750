/*
 * Settings arrive through the constructor and setters and stay in fields until send reads them all
 * at once, so every setter must run before send. send parses the three address lists and builds a
 * JavaMail session, with password authentication when a user is set. It assembles a mixed
 * multipart whose first part is the body and whose later parts are extra HTML files and
 * attachments, and adds up the file sizes as it goes. Only after the size limit is checked does
 * the message go to Transport. A zip made for the attachments stays on disk as zipFile until clear
 * deletes it.
 */
package jet.export.mail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import com.mirevo.util.JRLog;

/**
 * Sends a mail through the SMTP server of the mail settings, with javax.mail: the text (or the
 * HTML body with the images it shows, which its src attributes name by cid), then the
 * attachments, one by one or in one zip file. A mail without any recipient, or larger than its
 * limit, is refused with a MailException.
 */
class Mailing
{
	private final String host;
	private final int port;
	private final String from;
	private String user;
	private String password;
	private String to;
	private String cc;
	private String bcc;
	private String subject;
	private String encoding;
	/** The size limit in KB; not above 0 for none. */
	private int threshold = -1;
	private String zipFileName;
	private File zipFile;

	Mailing(String host, int port, String from)
	{
		this.host = host;
		this.port = port;
		this.from = from;
	}

	void setAuthenticatMessage(String user, String password)
	{
		this.user = user;
		this.password = password;
	}

	void setTOAddress(String to)
	{
		this.to = to;
	}

	void setCCAddress(String cc)
	{
		this.cc = cc;
	}

	void setBCCAddress(String bcc)
	{
		this.bcc = bcc;
	}

	void setSubject(String subject)
	{
		this.subject = subject;
	}

	/** The charset of the text and of the HTML body; null for the platform's. */
	void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	void setMailThreshold(int threshold)
	{
		this.threshold = threshold;
	}

	/** The name of the zip file of the attachments, without ".zip"; null for "attachment". */
	void setZipFileName(String zipFileName)
	{
		this.zipFileName = zipFileName;
	}

	/**
	 * An absent list gives an empty array, so any of TO, CC or BCC may be missing as long as
	 * another list has an address. Each entry is parsed strictly, so a malformed one throws
	 * AddressException.
	 */
	private static Address[] addresses(String list) throws AddressException
	{
		Vector v = list == null ? new Vector() : mailtools.parseAddress( list );
		Address[] a = new Address[v.size()];
		for( int i = 0; i < a.length; i++ )
			a[i] = new InternetAddress( (String) v.get( i ), true );
		return a;
	}

	private String charset()
	{
		// Falls back to the platform charset when no encoding is set or the name is unknown. The
		// canonical name is returned, so "utf8" gives "UTF-8".
		return encoding != null && Charset.isSupported( encoding ) ? Charset.forName( encoding ).name()
			: Charset.defaultCharset().name();
	}

	private static boolean isEmpty(Vector v)
	{
		return v == null || v.isEmpty();
	}

	/** The HTML of file with the src attributes naming the images pointed at their cid. */
	private String htmlBody(String file, Vector images) throws IOException
	{
		// The file is decoded with the same charset the HTML body will be sent in.
		String html = new String( Files.readAllBytes( new File( file ).toPath() ), charset() );
		for( int i = 0; images != null && i < images.size(); i++ )
		{
			String name = new File( (String) images.get( i ) ).getName();
			// Matches a src attribute, in single or double quotes, whose value ends in the image's
			// file name after any directory part. For example, src="img/chart1.png" becomes
			// src="cid:chart1.png".
			Pattern p = Pattern.compile( "(src\\s*=\\s*[\"'])([^\"']*[/\\\\])?" + Pattern.quote( name ) + "([\"'])",
				Pattern.CASE_INSENSITIVE );
			// quoteReplacement keeps a $ or backslash in the file name from being read as a group
			// reference.
			html = p.matcher( html ).replaceAll( "$1cid:" + Matcher.quoteReplacement( name ) + "$3" );
		}
		return html;
	}

	private static MimeBodyPart filePart(String file) throws MessagingException
	{
		MimeBodyPart part = new MimeBodyPart();
		part.setDataHandler( new DataHandler( new FileDataSource( file ) ) );
		part.setFileName( new File( file ).getName() );
		return part;
	}

	/** Builds the mail of files and sends it. */
	void send(MailFile files) throws MessagingException, MailException, IOException
	{
		Address[] toList = addresses( to ), ccList = addresses( cc ), bccList = addresses( bcc );
		// Checked before any session or part is built, so a mail with no recipient fails without
		// reaching the server or reading any file.
		if( toList.length + ccList.length + bccList.length == 0 )
			throw new MailException( MailException.NO_RECIPIENT, null );

		Properties props = new Properties();
		props.put( "mail.smtp.host", host );
		props.put( "mail.smtp.port", String.valueOf( port ) );
		Authenticator auth = null;
		// Authentication is turned on only for a non-empty user; otherwise the session gets no
		// authenticator.
		if( user != null && user.length() > 0 )
		{
			props.put( "mail.smtp.auth", "true" );
			auth = new Authenticator()
			{
				protected PasswordAuthentication getPasswordAuthentication()
				{
					// Reads the user and password fields when the session asks for them, not when
					// send starts.
					return new PasswordAuthentication( user, password );
				}
			};
		}
		Session session = Session.getInstance( props, auth );
		MimeMessage message = new MimeMessage( session );
		if( from != null && from.length() > 0 )
			message.setFrom( new InternetAddress( from ) );
		message.setRecipients( Message.RecipientType.TO, toList );
		message.setRecipients( Message.RecipientType.CC, ccList );
		message.setRecipients( Message.RecipientType.BCC, bccList );
		// A null subject is sent as empty, encoded in the same charset as the body.
		message.setSubject( subject == null ? "" : subject, charset() );

		MimeMultipart mixed = new MimeMultipart( "mixed" );
		MimeBodyPart body = new MimeBodyPart();
		// A running total, in bytes, of the files added; the text or HTML body itself is not
		// counted.
		long size = 0;
		if( !isEmpty( files.getCommentFile() ) )
		{
			MimeMultipart related = new MimeMultipart( "related" );
			MimeBodyPart html = new MimeBodyPart();
			// Only the first comment file is the HTML body, and its image references are rewritten
			// to cid form before it is set.
			html.setText( htmlBody( (String) files.getCommentFile().get( 0 ), files.getHtmlImageExp() ), charset(), "html" );
			related.addBodyPart( html );
			Vector images = files.getHtmlImageExp();
			for( int i = 0; images != null && i < images.size(); i++ )
			{
				String image = (String) images.get( i );
				MimeBodyPart part = filePart( image );
				// The Content-ID is the bare file name in angle brackets. It is the same name
				// htmlBody put after cid:, and that match is what ties each image to its
				// reference.
				part.setContentID( "<" + new File( image ).getName() + ">" );
				part.setDisposition( MimeBodyPart.INLINE );
				related.addBodyPart( part );
				size += new File( image ).length();
			}
			// Comment files after the first go to the outer mixed part, not the related one.
			for( int i = 1; i < files.getCommentFile().size(); i++ )
			{
				mixed.addBodyPart( filePart( (String) files.getCommentFile().get( i ) ) );
				size += new File( (String) files.getCommentFile().get( i ) ).length();
			}
			body.setContent( related );
		}
		else
			body.setText( files.getComment() == null ? "" : files.getComment(), charset() );
		// Inserted at index 0 after the extra files were already added, so the body is always the
		// first part.
		mixed.addBodyPart( body, 0 );

		Vector attach = files.getAttachFile();
		if( !isEmpty( attach ) )
		{
			if( files.compressAttachFile() )
			{
				// The zip is written in the directory of the first attachment. With attachments in
				// /tmp/out and no zip name set, it becomes /tmp/out/attachment.zip.
				File dir = new File( (String) attach.get( 0 ) ).getAbsoluteFile().getParentFile();
				zipFile = new File( dir, (zipFileName == null ? "attachment" : zipFileName) + ".zip" );
				mailtools.zipFile( attach, zipFile );
				mixed.addBodyPart( filePart( zipFile.getPath() ) );
				// When compressing, only the zip's own size counts toward the limit, not the sizes
				// of the files inside it.
				size += zipFile.length();
			}
			else
				for( int i = 0; i < attach.size(); i++ )
				{
					mixed.addBodyPart( filePart( (String) attach.get( i ) ) );
					size += new File( (String) attach.get( i ) ).length();
				}
		}
		// The limit is in KB and compared in bytes through a long product. A limit of 500 refuses
		// anything over 512000 bytes, and the reported size is rounded down to whole KB. This is
		// thrown before anything is sent, and a zip made above stays on disk until clear.
		if( threshold > 0 && size > threshold * 1024L )
			throw new MailException( MailException.TOO_LARGE,
				new Object[] { Long.valueOf( size / 1024 ), Integer.valueOf( threshold ) } );

		message.setContent( mixed );
		// Updates the message headers to match the content just set, before it goes out.
		message.saveChanges();
		Transport.send( message );
		if( JRLog.isTrace( 5 ) )
			JRLog.trace( 5, "mail sent to " + to );
	}

	/** Deletes the zip file made for the attachments. */
	void clear()
	{
		// The field is nulled after deleting, so a second call does nothing and a later send
		// starts without a zip.
		if( zipFile != null && zipFile.exists() )
			zipFile.delete();
		zipFile = null;
	}
}
