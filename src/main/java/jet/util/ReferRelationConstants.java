package jet.util;

/**
 * The base of the tools that find the references between catalog objects and reports.
 */
public abstract class ReferRelationConstants {
}
