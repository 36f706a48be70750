/*
 * Models one node in a tree of data containers and answers which resources are reachable from it:
 * formula names, DB fields, parameters, mapping fields and column names. Each list getter starts
 * from this node's values and, when deep, walks the whole subtree through a private recursive
 * helper. The helpers merge lists with appendString, which skips duplicates and keeps first-seen
 * order. Parameter getters merge Hashtables instead, where a later put replaces an earlier value
 * for the same key. Query parameters are parsed lazily from the data set's query and cached per
 * node. Nodes marked inherit defer to their nearest non-inheriting ancestor, so parent links must
 * be set through setParent as well as addChild.
 */
package jet.reportLogic.objectLogic.resourceLogic;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.dataengine.api.DSException;
import jet.dataengine.util.IParseParametersForQuery;
import jet.dataengine.util.ParseParametersForQueryFactory;
import jet.report.JetRptDataContainer;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.universe.JetUUniverse;

/**
 *
 *
 *
 * used for get resource-data list in data container
 */
public class DataContainerInfo
{

	/**
	 * Tree links: addChild keeps children free of duplicates, but does not set the child's parent;
	 * setParent must be called separately for the upward walk in getQueryParameters.
	 */
	private DataContainerInfo parent;
	private Vector children = new Vector();
	private JetRptDataSet dataSet;

	protected boolean inherit = false;
	protected int datasetType = -1;
	protected JetRptDataContainer container = null;
	/**
	 * When null, every getter backed by the parse engine contributes nothing from this node.
	 */
	protected ParseResource parseEngine = null;
	/**
	 * Read by getResourceNames; getMappingNames reads the parse engine's mappingFlds instead.
	 */
	protected Vector mappingFlds = new Vector();
	protected Vector blColumnNames = new Vector();
	protected Vector namesInReturnValue = new Vector();
	protected Vector groupParams = new Vector();
	protected String uQueryName = null;
	protected String dataSourceName = null;
	protected String modelingName = null;
	/**
	 * Null until first parsed. It stays null if parsing yields nothing, so parsing is retried on
	 * each later call.
	 */
	protected Hashtable queryParameters = null;

	Hashtable extraParams = null;
	Hashtable resolvedParams;

	public DataContainerInfo(JetRptDataContainer container)
	{
		this.container = container;
	}

	/**
	 * Caches the result in queryParameters. The query always comes from this node's dataSet field
	 * and its inherit flag.
	 */
	protected void parseQueryParameters(String dataSourceName, String uQueryName, String modelingName)
	{
		this.queryParameters = createQueryParameters(this.dataSet, this.inherit, dataSourceName, uQueryName, modelingName);
	}

	/**
	 * get parameters of the query used by the data set
	 * @param				dataSet the data set whose query is parsed
	 * @param				inherit if true, nothing is parsed
	 * @param				uDataSourceName not used
	 * @param				uQueryName not used
	 * @param				modelingName passed on when parsing a SQL query
	*/
	private Hashtable createQueryParameters(JetRptDataSet dataSet, boolean inherit, String uDataSourceName, String uQueryName, String modelingName)
	{
		// Returns null when inherit is true, when datasetType is -1, when the data set lacks a
		// source or query name, when the parser cannot be created, or when no parameter names were
		// found.
		Hashtable returnValue = null;
		if(inherit)
			return returnValue;
		

		JetUUniverse uUniverse = JetRptReport.getReport(this.container).getReportset().getUniverse();
		Vector params = new Vector();	//store param names
		
		if(datasetType == -1)
			return returnValue;

		String wherePortionString = null;
		String wherePortionName = null;
		String[] paramNamesInQuery = null;
		String dataSourceName = dataSet.getDataSourceName();
		String queryName = dataSet.getQueryName();
				
		if(dataSourceName == null || queryName == null)
		{
			return returnValue;
		}

		//parse query to get parameters
		Object tempObj = null;
		IParseParametersForQuery iParser = null;
		try
		{
			iParser = ParseParametersForQueryFactory.CreateParseParametersForQuery(uUniverse, dataSourceName, queryName);
		}
		catch(DSException ex)
		{
			JRLog.error(3, 3215001, ex);
			return returnValue;
		}


		//***************query parameters***************************************************

		if(iParser.isSQLQuery())
		{
			try
			{
				if(wherePortionName != null)
				{
					paramNamesInQuery = iParser.getParameterNamesInSqlQueryByWherePortionName(
									wherePortionName, modelingName);
				}
				else
				{
					paramNamesInQuery   = iParser.getParameterNamesInSqlQueryByWherePortionString(
									wherePortionString, modelingName);
				}
			}
			catch(DSException ex)
			{
				JRLog.error(3, 3215002, ex);
			}
		}
		else if(iParser.isProcedureQuery())
		{
			paramNamesInQuery = iParser.getParameterNamesInProcedureQuery();
		}
		else if(iParser.isUDSQuery())
		{
			try
			{
				paramNamesInQuery = iParser.getParameterNamesInUDSQuery();
			}
			catch(DSException ex)
			{
				JRLog.error(3, 3215007, ex);
			}
		}
		else if(iParser.isHDSQuery())
		{
			try
			{
				paramNamesInQuery = iParser.getParameterNamesInHDSQuery();
			}
			catch(DSException ex)
			{
				JRLog.error(3, 3215007, ex);
			}
		}


		if(paramNamesInQuery == null)
		{
			return returnValue;
		}

		// Removes duplicate names while keeping their order: ["a","b","a"] becomes [a, b].
		for(int j=0; j<paramNamesInQuery.length; j++)
		{
			if(!params.contains(paramNamesInQuery[j]))
				params.addElement(paramNamesInQuery[j]);
		}
		
		// The resource parser is built with execute false and empty vectors. initialize must run
		// before getParamsBuff so the parameter buffer is filled.
		boolean execute = false;
		ParseResource handler = new ParseResource(uUniverse, dataSourceName, queryName, params, new Vector(), new Vector(), execute, datasetType);
		handler.initialize();
		return handler.getParamsBuff();
	}
	
	/**
	 * get field names
	 * @param		deep whether to include the children
	*/
	public Vector getFmlNames(boolean deep)
	{
		// The engine's vector is used as returned here and deep results are appended to it.
		// getParamNamesInReturnValue and getMappingNames copy into a new Vector first.
		Vector v = new Vector();
		if(this.parseEngine != null)
			v = this.parseEngine.getFmlNames();

		if(deep)
		{
			Vector children = getChildren();
			for (int i = 0; i < children.size(); i++)
			{
				DataContainerInfo child = (DataContainerInfo) children.elementAt(i);
				getChildrenFormulasNames(child, deep, v, false);
			}
			return v;
		}

		return v;
	}
	
	/**
	 * Shared by getFmlNames and getFmlBlColNames. bl selects the bl-name list instead of the plain
	 * name list, and the same flag is passed down through the whole subtree.
	 */
	private void getChildrenFormulasNames(DataContainerInfo parent, boolean deep, Vector v, boolean bl)
	{
		Vector children = new Vector();
		if(parent.parseEngine != null)
		{
			if(bl)
				children = parent.parseEngine.getFmlBlNames();
			else
				children = parent.parseEngine.getFmlNames();
				
			appendString(v, children);
		}
		if(deep)
		{
			Vector vChildren = parent.getChildren();
			for (int i = 0; i < vChildren.size(); i++)
			{
				DataContainerInfo child = (DataContainerInfo) vChildren.elementAt(i);
				getChildrenFormulasNames(child, deep, v, bl);
			}
			return;
		}
	}

	/**
	 * get fmlbl column names
	 * @param		deep whether to include the children
	*/
	public Vector getFmlBlColNames(boolean deep)
	{
		Vector v = new Vector();
		if(this.parseEngine != null)
			v = this.parseEngine.getFmlBlNames();

		if(deep)
		{
			Vector children = getChildren();
			for (int i = 0; i < children.size(); i++)
			{
				DataContainerInfo child = (DataContainerInfo) children.elementAt(i);
				getChildrenFormulasNames(child, deep, v, true);
			}
			return v;
		}

		return v;
	}

	/**
	 * get all DbFields
	 * @param		deep whether to include the children
	*/
	public Vector getDbFields(boolean deep)
	{
		Vector v = new Vector();
		if(this.parseEngine != null)
			v = this.parseEngine.getHtDbFieldNames();

		if(deep)
		{
			Vector children = getChildren();
			for (int i = 0; i < children.size(); i++)
			{
				DataContainerInfo child = (DataContainerInfo) children.elementAt(i);
				getChildrenDbFieldNames(child, deep, v, false);
			}
			return v;
		}

		return v;
	}
	
	/**
	 * Shared by getDbFields (bl false) and getDbFieldBlColNames (bl true). It adds this node's
	 * names and then recurses into every descendant.
	 */
	private void getChildrenDbFieldNames(DataContainerInfo parent, boolean deep, Vector v, boolean bl)
	{
		Vector children = new Vector();
		if(parent.parseEngine != null)
		{
			if(bl)
				children = parent.parseEngine.getHtDbFieldBlNames();
			else
				children = parent.parseEngine.getHtDbFieldNames();
				
			appendString(v, children);
		}
		if(deep)
		{
			Vector vChildren = parent.getChildren();
			for (int i = 0; i < vChildren.size(); i++)
			{
				DataContainerInfo child = (DataContainerInfo) vChildren.elementAt(i);
				getChildrenDbFieldNames(child, deep, v, bl);
			}
			return;
		}
	}

	/**
	 * get all DbFields
	 * @param		deep whether to include the children
	*/
	public Vector getEntityForDbFields(boolean deep)
	{
		Vector v = new Vector();
		if(this.parseEngine != null)
			v = this.parseEngine.getHtDbFields();

		if(deep)
		{
			Vector children = getChildren();
			for (int i = 0; i < children.size(); i++)
			{
				DataContainerInfo child = (DataContainerInfo) children.elementAt(i);
				getChildrenFormulaEntitys(child, deep, v);
			}
			return v;
		}

		return v;
	}
	private void getChildrenFormulaEntitys(DataContainerInfo parent, boolean deep, Vector v)
	{
		Vector children = new Vector();
		if(parent.parseEngine != null)
		{
			children = parent.parseEngine.getHtDbFields();
				
			appendString(v, children);
		}
		if(deep)
		{
			Vector vChildren = parent.getChildren();
			for (int i = 0; i < vChildren.size(); i++)
			{
				DataContainerInfo child = (DataContainerInfo) vChildren.elementAt(i);
				getChildrenFormulaEntitys(child, deep, v);
			}
			return;
		}
	}
	
	/**
	 * Adds each element of names that v does not already contain, using equals, so the order in v
	 * is the first-seen order across all nodes.
	 */
	private void appendString(Vector v, Vector names)
	{
		for(int i=0; i<names.size(); i++)
		{
			Object obj = names.get(i);
			if(!v.contains(obj))
				v.addElement(obj);
		}
	}
	
	
	/**
	 * get all names in return values of DataContainer
	 * @param		deep whether to include the children
	*/
	public Vector getParamNamesInReturnValue(boolean deep)
	{
		Vector v = new Vector();
		if(this.parseEngine != null)
			v = new Vector(this.parseEngine.returnValueParams);

		if(deep)
		{
			Vector children = getChildren();
			for (int i = 0; i < children.size(); i++)
			{
				DataContainerInfo child = (DataContainerInfo) children.elementAt(i);
				getParamNamesInReturnValue(child, deep, v);
			}
			return v;
		}

		return v;
	}
	private void getParamNamesInReturnValue(DataContainerInfo parent, boolean deep, Vector v)
	{
		Vector children = new Vector();
		if(parent.parseEngine != null)
		{
			children = parent.parseEngine.returnValueParams;
			appendString(v, children);
		}
		if(deep)
		{
			Vector vChildren = parent.getChildren();
			for (int i = 0; i < vChildren.size(); i++)
			{
				DataContainerInfo child = (DataContainerInfo) vChildren.elementAt(i);
				getParamNamesInReturnValue(child, deep, v);
			}
			return;
		}
	}

	/**
	 * get parameters
	 * @param				deep whether to include the children
	 * @param				isJava whether to add the query parameters too
	*/
	public Hashtable getParameters(boolean deep, boolean isJava)
	{
		// Starts from this node's parameter buffer and merges the descendants' buffers. When
		// isJava is true, it also merges the query parameters, which replace earlier values for
		// matching keys because they are put last.
		Hashtable type = new Hashtable();
		if(this.parseEngine != null)
			type = this.parseEngine.getParamsBuff();
		
		if(deep)
		{
			Vector children = getChildren();
			for (int i = 0; i < children.size(); i++)
			{
				DataContainerInfo child = (DataContainerInfo) children.elementAt(i);
				getParameters(child, deep, type);
			}			
		}

		if(isJava)
		{
			Hashtable type2 = getQueryParameters(this, deep, new Hashtable(), true);
			appendHashtable(type, type2);
		}
		
		return type;
	}

	/**
	 * When bl is true and node inherits, the loop climbs to the first non-inheriting ancestor
	 * while root tracks the topmost inheriting node. For a chain A (not inheriting) above B
	 * (inheriting) above C (inheriting), starting at C the loop ends with root=B and tempNode=A,
	 * so A's cached parameters are used. If every ancestor inherits, tempNode ends null and root's
	 * data set is parsed fresh without caching.
	 */
	public Hashtable getQueryParameters(DataContainerInfo node, boolean deep, Hashtable type, boolean bl)
	{
		DataContainerInfo tempNode = node;

		DataContainerInfo root = null;
		if(bl)	
		{
			boolean b = node.inherit;
			while(tempNode != null && b )
			{			
				root = tempNode;
				tempNode = tempNode.getParent();
				b = tempNode != null && tempNode.inherit;
			}
		}

		if(tempNode != null)
		{
			Object tempObj = null;
			String dataSourceName = null;
			String uQueryName = null;
			String modelingName = null;
			// Parses lazily on first use and caches the result on that node, so repeated calls
			// reuse it.
			if(tempNode.queryParameters == null)
				tempNode.parseQueryParameters(dataSourceName, uQueryName, modelingName);
			Hashtable currentParameters = tempNode.queryParameters;
			if(currentParameters != null)
				appendHashtable(type, currentParameters);
		}
		else if(root != null)
		{
			JetRptDataContainer container = root.container;
			JetRptDataSet dataSet = (JetRptDataSet)ObjectLogicFactory.getDataContainerLogic().getUsedDataSet(container);
			Hashtable currentParameters = createQueryParameters(dataSet, false, null, null, null);
			if(currentParameters != null)
				appendHashtable(type, currentParameters);
		}
		
		if(deep)
		{
			Vector children = node.getChildren();
			for (int i = 0; i < children.size(); i++)
			{
				DataContainerInfo child = (DataContainerInfo) children.elementAt(i);
				// Children recurse with bl false and do not climb. An inheriting child parses to
				// null and adds nothing.
				getQueryParameters(child, deep, type, false);
			}
			return type;
		}
		
		return type;
	}

	private void getParameters(DataContainerInfo parent, boolean deep, Hashtable type)
	{
		Hashtable type2 = new Hashtable();
		if(parent.parseEngine != null)
		{
			type2 = parent.parseEngine.getParamsBuff();
			appendHashtable(type, type2);
		}
		
		
		if(deep)
		{
			Vector children = parent.getChildren();
			for (int i = 0; i < children.size(); i++)
			{
				DataContainerInfo child = (DataContainerInfo) children.elementAt(i);
				getParameters(child, deep, type);
			}
			return;
		}
	}
	
	/**
	 * Copies every entry into base; a key already present in base gets the new value.
	 */
	private void appendHashtable(Hashtable base, Hashtable newHash)
	{
		Enumeration enumer = newHash.keys();
		while(enumer.hasMoreElements())
		{
			String key = (String)enumer.nextElement();
			Object value = newHash.get(key);
			base.put(key, value);
		}
	}
	
	/**
	 * get field names in relations of DataContainer
	 * @param		deep whether to include the children
	*/
	public Vector getMappingNames(boolean deep)
	{
		Vector v = new Vector();
		if(this.parseEngine != null)
			v = new Vector(this.parseEngine.mappingFlds);

		if(deep)
		{
			Vector children = getChildren();
			for (int i = 0; i < children.size(); i++)
			{
				DataContainerInfo child = (DataContainerInfo) children.elementAt(i);
				getChildrenNames(child, deep, v);
			}
			return v;
		}

		return v;
	}
	private void getChildrenNames(DataContainerInfo parent, boolean deep, Vector v)
	{
		Vector children = new Vector();
		if(parent.parseEngine != null)
		{
			children = parent.parseEngine.mappingFlds;
			appendString(v, children);
		}
		if(deep)
		{
			Vector vChildren = parent.getChildren();
			for (int i = 0; i < vChildren.size(); i++)
			{
				DataContainerInfo child = (DataContainerInfo) vChildren.elementAt(i);
				getChildrenNames(child, deep, v);
			}
			return;
		}
	}

	/**
	 * get BlColumnNames
	 * @param		deep whether to include the children
	*/
	public Vector getBlColumnNames(boolean deep)
	{
		Vector v = new Vector();
		// Reads this node's own blColumnNames field rather than the parse engine, so it works when
		// parseEngine is null.
		v = new Vector(this.blColumnNames);

		if(deep)
		{
			Vector children = getChildren();
			for (int i = 0; i < children.size(); i++)
			{
				DataContainerInfo child = (DataContainerInfo) children.elementAt(i);
				getChildrenColumnNames(child, deep, v);
			}
			return v;
		}

		return v;
	}
	private void getChildrenColumnNames(DataContainerInfo parent, boolean deep, Vector v)
	{
		appendString(v, parent.blColumnNames);
		if(deep)
		{
			Vector vChildren = parent.getChildren();
			for (int i = 0; i < vChildren.size(); i++)
			{
				DataContainerInfo child = (DataContainerInfo) vChildren.elementAt(i);
				getChildrenColumnNames(child, deep, v);
			}
			return;
		}
	}

	/**
	 * get all BlColumnNames
	 * @param		deep whether to include the children
	*/
	public Vector getDbFieldBlColNames(boolean deep)
	{
		Vector v = new Vector();
		if(this.parseEngine != null)
			v = this.parseEngine.getHtDbFieldBlNames();

		if(deep)
		{
			Vector children = getChildren();
			for (int i = 0; i < children.size(); i++)
			{
				DataContainerInfo child = (DataContainerInfo) children.elementAt(i);
				getChildrenDbFieldNames(child, deep, v, true);
			}
			return v;
		}

		return v;
	}

	public Vector getAllResourcNames(boolean deep)
	{

		Vector vecResourcNames = new Vector();
		// Merges formula names, DB field names and all parameter keys, including query parameters
		// because isJava is true, into one list without duplicates.
		appendString(vecResourcNames, this.getFmlNames(deep));	//获得所有的公式名字
		appendString(vecResourcNames, this.getDbFields(deep));		//获得所有的数据库字段
		Hashtable htDSParams = this.getParameters(deep, true);	//获得所有的参数名字
		Object paramName = null;
		Enumeration e = htDSParams.keys(); 
		while(e.hasMoreElements())
		{
			paramName = e.nextElement();
			if( ! vecResourcNames.contains(paramName) )
				vecResourcNames.add(paramName);
		}

		return vecResourcNames;
	}

	public Vector getChildren()
	{
		return this.children;
	}

	protected void addChild(DataContainerInfo dataContainer)
	{
		// A container already present is ignored, so adding a child twice leaves one entry.
		if(!this.children.contains(dataContainer))
			this.children.addElement(dataContainer);
	}

	public JetRptDataSet getDataSet()
	{
		return dataSet;
	}

	protected void setDataSet(JetRptDataSet dataSet)
	{
		this.dataSet = dataSet;
	}

	public DataContainerInfo getParent()
	{
		return parent;
	}
	
	protected void setParent(DataContainerInfo parent)
	{
		this.parent = parent;
	}

	public Vector getResourceNames(boolean deep)
	{
		Vector v = new Vector();

		// Uses this node's own mappingFlds field, not the parse engine's. Each child's result is
		// produced by this same public method and then deduplicated into v.
		appendString(v, this.mappingFlds);

		if(deep)
		{
			Vector children = getChildren();
			for (int i = 0; i < children.size(); i++)
			{
				DataContainerInfo child = (DataContainerInfo) children.elementAt(i);
				appendString(v, child.getResourceNames(deep));
			}
			return v;
		}

		return v;
	}
		
}
