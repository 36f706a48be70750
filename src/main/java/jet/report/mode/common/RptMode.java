/*
 * Lets callers ask a mode which renderer is current.
 */
package jet.report.mode.common;

/**
 * How a report object shows on the web: a set of renderers, one of them current.
 */
public interface RptMode
{
	RptRenderer getCurrentRender();
}
