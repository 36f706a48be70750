/*
 * Holds the report-wide settings as property objects and mirrors a few of them into plain fields
 * through toPrimitive. It finds its parts by scanning its children, and the first data source,
 * catalog, page panel or table of contents of each type wins. The naming tables, version, level
 * and path are plain state set by callers, and the tables are made lazily. Tree walks collect
 * every geometry object and the columns of detail panels. beforeSave stores a key derived from the
 * instance name, ie() recomputes that key to compare, and free() releases the data source's
 * catalog and the cached page.
 */
package jet.report;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import jet.ReportEnv;
import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetQualifyReference;
import jet.controls.JetRootable;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.controls.JetURLCommand;
import jet.controls.JetVector;
import jet.exception.UserException;
import jet.universe.JetUUniverse;

/**
 * The top of a report: the outermost group panel. It holds the page panel, the sections and
 * the data source of a report written before report sets, and the report-wide switches (root
 * label, buffers, Excel sheet sizes, embedded fonts). key and restrict are the registry marks
 * checked by ie().
 */
public class JetRptReportPanel extends JetRptGroupPanel implements JetRootable
{
	public JetString rootLabel;
	public JetColor background;
	public JetBoolean columned;
	public JetStringList fontNamess;
	public JetString noRecordTip;
	public JetBoolean compressIfNoRecord;
	public JetBoolean horizontal;
	public JetBoolean showSubHeaderFooter;
	public JetString universeName;
	/**
	 * Holds the number beforeSave derives from the instance name, which ie() compares against.
	 */
	public JetNumber key;
	public JetNumber restrict;
	public JetURLCommand importParamValues;
	public JetBoolean paraListAuto;
	public JetVector sortParameter;
	public JetNumber recordsPerPage;
	public JetNumber maxPageNumber;
	public JetQualifyReference dataDriver;
	public JetNumber maxRecords;
	public JetNumber excelBufferSize;
	public JetNumber rowsPerSheet;
	public JetString colWidthList;
	public JetNumber resultBufferSize;
	public JetBoolean fastPass;
	public JetBoolean nationalLanguageSupport;
	public JetBoolean noTempFile;
	public JetString stlGroup;

	/**
	 * These are filled by toPrimitive when the matching property fires, and until then they hold
	 * these defaults.
	 */
	public String sNRootLabel = "";
	public String sNNoRecordTip = "";
	public boolean bNCompressIfNoRecord = false;
	public int iNExcelBufferSize = 0;
	public int iNRowsPerSheet = 0;
	public String sNColWidthList = "";
	public int iNResultBufferSize = 0;

	/** The page panel a report set's report is laid out on. */
	protected JetRptPagePanel page;

	/**
	 * Plain state with no property behind it. It starts at 0 and changes only through setLevel.
	 */
	private int level = 0;

	/**
	 * A report that stands alone (no report set above it) names its objects here. The tables are
	 * made when first asked for: the superclass constructors may already name objects.
	 */
	private Hashtable namingTable;
	private Hashtable namingCount;
	private int version;

	/** The folder the report was read from; subreport files are found beside it. */
	private String path;

	public JetRptReportPanel()
	{
		rootLabel = new JetString( this, "RootLabel" );
		background = new JetColor( this, "PageBackground", null, true );
		columned = new JetBoolean( this, "Columned", false );
		fontNamess = new JetStringList( this, "EmbeddedFonts" );
		noRecordTip = new JetString( this, "NoRecordTip" );
		compressIfNoRecord = new JetBoolean( this, "CompressIfNoRecord", false );
		horizontal = new JetBoolean( this, "Horizontal", false );
		showSubHeaderFooter = new JetBoolean( this, "ShowSubHeaderFooter", false );
		universeName = new JetString( this, "CatalogName" );
		key = new JetNumber( this, "key" );
		restrict = new JetNumber( this, "restrict" );
		importParamValues = new JetURLCommand( this, "ImportParamValues" );
		paraListAuto = new JetBoolean( this, "ParaListAuto", true );
		sortParameter = new JetVector( this, "SortParameter" );
		recordsPerPage = new JetNumber( this, "RecordsPerPage", -1 );
		maxPageNumber = new JetNumber( this, "MaxPageNumber", -1 );
		dataDriver = new JetQualifyReference( this, "DataDriver" );
		maxRecords = new JetNumber( this, "MaxRecords", -1 );
		excelBufferSize = new JetNumber( this, "ExcelBufferSize", 0 );
		rowsPerSheet = new JetNumber( this, "RowsPerSheet", 0 );
		colWidthList = new JetString( this, "ColWidthList" );
		resultBufferSize = new JetNumber( this, "ResultBufferSize", 0 );
		fastPass = new JetBoolean( this, "FastPass", false );
		nationalLanguageSupport = new JetBoolean( this, "nationalLanguageSupport", false );
		noTempFile = new JetBoolean( this, "NoTempFile", false );
		stlGroup = new JetString( this, "StyleGroup" );
	}

	/** Copies the report-wide values the engine reads into their primitive fields. */
	public void toPrimitive( String name )
	{
		// super runs first, so inherited names are handled before this class's own.
		super.toPrimitive( name );
		// A property fires this while it is made, before its field is assigned; it is read then.
		if( "RootLabel".equals( name ) && rootLabel != null )
			sNRootLabel = rootLabel.get();
		else if( "NoRecordTip".equals( name ) && noRecordTip != null )
			sNNoRecordTip = noRecordTip.get();
		else if( "CompressIfNoRecord".equals( name ) && compressIfNoRecord != null )
			bNCompressIfNoRecord = compressIfNoRecord.get();
		else if( "ExcelBufferSize".equals( name ) && excelBufferSize != null )
			iNExcelBufferSize = excelBufferSize.get();
		else if( "RowsPerSheet".equals( name ) && rowsPerSheet != null )
			iNRowsPerSheet = rowsPerSheet.get();
		else if( "ColWidthList".equals( name ) && colWidthList != null )
			sNColWidthList = colWidthList.get();
		else if( "ResultBufferSize".equals( name ) && resultBufferSize != null )
			iNResultBufferSize = resultBufferSize.get();
	}

	public String getInstancePrefix()
	{
		return "Report";
	}

	public Hashtable getNamingTable()
	{
		if( namingTable == null )
			namingTable = new Hashtable();
		return namingTable;
	}

	/** Made anew after setNamingCount( null ), so callers never get null. */
	public Hashtable getNamingCount()
	{
		if( namingCount == null )
			namingCount = new Hashtable();
		return namingCount;
	}

	public void setNamingCount( Hashtable namingCount )
	{
		this.namingCount = namingCount;
	}

	public void setVersion( int version )
	{
		this.version = version;
	}

	public int getVersion()
	{
		return version;
	}

	/** The report panel obj belongs to (obj itself if it is one), or null. */
	public static JetRptReportPanel getReportPanel( JetObject obj )
	{
		// Walks up through getParent, and the cast expects every parent to be a JetObject. It
		// returns null when the top is passed without meeting a report panel.
		while( obj != null && !(obj instanceof JetRptReportPanel) )
			obj = (JetObject) obj.getParent();
		return (JetRptReportPanel) obj;
	}

	private JetObject firstChild( Class type )
	{
		// Looks only at direct children, in list order. The first match wins, objects deeper in
		// the tree are never found, and null means none matched.
		Vector v = getChildren();
		for( int i = 0; i < v.size(); i++ )
		{
			if( type.isInstance( v.elementAt( i ) ) )
				return (JetObject) v.elementAt( i );
		}
		return null;
	}

	/** The data source of a report written before report sets, or null. */
	public JetRptDataSource getDataSource()
	{
		return (JetRptDataSource) firstChild( JetRptDataSource.class );
	}

	public boolean isHDS()
	{
		// A missing data source gives false, because instanceof is false for null.
		return getDataSource() instanceof JetRptHDSDataSource;
	}

	/** True when the report carries its own catalog. */
	public boolean isBundled()
	{
		// Only a catalog among the direct children counts, not one deeper in the tree.
		return firstChild( JetUUniverse.class ) != null;
	}

	/** The page panel of the report: the first one in its body (or among its own children). */
	public JetRptPagePanel getPage()
	{
		// Once found, the page is cached and both searches are skipped until free() clears it.
		if( page == null )
			page = (JetRptPagePanel) firstChild( JetRptPagePanel.class );
		JetRptReportBody body = (JetRptReportBody) firstChild( JetRptReportBody.class );
		// Runs only when no page panel is a direct child. It searches the first report body and
		// stops at its first page panel.
		for( int i = 0; page == null && body != null && i < body.getChildren().size(); i++ )
		{
			if( body.getChildren().elementAt( i ) instanceof JetRptPagePanel )
				page = (JetRptPagePanel) body.getChildren().elementAt( i );
		}
		return page;
	}

	public JetRptTOC getTOC()
	{
		return (JetRptTOC) firstChild( JetRptTOC.class );
	}

	/** Every geometry object anywhere below the report. */
	public Vector getBodyObjects()
	{
		Vector result = new Vector();
		// Breadth first: the queue starts with the direct children, and each containable object
		// adds its children at the end, so objects come out level by level. A geometry object that
		// is also a container is both listed and descended into.
		Vector todo = new Vector( getChildren() );
		while( !todo.isEmpty() )
		{
			Object o = todo.remove( 0 );
			if( o instanceof JetRptGeometryObject )
				result.addElement( o );
			if( o instanceof JetContainable )
				todo.addAll( ((JetContainable) o).getChildren() );
		}
		return result;
	}

	/** The fonts embedded into exported files, in a stack the caller may add to. */
	public Stack getFontNames()
	{
		// Builds a fresh stack on each call, so the caller's pushes never reach the EmbeddedFonts
		// property. A null list gives an empty stack, and the last font in the list ends up on
		// top.
		Stack fonts = new Stack();
		Vector v = fontNamess.getList();
		for( int i = 0; v != null && i < v.size(); i++ )
			fonts.push( v.elementAt( i ) );
		return fonts;
	}

	public void setSortParameters( Vector names )
	{
		sortParameter.set( names );
	}

	public Vector getSortParameters()
	{
		return sortParameter.get();
	}

	/** An explicit path wins; otherwise the folder of the data source's catalog, which can be null. */
	public String getPath()
	{
		if( path != null )
			return path;
		JetRptDataSource ds = getDataSource();
		return ds == null ? null : ds.getUniversePath();
	}

	public void setPath( String path )
	{
		this.path = path;
	}

	/** Adds the column names of the DB fields in the report's detail panels to fields. */
	public void getDetailsFields( Vector fields )
	{
		// Breadth first like getBodyObjects, except that a detail panel is not descended into, so
		// only its direct DB fields count. Columns are read from sNColumnName and appended after
		// what fields already holds. Null names, empty names and names already present are
		// skipped.
		Vector todo = new Vector( getChildren() );
		while( !todo.isEmpty() )
		{
			Object o = todo.remove( 0 );
			if( o instanceof JetRptDetailPanel )
			{
				Vector v = ((JetRptDetailPanel) o).getChildren();
				for( int i = 0; i < v.size(); i++ )
				{
					if( v.elementAt( i ) instanceof JetRptDBField )
					{
						String col = ((JetRptDBField) v.elementAt( i )).sNColumnName;
						if( col != null && col.length() > 0 && !fields.contains( col ) )
							fields.addElement( col );
					}
				}
			}
			else if( o instanceof JetContainable )
				todo.addAll( ((JetContainable) o).getChildren() );
		}
	}

	/** Done with the report: its bundled catalog is freed and the data source lets go of the engine's one. */
	public void free()
	{
		JetRptDataSource ds = getDataSource();
		if( ds != null )
		{
			// The catalog is fetched and freed while the data source still holds it, and only then
			// is the link cleared.
			JetUUniverse u = ds.getBindUniverse();
			if( u != null )
				u.free();
			ds.setUniverse( null );
		}
		// Clearing the cache makes the next getPage search the children again.
		page = null;
	}

	public void addParameter( String name )
	{
		// Works on a clone, so a vector returned earlier by getSortParameters is not changed. set
		// then stores the new vector.
		Vector v = (Vector) sortParameter.get().clone();
		v.addElement( name );
		sortParameter.set( v );
	}

	public boolean isEditable()
	{
		return bEditable;
	}

	/** The run level the engine has reached with this report. */
	public void setLevel( int level ) throws UserException
	{
		this.level = level;
	}

	public int getLevel()
	{
		return level;
	}

	/** True when the report was not registered by a licensed designer (see beforeSave). */
	public boolean ie()
	{
		// Always recomputes with the non-evaluation constant. It is therefore true when the name
		// changed after saving, or when beforeSave ran while ReportEnv.ie() was true, unless the
		// two sums happen to match.
		return computeKey( false ) != key.get();
	}

	/** Registers the report's key, derived from its name, before it is written. */
	public void beforeSave()
	{
		// The key depends only on getInstName, so this must run once the name is final. Renaming
		// afterwards makes ie() true.
		key.set( computeKey( ReportEnv.ie() ) );
	}

	private int computeKey( boolean isEvaluation )
	{
		// Multiplies each character's code by the chosen constant and sums the results in int
		// arithmetic, which wraps on overflow. A null or empty name gives 0.
		String name = getInstName();
		int k = 0;
		int bs = isEvaluation ? 1234567890 : 987654321;
		for( int i = 0; name != null && i < name.length(); i++ )
			k += name.charAt( i ) * bs;
		return k;
	}
}
