package jet.rptservice.design;
import com.mirevo.util.JRLog;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import jet.bean.ExcelParameter;
import jet.bean.ExportInfo;
import jet.bean.HtmlParameter;
import jet.bean.JREngine;
import jet.bean.PDFParameter;
import jet.bean.PSParameter;
import jet.bean.RtfParameter;
import jet.bean.TextParameter;
import jet.bean.XmlParameter;
import jet.controls.JetColumnName;
import jet.controls.JetObject;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.table.JetRptTableDetail;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.JetUQueriable;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.util.RuntimeInfo;

/**
 * Export and drill helpers over report sets that are open in this service. FORMULA maps a report
 * set id to its JREngine, and rptSetIds lists the ids that exportTo accepts. An id is usable for
 * export only when it is in both.
 */
public class DesignServiceImpl implements DesignService {
	private Hashtable FORMULA = new Hashtable();
	private Vector rptSetIds = new Vector();

	public ReportRst exportTo(Hashtable params) {
		JRLog.trace(6, "DesignService.exportTo()..., params: " + params);

		String rptSetId = (String) params.get("rpt_set_id");
		String rptName = (String) params.get("rpt_name");
		String viewName = (String) params.get("view_name");
		try {
			checkExportParams(params);
		} catch (JRScheduleException e) {
			// Result code -1 marks failure and carries the exception. Code 0 marks success.
			return new ReportRst(rptSetId, rptName, viewName, -1, e, null);
		}

		// checkExportParams guarantees that FORMULA holds an engine for this id.
		JREngine internalEngine = (JREngine) FORMULA.get(rptSetId);
		JetRptReportSet rptSet = internalEngine.getReportSet();

		if (rptName == null)
			rptName = rptSet.getCurReportId();

		if (viewName == null)
			viewName = rptSet.getReport(rptName).getCurViewName();

		ExportInfo exportInfo = new ExportInfo();
		exportInfo.setReportName(rptName);
		exportInfo.setViewName(viewName);

		exportInfo.setFileName((String) params.get("export_file_name"));
		exportInfo.setStream((OutputStream) params.get("export_stream"));

		JRptSetEngine jrptSetEngine = internalEngine.getRptSetEngine();
		JReportEngine jreportEngine = jrptSetEngine.getReportViewEngine(rptName, viewName);
		JetRptReport jreport = jreportEngine.getReport();

		RuntimeInfo exportRuntimeInfo = (RuntimeInfo) params.get("runtime_info");
		RuntimeInfo oriRuntimeInfo = jrptSetEngine.getRuntimeInfo(rptName, viewName);

		boolean sameRuntimeInfo;
		sameRuntimeInfo = ReportTools.equals(exportRuntimeInfo, oriRuntimeInfo, jreport);
		JRLog.trace(6, "exportRuntimeInfo: " + exportRuntimeInfo + "\noriRuntimeInfo: " + oriRuntimeInfo + "\nsameRuntimeInfo: " + sameRuntimeInfo);

		String cssGroup = null;
		boolean ignoreExportStyle = internalEngine.isIgnoreExportStyle();
		// checkExportParams has already parsed this value. A non-numeric export_type throws
		// NumberFormatException from there, and only JRScheduleException is caught, so the
		// exception leaves exportTo.
		int exportType = Integer.parseInt((String) params.get("export_type"));

		// When the requested runtime info differs from the view's own, the view is cached, export
		// styles are ignored and the view is laid out with the export runtime info. The block
		// after the switch undoes each of these steps, so any state changed here must also be
		// restored there.
		if (!sameRuntimeInfo) {
			// Cache report view
			jreportEngine.getReportViewCenter().cacheReportView(true);
			// Ignore style define in export
			internalEngine.isIgnoreExportStyle(true);

			internalEngine.setRuntimeInfo(rptName, exportRuntimeInfo);

			getCSSFileName(jreportEngine);
		}

		boolean blnRet = false;
		JRSInvalidParameterException err;
		switch (exportType) {
		case 5: // Text
			TextParameter textArg = buildTextParameter(params);
			blnRet = internalEngine.exportToText(exportInfo, textArg);
			break;

		case 0: // Html
			HtmlParameter htmlArg = buildHtmlParameter(params);
			blnRet = internalEngine.exportToHtml(exportInfo, htmlArg);
			break;

		case 6: // Excel
			ExcelParameter excelArg = buildExcelParameter(params);
			blnRet = internalEngine.exportToXls(exportInfo, excelArg);
			break;

		case 7: // XML
			XmlParameter xmlArg = buildXmlParameter(params);
			try {
				blnRet = internalEngine.exportToXML(exportInfo, xmlArg);
			} catch (ClassNotFoundException e1) {
				JRLog.error(2, e1);
			}
			break;

		case 2: // PDF
			PDFParameter pdfArg = buildPDFParameter(params);
			blnRet = internalEngine.exportToPDF(exportInfo, pdfArg);
			break;

		case 4: // RTF
			RtfParameter rtfArg = buildRtfParameter(params);
			blnRet = internalEngine.exportToRtf(exportInfo, rtfArg);
			break;

		case 3: // PS
			PSParameter psArg = buildPSParameter(params);
			blnRet = internalEngine.exportToPS(exportInfo, psArg);
			break;

		// checkExportParams accepts exactly the same seven codes, so keep both switches in step
		// when a format is added.
		default:
			err = new JRSInvalidParameterException(250013, new String[] { exportType + "" },
					null);

			return new ReportRst(rptSetId, rptName, viewName, -1, err, null);
		}

		ReportRst rst = null;

		err = null;
		// This restores the state saved before the export: the cached view is resumed, the saved
		// ignore-export-style flag is put back, and the report is laid out again with
		// oriRuntimeInfo. Later viewers then see the original layout.
		if (!sameRuntimeInfo) {
			// Resume cacheReportView
			jreportEngine.getReportViewCenter().resumeCacheReportView(true);

			internalEngine.getThreadError();

			internalEngine.setStyleGroup(cssGroup);
			jrptSetEngine.setStyleGroup(rptName, viewName, cssGroup);
			internalEngine.isIgnoreExportStyle(ignoreExportStyle);

			internalEngine.relayout(rptName, oriRuntimeInfo, false);
		}

		if (!blnRet) {
			// On a failed export, the error reported is whatever the engine holds as its thread
			// error.
			rst = new ReportRst(rptSetId, rptName, viewName, -1, internalEngine.getThreadError(), null);

		} else {
			rst = new ReportRst(rptSetId, rptName, viewName, 0, null, this);
		}

		return rst;
	}

	/**
	 * The id must be non-null and present in both rptSetIds and FORMULA; otherwise error 250001 is
	 * thrown. export_type must be present and be one of the seven supported codes. Every format
	 * needs export_file_name or export_stream, and either one is enough.
	 */
	private void checkExportParams(Hashtable params) throws JRScheduleException {

		String rptSetId = (String) params.get("rpt_set_id");
		if (rptSetId == null || !rptSetIds.contains(rptSetId)) {
			throw new JRSInvalidParameterException(250001, new String[] { rptSetId }, null);
		}

		if (!FORMULA.containsKey(rptSetId)) {
			throw new JRSInvalidParameterException(250001, new String[] { rptSetId }, null);

		}

		String exportType = "export_type";
		if (!params.containsKey(exportType)) {
			throw new JRSInvalidParameterException(250013, new String[] { null }, null);

		}

		int type = Integer.parseInt((String) params.get(exportType));
		switch (type) {
		case 5: // Text
		case 0: // Html
		case 6: // Excel
		case 7: // XML
		case 2: // PDF
		case 4: // RTF
		case 3: // PS
			if (!(params.containsKey("export_file_name") || params.containsKey("export_stream"))) {
				throw new JRSInvalidParameterException(250014);
			}

			break;

		default:
			throw new JRSInvalidParameterException(250013, new String[] { type + "" }, null);
		}
	}

	/**
	 * Builds HTML export options from string-valued params. Absent booleans take the defaults
	 * given here; note that multi-file, hyperlink, page number and absolute font size default to
	 * true.
	 */
	private HtmlParameter buildHtmlParameter(Hashtable params) {
		HtmlParameter p = new HtmlParameter();

		p.setDhtml(false);
		p.setIsNoMargin(Tools.parseBoolean((String) params.get("b_no_margin"), false));
		p.setIsExportAppletChart(Tools.parseBoolean((String) params.get("b_chart_applet"), false));
		p.setIsExportToMultiFiles(Tools.parseBoolean((String) params.get("b_multi_file"), true));
		p.setIsTableFormatHtml(Tools.parseBoolean((String) params.get("b_using_table"), false));
		p.setHasHyperlink(Tools.parseBoolean((String) params.get("b_hyperlink"), true));
		p.setHasPageNumber(Tools.parseBoolean((String) params.get("b_pageno"), true));
		p.setIsAbsoluteFontSize(Tools.parseBoolean((String) params.get("b_absolute"), true));
		p.setIsIncludeDrillDownFile(Tools.parseBoolean((String) params.get("b_inc_drill_down_file"), false));

		// Absent numeric keys fall back to browser 0, resolution -1, overflow type 1 and image
		// type 0. A present but non-numeric value throws NumberFormatException.
		int browser = params.containsKey("browser") ? Integer.parseInt((String) params.get("browser")) : 0;

		p.setBrowserType(browser);
		p.setTitle((String) params.get("title"));

		int resolution = params.containsKey("resolution") ? Integer.parseInt((String) params.get("resolution")) : -1;
		p.setResolution(resolution);
		int overflowType = params.containsKey("over_flow_type") ? Integer.parseInt((String) params.get("over_flow_type"))
				: 1;
		p.setOverflowType(overflowType);

		boolean embededCSS = Tools.parseBoolean((String) params.get("embeded_css"), false);
		p.setEmbededCSS(embededCSS);
		int imageType = params.containsKey("image_type") ? Integer.parseInt((String) params.get("image_type")) : 0;
		p.setExportImageType(imageType);

		String useHtmlTable = (String) params.get("use_html_table");
		// This is applied only for a valid boolean string; otherwise HtmlParameter keeps its own
		// setting. The same holds for use_scope below.
		if (Tools.isValidBooleanStr(useHtmlTable)) {
			p.setUseHtmlTable(Tools.parseBoolean(useHtmlTable, false));
		}

		String useScope = (String) params.get("use_scope");
		if (Tools.isValidBooleanStr(useScope)) {
			p.setUseScope(Tools.parseBoolean(useScope, false));
		}

		Properties nlsProperties = (Properties) params.get("nls_properties");
		if (nlsProperties != null) {
			p.setNLSProperties(nlsProperties);
		}

		int[][] tmpRanges = (int[][]) params.get("page_number_range");
		// Page ranges, page lists and NLS properties are set only when present, so the parameter's
		// defaults stay otherwise.
		if (tmpRanges != null) {
			p.setExportPageNumberRange(tmpRanges);
		}

		int[] list = (int[]) params.get("page_number_list");
		if (list != null) {
			p.setExportPageNumberList(list);
		}
		return p;
	}

	private PDFParameter buildPDFParameter(Hashtable params) {
		PDFParameter p = new PDFParameter();

		p.setNoMargin(Tools.parseBoolean((String) params.get("b_no_margin"), false));
		p.setIsSimPrintMode(Tools.parseBoolean((String) params.get("b_print_mode"), false));
		// 20 is used when compress_image is absent.
		int compressRatio = 20;
		String s = (String) params.get("compress_image");
		if (s != null) {
			compressRatio = Integer.parseInt(s);
		}
		p.setImageCompressRatio(compressRatio);
		p.setTransparent(Tools.parseBoolean((String) params.get("b_transparent"), false));
		p.setToc(Tools.parseBoolean((String) params.get("b_toc"), false));
		p.setDrill(Tools.parseBoolean((String) params.get("b_drill"), false));
		// Keys are read exactly as spelled here, so callers must use these spellings.
		p.setPassword((String) params.get("parssword"));

		p.setExportPages((int[]) params.get("page_number_list"));
		p.setExportPageRange((int[][]) params.get("page_number_range"));

		// With b_sign set, signature_method must be a numeric string, because Integer.parseInt
		// throws NumberFormatException on null or text.
		if (Tools.parseBoolean((String) params.get("b_sign"), false)) {
			String methodIdStr = (String) params.get("signature_method");
			InputStream digitalIdStream = (InputStream) params.get("diginal_id_stream");
			String digitalPassword = (String) params.get("diginal_password");

			p.setDigitalSignature(Integer.parseInt(methodIdStr), digitalIdStream, digitalPassword);
			p.setSigningReason((String) params.get("signature_reason"));
			p.setSigningLocation((String) params.get("location"));
			p.setSigningContact((String) params.get("contact_information"));
		}

		if (Tools.parseBoolean((String) params.get("b_encrypt"), false)) {
			// This defaults to true, so encryption is 128-bit unless b_strength128bits is given as
			// false.
			boolean strength128Bits = Tools.parseBoolean((String) params.get("b_strength128bits"), true);
			String userPassword = (String) params.get("encrypt_user_password");
			String ownerPassword = (String) params.get("encrypt_owner_password");
			// Permission bits are collected only when an owner password is given; otherwise 0 is
			// passed. The print and change values are ORed in as given. For example, print "4"
			// with copy allowed gives 4 | 16 = 20.
			int permissions = 0;
			if (ownerPassword != null) {
				String printAllow = (String) params.get("encrypt_print_allow");
				if (printAllow != null)
					permissions |= Integer.parseInt(printAllow);

				String changeAllow = (String) params.get("encrypt_change_allow");
				if (changeAllow != null)
					permissions |= Integer.parseInt(changeAllow);

				if (Tools.parseBoolean((String) params.get("encrypt_allow_copy"), false)) {
					permissions |= 16;
				}
				if (Tools.parseBoolean((String) params.get("encrypt_allow_screen_reader"), false)) {
					permissions |= 512;
				}
			}
			p.setEncryption(strength128Bits, userPassword, ownerPassword, permissions);
		}

		return p;
	}

	private ExcelParameter buildExcelParameter(Hashtable params) {
		ExcelParameter p = new ExcelParameter();

		int type = 0;
		String tmp = (String) params.get("b_word_wrap");
		if (tmp != null) {
			type = Integer.parseInt(tmp);
		}
		p.setWordWrapType(type);

		boolean biff8 = Tools.parseBoolean((String) params.get("b_biff8"), false);
		p.setBiff8(biff8);
		// The header/footer, layout, shared label, param and gridline settings apply only to
		// non-BIFF8 output. With b_biff8 true they are never read.
		if (!biff8) {
			p.setPrintPageHeaderAndFooter((String) params.get("page_header"), (String) params.get("page_footer"));
			p.setNewExcelLayout(Tools.parseBoolean((String) params.get("b_new_excel_layout"), false));
			p.setShareLable(Tools.parseBoolean((String) params.get("b_share_label"), false));
			int param = params.containsKey("param") ? Integer.parseInt((String) params.get("param")) : 0;
			p.setParam(param);
			p.setPrintGridlinesAble(Tools.parseBoolean((String) params.get("b_print_grid_lines"), false));
		}

		return p;
	}

	private XmlParameter buildXmlParameter(Hashtable params) {
		XmlParameter p = new XmlParameter();
		p.setOnlyData(Tools.parseBoolean((String) params.get("b_only_data"), false));
		p.setSchemaFile((String) params.get("exist_schema_file"));

		return p;
	}

	private PSParameter buildPSParameter(Hashtable params) {
		PSParameter p = new PSParameter();
		p.setNoMargin(Tools.parseBoolean((String) params.get("b_no_margin"), false));
		return p;
	}

	private RtfParameter buildRtfParameter(Hashtable params) {
		RtfParameter p = new RtfParameter();
		p.setNoMargin(Tools.parseBoolean((String) params.get("b_no_margin"), false));
		return p;
	}

	private TextParameter buildTextParameter(Hashtable params) {
		TextParameter p = new TextParameter();

		p.setNormalTextFile(Tools.parseBoolean((String) params.get("b_normal_text"), true));

		p.setHasHeadFoot(Tools.parseBoolean((String) params.get("b_has_head_foot"), true));
		p.setCompress(Tools.parseBoolean((String) params.get("b_compress"), false));
		p.setForWinExport(Tools.parseBoolean((String) params.get("b_for_win"), true));
		p.setRepeat(Tools.parseBoolean((String) params.get("b_report"), false));
		p.setUseQuoteMark(Tools.parseBoolean((String) params.get("quote_mark"), true));

		// Only the first character of delimiter is used. An empty string throws
		// StringIndexOutOfBoundsException. When the key is absent, a space is used.
		char del = params.containsKey("delimiter") ? ((String) params.get("delimiter")).charAt(0) : ' ';
		p.setDelimiter(del);
		// -1 is passed when resolution, udch_width or udch_height is absent.
		int resolution = params.containsKey("resolution") ? Integer.parseInt((String) params.get("resolution")) : -1;
		p.setResolution(resolution);
		int width = params.containsKey("udch_width") ? Integer.parseInt((String) params.get("udch_width")) : -1;
		p.setUDCHWidth(width);
		int ch = params.containsKey("udch_height") ? Integer.parseInt((String) params.get("udch_height")) : -1;
		p.setUDCHHeight(ch);

		return p;
	}

	/**
	 * Get all available drill mapping names.
	 * 
	 * @param rptSetId
	 *            report set id
	 * @param rptName
	 *            report name
	 * @param o
	 *            the report object
	 * @return all available drill mapping names, or null if the report set is unknown
	 * 
	 */
	public String[] getAvailableDrillMappingName(String rptSetId, String rptName, JetRptObject o) {
		JRLog.trace(6, "DesignService.getAvailableDrillMappingName()..., rptSetId: " + rptSetId + " o: " + o);

		String[] names = null;

		JREngine engine = (JREngine) FORMULA.get(rptSetId);
		if (engine == null) {
			JRLog.trace(6, "error: can't get JREngine!");
			return null;
		}

		names = engine.getAvailableDrillMappingName(rptName, o);
		return names;
	}

	/**
	 * Always returns true, whatever the arguments.
	 */
	public boolean checkInsertDbfield(String rptSetId, String rptName, String reportViewName, String formulaName, String formula) {
		return true;
	}

	/** 
	 * Get reference data element
	 * 
	 * @param rptSetId
	 *            the report set id
	 * @param reportName
	 *            the report name
	 * @param objectName
	 *            object name, refer to report object.
	 * @param element
	 *            element name, refer to the DataElementInfo.
	 * @param reportViewName
	 *            view name
	 * @return the referenced business logic node
	 * @exception JRScheduleException
	 *                JRScheduleException
	 */
	public BLNode getRefDataElement(String rptSetId, String reportName, String objectName, String element, String reportViewName) throws JRScheduleException {

		// An unknown report set id is logged and thrown as error 250001, before any view lookup.
		JREngine engine = (JREngine) FORMULA.get(rptSetId);
		if (engine == null) {
			JRScheduleException e = new JRSInvalidParameterException(250001, new String[] { rptSetId },
					null);
			JRLog.error(2, 86017, new String[] { rptSetId }, e);
			throw e;
		}
		ReportViewCenter reportCenter = booleanValue(rptSetId, reportName);
		ReportViewCenter reportViewCenter = cacheReportView(reportCenter, reportViewName);
		JetRptObject obj = (JetRptObject) reportViewCenter.getReportView().nameToObject(objectName);

		DataSet dataSet = ReportTools.getDataSet(obj);
		return getRefBLNode(dataSet, element);

	}

	/**
	 * Returns null when there is no data set or no business logic for its queriable.
	 */
	private BLNode getRefBLNode(DataSet dataSet, String refName) {
		if (dataSet == null) {
			return null;
		}
		final JetUQueriable queriable = dataSet.getCurrentUniverse().getQueriableByResourceName(dataSet.getDataSourceName(), dataSet.getQueryName());
		JBusinessLogic bl = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(queriable);
		if (bl != null) {
			BLNode node = bl.get(refName);
			return node;
		}

		return null;
	}

	/**
	 * Returns the object itself if it is a group panel, or else its nearest group panel ancestor.
	 * Returns null when there is none.
	 */
	private JetRptGroupPanel getGroupPanel(JetRptObject o) {
		if (o instanceof JetRptGroupPanel) {
			return (JetRptGroupPanel) o;
		}

		JetRptObject parent = (JetRptObject) o.getParent();
		while (parent != null) {
			if (parent instanceof JetRptGroupPanel) {
				return (JetRptGroupPanel) parent;
			}
			parent = (JetRptObject) parent.getParent();
		}

		return null;
	}

	/**
	 * Get all available Business Logic name information.
	 * 
	 * @param rptSetId
	 *            report set id
	 * @param rptName
	 *            report name
	 * @param o
	 *            the report object
	 * @return all available Business Logic names
	 */
	public Hashtable getAvailableDrillBLName(String rptSetId, String rptName, JetRptObject o) {
		JRLog.trace(6, "DesignServiceImpl.getAvailableDrillBLName()..., rptSetId: " + rptSetId + " rptName: " + rptName + " o: " + o);

		DataContainerLogic containerLogic = ObjectLogicFactory.getDataContainerLogic();
		JetRptDataSet dataSet = (JetRptDataSet) containerLogic.getUsedDataSet(containerLogic.getDataContainer(o, true));
		if (dataSet == null) {
			JRLog.trace(6, "End of DesignServiceImpl.getAvailableDrillBLName(), data set is null, return null.");
			return null;
		}
		// Drill business logic names are offered only for mapping list source 1 or 4. Any other
		// source returns null.
		if (dataSet.getMappingListSrc() != 1 //
				&& dataSet.getMappingListSrc() != 4) { // 
			JRLog.trace(6, "End of DesignServiceImpl.getAvailableDrillBLName(), return null.");
			return null;
		}

		Hashtable availableBlNames = null;
		availableBlNames = getDrillBLNames(rptSetId, dataSet);
		if (availableBlNames == null || availableBlNames.isEmpty()) {
			JRLog.trace(6, "End of DesignServiceImpl.getAvailableDrillBLName(), no available bl name, return null.");
			return null;
		}

		JetRptObject testobj = o;
		Hashtable usableBLNames = null;

		// A crosstab header field is handled on its own. Any other object is matched by walking up
		// its parents to the nearest group, detail or table detail panel.
		if (testobj instanceof JetRptCTHdDBField) {
			JetRptCTHdDBField fld_cthd = (JetRptCTHdDBField) testobj;
			usableBLNames = getCTHdDrillBLNames(dataSet, fld_cthd, availableBlNames);
		} else {
			while (testobj != null && !(testobj instanceof JetRptGroupPanel) //
					&& !(testobj instanceof JetRptDetailPanel) //
					&& !(testobj instanceof JetRptTableDetail)) {
				testobj = (JetRptObject) testobj.getParent();
			}
			if (testobj instanceof JetRptDetailPanel //
					|| testobj instanceof JetRptTableDetail) {
				// At a detail panel, return an empty Hashtable.
				return new Hashtable();
			} else if (testobj != null && !(testobj instanceof JetRptReport) && testobj instanceof JetRptGroupPanel) {
				JetRptGroupPanel groupPanel = (JetRptGroupPanel) testobj;
				usableBLNames = getGroupPanelDrillBLNames(dataSet, groupPanel, availableBlNames);
			}
		}

		if (usableBLNames != null) {
			JRLog.trace(6, "End of DesignServiceImpl.getAvailableDrillBLName(), return: " + usableBLNames);
			return usableBLNames;
		}

		JRLog.trace(6, "End of DesignServiceImpl.getAvailableDrillBLName(), return null.");
		return null;
	}

	private Hashtable getGroupPanelDrillBLNames(JetRptDataSet dataSet, JetRptGroupPanel gp, Hashtable availableBlNames) {
		Enumeration keys = availableBlNames.keys();

		Hashtable usableBLNames = new Hashtable();
		String key;
		String gbyOfGP;
		if (gp.groupBy.isChangeByOther()) {
			gbyOfGP = gp.groupBy.getChangeByObjectName();
		} else {
			gbyOfGP = ((JetColumnName) gp.groupBy).get();
		}
		// Check GroupBy
		Vector grpby = new Vector();
		grpby = collectGroupByFields(gp, grpby);

		Vector exclude = getGroupPanelExcludes(gp);
		// && binds tighter than ||, so the last two lines form a single term. Names are offered
		// when there is no group-by, when the panel's group-by field is not grouped, or when it is
		// grouped but excluded. In every other case an empty table is returned.
		if (grpby.size() == 0 // No GroupBy
				|| !grpby.contains(gbyOfGP)// This node is not groupbyed
				|| grpby.contains(gbyOfGP)// This node is groupby, but it is excluded
				&& exclude.contains(gbyOfGP)) {
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				BLNode node = getRefBLNode(dataSet, key);
				if (node instanceof DataElementInfo) {
					DataElementInfo bl = (DataElementInfo) node;
					// Only data elements are considered. The panel's own group-by field is left
					// out, compared against the upper-cased mapping name.
					if (gbyOfGP.compareTo(bl.getRefMappingName().toUpperCase()) != 0) { // This node is not current GroupBy node
						// It is usable
						usableBLNames.put(key, availableBlNames.get(key));
					}
				}
			}
		}
		return usableBLNames;
	}

	/**
	 * Only direct children of the container are checked. DB fields nested deeper are not returned.
	 */
	private Vector getDBFields(JetRptDataContainer dc) {
		Vector vOC = dc.getChildren();
		Vector ret = new Vector();
		JetRptObject o = null;
		for (int i = 0; i < vOC.size(); i++) {
			o = (JetRptObject) vOC.elementAt(i);
			if (o instanceof JetRptDBField) {
				ret.add(o);
			}
		}
		return ret;
	}

	/**
	 * Recurses into nested group panels and adds to the same vector, which is also returned. Names
	 * are upper-cased, blank ones are skipped, and duplicates are kept.
	 */
	private Vector collectGroupByFields(JetRptGroupPanel lead, Vector vGroupBy) {
		Vector vOC = lead.getChildren();
		JetObject o = null;
		for (int i = 0; i < vOC.size(); i++) {
			o = (JetObject) vOC.elementAt(i);
			if (o instanceof JetRptDataContainer) {
				Vector fields = getDBFields((JetRptDataContainer) o);
				for (int j = 0; j < fields.size(); j++) {
					JetRptDBField cfd = (JetRptDBField) fields.elementAt(j);
					String strGrpBy = cfd.getGroupByFld();
					if (strGrpBy != null && strGrpBy.trim().length() != 0) {
						vGroupBy.add(strGrpBy.toUpperCase());
					}
				}
			} else if (o instanceof JetRptGroupPanel) {
				vGroupBy = collectGroupByFields((JetRptGroupPanel) o, vGroupBy);
			}
		}
		return vGroupBy;
	}

}
