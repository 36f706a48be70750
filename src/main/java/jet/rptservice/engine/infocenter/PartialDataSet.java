/*
 * Works out, once and at construction, which columns of one data set the links of one sub report
 * read, and files each column under one kind. The constructor walks the sub report's link
 * containers and keeps those whose first target component belongs to the named data set. It hands
 * each link's main column to classify, which asks the catalog what the name is. The getters then
 * turn each list into a new array, or into null when the list is empty.
 */
package jet.rptservice.engine.infocenter;

import java.util.Vector;

import jet.report.JetRptObject;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubLinkContainer;
import jet.reportset.DataSet;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;

/**
 * The columns of a data set that a sub report's links read (the main columns of the links whose
 * container targets a component of that data set), sorted by kind: db fields, parameters and
 * formulas by the level they are computed at.
 */
public class PartialDataSet
{
	private Vector dbFields = new Vector();
	private Vector parameters = new Vector();
	private Vector pass1Formulas = new Vector();
	private Vector pass2Formulas = new Vector();
	private Vector groupFormulas = new Vector();
	private Vector constantFormulas = new Vector();
	private Vector globalFormulas = new Vector();

	public PartialDataSet( PartialData pd, JetUUniverse unv )
	{
		Vector containers = pd.getSubReport() == null ? null : pd.getSubReport().getSubLinkContainers();
		for( int i = 0; containers != null && i < containers.size(); i++ )
		{
			JetRptSubLinkContainer container = ( JetRptSubLinkContainer )containers.elementAt( i );
			Vector targets = container.targetCompInst == null ? null : container.targetCompInst.get();
			// Containers are skipped, not failed, when there is no report or no target. Only the
			// first target decides the container's data set.
			if( targets == null || targets.isEmpty() || pd.getReport() == null )
				continue;
			Object comp = pd.getReport().nameToObject( ( String )targets.elementAt( 0 ) );
			DataSet ds = comp instanceof JetRptObject ? ReportTools.getDataSet( ( JetRptObject )comp ) : null;
			// A component with no data set, or with another data set, is skipped. A null data set
			// name in pd never matches.
			if( ds == null || !ds.getName().equals( pd.getDataSetName() ) )
				continue;
			java.util.List links = container.getSubLinks();
			for( int j = 0; j < links.size(); j++ )
			{
				String column = ( ( JetRptSubLink )links.get( j ) ).mainColumn.get();
				// Blank columns are dropped, and the rest are trimmed and upper-cased, so " amount
				// " and "AMOUNT" count as the same column.
				if( column != null && column.trim().length() > 0 )
					classify( unv, ds.getDataSourceName(), column.trim().toUpperCase() );
			}
		}
	}

	private void classify( JetUUniverse unv, String dataSource, String name )
	{
		// A name the catalog does not know stays a db field, and so does every name when there is
		// no catalog. Any entity that is neither a parameter nor a formula is also a db field.
		JetUResourceEntity entity = unv == null ? null : unv.getResourceByName( dataSource, name );
		Vector target = dbFields;
		if( entity instanceof JetUParameter )
			target = parameters;
		else if( entity instanceof JetUFormula )
		{
			switch( ReportTools.getFormulaType( unv, dataSource, ( JetUFormula )entity ) )
			{
				case ReportTools.FORMULA_TYPE_CONSTANT_LEVER:
					target = constantFormulas;
					break;
				case ReportTools.FORMULA_TYPE_GLOBAL_LEVER:
					target = globalFormulas;
					break;
				case ReportTools.FORMULA_TYPE_GROUP_LEVER:
				// Page-level formulas are filed with group-level ones. Any type not listed here
				// goes to pass1Formulas.
				case ReportTools.FORMULA_TYPE_PAGE_LEVER:
					target = groupFormulas;
					break;
				case ReportTools.FORMULA_TYPE_RECORD_LEVER_PASS2:
					target = pass2Formulas;
					break;
				default:
					target = pass1Formulas;
			}
		}
		// Each list keeps only the first occurrence, so a column read by several links is listed
		// once, in the order it was first seen.
		if( !target.contains( name ) )
			target.addElement( name );
	}

	private static String[] toArray( Vector v )
	{
		return v.isEmpty() ? null : ( String[] )v.toArray( new String[v.size()] );
	}

	public String[] getDbFields()
	{
		return toArray( dbFields );
	}

	public String[] getParameters()
	{
		return toArray( parameters );
	}

	public String[] getPass1Formulas()
	{
		return toArray( pass1Formulas );
	}

	public String[] getPass2Formulas()
	{
		return toArray( pass2Formulas );
	}

	public String[] getGroupFormulas()
	{
		return toArray( groupFormulas );
	}

	public String[] getConstantFormulas()
	{
		return toArray( constantFormulas );
	}

	public String[] getGlobalFormulas()
	{
		return toArray( globalFormulas );
	}

	public String toString()
	{
		return "PartialDataSet[dbFields=" + dbFields + ", parameters=" + parameters + ", pass1=" + pass1Formulas
			+ ", pass2=" + pass2Formulas + ", group=" + groupFormulas + ", constant=" + constantFormulas
			+ ", global=" + globalFormulas + "]";
	}
}
