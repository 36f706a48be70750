/*
 * Describes what a chart shows and flattens its data sets into the views other code reads: all
 * value and field names in one running order, the data sets grouped by chart type on each axis,
 * and the layers of a render. The order of the data sets matters, because a value's position in
 * getIndexedValueNames is the index under which Chart2DPaper reads its data from
 * ChartDataSetModel.getValues.
 */
package chart;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import chart.data.ChartDataSetInfo;

/**
 * What a chart shows: the category and series fields, its data sets (each a chart type and the
 * values it maps), whether it is drawn in 3D, whether it shows detail records, and whether its
 * data is bound by value (BV).
 */
public class ChartDefinition
{
	private String category;
	private String series;
	private ChartDataSetInfo[] dataSetInfos = new ChartDataSetInfo[0];
	private boolean threeDEffect;
	private boolean detail;
	private boolean bvData;

	public String getCategory()
	{
		return category;
	}

	public void setCategory( String category )
	{
		this.category = category;
	}

	public String getSeries()
	{
		return series;
	}

	public void setSeries( String series )
	{
		this.series = series;
	}

	public ChartDataSetInfo[] getChartDataSetInfos()
	{
		return dataSetInfos;
	}

	public void setChartDataSetInfos( ChartDataSetInfo[] infos )
	{
		// A null array becomes an empty one, so every loop over the data sets runs without a null
		// check.
		dataSetInfos = infos == null ? new ChartDataSetInfo[0] : infos;
	}

	public boolean is3DEffect()
	{
		return threeDEffect;
	}

	public void set3DEffect( boolean b )
	{
		threeDEffect = b;
	}

	public boolean isDetail()
	{
		return detail;
	}

	public void setDetail( boolean b )
	{
		detail = b;
	}

	public boolean isBVData()
	{
		return bvData;
	}

	public void setBVData( boolean b )
	{
		bvData = b;
	}

	/** The names of the values of all data sets, in order. */
	public String[] getIndexedValueNames()
	{
		Vector v = new Vector();
		for( int i = 0; i < dataSetInfos.length; i++ )
		{
			String[] names = dataSetInfos[i].getValueNames();
			for( int j = 0; j < names.length; j++ )
				v.add( names[j] );
		}
		return (String[])v.toArray( new String[v.size()] );
	}

	/** The fields the values of all data sets map to, in the order of getIndexedValueNames. */
	public String[] getIndexedFieldNames()
	{
		Vector v = new Vector();
		for( int i = 0; i < dataSetInfos.length; i++ )
		{
			String[] names = dataSetInfos[i].getFieldNames();
			for( int j = 0; j < names.length; j++ )
				v.add( names[j] );
		}
		return (String[])v.toArray( new String[v.size()] );
	}

	/** The data sets on the primary axis: chart type (as ChartPropertyValues writes it) to value names. */
	public Map getY1Datasets()
	{
		return getDatasets( false );
	}

	/** The data sets on the secondary axis: chart type (as ChartPropertyValues writes it) to value names. */
	public Map getY2Datasets()
	{
		return getDatasets( true );
	}

	private Map getDatasets( boolean secondary )
	{
		// A LinkedHashMap keeps the types in the order they first appear, and data sets of the
		// same type on one axis share one list; e.g. two sets of type 1 with values a and b give
		// "1" mapped to [a, b].
		Map map = new LinkedHashMap();
		for( int i = 0; i < dataSetInfos.length; i++ )
		{
			ChartDataSetInfo info = dataSetInfos[i];
			if( info.isSecondary() != secondary )
				continue;
			String type = ChartPropertyValues.mapTypeFromIntToStr( info.getChartType() );
			Vector names = (Vector)map.get( type );
			if( names == null )
			{
				names = new Vector();
				map.put( type, names );
			}
			String[] values = info.getValueNames();
			for( int j = 0; j < values.length; j++ )
				names.add( values[j] );
		}
		return map;
	}

	/**
	 * Fills in the layers of a render: one for the primary and one for the secondary data sets,
	 * when the chart has them. Without the renderer every layer uses the one plain coordinate
	 * system, 0.
	 */
	public void getCoordinateInfo( ChartRenderInfo info )
	{
		// An axis with no data sets gets a null layer rather than an empty one.
		info.primLayer = getY1Datasets().isEmpty() ? null : new ChartRenderInfo.Layer( 0 );
		info.secLayer = getY2Datasets().isEmpty() ? null : new ChartRenderInfo.Layer( 0 );
	}

	/** Renames a field (case ignored) wherever the definition maps it: category, series and values. */
	public void processReplaceChartDefinition( String oldValue, String newValue )
	{
		if( oldValue == null )
			return;
		// equalsIgnoreCase is false for a null argument, so an unset category or series is never
		// replaced.
		if( oldValue.equalsIgnoreCase( category ) )
			category = newValue;
		if( oldValue.equalsIgnoreCase( series ) )
			series = newValue;
		for( int i = 0; i < dataSetInfos.length; i++ )
		{
			ChartDataSetInfo info = dataSetInfos[i];
			String[] fields = info.getFieldNames();
			boolean changed = false;
			for( int j = 0; j < fields.length; j++ )
			{
				if( oldValue.equalsIgnoreCase( fields[j] ) )
				{
					// The array is cloned before its first change because getFieldNames returns
					// the data set's own array, which is also its value-names array when no field
					// names were given.
					if( !changed )
						fields = fields.clone();
					fields[j] = newValue;
					changed = true;
				}
			}
			if( changed )
				dataSetInfos[i] = new ChartDataSetInfo( info.getChartType(), info.getValueNames(), fields, info.isSecondary() );
		}
	}
}
