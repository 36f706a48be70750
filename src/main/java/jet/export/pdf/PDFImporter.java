/*
 * A caller opens the source once, copies as many page ranges as it needs, then closes it;
 * importPDFFile needs the source to be open. Each range goes into a fresh document that is saved
 * to its own file and then closed.
 */
package jet.export.pdf;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import jet.bean.PDFParameter;
import jet.export.ExpException;

/**
 * Copies ranges of pages of a PDF file into new PDF files, for PDFSpliter; the PDF file format
 * is handed on to PDFBox.
 */
public class PDFImporter
{
	private PDFParameter parameter;
	private PDDocument source;

	public PDFImporter(PDFParameter parameter)
	{
		this.parameter = parameter;
	}

	public void openSourcePDFFile(String fileName) throws ExpException
	{
		try
		{
			source = Loader.loadPDF(new File(fileName));
		}
		catch (IOException e)
		{
			throw new ExpException(406005, new Object[] {fileName}, e);
		}
	}

	public int getTotalPagesNumberOfSourcePDF()
	{
		// 0 while no source is open.
		return source == null ? 0 : source.getNumberOfPages();
	}

	/**
	 * Writes pages begin to end (counted from 1, both included) of the source into the file.
	 */
	public void importPDFFile(String fileName, int begin, int end) throws ExpException
	{
		PDDocument target = new PDDocument();
		try
		{
			try
			{
				// Pages past the source's end are skipped: begin 3 and end 10 on a 5-page source
				// give pages 3 to 5. A begin above end writes a document with no pages.
				for (int i = begin; i <= end && i <= source.getNumberOfPages(); i++)
					target.importPage(source.getPage(i - 1));
				target.save(new File(fileName));
			}
			finally
			{
				// Closed in finally, so a failed save still frees the target.
				target.close();
			}
		}
		catch (IOException e)
		{
			throw new ExpException(406008, e);
		}
	}

	public void closeSourcePDFFile() throws ExpException
	{
		if (source == null)
			return;
		try
		{
			source.close();
		}
		catch (IOException e)
		{
			throw new ExpException(406008, e);
		}
		// Cleared only after a clean close, so a failed close leaves the source set.
		source = null;
	}
}
