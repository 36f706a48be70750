package jet.report.xls;

/**
 * A record of a worksheet: a cell or a hyperlink. Writers hand a cell and its link on together
 * as a Biff[] {cell, link}.
 */
public interface Biff
{
}
