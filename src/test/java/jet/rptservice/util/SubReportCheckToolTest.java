/*
 * sub adds a subreport to the body that names a report set file, relative to the home directory,
 * and the test report's own report and view. A report set without subreports is written as
 * plain.cls; one referring to plain.cls twice passes the loop check. One referring to loop.cls,
 * written to loop.cls after the subreport is added, reaches itself and is refused with a
 * JRScheduleException.
 */
package jet.rptservice.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.jetc.JetCWriter;
import jet.report.JetRptSubReport;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptservice.api.exception.JRScheduleException;

/** Subreports are followed through their report set files; a report that reaches itself is refused. */
class SubReportCheckToolTest {

	private static JetRptSubReport sub(TestReports t, String file) {
		JetRptSubReport s = new JetRptSubReport();
		s.setEditable();
		s.reportSet.set(file);
		s.report.set(t.reportName());
		s.view.set(t.viewName());
		ObjectLogicFactory.getBasicComponentLogic().add(t.report.getRptBody(), s);
		return s;
	}

	@Test
	void aSubreportLoopIsRefusedButARepeatedSubreportIsNot(@TempDir Path home) throws Exception {
		// A separator is appended because the file names are concatenated to the directory.
		String dir = home.toString() + java.io.File.separator;
		TestReports plain = TestReports.create();
		new JetCWriter().write(plain.reportSet, dir + "plain.cls", plain.reportSet.getInstName());

		TestReports main = TestReports.create();
		sub(main, "plain.cls");
		sub(main, "plain.cls");
		SubRptDHTMLLoader loader = new SubRptDHTMLLoader(main.universe);
		// Two subreports on the same file are not a loop, and the check returns a non-null result.
		assertNotNull(new SubReportCheckTool().checkSubReportLoop(main.report, dir, loader));

		TestReports loop = TestReports.create();
		sub(loop, "loop.cls");
		// Written after the subreport is added, so the file on disk refers to itself.
		new JetCWriter().write(loop.reportSet, dir + "loop.cls", loop.reportSet.getInstName());
		JRScheduleException e = assertThrows(JRScheduleException.class,
				() -> new SubReportCheckTool().checkSubReportLoop(loop.report, dir, loader));
		// The message begins with the error number.
		assertTrue(e.getMessage().startsWith("220045"), e.getMessage());
	}
}
