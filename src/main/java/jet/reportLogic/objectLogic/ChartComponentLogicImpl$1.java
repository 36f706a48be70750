/*
 * Empty package-private class with no fields, methods or behavior.
 */
package jet.reportLogic.objectLogic;

class ChartComponentLogicImpl$1 {
}
