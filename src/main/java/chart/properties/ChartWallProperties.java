package chart.properties;

/**
 * The wall or the floor of a 3D chart. No first-commit caller reads a member of it yet; it is
 * handed between the paper properties and the report's wall property as it is.
 */
public class ChartWallProperties
{
}
