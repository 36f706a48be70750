/*
 * Fixed set of aggregation kinds held as shared constants, each carrying the name that toString
 * reports. Callers get a constant directly or by parsing a name with instance. Since instance only
 * ever returns one of these constants, comparing by identity works for any value obtained through
 * either route.
 */
package jet.dataengine.api.schema.olap;

import jet.dataengine.api.DSException;

public class AggregationType {

    public static final AggregationType SUM = new AggregationType("SUM");
    public static final AggregationType SQUARESUM = new AggregationType("SQUARESUM");
    public static final AggregationType COUNT = new AggregationType("COUNT");
    public static final AggregationType MAX = new AggregationType("MAX");
    public static final AggregationType MIN = new AggregationType("MIN");
    public static final AggregationType AVERAGE = new AggregationType("AVERAGE");
    public static final AggregationType DISTINCTCOUNT = new AggregationType("DISTINCTCOUNT");
    public static final AggregationType STDDEV = new AggregationType("STDDEV");
    public static final AggregationType POPULATIONSTDDEV = new AggregationType("POPULATIONSTDDEV");
    public static final AggregationType VARIANCE = new AggregationType("VARIANCE");
    public static final AggregationType POPULATIONVARIANCE = new AggregationType("POPULATIONVARIANCE");
    public static final AggregationType PERCENTAGE = new AggregationType("PERCENTAGE");
    /**
     * Name given at construction; toString returns it unchanged, and it is the spelling that
     * instance matches against.
     */
    private final String name;

    /**
     * Protected rather than private, so subclasses can build further instances; instance never
     * returns those.
     */
    protected AggregationType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }

    /**
     * Compares the name case-insensitively against each constant's name in turn, so "sum", "Sum"
     * and "SUM" all return SUM. A null name matches none of the checks, because equalsIgnoreCase
     * returns false for a null argument, and so it reaches the exception branch.
     */
    public static AggregationType instance(String name) throws DSException {
        if ("SUM".equalsIgnoreCase(name)) {
            return SUM;
        } else if ("SQUARESUM".equalsIgnoreCase(name)) {
            return SQUARESUM;
        } else if ("COUNT".equalsIgnoreCase(name)) {
            return COUNT;
        } else if ("MAX".equalsIgnoreCase(name)) {
            return MAX;
        } else if ("MIN".equalsIgnoreCase(name)) {
            return MIN;
        } else if ("AVERAGE".equalsIgnoreCase(name)) {
            return AVERAGE;
        } else if ("DISTINCTCOUNT".equalsIgnoreCase(name)) {
            return DISTINCTCOUNT;
        } else if ("STDDEV".equalsIgnoreCase(name)) {
            return STDDEV;
        } else if ("POPULATIONSTDDEV".equalsIgnoreCase(name)) {
            return POPULATIONSTDDEV;
        } else if ("VARIANCE".equalsIgnoreCase(name)) {
            return VARIANCE;
        } else if ("POPULATIONVARIANCE".equalsIgnoreCase(name)) {
            return POPULATIONVARIANCE;
        } else if ("PERCENTAGE".equalsIgnoreCase(name)) {
            return PERCENTAGE;
        } else {
            // An unknown name raises an OLAPException with code 3029 and the rejected name as its
            // single argument.
            throw new OLAPException(3029, new String[] { name });
        }
    }

    public static int getAggreationDataType(AggregationType aggrationtype, int datatype)
            throws AggregateException {
        throw new UnsupportedOperationException();
    }
}
