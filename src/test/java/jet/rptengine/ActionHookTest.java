/*
 * Points the test report's before-run and after-run actions at a local HTTP server, which records
 * each request's path and query. The server answers "false" to /before and "ok" to everything
 * else. The set engine's beforeRun must therefore return false. The view engine then rejects a
 * parameter with no value, accepts "West" for it, and afterRun succeeds. The recorded calls show
 * that @ plus the report's parameter name became its value, while the unknown @NOPARAM stayed as
 * written.
 */
package jet.rptengine;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import jet.TestReports;
import jet.exception.InvalidParameterException;
import jet.rptservice.engine.JRptSetEngine;

/** The report's own actions before and after a run, called as URLs with the values given to the parameters. */
class ActionHookTest {

	@Test
	void callsTheActionsWithParameterValuesAndStopsOnFalse() throws Exception {
		// A copy-on-write list, because the server's handler thread appends to it while the test
		// thread reads it.
		CopyOnWriteArrayList<String> calls = new CopyOnWriteArrayList<>();
		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", x -> {
			calls.add(x.getRequestURI().toString());
			byte[] answer = (x.getRequestURI().getPath().equals("/before") ? "false" : "ok").getBytes();
			x.sendResponseHeaders(200, answer.length);
			x.getResponseBody().write(answer);
			x.close();
		});
		server.start();
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			TestReports t = TestReports.create();
			t.report.beforeRun.set(base + "/before");
			t.report.afterRun.set(base + "/after?@" + TestReports.PARAM + "&@NOPARAM");
			JRptSetEngine se = t.newSetEngine();
			Vector views = new Vector();
			views.add(t.viewName());
			assertFalse(se.beforeRun(new String[] {t.reportName()}, new Vector[] {views}, null), "the action answered false");
			JReportEngine engine = se.getReportViewEngine(t.reportName(), t.viewName());
			Hashtable values = new Hashtable();
			// The table is still empty here, so the report's parameter has no value and
			// initialization must fail.
			assertThrows(InvalidParameterException.class, () -> engine.initParamsWithString(values, Locale.ENGLISH),
					"a parameter without a value");
			values.put(TestReports.PARAM, "West");
			engine.initParamsWithString(values, Locale.ENGLISH);
			assertTrue(engine.afterRun(null));
			// Both actions were called once, in order, and the after action's query shows the
			// substituted value.
			assertEquals("[/before, /after?West&@NOPARAM]", calls.toString());
		} finally {
			server.stop(0);
		}
	}
}
