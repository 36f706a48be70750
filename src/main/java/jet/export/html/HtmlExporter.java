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

public class HtmlExporter extends AbstractExporter
{
	private String checkFilePathExist = "t0";

	/**
	 * A counter handed to the drill page exporter and read back after each drill page, so it
	 * carries on across pages.
	 */
	int clear = 0;
	HashMap clearCacheRender = new HashMap();

	private int convertUnitToPixel = 1;
	
	/**
	 * Holds the communicator resolution from before init overrides it; clear() puts it back.
	 */
	private int drawLastButton;

	/**
	 * A drill-down page waiting to be exported with the current page.
	 */
	class DrillDownPage
	{
		DSPage page;
		String name;
		int number;
		String text;

		DrillDownPage(DSPage page, String name, int number, String text)
		{
			this.page = page;
			this.name = name;
			this.number = number;
			this.text = text;
		}
	}

	private CommEnumeration NavigatorBarHeight;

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

	private int CYAN = 0xffffffff;
	/**
	 * Output charset; it stays "UTF-8" until init copies the communicator encoding into it.
	 */
	private String DEFAULT_SHADOW_WIDTH = "UTF-8";
	/**
	 * Non-null only in stream mode, where init skips deriving the export path from _filename.
	 */
	private OutputStream WHITE;
	private MessageDigestMaker HTMLEncode = new MessageDigestMaker();

	private int LINKTAGET = 0;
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

	int drawFirstButton = 0;
	HtmlDrillPageExporter drillPageExporter = null;
	HashMap RelativePosition = new HashMap();
	private String HtmlBorderName = "";
	File tmpFile;
	BufferedWriter writer;
	Map abs = new HashMap();
	ImageEngine add;
	ExportCache addAll;
	String firstButtonText = JResource.getMessage("HTML_FIRST");
	String prevButtonText = JResource.getMessage("HTML_PREV");
	String nextButtonText = JResource.getMessage("HTML_NEXT");
	String lastButtonText = JResource.getMessage("HTML_LAST");
	String backLabel = JResource.getMessage("HTML_BACK");
	String background = JResource.getMessage("HTML_SKIP");
	String refreshLabel = JResource.getMessage("HTML_REFRESH");
	String bgRect = JResource.getMessage("HTML_PAGENUMBERMSG");
	String booleanValue = JResource.getMessage("HTML_ReportFrameTitleHead");
	String borderStyle = JResource.getMessage("HTML_TocFrameTitle");
	boolean createChartDataSetModel = false;

	Map drawContainerFooter = new HashMap();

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

		// Must be set before init, because init uses a null WHITE to mean file mode.
		WHITE = out;
		_exportPath = exportPath;
		_cssBuffer = getImageRankTitle();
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
			NavigatorBarHeight = new CommEnumeration(_commu);
			while (NavigatorBarHeight.hasMoreElements())
			{
				ExportUtil.checkStop(_commu);

				DSPage page = (DSPage) NavigatorBarHeight.nextElement();
				_currentProcessPageCount++;
				// Skipped pages still raise the count, so the count stays the page's position in
				// the enumeration.
				if (!getFlag(_currentProcessPageCount))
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
			// Other exceptions are only logged, so the flush, CSS write and returned file list
			// still happen.
			if (JRLog.isError(1))
			{
				JRLog.error(1, 131087, e);
			}
		} finally
		{
			// Only reached after init succeeded, which clear() relies on, since add and addAll are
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
			BLACK();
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

	private void BLACK() throws ExpException
	{
		drillPageExporter = new HtmlDrillPageExporter(_commu, _params,
				_filename);
		drillPageExporter._rstFileList = _rstFileList;
		drillPageExporter._imgPool = _imgPool;
		drillPageExporter._cssBuffer = _cssBuffer;
		drillPageExporter._styleTable = _styleTable;
		drillPageExporter.clearCacheRender = clearCacheRender;
		drillPageExporter._idToStyleTable = _idToStyleTable;
	}

	private void clear()
	{
		// Restores the resolution saved in init, undoing the override for later users of the
		// communicator.
		_commu.setResolution(drawLastButton);
			add.clear();

		addAll.clear();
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

		if (WHITE == null)
		{
			// File mode: for "/out/report.html", the export path becomes "/out".
			checkFilePathExist(_filename);
			File file = new File(_filename);
			_exportPath = file.getParent();
			_exportFileNameHeader = HtmlUtil.getHtmlFileNameHeader(file);
		}

		drawLastButton = _commu.getResolution();
		// A parameter resolution of zero or less falls back to the communicator's own resolution.
		CYAN = _params.getResolution();
		if (CYAN <= 0)
		{
			CYAN = _commu.getResolution();
		}
		_commu.setResolution(CYAN);

		DEFAULT_SHADOW_WIDTH = _commu.getEncoding();
		// "utf8" in any case is turned into "UTF-8" before it is used as a charset name.
		if (DEFAULT_SHADOW_WIDTH.equalsIgnoreCase("utf8"))
		{
			DEFAULT_SHADOW_WIDTH = "UTF-8";
		}

		_cssBuffer = getImageRankTitle();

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
			JRLog.trace(5, 5400026, new Integer(CYAN));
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
			JRLog.trace(5, 5400019, DEFAULT_SHADOW_WIDTH);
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
		addAll = new ExportCache();
		add = new ImageEngine();
		add.setResolusion(CYAN);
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
			bgRect = value;
	}

	private void exportReport() throws IOException, ExpException,
			JRStopEngineException
	{
		int top = 0;

		// Page bodies are buffered in this temp file so the head, with the CSS gathered while
		// rendering, can be written first.
		tmpFile = new File(getFilenameHead(0) + ".tmp");

		writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(tmpFile), DEFAULT_SHADOW_WIDTH));

		if (_params.isDhtml())
		{
			LINKTAGET();
		}

		NavigatorBarHeight = new CommEnumeration(_commu);
		while (NavigatorBarHeight.hasMoreElements())
		{
			DSPage page = (DSPage) NavigatorBarHeight.nextElement();
			_currentProcessPageCount++;
			if (!getFlag(_currentProcessPageCount))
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
			getImageType();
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
			_cssBuffer = getImageRankTitle();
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
		BufferedOutputStream out = CYAN(file);

		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				tmpFile));
		out
				.write(DEFAULT_SHADOW_WIDTH(title,
						DEFAULT_SHADOW_WIDTH, cssFileName, headerBuffer)
						.toString().getBytes(DEFAULT_SHADOW_WIDTH));
		out.flush();
		HtmlUtil.copySrc2Dex(in, out);
		out.write("\n</body>\n</html>".getBytes(DEFAULT_SHADOW_WIDTH));
		out.close();
		in.close();
		// Reopening truncates the temp file, so the next file starts with an empty body.
		writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(tmpFile), DEFAULT_SHADOW_WIDTH));
	}

	private BufferedOutputStream CYAN(String file) throws IOException
	{
		// Every output file is recorded in the result list before it is opened.
		_rstFileList.add(file);
		return new BufferedOutputStream(new FileOutputStream(file));
	}

	StringBuffer DEFAULT_SHADOW_WIDTH(String title, String charset,
			String cssFileName, StringBuffer cssBuffer)
	{
		StringBuffer headPart = new StringBuffer(256);
		headPart.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		headPart.append("\n<html>\n<head>");

		// Extra head content goes before the title and the stylesheet.
		headPart.append(getExportImageType());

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

		drawFirstButton = 0;

		HTMLEncode(top, browserWidth, browserHeight);

		_commu(page);

		// In single-file mode a page advances top by its height plus two bar heights. With a 30 px
		// bar and a 1000 px page, the next page starts 1060 px lower.
		top += navigatorBarHeight;
		Rectangle info = _currentProcessPageCount(page);
		int id = (int) info.getX();

		// The fourth argument is the browser width; it is used as the width of the bottom
		// navigator.
		HtmlBorderName(id, oldCount, (int) rect.getX(), browserWidth,
				browserHeight);
		int height = browserHeight + navigatorBarHeight;

		if (_params.isDhtml() || createChartDataSetModel)
			IsExportToMultiFiles(_currentProcessPageCount, top);

		if (!_params.IsExportToMultiFiles())
		{
			top += height;
		} else
		{
			// Each file in multi-file mode starts at top 0.
			top = 0;
		}

		getHtmlDrilldownMap(_currentProcessPageCount);
		// Per-page position data must not leak into the next page.
		RelativePosition.clear();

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
			drillPageExporter.clear = clear;
			exportDrillPage(i);
			clear = drillPageExporter.clear;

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

	private void HTMLEncode(int top, int pixelWidth,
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
		_exportFileNameHeader("pageFrame", rect,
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
				getGridInfos();
			}
		}
	}

	private void HtmlBorderName(int left, int oldCount, int right,
			int _currentProcessPageCount, int pixelHeight)
			throws JRStopEngineException, IOException
	{
		writeIndentLine();
		getGridInfos();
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

		getGridInfos();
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
		write("<a name=\"" + getHeight(currentPageNo) + "\"/>");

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
						+ "\" accesskey=\"s\" " + "title=\"" + background
						+ "\">" + background + "</a>&nbsp;&nbsp;&nbsp;&nbsp;"
						+ "&nbsp;&nbsp;&nbsp;&nbsp;" + "&nbsp;");
			}
			drawNavigatorButton(currentPageNo, "&nbsp;&nbsp;&nbsp;&nbsp;"
					+ "&nbsp;");
			getGridInfos();
			writeIndentLine();
			writeDivEnd();
		}

		// The page number is drawn whether or not hyperlinks are on.
		if (_params.hasPageNumber())
		{
			writeIndentLine();
			drawPageNumber(currentPageNo, width);
		}
		getGridInfos();
		writeIndentLine();
		writeDivEnd();
	}


}
