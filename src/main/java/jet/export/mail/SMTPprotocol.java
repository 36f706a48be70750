/*
 * Every method ends in SMTP_data_Normal, which adds the CRLF and the dot-stuffing, so
 * quoted-printable and base64 output keep the same line rules. The writer is never flushed or
 * closed here; that stays with the caller.
 */
package jet.export.mail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

/**
 * Writes the data of a mail message (what follows SMTP's DATA command) line by line: as it is,
 * quoted-printable, or a file in base64. Lines end in CRLF, and a line starting with a dot gets
 * a second one, as SMTP wants.
 */
class SMTPprotocol
{
	private final Writer out;

	SMTPprotocol(Writer out)
	{
		this.out = out;
	}

	void SMTP_data_Normal(String line) throws IOException
	{
		// Doubling a leading dot keeps a line of just "." from ending the message early, because
		// the receiver strips one dot again.
		if( line.startsWith( "." ) )
			out.write( '.' );
		out.write( line );
		out.write( "\r\n" );
	}

	/** line in quoted-printable lines of at most 76 characters. */
	void SMTP_data_Quotedprintable(String line) throws IOException
	{
		StringBuffer sb = new StringBuffer( 80 );
		int start = 0;
		do
		{
			// The encoder's return value is the index to resume from, and the loop ends once it
			// reaches the line's length. The do-while writes one line even for an empty input.
			start = mailtools.QuotedPrintableEncode( line, start, line.length(), sb );
			SMTP_data_Normal( sb.toString() );
		}
		while( start < line.length() );
	}

	/** The bytes of file in base64 lines. */
	void SMTP_data_Base64(File file) throws Exception
	{
		StringBuffer sb = new StringBuffer( 80 );
		InputStream in = new FileInputStream( file );
		try
		{
			// Lines are written while the encoder doesn't return -1; whatever is left in sb after
			// that is written as a last line.
			while( mailtools.Base64Encode( in, sb ) != -1 )
				SMTP_data_Normal( sb.toString() );
			if( sb.length() > 0 )
				SMTP_data_Normal( sb.toString() );
		}
		finally
		{
			in.close();
		}
	}
}
