/*
 * Builds OLAP metadata in memory, with cubes of dimensions and measures standing on attribute
 * stubs and a dimension with level hierarchies. It checks how schema, cube and dimension hand
 * these out and compare them. Lookups hand out copies, so changing a returned object leaves the
 * schema unchanged. Dimensions are compared by the attribute objects they stand on. Unknown
 * aggregation names or metadata type codes raise an OLAPException with a message key.
 */
package jet.dataengine.api.schema.olap;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;

import com.mirevo.dataservice.api.schema.relational.JAttribute;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.metadata.DimensionImpl;
import jet.dataengine.api.schema.olap.metadata.JDimension;
import jet.dataengine.api.schema.olap.metadata.JLevel;
import jet.dataengine.api.schema.olap.metadata.JLevelBasedHierarchy;
import jet.dataengine.api.schema.olap.metadata.JLevelHierarchy;
import jet.dataengine.api.schema.olap.metadata.LevelBasedHierarchyImpl;
import jet.dataengine.api.schema.olap.metadata.LevelImpl;
import jet.dataengine.api.schema.olap.metadata.MemberSelectorForRelation;
import jet.dataengine.api.schema.olap.metadata.JMeasure;
import jet.dataengine.api.schema.olap.metadata.MeasureImpl;

import org.junit.jupiter.api.Test;

class OlapSchemaTest {

    /** An attribute that equals only itself, the column a dimension or measure stands on. */
    private static JAttribute column() {
        // The proxy answers equals by identity and hashCode by identity hash, and every other
        // JAttribute method returns null, so two columns differ only by being different objects.
        return (JAttribute) Proxy.newProxyInstance(JAttribute.class.getClassLoader(), new Class[] { JAttribute.class },
                (proxy, m, args) -> m.getName().equals("equals") ? Boolean.valueOf(proxy == args[0])
                        : m.getName().equals("hashCode") ? Integer.valueOf(System.identityHashCode(proxy)) : null);
    }

    /**
     * The dimension is tied to its column through the default attribute, and compareDimensions
     * below tells dimensions apart by it.
     */
    private static DimensionImpl dimension(String name, JAttribute column) throws DSException {
        DimensionImpl d = new DimensionImpl(name);
        d.setDefaultAttribute(column);
        return d;
    }

    @Test
    void cubeWithDimensionsAndMeasuresIsDescribedAndLookedUp() throws DSException {
        MeasureImpl amount = new MeasureImpl("Amount");
        amount.setDefaultAttribute(column());
        // instance matches the name regardless of case, so sum yields the same constant as
        // AggregationType.SUM in the check below.
        amount.addAggregationType(AggregationType.instance("sum"));
        amount.addAggregationType(AggregationType.AVERAGE);

        CubeImpl cube = new CubeImpl("Sales");
        // The cube holds two dimensions and one measure, and getDimensions returns just the two
        // dimensions.
        cube.setCubeMetaDatas(new JCubeMetaData[] { dimension("Year", column()), dimension("Region", column()), amount });

        OlapSchemaImpl schema = new OlapSchemaImpl("shop");
        schema.addCube(cube);

        JCube found = schema.getCube("Sales");
        assertEquals(2, found.getDimensions().length);
        assertEquals("Region", found.getDimension("Region").getName());
        assertEquals(JCubeMetaDataType.DIMENSION, found.getDimension("Year").getCubeMetaDataType());
        JMeasure measure = found.getMeasure("Amount");
        // Aggregation types come back in the order they were added.
        assertArrayEquals(new AggregationType[] { AggregationType.SUM, AggregationType.AVERAGE },
                measure.getAggregationTypes());

        // What the schema hands out are copies: changing one leaves the schema as it was.
        measure.removeAggregationType(AggregationType.SUM);
        assertEquals(2, schema.getCube("Sales").getMeasure("Amount").getAggregationTypes().length);
    }

    @Test
    void compareDimensionsTellsEqualContainedAndMissing() throws DSException {
        JAttribute year = column();
        JAttribute region = column();
        // Cubes a and b share the Year and Region column objects, while c puts Year on a new
        // column.
        CubeImpl both = new CubeImpl("a");
        both.addCubeMetaData(dimension("Year", year));
        both.addCubeMetaData(dimension("Region", region));
        CubeImpl yearOnly = new CubeImpl("b");
        yearOnly.addCubeMetaData(dimension("Year", year));
        CubeImpl otherYear = new CubeImpl("c");
        otherYear.addCubeMetaData(dimension("Year", column()));

        // Worked through: a has Year and Region and b only Year, so a CONTAINS b. A copy of a has
        // the same two, so EQUALS. b lacks Region, so NOT_CONTAINS. c's Year stands on another
        // column, so a counts it as missing.
        assertEquals(JCube.CONTAINS, both.comapreDimensions(yearOnly));
        assertEquals(JCube.EQUALS, both.comapreDimensions(both.copy()));
        assertEquals(JCube.NOT_CONTAINS, yearOnly.comapreDimensions(both));
        assertEquals(JCube.NOT_CONTAINS, both.comapreDimensions(otherYear));
        // contain agrees with the comparison: a holds all of b's dimensions, but b does not hold
        // all of a's.
        assertTrue(both.contain(yearOnly));
        assertFalse(yearOnly.contain(both));
    }

    @Test
    void aDimensionConvertsToAMeasureOnTheSameColumn() throws DSException {
        JAttribute col = column();
        // The measure keeps the dimension's very column object rather than a copy.
        JCubeMetaData measure = dimension("Year", col).convertToMeasure();
        assertEquals(JCubeMetaDataType.MEASURE, measure.getCubeMetaDataType());
        assertSame(col, measure.getDefaultAttribute());
    }

    @Test
    void unknownAggregationAndMetaDataTypesAreRefusedWithTheirCodes() throws DSException {
        // Names match regardless of case; MEDIAN is not a known aggregation and is refused with
        // key 3029.
        assertSame(AggregationType.DISTINCTCOUNT, AggregationType.instance("DistinctCount"));
        OLAPException e = assertThrows(OLAPException.class, () -> AggregationType.instance("MEDIAN"));
        assertEquals(3029, e.getPartMessKey());
        // Type codes map to constants: 3 gives DETAILINFORMATION, while 4 is refused with key
        // 3030.
        assertSame(JCubeMetaDataType.DETAILINFORMATION, JCubeMetaDataType.instance(3));
        assertEquals(3030, assertThrows(OLAPException.class, () -> JCubeMetaDataType.instance(4)).getPartMessKey());
    }

    @Test
    void aDimensionKeepsItsLevelHierarchiesInOrder() throws DSException {
        // Levels are added from the coarsest to the finest and come back in that order.
        LevelBasedHierarchyImpl calendar = new LevelBasedHierarchyImpl("Calendar");
        calendar.addLevel(level("Year"));
        calendar.addLevel(level("Quarter"));
        calendar.addLevel(level("Month"));

        DimensionImpl time = new DimensionImpl("Time");
        time.setIsTime(true);
        // The display default names the hierarchy that was just set on the dimension.
        time.setHierarchies(new JLevelHierarchy[] { calendar });
        time.setDisplayDefault(calendar);

        JLevel[] levels = ((JLevelBasedHierarchy) time.getHierarchy("Calendar")).getLevels();
        assertEquals(3, levels.length);
        assertEquals("Year", levels[0].getName());
        assertEquals("Month", levels[2].getName());
        assertEquals("Calendar", time.getDisplayDefault().getName());
        assertNotSame(calendar, time.getDisplayDefault(), "the dimension hands out copies");

        // The dimension's copy keeps both its time flag and its single hierarchy.
        DimensionImpl copy = (DimensionImpl) time.copy();
        assertTrue(copy.getIsTime());
        assertEquals(1, copy.getHierarchies().length);
    }

    /** A level selects its members by a condition on the dimension's relation. */
    private static LevelImpl level(String name) throws DSException {
        LevelImpl level = new LevelImpl(name);
        // Each selector is named after its level, giving for example YearMembers for Year.
        level.setMemberSelector(new MemberSelectorForRelation(name + "Members"));
        return level;
    }
}
