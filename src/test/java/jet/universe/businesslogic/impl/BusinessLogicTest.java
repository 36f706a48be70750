/*
 * Builds a business view named Sales on the test catalog's query: a category, a dimension, a
 * measure, a detail under the dimension and a hierarchy. It then checks naming, lookup and the
 * errors addNode raises. Next it adds a business filter and a prefilter made of calculate
 * expressions, checks their expression strings and the resources and elements they refer to, and
 * shows that renaming a reference breaks the filter until it is renamed back. Finally the catalog
 * is saved and loaded, and the view read back must be similar to the one written.
 */
package jet.universe.businesslogic.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.OperatorTypes;
import jet.universe.JetUDatabase;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLDupleNameException;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.BLNoSuchElementException;
import jet.universe.businesslogic.FilterInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.filter.calculate.UCalculateExpression;
import jet.universe.businesslogic.filter.variable.UConstantExpression;
import jet.universe.businesslogic.filter.variable.UParameterExpression;
import jet.universe.businesslogic.filter.variable.UReferenceExpression;

/** A business view over the catalog query: categories, dimensions, measures, hierarchies, filters. */
class BusinessLogicTest {

	private static UCalculateExpression equalsTo(String name, boolean qualified, String value) {
		UCalculateExpression eq = new UCalculateExpression(OperatorTypes.EQUALS);
		UReferenceExpression ref = new UReferenceExpression();
		ref.setName(name);
		ref.setIsQualifyName(qualified);
		UConstantExpression c = new UConstantExpression();
		c.setValueString(value);
		eq.add(ref);
		eq.add(c);
		return eq;
	}

	@Test
	void viewElementsAreFoundByQualifiedNameFilteredAndSavedWithTheCatalog(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		JetUUniverse u = t.universe;
		JetUDatabase db = u.getDatabase(TestReports.DATA_SOURCE);
		JetUQuery q = db.GetQueryByResourceName(TestReports.QUERY);
		BusinessLogic bl = new BusinessLogic();
		bl.setName("Sales");
		q.add(bl);
		// getNewNode makes a node with a free default name for the given parent but does not
		// attach it; addNode attaches it under the parent's qualified path, so this category ends
		// up at Sales.Category1.
		Category cat = (Category) bl.getNewNode(bl, BLNode.CATEGORY);
		bl.addNode("Sales", cat);
		Dimension region = (Dimension) bl.getNewNode(cat, BLNode.DIMENSION);
		region.setRefMappingName("REGION");
		bl.addNode("Sales.Category1", region);
		Measure amount = (Measure) bl.getNewNode(cat, BLNode.MEASURE);
		amount.setRefMappingName("AMOUNT");
		amount.setAggFunction("Sum");
		bl.addNode("Sales.Category1", amount);
		DetailInfo name = (DetailInfo) bl.getNewNode(region, BLNode.DETAILINFO);
		name.setRefMappingName("NAME");
		bl.addNode("Sales.Category1.Dimension1", name);
		// Hierarchies sit in their own container, reached as Sales.Hierarchies, and name their
		// dimensions by qualified name.
		Hierarchy h = (Hierarchy) bl.getNewNode(bl.getHierarchyContainer(), BLNode.HIERRACHY);
		h.setDimensions(new String[] {"Sales.Category1.Dimension1"});
		bl.addNode("Sales.Hierarchies", h);

		// Measure1 is taken, so the next free name is Measure2; this node is never added, so the
		// names used below are unchanged.
		assertEquals("Measure2", bl.getNewNode(cat, BLNode.MEASURE).getName(), "a free name is made");
		// Lookup by qualified name ignores case: the lower-case path finds the same detail node.
		assertSame(name, bl.get("sales.category1.dimension1.detailinfo1"));
		// An unknown name gives null rather than an exception.
		assertNull(bl.get("Sales.Category1.Nothing"));
		assertTrue(bl.isUsedName("Sales.Category1", "Measure1"));
		assertEquals("Sales.Category1.Dimension1", h.getDimensionQualifyNames()[0]);
		// A parent path that names nothing throws BLNoSuchElementException; a name already used in
		// that parent throws BLDupleNameException.
		assertThrows(BLNoSuchElementException.class, () -> bl.addNode("Sales.Nothing", new Measure()));
		Measure twin = new Measure();
		twin.setName("Measure1");
		assertThrows(BLDupleNameException.class, () -> bl.addNode("Sales.Category1", twin));

		// addBCFilter returns the filter it added, and null on a second call while one is already
		// there.
		FilterImpl bc = (FilterImpl) bl.addBCFilter((FilterInfo) bl.getNewNode(bl, BLNode.BC_FILTER));
		bc.add(equalsTo("REGION", false, "West"));
		assertNull(bl.addBCFilter((FilterInfo) bl.getNewNode(bl, BLNode.BC_FILTER)), "one business filter only");
		FilterImpl pre = (FilterImpl) bl.addPrefilter((FilterInfo) bl.getNewNode(bl, BLNode.PREFILTER));
		UCalculateExpression byParam = new UCalculateExpression(OperatorTypes.EQUALS);
		UReferenceExpression dim = new UReferenceExpression();
		dim.setName("Sales.Category1.Dimension1");
		dim.setIsQualifyName(true);
		UParameterExpression param = new UParameterExpression();
		param.setName(TestReports.PARAM);
		param.setDirectRef(true);
		byParam.add(dim);
		byParam.add(param);
		pre.add(byParam);
		IExpression e = bc.getFilter();
		assertEquals("@REGION EQUALS 'West'", e.toExpString());
		// An unqualified reference resolves to the database resource of that name, while the
		// qualified one in the prefilter resolves to the view element and the parameter to its
		// database resource.
		assertEquals(db.getResourceByName("REGION"), bc.getReferredResourceEntities().get(0));
		assertSame(region, pre.getReferredDataElements().get(0));
		assertEquals(db.getResourceByName(TestReports.PARAM), pre.getReferredResourceEntities().get(0));
		assertEquals("@Sales.Category1.Dimension1 EQUALS @" + TestReports.PARAM, pre.getFilter().toExpString());
		// While the reference is renamed, getFilter throws ConditionException; it is renamed back
		// so the filter is saved in working form.
		bc.updateReferenceName("REGION", "AREA");
		assertThrows(jet.dataengine.api.expression.ConditionException.class, bc::getFilter, "AREA names nothing");
		bc.updateReferenceName("AREA", "REGION");

		File file = dir.resolve("Views.cat").toFile();
		u.setFullFileName(file);
		assertTrue(u.saveCatalog());
		// The catalog is loaded from file and the view is fetched from the same data source and
		// query it was added to.
		JBusinessLogic back = JetUUniverse.LoadUniverse(file.getPath())
				.GetQueryByResourceName(TestReports.DATA_SOURCE, TestReports.QUERY).getBL();
		((BusinessLogic) back).getHierarchyContainer(); // isSimilar compares the looked-up containers
		assertTrue(bl.isSimilar((BLNode) back), "the view reads back as it was written");
		assertEquals("AMOUNT", ((Measure) back.get("Sales.Category1.Measure1")).getRefMappingName());
		assertEquals(1, back.getPrefilterInfo().length);
		assertNotNull(back.getBCFilterInfo().getFilter());
	}
}
