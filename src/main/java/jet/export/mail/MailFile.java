/*
 * A package-private contract that the sender reads. It takes the first comment file as the HTML
 * body and sends any further comment files as attachments. After those come the images the body
 * shows and the files to attach, plain or zipped.
 */
package jet.export.mail;

import java.util.Vector;

/**
 * The files of a mail, as the export of the report gives them: the body (the comment, or HTML
 * files with the images they show), and the attachments, which may go zipped.
 */
interface MailFile
{
	/** The HTML files that make the body of the mail; empty or null for a text body. */
	Vector getCommentFile();

	/** The images the HTML body shows. */
	Vector getHtmlImageExp();

	/** The files to attach. */
	Vector getAttachFile();

	/** Whether the attachments go in one zip file. */
	boolean compressAttachFile();

	/** The text of the mail. */
	String getComment();

	void clear();
}
