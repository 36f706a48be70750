/*
 * Declares what the layout engine asks of a report object: its identity and property tables, its
 * child objects, and, for each layout property, a getter that takes the result being laid out.
 * Callers read property values per result through the context getters. They use the ChBy methods
 * to tell, without a result, whether a property's value can differ from one result to the next.
 */
package jet.datastream;

import java.awt.Color;
import java.awt.Image;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.Record;
import jet.util.IntKeyHashtable;
import jet.util.Propertiable;

/**
 * A report object as the engine sees it while it lays out results: its type, name and
 * properties, and the value of each layout property for a result (JRObjectResult), which is the
 * fixed value or, when a formula drives it (the ChBy methods), the value the result holds. The
 * report objects (JRObjectTemplate, JetRptGroupPanel) implement it.
 */
public interface DSTemplatible
{
	/**
	 * The numeric type code; the result classes name the codes they stand for, such as 46 for a
	 * tabular.
	 */
	int getObjectType();

	String getInstName();

	/**
	 * Looks a property up by its name. getProperty takes the short id instead, the form
	 * PropertyMapTable.getPropertyName turns into a name.
	 */
	Propertiable getPropertyByName( String name );

	Propertiable getProperty( short id );

	/**
	 * The whole property table as one Hashtable.
	 */
	Hashtable getProperties();

	/**
	 * The objects nested in this one, as a Vector the caller walks.
	 */
	Vector getChildren();

	IntKeyHashtable getChangByF();

	/**
	 * An index a caller stores with setTemplateIndex and reads back here; the interface gives it
	 * no other meaning.
	 */
	int getTemplateIndex();

	void setTemplateIndex( int index );

	Hashtable getPrimProp();

	short getPrimPropS();

	boolean isByOther( int id, DSTemplatible obj );

	boolean isLinkable();

	/**
	 * Each context getter takes the result being laid out. Implementations give the fixed value
	 * or, for a formula-driven property, the value that result holds, so the same template can
	 * answer differently for two results.
	 */
	int getX( JRObjectResult context );
	int getY( JRObjectResult context );
	int getWidth( JRObjectResult context );
	int getHeight( JRObjectResult context );
	boolean getInvisible( JRObjectResult context );
	boolean getExportToCSV( JRObjectResult context );
	boolean getExportToXLS( JRObjectResult context );
	String getFontFace( JRObjectResult context );
	int getFontSize( JRObjectResult context );
	int getColumnIndex( JRObjectResult context );
	int getRowIndex( JRObjectResult context );
	int getColumnNumber( JRObjectResult context );
	int getRowNumber( JRObjectResult context );
	boolean getBold( JRObjectResult context );
	boolean getItalic( JRObjectResult context );
	boolean getStrikeOut( JRObjectResult context );
	boolean getWordWrap( JRObjectResult context );
	boolean getShadow( JRObjectResult context );
	boolean getTransWhileToHtml( JRObjectResult context );
	int getMaxWidth( JRObjectResult context );
	int getBorderWidth( JRObjectResult context );
	int getTopLine( JRObjectResult context );
	int getBottomLine( JRObjectResult context );
	int getLeftLine( JRObjectResult context );
	int getRightLine( JRObjectResult context );
	boolean getSuppressedIfNull( JRObjectResult context );
	int getAlignment( JRObjectResult context );
	/**
	 * Like getSuppressedIfNull(context) but with a Record as well. getFormat, getDisplayNull,
	 * getText and getAlt have the same pair of forms, for callers that hold a record besides the
	 * result.
	 */
	boolean getSuppressedIfNull( JRObjectResult context, Record r );
	Color getPatternColor( JRObjectResult context );
	int getPatternStyle( JRObjectResult context );
	Color getForeground( JRObjectResult context );
	String getFormat( JRObjectResult context,Record r );
	String getFormat( JRObjectResult context );
	String getDisplayNull( JRObjectResult context );
	String getDisplayNull( JRObjectResult context, Record r );
	boolean getIsXHeader( JRObjectResult context );
	boolean getSuppressAggreate( JRObjectResult context );
	boolean getAutoFit( JRObjectResult context );
	boolean getSuppressed( JRObjectResult context );
	String getColumnName( JRObjectResult context );
	String getText( JRObjectResult context );
	String getText( JRObjectResult context, Record r );
	int getFieldType( JRObjectResult context );
	Color getBorderColor( JRObjectResult context );
	String getParameter( JRObjectResult context );
	int getDepth( JRObjectResult context );
	int getTopAttachPosX( JRObjectResult context );
	int getTopAttachPosY( JRObjectResult context );
	int getBottomAttachPosX( JRObjectResult context );
	int getBottomAttachPosY( JRObjectResult context );
	int getRecordsPerPage( JRObjectResult context );
	int getMaxPageNumber( JRObjectResult context );
	String getQueryName( JRObjectResult context );
	String getDataSourceName( JRObjectResult context );
	String getSqlStatement( JRObjectResult context );
	Image getImg( JRObjectResult context );
	Color getBackground( JRObjectResult context );
	boolean getHasBorder( JRObjectResult context );
	int getHorizontalGap( JRObjectResult context );
	int getVerticalGap( JRObjectResult context );
	int getBoundaryValue( JRObjectResult context );
	boolean getShowBorder( JRObjectResult context );
	Color getShadowColor( JRObjectResult context );
	String getRtfFile( JRObjectResult context );
	int getXDepth( JRObjectResult context );
	int getYDepth( JRObjectResult context );
	int getIndex( JRObjectResult context );
	Color getFillColor( JRObjectResult context );
	String getOrderby( JRObjectResult context );
	int getSortOrder( JRObjectResult context );
	String getGroup( JRObjectResult context );
	Color getLineColor( JRObjectResult context );
	int getLineStyle( JRObjectResult context );
	int getLineWidth( JRObjectResult context );
	int getBorderStyle( JRObjectResult context );
	int getGroupNumber( JRObjectResult context );
	int getStartAngle( JRObjectResult context );
	int getArcAngle( JRObjectResult context );
	int getCornerFactor( JRObjectResult context );
	int getRecordLocation( JRObjectResult context );
	boolean getOnNewPage( JRObjectResult context );
	boolean getCanCrossPage( JRObjectResult context );
	boolean getSuppressBlankSection( JRObjectResult context );
	boolean getFillWholePage( JRObjectResult context );
	boolean getSuppressEmpty( JRObjectResult context );
	boolean getAutoSize( JRObjectResult context );
	boolean getVerticalLayout( JRObjectResult context );
	boolean getRowTotalOnTop( JRObjectResult context );
	boolean getColumnTotalOnLeft( JRObjectResult context );
	boolean getRepeatRowHeader( JRObjectResult context );
	boolean getAvoidOrphanHeader( JRObjectResult context );
	boolean getRepeat( JRObjectResult context );
	boolean getSuppressInLastPage( JRObjectResult context );
	boolean getToBottom( JRObjectResult context );
	String getAlt( JRObjectResult context );
	String getAlt( JRObjectResult context, Record r );
	boolean getCacheSection( JRObjectResult context );
	/**
	 * The ChBy methods take no result: they say for the template as a whole whether a formula
	 * drives the property. When one says false, the matching context getter answers the same for
	 * every result.
	 */
	boolean getBackgroundChBy();
	boolean getShadowChBy();
	boolean getFontFaceChBy();
	boolean getFontSizeChBy();
	boolean getBoldChBy();
	boolean getItalicChBy();
	boolean getStrikeOutChBy();
	boolean getUnderlineChBy();
	boolean getBorderWidthChBy();
	boolean getForegroundChBy();
	boolean getAlignmentChBy();
	boolean getTopLineChBy();
	boolean getBottomLineChBy();
	boolean getLeftLineChBy();
	boolean getRightLineChBy();
	boolean getBorderColorChBy();
	boolean getPictureNameChBy();
	boolean getShadowColorChBy();
	boolean getLineColorChBy();
	boolean getLineStyleChBy();
	boolean getBorderStyleChBy();
	boolean getExportToCSVChBy();
	boolean getExportToXLSChBy();
	boolean getColumnNameChBy();
	boolean getOrderbyChBy();
	boolean getMainColumnChBy();
	boolean getRelativeFieldChBy();
	boolean getParameterChBy();
	String getLabel( JRObjectResult context );
	boolean getUnderlay( JRObjectResult context );
	boolean getShowBottomLine( JRObjectResult context );
	boolean getTileDetailSection( JRObjectResult context );
	boolean getTileHorizontal( JRObjectResult context );
	boolean getEmbedded( JRObjectResult context );
	String getReport( JRObjectResult context );

	boolean getUnderline( JRObjectResult context );

	boolean getKeepGroupTogether( JRObjectResult context );

	int getTopN( JRObjectResult context );

	int getGroupType( JRObjectResult context );

	String getOthersName( JRObjectResult context );

	String getGroupBy( JRObjectResult context );

	String getGroupOrder( JRObjectResult context );

	int getSpecialFunc( JRObjectResult context );

	boolean getNeedTopN( JRObjectResult context );

	boolean getKeepOthers( JRObjectResult context );

	String getGrant( JRObjectResult context );

	boolean getCascade( JRObjectResult context );

	boolean getRepeatWhileGF( JRObjectResult context );

	String getGroupMask( JRObjectResult context );
}
