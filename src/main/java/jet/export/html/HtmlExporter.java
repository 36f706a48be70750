package jet.export.html;

import com.mirevo.util.JRLog;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import jet.JRStopEngineException;
import jet.JResource;
import jet.bean.HtmlParameter;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSPage;
import jet.datastream.DataStream;
import jet.export.AbstractExporter;
import jet.export.ExpException;
import jet.export.util.ExpRect;
import jet.export.util.ExportCache;
import jet.export.util.ExportUtil;
import jet.export.util.ImageEngine;
import jet.util.MessageDigestMaker;
import java.io.Writer;
import java.util.Vector;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSTOC;
import jet.datastream.DSTable;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.TOCNode;
import jet.export.util.ExpLineStyle;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import jet.connect.DbBinary;
import jet.datastream.DSBarcode;
import jet.datastream.DSBody;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSColumn;
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;
import jet.datastream.DSGroup;
import jet.datastream.DSMap;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSPicture;
import jet.datastream.DSReference;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTabular;
import jet.datastream.DSTabularCell;
import jet.datastream.DSTextBox;
import jet.datastream.DSTextObj;
import jet.datastream.JRVisiableResult;
import jet.export.util.CCUtil;
import jet.export.util.DSShapeRegion;
import jet.thinviewer.JReportBarcode;
import jet.util.BitmapReader;
import jet.util.PictureFileFormatDetector;
import jet.Env;
import jet.datastream.DSArea;
import jet.datastream.render.Render;
import jet.datastream.render.RenderHidden;
import jet.export.util.ExpLine;
import jet.thinviewer.JReportMap;
import chart.data.ChartDataSetModel;
import com.mirevo.util.loader.DynamicClassManager;
import java.awt.Component;
import jet.datastream.CTGridInfo;
import jet.udo.HtmlGeneratable;
import jet.udo.JRObjectRender;
import jet.udos.JHyperLinkRslt;
import guitools.PainterConstants;
import java.awt.Dimension;
import java.io.UnsupportedEncodingException;
import jet.datastream.DSCTField;
import jet.datastream.DSContainer;
import jet.datastream.render.RenderRank;
import jet.datastream.render.RenderText;
import jet.util.Propertiable;
import guitools.toolkit.Unit;
import java.awt.Font;
import jet.naming.PropertyNameConstant;
import jet.util.FontSets;
import jet.datastream.CommNode;
import jet.datastream.DSDBField;
import jet.util.CharBinaryFormat;
import jet.util.TreeIterater;

public class HtmlExporter extends AbstractExporter
{

	/**
	 * A counter handed to the drill page exporter and read back after each drill page, so it
	 * carries on across pages.
	 */
	int classCounter = 0;
	HashMap templateClassNames = new HashMap();

	private int convertUnitToPixel = 1;
	
	/**
	 * Holds the communicator resolution from before init overrides it; clear() puts it back.
	 */
	private int savedResolution;

/**
 * Holds a drill-down page reachable from the current page, with its link, page number and anchor
 * label.
 */
class DrillDownPage {
        DSPage page; // drill down page
        String href; // Href link.
        int pageNum;
        String label; // Anchor name of the object within this page.

        DrillDownPage(DSPage page, String href, int pageNum, String label) {
            this.page = page;
            this.href = href;
            this.pageNum = pageNum;
            this.label = label;
        }
    }

	private CommEnumeration pageEnumeration;

	int navigatorBarHeight = HtmlConstant.NavigatorBarHeight;

	private final int defaultScale = 1;
	private final int BLACK = -1;

	/**
	 * a StringBuffer for
	 * saving the stylesheet definitions.
	 */
	protected StringBuffer _cssBuffer;
	/**
	 * a List for
	 * saving the sequences of the result html file names.
	 */
	protected List _rstFileList = new ArrayList();

	protected String _filename;
	protected String _exportFileNameHeader;

	protected String _exportPath;

	protected List _idToStyleTable = new ArrayList();

	protected Map _styleTable = new HashMap();

	protected Map _imgPool = new HashMap();

	protected HtmlParameter _params;

	private int exportResolution = 0xffffffff;
	/**
	 * Output charset; it stays "UTF-8" until init copies the communicator encoding into it.
	 */
	private String charsetName = "UTF-8";
	/**
	 * Non-null only in stream mode, where init skips deriving the export path from _filename.
	 */
	private OutputStream streamOut;
	private MessageDigestMaker digestMaker = new MessageDigestMaker();

	private int lastGroupLevel = 0;
	/**
	 * Drill Down Page list of current page.
	 */
	protected List _drillDownPagesOfCurrentPage = new ArrayList();
	/**
	 * the total count of the current processing pages.
	 */
	protected int _currentProcessPageCount = 0;

	protected int _pageNum = 0;

	protected Map pageNumToPipeIndexMap = new HashMap();

	int indentLevel = 0;
	HtmlDrillPageExporter drillPageExporter = null;
	HashMap imageDigests = new HashMap();
	private String fullGroupName = "";
	File tmpFile;
	BufferedWriter writer;
	ImageEngine imageEngine;
	ExportCache exportCache;
	String firstButtonText = JResource.getMessage("HTML_FIRST");
	String prevButtonText = JResource.getMessage("HTML_PREV");
	String nextButtonText = JResource.getMessage("HTML_NEXT");
	String lastButtonText = JResource.getMessage("HTML_LAST");
	String backLabel = JResource.getMessage("HTML_BACK");
	String skipLinkText = JResource.getMessage("HTML_SKIP");
	String refreshLabel = JResource.getMessage("HTML_REFRESH");
	String pageNumberMessage = JResource.getMessage("HTML_PAGENUMBERMSG");
	String reportFrameTitle = JResource.getMessage("HTML_ReportFrameTitleHead");
	String tocFrameTitle = JResource.getMessage("HTML_TocFrameTitle");
	boolean createChartDataSetModel = false;

	Map drillGroupValues = new HashMap();

    public HtmlExporter(Communicator commu,HtmlParameter rptParams)
    {
		_commu = commu;
		_params = rptParams;
	}

	/*
	 * Does nothing.
	 */
	public void exportToStream(OutputStream out)
	{
		
	}


	public List exportHtmlBodyToStream(OutputStream out,
			OutputStream cssStream, String exportPath) throws ExpException,
			IOException, JRStopEngineException
	{
		JRLog.indent("HTML Exporter");
		if (JRLog.isTrace(4))
			JRLog.trace(4, 4400001, "Export html body and CSS to streams");

		// Must be set before init, because init uses a null streamOut to mean file mode.
		streamOut = out;
		_exportPath = exportPath;
		_cssBuffer = getNavigatorCss();
		// Stream mode always gives one body with no drill files and no embedded CSS, whatever the
		// caller passed.
		_params.setDhtml(false);
		_params.setIsExportToMultiFiles(false);
		_params.setIsIncludeDrillDownFile(false);
		_params.setUseExtenalCSSValue(true);

		init(true);

		writer = new BufferedWriter(new OutputStreamWriter(out));
		JRLog.indent("build html file.");
		if (JRLog.isTrace(4))
		{
			JRLog.trace(4, 4400011);
		}
		JRLog.indent("building status:");
		try
		{
			int top = 0;
			pageEnumeration = new CommEnumeration(_commu);
			while (pageEnumeration.hasMoreElements())
			{
				ExportUtil.checkStop(_commu);

				DSPage page = (DSPage) pageEnumeration.nextElement();
				_currentProcessPageCount++;
				// Skipped pages still raise the count, so the count stays the page's position in
				// the enumeration.
				if (!isPageExported(_currentProcessPageCount))
					continue;

				if (page == null)
				{
					if (JRLog.isTrace(4))
						JRLog.trace(4, 4400103, new Integer(
								_currentProcessPageCount));
					continue;
				}

				// top carries each page's vertical offset into the next, so pages stack in the one
				// body.
				top = exportPage(page, top);
			}
		} catch (IOException e)
		{
			treatIOException(e, _filename, true);
		} catch (Exception e)
		{
			// A stop or any other failure is logged and passed on, so no partial body is
			// flushed and returned as a result.
			if (JRLog.isError(1))
			{
				JRLog.error(1, 131087, e);
			}
			throw e;
		} finally
		{
			// Only reached after init succeeded, which clear() relies on, since imageEngine and exportCache are
			// created at the end of init.
			clear();
		}
		writer.flush();
		if (cssStream != null)
		{
			// getBytes() here and the writer on out both use the platform default charset, not the
			// communicator encoding.
			cssStream.write(_cssBuffer.toString().getBytes());
		}
		JRLog.deIndent("building status:");

		if (JRLog.isTrace(4))
		{
			JRLog.indent("Result info:");
			JRLog.trace(4, 4400003, new Integer(_rstFileList.size()));
			JRLog.trace(4, 4400002, _rstFileList);
			JRLog.deIndent("Result info:");
			JRLog.trace(4, 4400004);
		}

		JRLog.deIndent("HTML Exporter");
		return _rstFileList;
	}

	public List exportToFile(String filename) throws ExpException,
			JRStopEngineException
	{
		JRLog.indent("HTML Exporter");
		if (JRLog.isTrace(4))
		{
			JRLog.trace(4, 4400001, "Export to files");
		}

		_filename = filename;

		init(true);
		if (_params.isIncludeDrillDownFile())
		{
			// Must run after init, which replaces _cssBuffer. The drill exporter gets the same
			// result list, image pool and style tables, so its files and styles join this export.
			createDrillPageExporter();
		}

		JRLog.indent("build html file.");
		if (JRLog.isTrace(4))
		{
			JRLog.trace(4, 4400011);
		}
		JRLog.indent("building status:");
		try
		{
			exportReport();
		} catch (IOException e)
		{
			treatIOException(e, _filename, true);
		} catch (Exception e)
		{
			if (JRLog.isError(1))
			{
				JRLog.error(1, 131087, e);
			}
			throw e;
		} finally
		{
			clear();
		}

		JRLog.deIndent("building status:");
		if (JRLog.isTrace(4))
			JRLog.trace(4, 4400012);
		JRLog.deIndent("build html file.");

		if (JRLog.isTrace(4))
		{
			JRLog.indent("Result info:");
			JRLog.trace(4, 4400003, new Integer(_rstFileList.size()));
			JRLog.trace(4, 4400002, _rstFileList);
			JRLog.deIndent("Result info:");
			JRLog.trace(4, 4400004);
		}
		JRLog.deIndent("HTML Exporter");

		return _rstFileList;
	}

	private void createDrillPageExporter() throws ExpException
	{
		drillPageExporter = new HtmlDrillPageExporter(_commu, _params,
				_filename);
		drillPageExporter._rstFileList = _rstFileList;
		drillPageExporter._imgPool = _imgPool;
		drillPageExporter._cssBuffer = _cssBuffer;
		drillPageExporter._styleTable = _styleTable;
		drillPageExporter.templateClassNames = templateClassNames;
		drillPageExporter._idToStyleTable = _idToStyleTable;
	}

	private void clear()
	{
		// Restores the resolution saved in init, undoing the override for later users of the
		// communicator.
		_commu.setResolution(savedResolution);
			imageEngine.clear();

		exportCache.clear();
	}

	protected void init(boolean waitCommu) throws ExpException
	{
		JRLog.indent("Init parameters");
		if (JRLog.isTrace(4))
		{
			JRLog.trace(4, 4400101);
		}

		if (waitCommu)
		{
			waitCommunicator();
		}

		if (_params == null)
		{
			if (JRLog.isError(2))
			{
				JRLog.error(2, 2400023);
			}
			throw new ExpException(131083);
		}

		if (streamOut == null)
		{
			// File mode: for "/out/report.html", the export path becomes "/out".
			checkFilePathExist(_filename);
			File file = new File(_filename);
			_exportPath = file.getParent();
			_exportFileNameHeader = HtmlUtil.getHtmlFileNameHeader(file);
		}

		savedResolution = _commu.getResolution();
		// A parameter resolution of zero or less falls back to the communicator's own resolution.
		exportResolution = _params.getResolution();
		if (exportResolution <= 0)
		{
			exportResolution = _commu.getResolution();
		}
		_commu.setResolution(exportResolution);

		charsetName = _commu.getEncoding();
		// "utf8" in any case is turned into "UTF-8" before it is used as a charset name.
		if (charsetName.equalsIgnoreCase("utf8"))
		{
			charsetName = "UTF-8";
		}

		_cssBuffer = getNavigatorCss();

		Properties nlsProperties = _params.getNLSProperties();
		if (nlsProperties != null)
			applyNlsProperties(nlsProperties);

		if (!_params.hasHyperlink() && !_params.hasPageNumber())
		{
			// With neither hyperlinks nor page numbers there is no navigator bar, so pages are not
			// shifted down.
			navigatorBarHeight = 0;
		}

		JRLog.indent("Parameters list");
		if (JRLog.isTrace(5))
		{
			JRLog.trace(5, 5400001, _commu);
			JRLog.trace(5, 5400002, new Integer(_params.getResolution()));
			JRLog.trace(5, 5400026, new Integer(exportResolution));
			JRLog.trace(5, 5400005, new Boolean(_params.IsExportToMultiFiles()));
			JRLog.trace(5, 5400006, new Boolean(_params.hasHyperlink()));
			JRLog.trace(5, 5400007, new Boolean(_params.hasPageNumber()));
			JRLog.trace(5, 5400008, new Boolean(_params.isEmbededCSS()));
			JRLog.trace(5, 5400009, new Boolean(_params.isDhtml()));
			JRLog.trace(5, 5400010, new Boolean(_params.isNoMargin()));
			JRLog.trace(5, 5400011, new Boolean(_params.isExportAppletChart()));
			JRLog.trace(5, 5400012,
					new Boolean(_params.isIncludeDrillDownFile()));
			JRLog.trace(5, 5400013, new Boolean(_params.isForHtmlMail()));
			JRLog.trace(5, 5400018, new Integer(_params.getExportImageType()));
			JRLog.trace(5, 5400019, charsetName);
			JRLog.trace(5, 5400014, _filename);
			JRLog.trace(5, 5400015, _exportPath);
			JRLog.trace(5, 5400016, _exportFileNameHeader);
			JRLog.trace(5, 5400017, new Boolean(_params.isUseExtenalCSSValue()));
			JRLog.trace(5, 5400020, new Integer(_params.getOverflowType()));
			JRLog.trace(5, 5400021, _params.getURI());
			JRLog.trace(5, 5400022, _params.getUrl());
			JRLog.trace(5, 5400023, _params.getLastPageURL());
			JRLog.trace(5, 5400024, new Boolean(_params.isUseHtmlTable()));
			JRLog.trace(5, 5400025, new Boolean(_params.isUseScope()));
			JRLog.trace(5, 5400027, _params.getTitle());
			JRLog.trace(5, 5400028, new Integer(_params.getBrowserType()));
			JRLog.trace(5, 5400029, new Boolean(_params.isAbsoluteFontSize()));
			JRLog.trace(5, 5400030, "nls properties=" + nlsProperties);
			JRLog.trace(5, 5400030, "isSect508Html="
					+ _params.isSect508Html());
		}
		JRLog.deIndent("Parameters list");
		if (JRLog.isTrace(4))
		{
			JRLog.trace(4, 4400102);
		}
		JRLog.deIndent("Init parameters");

		// Caches are rebuilt on each init, and the image engine uses the same resolution as the
		// communicator.
		exportCache = new ExportCache();
		imageEngine = new ImageEngine();
		imageEngine.setResolusion(exportResolution);
	}

	/**
	 * Only keys present in prop override a label; absent keys keep the JResource text.
	 */
	void applyNlsProperties(Properties prop)
	{
		String value = (String) prop.get("4000101");
		if (value != null)
			firstButtonText = value;
		value = (String) prop.get("4000102");
		if (value != null)
			prevButtonText = value;
		value = (String) prop.get("4000103");
		if (value != null)
			nextButtonText = value;
		value = (String) prop.get("4000104");
		if (value != null)
			lastButtonText = value;
		value = (String) prop.get("4000105");
		if (value != null)
			backLabel = value;
		value = (String) prop.get("4000106");
		if (value != null)
			refreshLabel = value;
		value = (String) prop.get("4000107");
		if (value != null)
			pageNumberMessage = value;
	}

	private void exportReport() throws IOException, ExpException,
			JRStopEngineException
	{
		int top = 0;

		// Page bodies are buffered in this temp file so the head, with the CSS gathered while
		// rendering, can be written first.
		tmpFile = new File(getFilenameHead(0) + ".tmp");

		writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(tmpFile), charsetName));

		if (_params.isDhtml())
		{
			writeTocPage();
		}

		pageEnumeration = new CommEnumeration(_commu);
		while (pageEnumeration.hasMoreElements())
		{
			DSPage page = (DSPage) pageEnumeration.nextElement();
			_currentProcessPageCount++;
			if (!isPageExported(_currentProcessPageCount))
				continue;
			if (page == null)
			{
				if (JRLog.isTrace(4))
					JRLog.trace(4, 4400103, new Integer(
							_currentProcessPageCount));
				continue;
			}
			ExportUtil.checkStop(_commu);

			top = exportPage(page, top);
			if (_params.IsExportToMultiFiles())
			{
				// In multi-file mode each page gets its own file before its drill pages are
				// exported.
				writeHtmlFile(true, _currentProcessPageCount);
			}
			exportDrillPages();
		}
		if (!_params.IsExportToMultiFiles())
		{
			// Single-file mode writes every page once, named after the last page count reached.
			writeHtmlFile(false, _currentProcessPageCount);
		}

		if (_params.IsExportToMultiFiles() && !_params.isEmbededCSS())
		{
			writeCssFile();
		}
		writer.close();
		tmpFile.delete();
	}

	protected String writeHtmlFile(boolean isMultiPage, int pageno)
			throws IOException
	{
		String file = getFileName(pageno);
		String cssFileName =  _exportFileNameHeader + ".css";
		String title = getTitle(pageno);
		// An external CSS file is linked only for multi-file exports without embedded CSS;
		// otherwise the CSS buffer is inlined.
		if (isMultiPage && !_params.isEmbededCSS())
			writeHtmlFile(file, cssFileName, null, title);
		else
			writeHtmlFile(file, null, _cssBuffer, title);

		// With embedded CSS, styles are reset after each file, so every file carries only its own
		// styles.
		if (_params.isEmbededCSS())
		{
			_cssBuffer = getNavigatorCss();
			_styleTable = new HashMap();
			_idToStyleTable = new ArrayList();
		}

		return getPageFileName(pageno);
	}

	protected void writeHtmlFile(String file, String cssFileName,
			StringBuffer headerBuffer, String title) throws IOException
	{
		// Closing flushes the buffered body into the temp file before it is copied.
		writer.close();
		BufferedOutputStream out = openOutput(file);

		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				tmpFile));
		out
				.write(buildHtmlHead(title,
						charsetName, cssFileName, headerBuffer)
						.toString().getBytes(charsetName));
		out.flush();
		HtmlUtil.copySrc2Dex(in, out);
		out.write("\n</body>\n</html>".getBytes(charsetName));
		out.close();
		in.close();
		// Reopening truncates the temp file, so the next file starts with an empty body.
		writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(tmpFile), charsetName));
	}

	private BufferedOutputStream openOutput(String file) throws IOException
	{
		// Every output file is recorded in the result list before it is opened.
		_rstFileList.add(file);
		return new BufferedOutputStream(new FileOutputStream(file));
	}

	StringBuffer buildHtmlHead(String title, String charset,
			String cssFileName, StringBuffer cssBuffer)
	{
		StringBuffer headPart = new StringBuffer(256);
		headPart.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		headPart.append("\n<html>\n<head>");

		// Extra head content goes before the title and the stylesheet.
		headPart.append(buildHeadMeta());

		headPart.append("\n\t<title>").append(title).append("</title>");
		if (cssFileName != null)
		{
			headPart
					.append("\n\t<link rel=stylesheet type=\"text/css\" href=\"")
					.append(cssFileName).append("\" />");
		}
		if (cssBuffer != null)
		{
			headPart.append("\n<style type=\"text/css\">\n<!--\n");
			headPart.append(cssBuffer);
			headPart.append("-->\n</style>");
		}
		headPart.append("\n</head>\n<body>");

		return headPart;
	}

	protected int exportPage(DSPage page, int top) throws IOException,
			JRStopEngineException
	{
		// The count is taken before the page content is written and is later compared with the
		// physical page total.
		_pageNum = page.getPageNum();
		int oldCount = _currentProcessPageCount;

		Rectangle pageArea = page.getPageArea();
		Rectangle rect = new Rectangle(convertUnitToPixel((int) pageArea.getX()),
				convertUnitToPixel((int) pageArea.getY()), convertUnitToPixel((int) pageArea
						.getWidth()), convertUnitToPixel((int) pageArea.getHeight()));

		int browserWidth = (int) rect.getWidth();
		int browserHeight = (int) rect.getHeight();

		indentLevel = 0;

		writePageFrameStart(top, browserWidth, browserHeight);

		drawPage(page);

		// In single-file mode a page advances top by its height plus two bar heights. With a 30 px
		// bar and a 1000 px page, the next page starts 1060 px lower.
		top += navigatorBarHeight;
		Rectangle info = getPageBounds(page);
		int id = (int) info.getX();

		// The fourth argument is the browser width; it is used as the width of the bottom
		// navigator.
		writePageFrameEnd(id, oldCount, (int) rect.getX(), browserWidth,
				browserHeight);
		int height = browserHeight + navigatorBarHeight;

		if (_params.isDhtml() || createChartDataSetModel)
			writeTocAnchors(_currentProcessPageCount, top);

		if (!_params.IsExportToMultiFiles())
		{
			top += height;
		} else
		{
			// Each file in multi-file mode starts at top 0.
			top = 0;
		}

		logPageProgress(_currentProcessPageCount);
		// Image digests are kept per page, so they do not leak into the next page.
		imageDigests.clear();

		return top;
	}

	protected void exportDrillPages() throws ExpException, IOException,
			JRStopEngineException
	{
		int size = _drillDownPagesOfCurrentPage.size();
		for (int i = 0; i < size; i++)
		{
			ExportUtil.checkStop(_commu);
			// The counter goes to the drill exporter and comes back, so numbering carries on
			// across drill pages.
			drillPageExporter.classCounter = classCounter;
			exportDrillPage(i);
			classCounter = drillPageExporter.classCounter;

		}
		// Emptied so drill pages are exported only once, with the page that found them.
		_drillDownPagesOfCurrentPage.clear();
	}

	protected void exportDrillPage(int index) throws ExpException, IOException,
			JRStopEngineException
	{
		drillPageExporter.exportDrillPage(
				(DrillDownPage) _drillDownPagesOfCurrentPage.get(index),
				_pageNum);
	}

	private void writePageFrameStart(int top, int pixelWidth,
			int pixelHeight) throws IOException
	{
		indent();
		write("<div style=\"position:absolute;margin:0 20px;"
				+ "overflow:visible;width:100%; top:" + top + "px; \">");
		// The top navigator sits at 0 inside the page div, and the page frame starts one bar
		// height below it.
		drawPageNavigator(pixelWidth, _currentProcessPageCount, 0);
		ExpRect rect = new ExpRect(0, navigatorBarHeight,
				pixelWidth, pixelHeight);
		rect.setBgColor(_commu.getHeaderInfo(0).background);

		writeIndentLine();
		writeDivStart("pageFrame", rect,
				"position:absolute;", null, null);
		String pageId = "mainContent" + _currentProcessPageCount;
		if (_params.isSect508Html())
		{
			if (_params.hasHyperlink())
			{
				indent();
				// The id matches the "#mainContent" + page number href of the skip link in
				// drawPageNavigator.
				write("<a id=\"" + pageId + "\" name=\"mainContent"
						+ "\" style=\"width:25px;\"></a>");
				unindent();
			}
		}
	}

	private void writePageFrameEnd(int left, int oldCount, int right,
			int _currentProcessPageCount, int pixelHeight)
			throws JRStopEngineException, IOException
	{
		writeIndentLine();
		unindent();
		writeIndentLine();
		drawContainerFooter();
		writeIndentLine();
		write("<br />");
		writeIndentLine();
		// The bottom navigator is drawn on every page in multi-file mode, otherwise only after the
		// last physical page.
		if (_params.IsExportToMultiFiles()
				|| oldCount == _commu.getPhysicalTotalPageNum())
		{
			writeIndentLine();
			drawPageNavigator(_currentProcessPageCount, oldCount, pixelHeight
					+ navigatorBarHeight);
		}

		if (((DataStream) _commu.getDataStream(0)).ie() == 1)
		{
			getHreflangs(right, left);
		}

		unindent();
		writeIndentLine();
		write("</div>");
	}

	protected void drawPageNavigator(int browserWidth, int currentPageNo,
			int top) throws IOException
	{
		int width = browserWidth;
		int height = navigatorBarHeight;
		indent();
		write("<div style=\"position:absolute;" + "width:" + width + "px;"
				+ "top:" + top + "px;" + "height:" + height + "px;" + "\">");
		indent();
		write("<a name=\"" + getPageAnchorName(currentPageNo) + "\"/>");

		if (_params.hasHyperlink())
		{
			writeIndentLine();
			write("<div class=\"" + HtmlConstant.hyperlinkID + " "
					+ "\" style=\"z-index:1;" + "text-align:center;"
					+ "position:absolute;" + "top:0;" + "width:" + width
					+ "px;\"> ");
			indent();
			if (_params.isSect508Html())
			{
				// The skip link jumps past the navigator to the page content and is bound to
				// access key "s".
				write("<a href=\"#mainContent" + currentPageNo
						+ "\" accesskey=\"s\" " + "title=\"" + skipLinkText
						+ "\">" + skipLinkText + "</a>&nbsp;&nbsp;&nbsp;&nbsp;"
						+ "&nbsp;&nbsp;&nbsp;&nbsp;" + "&nbsp;");
			}
			drawNavigatorButton(currentPageNo, "&nbsp;&nbsp;&nbsp;&nbsp;"
					+ "&nbsp;");
			unindent();
			writeIndentLine();
			writeDivEnd();
		}

		// The page number is drawn whether or not hyperlinks are on.
		if (_params.hasPageNumber())
		{
			writeIndentLine();
			drawPageNumber(currentPageNo, width);
		}
		unindent();
		writeIndentLine();
		writeDivEnd();
	}

	Map anchorHrefs = new HashMap();

	HashMap templateStyles = new HashMap();

    
    /**
     * 绘制页码
     * @throws IOException
     */
    protected void drawPageNumber( int pageIndex,int pageWidth) throws IOException {
    
      // The page number box spans pageWidth and sits right-aligned at the top of the page.
      write("<div class=\"pagenum\" style=\"text-align:right;position:absolute;top:0;width:" + pageWidth + "px;\"> ");
        write(getPageNumberMessage(pageIndex,_commu.getPhysicalTotalPageNum()));
        writeDivEnd();
	}


    public String getPageNumberMessage(int pageNumber,int totalPageNumber){
    	
		String pageNumberMessage = this.pageNumberMessage;
		final String PAGE_NUMBER_MSG_PARAM_1 = "@CurrentPageNumber;"; 
		final String PAGE_NUMBER_MSG_PARAM_2 = "@TotalPageNumber;"; 
		// With no message, page 3 of 10 shows as "&nbsp;3&nbsp;of&nbsp;10".
		if(pageNumberMessage == null || pageNumberMessage.equals("")){
			pageNumberMessage = new StringBuffer().append("&nbsp;").append(pageNumber).append("&nbsp;")
					.append("of").append("&nbsp;").append(totalPageNumber).toString();					
		}else{
			
			 // Only the first occurrence of each placeholder is replaced. Example: "Page
			 // @CurrentPageNumber; of @TotalPageNumber;" with 3 and 10 gives "Page 3 of 10".
			 int p1 = pageNumberMessage.indexOf(PAGE_NUMBER_MSG_PARAM_1);
			 if(p1!=-1){
			    StringBuffer b = new StringBuffer();
			  	b.append(pageNumberMessage.substring(0,p1));
			  	b.append(pageNumber);
			  	b.append(pageNumberMessage.substring(
					p1+PAGE_NUMBER_MSG_PARAM_1.length()));
				pageNumberMessage = b.toString();
			 }
			
			 int p2 = pageNumberMessage.indexOf(PAGE_NUMBER_MSG_PARAM_2);
			 if(p2!=-1){
			  	StringBuffer b = new StringBuffer();
					  	b.append(pageNumberMessage.substring(0,p2));
					  	b.append(totalPageNumber);
					  	b.append(pageNumberMessage.substring(
							p2+PAGE_NUMBER_MSG_PARAM_2.length()));
						pageNumberMessage = b.toString();
			
			 }
		 
		 
		}    	
    		
    		return pageNumberMessage;
    }
   
    /**
     * 绘制导航按钮（上一页、下一页、首页、尾页）
     * @throws IOException
     */
    protected void drawNavigatorButton(int pageNumber, String mapName) throws IOException {

        // A one-page report gets no buttons. The first page gets only next and last, the last page
        // only first and prior, and middle pages all four, with mapName written between buttons.
        if(_commu.getPhysicalTotalPageNum() != 1){

	  		// 如果是首页
	        if (pageNumber == 1) {
	        	drawNextButton(pageNumber);
				write(mapName);
				drawLastButton();
	        } else if (pageNumber == _commu.getPhysicalTotalPageNum()) {
				drawFirstButton();
				write(mapName);
				drawPriorButton(pageNumber);
	        } else {
		        drawFirstButton();
				write(mapName);
				drawPriorButton(pageNumber);
				write(mapName);
				drawNextButton(pageNumber);
				write(mapName);
				drawLastButton();
	        }

        }
    }



	/**
	 * 为本页的目录节点写出锚点
	 */
	private void writeTocAnchors(int pageIndex,int offsetTop)throws IOException{
	      DSTOC toc = _commu.getDSTOC();
		  if(toc!=null){
			  TOCNode rootNode = toc.getTOCNode();
			  
			List nodes = this.getTocNodesOfPage(rootNode,pageIndex);
			int size = nodes.size();
			  for(int i=0;i<size;i++){
				TOCNode node = (TOCNode)nodes.get(i);
				int x =convertUnitToPixel(node.getX());
				int y = convertUnitToPixel(node.getY());
				String anchorName = getAnchorName(pageIndex,x,y);
				// Only the div position includes offsetTop. The anchor name keeps the raw y so it
				// matches links from getAnchorLink, which has no offset.
				int tY = y+offsetTop;
				writeIndentLine();
				StringBuffer sb = new StringBuffer();
				sb.append("<div class=\"anchor\"").
					append(" style=\"position:absolute;").
					append("left:").append(x).append("px; top:").append(tY).append("px;").
					append("width:1px;height:1px;").
					append("\"").append(">");
				sb.append("<a name=\"").append(anchorName).append("\"/>");
				sb.append("</div>");
				write(sb.toString());
			  }
		  
		  }
		
	}


/**
 * 产生Map导航页
 * @throws IOException
 */
private void  writeTocPage() throws IOException {

	writeFrameset();
	
	Writer writer = openWriter(getTocFilePath());  

	indentLevel = 0 ;//将其重新置为0
	
	DSTOC toc = _commu.getDSTOC();

	String colorStrings[] = getFontStyles(toc);

    writer.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");	
	writer.write("\n<html>\n<head>" );	      
	writer.write(buildHeadMeta());	
	writer.write("\n<style type=\"text/css\">");
	writer.write("\n\tdiv{position:relative;left:5px;width:100%;}\n");

	writer.write("\n\t.tocNode{" + colorStrings[0] + "}\n");
	writer.write("</style>" ); 

	if(!_params.isSect508Html()){
		writer.write("\n<script type=\"text/javascript\">" );
		writer.write("\n\tfunction fold(obj){" );
		writer.write("\n\t\t if(obj.style.display==\"none\"){" );
		writer.write("\n\t\t obj.style.display=\"block\";" );
		writer.write("\n\t\t }else {" );
		writer.write("\n\t\t obj.style.display=\"none\"" );
		writer.write("\n\t\t }" );
		writer.write("\n\t }" );
		writer.write("\n</script>" );
	}



	writer.write("\n</head>");	

	writer.write("\n<body style=\"margin:0;\" ");

	String bcolor = null;
	if(toc!=null){
		bcolor = HtmlUtil.getColorString(getColorProperty(toc,
				"Background"));
	}
	// bgcolor is written only when a TOC exists and yields a color.
	if (bcolor != null) {
		writer.write("bgcolor=\"#" + bcolor + "\"");//设置背景色
	}
	writer.write(">");
	
	
	String styles[] = {"a","b"};

	writer.write("\n\t<div style=\"" + styles[0] + "\">");
	
	if(toc!=null){
		this.writeTocNodes(toc.getTOCNode(),writer,rootNodeKey,toc);	
	}
	writer.write("\n\t</div>");
	
	writer.write("\n</body>\n</html>");

	// This method closes the writer it obtained, so nothing may write to it afterwards.
	writer.close();
	
}

private String rootNodeKey = "t0";

private void writeTocNodes(TOCNode node,Writer writer,String curKey,DSTOC toc)throws IOException{

	if(node==null){return;}
	
	String displayName = HtmlUtil.HTMLEncode(node.getNodeDisplayValue());
	int page = node.getPage();
	int x = convertUnitToPixel(node.getX());
	int y = convertUnitToPixel(node.getY());
	int count = node.getNodeCount();

	String link = getAnchorLink(page,x,y);

	// Records which generated anchor name each TOC node anchor resolves to.
	anchorHrefs.put(node.getAnchor(),getAnchorName(page,x,y));


	writer.write("\n\t<div class=\"tocNode\"");
	// Only the root takes the TOC font size. Deeper nodes use 1em, which inherits the parent size,
	// so every level shows the root size.
	if(curKey.equalsIgnoreCase(rootNodeKey)){
		int type = this.getIntProperty(toc,"FontSize");
		String size = toFontSizeValue(type);
		writer.write("style=\"font-size:" + size + "\"");
	}else{
		writer.write("style=\"font-size:1em;\"");
	}
	writer.write(">");

	int type = node.getObjType();
	
	
	String objIcon = getObjectImageName(type);

	writer.write("<img src=\""  + objIcon + "\"");

	// Section 508 output has no fold script, so the click handler is left out there too.
	if((count>0) && !_params.isSect508Html()){
		writer.write(" onclick=\"fold(" + curKey + ");return false;\"");
	}

	writer.write(" alt=\"" + displayName + "\" />");
	writer.write("<a href=\"" + link + "\"" + " target=\"content\"" + " title=\"" + displayName + "\">" + displayName + "</a>");

	if(count>0){
		writer.write("<div id=\"" + curKey + "\">");
		for(int i=0;i<count;i++){
			TOCNode child = (TOCNode)node.getNode(i);
			// Keys follow the tree path, e.g. t0, t0_2, t0_2_1, so each is unique. The key is both
			// the child div id and the fold() argument.
			String childKey = curKey + "_" + i;
			writeTocNodes(child,writer,childKey,toc);		
		}
		writer.write("</div>");	
	}
	writer.write("</div>");

}

Map imageNameCache = new HashMap();
/* 按对象类型取图标文件名，首次使用时把图标复制到导出目录 */
private String getObjectImageName(int type)throws IOException{
	// Cached by type, so the icon is copied and added to _rstFileList only on the first lookup of
	// each type.
	String name = (String)imageNameCache.get(new Integer(type));
	if(name==null){
	switch(type){
				case 33:
				name = "subreport13.gif";
				break;
				case 34:
				name = "crosstab13.gif";
				break;
				case 40:
				name = "map_13.gif";
				break;
  				case 44:
				name = "group13.gif";
				break;
				case 45:
				name = "sectionobject13.gif";
				break;
				case 46:
				name = "tabular13.gif";
				break;
				case 47:
				name = "tabularcell13.gif";
				break;
				case 128:
				name = "image13.gif";
				break;
				case 257:
				name = "textfiled13.gif";
				break;
				case 258:
				name = "label.gif";
				break;
				case 260:
				name = "specialfields13.gif";
				break;
				case 265:
				case 266:
				case 16777216:
				name = "label.gif";
				break;
  				case 512:
  				name = "section13.gif";
  				break;
				case 16385:
				case 262179:
				name = "table13.gif";
				break;
				case 262177:
				name = "reportbody13.gif";
				break;
				case 262178:
				name = "detailinfo13.gif";
				break;
				case 262181:
				name = "textbox13.gif";
				break;
				// Unknown types fall back to label.gif and are logged only when trace level 2 is
				// on.
				default:
				name = "label.gif";
				if (JRLog.isTrace(2))
				JRLog.error(2, 2400101, new Integer(type));	
				break;
	}	
	imageNameCache.put(new Integer(type),name);
	
	
	
	String source = "resource/images/" + name;
	String dest = _exportPath + File.separatorChar + name;
	HtmlUtil.copyResource(source,dest);
	_rstFileList.add(dest);
	}
	
	return name;
	
}


private String getAnchorLink(int page,int x,int y){
	String fileName = getPageFileName(page);
	String anchorName = getAnchorName(page,x,y);
	return fileName + "#" + anchorName;

}

/**
 * Example: page 3, x 120, y 45 gives "a3_120x45". Anchors in writeTocAnchors and links in
 * writeTocNodes must build this name from the same converted coordinates for TOC links to land.
 */
private String getAnchorName(int page,int x,int y){
	return "a" + page + "_" + x + "x" + y;
}
    void drawPage(DSPage page) throws IOException , JRStopEngineException {
        ExpRect rect = new ExpRect( getPageBounds(page));
        // A page whose width or height is negative is skipped entirely. Zero sizes are still
        // written.
        if(shouldSkip(rect)){
            return;
        }
        rect.setBgColor((_commu.getHeaderInfo(0)).background);
        indent();
        String ffileName = getCssClassName(page);
        writeDivStart(ffileName, rect, null, null, null);
        List newList = sortElements(page.getChildren());
        writeRows(newList);
			writeIndentLine();          
        drawContainerFooter();
        unindent();
    }
    private boolean shouldSkip(ExpRect rect) {
        if ( rect.getHeight() >= 0 && rect.getWidth() >= 0 ){
            return false;
        }
        return true;
    }
    private Rectangle getPageBounds(DSPage page) {
        int pageX =0;
		int pageY =0;
		int pageW =0;
		int pageH =0;
		
		// noMargin uses the whole page area; otherwise the printable area is used. Values are
		// truncated to int before conversion to pixels.
		if(_params.isNoMargin()){
			pageX = (int) page.getPageArea().getX();
			pageY = (int) page.getPageArea().getY();
			pageW = (int) page.getPageArea().getWidth();
			pageH = (int) page.getPageArea().getHeight();
			
		}else{
			pageX = (int) page.getPrintableArea().getX();
			pageY = (int) page.getPrintableArea().getY();
			pageW = (int) page.getPrintableArea().getWidth();
			pageH = (int) page.getPrintableArea().getHeight();
		}

		
        return new Rectangle( convertUnitToPixel(pageX), convertUnitToPixel(pageY),
        		 convertUnitToPixel(pageW),convertUnitToPixel(pageH));
    }
    private String getCssClassName(Object object) {
        String aString;
        if (object instanceof DSPage ) {
            DSPage dsPage = (DSPage) object;
            String height = convertUnitToPixel((int) dsPage.getPageArea().getHeight()) + "";
            String width = convertUnitToPixel((int) dsPage.getPageArea().getWidth()) + "";
            // Height comes before width, so a page 1100 high and 850 wide gets class
            // "page1100x850".
            aString = "page" + height + "x" + width;
        } else if ( object instanceof JRObjectResult){
            // An external CSS class value takes precedence over the per-template class.
            aString = getStringProperty((JRObjectResult)object,"ExternalCSSClassValue");
            if(aString !=null && !aString.equals("")){
            	return aString;// 动态css，每个元素自己的className
            }
            DSTemplatible template = ((JRObjectResult)object).getTemplate();
			// 静态css，一个模板一个类名
            aString = (String) templateClassNames.get(template);
			
            // One class per template, numbered c0, c1, ... in the order templates are first seen.
            if (aString == null) {
                aString = "c" + classCounter++;
				
                templateClassNames.put(template, aString);
            }
        } else {
            aString = "DefaultStyleID";
            if (JRLog.isTrace(2)) {
                JRLog.error(2, 2400102, object);
            }
        }
        return aString;
    }
    
    void writeDivStart(String className, ExpRect coordinates, String style, String classStyle, String attributes)
            throws IOException {
		
        writeDivStart(className, coordinates, style, classStyle, attributes, false);
    }
    
    void writeDivStart(String className, ExpRect coordinates, String style, String classStyle, String attributes, boolean visable) throws IOException {
		
        write("<div ");
        // Without a class name no style rule is registered, and the div carries only the inline
        // position and size.
        if (className!=null) {
            addCssClass(className, coordinates, classStyle);
            write(" class=\"" + className + "\"");
        }
		
        if (attributes != null) {
            write(attributes);
        }
        write(" style=\"position:absolute;");
        // Overflow is hidden unless visable is set, so content larger than the box is clipped by
        // default.
        if (visable)
            write(" overflow:visible;");
        else
            write(" overflow:hidden;");
        int width = coordinates.getWidth();
        int height = coordinates.getHeight();
        int marginLeft = coordinates.getLeftBorder().getLineWidth();
        
        int calculatedWidth = width;
        // Border widths shrink the box only for sides whose style is not borderStyle[0]. Example:
        // width 100 with visible left 2 and right 3 borders gives 95px.
        if (!coordinates.getLeftBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
            calculatedWidth -= marginLeft;
        }
        int marginRight = coordinates.getRightBorder().getLineWidth();
        if (!coordinates.getRightBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
            calculatedWidth -= marginRight;
        }
        int calculatedHeight = height;
        int marginTop = coordinates.getTopBorder().getLineWidth();
        if (!coordinates.getTopBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
            calculatedHeight -= marginTop;
        }
        int marginBottom = coordinates.getBottomBorder().getLineWidth();
        if (!coordinates.getBottomBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
            calculatedHeight -= marginBottom;
        }
        writePosition(coordinates);
        // Borders wider than the box would give a negative size, so the size is clamped to zero.
        calculatedWidth = calculatedWidth > 0 ? calculatedWidth :0;
        calculatedHeight = calculatedHeight > 0 ? calculatedHeight :0;
        write("width:"+calculatedWidth+"px;height:"+calculatedHeight+"px;");
        if(style != null){
            write(style);
        }
        write("\" >");
    }		

 
    /* 为每个元素的css类名登记一次样式 */
    private void addCssClass(String className, ExpRect rect, String style) {
		
        // One CSS rule per class name. The first element seen with a name fixes its background and
        // borders, and later elements sharing the name reuse that rule even if their own colors
        // differ. The name is recorded even when the rule is empty, so it is never rebuilt.
        if (_idToStyleTable.contains(className)) {
            return;
        }
        StringBuffer titleBuffer = new StringBuffer();

        if (style != null)
            titleBuffer.append(style);

        titleBuffer.append(HtmlUtil.getHtmlBgColorTags(rect.getBgColor()));
        titleBuffer.append(getBorderStyles(rect));
        if (titleBuffer.length() > 0) {
           appendCss("\t." + className + "{" + titleBuffer.toString() + "}\n");
        }
        _idToStyleTable.add(className);
    }

    /* 生成一条边框的css声明，边框不可见时为空 */
    StringBuffer getBorderStyle(String borderName, ExpLineStyle lineStyle) {
        // A border is emitted only with positive width, a color and a style other than
        // borderStyle[0]. Otherwise the buffer stays empty and adds nothing to the rule.
        StringBuffer borderBuffer = new StringBuffer();
        if (lineStyle != null && lineStyle.getLineWidth() > 0 && lineStyle.getColor() != null
                && !lineStyle.getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
            borderBuffer.append(borderName).append(":");
            borderBuffer.append(getBorderValue(lineStyle));
        }
        return borderBuffer;
    }

    private StringBuffer getBorderStyles(ExpRect coordinates) {
        StringBuffer blankBuffer = new StringBuffer();
        blankBuffer.append(getBorderStyle("border-top", coordinates.getTopBorder())).
		append(getBorderStyle("border-bottom", coordinates.getBottomBorder())).
		append(getBorderStyle("border-left", coordinates.getLeftBorder())).
		append(getBorderStyle("border-right", coordinates.getRightBorder()));
        return blankBuffer;
    }

	/* 类型为22的形状在前，其他形状其次，其余元素倒序排列，表格放最后 */
	protected List sortElements(Vector elements){
		List setAboveList = new ArrayList();
		List diminutiveList = new ArrayList();
		List aboveList = new ArrayList();
		List tableList = new ArrayList();
		int vct = elements.size();
		for(int i=0;i<vct;i++){
			Object e = elements.get(i);
			if(e instanceof DSShape ){
				if(((JRObjectResult)e).getObjectType()== 22){
                    diminutiveList.add(e);
                }else{
                    setAboveList.add(e);
                }
			}else if(e instanceof DSTable){
				tableList.add(e);
			}else{
				aboveList.add(e);
			}
		}
        List list = new ArrayList();
		list.addAll(diminutiveList);
		list.addAll(setAboveList); 
        // Elements that are neither shapes nor tables are appended in reverse of their input
        // order.
        for(int i=aboveList.size()-1;i>=0;i--){
			list.add(aboveList.get(i));
		}

		// Tables come last, so among absolutely positioned siblings without z-index they paint
		// over everything else.
		list.addAll(tableList);
		return list;
	}	
    boolean groupValueSkipped = false;
	
    void writeRows(List rows) throws IOException , JRStopEngineException {
        if ( _params.isUseExtenalCSSValue() ) {
            drawElementsByKind(rows);
        }else {
            exportResults(rows);
        }
    }
    boolean traceComments = false;
	
    private void writeObjectAnchor(JRObjectResult obj) throws IOException {
        writePartAnchor(obj, "");
    }

	private void writePartAnchor(JRObjectResult obj,String objectPath)
			throws IOException {
		// Trace comments are written only when traceComments is set. A non-empty path gets "=="
		// appended before the class and template details.
		if (traceComments) {
			if (objectPath != null && !objectPath.equals("")) {
				objectPath = objectPath + "==";
			}
			// A failed trace write is printed and ignored, but the indent line after it can still
			// throw.
			try {
				write("<!--" + objectPath
						+ obj.getClass() + " templ name:"
						+ obj.getTemplate().getInstName() + "  template id:"
						+ obj.getTemplateIndex()         
						+ "-->");
			} catch (IOException e) {
				e.printStackTrace();
			}
			writeIndentLine();
		}

	}    
	/* 分组处理一页中的各类元素 */
    private void drawElementsByKind(List rows) throws IOException, JRStopEngineException {
        List sectionList = new ArrayList();
        List detailInfoList = new ArrayList();
        DSTable tabular = null;
        int i = rows.size();
        // Walks from the end so that removing a shape at index i leaves the indices still to be
        // visited unchanged. As a result, both lists hold their elements in reverse of row order,
        // and tabular ends up as the first table in rows.
        while (--i >= 0) {
        	Object aj1 = rows.get(i);
            if (aj1 instanceof DSSection) {
				   sectionList.add(aj1);
				   continue;
            }
            if (aj1 instanceof DSShape) {
                detailInfoList.add(aj1);
                // Shapes are taken out of rows and written only by the shape loop below. Sections
                // stay in rows, so the final pass still sees them along with tables and other
                // elements.
                rows.remove(i);
                continue;
            }
            if (aj1 instanceof DSTable) {
            	tabular = (DSTable)aj1;
            }
        }
        // The flag is true only while sections are handled and is reset right after, so shapes and
        // other rows always see false.
        groupValueSkipped = true;
        int length = sectionList.size();
        for (int t = 0; t < length; t++) {
            if (!isExcluded((DSSection) sectionList.get(t))) {
                writeObjectAnchor((DSSection) sectionList.get(t));
                drawObject((DSSection) sectionList.get(t));
            }
        }
        groupValueSkipped = false;
        length = detailInfoList.size();
        for (int t = 0; t < length; t++) {
            if (!isExcluded((DSShape) detailInfoList.get(t))) {
                writeObjectAnchor((DSShape) detailInfoList.get(t));
                writeShape((DSShape) detailInfoList.get(t));
            }
        }
        int i2 = rows.size();
		// 其他类型的元素
        while (--i2 >= 0) {
            drawObject(resolveReference((JRObjectResult) rows.get(i2)));
        }
        // Sections get a second pass only when the page holds a table, again with the flag set.
        if (tabular != null) {
            groupValueSkipped = true;
            length = sectionList.size();
            for (int t = 0; t < length; t++) {
                if (!isExcluded((JRObjectResult) sectionList.get(t))) {
                    drawObject(resolveReference((JRObjectResult) sectionList.get(t)));
                }
            }
            groupValueSkipped = false;
        }
		
    }

    boolean isExcluded(JRObjectResult obj) {
		return getBooleanProperty(obj,"Invisible");
	}

	private void exportResults(List results) throws IOException,
			JRStopEngineException {
		List visibles = new ArrayList();
		List shapes = new ArrayList();
		DSTable table = null;
		int size = results.size();
		// Walks backwards so that removing an entry at the current index never shifts an entry
		// that is still to be visited. Shapes and the last table are taken out of the caller's
		// list, but sections and other tables stay in it.
		while (--size >= 0) {
			Object result = results.get(size);
			if (result instanceof DSSection) {
				visibles.add(result);
			} else if (result instanceof DSShape) {
				shapes.add(result);
				results.remove(size);
			} else if (result instanceof DSTable && table == null) {
				table = (DSTable) result;
				results.remove(size);
			}
		}
		if (table != null) {
			indent();
			// Paint order is fixed: backgrounds first, then content, then borders, and type 22
			// shapes last. Later divs cover earlier ones, so moving a step changes what stays
			// visible.
			JRObjectResult res = resolveReference(table);
			drawBackground(res);
			unindent();
		}
		// Stays true only while backgrounds are painted and the table rows are written. It is
		// reset before the remaining objects are drawn.
		groupValueSkipped = true;
		int len = visibles.size();
		for (int i = 0; i < len; i++) {
			JRObjectResult res = resolveReference((JRObjectResult) visibles
					.get(i));
			drawBackground(res);
		}
		if (table != null) {
			writeTable(table);
		}
		len = shapes.size();
		for (int i = 0; i < len; i++) {
			if (((DSShape) shapes.get(i)).getObjectType() == 23) {
				DSShape shape = (DSShape) resolveReference((JRObjectResult) shapes
						.get(i));
				drawShapeBackground(shape);
			}
		}
		groupValueSkipped = false;
		// Only the objects left in the list are drawn here, in reverse index order. Sections are
		// drawn here as well as getting the background and border passes.
		size = results.size();
		while (--size >= 0) {
			JRObjectResult res = resolveReference((JRObjectResult) results
					.get(size));
			drawObject(res);
		}
		len = visibles.size();
		for (int i = 0; i < len; i++) {
			JRObjectResult res = resolveReference((JRObjectResult) visibles
					.get(i));
			drawBorder(res);
		}
		if (table != null) {
			JRObjectResult res = resolveReference(table);
			drawBorder(res);
		}
		len = shapes.size();
		for (int i = 0; i < len; i++) {
			if (((DSShape) shapes.get(i)).getObjectType() == 23) {
				DSShape shape = (DSShape) resolveReference((JRObjectResult) shapes
						.get(i));
				drawShapeBorder(shape);
			}
		}
		// Type 22 shapes get no background or border divs. They are drawn as whole objects after
		// every border, so they sit on top.
		len = shapes.size();
		for (int i = 0; i < len; i++) {
			DSShape shape = (DSShape) shapes.get(i);
			if (shape.getObjectType() == 22) {
				drawObject(resolveReference(shape));
			}
		}
	}

	private void drawShapeBorder(DSShape shape) throws IOException {
		int shapeType = shape.getObjectType();
		if (shapeType != 22 && shapeType != 23) {
			return;
		}
		String exporterStyle = "";
		DSShapeRegion r = new DSShapeRegion(shape,
				DSShapeRegion.RelativePosition);
		Rectangle region = r.getShapeRegion();
		if (region == null) {
			return;
		}
		String classID = getCssClassName(shape);
		int x = convertUnitToPixel((int) region.getX());
		int y = convertUnitToPixel((int) region.getY());
		int width = convertUnitToPixel((int) region.getWidth());
		int height = convertUnitToPixel((int) region.getHeight());
		if (width < 0) {// 高度或宽度不能小于0，如果出现这种情况的话，只可能是因为翻转了。
			// Example: x 100 and width -40 give a box starting at 60 with width 40.
			x = x + width;
			width = Math.abs(width);
		}
		if (height < 0) {
			y = y + height;
			height = Math.abs(height);
		}
		ExpRect rect = new ExpRect(x, y, width, height);
		// A class id not yet in the table gets the full border set on the rect. A known class only
		// gets inline overrides for properties changed by formula.
		boolean isnew = !_idToStyleTable.contains(classID);
		if (shapeType == 23) {
			if (shouldSkip(rect)) {
				return;
			}
			if (isnew) {
				Color borderColor = getColorProperty(shape, "BorderColor");
				int borderStyle = getIntProperty(shape, "BorderStyle");
				rect.setBorderStyle(convertUnitToPixel(getIntProperty(shape,
						"BorderWidth")), borderColor, borderStyle);
			} else {
				if (CCUtil.isChangeByFormularProperty(shape, "BorderWidth")) {
					exporterStyle = new StringBuffer()
							.append("border-width:")
							.append(
									convertUnitToPixel(getIntProperty(shape,
											"BorderWidth"))).append("px;")
							.toString();
				}
				if (CCUtil.isChangeByFormularProperty(shape, "BorderColor")) {
					exporterStyle = new StringBuffer().append("border-color:#")
							.append(getColorProperty(shape, "BorderColor"))
							.append(";").toString();
				}
				if (CCUtil.isChangeByFormularProperty(shape, "BorderStyle")) {
					exporterStyle = new StringBuffer().append("border-style:")
							.append(
									ExpLineStyle.borderStyle[getIntProperty(
											shape, "BorderStyle")]).append(";")
							.toString();
				}
			}
			indent();
			writeObjectAnchor(shape);
			// The "sbd" suffix keeps this class apart from the "bg" class of the same shape.
			writeDivStart(new StringBuffer().append(classID).append("sbd")
					.toString(), rect, exporterStyle, null, null, false);
			closeDiv();
			unindent();
		}
	}

	private void drawShapeBackground(DSShape shape) throws IOException {
		int shapeType = shape.getObjectType();
		if (shapeType != 22 && shapeType != 23) {
			return;
		}
		String exporterStyle = "";
		DSShapeRegion r = new DSShapeRegion(shape,
				DSShapeRegion.RelativePosition);
		Rectangle region = r.getShapeRegion();
		if (region == null) {
			return;
		}
		String classID = getCssClassName(shape);
		int x = convertUnitToPixel((int) region.getX());
		int y = convertUnitToPixel((int) region.getY());
		int width = convertUnitToPixel((int) region.getWidth());
		int height = convertUnitToPixel((int) region.getHeight());
		if (width < 0) {// 高度或宽度不能小于0，如果出现这种情况的话，只可能是因为翻转了。
			x = x + width;
			width = Math.abs(width);
		}
		if (height < 0) {
			y = y + height;
			height = Math.abs(height);
		}
		ExpRect rect = new ExpRect(x, y, width, height);
		boolean isnew = !_idToStyleTable.contains(classID);
		if (shapeType == 23) {
			if (shouldSkip(rect)) {
				return;
			}
			// 如果均为公式属性，就不重新生成类了。
			if (isnew) {
				// On first use the colour goes into the generated class. Afterwards only a
				// formula-driven colour is written inline.
				rect.setBgColor(getColorProperty(shape, "Background"));
			} else {
				if (CCUtil.isChangeByFormularProperty(shape, "Background")) {
					exporterStyle = HtmlUtil.getHtmlBgColorTags(
							getColorProperty(shape, "Background"));
				}
			}
			indent();
			writePartAnchor(shape, "bd");
			// The "bg" suffix must differ from the "sbd" border class of the same shape.
			writeDivStart(new StringBuffer().append(classID).append("bg")
					.toString(), rect, exporterStyle, null, null, false);
			closeDiv();
			unindent();
		}
	}

	private void writeTable(DSTable table) throws IOException,
			JRStopEngineException {
		ExpRect rect = new ExpRect();
		String s = buildStyle(table, rect, false, false);
		writeDivStart("table", rect, s, null, null, false);
		writeRows(table.getChildren());
		writeDivEnd();
	}

	private void drawBorder(JRObjectResult result) throws IOException {
		if (isExcluded(result)) {
			return;
		}
		ExpRect rect = new ExpRect();
		String attrs = buildStyle((JRVisiableResult) result,
				rect, false, true);
		if (shouldSkip(rect)) {
			return;
		}
		// Skipped only when no side has a visible border and there are no extra style attributes.
		if (isBackgroundRect(rect)
				&& (attrs == null || attrs != null && attrs.equals(""))) {
			return;
		}
		indent();
		writePartAnchor(result, "bd");
		writeDivStart(new StringBuffer().append(
				getCssClassName(result)).append("bd").toString(),
				rect, attrs, null, null, false);
		writeDivEnd();
		unindent();
	}

	void drawBackground(JRObjectResult result) throws IOException {
		if (isExcluded(result)) {
			return;
		}
		ExpRect rect = new ExpRect();
		String attrs = buildStyle((JRVisiableResult) result,
				rect, true, false);
		if (shouldSkip(rect)) {
			return;
		}
		// A background div is written only if there is a colour or some style text. Otherwise it
		// would be an empty box.
		if (rect.getBgColor() != null
				|| (attrs != null && !attrs.equals(""))) {
			indent();
			writePartAnchor(result, "bg");
			writeDivStart(new StringBuffer().append(
					getCssClassName(result)).append("bg")
					.toString(), rect, attrs, null, null, false);
			writeDivEnd();
			unindent();
		}
	}

	private boolean isBackgroundRect(ExpRect rect) {
		if (isNoBorder(rect.getTopBorder()) && isNoBorder(rect.getRightBorder())
				&& isNoBorder(rect.getLeftBorder())
				&& isNoBorder(rect.getBottomBorder())) {
			return true;
		}
		return false;
	}

	/**
	 * A side counts as borderless if its style is the first entry of borderStyle, its colour is
	 * null, or its width is 0.
	 */
	private boolean isNoBorder(ExpLineStyle style) {
		if (style.getLineStyle() == ExpLineStyle.borderStyle[0])
			return true;
		if (style.getColor() == null)
			return true;
		if (style.getLineWidth() == 0)
			return true;
		return false;
	}

	private int groupDepth = 0;

	void drawObject(JRObjectResult result) throws IOException,
			JRStopEngineException {
		// Group markers produce no output. Flag -1 opens a level and 1 closes it, and this runs
		// before the exclusion check so the depth stays balanced.
		if (result instanceof DSGroup) {
			int opt = ((DSGroup) result).getFlag();
			if (opt == -1) {
				groupDepth++;
			} else if (opt == 1) {
				groupDepth--;
			}
			return;
		}
		if (isExcluded(result)) {
			return;
		}
		indent();
		writeObjectAnchor(result);
		// The first matching branch wins. An object that matches several tests is handled only by
		// the earliest one.
		if (result instanceof DSField) {
			renderField((DSField) result);
		} else if (result instanceof DSSection) {
			exportSection((DSSection) result);
		} else if (result instanceof DSPicture) {
			// Only picture types 128 and 129 are rendered. Any other type writes just the anchor.
			int type = result.getObjectType();
			if (type == 128) {
				exportPicture((DSPicture) result);
			} else if (type == 129) {
				drawPicture((DSPicture) result);
			}
		} else if (result instanceof DSColumn) {
			exportColumn((DSColumn) result);
		} else if (result.getObjectType() == 4096) {
			exportUserDefinedObject((JRVisiableResult) result);
		} else if (result instanceof DSBarcode) {
			drawBarcode((DSBarcode) result);
		} else if (result instanceof DSTableCell) {
			drawTableCell((DSTableCell) result);
		} else if (result instanceof DSTableRow) {
			drawTableRow((DSTableRow) result);
		} else if (result instanceof DSTextBox) {
			drawTextBox((DSTextBox) result);
		} else if (result instanceof DSMultiValueContainer) {
			drawMultiValue((DSMultiValueContainer) result);
		} else if (result instanceof DSChartPlatform) {
			DSChartPlatform chart = (DSChartPlatform) result;
			exportChart(chart);
		} else if (result instanceof DSTabularCell) {
			drawTabularCell((DSTabularCell) result);
		} else if (result instanceof DSParagraphText) {
			drawParagraphText((DSParagraphText) result);
		} else if (result instanceof DSTextObj) {
			exportTextObject((DSTextObj) result);
		} else if (result instanceof DSMap) {
			drawMap((DSMap) result);
		} else if (result instanceof DSCrossTab) {
			exportCrossTab((DSCrossTab) result);
		} else if (result instanceof DSTable) {
			exportTable((DSTable) result);
		} else if (result instanceof DSBody) {
			drawBody((DSBody) result);
		} else if (result instanceof DSTabular) {
			drawTabular((DSTabular) result);
		} else if (result instanceof DSParagraph) {
			drawParagraph((DSParagraph) result);
		} else if (result instanceof DSTableObject) {
			drawTableObject((DSTableObject) result);
		} else if (result instanceof DSSubReport) {
			exportSubReport((DSSubReport) result);
		} else if (result instanceof DSShape) {
			writeShape((DSShape) result);
		}
		unindent();
	}

	private void drawTableRow(DSTableRow row) throws IOException,
			JRStopEngineException {
		drawContainer(row);
	}

	/**
	 * Type 8192 entries are references. The chain is followed until a non-reference is reached,
	 * and that result is returned.
	 */
	JRObjectResult resolveReference(JRObjectResult result) {
		JRObjectResult res = result;
		int type = res.getObjectType();
		int posY = 0;
		boolean isChart = false;
		// The y position comes from the parent of the first reference in the chain, not from the
		// resolved data.
		if (type == 8192) {
			posY = ((JRVisiableResult) res.getParent()).getStartYPos();
			isChart = true;
		}
		while (type == 8192) {
			res = ((DSReference) res).getRefData();
			type = res.getObjectType();
		}
		if (res instanceof DSChartPlatform) {
			if (isChart) {
				// The key is the page number and template index, e.g. page 3, template 7 gives
				// "3-7". It is stored only when the input was a reference.
				String key = getChartKey(res);
				String y = String.valueOf(posY);
				pixelByChartKey.put(key, y);
			}
		}
		return res;
	}

	private String getChartKey(JRObjectResult res) {
		return new StringBuffer().append(_pageNum).append("-").append(
				res.getTemplateIndex()).toString();
	}

	/**
	 * Chart y positions in pixels, keyed as "page-templateIndex".
	 */
	Map pixelByChartKey = new HashMap();

	protected void drawContainerFooter() throws IOException {
		writeDivEnd();
	}

	void drawBarcode(DSBarcode barcode) throws IOException,
			JRStopEngineException {
		int bmpWidth = convertUnitToPixel(barcode.getWidth());
		int bmpHeight = convertUnitToPixel(barcode.getHeight());
		Rectangle bounds = getPixelBounds(barcode);
		JReportBarcode imageBarCode = new JReportBarcode();
		imageBarCode.setBounds(bounds);
		imageBarCode.setProperty(barcode);
		// BufferedImage rejects zero or negative sizes, so barcodes under one pixel are skipped.
		if (bmpWidth < 1 || bmpHeight < 1)
			return;
		BufferedImage img = new BufferedImage(bmpWidth, bmpHeight,
				BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.WHITE);//如果画条码，先要清背景，否则背景就是黑色的。
		// The fill uses the bounds size, so it must cover at least the image area or part of the
		// background stays black.
		g.fillRect(0, 0, bounds.width, bounds.height);
		imageBarCode.paint(g);
		exportImage(barcode, img);
	}

	private void drawPicture(DSPicture pic) throws IOException {
		String key, fname;
		key = fname = "";
		ExpRect rect = new ExpRect();
		String attrs = buildStyle(pic, rect, true, true);
		if (shouldSkip(rect)) {
			return;
		}
		drawObjectShadow(pic);
		boolean alwaysFit = false;
		// Overflow type 0 forces the content to fit the div.
		if (_params.getOverflowType() == 0) {
			alwaysFit = true;
		}
		String lob = getTagAttributes(pic);
		StringBuffer sb = new StringBuffer();
		sb.append(attrs).append(
				getExternalStyle(CCUtil.getStringPropertyByName(pic, "Html_style")));
		attrs = sb.toString();
		writeDivStart(getCssClassName(pic), rect, attrs, key, lob,
				alwaysFit);
		indent();

		DbBinary s = (DbBinary) pic.getRecord().getCell(
				CCUtil.getStringPropertyByName(pic, "ColumnName"));
		Image image = null;
		Toolkit tlk = Toolkit.getDefaultToolkit();
		// The div is opened before the data check and closed at the end, so a null or empty
		// picture still leaves an empty positioned div.
		if (!s.isNull()) {
			byte bs[] = s.get();
			int pictype = ((Integer) pic.getPropertyByName("MediaType")
					.getObject()).intValue();
			if (bs != null && bs.length > 0) {
				// 类型 2 需要根据数据内容识别实际的图片格式
				if (pictype == 2) {
					pictype = PictureFileFormatDetector.getPictureFileType(bs);
				}
				if (pictype == 4 || pictype == 0) {
					image = tlk.createImage(bs);
				} else if (pictype == 1) {
					BitmapReader loader = BitmapReader
							.loadFromBMP(new DataInputStream(
									new ByteArrayInputStream(bs)));
					if (loader != null) {
						image = tlk.createImage(loader.getMemImgSrc());
					}
				}
			}
			// The long description is added to the image attributes only for Section 508 output.
			if (_params.isSect508Html()) {
				lob = new StringBuffer().append(lob).append(
						getAttribute(pic, "Longdesc")).toString();
			}
			sb = new StringBuffer();
			sb.append(attrs).append(
					getExternalStyle(CCUtil.getStringPropertyByName(pic, "Html_style")));
			attrs = sb.toString();
			if (image != null) {
				writeImageTag(image, 0, 0, rect.getWidth(), rect.getHeight(),
						pictype, null, attrs, null, lob);
			}
		}
		writeDivEnd();
	}

	void drawTextBox(DSTextBox textBox) throws IOException,
			JRStopEngineException {
		drawContainer(textBox);
	}

	private void drawMultiValue(DSMultiValueContainer multiValue)
			throws IOException, JRStopEngineException {
		drawContainer(multiValue);
	}

	private void drawBody(DSBody body) throws IOException,
			JRStopEngineException {
		drawContainer(body);
	}

	private void drawTabularCell(DSTabularCell tabularCell) throws IOException,
			JRStopEngineException {
		drawContainer(tabularCell);
	}

	private void drawTabular(DSTabular tabular) throws IOException,
			JRStopEngineException {
		drawContainer(tabular);
	}

	private void drawParagraphText(DSParagraphText pt) throws IOException {
		writeParagraphLines(pt);
	}

	private void drawParagraph(DSParagraph paragraph) throws IOException,
			JRStopEngineException {
		drawContainer(paragraph);
	}

	private void drawTableCell(DSTableCell tcell) throws IOException,
			JRStopEngineException {
		drawContainer(tcell);
	}

	private void drawTableObject(DSTableObject to) throws IOException,
			JRStopEngineException {
		// A real HTML table is needed for Section 508 output or when requested. Otherwise the
		// table is laid out as positioned divs.
		if (_params.isUseHtmlTable() || _params.isSect508Html()) {
			writeTableObject(to);
		} else {
			drawContainer(to);
		}

	}

	/**
	 * 以 HTML 表格导出表格对象。
	 */
	void writeTableObject(DSTableObject res) throws IOException,
			JRStopEngineException {
		if (isExcluded(res)) {
			return;
		}
		ExpRect rect = new ExpRect();
		String attrs = buildStyle(res, rect, true, true);
		String classID = getCssClassName(res);
		addCssClass(classID, rect, null);
		write(new StringBuffer().append(
				"<table cellpadding=\"0\" cellspacing=\"0\" class=\"")
				.append(classID).append("\"").toString());
		writeBoxStyle(rect);
		if (attrs != null) {
			write(attrs);
		}
		// The quote written here ends the style text, so attrs must hold only CSS declarations and
		// no quotes.
		write("position:absolute;\" ");
		write(getTagAttributes(res));
		if (_params.isSect508Html()) {
			write(getAttribute(res, "Summary"));
		}
		write(">");
		// Horizontal tables supply their cells grouped per row. Otherwise only DSTableRow children
		// become rows and other children are ignored.
		if (res.isHorizontal()) {
			List rows = res.getCells();
			int len = rows.size();
			for (int i = 0; i < len; i++) {
				writeHtmlCells((List) rows.get(i));
			}
		} else {
			Vector rows = res.getChildren();
			int len = rows.size();
			for (int i = 0; i < len; i++) {
				if (rows.get(i) instanceof DSTableRow) {
					writeRow((DSTableRow) rows.get(i));
				}
			}
		}
		writeIndentLine();
		write("</table>");
		unindent();
	}
    private int headingLevel = 0;
	/**
	 * Template to z-index, filled by getZIndex.
	 */
	Map templateIndexes = new HashMap();
    
    /**
     * The list holds cells, not rows. Each cell's parent row supplies the header flag and the
     * background colour. Cells become th only when the row is a header and scope is enabled.
     */
    void writeHtmlCells(List rows) throws IOException,JRStopEngineException
    {
        writeIndentLine();
        write("<tr>");

        int lineWidth = unitInch;
            
        int size = rows.size();

        for (int i = 0; i < size; i++) {
            DSTableRow row =(DSTableRow) ((DSTableCell) rows.get(i)).getParent();
            boolean isThisRowTHead = row.isTableHeader() && this._params.isUseScope();

            Color rowBgColor = getColorProperty(row, "Background");
            String htmlBgColor = HtmlUtil.getHtmlBgColorTags(rowBgColor);

        exportDSTableCellWithHtmlTable((DSTableCell) rows.get(i),isThisRowTHead,htmlBgColor,true);
            
        }               
        
        writeIndentLine();
        write("</tr>");
    
        unindent();
    }
    
    /**
     * Excluded rows write nothing. Cells here get no row background passed in.
     */
    void writeRow(DSTableRow row) throws IOException,JRStopEngineException
    { 
        if (isExcluded(row)) return;

        String style, styleTmp;
        
        ExpRect rect = new ExpRect();
        styleTmp = buildStyle(row, rect, true, true);
        
        String idName = getCssClassName(row);
        addCssClass(idName, rect, null);
        
        indent();        
        write("<tr class=\"" + idName + "\"");
        if (styleTmp != null) {
            style =" style=\"" + styleTmp  + "\"";
            write(style);
        }
        write(getTagAttributes(row));
        write(" >");
        
        boolean isThisRowTHead = row.isTableHeader();
        Vector cells = row.getChildren();
        for (int i =0;i<cells.size();i++) {
            exportDSTableCellWithHtmlTable((DSTableCell)cells.get(i),isThisRowTHead,null,false);            
        }
        
        writeIndentLine();
        write("</tr>");

        unindent();
    }
    
    private int unitInch = -1;

    /**
     * The cell's style class is registered only for non-excluded cells, but the cell markup is
     * always written.
     */
    public void exportDSTableCellWithHtmlTable(DSTableCell cell,boolean headerRow,String bgColor,boolean isRowAngle) throws IOException,JRStopEngineException
    {

        String className, style;

        ExpRect rect = new ExpRect();
        
        style = buildStyle(cell, rect, true, true);
        className = getCssClassName(cell);
        
        if (!isExcluded(cell)) {
                addCssClass(className, rect,bgColor);
        }

        indent();
        
        if(headerRow){
        	write("<th ");
        }else{
        	write("<td ");
        }
        
        String rowTag="colspan";
        if(isRowAngle){
        	rowTag="rowspan";
        }
        write(rowTag +"=\"" + cell.getColSpan() + "\" ");
        write(" class=\""+className+"\"");
        writeSize(rect);
        if (style != null) {
            write(style);
        }
        // Closes the style attribute opened by writeSize.
        write("\" ");
        
        writeCellAttributes(cell);  

        write(">");
        indent();
        // The relative position gives absolutely positioned children a containing block inside the
        // cell.
        write("<div ");        
        writeSize(rect);
        write("position:relative;left:0px;top:0px; \" >");
        writeChildren(cell.getChildren());
        writeIndentLine();
        unindent();
        write("</div>");
        writeIndentLine();        
        if(headerRow){
        	write("</th>");
        }else{
        	write("</td>");
        }

        unindent();
    }
    
    private void writeBoxStyle(ExpRect rect) throws IOException
    {
        //pixel
        writeSize(rect);
        writePosition(rect);
    }
    
    /**
     * Opens a style="..." attribute and leaves it open, so each caller must close the quote itself
     * after appending any extra style. Border widths are subtracted from the box except for sides
     * whose line style is borderStyle[0]. For example, width 100 with 2px left and right borders
     * gives 96. Results below zero are clamped to 0.
     */
    private void writeSize(ExpRect rect) throws IOException
    {
        int width, height;
        
        write(" style=\"overflow:hidden;");

        width = rect.getWidth();
        int lineWidth = rect.getLeftBorder().getLineWidth();
        if (!rect.getLeftBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
            width -= lineWidth;
        }
        lineWidth = rect.getRightBorder().getLineWidth();
        if (!rect.getRightBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
            width -= lineWidth;
        }

        height = rect.getHeight();
        lineWidth = rect.getTopBorder().getLineWidth();
        if (!rect.getTopBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
            height -= lineWidth;
        }
        lineWidth = rect.getBottomBorder().getLineWidth();
        if (!rect.getBottomBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
            height -= lineWidth;
        }

        width = (width > 0) ? width : 0;
        height = (height > 0) ? height : 0;
        
        write("width:" + width + "px;height:" + height + "px;");
    }
    
    private void writePosition(ExpRect rect) throws IOException
    {
        write(" left:" + rect.getX() + "px;top:" + rect.getY() + "px;");
    }

    boolean isBlank(String str)
    {
        return (str == null || str.equals(""));
    }
    
    /**
     * Set once the TOC anchor table has been collected.
     */
    boolean navigationTagsDrawn = false;
    
    void drawMap(DSMap dsmap) throws IOException,JRStopEngineException
    {
    		Image mapImage = new JReportMap().getMapImage(dsmap);
    		Vector children=dsmap.getChildren();

    		// Returns before the anchor table is built, so a map without an image leaves
    		// navigationTagsDrawn unchanged.
    		if(mapImage == null){
    		    return;
    		}
    		
    			// The anchor table is filled at most once per exporter, and only for non-DHTML
    			// output.
    			if (!_params.isDhtml() && !navigationTagsDrawn) {
        			collectAnchorHrefs();
        			navigationTagsDrawn = true;
        		}
    			
        		exportImage(dsmap, mapImage);
        		
        		StringBuffer tmpBuf = new StringBuffer();
        		tmpBuf.append("<map name=\"").append(dsmap.getName()).append("\">");
        		
        		for (int i = 0; i < children.size(); i++) {
        			String href = null;
        			DSArea dsArea = (DSArea)children.elementAt(i);

        			Object obj = dsArea.getPropertyByName("Link").getObject();
        			if (obj != null && ((String) obj).length() > 0) {
                        href = HtmlUtil.HTMLEncode((String) obj);
                    } else {
                        // An area with no explicit Link points to its own anchor. With multiple
                        // files, the page's file name is prefixed.
                        if (!_params.IsExportToMultiFiles()) {
                            href = getAreaHref(dsArea);
                        } else {
                            //with multiple files, the page's file name goes before the anchor.
                            String fileName = getPageFileName(dsArea.getPageNum());
                            href = new StringBuffer().append(fileName).append(getAreaHref(dsArea)).toString();
                        }
                    }
        			
                    String[] types = {"default", "rect", "circle", "poly"};
                    tmpBuf.append("<area ");
                    
                    // Areas without an href still get shape and coords, but no alt or extra
                    // attributes.
                    if (!isBlank(href)) {
                    	tmpBuf.append("href=\"").append(href).append("\"");
                    	String title = dsArea.getAlt();
                        if (title != null && !title.equalsIgnoreCase("")) {
                            tmpBuf.append(" alt=\"").append(HtmlUtil.HTMLEncode(title)).append("\"");
                        }
                        tmpBuf.append(this.getTagAttributes(dsArea));
                    	
                    }
                    

                    // The shape type indexes the types array and must be 0 to 3. A default shape
                    // gets empty coords.
                    tmpBuf.append(" shape=\"").append(types[dsArea.getShapeType()]);

                    String coords = "";
                    Rectangle bounds = getPixelBounds(dsArea); 
                    switch (dsArea.getShapeType()) {
                    case 1:
                      coords = new StringBuffer().append(bounds.x).append(",").append(bounds.y).append(",")
                              .append(bounds.x + bounds.width).append(",").append(bounds.y + bounds.height).toString();
                      break;
                    
                    // Circle coords are centre x, centre y and radius, and the radius is taken
                    // from the width only. For example, bounds x=10, y=20, w=40, h=30 give
                    // "30,35,20".
                    case 2:
                      coords = new StringBuffer().append(bounds.x + bounds.width / 2).append(",")
                              .append(bounds.y + bounds.height / 2).append(",").append(bounds.width / 2).toString();
                      break;
                    
                    // Polygon points are relative to the area bounds and are offset by its origin.
                    // The first point is repeated at the end to close the shape, so the polygon
                    // needs at least one point.
                    case 3:
                    {
                    	int[][] polygon = dsArea.getPolygon();
                        for (int j = 0; j < polygon.length; j++) {
                          coords = new StringBuffer().append(coords).append(bounds.x + convertUnitToPixel(polygon[j][0])).append(",")
                                  .append(bounds.y + convertUnitToPixel(polygon[j][1])).append(",").toString();
                        }
                        coords = new StringBuffer().append(coords).append(bounds.x + convertUnitToPixel(polygon[0][0])).append(",")
                                .append(bounds.y + convertUnitToPixel(polygon[0][1])).toString();
                        break;
                    }
                    default:
                      break;
                  } 
                  tmpBuf.append("\" coords=\"").append(coords).append("\"/>");
        		}
        		tmpBuf.append("</map>");
        		writeBuffer(tmpBuf);
    }

	private void collectAnchorHrefs()
	{
		DSTOC toc = _commu.getDSTOC();
		if (toc != null)
			drawTocNode(toc.getTOCNode());
	}
	
	/**
	 * Walks the TOC tree depth first and stores each anchor's href in pixel coordinates. A
	 * repeated anchor keeps the href of the last node visited.
	 */
	private void drawTocNode(TOCNode node)
	{
		if(node==null){
			return;
		}
		int page = node.getPage();
		int x = node.getX();
		int y = node.getY();
		x = convertUnitToPixel(x);
		y = convertUnitToPixel(y);
		
		int nodeCount = node.getNodeCount();
		anchorHrefs.put(node.getAnchor(), getAnchorLink(page, x, y));
		if(nodeCount>0){
			for(int i=0;i<nodeCount;i++){
				drawTocNode((TOCNode)node.getNode(i));
			}
			return;
		}
	}
	
    /**
     * A blank anchor yields the bare link "#_". The final link is HTML-encoded.
     */
    private String getAreaHref(DSArea dsArea)
    {
        String anchor = dsArea.getAnchor();
              
        String repLink = "#_";
        
        if (!isBlank(anchor)) {
            repLink = new StringBuffer().append(repLink).append(getHtmlFileNameHeader(anchor, '\u0010', "_")).toString();
        }
        
        return HtmlUtil.HTMLEncode(repLink);
    }
	 
    void renderField(DSField dsField) throws IOException,JRStopEngineException
	{
        if (isInvisibleObj(dsField)) {
			return;
		}
		
        Render render = this.exportCache.getRender(dsField);
        // Hidden renders produce no markup at all.
        if(render instanceof RenderHidden) return;
        
		int zIndex = getZIndex(dsField);
		
		String[] styleAndClass = this.getFontStyles(dsField);
        //color
        String rectClassName = styleAndClass[0];
        String color = styleAndClass[1];
        
		String style = color + "z-index:" + zIndex + ";";
		
        String nowrap = "";
        // The shadow is written before the field's own div.
        drawObjectShadow(dsField);
        
        ExpRect rect = new ExpRect();
        style = new StringBuffer().append(style).append(this.buildStyle(dsField, rect, true, true)).toString();
        
        if (shouldSkip(rect)) return;
        
        // Overflow type 0 is the only case that passes hasCSSClass as true.
        boolean hasCSSClass = false;
        if(this._params.getOverflowType() == 0){
        	hasCSSClass = true;
        }
        
        boolean transWhileToHtml = CCUtil.getBooleanPropertyByName(dsField, "TransWhileToHtml");
        if(transWhileToHtml){
            nowrap =" noWrap ";
        }

        String htmlBgColor = nowrap + getTagAttributes(dsField);
        String externalStyle=CCUtil.getStringPropertyByName(dsField, "ExternalStyle");
        externalStyle = getExternalStyle(externalStyle);
        writeDivStart(getCssClassName(dsField), rect, style + externalStyle, rectClassName, htmlBgColor, hasCSSClass); 
        indent();
        exportRender(render, dsField);

        // The render's cache is cleared once its output is written.
        render.clearCacheRender();
        
        unindent();
        writeIndentLine();
        this.writeDivEnd();   
	}

    /**
     * Sibling order maps to z-index as size minus position, so earlier children stack above later
     * ones. For example, the child at index 1 of 5 gets 4. The result is cached per template, so
     * every object sharing a template reuses the first index found. A child that is not located
     * returns 0 and is not cached.
     */
    private int getZIndex(JRVisiableResult dsobj)
    {
        DSTemplatible template = dsobj.getTemplate();

        Object obj = templateIndexes.get(template);
        if (obj == null) {
            List objs = dsobj.getParent().getChildren();

            int pos = 0;
            int size = objs.size();
            for (int i = 0; i < size; i++) {
                if (objs.get(i).equals(dsobj)) {
                    pos = size - i;
                    templateIndexes.put(template, new Integer(pos));
                    return pos;
                }
            }

            return pos;
        }

        return ((Integer) obj).intValue();
    }

	/**
	 * When the object has a nonzero start Y, the grid offset is replaced. It becomes the gap
	 * between a section and its parent subreport's start Y for the parent types checked here,
	 * clamped to 0, and otherwise 0.
	 */
	protected int getY(JRVisiableResult dsObj)
    {
        Rectangle bounds = getPixelBounds(dsObj);
        int gridHeight = (int) bounds.getY();

        int startY = 0;
        
        if (dsObj.getStartYPos() != 0) {
        	int dY = 0;
        	if(dsObj instanceof DSSection){
        		JRObjectResult sub = (JRObjectResult)((DSSection)dsObj).getParent();
        		if(sub.getObjectType() == 0x2D || 
						   (sub.getObjectType() == 0x21
							  && CCUtil.getBooleanPropertyByName(dsObj, "Embedded"))){
        			int gap = 0;
					gap = ((DSSection)dsObj).getY() - ((DSSubReport)sub).getStartYPos();
					dY = (gap > 0) ? gap : 0;
				}
        	}
        	int yPixel = convertUnitToPixel(dY);
        		
        	gridHeight = (yPixel > 0)? yPixel : 0;
		} else if (dsObj instanceof DSTable) {
			gridHeight = (gridHeight > 0) ? gridHeight : 0;
		} else if (dsObj instanceof DSChartPlatform) {
	        String key = getChartKey(dsObj);
		    String inchValue = (String)this.pixelByChartKey.get(key);
		    if (inchValue == null || inchValue.equals("")) {		    	
	            if (dsObj.getParent() instanceof JRVisiableResult) {
                    JRVisiableResult temp = ((JRVisiableResult) dsObj.getParent());
                    gridHeight = gridHeight - convertUnitToPixel(temp.getStartYPos());
                }	            
			} else {
				int inchInt = Integer.valueOf(inchValue).intValue();
                gridHeight = gridHeight - convertUnitToPixel(inchInt);
			}
		} else {
            if (dsObj.getParent() instanceof JRVisiableResult) {
                JRVisiableResult temp = ((JRVisiableResult) dsObj.getParent());
                gridHeight = gridHeight - convertUnitToPixel(temp.getStartYPos());
            }
		}
        return gridHeight;
    }
    
	/**
	 * In Section 508 mode, type 0x207 sections are wrapped in a paragraph. Type 0x203 sections are
	 * wrapped in a heading, but only when headingLevel is above 0.
	 */
	void exportSection(DSSection dsobj) throws IOException,JRStopEngineException
	{
		if (_params.isSect508Html()) {
			if(dsobj.getObjectType()==0x207){
				write("\t<p>");
			}else{
				if(headingLevel>0&&dsobj.getObjectType()==0x203){
						write("\t<h" + this.headingLevel + ">");
				}
			}
		}
		
		writeSection(dsobj);
		
		if (_params.isSect508Html()) {
			if(dsobj.getObjectType()==0x207){
				write("\t</p>");
			}else{
				if(headingLevel > 0&&dsobj.getObjectType()==0x203){
					write("\t</h" + this.headingLevel + ">");
				}
			}
		}
		
       
        // Group values are collected after the section is written unless groupValueSkipped is set.
        if (!this.groupValueSkipped) {
	          this.getFullGroupValue(dsobj, _exportFileNameHeader + "_group");
        }
    }

	void writeShape(DSShape shape) throws IOException
	{
		int shapeType = shape.getObjectType();
		// Only object types 22 and 23 are drawn. A shape with no region draws nothing.
		if (shapeType != 22 && shapeType != 23) {
            return;
        }
		
		String idClass = "";
        DSShapeRegion region = new DSShapeRegion(shape, DSShapeRegion.RelativePosition);
        Rectangle bounds = region.getShapeRegion();
        if (bounds == null) return;
        
        String rectClassName = getCssClassName(shape);
		int left = convertUnitToPixel((int) bounds.getX());
        int top = convertUnitToPixel((int) bounds.getY());
        
        int width = convertUnitToPixel((int) bounds.getWidth());
        int height = convertUnitToPixel((int) bounds.getHeight());

        // Negative extents are normalised by moving the origin. For example, left 50 with width
        // -20 becomes left 30 with width 20.
        if (width < 0) {
            left += width;
            width = Math.abs(width);
        }
        if (height < 0) {
            top += height;
            height = Math.abs(height);
        }
        String bgColor = getTagAttributes(shape);       
        
        String externalStyle=CCUtil.getStringPropertyByName(shape, "ExternalStyle");
        externalStyle = getExternalStyle(externalStyle);
        		
        String style = idClass + externalStyle;
        
        ExpRect rect = new ExpRect(left, top, width, height);
        //if have export the same shape, we won't create a new div.
        boolean newShape = false;
        if(!this._idToStyleTable.contains(rectClassName)){
        	newShape = true;
        }
        if (shapeType == 22) {
            Color lineColor = null;
            int lineWidth = 0;
            int style2 = 0;
            
            lineWidth = getIntProperty(shape, "LineWidth");
            lineWidth = convertUnitToPixel(lineWidth);
            lineColor = getColorProperty(shape, "LineColor");
            style2 = getIntProperty(shape, "LineStyle");

            ExpLineStyle ls = new ExpLineStyle(lineWidth, lineColor, style2);

            if(CCUtil.isChangeByFormularProperty(shape, "LineWidth"))
            	style = new StringBuffer().append("border-width:").append(convertUnitToPixel(getIntProperty(shape, "LineWidth"))).append("px;").toString();
            if(CCUtil.isChangeByFormularProperty(shape, "LineColor"))
            	style = new StringBuffer().append("border-color:#").append(getColorProperty(shape, "LineColor")).append(";").toString();
            if(CCUtil.isChangeByFormularProperty(shape, "LineStyle"))
            	style = new StringBuffer().append("border-style:").append(ExpLineStyle.borderStyle[getIntProperty(shape, "LineStyle")]).append(";").toString();

            // The line runs from the top-left to the bottom-right corner of the normalised
            // rectangle.
            ExpLine line = new ExpLine(rect.getX(), rect.getY(), (rect.getX() + rect.getWidth()), (rect.getY() + rect.getHeight()));
            line.setLineStyle(ls);
            
            writeLine( rectClassName, style, null, bgColor, line);
        } else if (shapeType == 23 ) {
        	if(shouldSkip(rect))return;
        	if(newShape){
	            Color lineColor = null;
	            int lineWidth = 0;
	            Color backGroundColor = null;
	            
	            int style2 = 0;
	            lineColor = getColorProperty(shape, "BorderColor");
            	backGroundColor = getColorProperty(shape, "Background");
	            style2 =  getIntProperty(shape, "BorderStyle");

	            lineWidth = getIntProperty(shape, "BorderWidth");
	            lineWidth = convertUnitToPixel(lineWidth);
	            rect.setBorderStyle(lineWidth, lineColor, style2);
	            rect.setBgColor(backGroundColor);
        	}
        	else{
               	if(CCUtil.isChangeByFormularProperty(shape, "BorderWidth"))
                	style = new StringBuffer().append("border-width:").append(convertUnitToPixel(getIntProperty(shape, "BorderWidth"))).append("px;").toString();
                if(CCUtil.isChangeByFormularProperty(shape, "BorderColor"))
                	style = new StringBuffer().append("border-color:#").append(getColorProperty(shape, "BorderColor")).append(";").toString();
                if(CCUtil.isChangeByFormularProperty(shape, "BorderStyle"))
                	style = new StringBuffer().append("border-style:").append(ExpLineStyle.borderStyle[getIntProperty(shape, "BorderStyle")]).append(";").toString();
                if(CCUtil.isChangeByFormularProperty(shape, "Background"))
                	style = HtmlUtil.getHtmlBgColorTags(getColorProperty(shape, "Background"));
        	}
            
             writeDivStart(rectClassName, rect, style, null, bgColor,false);
             this.writeDivEnd();
        }
	}
    
    void copyChartJar() throws IOException
    {
    	String chartJar = Env.libPath + "chart.jar";
    	File chart = new File(chartJar);  
    	File dest = new File(    _exportPath, "chart.jar");
    	// The copy happens only when the source exists and the target does not. An existing
    	// chart.jar is left untouched and is not added to _rstFileList.
    	if(chart.exists()&&!(dest.exists())) {
        	FileInputStream fs = new FileInputStream(chart);
        	FileOutputStream fos = new FileOutputStream(dest);  
        	try{
	        	byte[] buf = new byte[1024*100];
	        	int len;  
	        	while ((len = fs.read(buf)) != -1)
	        	{  
	        		fos.write(buf,0,len);  
	        	}  
        	}catch(IOException e){
        		throw e;
        	}finally{
        		// Both streams are closed even when a read or write fails.
        		fs.close();
            	fos.close();
        	}
        		_rstFileList.add(new StringBuffer().append(_exportPath).append(File.separatorChar).append("chart.jar").toString());
        }
    }
    
    DSPage getDrillDownPage(String sectionName,String paramName,DSSection section) throws JRStopEngineException{
    	// Page number -1 means there is no current page, so no drill-down page is looked up.
    	if (_pageNum == -1) {
            return null;
        }
    	return _commu.getDrillDownPage(section.getDataStream().getSubIndex(),_pageNum,
                section.getRecordIndex(),
                section.getTemplateIndex(),
                ((Integer) section.getTemplate().getPropertyByName("BranchIdx").getObject()).intValue(),
                section.getObjectType(),
                sectionName,
                paramName,
                section);
    }

    DrillDownPage createDrillDownPage(String category, String series, DSChartPlatform platform)
            throws JRStopEngineException {
        DSPage page = getDrillDownPage(series, category, platform.getSection());
        if (page == null) {
            return null;
        }
        String key = series == null ? category : series + "_" + category;
        String namePrefix = getChartNamePrefix(platform);
        String htmlName = HtmlUtil.escapeFileName(namePrefix + "_" + key);
        return new DrillDownPage(page, toHtmlFileName(htmlName), _pageNum, htmlName);
    }

    void exportChart(DSChartPlatform platform) throws IOException, JRStopEngineException {
        platform.init();
        // category/series keys that have no drill-down page
        List missingPages = new ArrayList<>();
        ChartDataSetModel model = platform.createChartDataSetModel();
        List categoryNames = model.getCategoryNames();
        List seriesNames = model.getSeriesNames();
        Rectangle pixelBounds = getPixelBounds(platform);
        if (_params.isIncludeDrillDownFile() && isDrillDownEnabled(platform)
                && CCUtil.getBooleanPropertyByName(platform, "GotoDetail")) {
            if (model.isOneGroup()) {
                int categoryCount = categoryNames.size();
                for (int i = 0; i < categoryCount; i++) {
                    String category = (String) categoryNames.get(i);
                    DrillDownPage page = createDrillDownPage(category, null, platform);
                    if (page != null) {
                        _drillDownPagesOfCurrentPage.add(page);
                    } else {
                        missingPages.add(category + "_null");
                    }
                }
            } else {
                int categoryCount = categoryNames.size();
                for (int i = 0; i < categoryCount; i++) {
                    int seriesCount = seriesNames.size();
                    for (int j = 0; j < seriesCount; j++) {
                        String series = seriesNames.get(j) == null ? null : seriesNames.get(j).toString();
                        String category = categoryNames.get(i) == null ? null : categoryNames.get(i).toString();
                        DrillDownPage page = createDrillDownPage(category, series, platform);
                        if (page != null) {
                            _drillDownPagesOfCurrentPage.add(page);
                        } else {
                            missingPages.add(category + "_" + series);
                        }
                    }
                }
            }
        }
        if (!_params.isExportAppletChart()) {
            if (pixelBounds.width >= 1 && pixelBounds.height >= 1) {
                Image image = new BufferedImage(pixelBounds.width, pixelBounds.height, 1);
                Graphics graphics = image.getGraphics();
                graphics.setColor(Color.WHITE);
                graphics.fillRect(0, 0, pixelBounds.width, pixelBounds.height);
                platform.paint(graphics);
                exportImage(platform, image);
                indent();
                write("<map name=\"" + getImageDigest(image) + "\">");
                List htmlDrilldownMap = platform.getHtmlDrilldownMap();
                for (int i = 0; i < htmlDrilldownMap.size(); i++) {
                    String href = "";
                    Map map = (HashMap) htmlDrilldownMap.get(i);
                    String title = (String) map.get("title");
                    String hyperLink = (String) map.get("hyperLink");
                    if (hyperLink != null && hyperLink != "") {
                        href = hyperLink;
                    } else if (_params.isIncludeDrillDownFile() && isDrillDownEnabled(platform)
                            && CCUtil.getBooleanPropertyByName(platform, "GotoDetail")) {
                        String zValue = (String) map.get("zValue");
                        if (zValue != null && zValue != "") {
                            href = "_" + zValue;
                        }
                        String xValue = (String) map.get("xValue");
                        if (xValue != null && xValue != "") {
                            href = href + "_" + xValue;
                        }
                        if (missingPages.contains(xValue + "_" + zValue)) {
                            href = null;
                        }
                        String namePrefix = getChartNamePrefix(platform);
                        if (href != null) {
                            href = HtmlUtil.escapeFileName(namePrefix + href + ".html");
                        }
                    }
                    indent();
                    write("<area ");
                    if (href != null && href != "") {
                        write(" href=\"" + escapeAttribute(href) + "\"");
                    }
                    write(" title=\"" + escapeAttribute(title) + "\"");
                    write(" alt=\"" + escapeAttribute(title) + "\"");
                    write(" shape=\"" + escapeAttribute((String) map.get("shape")) + "\"");
                    write(" coords=\"" + escapeAttribute((String) map.get("coords")) + "\"");
                    write("/>");
                    unindent();
                }
                unindent();
                indent();
                write("</map>");
                unindent();
                return;
            }
            return;
        }
        String href = null;
        if (_params.isIncludeDrillDownFile() && isDrillDownEnabled(platform)
                && CCUtil.getBooleanPropertyByName(platform, "GotoDetail")) {
            href = getChartNamePrefix(platform);
        }
        StringBuffer buffer = new StringBuffer();
        String attributes = getTagAttributes(platform);
        String style = "" + getExternalStyle(CCUtil.getStringPropertyByName(platform, "ExternalStyle"));
        buffer.append("<div" + attributes + " class=\"" + getCssClassName(platform) + "\" style=\"" + style
                + "position:absolute;left:" + (int) pixelBounds.getX() + "px;top:" + getY(platform) + "px;width:"
                + (int) pixelBounds.getWidth() + "px;height:" + (int) pixelBounds.getHeight() + "px\">");
        String alt = getStringProperty(platform, "Alt");
        buffer.append(HtmlUtil.getAppletChartHtmlCodes(platform.getAppletProperties(), 0, 0,
                (int) pixelBounds.getWidth(), (int) pixelBounds.getHeight(), href, alt));
        buffer.append("</div>");
        writeBuffer(buffer);
        writeIndentLine();
    }

    private static String escapeAttribute(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    String getChartNamePrefix(DSChartPlatform platform) {
        int objectType = platform.getSection().getObjectType();
        // these section types use the plain name without a group value
        if (objectType != 2561 && objectType != 2562 && objectType != 513 && objectType != 516) {
            return getGroupPrefix(platform.getSection(), getNamePrefix(0));
        }
        return getNamePrefix(0);
    }

    void exportCrossTab(DSCrossTab tab) throws IOException, JRStopEngineException {
        if (!_params.isUseHtmlTable() && !_params.isSect508Html()) {
            exportCrossTabAsDivs(tab);
        } else {
            exportCrossTabAsHtmlTable(tab);
        }
    }

    void exportCrossTabAsHtmlTable(DSCrossTab tab) throws IOException, JRStopEngineException {
        if (shouldSkipObject(tab)) {
            return;
        }
        ExpRect rect = new ExpRect();
        String style = buildStyle(tab, rect, true, true);
        String className = getCssClassName(tab);
        addCssClass(className, rect, null);
        write("<table cellpadding=\"0\" cellspacing=\"0\" class=\"" + className + "\"");
        writeBoxStyle(rect);
        if (style != null) {
            write(style);
        }
        write("position:absolute;\" ");
        write(getAttribute(tab, "Summary"));
        write(getTagAttributes(tab));
        write(">");
        List gridInfos = tab.getGridInfos();
        for (int row = 0; row < gridInfos.size(); row++) {
            indent();
            write("<tr>");
            List cells = (List) gridInfos.get(row);
            for (int col = 0; col < cells.size(); col++) {
                CTGridInfo info = (CTGridInfo) cells.get(col);
                if (row == 0 && col == 0) {
                    indent();
                    write("<th colspan=\"" + info.getColSpan() + "\" rowspan=\"" + info.getRowSpan() + "\"></th>");
                    unindent();
                } else {
                    ExpRect cellRect = new ExpRect(convertUnitToPixel(info.bgRect.x), convertUnitToPixel(info.bgRect.y),
                            convertUnitToPixel(info.bgRect.width), convertUnitToPixel(info.bgRect.height));
                    if (!shouldSkip(cellRect)) {
                        boolean hasBorder = getBooleanProperty(tab, "Hasborder");
                        Color borderColor = getColorProperty(tab, "BorderColor");
                        if (hasBorder) {
                            cellRect.setBorderStyle(1, borderColor, 1);
                        }
                        if (info.fillColor != null) {
                            cellRect.setBgColor(info.fillColor);
                        }
                        String cellClassName = "c" + cellRect.getWidth() + "X" + cellRect.getHeight()
                                + HtmlUtil.getColorString(cellRect.getBgColor());
                        addCssClass(cellClassName, cellRect, null);
                        indent();
                        boolean isHeader = true;
                        if (info.type != 1 && info.type != 2) {
                            isHeader = false;
                            write("<td ");
                        } else {
                            write("<th ");
                        }
                        if (info.getChildren().size() > 0) {
                            writeCellAttributes((JRObjectResult) info.getChildren().get(0));
                        }
                        int colSpan = info.getColSpan();
                        int rowSpan = info.getRowSpan();
                        if (colSpan > 1) {
                            write(" colspan=\"" + colSpan + "\" ");
                        }
                        if (rowSpan > 1) {
                            write(" rowspan=\"" + rowSpan + "\" ");
                        }
                        write(" class=\"" + cellClassName + "\">");
                        indent();
                        write("<div ");
                        writeBoxStyle(cellRect);
                        write("position:relative;left:0px;top:0px;\" >");
                        Vector children = info.getChildren();
                        for (int i = 0; i < children.size(); i++) {
                            renderField((DSField) children.elementAt(i));
                        }
                        writeIndentLine();
                        unindent();
                        write("</div>");
                        writeIndentLine();
                        if (isHeader) {
                            write("</th>");
                        } else {
                            write("</td>");
                        }
                        unindent();
                    }
                }
            }
            writeIndentLine();
            write("</tr>");
            unindent();
        }
        writeIndentLine();
        write("</table>");
        unindent();
    }

    private void writeCellAttributes(JRObjectResult result) throws IOException {
        write(getTagAttributes(result));
        write(getAttribute(result, "Scope"));
        write(getAttribute(result, "Abbr"));
        write(getAttribute(result, "Axis"));
        write(getAttribute(result, "Headers"));
    }

    void exportCrossTabAsDivs(DSCrossTab tab) throws IOException, JRStopEngineException {
        drawDSContainerHeader(tab);
        boolean hasBorder = getBooleanProperty(tab, "Hasborder");
        Color borderColor = getColorProperty(tab, "BorderColor");
        int top = 0;
        List gridInfos = tab.getGridInfos();
        for (int row = 0; row < gridInfos.size(); row++) {
            indent();
            List cells = (List) gridInfos.get(row);
            int size = cells.size();
            for (int col = 0; col < size; col++) {
                CTGridInfo info = (CTGridInfo) cells.get(col);
                if ((row != 0 || col != 0 || info.getChildren().size() != 0) && (hasBorder || info.fillColor != null)) {
                    int height;
                    // the last row takes the remaining height of the cross tab
                    if (row == gridInfos.size() - 1) {
                        height = convertUnitToPixel(tab.getHeight()) - top;
                    } else {
                        height = convertUnitToPixel(info.bgRect.height);
                    }
                    ExpRect rect = new ExpRect(convertUnitToPixel(info.bgRect.x), top,
                            convertUnitToPixel(info.bgRect.width), height);
                    if (col == size - 1) {
                        top += convertUnitToPixel(info.bgRect.height);
                    }
                    if (!shouldSkip(rect)) {
                        rect.setBorderStyle(1, borderColor, 1);
                        if (info.fillColor != null) {
                            rect.setBgColor(info.fillColor);
                        }
                        writeDivStart("c" + rect.getWidth() + "X" + rect.getHeight()
                                + HtmlUtil.getColorString(rect.getBgColor()), rect, null, null, null);
                        drawContainerFooter();
                    }
                }
            }
            unindent();
        }
        Vector children = tab.getChildren();
        for (int i = 0; i < children.size(); i++) {
            renderField((DSField) children.elementAt(i));
        }
        drawContainerFooter();
    }

    void exportTable(DSTable table) throws IOException, JRStopEngineException {
        exportObject(table);
    }

    void exportTextObject(DSTextObj obj) throws IOException, JRStopEngineException {
        exportObject(obj);
    }

    void exportSubReport(DSSubReport report) throws IOException, JRStopEngineException {
        if (isSubReportInvisible(report)) {
            return;
        }
        exportObject(report);
    }

    void exportPicture(DSPicture picture) throws IOException, JRStopEngineException {
        int imageType = imageEngine.getImageType(picture, true);
        boolean hasImageType = true;
        if (imageType == 0) {
            hasImageType = false;
        }
        Image image = imageEngine.getImage(hasImageType, true, picture);
        if (image != null) {
            exportImage(picture, image);
        } else if (JRLog.isTrace(2)) {
            JRLog.error(2, 2400103, picture);
        }
    }

    private void exportColumn(DSColumn column) throws IOException {
        ExpRect rect = new ExpRect();
        String style = buildStyle(column, rect, true, true);
        if (shouldSkip(rect)) {
            return;
        }
        writeDivStart(getCssClassName(column), rect, style, null, null, false);
        writeColumnFooter();
    }

    void exportUserDefinedObject(JRVisiableResult result) throws IOException {
        boolean generatable = result instanceof HtmlGeneratable;
        String html = null;
        if (generatable) {
            html = ((HtmlGeneratable) result).toHTML();
        }
        Rectangle pixelBounds = getPixelBounds(result);
        ExpRect rect = new ExpRect((int) pixelBounds.getX(), getY(result), (int) pixelBounds.getWidth(),
                (int) pixelBounds.getHeight());
        if (shouldSkip(rect)) {
            return;
        }
        if (generatable) {
            String toolTip = getStringProperty(result, "toolTipText");
            if (toolTip != null && !toolTip.equals("")) {
                toolTip = " title=\"" + toolTip + "\" ";
            }
            if (html != null) {
                String fontStyle = "font-size:" + toFontSizeValue(getIntProperty(result, "fontSize"));
                writeDivStart(getCssClassName(result), rect, ((HtmlGeneratable) result).getStyle() + fontStyle, null,
                        toolTip);
                indent();
                write(html);
            } else {
                writeDivStart(getCssClassName(result), rect, null, null, toolTip);
                indent();
            }
        } else {
            String attributes = getTagAttributes(result);
            String style = "" + getExternalStyle(CCUtil.getStringPropertyByName(result, "ExternalStyle"));
            writeDivStart(getCssClassName(result), rect, style, null, attributes);
            indent();
        }
        if (html == null) {
            String[] links = null;
            String[] hreflangs = null;
            String[] accesskeys = null;
            Rectangle[] areas = null;
            try {
                JRObjectRender render = (JRObjectRender) DynamicClassManager.getInstance()
                        .getClass((String) result.getPropertyByName("UDORenderName").getObject()).newInstance();
                if (render != null) {
                    render.setProperty(result);
                    ((Component) render).setBounds(pixelBounds);
                    if (pixelBounds.width < 1 || pixelBounds.height < 1) {
                        return;
                    }
                    Image image = new BufferedImage(pixelBounds.width, pixelBounds.height, 2);
                    Graphics graphics = image.getGraphics();
                    ((Component) render).paint(graphics);
                    graphics.dispose();
                    String attributes = getTagAttributes(result);
                    String mapAttribute = attributes + " usemap=\"#" + getCssClassName(result) + "_" + result.hashCode()
                            + "\"";
                    String prefix = "";
                    String imageAttributes = mapAttribute + getAttribute(result, "Alt");
                    if (_params.isSect508Html()) {
                        imageAttributes = imageAttributes + getAttribute(result, "Longdesc");
                    }
                    String style = prefix + getExternalStyle(CCUtil.getStringPropertyByName(result, "ExternalStyle"));
                    writeImageTag(image, 0, 0, pixelBounds.width, pixelBounds.height, 3, null, style, null,
                            imageAttributes);
                    if (generatable) {
                        areas = ((HtmlGeneratable) result).getHyperLinkAreas();
                        boolean hyperlinkEnabled = true;
                        if (result.getPropertyByName("EnableHyperlinkOnHTML") != null) {
                            hyperlinkEnabled = (Boolean) result.getPropertyByName("EnableHyperlinkOnHTML").getObject();
                        }
                        if (hyperlinkEnabled) {
                            links = ((HtmlGeneratable) result).getHyperLinks();
                            if (result instanceof JHyperLinkRslt) {
                                hreflangs = ((JHyperLinkRslt) result).getHreflangs();
                                accesskeys = ((JHyperLinkRslt) result).getAccesskeys();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, 2400104, result, e);
                }
                if (listeners != null) {
                    for (int i = 0; i < listeners.length; i++) {
                        listeners[i].noteError(Thread.currentThread(), e, 1, "");
                    }
                }
            }
            StringBuffer buffer = new StringBuffer();
            if (areas != null && links != null) {
                writeIndentLine();
                writeBuffer(buffer.append("<map name=\"").append(getCssClassName(result) + "_" + result.hashCode())
                        .append("\">"));
                for (int i = 0; i < areas.length && i < links.length; i++) {
                    StringBuffer area = new StringBuffer();
                    indent();
                    area.append("<area href=\"").append(escapeAttribute(links[i])).append("\"");
                    String hreflang = hreflangs != null ? hreflangs[i] : null;
                    if (hreflang != null && !hreflang.equals("")) {
                        area.append(" hreflang=\"").append(hreflang).append("\" ");
                    }
                    String accesskey = accesskeys != null ? accesskeys[i] : null;
                    if (accesskey != null && !accesskey.equals("")) {
                        area.append(" accesskey=\"").append(accesskey).append("\" ");
                    }
                    area.append(" title=\"").append(escapeAttribute(links[i])).append("\" alt=\"")
                            .append(escapeAttribute(links[i]))
                            .append("\" shape=\"rect\" coords=\"").append(areas[i].x).append(',')
                            .append(areas[i].y).append(',').append(areas[i].x + areas[i].width - 1)
                            .append(',').append(areas[i].y + areas[i].height - 1).append("\" target=\"_")
                            .append(result.getPropertyByName("target").getObject()).append("\">");
                    writeBuffer(area);
                    unindent();
                    writeIndentLine();
                }
                write("</map>");
            }
        }
        unindent();
        writeIndentLine();
        drawContainerFooter();
    }

    // Width of the last table, reused as the width of sections.
    int currentThread = -1;

    /**
     * Writes an image object (map, chart or picture) inside an absolutely positioned div.
     */
    private void exportImage(JRVisiableResult result, Image image) throws IOException, JRStopEngineException {
        Rectangle box = getPixelBounds(result);
        // Both offsets are the left border width of the parent, cached per template, or 0 when
        // there is no parent.
        int x = (int) box.getX() - getParentOffsetX(result);
        int y = getY(result) - getParentOffsetY(result);
        int width = (int) box.getWidth();
        int height = (int) box.getHeight();
        int imageType = 0;
        String pictureName = null;
        String mapName = null;
        if (result instanceof DSMap) {
            mapName = ((DSMap) result).getName();
            imageType = imageEngine.getImageType(result, true);
        } else if (result instanceof DSChartPlatform) {
            mapName = getChartMapName(image);
            imageType = _params.getExportImageType();
        } else if (result instanceof DSPicture) {
            pictureName = getPictureName(result, image);
            imageType = imageEngine.getImageType(result, true);
        }
        String className = getCssClassName(result);
        int zIndex = getZIndex(result);
        write("<div style=\"position:absolute;overflow:hidden;left:" + x + "px;top:" + y + "px;height:" + height
                + "px;width:" + width + "px;z-index:" + zIndex + ";" + "\">");
        Rectangle imagePos = ExportUtil.getImagePos(result);
        int imageX = convertUnitToPixel((int) imagePos.getX());
        int imageY = convertUnitToPixel((int) imagePos.getY());
        boolean isHyperLink = false;
        if (result instanceof DSPicture) {
            isHyperLink = openHyperlinkAnchor(result);
        }
        int imageWidth;
        int imageHeight;
        // Maps and charts fill the object's own box; pictures use the size the image engine
        // reports for the image it last prepared.
        if (!(result instanceof DSMap) && !(result instanceof DSChartPlatform)) {
            Dimension dim = imageEngine.getImageSize();
            imageWidth = (int) dim.getWidth();
            imageHeight = (int) dim.getHeight();
        } else {
            imageWidth = width;
            imageHeight = height;
        }
        String attributes = "class=\"" + className + "\"";
        // The usemap value points to the map element by name, so it needs the leading '#'.
        if (mapName != null) {
            attributes = attributes + " usemap=\"#" + mapName + "\"";
        }
        String styles = "";
        attributes = attributes + getAttribute(result, "Alt");
        attributes = attributes + getTagAttributes(result);
        if (_params.isSect508Html()) {
            attributes = attributes + getAttribute(result, "LongDesc");
        }
        styles = styles + getExternalStyle(CCUtil.getStringPropertyByName(result, "ExternalStyle"));
        indent();
        writeImageTag(image, imageX, imageY, imageWidth, imageHeight, imageType, pictureName, styles, null, attributes);
        // Only pictures can have an opening anchor written by openHyperlinkAnchor; this closing tag
        // must stay paired with it.
        if (isHyperLink) {
            unindent();
            writeIndentLine();
            write("</a>");
        }
        unindent();
        writeIndentLine();
        write("</div>");
    }

    /**
     * Returns the parent's left border width. getLeftBorderWidth yields 0 for a null parent.
     */
    private int getParentOffsetY(JRVisiableResult result) {
        return getLeftBorderWidth((JRVisiableResult) result.getParent());
    }

    private int getParentOffsetX(JRVisiableResult result) {
        return getLeftBorderWidth((JRVisiableResult) result.getParent());
    }

    HashMap pictureNames = new HashMap();

    /**
     * The result is cached per template unless the picture name changes by formula.
     */
    private String getPictureName(JRVisiableResult result, Image image) {
        // Cached per template. When PictureName changes by formula the value is never stored, so
        // each instance computes its own name.
        DSTemplatible template = result.getTemplate();
        Object cached = pictureNames.get(template);
        if (cached != null) {
            return cached.toString();
        }
        String digest = getImageDigest(image);
        if (!CCUtil.isChangeByFormularProperty(result, "PictureName")) {
            pictureNames.put(template, digest);
        }
        return digest;
    }

    private String getChartMapName(Image image) {
        return getImageDigest(image);
    }

    /**
     * Returns the href of the drill down page.
     */
    protected String getDrillDetailUrl(DrillDownPage dp) {
        return dp.href;
    } 

    /**
     * Writes the container: its shadow, header, children and footer.
     */
     void drawContainer(DSContainer container) throws IOException, JRStopEngineException {
        // A container with zero or negative width or height writes nothing, not even its children.
        if (container.getWidth() <= 0 || container.getHeight() <= 0) {
            return;
        }

        if (!(container instanceof DSParagraph)) {
            if (isInvisibleObj(container)) {
                return;
            }
        }

        // draw the shadow
    	if (!(container instanceof DSSection) || ((container instanceof DSSection) && this.groupValueSkipped)){
        	// container section, do not draw shadow
        	drawObjectShadow(container);
		}

        drawDSContainerHeader(container);

 // Multi-value containers write their render instead of their children.
 if (container instanceof DSMultiValueContainer) {
            exportRender(((DSMultiValueContainer)container).getRender(), container);
        } else if (container instanceof DSSubReport) {
            writeRows(sortElements(container.getChildren()));
        } else if (container instanceof DSSection) {
            writeGroupAnchor((DSSection)container);
            if (!groupValueSkipped) {
                List children = container.getChildren();
                int size = children.size();

                // Section children are written in reverse order. For example, children [a, b, c]
                // are written as [c, b, a]. With one child or none there is nothing to reverse.
                if (size > 1) {
                    List temps = new ArrayList(size);
                    for (int i = 0; i < size; i++) {
                        temps.add(children.get(size - i - 1));
                    }
                    writeRows(temps);
                } else {
                    writeRows(children);
                }
            }

        } else {
            writeRows(container.getChildren());
        }

        // The footer closes the element opened by drawDSContainerHeader, so it must come after all
        // children.
        writeIndentLine();
        drawContainerFooter();
    }

    /**
     * Writes a named anchor for the section.
     */
    private void writeGroupAnchor(DSSection section) throws IOException {
        String encodedName = getEncodedGroupValue(section); // Encode the group value.
        writeIndentLine();
        // The same encoded group value serves as both name and id.
        write("<a name=\"" + encodedName + "\" id=\"" + encodedName + "\"></a>");
    }

    /**
     * Returns the HTML-encoded full group value of the section.
     */
    private String getEncodedGroupValue(DSSection section) {
        String ret = getFullGroupValue(section, "");
        return HtmlUtil.HTMLEncode(ret);
    }

    /**
     * Checks whether it is an invisible object.
     * @param record
     * @return
     */
    protected boolean isInvisibleObj(JRVisiableResult record) {
        // Zero or negative width or height counts as invisible.
        return (record.getWidth() <= 0 || record.getHeight() <= 0);
    }

    /**
     * draw the shadow of Object
     */
    protected void drawObjectShadow(JRVisiableResult obj) throws IOException {

        //Step 1, get the flag whether draw shadow
        boolean draw = hasShadow(obj);
        // Nothing is written unless the Shadow property is set and getBooleanProperty also agrees.
        if (!draw) {
            return;
        }

        //Step 2, calculate the location of Rectangle
        int shadowWidth = convertUnitToPixel(PainterConstants.DEFAULT_SHADOW_WIDTH);
        Rectangle box = getPixelBounds(obj);
        // The shadow rect is moved right and down by the shadow width and shrunk by it. For
        // example, a box at x 10, 100 wide and 50 high, with a shadow width of 3, gives x 13, 97
        // wide and 47 high. The y offset is applied to getY(obj), not to the box y.
        ExpRect obj2 = new ExpRect((int) box.getX() + shadowWidth, getY(obj) + shadowWidth, (int) box.getWidth() - shadowWidth, (int) box.getHeight() - shadowWidth);

        if (shouldSkip(obj2)) {
            return;
        }

        String styles = null, propertyName  = "ShadowColor";
        Color shadowColor = getColorProperty(obj, propertyName);

        // When the shadow colour can change by formula, it is also written as an inline style, in
        // addition to the borders set on the rect.
        if (CCUtil.isChangeByFormularProperty(obj, propertyName)) {
            styles = "border-right-color:#" + HtmlUtil.getColorString(shadowColor) + ";" + "border-bottom-color:#" + HtmlUtil.getColorString(shadowColor) + ";";
        }

        obj2.setRightBorder(shadowWidth, shadowColor, 1);
        obj2.setBottomBorder(shadowWidth, shadowColor, 1);

        // The "s" prefix gives the shadow a class name distinct from the object's own class.
        writeDivStart("s" + getCssClassName(obj), obj2, styles, null, null, false);
        closeDiv();
        writeIndentLine();

    }

    /**
	 * Get the Shadow attribute.
	 * 
	 */
	private boolean hasShadow(JRVisiableResult obj){
		Propertiable shadowProperty = (Propertiable) obj.getTemplate().getProperties().get("Shadow");
		// The Shadow value is only read when the template defines that property; otherwise it is
		// false.
		boolean draw = shadowProperty != null ? ((Boolean) obj.getPropertyByName("Shadow").getObject()).booleanValue() : false; // Is need shadow?;
		if (draw && getBooleanProperty(obj, "Shadow")){
			return true;
		}
		return false;
	}

    /**
     * Export background color of <div></div>.
     *
     * @param obj
     *          DataStream
     */
    String getTagAttributes(JRObjectResult obj) {

        StringBuffer buffer = new StringBuffer();

        // Containers get no title or directory here. Pictures get Title. Other objects get
        // ExternalDir and ExternalTitle, except fields shown as rank images, which take their
        // title from the rank render in getChildren.
        if (!(obj instanceof DSContainer)) {
            if (obj instanceof DSPicture) {
                buffer.append(getAttribute(obj, "Title")); // Export title.
            } else {
                buffer.append(getAttribute(obj, "ExternalDir")); // Export external directory.
                if (!((obj instanceof DSField) && (((DSField)obj).getRender() instanceof RenderRank))) {
                    // Image rank title will substitute.
                    buffer.append(getAttribute(obj, "ExternalTitle")); // Export external title.
                }
            }
        }

        // For object container.
        if (obj instanceof DSMultiValueContainer) {
            // Multi-value containers are the one kind of container that gets ExternalTitle.
            buffer.append(getAttribute(obj, "ExternalTitle")); // Export external title.
        }

        // ExternalID and Lang apply to every object.
        buffer.append(getAttribute(obj, "ExternalID"));
        buffer.append(getAttribute(obj, "Lang"));

        return buffer.toString();
    }

    /**
     * draw container header
     * @param container
     */
    protected void drawDSContainerHeader(DSContainer container) throws IOException {
        String styles = "";

        ExpRect obj2 = new ExpRect();
        // Fills obj2 with position, size and fixed background, and returns any inline style.
        styles = buildStyle(container, obj2, true, true); //Get the Boolean(this value cannot be changed dynamic) property by the property
        // name.

        String bgColor = getTagAttributes(container);
		styles = styles + getExternalStyle(CCUtil.getStringPropertyByName(container, "ExternalStyle")); // Export Fixed External Style.

        // Paragraphs add overflow:visible to the style. Sections, unless groupValueSkipped is set,
        // are written without a class name. All others go through writeDivStart.
        if (container instanceof DSParagraph) {
            String temp = styles + "overflow:visible;";
            writeDivStart(getCssClassName(container), obj2, temp, null, bgColor, false);

        } else if (container instanceof DSSection && !groupValueSkipped) {
			// container section, no class name
            writeDivStart(null, obj2, styles, null, bgColor, false);
        } else {
            writeDivStart(getCssClassName(container), obj2, styles, null, bgColor);
        }
    }

    /**
     * get the pixel bounds of JRVisiableResult
     */
    protected Rectangle getPixelBounds(JRVisiableResult obj) {
        return obj.getBounds();
    }
    /**
     * Sets the position, size and background of the object into the rectangle and returns its style string.
     *
     * @param obj
     * @param obj1
     * @param isBackground
     * @param hasFont
     */
    private String buildStyle(JRVisiableResult obj, ExpRect obj1, boolean isBackground, boolean hasFont) {
        int borderX = 0;
        int borderY = 0;
        int x = 0;
        int y = 0;
        String string = null;
        int parentWidth = 0;
        int parentHeight = 0;
        // The borders of the parent are the offset.
        if (obj.getParent() instanceof JRVisiableResult) {
            JRVisiableResult parent = (JRVisiableResult)obj.getParent();
            parentWidth = getLeftBorderWidth(parent);
            parentHeight = getTopBorderWidth(parent);
        }

        // The shadow reduces the size of the object.
        int shadow=0; 
        // A drawn shadow takes its width out of the object's width and height.
        if(hasShadow(obj)){
        	shadow=convertUnitToPixel(PainterConstants.DEFAULT_SHADOW_WIDTH);
        }
        Rectangle box = getPixelBounds(obj);
        x = (int)box.getX() - parentWidth;
        y = getY(obj) - parentHeight;
         // Calculate the position of current field in the grid.
		if (obj instanceof DSCTField && (_params.isUseHtmlTable() || _params.isSect508Html())) {
            Rectangle rect = ((DSCTField)obj).getParentGridInfo().bgRect.getBounds();
            x = x - convertUnitToPixel((int) rect.getX());
            y = y - convertUnitToPixel((int) rect.getY());
        }

        int height =(int) box.getHeight() - shadow;
		int width ;
		// Once a table has been written, later sections take that table's width instead of their
		// own. Before that, currentThread is -1. The value depends on the order in which objects
		// are written.
		if ((obj instanceof DSSection)&& this.currentThread!=-1){
			width =currentThread;
		}else{
			width=(int) box.getWidth() - shadow;
		}
        obj1.setRect(x, y, width, height);

		if (obj instanceof DSTable)
			currentThread=(int)box.getWidth()-shadow;
        // If need the background
        if (isBackground) {
            Color color = getColorProperty(obj, "Background");
            // A background that can change by formula goes into inline tags. A fixed one is set on
            // the rect.
            if (CCUtil.isChangeByFormularProperty(obj, "Background")) {
                string = HtmlUtil.getHtmlBgColorTags(color);
            } else {
                obj1.setBgColor(color);
            }
        }

        if (hasFont) {
            // The string is still null here unless a formula background was written.
            if (string == null) {
                string = applyBorders(obj, obj1).toString();
            } else {
                string = string + applyBorders(obj, obj1).toString();
            }
        }
        return string;
    }

    Map topBorderWidths = new HashMap();

    /**
     * Returns the top border width of the object, cached per template. It is 0 for a null object
     * or when the top line style equals the first entry of ExpLineStyle.borderStyle.
     */
    private int getTopBorderWidth(JRVisiableResult rx) {

        int borderY = 0;
        if (rx == null) {
            return borderY;
        }
        DSTemplatible temp = rx.getTemplate();

        // The width is computed once per template; later objects sharing the template reuse it.
        if (topBorderWidths.get(temp) == null) {
            ExpRect expRect = new ExpRect();
            applyBorders(rx, expRect);
            if (!expRect.getTopBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
                borderY = expRect.getTopBorder().getLineWidth();
            }
            topBorderWidths.put(temp, new Integer(borderY));
        } else {
            borderY = ((Integer)topBorderWidths.get(temp)).intValue();
        }

        return borderY;
    }

    Map leftBorderWidths = new HashMap();

    /**
     * Returns the left border width, following the same rules and per-template caching as
     * getTopBorderWidth.
     */
    private int getLeftBorderWidth(JRVisiableResult rx) {

        int borderX = 0;
        if (rx == null) {
            return borderX;
        }
        DSTemplatible temp = rx.getTemplate();

        if (leftBorderWidths.get(temp) == null) {
            ExpRect expRect = new ExpRect();
            applyBorders(rx, expRect);
            if (!expRect.getLeftBorder().getLineStyle().equals(ExpLineStyle.borderStyle[0])) {
                borderX = expRect.getLeftBorder().getLineWidth(); // Caculate the left border as the offset.
            }
            leftBorderWidths.put(temp, new Integer(borderX));
        } else {
            borderX = ((Integer)leftBorderWidths.get(temp)).intValue();
        }

        return borderX;
    }

 /**
  * Returns true when an opening anchor was written, which the caller must close. A normal
  * hyperlink takes precedence over a drill-down link.
  */
 private boolean openAnchor(DSField obj) throws JRStopEngineException, IOException {

        if (openHyperlinkAnchor(obj)) {
            return true;
        }

        if (openDrillDownAnchor(obj)) {
            return true;
        }
        return false;
    }
	 /**
     * Get the hyperlink for drill down.
     */
     
     private boolean openDrillDownAnchor(DSField obj) throws JRStopEngineException, IOException {
    	DSSection section;

       boolean isAnchor = false;
        
		section = obj.getSection();
        // Drill-down links need drill files to be included, GotoDetail set, and a section.
        if (_params.isIncludeDrillDownFile() && CCUtil.getBooleanPropertyByName(obj, "GotoDetail") && section != null) {

            DrillDownPage detail = null;

            if (section.getObjectType() == 515 || section.getObjectType() == 518) {

                // Check and record whether the object is contained in any drill down area for current page
                if (isDrillDownEnabled(obj) && _pageNum != -1) {

                    String groupvalue = null;
                    // go to the correct group value from the current dill page
                    String useForDrillGroupValuesKey = section.getDataStream().getSubIndex() + "_" + _pageNum + "_" + section.getRecordIndex() + "_" + section.getTemplateIndex();

                    if (drillGroupValues.get(useForDrillGroupValuesKey) == null) {
                        String instname = getInstName(0);
                        groupvalue = getFullGroupValue(section, instname);
                        drillGroupValues.put(useForDrillGroupValuesKey, groupvalue);
                    } else {
                        groupvalue = drillGroupValues.get(useForDrillGroupValuesKey).toString();
                    }

                    // The group value is escaped so it can be used in file names. It becomes both
                    // the anchor label and the input to the href.
                    groupvalue = HtmlUtil.escapeFileName(groupvalue);

                    // Add it as a DrillDown page of the current page
                    DSPage page = _commu.getDrillDownPage(section.getDataStream().getSubIndex(), _pageNum, section.getRecordIndex(), section.getTemplateIndex(),((Integer)section.getTemplate().getPropertyByName("BranchIdx").getObject()).intValue(), section);

                    detail = new DrillDownPage(page, toHtmlFileName(groupvalue), _pageNum, groupvalue);

                    // The named anchor comes before the link, so the drill page can point back to
                    // this spot.
                    write("<a name=\"" + detail.label + "\"/>");
                    write("<a href=\"" + getDrillDetailUrl(detail) + "\" ");
                    writeLinkAttributes(obj);
                    write(">");

                    // The page is recorded in the list of drill pages for the current page. The
                    // caller closes the anchor.
                    _drillDownPagesOfCurrentPage.add(detail);
                    isAnchor = true;
                }
            }

        }
        return isAnchor;

    }

    private boolean openHyperlinkAnchor(JRVisiableResult obj) throws JRStopEngineException, IOException {
        int comm;

        // The property defaults to true when absent.
        boolean enblaeHyperlink = true; // Enable hyperlink on HTML?
        if (obj.getPropertyByName("EnableHyperlinkOnHTML") != null) {
            enblaeHyperlink = ((Boolean)obj.getPropertyByName("EnableHyperlinkOnHTML").getObject()).booleanValue();
        }
        boolean isHyperLink = false;
        if (enblaeHyperlink) {
            comm = -1;

            // Without a pageEnumeration there is neither a hyperlink index nor a linked URL.
            int index = pageEnumeration != null ? getLinkedPageIndex(pageEnumeration.getCurrentCommunicator(), obj) : -1;

            if (index != -1) {

                // Single-file output links to a fragment in the same file; multi-file output links
                // to another file.
                if (!_params.IsExportToMultiFiles()) {
                    write("<a href=\"#" + getPageAnchorName(index) + "\"");
                } else {
                    write("<a href=\"" + getPageHref(index) + "\"");
                }
                isHyperLink = true;
            } else {

                // A linked URL is looked up only when getLinkComm is -1.
                if (obj.getLinkComm() == -1) {
                    String linkURL = pageEnumeration == null ? null : pageEnumeration.getCurrentCommunicator().getLinkedInfo(obj.getLinkCondition());
                    String strHref = linkURL;

                    if (linkURL != null) {
                        // If encoding fails, the raw URL is written and each listener is notified.
                        try {
							strHref = HtmlUtil.encodeUrl(linkURL);
						} catch (UnsupportedEncodingException e) {
					if ((listeners != null)){
						for (int i = 0; i < listeners.length; i++) {
							listeners[i].noteError(Thread.currentThread(), e, 1, "");
						}
					}
						}
						// LinkURLTargetFrame is used as an index into HtmlConstant.LINKTAGET.
						write("<a href=\"" + strHref + "\" target=\"" + HtmlConstant.LINKTAGET[CCUtil.getIntPropertyByName(obj, "LinkURLTargetFrame")] + "\"");
                        isHyperLink = true;
                    }
                }
            }

            // The attributes and the closing '>' complete the opening tag. The matching </a> is
            // left to the caller.
            if (isHyperLink) {
                writeLinkAttributes(obj);
                write(">");
            }
        }

        return isHyperLink;
    }

    /**
     * Writes the hyperlink attributes of the object.
     *
     * @param obj
     */
    private void writeLinkAttributes(JRVisiableResult obj) throws IOException {
        write(getLinkAttributes(obj));
    }

    /**
     * Returns the hyperlink attributes of the object.
     *
     * @param obj
     */
    private String getLinkAttributes(JRVisiableResult obj) {
        StringBuffer str = new StringBuffer(100);
        str.append(getAttribute(obj, "HrefLang"));
        // Fields, areas and pictures use the External variants of title, access key and tab index.
        if ((obj instanceof DSField) || (obj instanceof DSArea) || (obj instanceof DSPicture)) // External attributes exist.
        {
            str.append(getAttribute(obj, "ExternalTitle"));
            str.append(getAttribute(obj, "ExternalAccessKey"));
            str.append(getAttribute(obj, "ExternalTabIndex"));
        } else {
            str.append(getAttribute(obj, "Title"));
            str.append(getAttribute(obj, "Accesskey"));
            str.append(getAttribute(obj, "TabIndex"));
        }
        return str.toString();
    }

    /**
     * Export Render
     */
    protected void exportRender(Render render, JRVisiableResult parent) throws IOException, JRStopEngineException {

        if (render instanceof RenderText) {
            drawRenderText((RenderText)render, parent);
        }  else {
            drawRenderImage(render, parent);
        }
    }

    /**
     * Writes the image of a render.
     */
    private void drawRenderImage(Render render, JRVisiableResult parent) throws IOException, JRStopEngineException {

        Image image = render.getImage();

        // Null or empty images return before any anchor is opened.
        if (image == null || image.getWidth(null) <= 0 || image.getHeight(null) <= 0) {
            return;
        }

        boolean isBrowser = false;
        if (parent instanceof DSField) {
            isBrowser = openAnchor((DSField)parent);
        }

        int resultType = imageEngine.getImageType(parent, true);
        boolean type = true;
        // An image type of 0 is passed on to getImage as false.
        if (resultType == 0) {
            type = false;
        }
        image = imageEngine.getImage(type, true, render);

        if (image == null) {
            // return if do not want to export the image.
            return;
        }

        Rectangle box = render.getBounds();
        Dimension dim = imageEngine.getImageSize();

        String beginOfHyperlinks = "";

        String bgColor = getTagAttributes(parent); // Export path string.
        // Rank images take alt and title from the render rather than from object properties.
        if (render instanceof RenderRank) {
			//	Add alt & title for rank image.
			String altName = render.getAlt();
            if (altName != null && !altName.equalsIgnoreCase("")) {
                bgColor += " alt=\"" + HtmlUtil.HTMLEncode(altName) + "\"";
            }

			altName = ((RenderRank)render).getImageRankTitle();
            if (altName != null && !altName.equalsIgnoreCase("")) {
                bgColor += " title=\"" + HtmlUtil.HTMLEncode(altName) + "\"";
            }
        } else {
			bgColor += getAttribute(parent, "Alt");
        }

		if (_params.isSect508Html()) {
			bgColor += getAttribute(parent, "LongDesc");
		}

		//"ExternalStyle".
		beginOfHyperlinks = beginOfHyperlinks + getExternalStyle(CCUtil.getStringPropertyByName(parent, "ExternalStyle"));

        // Write the image.
        writeImageTag(image, (int) (box.getX()) - getLeftBorderWidth(render.getParent()), (int) (box.getY()) - getTopBorderWidth(render.getParent()),
                (int) (dim.getWidth()), (int) (dim.getHeight()), resultType, null, beginOfHyperlinks, null, bgColor);

        if (isBrowser) {
            write("</a>");
        }
    }
    private boolean indented = true;
	
   
	private void drawRenderText(RenderText text,JRObjectResult curInstance) throws IOException,JRStopEngineException {
		boolean vHandCursor = false;
		if(curInstance instanceof DSField){
			vHandCursor = openAnchor((DSField)curInstance);
		}
		// When TransWhileToHtml is off, the instance's text is written as is: no encoding and no
		// positioned spans.
		if(!CCUtil.getBooleanPropertyByName(curInstance, "TransWhileToHtml")) {
			write(curInstance.toString());
			if (vHandCursor) {
				write("</a>");
			}
			return;
		}
		Vector vLines = text.getVLines();
		int[][] vTextPos = text.getEveryLinePos();
		if (vLines != null && vTextPos != null) {
			for (int i = 0; i < vLines.size(); i++) {
				String str = (String) vLines.get(i);
                
                str = HtmlUtil.HTMLEncode(str);
                                
				if (!_params.isSect508Html()) {
						StringBuffer tmpBuf = new StringBuffer(100);
						tmpBuf.append("<span style=\"");
						if (vHandCursor) { 
							tmpBuf.append("cursor:hand;");
						}
						
						// Line positions arrive in report units and are turned into pixels before
						// the instance offsets are subtracted.
						int left = convertUnitToPixel(vTextPos[i][0])-getLeftBorderWidth((JRVisiableResult)curInstance);
						int top = convertUnitToPixel(vTextPos[i][1])-getTopBorderWidth((JRVisiableResult)curInstance);
						tmpBuf.append("position:absolute;");
						// Overflow type 0 lets text run past its span, and any other value clips
						// it.
						if (_params.getOverflowType() == 0) {
							tmpBuf.append("overflow:visible;left:"+left+"px;top:"+top+"px;\">");
						} else {
							tmpBuf.append("overflow:hidden;left:"+left+"px;top:"+top+"px;\">");
						}
						tmpBuf.append(str);
						tmpBuf.append("</span>");
						writeBuffer(tmpBuf);
				}else {
					write(str);
					write("<br/>");
				}
			}
		}else {
			if (vHandCursor) { 
				write("<span style=\"cursor:hand;");
			}else {
				write("<span style=\"");
			}
			write("width:100%;height:100%;\"></span>");
		}
		if (vHandCursor) { 
			write("</a>");
		}
	}

    private  void writeImageTag(Image img, int left, int top, int width, int height,int type,
    		String keyname,
    		String styleName, String styleStr, String endStyle)
        throws IOException {
        if (img == null){
            return;
        }
        
        String imgName;
        try {
			// Without a key, the image is named by its digest, so equal images share one saved
			// file and one pool entry.
			if (keyname == null) {
				imgName = "" + Math.abs(digestMaker.generate(img).intValue());
			} else {
				imgName = keyname;
			}
		} catch (Exception e1) {
			if(JRLog.isTrace(2)) JRLog.error(2, 2400105, img);
			
			if (listeners != null) {
				final int flag = 1;
				for (int i = 0; i < listeners.length; i++) {
					listeners[i].noteError(Thread.currentThread(), e1, flag, "");
				}
			}
			return;
		}
        // Only the first page that shows an image saves it, so the file name carries that page's
        // head. When saving returns null, nothing is added to the pool.
        if (!_imgPool.containsKey(imgName)) {
        	String imgFilename = getFilenameHead(_currentProcessPageCount) + "_" + imgName;
            imgFilename = HtmlUtil.saveImage(imgFilename, img, type);
            
            
            if(imgFilename!=null){
                _rstFileList.add(imgFilename);
                _imgPool.put(imgName , HtmlUtil.getFilename(imgFilename));
            }
        }
        
        write("<img border=\"0\" style=\"position:absolute;top:"+top+"px;left:"+left+"px;");
        
        
        if (styleName != null){
            write(styleName);
        }
        write("\" ");

        write("width=\""+width+"px\" height=\""+height+"px"+"\" ");
      
        String imgFilename = (String)_imgPool.get(imgName);
        write(" src=\"" );
        // HTML mail refers to the image as a content-id part, not by file path.
        if(_params.isForHtmlMail()){
            write("cid:"+imgFilename+".mail@reports.example\"");
        }else{
        	 String temp = _params.getURI();
             if(temp==null || (temp.length()==0) ) 
             	{ }
             else
             	write(temp+"\\");
             
            write(imgFilename+"\" ");
           
        }
        
        if (endStyle != null) {
        	write(endStyle);
        }
        write(" />");
    }
    
    private String getImageDigest(Image img){
		// Each Image object's digest is computed once and then read from imageDigests. A null
		// image returns null and is not cached.
		Object obj=imageDigests.get(img);
    	if(obj!=null){
    		return ""+obj.toString();  	
    	}
		if (img != null) {
			int randomNum = Math.abs(digestMaker.generate(img).intValue());
			imageDigests.put(img, new Integer(randomNum));
			return "" + randomNum;
		} else
			return null;

	}

    /**
     * Draws only horizontal or vertical lines. A line whose x and y both change is skipped, and so
     * is one with no style, a width of 0 or less, or style "none". A line with equal start and end
     * points takes the vertical branch.
     */
    private void writeLine(String className,String style, String classStyle,String attributes,ExpLine line) throws IOException {//classStyle is style's StringBuffer value.
        
    	int lineOriginalX=line.getStartX();
    	int lineOriginalY =line.getStartY();
    	int lineOldWidth=line.getEndX();
    	int lineOldHeight = line.getEndY();

		if(lineOriginalX!=lineOldWidth && lineOriginalY!=lineOldHeight) return;
		
		ExpLineStyle lineStyle =line.getLineStyle();
		if (lineStyle == null||lineStyle.getLineWidth()<=0||lineStyle.getLineStyle().equalsIgnoreCase("none"))return;
		
        write("<div"+attributes+" class=\""+className+"\" style=\"position:absolute;overflow:hidden;left:"
            +line.getStartX()+"px; top:"+line.getStartY()+"px;");
        if (style != null) {
            write(style);
        }
        // Vertical: the box is as wide as the line and runs from startY to endY. For example,
        // width 2 from y 10 to 50 gives a 2px by 40px box.
        if (lineOriginalX==lineOldWidth) {
            write(" width:"+lineStyle.getLineWidth()+"px; height:"+(line.getEndY()-line.getStartY()) +"px;\">");
        }else if(lineOriginalY==lineOldHeight){
            write(" width:"+(line.getEndX()-line.getStartX())+"px; height:"+lineStyle.getLineWidth() +"px;\">");
        }
        // Each class is appended to the style buffer only once, and _idToStyleTable records which
        // names are already written. A second line with the same className reuses the first
        // one's border and color.
        if (!_idToStyleTable.contains(className)) {
        	appendCss("\t." + className + "{");
        	if (classStyle != null) {
        		appendCss(classStyle);
        	}
            if(lineOriginalX==lineOldWidth){//vertical line
                appendCss(" border-left:");
            }
            else if(lineOriginalY==lineOldHeight){
                appendCss(" border-top:");
            }
            appendCss(getBorderValue(lineStyle));
            appendCss("}\n");
            _idToStyleTable.add(className);
        }
        writeDivEnd();
	}
    
    private void closeDiv() throws IOException{
        writeDivEnd();
    }
    
    /**
     * Returns {class style, inline style}. The result is cached per template only when no property
     * is formula-driven (see appendStyle).
     */
    private String[] getFontStyles(JRObjectResult visibleInstance) {
    	StringBuffer dsElemCssStyle = new StringBuffer();
    	StringBuffer commRefStyle = new StringBuffer();
    	DSTemplatible template = visibleInstance.getTemplate();
    	Object hasStyle =templateStyles.get(template);
    	if( hasStyle != null) return (String[])hasStyle;
    	String fontName = getStringProperty(visibleInstance,"FontFace"); 
    	fontName = HtmlUtil.getFontName(fontName);
    	appendStyle(visibleInstance,dsElemCssStyle,commRefStyle,"font-family:"+fontName+";","FontFace");
    	fontName = HtmlUtil.getColorString(getColorProperty(visibleInstance,"Foreground"));
    	if( fontName != null)
    		appendStyle(visibleInstance,dsElemCssStyle,commRefStyle,"color:#"+fontName+";","Foreground");
		appendTextDecoration(visibleInstance,dsElemCssStyle,commRefStyle);
		appendFontStyle(visibleInstance, dsElemCssStyle, commRefStyle);
		int fontSize = getIntProperty(visibleInstance, "FontSize");
		
		appendStyle(visibleInstance,dsElemCssStyle,commRefStyle,"font-size:"+ toFontSizeValue(fontSize),"FontSize");
		String[] retStr = new String[]{dsElemCssStyle.toString(),commRefStyle.toString()};
		// only cache the style when no property is changed by formula
		if(commRefStyle.toString().length()<=0) templateStyles.put(template,retStr);
		return retStr;
	}

    
	private void appendFontStyle(JRObjectResult visibleInstance,
			StringBuffer dsElemCssStyle, StringBuffer commRefStyle) {
		String bold = "font-weight:bold;"; 
		String italic = "font-style:italic;";
		String fontName = getStringProperty(visibleInstance,"FontFace");
		int fontStyle = getFontStyle(fontName); 
		if( fontStyle != -1){
			if(( fontStyle & Font.BOLD) == Font.BOLD )
				appendStyle(visibleInstance,dsElemCssStyle,commRefStyle,bold,"FontFace");
			if(( fontStyle & Font.ITALIC) == Font.ITALIC )
				appendStyle(visibleInstance,dsElemCssStyle,commRefStyle,italic,"FontFace");
		}else{
			if( getBooleanProperty(visibleInstance,"Bold") )
				appendStyle(visibleInstance,dsElemCssStyle,commRefStyle,"font-weight:bold;","Bold");
		    if( getBooleanProperty(visibleInstance,"Italic") )
		    	appendStyle(visibleInstance,dsElemCssStyle,commRefStyle,"font-style:italic;","Italic");
		}
		         
	}

    /**
     * Only font names starting with "*" give a style, taken from FontSets. Any other name returns
     * -1, so the Bold and Italic properties apply instead. fontname must not be null.
     */
    private int getFontStyle(String fontname){
    	if(fontname.startsWith("*")){
			return FontSets.getTrueTypeFontStyle(fontname);
    	} 
    	return -1;
    }
    
	/**
	 * Strike-out and underline are merged into one text-decoration. Both give "line-through
	 * underline", and underline alone gives " underline". If either one is formula-driven, the
	 * whole declaration goes inline.
	 */
	private void appendTextDecoration(JRObjectResult objparent,StringBuffer dsElemCssStyle,StringBuffer commRefStyle) {
		boolean strikeOut = getBooleanProperty(objparent,"StrikeOut");
		boolean underLine = getBooleanProperty(objparent,"Underline"); 
		String tmptd = ""; 
		if( strikeOut ) 
			tmptd += "line-through";
		if( underLine ) 
			tmptd += " underline";
		if(!tmptd.equals("")){
			tmptd = "text-decoration:"+tmptd+";"; 
			if ( CCUtil.isChangeByFormularProperty(objparent, "StrikeOut") || CCUtil.isChangeByFormularProperty(objparent, "Underline"))
				commRefStyle.append(tmptd);
			else dsElemCssStyle.append(tmptd);
		}

	}
   /**
    * Converts a value in report units to pixels.
    * @param value     A value represented in report units.
    * @return  a value represented in pixels
    */
   private  int getDataStream(int value){
   	return Unit.convertUnitToPixel(value, exportResolution);
   }
  
   /**
    * Returns a CSS size with its trailing semicolon. When sizes are not absolute, points are 72
    * times the inch value. Browser type 1 gives truncated points, for example "10pt;". Types 0 and
    * 2 give ems relative to 12pt, so 18pt becomes "1.5em;". Any other type gives "12pt;".
    */
   String toFontSizeValue(int lineFontSize) {
	   if(_params.isAbsoluteFontSize()){
			   return getDataStream(lineFontSize)+ "px;";
		}
	   
	   
	   double  tmp = 72.0*Unit.convertUnitToInch(lineFontSize);
		switch(_params.getBrowserType()) {
			case 1 : 
				return (int)tmp +"pt;";
			case 0 : 
			case 2 :
				return (tmp/12)+"em;";
			default:
				return "12pt;";
		}
	}

   
   
   private boolean isSubReportInvisible(DSSubReport objChild){
   	return CCUtil.getSubReportInvisible(objChild,"Invisible");
	}
   /**
    * A property set by formula may differ between instances that share one template, so its CSS
    * goes to the inline buffer and not to the template's class style.
    */
   private void appendStyle(JRObjectResult objparent,StringBuffer dsElemCssStyle,StringBuffer commRefStyle,String propValue,String propName){
	   	if(CCUtil.isChangeByFormularProperty(objparent, propName))
	   		commRefStyle.append(propValue);
	   	else dsElemCssStyle.append(propValue);
   }
   
  
    /**
     * Returns null for the first border style. Otherwise it returns width, style and an optional
     * color, for example "2px dashed;" when there is no color.
     */
    StringBuffer getBorderValue(ExpLineStyle es){
    	StringBuffer buf = new StringBuffer();
       if (es.getLineStyle().equalsIgnoreCase(ExpLineStyle.borderStyle[0]))
           return null;
       buf.append(es.getLineWidth()+"px "+es.getLineStyle());
       String tmp = HtmlUtil.getColorString(es.getColor());
       if(tmp!=null)
       	 return buf.append(" #"+tmp+";");
       return buf.append(";");
       
   }
   
    /**
     * Maps a property to an HTML attribute string such as ` tabindex="3"`. Tab indexes of 0 or
     * less and empty values give "". Names not mapped are lowercased as they are.
     */
    String getAttribute(JRObjectResult d,String name){
    	int tabIndex = 0;
        String result = ""; 
        String newPropertyName = name;
        if(name.equals("ExternalTabIndex") || name.equals("TabIndex") ){
            tabIndex = CCUtil.getIntPropertyByName(d, name);
            if(tabIndex > 0){
               result += tabIndex; 
            }
        }else{
        	result = CCUtil.getStringPropertyByName(d, name);
        }
        // A scope of "none" is dropped and "column" becomes the HTML value "col".
        if(newPropertyName.equalsIgnoreCase("scope")){
        		if(result.equalsIgnoreCase("none"))
        			result = "";
        		else if( result.equalsIgnoreCase("column"))
        			result = "col";
        }
        
        if(result == null || result.equals("")) return "";
         
        if(name.equalsIgnoreCase("ExternalID")){
        	newPropertyName = "id";
        }else if(name.equalsIgnoreCase("rtitle"))
        	newPropertyName = "title";
    	else if(name.equalsIgnoreCase("ExternalTabIndex"))
        	newPropertyName = "tabindex";
        else if(name.equalsIgnoreCase("ExternalDir"))
        	newPropertyName = "dir";
    	else if(name.equalsIgnoreCase("ExternalAccessKey"))
        	newPropertyName = "accesskey";
    	else if(name.equalsIgnoreCase("ExternalTitle"))
        	newPropertyName = "title";
        
        newPropertyName = newPropertyName.toLowerCase();
        
		return " " + newPropertyName +"=\""+result+"\"";
    }
   
    String getExternalStyle(String style){
    	if(style!=null){
    		return style;
    	}
    	return "";
   }
   private void writeParagraphLines(JRVisiableResult curInstance) throws IOException {
        String xClassValue = "";
        String xTrValue ="";
        String backColor = getTagAttributes(curInstance);
        ExpRect rect = new ExpRect();
    	String aHref = buildStyle(curInstance,rect,true,true);
    	if(shouldSkip(rect)) return;
    	
        xClassValue += getFontStyles(curInstance)[0];
        xTrValue += aHref + getFontStyles(curInstance)[1];
        xTrValue = xTrValue + getExternalStyle(CCUtil.getStringPropertyByName(curInstance, "ExternalStyle")); 
        writeDivStart(getCssClassName(curInstance), rect, xTrValue, xClassValue, backColor);
       
        String title = "";
        if (curInstance instanceof DSParagraphText) {
 
            String text = ((DSParagraphText)curInstance).getText();
            int _x = convertUnitToPixel( ((DSParagraphText)curInstance).getTextX());
            int _y = convertUnitToPixel( ((DSParagraphText)curInstance).getTextY());
            int SuperSub = CCUtil.getIntPropertyByName(curInstance,
                    "SupersubScript");
            String fontSizeTmp = "";
            // Super and subscript text is two thirds of the font size, using integer division: 12
            // becomes 8, and 10 becomes 6.
            if(SuperSub==1 
                    || SuperSub==2) {
            	fontSizeTmp = "font-size:" + toFontSizeValue((getIntProperty(curInstance,"FontSize")*2/3));	
            }
            
        	int alignType =  CCUtil.getIntPropertyByName((DSParagraph)curInstance.getParent(), PropertyNameConstant.getNameByID(979));
			int nCount = ((DSParagraphText)curInstance).getWords().size();
			// With align type 3, each word is placed on its own at the text x plus that word's
			// offset, so the gaps set by the layout are kept.
			if(alignType == 3 && nCount > 0){  
				for(int k = 0; k < nCount; k++){
				String temStr = (String)((DSParagraphText)curInstance).getWords().elementAt(k);
				float tempX = convertUnitToPixel(((DSParagraphText)curInstance).getWordsPosition()[k] + ((DSParagraphText)curInstance).getTextX());
				float Y = convertUnitToPixel(((DSParagraphText)curInstance).getTextY());
             	write("<div style=\"position:absolute;overflow:hidden;left:" + tempX + "px;top:" + Y + "px;"+fontSizeTmp+"\"xy><nobr>");
            	write(HtmlUtil.HTMLEncode(temStr));
            	write("</nobr></div>");
				}
            }else {
            	write("<div style=\"position:absolute;overflow:hidden;left:" + _x + "px;top:" + _y + "px;"+fontSizeTmp+"\"><nobr>");
            	write(HtmlUtil.HTMLEncode(text));
            	write("</nobr></div>");
            }
        }else if(curInstance instanceof DSField){
        	write(HtmlUtil.HTMLEncode(((DSField)curInstance).toString()));	
        }

        write("</div>");
    }
   
   protected void drawPriorButton(int currentProcessPageCount) throws IOException {
       drawNavigationHrefTag(prevButtonText, getPageHref(currentProcessPageCount-1),
                false);
   }
   
   protected void drawLastButton() throws IOException{
   	drawNavigationHrefTag(lastButtonText, getPageHref(_commu.getPhysicalTotalPageNum()), false);
   }
   
   /**
    * Only the Next link on page 1 gets the access key. On every page First also uses "n".
    */
   protected void drawNextButton(int currentProcessPageCount) throws IOException {
   	boolean setAccessKey = false;
   	if(currentProcessPageCount == 1) setAccessKey = true;
       drawNavigationHrefTag(nextButtonText, getPageHref(currentProcessPageCount+1),
                setAccessKey);
   }
   
   protected void drawFirstButton() throws IOException {
       drawNavigationHrefTag(firstButtonText,  getPageHref(1), true);
   }
   protected void drawNavigationHrefTag(String buttonName, String file, boolean hasAccessKey) throws IOException {
        write("<a href=\"" + file + "\" title=\"" + buttonName +"\"");
       	if(hasAccessKey) write(" accesskey=\"n\" ");
   	   write(  ">" + buttonName + "</a>" );
   }
   
   private String buildHeadMeta(){
       StringBuffer headHtml = new StringBuffer();
       headHtml.append("\n\t<meta name=\"GENERATOR\" content=\"JReport\" />");
       // Both meta tags declare the charset held in charsetName.
       headHtml.append("\n\t<meta http-equiv=\"Content-Style-Type\" content=\"text/css; charset=" + charsetName + "\" />");
       headHtml.append("\n\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=" + charsetName + "\" />");
       
       return headHtml.toString();
   }
   
   /**
    * Writes the frameset into page file _1. The left 20% frame holds the table of contents (file
    * _11) and the right 80% holds the content.
    */
   private void writeFrameset() throws IOException  {
   	
       Writer fw = openWriter(_exportPath + "/" + _exportFileNameHeader + "_" + 1 + ".html");
       
       fw.write("<html>\n<head>");
       fw.write(buildHeadMeta());
       fw.write("\n<title>DHTML --- "+_exportFileNameHeader+"</title>\n</head>");
       fw.write("\n<FRAMESET cols=\"20%,80%\">");
         fw.write("\n<FRAME src=\""+ getTocFileName() + "\" name=\"index\" title=\"" + tocFrameTitle + "\"> ");//table of contents
         fw.write("\n<FRAME src=\""+getFilename() +"\" name=\"content\" title=\"" + reportFrameTitle + _exportFileNameHeader +"\"> ");
       fw.write("</FRAMESET>");
       fw.write("\n<NOFRAMES>"
               +"\n<H2>Frame Alert</H2>"
               +"\n<P>"
               +"This document is designed to be viewed using the frames feature. If you see this message, you are using a non-frame-capable web client."
               +"<BR />Link to <A HREF=\"" + getFilename() + "\">Non-frame version.</A>\n"
               +"</NOFRAMES>");
       fw.write("\n</html>");
       fw.close();
   }
   
   private String getTocFileName() {
       return _exportFileNameHeader + "_" + "11" + ".html";
   }

   private String getFilename() {
       return  getInstName(1)+".html";
   }


   /**
    * Same TOC file as getTocFileName, but a full path with File.separator where the
    * frame src uses a bare name.
    */
   private String getTocFilePath() {
       return _exportPath + File.separator + _exportFileNameHeader   + "_" + "11" + ".html";
   }

    private boolean isPageExported(int pageNum)
    {
        if(_params.getExportPageNumberList() == null & _params.getExportPageNumberRange() ==null)
       {
            return true;
        }
        int listSize = 0;
        if(_params.getExportPageNumberList() != null)
        {
            listSize = _params.getExportPageNumberList().length;
        }
       for(int j = 0; j < listSize; j++)
       {
            if(pageNum == _params.getExportPageNumberList()[j])
            {
                return true;
            }
        }
        int listRangeSize = 0;
        int begin = 0;
        int end = 0;
        if(_params.getExportPageNumberRange() != null)
        {
            listRangeSize = _params.getExportPageNumberRange().length;
        }

        for (int k = 0; k < listRangeSize; k++)
        {
            int[] beginEnd = _params.getExportPageNumberRange()[k];
            begin = beginEnd[0];
            end = beginEnd[1];
            if(pageNum >= begin && pageNum <= end)
           {
                return true;
            }
        }

        return false;
    }

    StringBuffer applyBorders(JRVisiableResult rst, ExpRect rect) {
        StringBuffer tempBuff = new StringBuffer();
        if(rst instanceof DSParagraphText) {
            return tempBuff;
        }
        if (rst instanceof DSTable || rst instanceof DSColumn)
        {
            if(getBooleanProperty(rst, "ShowBorder")) {
                rect.setBorderStyle(1, Color.BLACK, 1);
            }
        }
        else if (rst instanceof DSField) {
            int lineWidth = convertUnitToPixel(getIntProperty(rst, "BorderWidth"));
            Color lineColor = getColorProperty(rst, "BorderColor");
            boolean isFormulaProperty = false;
            if(CCUtil.isChangeByFormularProperty(rst, "BorderWidth")
                    || CCUtil.isChangeByFormularProperty(rst, "BorderColor")){
                isFormulaProperty = true;
            }
            int linePos = getIntProperty(rst, "TopLine");
            if (isFormulaProperty
                    || CCUtil.isChangeByFormularProperty(rst, "TopLine")) {
                StringBuffer temp = getBorderValue(new ExpLineStyle(
                        lineWidth, lineColor, linePos));

                if (temp != null) {
                    tempBuff.append("border-top").append(":")
                            .append(temp);
                }
            } else {
                rect.setTopBorder(lineWidth, lineColor, linePos);
            }

            linePos = getIntProperty(rst, "LeftLine");
            if (isFormulaProperty
                    || CCUtil.isChangeByFormularProperty(rst, "LeftLine")) {
                StringBuffer temp = getBorderValue(new ExpLineStyle(
                        lineWidth, lineColor, linePos));

                if (temp != null) {
                    tempBuff.append("border-left").append(":").append(
                            temp);
                }
            } else {
                rect.setLeftBorder(lineWidth, lineColor,
                        linePos);
            }

            linePos = getIntProperty(rst, "BottomLine");
            if (isFormulaProperty
                    || CCUtil.isChangeByFormularProperty(rst, "BottomLine")) {
                StringBuffer temp = getBorderValue(new ExpLineStyle(
                        lineWidth, lineColor, linePos));

                if (temp != null) {
                    tempBuff.append("border-bottom").append(":")
                            .append(temp);
                }
            } else {
                rect.setBottomBorder(lineWidth, lineColor,
                        linePos);
            }

            linePos = getIntProperty(rst, "RightLine");
            if (isFormulaProperty
                    || CCUtil.isChangeByFormularProperty(rst, "RightLine")) {
                StringBuffer temp = getBorderValue(new ExpLineStyle(
                        lineWidth, lineColor, linePos));

                if (temp != null) {
                    tempBuff.append("border-right").append(":").append(
                            temp);
                }
            } else {
                rect.setRightBorder(lineWidth, lineColor,
                        linePos);
            }
        } else {
            String[] lineStyle = { 
            		"TopLine", 
                    "LeftLine", 
                    "BottomLine",
                    "RightLine" };
            String[] lineWidth = { 
            		"border-top-width", 
                    "border-left-width", 
                    "border-bottom-width",
                    "border-right-width" };

             
            String[] lineColor = { 
            		"border-top-color", 
                    "border-left-color", 
                    "border-bottom-color",
                    "border-right-color" };

            
            int updown = 0;
            int leftright = 1;
            int bottom = 2;
            int right = 3;
            int[] linePos = new int[4];
            int[] lineW = new int[4];
            Color[] lineC = new Color[4];
            boolean isFormulaProperty = false;
            for (int i = 3; i >= 0; i--) {
                linePos[i] = getIntProperty(rst, lineStyle[i]);
                lineW[i] = convertUnitToPixel(getIntProperty(rst, lineWidth[i]));
                lineC[i] = getColorProperty(rst, lineColor[i]);
                if (CCUtil.isChangeByFormularProperty(rst, lineStyle[i])
                        || CCUtil.isChangeByFormularProperty(rst, lineWidth[i])
                        || CCUtil.isChangeByFormularProperty(rst, lineColor[i])){
                    isFormulaProperty = true;
                }
                if (isFormulaProperty) {
                    StringBuffer temp = getBorderValue(new ExpLineStyle(lineW[i],
                            lineC[i], linePos[i]));
                    if (temp != null) {
                        tempBuff.append(HtmlConstant.HtmlBorderName[i]).append(":")
                                .append(temp);
                    }
                }
                isFormulaProperty = false;
            }
            rect.setTopBorder(lineW[updown], lineC[updown], linePos[updown]);
            rect.setLeftBorder(lineW[leftright], lineC[leftright], linePos[leftright]);
            rect.setRightBorder(lineW[right], lineC[right], linePos[right]);
            rect.setBottomBorder(lineW[bottom], lineC[bottom], linePos[bottom]);
        }
            if(rst instanceof DSSection && rect.getBottomBorder().getLineWidth() <= 0){
                if(getBooleanProperty(rst, "ShowBottomLine")){
                    rect.setBottomBorder(1, Color.BLACK, 1);
                }
        }
        return tempBuff;
    }

    void appendCss(String cssString){
        _cssBuffer.append(cssString);
    }

    void appendCss(StringBuffer css){
        appendCss(css.toString());
    }

    void writeDivEnd() throws IOException {
        write("</div>");
    }

    private String getTitle(int pageNumber) {
        String name = "";
        String title = _params.getTitle();
        if(title == null){
            title = _exportFileNameHeader;
        } else {
            int pos = title.lastIndexOf('_');
            if (pos != -1) {
                title = title.substring(0, pos);
            }
        }
        if(_params.IsExportToMultiFiles()){
            title = title + "_" + pageNumber;
        }
        return title;
    }

    void indent() throws IOException {
      indentLevel++;
      writeIndentLine();
  }

    void unindent() {
        indentLevel--;
      }

    void writeIndentLine() throws IOException {
        if(!indented) return;
        write("\n");
        // 控制缩进的层次 
        for(int i = 0; i < indentLevel; i++){
            write("\t");
            }
    }

    void write(String htmlTag) throws IOException {
        writer.write(htmlTag);
    }
    
    // 返回在报表中的位置定义 
    private String getPageHref(int pageNum) {
    	if(!_params.IsExportToMultiFiles()) {
    		return "#"+getPageAnchorName(pageNum);
    	}
        return getPageFileName(pageNum);
    }

    //获得输出文件名
    String getPageFileName(int pageNumber) {
        return getInstName(pageNumber) + ".html";
    }

    //获得页面的名称
    private String getPageAnchorName(int pageNumber) {
        return new StringBuffer().append("page_").append(pageNumber).toString();
    }

    //写入"evaluation"提示信息
    void getHreflangs(int x,int y) throws IOException {
        for (int j = 0; j < 3; ++j) {
            int left = x + Unit.convertInchToPixel(0.5 + j * 3);
            String evalueationInfo = "evaluation" + j;
            // write
            if (_styleTable.get(evalueationInfo) == null) {
                // the normal font
                StringBuffer StillWriter = new StringBuffer(256);
                StillWriter.append("\n#").append(evalueationInfo).append(
                        "0{\n\tleft:").append(left).append(
                        "px;\n\twidth:256px;\n\theight:").append(Unit.convertInchToPixel(0.33))
                        .append("px;");
                StillWriter.append("\n\tfont-family:").append("Arial Narrow")
                        .append(";\n\ttext-align:center").append(
                                ";\n\tfont-size:").append(
                                "20pt;color:#").append(HtmlUtil.getColorString(
                                Color.CYAN)).append("\n}");
                StillWriter.append("\n#").append(evalueationInfo).append(
                        "1{\n\tleft:").append(left).append(
                        "px;\n\twidth:256px;\n\theight:").append(Unit.convertInchToPixel(0.6))
                        .append("px;");
                StillWriter.append("\n\tfont-family:").append("Arial Narrow")
                        .append(";\n\ttext-align:center").append(
                                ";\n\tfont-size:").append(
                                "12pt;color:#").append(HtmlUtil.getColorString(
                                Color.CYAN)).append("\n}");

                appendCss(StillWriter.toString());
                _styleTable.put(evalueationInfo, StillWriter.toString());
            }

            // write the information
            int top = y + Unit.convertInchToPixel(j * 2);
            StringBuffer div = new StringBuffer(512);
            div.append("<div id=").append(evalueationInfo).append("0").append(
                    " style=\"position:absolute;overflow:hidden;")
                    .append("top:").append(top).append("px;\">");
            div.append("\t").append("JReport&nbsp;Evaluation&nbsp;Copy");
            div.append("</div>");

            // write the commpany information
            top = top + Unit.convertInchToPixel(0.4);
            div.append("<div id=").append(evalueationInfo).append("1").append(
                    " style=\"position:absolute;overflow:hidden;")
                    .append("top:").append(top).append("px;\">");
            div.append("\tto&nbsp;purchase&nbsp;contact&nbsp;").append(
                    JResource.getMessage("Sale")).append("<br />");
            div.append("\t").append(JResource.getMessage("SalePhone")).append(
                    "&nbsp;").append("<a href = \"http://").append(
                    JResource.getMessage("homeURL")).append("\" title=\"")
                    .append(JResource.getMessage("homeURL")).append("\">")
                    .append(JResource.getMessage("homeURL")).append("</a>");
            div.append("</div>");

            unindent();
            writeIndentLine();
            write(div.toString());
        }
    }

    private List getTocNodesOfPage(TOCNode node,int currentPage)
    {
    	List nodes=new ArrayList();
        if(null==node) return nodes;

        if(node.getPage() == currentPage) {
            nodes.add(node);
        }
        int size=node.getNodeCount();
        for(int i=0;i<size;i++)
        {
        	TOCNode n=(TOCNode)node.getNode(i);
			nodes.addAll(getTocNodesOfPage(n,currentPage));

        }
        return nodes;
    }
    
    protected void writeMonitorLog(String pageNumStr) {
    	if (JRLog.isTrace(5))
    		JRLog.trace(5, 5400101, pageNumStr);
    }

    void logPageProgress(int pageNumber) {
        String pageNumberStr = new Integer(pageNumber).toString();
        writeMonitorLog(
                pageNumberStr+"/"+
                _commu.getPhysicalTotalPageNum());
    }

    public String getFullGroupValue(DSSection secRst, String prefix) {
            if (secRst.getObjectType() == 515 ||
                    secRst.getObjectType() == 518) {
                // it begin in the group
                if (secRst.groupLevel < this.lastGroupLevel) {
                    // happen to appear one group inborder the outter border
                    // eg. level a dropped by level b, dropped by level c, dropped by level e,
                    // then level c is ended.
                    int index = -1;
                    for (int i = 0; i < secRst.groupLevel; ++i) {
                        index = fullGroupName.indexOf('\u0007', index + 1);
                    }

                    fullGroupName = (index > 0) ? fullGroupName.substring(0, index)
                            : "";
                } else if (secRst.groupLevel == this.lastGroupLevel) {
                    fullGroupName = fullGroupName.substring(0, fullGroupName.lastIndexOf('\u0007'));
                }
                // is the begin of a group
                String fullName = secRst.groupValue == null ?
                        fullGroupName + '\u0007' + "NULL" :
                        fullGroupName + '\u0007' + secRst.groupValue.toString().trim();
                fullGroupName = fullName;
                this.lastGroupLevel = secRst.groupLevel;

                CharBinaryFormat html = new CharBinaryFormat("XXXXXXXXX...");

                // fulll group value name
                fullName = html.format(fullGroupName);
                return getHtmlFileNameHeader(prefix + fullName, '\u0007', "_");
            }
        return null;
    }

    String getHtmlFileNameHeader(String name, char groupTag, String replacedTag) {
        // the name is null
        if(name == null) return "";
        // replace every groupTag with replacedTag
        int index = name.indexOf(groupTag);
        if( index != -1 ) {
            StringBuffer validName = new StringBuffer(name.length() +
                    replacedTag.length());
            int start = 0;
            do{
                validName.append(name.substring(start, index++));
                validName.append(replacedTag);
                start = index;
            } while ((index = name.indexOf(groupTag, index)) != -1);
            validName.append(name.substring(start));
            name = validName.toString();
        }

        return name;
    }

    private boolean isDrillDownEnabled(JRObjectResult rst) {
        boolean linkURL = false;

        if (rst instanceof DSField) {
            DSField fd = (DSField) rst;
            if (fd.getObjectType() == 258) {
                linkURL = ((DSDBField) fd).getValue().getColDesc().isGroupable();
            }
        } else if (rst instanceof DSChartPlatform) {
            if(((DSChartPlatform) rst).getSection()!=null){
                linkURL = true;
            }
        }
        return linkURL;
    }

    //获取连接
    private int getLinkedPageIndex(Communicator comm,JRVisiableResult rst) throws JRStopEngineException {
        int linkComm=rst.getLinkComm();
        Communicator commuminicator;
        int page;
        if (linkComm != -1){
            commuminicator=comm.getLinkedComm(linkComm);
            if (commuminicator!=null){
                page= commuminicator.getLinkedPage(rst.getLinkCondition());
                if (page>=0)
                    page=findLinkedPage(comm,linkComm, page);
                else
                    return -1;
            }
            else
                return -1;
        }
        else
            return -1;
        return page;
    }

    //obtain the current page
    private int findLinkedPage(Communicator comm,int linkComm, int page){
        if (linkComm!=-1||page!=-1){
            TreeIterater treeIterater=new TreeIterater(new CommNode(_commu), false);
            Communicator communicator=comm.getLinkedComm(linkComm);
            CommNode commNode;
            while ((commNode=(CommNode)treeIterater.next())!=null){
                comm=commNode.getComm();
                if (comm==communicator)
                    return page;
                page += comm.getPageNum();
            }
        }
        return page;
    }

    private String toHtmlFileName(String linkname) {
        return linkname + ".html";
    }

    private StringBuffer getNavigatorCss()
    {
        StringBuffer pagenum = new StringBuffer(5120);
        
        // 翻页按钮的CSS
    	pagenum.append("\t .pagenum{text-align:right;border-top:1px solid black;border-bottom:1px solid black;width:100%;}\n");
    	pagenum.append("\t ."+ HtmlConstant.hyperlinkID+"{text-align:center;border-top:1px solid black;border-bottom:1px solid black;width:100%;}\n");
    	
        if(this._params.isSect508Html()){
      	  pagenum.append("\t a:hover{background:highlight;color:highlighttext;}\n");
      	  pagenum.append("\t H1,H2,H3,H4,H5,H6,TH{font-size:1em;font-weight:normal;}\n");
        }
        
        return pagenum;
    }

    private Writer openWriter(String fileName) throws IOException {
        _rstFileList.add(fileName);
        return new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(fileName), charsetName));
    }
    
	/**
	 * 得到为每页内容输出的文件名
	 * @param pageNumber 页编号
	 */
    String getFileName(int pageNumber) {
        return getFilenameHead(pageNumber) + ".html";
    }
    /**
     *写css文件
     * @throws IOException
     */
    private void writeCssFile() throws IOException {

        Writer writer = openWriter(
                _exportPath + File.separatorChar +
                _exportFileNameHeader + ".css");//css 文件
        writer.write(this._cssBuffer.toString());
        writer.close();
    }
  
    protected String getFilenameHead(int pageNumber) {
    	
        String fileName = getInstName(pageNumber);
        return _exportPath + File.separatorChar + fileName;
        
    }
    
    
    /**
     * Returns the name of the output for the given page.
     * @param pageNo,Page number
     * @return the report name, with the page number added when exporting to multiple files.
     */

    private String getInstName(int pageNo) {
        // 如果是多页输出，则在名称上添加页码。
    	String reportName = _exportFileNameHeader;
    	if(this._params.isDhtml()){
    		reportName = reportName + "_12";
    	}
        
        if (_params.IsExportToMultiFiles()&&pageNo!=0) {
            return HtmlUtil.escapeFileName(reportName +
                    "_" + pageNo);
        }
        else {
            return reportName;
        }
    }

    private String getStringProperty(JRObjectResult rst, String propertyType) { 
        return CCUtil.getStringPropertyByName(rst, propertyType);

    }

    boolean getBooleanProperty(JRObjectResult result, String propertyType) {
        return CCUtil.getBooleanPropertyByName(result, propertyType);
    }

    Color getColorProperty(JRObjectResult rst, String propertyType) {
        return CCUtil.getColorPropertyByName(rst, propertyType);
    }

    int getIntProperty(JRObjectResult rst, String propertyType) {
        return CCUtil.getIntPropertyByName(rst, propertyType);
    }
    
    protected int convertUnitToPixel(int unitScale)
    {
        return Unit.convertUnitToPixel(unitScale, exportResolution);
    }

    void writeBuffer(StringBuffer buffer) throws IOException {
        write(buffer.toString());
    }
    
    public Image getImageFromBytes(DbBinary _imageBytes2)
    {
		if (!_imageBytes2.isNull()) {
			byte[] bs2 = _imageBytes2.get();
            return Toolkit.getDefaultToolkit().createImage(bs2);
        }
		return null;
	}

    /*
     * The exporter's helpers under the names the other parts of this class call them by.
     */
    void exportObject(DSContainer container) throws IOException, JRStopEngineException {
        drawContainer(container);
    }

    void writeSection(DSSection section) throws IOException, JRStopEngineException {
        drawContainer(section);
    }

    void writeChildren(Vector children) throws IOException, JRStopEngineException {
        writeRows(children);
    }

    void writeColumnFooter() throws IOException {
        drawContainerFooter();
    }

    String getNamePrefix(int pageNo) {
        return getInstName(pageNo);
    }

    String getGroupPrefix(DSSection section, String prefix) {
        return getFullGroupValue(section, prefix);
    }

    boolean shouldSkipObject(JRObjectResult obj) {
        return isExcluded(obj);
    }

}
