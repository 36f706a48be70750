package chart.properties;

/**
 * The properties of an axis of a chart. A category axis (X, Z) uses them as they are; a value axis
 * uses ChartNumericAxisProperties.
 */
public class ChartAxisProperties
{
}
