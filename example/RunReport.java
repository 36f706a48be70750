/*
 * Builds an engine bean, points its report home, catalog and report set at paths under one home
 * directory, and passes it the uid and key from the command line, with an absent argument passed
 * as an empty string. It then runs the report, prints the run status, exports to HTML and prints
 * whether a file was written.
 */
import jet.bean.JREngine;

/**
 * The library as a caller uses it: the engine bean pointed at the report home example/home
 * (the catalog demo.cat over the HSQLDB database db/demo, and the report set demo.cls), a run of
 * the report and its export to HTML. No licence key ships, so the engine refuses the run and the
 * example prints its refusal. Run it from the project's root (see README); the arguments are a
 * runtime uid and key.
 */
public class RunReport {
	public static void main(String[] args) {
		String home = "example/home";
		JREngine engine = new JREngine();
		engine.setReportHome(home);
		engine.setCatName(home + "/demo.cat");
		engine.setReportName(home + "/demo.cls");
		engine.setUID(args.length > 0 ? args[0] : "");
		engine.setKey(args.length > 1 ? args[1] : "");

		engine.runReport();
		System.out.println("Run: " + engine.getStatus());
		boolean exported = engine.exportToHtml("target/demo.html");
		System.out.println("Export to HTML: " + (exported ? "written to target/demo.html" : "nothing written"));
	}
}
