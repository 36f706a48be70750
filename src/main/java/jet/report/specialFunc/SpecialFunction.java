/*
 * Lets a group panel ask which special grouping a function does.
 */
package jet.report.specialFunc;

/**
 * A special way a group panel groups its records; function type 1 groups by ranges of values.
 */
public interface SpecialFunction
{
	int GROUP_BY_RANGE = 1;

	int getFunctionType();
}
