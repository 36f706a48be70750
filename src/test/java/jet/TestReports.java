/*
 * create() is the one way in: each call makes a new HSQLDB in-memory database, builds the catalog
 * over it with catalog(), builds a report set with one data set and one report whose body comes
 * from buildBody(), and keeps all of them in the public fields. The instance methods then extend
 * that state: addOrders and addNameOfRegionParameter change the catalog, addView adds to the
 * query, and addReport adds a second report on the same data set. newSetEngine prepares a
 * JRptSetEngine through a fixed order of calls, and run() starts the report's view on it and
 * blocks until it ends.
 */
package jet;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;

import jet.report.JetRptDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPageHeaderPanel;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptSectionObject;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportLogic.objectLogic.SectionObjectLogic;
import jet.reportLogic.objectLogic.SimpleComponentLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptservice.engine.JRptSetEngine;
import jet.universe.JetUDBField;
import jet.universe.JetUDatabase;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUQuery;
import jet.universe.JetUSummary;
import jet.universe.JetUTable;
import jet.universe.JetUUniverse;
import jet.universe.psql.RptPsqlQuery;

/**
 * Test fixture: an in-memory HSQLDB database of customers, a catalog over it and a report set
 * with one report on it, built in code the way the report logic builds them. The report lists
 * the customers grouped by region (page header label, region group with a footer summing the
 * amounts, detail with name and amount).
 */
public final class TestReports {

	/**
	 * Names both the catalog database and the data source of the report's data set, so they must
	 * stay equal.
	 */
	public static final String DATA_SOURCE = "Data";
	/**
	 * The catalog query that the data set reads.
	 */
	public static final String QUERY = "CustomerQuery";
	/**
	 * The catalog summary's name, also used as the DB field of the group footer.
	 */
	public static final String SUM_AMOUNT = "SumAmount";
	public static final String TITLE = "Customer list";
	/** A catalog parameter (String, default "East") shown in the group header. */
	public static final String PARAM = "P_REGION";
	/** The rows of CUSTOMERS: id, name, region, amount. */
	public static final Object[][] CUSTOMERS = {
			{1, "Alice Adams", "East", 120}, {2, "Bob Brown", "East", 80},
			{3, "Carol Clark", "West", 200}, {4, "Dan Dorsey", "West", 50}, {5, "Eve Evans", "North", 10}};

	/**
	 * The parts built by create(), handed to tests as they are.
	 */
	public final JetUUniverse universe;
	public final JetRptReportSet reportSet;
	public final JetRptReport report;
	public final JetRptDataSet dataSet;
	public final String jdbcUrl;

	/** Panel width in report units (5760 an inch): the client width of a letter page. */
	private static final int WIDTH = 43200;
	/**
	 * Counts databases made so far; each create() call takes the next number, so no two fixtures
	 * share an in-memory database.
	 */
	private static int count;

	private TestReports(String url, JetUUniverse universe, JetRptReportSet reportSet, JetRptReport report,
			JetRptDataSet dataSet) {
		this.jdbcUrl = url;
		this.universe = universe;
		this.reportSet = reportSet;
		this.report = report;
		this.dataSet = dataSet;
	}

	/**
	 * The bean's own report set engine, read from its private field: the bean hands it out only behind
	 * its licence check, which no test passes; its exports and runs go back through the bean to it.
	 */
	public static jet.bean.ReportSetEngineAPI setEngineOf(jet.bean.JREngine bean) throws Exception {
		// Reads the private field by reflection; a rename of that field makes getDeclaredField
		// throw NoSuchFieldException.
		java.lang.reflect.Field f = jet.bean.JREngine.class.getDeclaredField("reportSetEngine");
		f.setAccessible(true);
		return (jet.bean.ReportSetEngineAPI) f.get(bean);
	}

	/** The system fields a query of the data engine is handed, each unset. */
	public static jet.dataengine.api.query.SpecialFields specialFields() {
		// Each system field gets a fresh empty value object of its type.
		jet.dataengine.api.query.SpecialFields sf = new jet.dataengine.api.query.SpecialFields();
		sf.setUserName(new jet.connect.DbChar());
		sf.setModifiedDate(new jet.connect.DbDate());
		sf.setModifiedTime(new jet.connect.DbTime());
		sf.setPrintDate(new jet.connect.DbDate());
		sf.setPrintTime(new jet.connect.DbTime());
		return sf;
	}

	/** A new database (its own in-memory HSQLDB), catalog and report set. */
	public static synchronized TestReports create() throws Exception {
		// The increment runs inside the synchronized method, so the first fixture's URL ends in
		// testreports1 and the next in testreports2.
		String url = "jdbc:hsqldb:mem:testreports" + (++count);
		// The connection is closed after the inserts; HSQLDB keeps an in-memory database until
		// shutdown, so the catalog's connection to the same URL still finds the rows.
		try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement st = c.createStatement()) {
			st.execute("CREATE TABLE CUSTOMERS (CUST_ID INTEGER PRIMARY KEY, NAME VARCHAR(30), REGION VARCHAR(10), AMOUNT INTEGER)");
			for (Object[] row : CUSTOMERS) {
				st.execute("INSERT INTO CUSTOMERS VALUES (" + row[0] + ", '" + row[1] + "', '" + row[2] + "', " + row[3] + ")");
			}
		}
		JetUUniverse u = catalog(url);
		ReportSetLogic rsl = ObjectLogicFactory.getReportSetLogic();
		// The report set is created on this catalog.
		JetRptReportSet set = rsl.createReportSet(u);
		// a report set read from a file knows its file: its translations are looked for beside it
		set.setFullFileName(new File(System.getProperty("java.io.tmpdir"), "TestReports.cls").getPath());
		// The data set as returned by addDataSet is the one kept and used by the body.
		JetRptDataSet ds = rsl.addDataSet(set, rsl.createQueryDataSet(set.universeName.get(), DATA_SOURCE, QUERY, null));
		JetRptReport report = rsl.createReport();
		// The body is built before the report is added to the set, and the report that addReport
		// returns is the one kept.
		buildBody(report, ds);
		report = rsl.addReport(set, report);
		return new TestReports(url, u, set, report, ds);
	}

	private static JetUUniverse catalog(String url) {
		JetUUniverse u = new JetUUniverse("TestCatalog");
		// newSetEngine reads this file's lastModified; File.lastModified gives 0 when the file
		// does not exist, so the run's modified date is then time 0.
		u.setFullFileName(new File(System.getProperty("java.io.tmpdir"), "TestCatalog.cat"));
		JetUDatabase db = new JetUDatabase(DATA_SOURCE, "");
		u.add(db);
		// The connection goes under the database and the table under the connection, giving the
		// database, connection and table nesting of the catalog.
		JetUJDBCConnection conn = new JetUJDBCConnection();
		conn.name.set("Connection1");
		conn.driver.set("org.hsqldb.jdbc.JDBCDriver");
		conn.url.set(url);
		conn.user.set("SA");
		conn.password.set("");
		db.add(conn);
		JetUTable table = new JetUTable();
		table.name.set("CUSTOMERS");
		table.tableName.set("CUSTOMERS");
		conn.add(table);
		String[] cols = {"CUST_ID", "NAME", "REGION", "AMOUNT"};
		int[] types = {java.sql.Types.INTEGER, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.INTEGER};
		for (int i = 0; i < cols.length; i++) {
			JetUDBField f = new JetUDBField();
			f.name.set(cols[i]);
			f.fieldName.set(cols[i]);
			f.sqlType.set(types[i]);
			// VARCHAR fields get precision 30 and INTEGER fields 10, so REGION is declared 30 in
			// the catalog although its column is VARCHAR(10).
			f.precision.set(types[i] == java.sql.Types.VARCHAR ? 30 : 10);
			table.add(f);
		}
		// A Sum of AMOUNT by REGION; with CUSTOMERS this gives East 120 + 80 = 200, West 200 + 50
		// = 250 and North 10.
		db.add(new JetUSummary(SUM_AMOUNT, "", "Sum", "AMOUNT", "REGION"));
		// A String parameter named PARAM whose default is East.
		db.add(new JetUParameter(PARAM, "", "Region", "String", "East"));
		JetUQuery q = new JetUQuery();
		q.name.set(QUERY);
		db.add(q);
		// The SQL query is bound to the catalog and to the DATA_SOURCE database before fields are
		// added to it.
		RptPsqlQuery psql = new RptPsqlQuery(u);
		psql.setUniverse(u, DATA_SOURCE);
		for (int i = 0; i < cols.length; i++) {
			JetUFldQueryField qf = new JetUFldQueryField();
			qf.name.set(cols[i]);
			// refField ties each query field to the table field of the same name, and
			// addUFieldByName adds the same column to the SQL query, so both stay in step.
			qf.refField.set(cols[i]);
			q.add(qf);
			psql.addUFieldByName(cols[i]);
		}
		// The SQL query is set only after all its fields have been added.
		q.setPsqlQuery(psql);
		// Called once everything has been added to the database, as addOrders does again after its
		// own additions.
		db.resetMapTable();
		return u;
	}

	/** Page panel with a label in its header, then the customers grouped by region. */
	private static void buildBody(JetRptReport report, JetRptDataSet ds) {
		BasicComponentLogic bcl = ObjectLogicFactory.getBasicComponentLogic();
		SimpleComponentLogic scl = ObjectLogicFactory.getSimpleComponentLogic();
		SectionObjectLogic sol = ObjectLogicFactory.getSectionObjectLogic();

		JetRptPagePanel page = new JetRptPagePanel();
		page.setEditable();
		JetRptPageHeaderPanel header = new JetRptPageHeaderPanel();
		header.setEditable();
		header.width.setUnitValue(WIDTH);
		header.height.setUnitValue(1200);
		// The header, 1200 units high, goes into the page panel, and the title text field into the
		// header at x 0.
		bcl.add(page, header);
		bcl.add(header, field(scl.createSimpleField(TITLE, SimpleComponentLogic.FIELD_SIMPLE_TEXTFIELD), 0));
		bcl.add(report.getRptBody(), page);
		JetRptPageStart start = new JetRptPageStart();
		// Page start and page end both point at this page panel; in the body they come before and
		// after the section.
		start.setPagePanel(page);
		bcl.add(report.getRptBody(), start);

		JetRptSectionObject section = sol.createSectionObject();
		// With inheritance off, the section reads the data set given here.
		section.dataInherit.set(false);
		section.dataSet.setObject(ds);
		// as the designer places it: as wide as the page
		section.width.setUnitValue(WIDTH);
		// Groups the section's rows by the REGION column.
		JetRptGroupPanel group = sol.createGroupPanel(null, "REGION", true);
		sol.addGroupPanel(section, group, -1);
		// The PARAM field sits at x 6500 in the group header, in line with the AMOUNT column
		// below.
		bcl.add(group.getHeader(), field(scl.createSimpleField(PARAM, SimpleComponentLogic.FIELD_SIMPLE_PARAMETERFIELD), 6500));
		JetRptDetailPanel detail = sol.createDetailPanel();
		detail.width.setUnitValue(WIDTH);
		detail.height.setUnitValue(1100);
		// Name at x 0 and amount at x 6500: with fields 6000 wide this leaves a 500 unit gap.
		bcl.add(detail, field(scl.createSimpleField("NAME", "NAME", SimpleComponentLogic.FIELD_SIMPLE_DBFIELD), 0));
		bcl.add(detail, field(scl.createSimpleField("AMOUNT", "AMOUNT", SimpleComponentLogic.FIELD_SIMPLE_DBFIELD), 6500));
		sol.addDetailPanel(group, detail, -1);
		JetRptGroupFooterPanel footer = new JetRptGroupFooterPanel();
		footer.setEditable();
		footer.width.setUnitValue(WIDTH);
		footer.height.setUnitValue(1100);
		// The summary sits at x 6500, under the AMOUNT column of the detail.
		bcl.add(footer, field(scl.createSimpleField(SUM_AMOUNT, SUM_AMOUNT, SimpleComponentLogic.FIELD_SIMPLE_DBFIELD), 6500));
		sol.addGroupFooter(group, footer, -1);
		// The section is added after the page start and before the page end.
		bcl.add(report.getRptBody(), section);

		JetRptPageEnd end = new JetRptPageEnd();
		end.setPagePanel(page);
		bcl.add(report.getRptBody(), end);
	}

	private static JetRptField field(JetRptField f, int x) {
		// Every field is placed at the top of its panel, 6000 wide and 1037 high, which fits the
		// 1100 high detail and footer and the 1200 high page header.
		f.x.setUnitValue(x);
		f.y.setUnitValue(0);
		f.width.setUnitValue(6000);
		f.height.setUnitValue(1037);
		return f;
	}

	/** Adds an ORDERS table of four orders (ORDER_ID, CUST_ID as O_CUST_ID, TOTAL) to the database and the catalog. */
	public JetUDatabase addOrders() throws Exception {
		try (Connection c = DriverManager.getConnection(jdbcUrl, "SA", ""); Statement st = c.createStatement()) {
			st.execute("CREATE TABLE ORDERS (ORDER_ID INTEGER, CUST_ID INTEGER, TOTAL DECIMAL(8,2))");
			// Customer 1 has two orders (50 and 150), customers 3 and 4 have one each, and
			// customers 2 and 5 have none.
			st.execute("INSERT INTO ORDERS VALUES (1, 1, 50), (2, 1, 150), (3, 3, 300), (4, 4, 20)");
		}
		JetUDatabase db = universe.getDatabase(DATA_SOURCE);
		JetUTable orders = new JetUTable();
		orders.name.set("ORDERS");
		orders.tableName.set("ORDERS");
		((JetUJDBCConnection) db.getConnection()).add(orders);
		String[] cols = {"ORDER_ID", "CUST_ID", "TOTAL"};
		for (int i = 0; i < cols.length; i++) {
			JetUDBField f = new JetUDBField();
			// i == 1 is CUST_ID: its catalog name becomes O_CUST_ID, so it differs from
			// CUSTOMERS.CUST_ID, while fieldName keeps the database column name.
			f.name.set(i == 1 ? "O_CUST_ID" : cols[i]);
			f.fieldName.set(cols[i]);
			// i == 2 is TOTAL, declared DECIMAL(8,2); the other two columns are integers. Unlike
			// catalog(), no precision is set.
			f.sqlType.set(i == 2 ? java.sql.Types.DECIMAL : java.sql.Types.INTEGER);
			orders.add(f);
		}
		db.resetMapTable();
		return db;
	}

	/**
	 * Adds a cascading parameter to the catalog: P_NAME, the names of the region the caller gives
	 * P_REGION (its import SQL refers to it), shown in the group header.
	 */
	public void addNameOfRegionParameter() {
		JetUDatabase db = universe.getDatabase(DATA_SOURCE);
		// The P_REGION descriptor is the starting point; its name, column and import SQL are then
		// set for P_NAME.
		jet.formula.ParamDesc pd = db.getParameterByResourceName(PARAM).getParamDesc();
		pd.name = "P_NAME";
		pd.setColumn("NAME");
		// The names are read with this SQL, and @P_REGION refers to the value of the other
		// parameter, which is also listed as an import parameter.
		pd.setImportSql("SELECT NAME FROM CUSTOMERS WHERE REGION = @P_REGION");
		pd.setImportParams(new Vector(java.util.List.of(PARAM)));
		db.add(JetUParameter.createParameter(pd));
		// The new field goes at x 13000 in the first group header, to the right of the P_REGION
		// field at 6500.
		ObjectLogicFactory.getBasicComponentLogic().add(group(report.getRptBody()).getHeader(), field(ObjectLogicFactory
				.getSimpleComponentLogic().createSimpleField("P_NAME", SimpleComponentLogic.FIELD_SIMPLE_PARAMETERFIELD), 13000));
	}

	/** The first group panel under o (not the report panel itself). */
	public static JetRptGroupPanel group(jet.controls.JetObject o) {
		// The report panel is skipped so the search goes on to its children.
		if (o instanceof JetRptGroupPanel && !(o instanceof jet.report.JetRptReportPanel))
			return (JetRptGroupPanel) o;
		// Depth-first in child order: the first group panel found is returned, and a leaf without
		// children gives null.
		for (int i = 0; o.getChildren() != null && i < o.getChildren().size(); i++) {
			JetRptGroupPanel g = group((jet.controls.JetObject) o.getChildren().elementAt(i));
			if (g != null)
				return g;
		}
		return null;
	}

	/** Adds the business view "Sales" to the query, with one category (Sales.Category1); the view. */
	public jet.universe.businesslogic.impl.BusinessLogic addView() throws Exception {
		jet.universe.businesslogic.impl.BusinessLogic bl = new jet.universe.businesslogic.impl.BusinessLogic();
		bl.setName("Sales");
		// The view is added under the catalog query that the report reads.
		universe.getDatabase(DATA_SOURCE).GetQueryByResourceName(QUERY).add(bl);
		// A node of type CATEGORY is added under the view's name "Sales".
		bl.addNode("Sales", bl.getNewNode(bl, jet.universe.businesslogic.BLNode.CATEGORY));
		return bl;
	}

	/** A second report in the set, listing the customers as the first one does. */
	public JetRptReport addReport() {
		ReportSetLogic rsl = ObjectLogicFactory.getReportSetLogic();
		JetRptReport r = rsl.createReport();
		// The second report reuses the fixture's data set and gets the same body as the first.
		buildBody(r, dataSet);
		return rsl.addReport(reportSet, r);
	}

	/** The name of the report (its instance name in the set). */
	public String reportName() {
		return report.getInstName();
	}

	public String viewName() {
		return report.getCurViewName();
	}

	/**
	 * A report set engine on the set, its engines prepared, preinitialized and initialized for
	 * the report's current view in one thread, as the report set bean drives it.
	 */
	public JRptSetEngine newSetEngine() throws Exception {
		return newSetEngine(null);
	}

	/** As newSetEngine(), run for the named user (column and record security apply to it). */
	public JRptSetEngine newSetEngine(String userName) throws Exception {
		return newSetEngine(userName, false);
	}

	/**
	 * As newSetEngine(userName); with parseTemplate the template is parsed in full, as the bean
	 * does for a run with record security, subreports or cross references.
	 */
	public JRptSetEngine newSetEngine(String userName, boolean parseTemplate) throws Exception {
		return newSetEngine(userName, parseTemplate, false);
	}

	/** As newSetEngine(userName, parseTemplate); with dhtml in DHTML mode, as the bean's set engine is for a DHTML run. */
	public JRptSetEngine newSetEngine(String userName, boolean parseTemplate, boolean dhtml) throws Exception {
		// The file name matches the name create() gave the report set, and the engine works on
		// this fixture's set and catalog.
		JRptSetEngine se = new JRptSetEngine("TestReports.cls", reportSet, universe, null, false);
		// Single-thread mode keeps the preparation and the run in the calling thread.
		se.setSingleThread(true);
		se.setIsDHTML(dhtml);
		if (userName != null)
			se.setUserName(userName);
		// as the report set bean does: the catalog file's date is the modified date of the run
		se.getSysVariable().setModifiedDate(new java.util.Date(new File(universe.getFullFileName()).lastModified()));
		// One report and its current view; vs[0] holds the views of rpts[0].
		String[] rpts = {reportName()};
		Vector views = new Vector();
		views.add(viewName());
		Vector[] vs = {views};
		// The engines are prepared, preinitialized, given their running environment and
		// initialized, in this order, with the same report and view lists.
		se.prepareReportEngines(rpts, vs);
		se.preinitEngine(rpts, vs, parseTemplate);
		se.prepareRunningEnv();
		se.initRunEngine(rpts, vs, parseTemplate);
		return se;
	}

	/** Runs the report's view on the set engine and waits until it has finished. */
	public JReportEngine run(JRptSetEngine se) {
		// runReport starts the view; waitFinished then blocks until its engine has ended, so the
		// caller can inspect a finished result.
		se.runReport(reportName(), viewName());
		JReportEngine e = se.getReportViewEngine(reportName(), viewName());
		e.waitFinished();
		return e;
	}
}
