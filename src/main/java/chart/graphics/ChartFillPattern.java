/*
 * Base for area fills; subclasses such as ChartColorPattern paint a shape on the given graphics.
 */
package chart.graphics;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * How an area of a chart is filled.
 */
public abstract class ChartFillPattern
{
	public abstract void fill( Graphics2D g, Shape shape );
}
