/*
 * Keeps a link definition as the property's text and re-parses it into a JetLinkDEF on every
 * query, so the text is the only state and set() changes every answer at once. Report links, plain
 * or filtered, are read through the report name and conditions; address and mail links through
 * prefix, column and postfix; getLink turns either kind into a SubReportLinks.
 */
package jet.report;

import java.util.Vector;

import jet.controls.JetLinkDEF;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.util.LinkPar;

/**
 * The link of a report object, kept as its text (as JetLinkDEF writes it): to a report,
 * filtered or not, to an address built from a column between a prefix and a postfix, or to a
 * mail address. Each condition of a report link is "main column DELIM operator DELIM sub column".
 */
public class JetLink extends JetProperty
{
	public JetLink()
	{
	}

	public JetLink( JetObject parent, String name )
	{
		super( parent, name );
	}

	public void set( String link )
	{
		// A null link is stored as an empty string, which def() turns into a default JetLinkDEF
		// instead of parsing it.
		setObject( link == null ? "" : link );
	}

	private JetLinkDEF def()
	{
		Object v = getObject();
		return v == null || v.toString().length() == 0 ? new JetLinkDEF() : new JetLinkDEF( v.toString() );
	}

	/** True when there is no link. */
	public boolean isEmpty()
	{
		JetLinkDEF d = def();
		int type = d.getLinkType();
		// Address and mail links are empty only when prefix, postfix and column are all blank; any
		// other type counts as empty when it names no report set.
		if( type == JetLinkDEF.LINK_TYPE_URL || type == JetLinkDEF.LINK_TYPE_MAIL )
			return isBlank( d.getURLPrefix() ) && isBlank( d.getURLPostfix() ) && isBlank( d.getURLColumnName() );
		return isBlank( d.getReportsetName() );
	}

	private static boolean isBlank( String s )
	{
		return s == null || s.trim().length() == 0;
	}

	public int getLinkType()
	{
		return def().getLinkType();
	}

	/** True for a link to a report, filtered or not. */
	public boolean linkReport()
	{
		int type = getLinkType();
		return type == JetLinkDEF.LINK_TYPE_REPORT || type == JetLinkDEF.LINK_TYPE_FILTER;
	}

	/** True when the linked report is filtered by the conditions. */
	public boolean isFiltered()
	{
		return getLinkType() == JetLinkDEF.LINK_TYPE_FILTER;
	}

	public String getReportName()
	{
		return def().getReportsetName();
	}

	/** The column whose value goes between the prefix and the postfix of an address. */
	public String getColumnName()
	{
		return def().getURLColumnName();
	}

	public String getURLPrefix()
	{
		String s = def().getURLPrefix();
		return s == null ? "" : s;
	}

	public String getURLPostfix()
	{
		String s = def().getURLPostfix();
		return s == null ? "" : s;
	}

	/** The report and conditions, or the address, the link leads to. */
	public SubReportLinks getLink()
	{
		JetLinkDEF d = def();
		SubReportLinks l = new SubReportLinks();
		if( linkReport() )
		{
			l.rptName = d.getReportsetName();
			Vector conditions = d.getLinkReportConditions();
			for( int i = 0; conditions != null && i < conditions.size(); i++ )
			{
				String c = conditions.elementAt( i ).toString();
				// A trailing brace is dropped before splitting, and the -1 limit keeps empty
				// fields. Three parts give main, operator and sub column; two parts give main and
				// sub column with no operator; one part sets only the main column.
				if( c.endsWith( "}" ) )
					c = c.substring( 0, c.length() - 1 );
				String[] parts = c.split( LinkPar.DELIM, -1 );
				JetRptSubLink sub = new JetRptSubLink();
				sub.sNMainColumn = parts[0];
				if( parts.length > 2 )
				{
					sub.sNOperator = parts[1];
					sub.sNSubColumn = parts[2];
				}
				else if( parts.length > 1 )
					sub.sNSubColumn = parts[1];
				l.links.addElement( sub );
			}
		}
		else
			l.urlValue = getURLPrefix() + getURLPostfix();
		return l;
	}

	public Object getValue()
	{
		return getLink();
	}

	public String toString()
	{
		Object v = getObject();
		return v == null ? "" : v.toString();
	}
}
