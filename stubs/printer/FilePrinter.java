// Stand-in for a printer (a device that can't be had here): a print service that writes each job it gets to a file, a page document as PostScript through the JDK's stream print service.
package printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class FilePrinter implements PrintService {

	private final String name;
	private final File file;
	private final StreamPrintService ps;

	/** A printer named name that writes each job to file. */
	public FilePrinter(String name, File file) {
		this.name = name;
		this.file = file;
		// This PostScript service writes to a stream that discards everything and only answers the
		// attribute and flavor queries below, so the printer reports a PostScript stream's
		// capabilities; each job gets its own service over the file.
		ps = postScript(OutputStream.nullOutputStream());
	}

	private static StreamPrintService postScript(OutputStream out) {
		return StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE,
				"application/postscript")[0].getPrintService(out);
	}

	public String getName() {
		return name;
	}

	public DocPrintJob createPrintJob() {
		return new DocPrintJob() {
			public PrintService getPrintService() {
				return FilePrinter.this;
			}

			public PrintJobAttributeSet getAttributes() {
				return new HashPrintJobAttributeSet();
			}

			public void addPrintJobListener(PrintJobListener l) {
			}

			public void removePrintJobListener(PrintJobListener l) {
			}

			public void addPrintJobAttributeListener(PrintJobAttributeListener l, PrintJobAttributeSet a) {
			}

			public void removePrintJobAttributeListener(PrintJobAttributeListener l) {
			}

			public void print(Doc doc, PrintRequestAttributeSet attrs) throws PrintException {
				// Every job opens the file anew and overwrites it, so only the last job's output
				// is kept.
				try (OutputStream out = new FileOutputStream(file)) {
					postScript(out).createPrintJob().print(doc, attrs);
				} catch (IOException e) {
					throw new PrintException(e);
				}
			}
		};
	}

	public void addPrintServiceAttributeListener(PrintServiceAttributeListener l) {
	}

	public void removePrintServiceAttributeListener(PrintServiceAttributeListener l) {
	}

	public PrintServiceAttributeSet getAttributes() {
		return ps.getAttributes();
	}

	public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
		return ps.getAttribute(category);
	}

	public DocFlavor[] getSupportedDocFlavors() {
		return ps.getSupportedDocFlavors();
	}

	public boolean isDocFlavorSupported(DocFlavor flavor) {
		return ps.isDocFlavorSupported(flavor);
	}

	public Class<?>[] getSupportedAttributeCategories() {
		return ps.getSupportedAttributeCategories();
	}

	public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
		return ps.isAttributeCategorySupported(category);
	}

	public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
		return ps.getDefaultAttributeValue(category);
	}

	public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attrs) {
		return ps.getSupportedAttributeValues(category, flavor, attrs);
	}

	public boolean isAttributeValueSupported(Attribute attr, DocFlavor flavor, AttributeSet attrs) {
		return ps.isAttributeValueSupported(attr, flavor, attrs);
	}

	public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attrs) {
		return ps.getUnsupportedAttributes(flavor, attrs);
	}

	public ServiceUIFactory getServiceUIFactory() {
		return null;
	}
}
