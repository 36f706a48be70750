/*
 * Parses a report in the text form, once from a file through a data stream and once from a string,
 * and checks the object tree, the names, the rescaled lengths and the references it yields. The
 * first test walks the children by position, so the order of the children in the text is the order
 * it asserts. The second test edits one line of the same text to cause a syntax error and then an
 * unresolved name.
 */
package jet.jetc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.controls.JetObject;
import jet.report.JetRptPageHeaderPanel;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptReportPanel;
import jet.report.JetRptTextField;

/** The text form of a report file, read as JetCParser's main reads it. */
class JetCParserTest {

	/**
	 * The text covers line and block comments, a quoted instance name with a space, two adjacent
	 * string literals that are joined into one, and a reference from PageStart1 to Page1, which is
	 * defined after it.
	 */
	static final String TEXT = "// a report in the text form\n"
			+ "class Orders {\n"
			+ "  child jet.report.JetRptPageStart PageStart1 = {\n"
			+ "    property PageReference = Page1;\n"
			+ "  };\n"
			+ "  child jet.report.JetRptPagePanel Page1 = {\n"
			+ "    child jet.report.JetRptPageHeaderPanel Header = {\n"
			+ "      property Height = 65535;\n"
			+ "      /* the title */\n"
			+ "      child jet.report.JetRptTextField \"Title 1\" = {\n"
			+ "        property Text = \"Orders\" \" by region\";\n"
			+ "        property Width = 32767;\n"
			+ "      };\n"
			+ "    };\n"
			+ "  };\n"
			+ "}\n";

	@Test
	void theTextFormBuildsTheObjectsItNames(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("Orders.jet");
		Files.writeString(file, TEXT);
		JetObject o;
		try (FileInputStream in = new FileInputStream(file.toFile())) {
			// as main: the file's stream, in the 65540 format whose lengths are rescaled to 5760 an inch
			o = new JetCParser(new DataInputStream(in)).parse(65540);
		}
		assertTrue(o instanceof JetRptReportPanel, "a report panel when no class is named");
		assertEquals("Orders", o.getInstName());
		JetRptPageStart start = (JetRptPageStart) o.getChildren().get(0);
		JetRptPagePanel page = (JetRptPagePanel) o.getChildren().get(1);
		assertSame(page, start.getPagePanel(), "a reference to an object defined later is set at the end");
		JetRptPageHeaderPanel header = (JetRptPageHeaderPanel) page.getChildren().get(0);
		// The header height was 65535 in the text and the title width 32767; the assertions expect
		// 5760 and 2880 after rescaling in the 65540 format.
		assertEquals(5760, header.height.getUnit());
		JetRptTextField title = (JetRptTextField) header.getChildren().get(0);
		assertEquals("Title 1", title.getInstName());
		assertEquals("Orders by region", title.text.get());
		assertEquals(2880, title.width.getUnit());
		assertSame(title, ((JetRptReportPanel) o).getNamingTable().get("Title 1"), "the root names its objects");
	}

	@Test
	void aSyntaxErrorOrAnUnknownReferenceIsRefused() {
		String noSemicolon = TEXT.replace("property Width = 32767;", "property Width = 32767");
		assertThrows(ParseException.class, () -> new JetCParser(new StringReader(noSemicolon)).parse(65540));
		// Page9 names no object in the text, so the reference cannot be resolved when references
		// are set at the end; 200021 is the error key the test expects for this case.
		String unknown = TEXT.replace("= Page1;", "= Page9;");
		ParseException e = assertThrows(ParseException.class, () -> new JetCParser(new StringReader(unknown)).parse(65540));
		assertEquals(200021, e.getErrorKey());
	}
}
