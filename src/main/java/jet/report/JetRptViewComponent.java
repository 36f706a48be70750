package jet.report;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetQualifyReference;

/**
 * What a view of a report changes on one report object (refObject): for each property name, the
 * value the property has in the view and, when there is one, its mapping value.
 */
public class JetRptViewComponent extends JetRptObject
{
	/**
	 * Property name to a list holding the value in the view (index 0) and the mapping value
	 * (index 1, when there is one). Written as entries separated by ENTRY, each its name and
	 * values separated by FIELD.
	 */
	public static class PropertyMapping extends JetProperty
	{
		static final String ENTRY = "\u0001";
		static final String FIELD = "\u0002";

		private final Map mapping = new LinkedHashMap();

		public PropertyMapping()
		{
		}

		public PropertyMapping( JetObject parent, String name )
		{
			super( parent, name );
		}

		public Map getMappingHash()
		{
			return mapping;
		}

		public void set( String text )
		{
			mapping.clear();
			StringTokenizer entries = new StringTokenizer( text == null ? "" : text, ENTRY );
			while( entries.hasMoreTokens() )
			{
				String[] fields = entries.nextToken().split( FIELD, -1 );
				List values = new Vector();
				for( int i = 1; i < fields.length; i++ )
					values.add( fields[i] );
				mapping.put( fields[0], values );
			}
		}

		public Object getObject()
		{
			return mapping;
		}

		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			for( Iterator it = mapping.entrySet().iterator(); it.hasNext(); )
			{
				Map.Entry e = (Map.Entry) it.next();
				if( sb.length() > 0 )
					sb.append( ENTRY );
				sb.append( e.getKey() );
				for( Iterator v = ((List) e.getValue()).iterator(); v.hasNext(); )
					sb.append( FIELD ).append( v.next() );
			}
			return sb.toString();
		}
	}

	public JetQualifyReference refObject;
	public PropertyMapping propComp;
	/** The view this component was taken out of, while it is out. */
	public String viewName;

	public JetRptViewComponent()
	{
		refObject = new JetQualifyReference( this, "RefObject" );
		propComp = new PropertyMapping( this, "PropertyMapping" );
	}

	public String getInstancePrefix()
	{
		return "ViewComponent";
	}

	/** Records the value propName has in the view, in place of any earlier one. */
	public void appendPropertyMapping( String propName, String value )
	{
		List values = new Vector();
		values.add( value );
		propComp.getMappingHash().put( propName, values );
	}

	/** Adds the mapping value of propName after its value in the view. */
	public void addPropertyMappingValue( String propName, String mappingValue )
	{
		List values = (List) propComp.getMappingHash().get( propName );
		if( values == null )
		{
			values = new Vector();
			values.add( "" );
			propComp.getMappingHash().put( propName, values );
		}
		values.add( mappingValue );
	}
}
