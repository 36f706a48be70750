/*
 * Routes report printing to one of three print viewers and supplies a fixed table of named paper
 * sizes. The overload taking a boolean either prints with the JDK11 viewer or forwards to the
 * integer overload with the JDK12 type, which picks the JDK11, JDK12 or JDK14 path. The JDK14 path
 * is taken only when the running version string passes the version check, and otherwise drops to
 * the JDK12 viewer. The paper table feeds both the name list and the name-to-paper lookup, so the
 * two stay in step.
 */
package jet.export.print;

import com.mirevo.util.JRLog;

import java.awt.PrintJob;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.JFrame;

import jet.JRStopEngineException;
import jet.bean.CustomMediaMargin;
import jet.bean.CustomMediaPaper;
import jet.datastream.Communicator;

public class JReportSwingPrinter {

	/**
	 * Selector values for the printType argument of the integer overload; any other value matches
	 * no case and prints nothing.
	 */
	public static final int JDK11 = 0;
	public static final int JDK12 = 1;
	public static final int JDK14 = 2;

	public static void printInSameProcess(JFrame viewer, Communicator comm,
			Object printJob, boolean silent, Object pageFormat,
			boolean collate, JReportPrintListener printListener,
			boolean useSwingPrint, boolean anti_aliasing, boolean textAsShape,
			String defaultPrintername, String decimalFormat) throws JRStopEngineException {
		// With useSwingPrint the job object must be a PrintJob; a PrinterJob here fails the cast.
		if (useSwingPrint) {
			JReportSwingPrintViewer_JDK11.print(viewer, comm, (PrintJob) printJob,
					collate, silent, anti_aliasing, textAsShape,
					defaultPrintername, decimalFormat);
			return;
		}
		try {
			// The delegated call passes a null printer name, a null decimal format and an empty
			// attribute set, whatever the caller supplied.
			printInSameProcess(viewer, comm, printJob, silent, pageFormat,
					collate, printListener, JDK12, anti_aliasing,
					textAsShape, null, new Vector(), null);
		} catch (Exception e) {
			// fall back to the JDK 1.2 print viewer
			JReportSwingPrintViewer_JDK12.print(viewer, comm, (PrinterJob) printJob,
					silent, (PageFormat) pageFormat, collate,
					printListener, anti_aliasing, textAsShape,
					defaultPrintername);
			if (JRLog.isTrace(5)) {
				JRLog.trace(5, e);
			}
		}
	}

	public static void printInSameProcess(JFrame viewer, Communicator comm,
			Object printJob, boolean silent, Object pageFormat,
			boolean collate, JReportPrintListener printListener,
			int printType, boolean anti_aliasing, boolean textAsShape,
			String defaultPrintername, Vector printAttrSet, String decimalFormat)
			throws NoSuchPrintAttributeException, JRStopEngineException {
		// The casts below require printJob to match the chosen type: PrintJob for JDK11,
		// PrinterJob for JDK12 and the pre-1.4 JDK14 fallback.
		try {
			switch (printType) {
			case JDK11:
				JReportSwingPrintViewer_JDK11.print(viewer, comm, (PrintJob) printJob,
						collate, silent, anti_aliasing, textAsShape,
						defaultPrintername, decimalFormat);
				break;
			case JDK12:
				JReportSwingPrintViewer_JDK12.print(viewer, comm, (PrinterJob) printJob,
						silent, (PageFormat) pageFormat, collate,
						printListener, anti_aliasing, textAsShape,
						defaultPrintername);
				break;
			case JDK14:
				if (isJava14OrLater()) {
					// Document attributes start with a single margin object of 7 on each side; the
					// caller's printAttrSet is passed on unchanged as printer attributes.
					Vector printDocAttrSet = new Vector();
					printDocAttrSet.add(new CustomMediaMargin(7.0F, 7.0F, 7.0F, 7.0F, 1000));
					printJDK14(viewer, comm, silent, collate, printListener,
							anti_aliasing, defaultPrintername, printAttrSet,
							printDocAttrSet, decimalFormat);
				} else
					JReportSwingPrintViewer_JDK12.print(viewer, comm, (PrinterJob) printJob,
							silent, (PageFormat) pageFormat, collate,
							printListener, anti_aliasing, textAsShape,
							defaultPrintername);
				break;
			}
		} catch (RuntimeException ae) {
			throw new NoSuchPrintAttributeException(ae);
		}
	}

	public static void printJDK14(JFrame parentFrame, Communicator comm,
			boolean silent, boolean collate, JReportPrintListener printListener,
			boolean onlyChart, String defaultPrintername, Vector printerAttrSet,
			Vector printDocAttrSet, String decimalFormat) throws NoSuchPrintAttributeException {
		try {
			JReportSwingPrintViewer_JDK14.print_JDK14(parentFrame, comm, silent,
					collate, printListener, onlyChart, defaultPrintername,
					printerAttrSet, printDocAttrSet, decimalFormat);
		} catch (RuntimeException ae) {
			throw new NoSuchPrintAttributeException(ae);
		}
	}

	/** Determines whether current JRE is JDK14 or later */
	static boolean isJava14OrLater() {
		// The check is a plain lexicographic string comparison, so "1.6.0_45" passes because its
		// third character '6' sorts after '4'.
		String system = System.getProperty("java.version");
		int index = system.indexOf("version");
		if (index != -1)
			system = system.substring(index);

		return system.compareTo("1.4.0") >= 0;
	}

	/** Determines whether current JRE is JDK13 */
	static boolean isJava13() {
		String system = System.getProperty("java.version");
		// True whenever "1.3" appears anywhere in the version string, not only at its start.
		int index = system.indexOf("1.3");
		return (index != -1) ? true : false;
	}

	/** Determines whether current JRE is JDK1.2 */
	static boolean isJava12() {
		String system = System.getProperty("java.version");
		int index = system.indexOf("1.2");
		return (index != -1) ? true : false;
	}

	/**
	 * Pairs of display name and paper; row order fixes the order of getPaperList, and names are
	 * matched exactly by getCustomMediaPaper.
	 */
	private final static Object[][] DEFAULT = {
			{ "default", CustomMediaPaper.DEFAULT },
			{ "Letter", CustomMediaPaper.NA_LETTER },
			{ "Legal", CustomMediaPaper.NA_LEGAL },
			{ "Executive", CustomMediaPaper.EXECUTIVE },
			{ "Ledger", CustomMediaPaper.LEDGER },
			{ "A4(ISO/DIN & JIS)", CustomMediaPaper.ISO_A4 },
			{ "A3(ISO/DIN & JIS)", CustomMediaPaper.ISO_A3 },
			{ "A2(ISO/DIN & JIS)", CustomMediaPaper.ISO_A2 },
			{ "A5(ISO/DIN & JIS)", CustomMediaPaper.ISO_A5 },
			{ "A6(ISO/DIN & JIS)", CustomMediaPaper.ISO_A6 },
			{ "A7(ISO/DIN & JIS)", CustomMediaPaper.ISO_A7 },
			{ "A8(ISO/DIN & JIS)", CustomMediaPaper.ISO_A8 },
			{ "A9(ISO/DIN & JIS)", CustomMediaPaper.ISO_A9 },
			{ "A10(ISO/DIN & JIS)", CustomMediaPaper.ISO_A10 },
			{ "A1(ISO/DIN & JIS)", CustomMediaPaper.ISO_A1 },
			{ "A0(ISO/DIN & JIS)", CustomMediaPaper.ISO_A0 },
			{ "B0(ISO/DIN)", CustomMediaPaper.ISO_B0 },
			{ "B1(ISO/DIN)", CustomMediaPaper.ISO_B1 },
			{ "B2(ISO/DIN)", CustomMediaPaper.ISO_B2 },
			{ "B3(ISO/DIN)", CustomMediaPaper.ISO_B3 },
			{ "B4(ISO/DIN)", CustomMediaPaper.ISO_B4 },
			{ "B5(ISO/DIN)", CustomMediaPaper.ISO_B5 },
			{ "B6(ISO/DIN)", CustomMediaPaper.ISO_B6 },
			{ "B7(ISO/DIN)", CustomMediaPaper.ISO_B7 },
			{ "B8(ISO/DIN)", CustomMediaPaper.ISO_B8 },
			{ "B9(ISO/DIN)", CustomMediaPaper.ISO_B9 },
			{ "B10(ISO/DIN)", CustomMediaPaper.ISO_B10 },
			{ "C0(ISO/DIN)", CustomMediaPaper.ISO_C0 },
			{ "C1(ISO/DIN)", CustomMediaPaper.ISO_C1 },
			{ "C2(ISO/DIN)", CustomMediaPaper.ISO_C2 },
			{ "C3(ISO/DIN)", CustomMediaPaper.ISO_C3 },
			{ "C4(ISO/DIN)", CustomMediaPaper.ISO_C4 },
			{ "C5(ISO/DIN)", CustomMediaPaper.ISO_C5 },
			{ "C6(ISO/DIN)", CustomMediaPaper.ISO_C6 } };

	/**
	 * Returns string array of paper set
	 * 
	 * @return String[] paper list
	 * 
	 * @see #getCustomMediaPaper(String)
	 */
	public static String[] getPaperList() {
		int size = DEFAULT.length;
		String[] paperlist = new String[size];
		for (int i = 0; i < size; i++) {
			// Copies column 0 of each row, so index i of the result names the paper in row i.
			paperlist[i] = (String) DEFAULT[i][0];
		}
		return paperlist;
	}

	/**
	 * Returns specified paper
	 * 
	 * @param paperName
	 *            Name of paper to seek
	 * @return CustomMediaPaper specified paper, returns <code>null</code> if
	 *         paper name doesn't exists in the paper list
	 */
	public static CustomMediaPaper getCustomMediaPaper(String paperName) {
		int index = -1;
		CustomMediaPaper paper = null;

		for (int i = 0; i < DEFAULT.length; i++) {
			// Exact, case-sensitive match: "letter" finds nothing, and a null name also finds
			// nothing because String.equals returns false for null. The first matching row wins.
			if (DEFAULT[i][0].equals(paperName)) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			paper = (CustomMediaPaper) DEFAULT[index][1];
		}

		return paper;
	}
}
