package jet.export.pdf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import com.mirevo.util.JRLog;
import jet.JRStopEngineException;
import jet.bean.PDFParameter;
import jet.datastream.Communicator;
import jet.export.AbstractExporter;
import jet.export.ExpException;
import jet.export.util.ExportUtil;

/**
 * Writes a report result as PDF: each page of the communicator is painted as it prints, at twice
 * the print resolution, and put on a PDF page of the page format's size; the PDF file format is
 * handed on to PDFBox. A file larger than the parameter's largest size of one file is split by
 * PDFSpliter.
 */
public class ExportToPDF extends AbstractExporter
{
	static final String EXP = ".pdf";

	/** Pixels per point of the page images. */
	private static final int SCALE = 2;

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
		if (fileName.toLowerCase().endsWith(EXP))
			return fileName.substring(0, fileName.length() - EXP.length()) + suffix
					+ fileName.substring(fileName.length() - EXP.length());
		return fileName + suffix;
	}

	public List exportToFile(String fileName) throws ExpException, JRStopEngineException
	{
		checkFilePathExist(fileName);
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
		PDDocument doc = new PDDocument();
		try
		{
			int pages = _commu.getNumberOfPages();
			for (int i = 0; i < pages; i++)
			{
				ExportUtil.checkStop(_commu);
				PageFormat format = _commu.getPageFormat(i);
				Printable printable = _commu.getPrintable(i);
				float width = (float) format.getWidth();
				float height = (float) format.getHeight();
				BufferedImage img = new BufferedImage(Math.max(1, (int) Math.ceil(width * SCALE)),
						Math.max(1, (int) Math.ceil(height * SCALE)), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				try
				{
					g.setColor(Color.white);
					g.fillRect(0, 0, img.getWidth(), img.getHeight());
					g.scale(SCALE, SCALE);
					printable.print(g, format, i);
				}
				catch (PrinterException e)
				{
					throw new ExpException(e);
				}
				finally
				{
					g.dispose();
				}
				PDPage page = new PDPage(new PDRectangle(width, height));
				doc.addPage(page);
				PDImageXObject image = LosslessFactory.createFromImage(doc, img);
				PDPageContentStream content = new PDPageContentStream(doc, page);
				try
				{
					content.drawImage(image, 0, 0, width, height);
				}
				finally
				{
					content.close();
				}
			}
			if (JRLog.isTrace(5))
				JRLog.trace(5, "PDF pages written: " + pages);
			doc.save(out);
		}
		finally
		{
			doc.close();
		}
	}
}
