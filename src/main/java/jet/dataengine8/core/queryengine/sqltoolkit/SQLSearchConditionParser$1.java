/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

class SQLSearchConditionParser$1
{
}
