/*
 * Exports a result as PDF to a file or to a stream. Both paths run write, which waits for the
 * communicator and builds the whole PDF in memory. It then copies the bytes out unchanged, or
 * passes them through PDFBox for protection. Pages are filtered by isExported, and the stop check
 * runs before each page, so a halted run ends between pages. Only a file export can be split, and
 * only after its file is closed.
 */
package jet.export.pdf;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import com.mirevo.util.JRLog;
import jet.JRStopEngineException;
import jet.bean.PDFParameter;
import jet.datastream.Communicator;
import jet.export.AbstractExporter;
import jet.export.ExpException;
import jet.export.util.ExportUtil;

/**
 * Writes a report result as PDF: each page of the communicator that the parameter asks for is
 * painted as it prints into OpenPDF's Graphics2D, which writes its text and shapes as PDF text and
 * shapes, on a PDF page of the page format's size; the open password, or the encryption asked
 * for, protects the file through PDFBox. A file larger than the parameter's largest size of one
 * file is split by PDFSpliter.
 */
public class ExportToPDF extends AbstractExporter
{
	static final String EXP = ".pdf";

	private PDFParameter param;

	public ExportToPDF(Communicator comm, PDFParameter param)
	{
		this._commu = comm;
		this.param = param;
	}

	/**
	 * Inserts the suffix before the ".pdf" extension: "a.pdf" with "_1" gives "a_1.pdf"; a name
	 * without that extension gets the suffix at its end.
	 */
	public static String insertSuffix(String fileName, String suffix)
	{
		// The match ignores case: "A.PDF" with "_1" gives "A_1.PDF".
		if (fileName.toLowerCase().endsWith(EXP))
			return fileName.substring(0, fileName.length() - EXP.length()) + suffix
					+ fileName.substring(fileName.length() - EXP.length());
		return fileName + suffix;
	}

	public List exportToFile(String fileName) throws ExpException, JRStopEngineException
	{
		checkFilePathExist(fileName);
		// A name already ending in .pdf, in any case, is used as given; "out" becomes "out.pdf".
		String path = fileName.toLowerCase().endsWith(EXP) ? fileName : fileName + EXP;
		OutputStream out = null;
		try
		{
			out = new BufferedOutputStream(new FileOutputStream(path));
			write(out);
			out.close();
		}
		catch (IOException e)
		{
			treatIOException(e, path, true);
		}
		List files = new ArrayList();
		files.add(path);
		// A split only happens when the largest size is positive, and PDFSpliter works from the
		// list that holds the written path.
		if (param != null && param.getMaxSizeOfOneFile() > 0)
			new PDFSpliter(files, param).split();
		return files;
	}

	public void exportToStream(OutputStream out) throws ExpException, JRStopEngineException
	{
		checkOutputStream(out);
		try
		{
			write(out);
			// The caller's stream is flushed but not closed.
			out.flush();
		}
		catch (IOException e)
		{
			treatIOException(e, null, false);
		}
	}

	private void write(OutputStream out) throws IOException, JRStopEngineException, ExpException
	{
		waitCommunicator();
		Document doc = new Document();
		// The PDF goes to memory first, because PDFBox has to load the finished bytes before it
		// can protect them.
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try
		{
			PdfWriter writer = PdfWriter.getInstance(doc, pdf);
			int pages = _commu.getNumberOfPages();
			for (int i = 0; i < pages; i++)
			{
				ExportUtil.checkStop(_commu);
				// isExported counts pages from 1, while the communicator counts them from 0.
				if (!isExported(i + 1))
					continue;
				PageFormat format = _commu.getPageFormat(i);
				float width = (float) format.getWidth();
				float height = (float) format.getHeight();
				// The size is set before newPage or open so that the coming page takes this page's
				// format, and pages of different sizes each keep their own.
				doc.setPageSize(new Rectangle(width, height));
				// The first exported page opens the document and later ones start a new page, so
				// no page with the default size comes first.
				if (doc.isOpen())
					doc.newPage();
				else
					doc.open();
				// Marking the page non-empty makes the next newPage keep it even when the
				// printable draws nothing.
				writer.setPageEmpty(false);
				Graphics2D g = writer.getDirectContent().createGraphics(width, height);
				try
				{
					// print gets the communicator's page index, not the count of exported pages.
					_commu.getPrintable(i).print(g, format, i);
				}
				catch (PrinterException e)
				{
					throw new ExpException(e);
				}
				finally
				{
					g.dispose();
				}
			}
			// When no page was exported, the document is still opened and its page marked
			// non-empty, so the file holds one blank page.
			if (!doc.isOpen())
			{
				doc.open();
				writer.setPageEmpty(false);
			}
			if (JRLog.isTrace(5))
				JRLog.trace(5, "PDF pages written: " + writer.getPageNumber());
			doc.close();
		}
		catch (DocumentException e)
		{
			throw new ExpException(e);
		}
		// With encryption on, the user password is the open password; otherwise the plain password
		// plays that part. Example: encryption off and a password set gives that password as user,
		// getOwnerPassword as owner, and default permissions.
		String user = param == null ? null : param.isEncryption() ? param.getUserPassword() : param.getPassword();
		// With no password and no encryption, the bytes are copied unchanged. Every other case has
		// a non-null param, so the calls below always have a parameter.
		if (user == null && (param == null || !param.isEncryption()))
		{
			pdf.writeTo(out);
			return;
		}
		// OpenPDF's encryption needs BouncyCastle, which the build lacks: PDFBox protects the file
		try (PDDocument protect = Loader.loadPDF(pdf.toByteArray()))
		{
			// A null user password becomes empty, so the file opens without one, while the owner
			// password and the permissions still apply.
			StandardProtectionPolicy policy = new StandardProtectionPolicy(param.getOwnerPassword(), user == null ? ""
					: user, param.isEncryption() ? new AccessPermission(param.getPermissions()) : new AccessPermission());
			// The key length follows the strength flag: 128 when it is set, else 40.
			policy.setEncryptionKeyLength(param.isStrength128Bits() ? 128 : 40);
			protect.protect(policy);
			protect.save(out);
		}
	}

	/** Whether the page of that number (from 1) is in the parameter's page list or ranges; all are when neither is set. */
	private boolean isExported(int pageNum)
	{
		int[] list = param == null ? null : param.getExportPages();
		int[][] ranges = param == null ? null : param.getExportPageRange();
		// A page goes in when it is listed or lies within any range, read as {first, last} with
		// both ends included. Example: list {1} and ranges {{4,6}} export pages 1, 4, 5 and 6.
		if (list == null && ranges == null)
			return true;
		for (int j = 0; list != null && j < list.length; j++)
			if (list[j] == pageNum)
				return true;
		for (int k = 0; ranges != null && k < ranges.length; k++)
			if (pageNum >= ranges[k][0] && pageNum <= ranges[k][1])
				return true;
		return false;
	}
}
