/*
 * Renders report pages into RGB images through a viewer, for use as fax pages. The constructor
 * blocks until the report is finished and records its page count. Each getImage call switches the
 * report to this exporter's resolution, builds a new viewer, paints the requested page onto a
 * white image and restores the old resolution.
 */
package jet.report.fax;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import jet.JRStopEngineException;
import jet.datastream.Communicator;
import jet.datastream.DSPage;
import jet.thinviewer.JReportViewer;

public class ExportToImage implements JRImageProducer
{
	private Communicator communicator;
	private int pageCount = -1;
	/**
	 * Placeholder size only. renderPage replaces both values with the pixel size of each page it
	 * renders.
	 */
	private int pageWidth = 1728;
	private int pageHeight = 2387;
	private int resolution = 72;     // default resolution: 72
	int savedResolution;
	private JReportViewer viewer = null;

	public ExportToImage(Communicator communicator){
		init(communicator);
	}

	private void init(Communicator communicator){
		this.communicator = communicator;
		// Waits for report generation to finish, so the page count read next is complete.
		communicator.waitFinished();
		pageCount = communicator.getNumberOfPages();
	}

	private Image renderPage(int number){
		// The report's own resolution is saved here and put back after painting, so rendering at
		// this exporter's DPI does not leave the report changed.
		savedResolution = communicator.getResolution();
		communicator.setResolution(resolution);
		viewer  = new JReportViewer(communicator);
		viewer.setUsingThread(false);
		// The count is refreshed from each new viewer, so getPageNumber reflects the last render.
		pageCount = viewer.getTotalPageNumber();

		Image image = null;
		DSPage page;
		try{
			// Page indices are 0-based here but 1-based for the report, hence number + 1. A stop
			// exception returns null instead of an image.
			page = communicator.getPage(number+1);
		}catch(JRStopEngineException se){
			return null;
		}

		Rectangle area = page.getPageArea();
		// The page area is converted to pixels at the current DPI, so raising setDPI enlarges the
		// image.
		pageWidth = Unit.convertUnitToPixel(area.width, resolution);
		pageHeight = Unit.convertUnitToPixel(area.height, resolution);

		image = new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();

		if (g instanceof Graphics2D){
			Graphics2D g2 = (Graphics2D)g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g = g2;
		}
		g.setColor(Color.white);
		g.fillRect(0, 0, pageWidth, pageHeight);
		g.clipRect(0, 0, pageWidth, pageHeight);

		try{
			viewer.gotoPage(number+1);
		}catch(JRStopEngineException se){
			return null;
		}

		viewer.paint(g);
		communicator.setResolution(savedResolution);
		g.dispose();
		
		return image;
	}

	public int getPageNumber(){
		return pageCount;
	}

	public Image getImage(int number){
		return renderPage(number);
	}

	/**
	 * Frees the viewer kept from the most recent render. The next getImage call creates a new one.
	 */
	public void clear(){
		if (viewer != null){
			viewer.clearMem();
			viewer = null;
		}
	}

	/**
	 * Affects only pages rendered after this call.
	 */
	public void setDPI(int resolution){
		this.resolution = resolution;
	}

}
