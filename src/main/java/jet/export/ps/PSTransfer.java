/*
 * Writes a report as PostScript by painting each page of the viewer into a PSPrinter graphics
 * object. exportToFile or exportToStream first records the destination, then publishBackground
 * creates the peer, sets a font and runs publish. publish switches the communicators to a
 * resolution of 60, sizes the page from the largest extents across all pages, paints every page
 * with its children attached, and restores the main resolution. IOExceptions from the run are
 * turned into ExpException codes, split by cause for file output.
 */
package jet.export.ps;

import com.mirevo.awt.ps.PSPrinter;
import com.mirevo.util.JRLog;

import guitools.toolkit.DoingObject;
import guitools.toolkit.TContainer;
import guitools.toolkit.Unit;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.channels.FileLockInterruptionException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.PSParameter;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSPage;
import jet.datastream.DataStream;
import jet.export.ExpException;
import jet.export.Exporter;
import jet.thinviewer.JReportChartPlatform;
import jet.thinviewer.JReportViewer;
import jet.util.EngineErrorListener;

/**
 * This class takes charges of exporting report into ps output format file.
 */
@SuppressWarnings("unchecked")
public class PSTransfer extends JReportViewer implements DoingObject, Exporter {
	public static final String EXP = ".ps";

	private String outputPath;

	/**
	 * Copied from PSParameter; when set, the printable area starts at offset 0 instead of the
	 * pages' smallest offsets.
	 */
	boolean noMargin;

	Rectangle pageSize;

	PSPrinter printer;

	private OutputStream outputStream;
	/**
	 * True after setFileName, false after setOutputStream; publish uses it to choose between a
	 * File and the stream.
	 */
	private boolean append;

	/**
	 * Applied to both communicators during publish and used for every unit-to-pixel conversion
	 * there.
	 */
	private int printResolution = 60;

	/**
	 * Pixel sizes are divided by this to give the PSPrinter page size, the inverse of converting
	 * units at a resolution of the same value 60.
	 */
	private double pageScale = 60.0;

	private EngineErrorListener[] listeners;

	/**
	 * Only the margin flag is read from param, so param must be non-null.
	 */
	public PSTransfer(Communicator comm, PSParameter param) {
		super(comm);

		noMargin = param.isNoMargin();
	}

	private void setFileName(String fileName) throws ExpException {
		// The parent directory must exist and be a directory, otherwise error 406003 is thrown and
		// no state changes.
		File parent = new File(fileName).getAbsoluteFile().getParentFile();
		if (!parent.exists() || parent.isFile()) {
			if (JRLog.isError(2)) {
				JRLog.error(2, 4406004, fileName);
			}
			throw new ExpException(406003);
		} else {
			outputStream = null;
			append = true;
			// The check is case-sensitive: "out" becomes "out.ps" and "a.PS" becomes "a.PS.ps".
			if (!fileName.endsWith(EXP))
				fileName += EXP;
			outputPath = fileName;
		}

		return;
	}

	private void setOutputStream(OutputStream os) throws ExpException {
		if (os == null) {
			throw new ExpException(406004);
		}
		append = false;
		outputStream = os;
		// With no path set, publish and exportToStream results carry null instead of a file name.
		outputPath = null;
	}

	public Graphics getGraphics() {
		return super.getGraphics();
	}

	public String publish() throws IOException, JRStopEngineException {

		long startTime = System.currentTimeMillis();
		boolean isJRLog = JRLog.isTrace(4);
		if (isJRLog) {
			JRLog.indent("Export to ps");
			JRLog.trace(4, 4402801, new Timestamp(startTime));
		}

		setIsForPS(true);

		int origin = mainComm.getResolution();
		mainComm.setResolution(printResolution);
		res = printResolution;
		// Called before the data stream and page rectangles are read from the main communicator.
		mainComm.waitFinished();
		add((Component) viewerClient);

		if (append) {
			printer = new PSPrinter(new File(outputPath), noMargin);
		} else {
			printer = new PSPrinter(outputStream, noMargin);
		}

		dataStream = (DataStream) mainComm.getDataStream(0);

		// Entry 0 is built from page areas and sizes the page; entry 1 is built from printable
		// areas and places the viewer client.
		Rectangle[] rect = getPageRectangles(mainComm);
		pageSize = rect[0];
		pageSize.width = Unit.convertUnitToPixel(pageSize.width,
				printResolution);
		pageSize.height = Unit.convertUnitToPixel(pageSize.height,
				printResolution);

		setBounds(0, 0, pageSize.width, pageSize.height);
		int width1 = pageSize.width;
		int height1 = pageSize.height;

		// The page size is set before getPrintJob, whose graphics is used for every page after the
		// first.
		printer.setPageSize(width1 / pageScale, height1 / pageScale);

		PrintJob tempPrintJob = printer.getPrintJob();
		printer.setClip(0, 0, pageSize.width, pageSize.height);

		Rectangle innerRect = rect[1];

		if (noMargin) {
			innerRect.x = Unit.convertUnitToPixel(0, printResolution);
			innerRect.y = Unit.convertUnitToPixel(0, printResolution);
		} else {
			innerRect.x = Unit.convertUnitToPixel(innerRect.x, printResolution);
			innerRect.y = Unit.convertUnitToPixel(innerRect.y, printResolution);
		}

		innerRect.width = Unit.convertUnitToPixel(innerRect.width,
				printResolution);
		innerRect.height = Unit.convertUnitToPixel(innerRect.height,
				printResolution);

		// Page content is drawn at this inner offset, so margins come from the printable area
		// unless noMargin is set.
		viewerClient.setBounds(innerRect);

		for (int i = 1; i <= this.getTotalPageNumber(); i++) {
			// gotoPage runs with doSaveUndoRedoInfo false; the flag is set back to true straight
			// after.
			doSaveUndoRedoInfo = false;
			gotoPage(i, false);
			doSaveUndoRedoInfo = true;

			// Resolution
			int oldResolution = curComm.getResolution();
			curComm.setResolution(printResolution);

			// Children
			addChild();

			String awtToolkit = System.getProperty("awt.toolkit");
			if (awtToolkit != null) {
				if ("com.eteks.awt.PJAToolkit".equals(awtToolkit)) {
					// Under this toolkit the descendants of viewerClient are scanned and the last
					// JReportChartPlatform found is kept in chartPlatform.
					Vector list = this.getDescendants(viewerClient);

					Object clientChart = null;
					JReportChartPlatform chartPlatform = new JReportChartPlatform();
					for (int k = 0; k < list.size(); k++) {
						Object obj = list.elementAt(k);
						if (obj instanceof JReportChartPlatform) {// Chart
							chartPlatform = (JReportChartPlatform) obj;
						}
					}
				}
			}

			try {
				paint(printer);
			} finally {
				// The finally block closes the page even if paint throws; only the last page uses
				// disposeEndPage.
				if (i < this.getTotalPageNumber()) {
					printer.dispose();
				} else if (i == this.getTotalPageNumber()) {
					printer.disposeEndPage();
				}
			}
			// A fresh graphics from the same print job becomes the printer for the next page.
			printer = (PSPrinter) tempPrintJob.getGraphics();

			curComm.setResolution(oldResolution);
			// Children added for this page are removed so they do not carry over into the next.
			viewerClient.removeAll();
		}

		tempPrintJob.end();

		mainComm.setResolution(origin);

		if (isJRLog) {
			long endTime = System.currentTimeMillis();
			JRLog.trace(4, 4402802, new Timestamp(endTime));
			JRLog.deIndent("Export to ps");
		}

		if (JRLog.isAd()) {
			JRLog.print("Successed produce postscript");
		}
		return outputPath;
	}

	public Component getContent() {
		return this;
	}

	public void doing() throws Exception {
		publishBackground();
	}

	@Override
	public void cancel() {

	}

	/**
	 * Reports the component as showing regardless of whether it sits in a visible window.
	 */
	public boolean isShowing() {
		return true;
	}

	public String publishBackground() throws IOException, JRStopEngineException {

		// addNotify creates the peer and the font is set before publish, which needs both.
		this.addNotify();
		setFont(new Font("Default", 0, 12));
		publish();
		return outputPath;

	}

	/**
	 * Collects all descendants of the container.
	 */
	private Vector getDescendants(TContainer container) {
		// Returns the descendants in depth-first order with each parent before its children; a
		// null child list gives an empty result.
		Vector list = new Vector();
		Vector v = container.getChildren();

		if (v != null) {
			for (int i = 0; i < v.size(); i++) {
				Object obj = v.elementAt(i);
				this.addChild(list, obj);
			}
		} else
			return list;

		return list;
	}

	/**
	 * Adds the object and, recursively, its children to the list.
	 */
	private void addChild(Vector list, Object obj) {
		// The object is added before its children, which keeps parents ahead of their descendants.
		list.addElement(obj);
		if (obj instanceof TContainer) {
			Vector v = ((TContainer) obj).getChildren();
			if (v != null) {
				for (int i = 0; i < v.size(); i++) {
					Object o = v.elementAt(i);
					addChild(list, o);
				}
			} else
				return;
		}
	}

	public List exportToFile(String filePath) throws ExpException, JRStopEngineException {
		List v = new ArrayList(1);
		// The destination is set before publishing, so an invalid directory fails early with
		// ExpException.
		setFileName(filePath);
		try {
			v.add(publishBackground());
		} catch (IOException ex) {
			handleExportError(ex, filePath, true);
		}
		return v;
	}

	public void exportToStream(OutputStream os) throws ExpException, JRStopEngineException {
		setOutputStream(os);
		try {
			publishBackground();
		} catch (IOException ex) {
			handleExportError(ex, null, false);
		}
	}

	/**
	 * This method is used to calculate physical dimension (width&height) of
	 * report.
	 * 
	 */
	private Rectangle[] getPageRectangles(Communicator comm) {
		// Widths and heights are the largest seen and x and y the smallest seen, each chosen
		// independently across pages. For page areas (10,20,800,600) and (5,30,700,650) the result
		// is (5,20,800,650). With no pages, x and y stay at Integer.MAX_VALUE and the sizes stay
		// 0.
		Rectangle result[] = new Rectangle[2];

		int width = 0, width1 = 0;
		int cX = Integer.MAX_VALUE, cX1 = Integer.MAX_VALUE;
		int cY = Integer.MAX_VALUE, cY1 = Integer.MAX_VALUE;
		int height = 0, height1 = 0;
		Rectangle rect = null;

		DSPage tempDsp;
		CommEnumeration commEnu = new CommEnumeration(comm);
		while (commEnu.hasMoreElements()) {

			tempDsp = (DSPage) commEnu.nextElement();

			rect = tempDsp.getPageArea();
			if (rect.width > width) {
				width = rect.width;
			}
			if (rect.height > height) {
				height = rect.height;
			}
			if (rect.x < cX)
				cX = rect.x;
			if (rect.y < cY)
				cY = rect.y;

			rect = tempDsp.getPrintableArea();
			if (rect.width > width1) {
				width1 = rect.width;
			}
			if (rect.height > height1) {
				height1 = rect.height;
			}
			if (rect.x < cX1)
				cX1 = rect.x;
			if (rect.y < cY1)
				cY1 = rect.y;

		}

		result[0] = new Rectangle(cX, cY, width, height);
		result[1] = new Rectangle(cX1, cY1, width1, height1);

		return result;

	}

	private void handleExportError(IOException ex, String filePath,
			boolean toFile) throws ExpException {

		// Stream failures always map to 406009; file failures are split by exception type, and
		// every branch throws.
		if (!toFile) {
			throw new ExpException(406009, ex);
		}

		if (ex instanceof FileNotFoundException) {
			throw new ExpException(406005,
					new Object[] { filePath }, ex);
		} else if (ex instanceof FileLockInterruptionException) {
			throw new ExpException(406006,
					new Object[] { filePath }, ex);
		} else if (ex instanceof InterruptedIOException) {
			throw new ExpException(406007, ex);
		} else {
			throw new ExpException(406008, ex);
		}
	}

	public void setListeners(EngineErrorListener[] object) {
		this.listeners = object;

	}
}
