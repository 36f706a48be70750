/*
 * Builds and edits a relational schema of models, key fields and mapping rules over an XML element
 * tree, held on an XML connection. The constructor reads the connection's metadata and stored
 * schema. automaticTransfrom walks the tree depth-first and gives each kept element a model with a
 * primary key, a foreign key to its parent unless it is the root, and fields for its simple
 * children and attributes. The public edit methods (create, rename, remove) all work on the shared
 * relationSchema, which must exist first. saveTransformSchemaToConnection writes the wrapper back
 * to the connection.
 */
package jet.dataengine.api.datasource.xml;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.schema.relational.TransformDataField;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.dataservice.schema.relational.TransformRelationSchema;
import com.mirevo.dataservice.schema.relational.datasource.xml.IXmlMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlMappingSource;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlMappingTarget;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlNFKMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlNPKMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelation;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelationRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import jet.JRException;
import jet.dataengine.api.DSException;
import jet.universe.JetUTransformRelationSchema;
import jet.universe.JetUXMLConnection;

public class XmlTransformationService
{
	/**
	 * Source of the metadata and the stored schema; setJetUXMLConnection replaces it and reloads
	 * both.
	 */
	JetUXMLConnection connection;
	/**
	 * Used only by automaticTransfrom, which hands it to FieldJoinLoader.
	 */
	MetadataContainer metadata;

	/**
	 * The schema every edit method reads and changes; it must be non-null before those methods are
	 * called.
	 */
	TransformRelationSchema relationSchema;
	/**
	 * Wrapper stored on the connection; createRelationSchema and automaticTransfrom point it at
	 * the current relationSchema.
	 */
	JetUTransformRelationSchema jetRelationSchema;

	/**
	 * Each model built by automaticTransfrom gets its primary key field under this name, and each
	 * non-root model gets its foreign key under NFKName.
	 */
	public static String NPKName = "NodePrimaryKey";
	public static String NFKName = "NodeForeignKey";

	/**
	 * Element names on the current recursion path of processNode; a name already here stops the
	 * descent, so an element that contains itself by name does not recurse forever.
	 */
	Stack pathStack;
	/**
	 * Pushed and popped in step with pathStack, so its top is the model of the element being
	 * processed.
	 */
	Stack modelStack;

	/**
	 * Loading happens at once, so the connection must be non-null and any JRException from reading
	 * it reaches the caller.
	 */
	public XmlTransformationService(JetUXMLConnection connection)
	    throws JRException
	{
		super();
		this.connection = connection;
		loadMetadata();
	}

	/**
	 * When the connection has no stored schema, relationSchema keeps whatever it held before: null
	 * on construction, the previous schema after setJetUXMLConnection.
	 */
	private void loadMetadata() throws JRException
	{
		metadata = connection.getXMLMetadata();
		jetRelationSchema = connection.getTransformRelationSchema();
		if ( jetRelationSchema != null )
		{
			relationSchema = jetRelationSchema.getTransformRelationSchema();
		}
	}

	/**
	 * With no wrapper nothing is written, for example after createRelationSchema on a connection
	 * that had no stored schema.
	 */
	public void saveTransformSchemaToConnection() throws DSException
	{
		if ( jetRelationSchema != null )
		{
			connection.setTransformRelationSchema( jetRelationSchema );
		}
	}

	/**
	 * @return JetUXMLConection
	 */
	public JetUXMLConnection getJetUXMLConnection()
	{
		return connection;
	}

	/**
	 * @param connection
	 *            The xmlConnection to set.
	 */
	public void setJetUXMLConnection(JetUXMLConnection connection)
	    throws JRException
	{
		this.connection = connection;
		loadMetadata();
	}

	/**
	 * True only for a simple, single-valued element; processNode and createRelationModelWithChild
	 * turn such children into fields of the parent's model, and every other child is handled as an
	 * element of its own.
	 */
	private static boolean isForeignKeyNode( ElementTreeNode node )
	    throws DSException
	{
		if ( !node.isSimple() )
			return false;
		if ( node.isMulti() )
			return false;
		return true;
	}

	/**
	 * Returns the name unchanged; automatic schema, model and field names all pass through it.
	 */
	private static String keyName( String name )
	{
		return name;
	}

	/**
	 * The NPK rule has only a target, no source node, and is added to the model's single transform
	 * rule.
	 */
	private void addPrimaryKey( TransformRelationModel model,
	    XmlTransformToRelationRule rule ) throws DSException
	{
		String fieldName = NPKName;
		TransformDataField field = new TransformDataField( fieldName,
		    4, 0, 0, 0, false, 0, true );
		field.setPrimaryKey( true );
		model.addTransformDataField( field );
		XmlMappingTarget target = new XmlMappingTarget( );
		target.setTransformDataFieldName( field.getName( ) );
		XmlNPKMappingRule npkRule = new XmlNPKMappingRule( target );
		rule.addXmlMappingRule( npkRule );
	}

	/**
	 * A null node ends with error 11316. The NFK rule records the node; isReferencedByForeignKey
	 * later compares that node's XPath with a model's XPath.
	 */
	private void addForeignKey( TransformRelationModel model,
	    XmlTransformToRelationRule rule, TreeNode node ) throws DSException
	{
		if ( node == null )
			throw new DSException( 11316 );
		String fieldName = NFKName;
		TransformDataField field = new TransformDataField( fieldName,
		    4, 0, 0, 0, false, 1, true );
		field.setForeignKey( true );
		model.addTransformDataField( field );
		XmlMappingTarget target = new XmlMappingTarget( );
		target.setTransformDataFieldName( field.getName( ) );
		XmlNFKMappingRule nfkRule = new XmlNFKMappingRule( node, target );
		rule.addXmlMappingRule( nfkRule );
	}

	/**
	 * The XSD type string is turned into an XSD code and then into the closest data type; length
	 * is that type's maximum precision. Some cases return without adding a field or rule: a date
	 * or time with pattern type 1 and an empty pattern, a BLOB or CLOB array, and type 2147483644.
	 */
	private void addSimpleField( TransformRelationModel model,
	    XmlTransformToRelationRule rule, TreeNode node ) throws DSException
	{
		String name = keyName( node.getName( ) );
		int xsdIntType = XSDTypes.getXSDIntTypeByStr( node.getType( ) );
		int dataType = XsdToDsDataTypeMap.getBestMatchType( xsdIntType );
		int length = Types.getMaxPrecision( dataType );
		int scale = 0;
		switch ( dataType )
		{
			case Types.DECIMAL :
				// Scale is one less than the precision, for example a precision of 18 gives a
				// scale of 17.
				scale = length - 1;
				break;
			case Types.DATE :
			case Types.TIME :
			case Types.TIMESTAMP :
				// A node of pattern type 1 without a pattern gets no field.
				if ( node.getPatternIntType( ) == 1 )
				{
					String pattern = node.getPattern( );
					if ( pattern == null || pattern.length( ) == 0 )
						return;
				}
				break;
			case Types.BLOB :
			case Types.CLOB :
				// array values of these types are not mapped
				if ( node.isArray( ) )
				{
					return;
				}
				break;
			case 2147483644 :
				return;
		}
		TransformDataField field;
		// An array field takes type 2003 with the element type as its base type and zero length
		// and scale, so the length and scale worked out above apply only to single values.
		if ( node.isArray( ) )
		{
			field = new TransformDataField( name, 2003, 0, 0, 0, false,
			    2, true );
			field.setBaseType( dataType );
		}
		else
			field = new TransformDataField( name, dataType, length, scale, 0,
			    false, 2, true );
		model.addTransformDataField( field );
		// The field is added before its rule, and the rule's target names the field, so the two
		// stay linked by name.
		XmlMappingSource source = new XmlMappingSource( node );
		XmlMappingTarget target = new XmlMappingTarget( );
		target.setTransformDataFieldName( field.getName( ) );
		XmlMappingRule rule_ = new XmlMappingRule( source, target );
		rule.addXmlMappingRule( rule_ );
	}

	/**
	 * The model name is the XPath with slashes replaced, for example "/order/item" gives
	 * "_order_item". The model gets exactly one transform rule whose source is the node, which
	 * getRule depends on.
	 */
	private TransformRelationModel buildRelationModel( ElementTreeNode node,
	    List subNodes ) throws DSException
	{
		String modelName = keyName( node.getXPathExpression( ).replace( '/', '_' ) );
		TransformRelationModel model = new TransformRelationModel( modelName );
		XmlTransformToRelation transToRel = new XmlTransformToRelation( );
		XmlTransformToRelationRule rule = new XmlTransformToRelationRule( node );

		// The primary key is always added first; only a node with a parent gets a foreign key, so
		// the root model has none.
		addPrimaryKey( model, rule );
		ElementTreeNode parentNode = node.getParentTreeNode( );
		if ( parentNode != null )
			addForeignKey( model, rule, parentNode );

		// A complex node maps its own attributes, then each simple child's attributes followed by
		// the child's value. A simple node maps only its own value, and subNodes is not read.
		if ( !node.isSimple( ) )
		{
			AttributeTreeNode[] atrs = node.getAttributeTreeNodes( );
			if ( atrs != null )
			{
				for ( int i = 0; i < atrs.length; i++ )
					addSimpleField( model, rule, atrs[i] );
			}
			for ( Iterator terator = subNodes.iterator( ); terator.hasNext( ); )
			{
				ElementTreeNode subNode = (ElementTreeNode) terator.next( );
				atrs = subNode.getAttributeTreeNodes( );
				if ( atrs != null )
					for ( int i = 0; i < atrs.length; i++ )
						addSimpleField( model, rule, atrs[i] );
				addSimpleField( model, rule, subNode );
			}
		}
		else
		{
			addSimpleField( model, rule, node );
		}

		List rules = new ArrayList( );
		rules.add( rule );
		transToRel.setTransformRules( rules );
		model.setTransformToRelation( transToRel );

		return model;
	}

	/**
	 * Splits the children into simple single-valued ones, which become fields of this node's
	 * model, and the rest, which get models of their own through recursion. Conflicting nodes are
	 * skipped at both levels.
	 */
	private void processNode( ElementTreeNode node ) throws DSException
	{
		if ( node.isConflict( ) )
			return;
		if ( pathStack.contains( node.getName( ) ) )
			return;
		pathStack.push( node.getName( ) );
		ElementTreeNode[] childNodes = node.getSubTreeNodes( );
		List fkNodes = new ArrayList( );
		List translateNodes = new ArrayList( );
		if ( childNodes != null )
		{
			for ( int i = 0; i < childNodes.length; i++ )
			{
				ElementTreeNode child = childNodes[i];
				if ( child.isConflict( ) )
					continue;
				if ( isForeignKeyNode( child ) )
					fkNodes.add( child );
				else
					translateNodes.add( childNodes[i] );
			}
		}
		// The parent's model enters the schema before any child is processed, so the schema lists
		// models in depth-first preorder.
		TransformRelationModel model = buildRelationModel( node, fkNodes );
		relationSchema.addRelationModel( model );
		modelStack.push( model );
		for ( Iterator terator = translateNodes.iterator( ); terator.hasNext( ); )
		{
			ElementTreeNode element = (ElementTreeNode) terator.next( );
			processNode( element );
		}
		// Popping on the way out lets a sibling branch reuse a name that was on this path.
		modelStack.pop( );
		pathStack.pop( );
	}

	/**
	 * Discards any current relationSchema and builds a new one named after name from the tree
	 * rooted at node.
	 */
	public JetUTransformRelationSchema automaticTransfrom( ElementTreeNode node,
	    String name ) throws DSException
	{
		String schemaName = keyName( name );
		relationSchema = new TransformRelationSchema( schemaName );
		pathStack = new Stack( );
		modelStack = new Stack( );
		processNode( node );

		// Runs after every model exists, over the whole new schema and the connection metadata.
		FieldJoinLoader.loadFieldJoin( metadata, relationSchema );
		if ( relationSchema != null )
		{
			// Creating or re-pointing the wrapper makes the next saveTransformSchemaToConnection
			// store this new schema.
			if ( jetRelationSchema == null )
			{
				jetRelationSchema = new JetUTransformRelationSchema(
				    relationSchema );
			}
			else
			{
				jetRelationSchema.setTransformRelationSchema( relationSchema );
			}
		}
		return jetRelationSchema;
	}

	/**
	 * Starts an empty schema; without a wrapper it is not attached to anything that gets saved.
	 */
	public void createRelationSchema( String name ) throws DSException
	{
		relationSchema = new TransformRelationSchema( name );
		if ( jetRelationSchema != null )
			jetRelationSchema.setTransformRelationSchema( relationSchema );
	}

	public void renameRelationSchema( String newName ) throws DSException
	{
		relationSchema.setName( newName );
	}

	/**
	 * Adds a model with a unique short name and a single rule sourced at node, but no fields;
	 * validateNode uses it to create a missing parent model.
	 */
	public TransformRelationModel createRelationModel( ElementTreeNode node )
	    throws DSException
	{
		TransformRelationModel model = new TransformRelationModel(
		    buildModelName( node ) );
		relationSchema.addRelationModel( model );

		XmlTransformToRelationRule rule = new XmlTransformToRelationRule( node );

		XmlTransformToRelation transToRelation = new XmlTransformToRelation( );
		transToRelation.addTransformRule( rule );

		model.setTransformToRelation( transToRelation );
		return model;

	}

	/**
	 * Creates a model for the node and adds a field for each of its
	 * non-conflicting child nodes that is a simple, single-valued node. Other
	 * child nodes get no field.
	 * 
	 * @param node
	 * @throws DSException
	 */

	public void createRelationModelWithChild( ElementTreeNode node )
	    throws DSException
	{
		TransformRelationModel model = new TransformRelationModel(
		    buildModelName( node ) );
		relationSchema.addRelationModel( model );

		XmlTransformToRelationRule rule = new XmlTransformToRelationRule( node );

		XmlTransformToRelation transToRelation = new XmlTransformToRelation( );
		transToRelation.addTransformRule( rule );

		// createField finds the model's rule through its transform, so it is set first.
		model.setTransformToRelation( transToRelation );

		ElementTreeNode[] childNodes = node.getSubTreeNodes( );
		if ( childNodes != null )
		for ( int i = 0; i < childNodes.length; i++ )
		{
			ElementTreeNode child = childNodes[i];
			if ( child.isConflict( ) )
				continue;
			if ( isForeignKeyNode( child ) )
			{
				createField( model.getName( ), child );
			}
		}
	}

	/**
	 * Fails with 11317 when newName is taken, which includes renaming a model to its own name.
	 */
	public void RenameRelationModel( String oldName, String newName )
	    throws DSException
	{
		if ( hasModel( newName ) )
			throw new DSException( 11317 );
		relationSchema.getRelationModel( oldName ).setName( newName );
	}

	public void createField( String modelName, TreeNode node )
	    throws DSException
	{
		String treeNodeXpath = node.getXPathExpression( );
		String xPath = getXPath( modelName );
		if ( xPath.equals( treeNodeXpath ) )
		{
			addPrimaryKeyField( modelName, (ElementTreeNode) node );
		}
		else if ( xPath.startsWith( treeNodeXpath ) )
		{
			addForeignKeyField( modelName, (ElementTreeNode) node );
		}
		else if ( treeNodeXpath.startsWith( xPath )
		    || isUnderAttributeOwner( treeNodeXpath, xPath ) )
		{
			addMappingField( getModel( modelName ),
			    getRule( getModel( modelName ) ), node );
		}
		else
		{
			throw new DSException( 11318 );
		}
	}

	/**
	 * Unlike addSimpleField this passes the type string straight in, rejects an invalid pattern
	 * with 11319 instead of skipping, and always uses zero length and scale.
	 */
	private void addMappingField( TransformRelationModel model,
	    XmlTransformToRelationRule rule, TreeNode node ) throws DSException
	{
		String name = keyName( node.getName( ) );
		int dataType = XsdToDsDataTypeMap.getBestMatchType( node.getType( ) );
		int pType = node.getPatternIntType( );
		if ( !PatternTool.isValidPattern( node.getPattern( ), pType, dataType ) )
			throw new DSException( 11319 );

		TransformDataField tdf;
		if ( node.isArray( ) )
		{
			tdf = new TransformDataField( name, 2003, 0, 0, 0, false,
			    2, true );
			tdf.setBaseType( dataType );
		}
		else
		{
			tdf = new TransformDataField( name, dataType, 0, 0, 0, false,
			    2, true );
		}
		model.addTransformDataField( tdf );
		XmlMappingSource source = new XmlMappingSource( node );
		XmlMappingTarget target = new XmlMappingTarget( tdf.getName( ) );
		XmlMappingRule mappingRule = new XmlMappingRule( source, target );
		rule.addXmlMappingRule( mappingRule );
	}

	private boolean isUnderAttributeOwner( String xpath1, String xpath2 )
	{
		int index = xpath1.lastIndexOf( "/@" );
		if ( index == -1 )
			return false;
		return xpath2.startsWith( xpath1.substring( 0, index ) );
	}

	/**
	 * The rule is looked up by the old name after the field is renamed, which still finds it
	 * because its target is changed only afterwards.
	 */
	public void renameField( String modelName, String oldName, String newName )
	    throws DSException
	{
		TransformRelationModel model = getModel( modelName );
		TransformDataField field = model.getTransformDataField( oldName );
		field.setName( newName );
		XmlTransformToRelationRule rule = getRule( model );
		rule.getXmlMappingRule( oldName ).getXmlTransformTarget( )
		    .setTransformDataFieldName( newName );
	}

	/**
	 * Fails with 11320 when the field is a primary key and any foreign key rule points at this
	 * model's XPath.
	 */
	public void removeField( String modelName, String fieldName )
	    throws DSException
	{
		if ( isReferencedByForeignKey( modelName, fieldName ) )
			throw new DSException( 11320 );
		TransformRelationModel model = getModel( modelName );
		model.removeFieldByName( fieldName );
	}

	/**
	 * Removes the foreign key fields in other models first, then drops this field directly,
	 * without the reference check removeField would make.
	 */
	private void removeFieldAndReferences( String modelName, String fieldName )
	    throws DSException
	{
		removeReferencingFields( modelName, fieldName );
		TransformRelationModel model = getModel( modelName );
		model.removeFieldByName( fieldName );
	}

	/**
	 * Each primary key field's referencing foreign key fields are removed before the model itself
	 * is deleted.
	 */
	public void removeRelationModelWithRefNFK( String modelName )
	    throws DSException
	{
		TransformRelationModel model = getModel( modelName );
		TransformDataField[] fields = model.getTransformDataFields( );

		for ( int i = 0; i < fields.length; i++ )
		{
			if ( fields[i].isPrimaryKey( ) )
				removeFieldAndReferences( modelName, fields[i].getName( ) );
		}
		relationSchema.delRelationModel( modelName );
	}

	/**
	 * A referenced primary key throws 11320 from removeField, so the model is deleted only when
	 * none of its primary keys is referenced.
	 */
	public void removeRelationModel( String modelName ) throws DSException
	{
		TransformRelationModel model = getModel( modelName );
		TransformDataField[] fields = model.getTransformDataFields( );

		for ( int i = 0; i < fields.length; i++ )
		{
			if ( fields[i].isPrimaryKey( ) )
				removeField( modelName, fields[i].getName( ) );
		}
		relationSchema.delRelationModel( modelName );
	}

	/**
	 * validateNode leaves exactly one model for the node's XPath, so models[0] exists; the field
	 * is named after it, for example "order_ForeignKey".
	 */
	private void addForeignKeyField( String modelName, ElementTreeNode node )
	    throws DSException
	{
		validateNode( modelName, node );
		String treeNodeXpath = node.getXPathExpression( );
		TransformRelationModel[] models = findModelsByXPath( node );
		String fieldNameBase = models[0].getName( ) + "_ForeignKey";

		TransformDataField tdf = new TransformDataField( fieldNameBase ,
			4,
			0,
			0,
			0,
			false,
			1,
			true
		);

		tdf.setForeignKey( true );
		getModel( modelName ).addTransformDataField( tdf );
		XmlMappingTarget target = new XmlMappingTarget( tdf.getName( ) );
		XmlNFKMappingRule rule = new XmlNFKMappingRule( node, target );
		getRule( getModel( modelName ) ).addXmlMappingRule( rule );
	}

	/**
	 * The model's source XPath must lie under the node (error 11321). With no model for the node
	 * one is created with a primary key; with one, a primary key is added if missing; with more,
	 * error 11322.
	 */
	private void validateNode( String modelName, ElementTreeNode node )
	    throws DSException
	{
		XmlTransformToRelationRule rule = getRule( getModel( modelName ) );
		if ( !rule.getXmlTransformSource( )
		    .getXpath( )
		    .startsWith( node.getXPathExpression( ) ) )
			throw new DSException( 11321 );
		TransformRelationModel[] models = findModelsByXPath( node );
		if ( models.length == 0 )
		{
			TransformRelationModel sourceModel = createRelationModel( node );
			addPrimaryKeyField( sourceModel.getName( ), node );
		}
		else if ( models.length == 1 )
		{
			XmlTransformToRelationRule sourceRule = getRule( models[0] );
			if ( !sourceRule.isHaveNPK( ) )
				addPrimaryKeyField( models[0].getName( ), node );
		}
		else
			throw new DSException( 11322 );
	}

	/**
	 * Exact string match on each model's source XPath; every model must have a rule at index 0.
	 */
	private TransformRelationModel[] findModelsByXPath( ElementTreeNode node )
	    throws DSException
	{
		JRelationModel[] models = relationSchema.getRelationModels( );
		List findModels = new ArrayList( );
		for ( int i = 0; i < models.length; i++ )
		{
			XmlTransformToRelationRule sourceRule = getRule( (TransformRelationModel) models[i] );
			if ( sourceRule.getXmlTransformSource( )
			    .getXpath( )
			    .equals( node.getXPathExpression( ) ) )
				findModels.add( models[i] );
		}
		TransformRelationModel[] resultModels = new TransformRelationModel[findModels.size( )];
		findModels.toArray( resultModels );
		return resultModels;
	}

	private String getXPath( String modelName ) throws DSException
	{
		return getRule( getModel( modelName ) ).getXmlTransformSource( )
		    .getXpath( );
	}

	/**
	 * The field is named from the model name at creation, for example "item_PrimaryKey"; the
	 * assert only runs when assertions are enabled.
	 */
	private void addPrimaryKeyField( String modelName, ElementTreeNode node )
	    throws DSException
	{
		XmlTransformToRelationRule rule = getRule( getModel( modelName ) );
		assert ( node.getXPathExpression( ).equals( rule.getXmlTransformSource( )
		    .getXpath( ) ) );

		String fieldName = modelName + "_PrimaryKey";
		TransformDataField field = new TransformDataField( fieldName,
		    4, 0, 0, 0, false, 0, true );

		field.setPrimaryKey( true );
		getModel( modelName ).addTransformDataField( field );
		XmlMappingTarget target = new XmlMappingTarget( fieldName );
		XmlNPKMappingRule npkRule = new XmlNPKMappingRule( target );

		rule.addXmlMappingRule( npkRule );
	}

	/**
	 * Only the first transform rule is read; models built here always carry exactly one.
	 */
	private XmlTransformToRelationRule getRule( TransformRelationModel model )
	{
		return model.getTransformToRelation( )
		    .getTransformRules( )[0];
	}

	private TransformRelationModel getModel( String modelName )
	    throws DSException
	{
		return (TransformRelationModel) relationSchema.getRelationModel( modelName );
	}

	/**
	 * Linear, case-sensitive exact name match.
	 */
	private boolean hasModel( String modelName ) throws DSException
	{
		JRelationModel[] models = relationSchema.getRelationModels( );
		for ( int i = 0; i < models.length; i++ )
		{
			if ( models[i].getName( ).equals( modelName ) )
				return true;
		}
		return false;
	}

	/**
	 * Uses the last XPath step and on a clash tries the parent's step joined by an underscore.
	 * Then digits are appended to the current name in turn: with "item" and "order_item" both
	 * taken, it tries "item2", then "item23".
	 */
	private String buildModelName( ElementTreeNode node ) throws DSException
	{
		String xpath = node.getXPathExpression( );
		int index = xpath.lastIndexOf( '/' );
		String modelName = xpath.substring( index + 1, xpath.length( ) );
		if ( hasModel( modelName ) )
		{
			ElementTreeNode parent = node.getParentTreeNode( );
			if ( parent != null )
			{
				String parentXpath = parent.getXPathExpression( );
				int parentIndex = parentXpath.lastIndexOf( '/' );
				String newName = parentXpath.substring( parentIndex + 1,
				    parentXpath.length( ) )
				    + "_" + modelName;
				if ( !hasModel( newName ) )
				{
					modelName = newName;
				}
			}
			int i = 2;
			while ( hasModel( modelName ) )
			{
				modelName = modelName + ( i++ );
			}
		}
		return modelName;
	}

	/**
	 * Only a primary key can be referenced. Every foreign key rule in every model, this one
	 * included, is compared with this model's XPath, so the answer depends on the model and not on
	 * which key field is named.
	 */
	private boolean isReferencedByForeignKey( String modelName,
	    String tdfName ) throws DSException
	{
		TransformRelationModel model = getModel( modelName );
		TransformDataField tdf = model.getTransformDataField( tdfName );
		if ( !tdf.isPrimaryKey( ) )
			return false;
		String xpath = getXPath( modelName );
		JRelationModel[] models = relationSchema.getRelationModels( );
		for ( int i = 0; i < models.length; i++ )
		{
			XmlTransformToRelationRule rule = getRule( (TransformRelationModel) models[i] );
			IXmlMappingRule[] rules = rule.getXmlMappingRules( );
			for ( int j = 0; j < rules.length; j++ )
			{
				IXmlMappingRule mappingRule = rules[j];
				// type 2: node foreign key mapping rule
				if ( mappingRule.getType( ) == 2 )
				{
					XmlNFKMappingRule nfkRule = (XmlNFKMappingRule) mappingRule;
					String source_xpath = nfkRule.getSource_xpath( );
					if ( xpath.equals( source_xpath ) )
						return true;
				}
			}

		}
		return false;
	}

	/**
	 * Same scan as isReferencedByForeignKey; each matching foreign key field is removed through
	 * removeField, whose check passes at once because those fields are not primary keys.
	 */
	private void removeReferencingFields( String modelName, String tdfName )
	    throws DSException
	{
		TransformRelationModel model = getModel( modelName );
		TransformDataField tdf = model.getTransformDataField( tdfName );
		if ( !tdf.isPrimaryKey( ) )
			return;
		String xpath = getXPath( modelName );
		JRelationModel[] models = relationSchema.getRelationModels( );
		for ( int i = 0; i < models.length; i++ )
		{
			XmlTransformToRelationRule rule = getRule( (TransformRelationModel) models[i] );
			IXmlMappingRule[] rules = rule.getXmlMappingRules( );
			for ( int j = 0; j < rules.length; j++ )
			{
				IXmlMappingRule mappingRule = rules[j];
				// type 2: node foreign key mapping rule
				if ( mappingRule.getType( ) == 2 )
				{
					XmlNFKMappingRule nfkRule = (XmlNFKMappingRule) mappingRule;
					String source_xpath = nfkRule.getSource_xpath( );
					if ( xpath.equals( source_xpath ) )
					{
						removeField( models[i].getName( ),
						    rules[j].getXmlTransformTarget( )
						        .getTransformDataFieldName( ) );
					}
				}
			}
		}
	}
}
