/*
 * Runs Replacement's main in a separate JVM on a report file written for the test, then reads back
 * the column names of the result's database field objects. Arguments are the source and
 * destination files followed by one of three forms: a name, an old column and a new column; the
 * same three preceded by a class alias; or a parameter file with one rename per line.
 */
package jet.universe;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.controls.JetObject;
import jet.jetc.JetCWriter;
import jet.jetc.ReportLoader;
import jet.report.JetRptDBField;
import jet.util.TreeIterater;

/** Replacement's start command, run as its own program on a report file made for the test. */
class ReplacementTest {

	/** Runs the main of Replacement with these arguments in a new JVM (it ends with System.exit). */
	private static String run(String... args) throws Exception {
		List<String> cmd = new ArrayList<>();
		// The child uses the same java binary as this JVM.
		cmd.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
		// Only --patch-module and --add- options are copied, so the child gets the same module
		// setup. Other JVM options are left out.
		for (String a : ManagementFactory.getRuntimeMXBean().getInputArguments())
			if (a.startsWith("--patch-module") || a.startsWith("--add-"))
				cmd.add(a);
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(Replacement.class.getName());
		cmd.addAll(Arrays.asList(args));
		// Errors are merged into the output, which is read fully before waitFor. Any exit code
		// other than 0 fails the test and shows the output.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	/**
	 * Loads the report in editable form without init and collects the column name of every
	 * JetRptDBField in tree order.
	 */
	private static List<String> columns(String file) throws Exception {
		ReportLoader loader = new ReportLoader(file);
		loader.setEditable(true);
		JetObject root = loader.loadNoInit();
		List<String> cols = new ArrayList<>();
		TreeIterater ti = new TreeIterater(root, false, true);
		JetObject o;
		while ((o = (JetObject) ti.next()) != null)
			if (o instanceof JetRptDBField)
				cols.add(((JetRptDBField) o).columnName.get());
		return cols;
	}

	@Test
	void mainReplacesColumnNamesInAReportFile(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		String src = dir.resolve("Customers.cls").toString();
		new JetCWriter().write(t.reportSet, src, t.reportSet.getClass().getName());
		assertTrue(columns(src).containsAll(Arrays.asList("NAME", "AMOUNT")), columns(src).toString());

		String dst = dir.resolve("Renamed.cls").toString();
		// Three words after the files: the name Name_, then NAME renamed to CUST_NAME. The result
		// goes to dst.
		run(src, dst, "Name_", "NAME", "CUST_NAME");
		assertTrue(columns(dst).contains("CUST_NAME"), columns(dst).toString());
		assertFalse(columns(dst).contains("NAME"));
		assertTrue(columns(src).contains("NAME"), "the source stays as it was");

		// six arguments: only objects of the class (alias) given
		run(dst, dst, "Label", "Name_", "AMOUNT", "TOTAL");
		assertTrue(columns(dst).contains("AMOUNT"), "no label holds the column");
		run(dst, dst, "DBField", "Name_", "AMOUNT", "TOTAL");
		assertTrue(columns(dst).contains("TOTAL"), columns(dst).toString());
		// The content before the overwrite is expected in dst.bak, still holding AMOUNT.
		assertTrue(new File(dst + ".bak").exists(), "the overwritten report is kept as .bak");
		assertTrue(columns(dst + ".bak").contains("AMOUNT"));

		// With no arguments the usage message is printed and the exit code is still 0, since run
		// checks it.
		assertTrue(run().contains("You must provide correct parameters."));
	}

	@Test
	void aParameterFileWithABlankLineIsStillApplied(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		String src = dir.resolve("Customers.cls").toString();
		new JetCWriter().write(t.reportSet, src, t.reportSet.getClass().getName());
		Path list = dir.resolve("names.txt");
		// The trailing empty line must not stop the rename given on the first line.
		java.nio.file.Files.writeString(list, "Name_ NAME CUST_NAME\n\n");
		String dst = dir.resolve("Renamed.cls").toString();
		// A single argument after the two files is taken as a parameter file.
		run(src, dst, list.toString());
		assertTrue(columns(dst).contains("CUST_NAME"), columns(dst).toString());
	}
}
