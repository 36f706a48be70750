/*
 * Static helpers for mail export. They split address lists, encode a string into quoted-printable
 * lines and a stream into base64 lines, zip attachment files, attach files to a MimeBodyPart, and
 * write multipart bodies line by line through an SMTPprotocol. Each encoder clears a
 * caller-supplied StringBuffer, fills it with at most one 76-column line per call, and returns a
 * value the caller loops on. sendHtmlFiles removes html and css names from the caller's vector, so
 * that vector afterwards holds only the remaining files. The HTML rewriting adds cid: references
 * that point at the Content-ID headers sendBinaryFiles writes, which are the short file names in
 * angle brackets.
 */
package jet.export.mail;

import com.mirevo.util.JRLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.internet.MimeBodyPart;

/**
 * Package-private and stateless; every member is static, so calls share no state beyond the
 * constant tables.
 */
class mailtools
{
    static public Vector parseAddress(String addressString)
    {
        Vector addrVec = new Vector();
        // Any run of spaces, semicolons or commas counts as one separator and yields no empty
        // tokens, so "a@x, b@y;;c@z" gives three addresses and an empty string gives an empty
        // vector.
        StringTokenizer strTok = new StringTokenizer(addressString," ;,");
        while (strTok.hasMoreTokens())
        {
            addrVec.addElement(strTok.nextToken());
        }
        return addrVec;
    }

    /**
     * Encodes str from lineStart up to strLen into one line and returns the index of the first
     * character not yet encoded. The caller passes that index back in until it equals strLen.
     * Example: "a=b" from 0 gives "a=3Db" and returns 3.
     */
    static public int QuotedPrintableEncode(String str,int lineStart,int strLen,StringBuffer sb)
    {
        sb.setLength(0);

        int line_length = 0;
        int cnt = lineStart;

        while (cnt < strLen && line_length < 76)
        {
            char ch = str.charAt(cnt);
            // Literal characters are codes 33 to 60 and 62 to 126, plus space and tab. The gap is
            // '=' (61), which must always be escaped because it introduces escapes and soft
            // breaks.
            if ((ch >= '!' && ch <= '<') || (ch >= '>' && ch <= '~') || ch == ' ' || ch == '\t')
            {
                // At column 75 a literal still fits only if it is the last character of the input.
                // Otherwise the soft break '=' takes the final column, and the character is left
                // for the next call because cnt is not advanced.
                if (line_length == 75 && cnt < (strLen - 1))
                {
                    sb.append('=');
                    break;
                }
                sb.append(ch);
                line_length++;
            }
            else
            {
                // An escape takes three columns, so from column 73 on it cannot fit beside the
                // soft break '='.
                if (line_length >= 73)
                {
                    sb.append('=');
                    break;
                }
                sb.append('=');

                // The high and low nibbles of the character become two hex digits. Only the low
                // eight bits are used, so '=' (61, 0x3D) becomes "=3D".
                sb.append(qp_alphabet[(ch >> 4 & 15)]);
                sb.append(qp_alphabet[(ch & 15)]);
                line_length += 3;
            }
            cnt++;
        }
        return cnt;
    }

    /**
     * Encodes three-byte groups from the stream until the line reaches 76 characters (19 groups).
     * It returns -1 when a group starts at end of stream, with sb holding whatever groups were
     * encoded before that point in this call. It returns 1 after a full line or after a short
     * final group that carries padding.
     */
    static public int Base64Encode(InputStream is,StringBuffer sb) throws Exception
    {
        sb.setLength(0);

        int[] input_bytes = new int[3];
        int line_length = 0;
        byte[] base64_encoded_bytes = new byte[4];
        while (line_length < 76)
        {
            input_bytes[0] = is.read();
            if (input_bytes[0] == -1) return -1;
            input_bytes[1] = is.read();
            input_bytes[2] = is.read();

            base64_encoded_bytes = encodeBase64Block(input_bytes,base64_encoded_bytes);
            for (int i = 0; i < 4; i++)
            {
                sb.append((char)base64_encoded_bytes[i]);
                line_length++;
            }
            // A short group has already been padded by encodeBase64Block and can only occur at the
            // end of the stream, so the line ends there.
            if (input_bytes[1] == -1 || input_bytes[2] == -1)
            {
                return 1;
            }
        }
        return 1;
    }

    /**
     * Encode the block. <br>
     *
     * @param inputBytes an integer array contains bytes that need to be encoded.
     * @param base64EncodedBytes a byte array that the encoded value returns in.
     * @return base64EncodedBytes the byte array that the encoded value returns in.
     */
    private static byte[] encodeBase64Block(int[] inputBytes, byte[] base64EncodedBytes)
    {
        // Every position starts as pad; the branches below overwrite only the positions that real
        // input bits reach.
        for (int i = 0; i < 4; i++)
        {
            base64EncodedBytes[i] = pad;
        }
        int combined_bytes = 0;
        if (inputBytes[1] != -1 && inputBytes[2] != -1)
        {
            for (int i = 0; i < 3; i++)
            {
                // Packs up to three bytes into 24 bits, with the first byte highest. Example: 77,
                // 97, 110 give 0x4D616E, whose 6-bit groups from the top are 19, 22, 5 and 46.
                // Those values index b64_alphabet for output positions 0 to 3.
                combined_bytes = combined_bytes << 8 | inputBytes[i] & 255;
            }
            for (int i = 0; i < 4; i++)
            {
                base64EncodedBytes[(3 - i)] = b64_alphabet[(combined_bytes >> i * 6 & 63)];
            }
        }
        else if (inputBytes[1] != -1 && inputBytes[2] == -1)
        {
            // The missing third byte counts as zero. Its bits fill only the lowest 6-bit group,
            // which is skipped by starting i at 1, so output position 3 stays pad.
            inputBytes[2] = 0;
            for (int i = 0; i < 3; i++)
            {
                combined_bytes = combined_bytes << 8 | inputBytes[i] & 255;
            }
            for (int i = 1; i < 4; i++)
            {
                base64EncodedBytes[(3 - i)] = b64_alphabet[(combined_bytes >> i * 6 & 63)];
            }
        }
        else if (inputBytes[1] == -1 && inputBytes[2] == -1)
        {
            // With one real byte, only the top twelve bits carry data, so positions 0 and 1 are
            // written and two pad characters remain.
            inputBytes[2] = 0;
            inputBytes[1] = 0;
            for (int i = 0; i < 3; i++)
            {
                combined_bytes = combined_bytes << 8 | inputBytes[i] & 255;
            }
            for (int i = 2; i < 4; i++)
            {
                base64EncodedBytes[(3 - i)] = b64_alphabet[(combined_bytes >> i * 6 & 63)];
            }
        }
        return base64EncodedBytes;
    }

    /**
     * Writes every listed file into the zip archive at dir. Entries are named by the file's base
     * name only, so two paths with the same name cause putNextEntry to throw a ZipException.
     */
    static public void zipFile(Vector vAttachFile, File dir) throws IOException
    {
        FileOutputStream fileOS = new FileOutputStream(dir);
        ZipOutputStream zipOS = new ZipOutputStream(fileOS);
        for (int i = 0; i < vAttachFile.size(); ++i)
        {
            try
            {
                String sFileName = (String)vAttachFile.elementAt(i);
                File fileTobeZip = new File(sFileName);
                ZipEntry ze = new ZipEntry(fileTobeZip.getName());
                long streamLength = fileTobeZip.length();
                // The size is recorded before any data is written, so ZipOutputStream rejects the
                // entry on closeEntry if the file's byte count changes while it is copied.
                ze.setSize(streamLength);
                ze.setComment(fileTobeZip.getName());
                zipOS.putNextEntry(ze);

                // The buffer is capped at 1 MiB and shrunk to the file's length for smaller files.
                // An empty file gets a zero-length buffer, whose read returns 0, so the copy loop
                // is skipped.
                int defaultBufSize = 1048576;
                if (streamLength <= defaultBufSize)
                {
                    defaultBufSize = (int)streamLength;
                }
                byte[] bytes = new byte[defaultBufSize];
                FileInputStream fileIS = new FileInputStream(fileTobeZip);
                int readBytes = fileIS.read(bytes);

                while (readBytes > 0)
                {
                    zipOS.write(bytes, 0, readBytes);
                    readBytes = fileIS.read(bytes);
                }
                zipOS.closeEntry();
                fileIS.close();

                if (JRLog.isTrace(5))
                {
                    JRLog.trace(5,5402412,new StringBuffer().append(fileTobeZip.getName()).append(" length:").append(readBytes).toString());
                }
            }
            catch (IOException ex)
            {
                // Rethrowing the exception stops the loop at the first failing file, so later
                // files are not written.
                throw ex;
            }
        }
        zipOS.close();
        fileOS.close();
    }


    //Attach a group of files to a part of email.
    static public void attachFiles (MimeBodyPart parent,Vector vAttachFile) throws Exception
    {
        // With attached false the part also gets the file's short name.
        attachFiles (parent,vAttachFile,false);
    }

    static public void attachFiles (MimeBodyPart parent, Vector vAttachFile,boolean attached) throws Exception
    {
        for (int i = 0; i < vAttachFile.size(); i++)
        {
            String fileName = (String)vAttachFile.elementAt(i);
            FileDataSource fds = new FileDataSource(fileName);
            // Each pass sets the same part's data handler; an empty list leaves the part
            // unchanged.
            parent.setDataHandler(new DataHandler(fds));

            String shortFileName = (new File(fileName)).getName();
            // When attached is true the content is set but no file name is given to the part.
            if(!attached)parent.setFileName(shortFileName);
        }
    }

    static public void attachFiles (Vector vEmail, MimeBodyPart parent, Vector vAttachFile,boolean attached) throws Exception
    {
       for (int i = 0; i < vAttachFile.size(); i++)
       {
           String fileName = (String)vAttachFile.elementAt(i);
           // Full paths are appended in list order; when attached is true nothing is added.
           if(!attached) vEmail.addElement(fileName);
       }
    }

    static public void sendTextFile(SMTPprotocol sMTPprotocol,String fileName) throws Exception
    {
        File sFile = new File(fileName);
        BufferedReader bufRead = new BufferedReader(new FileReader(sFile));
        // readLine strips line terminators, so each line goes out as its own quoted-printable
        // line.
        String lineS = bufRead.readLine();
        while (lineS != null)
        {
            sMTPprotocol.SMTP_data_Quotedprintable(lineS);
            lineS = bufRead.readLine();
        }
        // The two blank lines follow the text even for an empty file, which sends only these two.
        sMTPprotocol.SMTP_data_Normal("");
        sMTPprotocol.SMTP_data_Normal("");
        bufRead.close();
    }

    static public void sendHtmlFiles(SMTPprotocol sMTPprotocol,Vector vAttachFile) throws Exception
    {
        // Opens the text/html part of the lang00 multipart section; the blank line ends its
        // headers.
        sMTPprotocol.SMTP_data_Normal("--lang00");
        sMTPprotocol.SMTP_data_Normal("Content-Type: text/html; charset=\"iso-8859-1\"");
        sMTPprotocol.SMTP_data_Normal("Content-Transfer-Encoding: quoted-printable");
        sMTPprotocol.SMTP_data_Normal("");

        //Move html files out of the attachment list and delete css files from it.
        Vector vHtml = new Vector();
        // Walking backwards lets removeElementAt run without shifting entries not yet visited. As
        // a result vHtml holds the html files in reverse of their list order. Matching is by
        // suffix only, so any name ending in "html" or "css" is taken.
        for (int i = vAttachFile.size() - 1; i >= 0; i--)
        {
            String fName = (String)vAttachFile.elementAt(i);
            if (fName.endsWith("html"))
            {
                vAttachFile.removeElementAt(i);
                vHtml.addElement(fName);
            }
            else if (fName.endsWith("css"))
            {
                vAttachFile.removeElementAt(i);
            }
        }

        for (int i = 0; i < vHtml.size(); i++)
        {
            String fileName = (String)vHtml.elementAt(i);
            SMTP_data_Base64(sMTPprotocol,fileName);
        }
        sMTPprotocol.SMTP_data_Normal("");
        // The closing delimiter is written even when no html file was found.
        sMTPprotocol.SMTP_data_Normal("--lang00--");
        sMTPprotocol.SMTP_data_Normal("");
    }

    //Method for send *.html file and the anchor and src included by *.html file.
    static private void SMTP_data_Base64(SMTPprotocol sMTPprotocol,String strServerFileName) throws Exception
    {
        File sFile = new File(strServerFileName);
        BufferedReader reader = new BufferedReader(new FileReader(sFile));
        String lineS = null;
        StringBuffer sb = new StringBuffer();
        lineS = reader.readLine();
        // For an empty file the first readLine is null, the loop is not entered and nothing is
        // sent.
        sb.append(lineS);
        int indexOfAnchor = 0;
        // Length of href=" so the '#' lands just inside the opening quote, turning the link into a
        // fragment reference.
        int anchorLength = 6;
        boolean nameAnchor = false;
        String leftString = "NAME=\"" + sFile.getName() + "\" ";
        while (lineS != null)
        {
            indexOfAnchor = lineS.indexOf("href=");
            if (indexOfAnchor > 0)
            {
                //Make sure there is a "NAME=" before the first anchor.
                sb.insert(indexOfAnchor + anchorLength,'#');
                if (!nameAnchor)
                {
                    // This insert comes after the '#' insert because it sits earlier in the line.
                    // Done first, it would shift the '#' position computed from lineS, which is
                    // only valid while sb still equals that line. Only the first href in the file
                    // gets the NAME prefix, and only the first href on each line gets a '#'.
                    sb.insert(indexOfAnchor,leftString);
                    nameAnchor = true;
                }
            }
            if (lineS.indexOf("<img") > 0)
            {
                // Searches the rewritten buffer for the last upper-case SRC= and puts cid: after
                // SRC=" so the image points to the Content-ID that sendBinaryFiles gives the file.
                int indexOfSRC = sb.lastIndexOf("SRC=");
                sb.insert(indexOfSRC + 5,"cid:");
            }
            if (lineS.indexOf("<applet") > 0)
            {
                int indexOfArchive = sb.lastIndexOf("archive=");
                // Skips archive=" (seven letters plus '=' and quote) before inserting cid:.
                sb.insert(indexOfArchive + "archive".length() + 2,"cid:");
            }
            sMTPprotocol.SMTP_data_Quotedprintable(sb.toString());
            lineS = reader.readLine();
            if (lineS == null) break;
            // The buffer is reset only after a next line exists, so the last line is sent exactly
            // once.
            sb.setLength(0);
            sb.append(lineS);
        }
        reader.close();
    }

    static public void sendBinaryFiles(SMTPprotocol sMTPprotocol,Vector vAttachFile) throws Exception
    {
        int size = vAttachFile.size();
        for (int i = 0; i < size; i++)
        {
            String fileName = (String)vAttachFile.elementAt(i);

            String ContentType = "application/octet-stream";
            // Only names ending in jpeg or gif get an image type; anything else, including jpg,
            // goes out as application/octet-stream.
            if (fileName.endsWith("jpeg"))
            {
                ContentType = "image/jpeg";
            }
            else if (fileName.endsWith("gif"))
            {
                ContentType = "image/gif";
            }
            File file = new File(fileName);
            String shortFileName = file.getName();
            sMTPprotocol.SMTP_data_Normal("--mirevo");
            sMTPprotocol.SMTP_data_Normal("Content-Type: " + ContentType);
            sMTPprotocol.SMTP_data_Normal("Content-Transfer-Encoding: base64");
            // The Content-ID is the short file name in angle brackets, matching the cid:
            // references written into the HTML.
            sMTPprotocol.SMTP_data_Normal(new StringBuffer().append("Content-ID: ").append("<").append(shortFileName).append(">").toString());
            sMTPprotocol.SMTP_data_Normal("");
            sMTPprotocol.SMTP_data_Base64(file);
            sMTPprotocol.SMTP_data_Normal("");
        }
        // Closes the mirevo section after all parts; an empty list sends only this closing
        // delimiter.
        sMTPprotocol.SMTP_data_Normal("--mirevo--");
        sMTPprotocol.SMTP_data_Normal("");
    }

    /**
     * Lookup table indexed by a 6-bit value from 0 to 63.
     */
    static public final byte[] b64_alphabet = { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75,
                                                76, 77, 78, 79, 80, 81, 82, 83, 84, 85,
                                                86, 87, 88, 89, 90, 97, 98, 99,100, 101,
                                               102,103,104,105,106,107,108,109,110, 111,
                                               112,113,114,115,116,117,118,119, 120,121,
                                               122,48,49,50,51,52,53,54,55,56,57,43,47 };


    /**
     * Filler for output positions that no input byte reaches in the final group.
     */
    static public final byte pad = (byte)'=';

    /**
     * Upper-case hex digits used for the two characters after '=' in a quoted-printable escape.
     */
    static public final char[] qp_alphabet = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
}
