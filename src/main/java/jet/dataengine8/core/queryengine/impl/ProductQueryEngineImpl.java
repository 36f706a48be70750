/*
 * Runs one data-source query against a catalog and exposes its rows as relation data. Where the
 * query kind allows it, filters, sort order and row or time limits are pushed down to the
 * database, and whatever is left is applied locally. The constructor builds the attribute
 * container, splits the filter and sort expressions into SQL text and local expressions, reads the
 * limits, and opens the relation by creating the underlying query engine. Depending on the query
 * kind and options, rows are fetched either during construction, which sets closed, or later by
 * execute(). The fields rs, engine, relationData, closed and canceled carry state between these
 * phases, and cancel(), closeResource() and close() stop the statement or release it.
 */
package jet.dataengine8.core.queryengine.impl;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JFieldMapping;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSDataField;
import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;
import com.mirevo.dataservice.expression.executor.conditiontools.ExpressionInit;
import com.mirevo.dataservice.expression.executor.conditiontools.RelationConditionTool;
import com.mirevo.dataservice.expression.tuple.BinaryConditionExpressionImpl;
import com.mirevo.dataservice.expression.tuple.op.EqualsImpl;
import com.mirevo.dataservice.expression.variable.ConstantImpl;
import com.mirevo.dataservice.expression.variable.FormulaImpl;
import com.mirevo.dataservice.relational.FakeRelationData;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.RelationMetaDataFactory;
import com.mirevo.dataservice.relational.RelationOption;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.relational.datasource.adapters.ResultSetStreamRelationData;
import com.mirevo.dataservice.relational.swap.Relation4ResultSetPool;
import com.mirevo.dataservice.schema.relational.datasource.DSDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.connect.DbProcedure;
import jet.connect.DbQuery;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.pushdown.ExpPushDownParser;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.ProductQueryEngine;
import jet.dataengine8.core.queryengine.RawDataQueryTools;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.atapter.QueryOptionAtapter;
import jet.dataengine8.core.queryengine.sqltoolkit.DataEngineV8NameFinder;
import jet.dataengine8.core.queryengine.sqltoolkit.IExpressionBuilder4WhereString;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.dataengine8.core.queryengine.transform.FormulaEnvTools;
import jet.dataengine8.core.queryengine.transform.FormulaFetcher4Universe;
import jet.dataengine8.core.queryengine.transform.NormalQueryInfo;
import jet.dataengine8.core.queryengine.transform.QueryTransform;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataengine8.util.SFT;
import jet.datasource.JRColDesc;
import jet.exception.FormulaRingException;
import jet.exception.InvalidParameterException;
import jet.exception.ParseFormulaFailedException;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.universe.JetUCompColQueryField;
import jet.universe.JetUConnection;
import jet.universe.JetUFileQuery;
import jet.universe.JetUFormula;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUProcedure;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUDSField;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.engine.UFileQueryEngine;
import jet.universe.engine.UProcedureEngine;
import jet.universe.engine.UQueryEngine;
import jet.universe.engine.UUDSEngine;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.CannotFindQuery;
import jet.universe.exception.CannotUseGlobalVarInFrmlWhere;
import jet.universe.exception.FldNotFoundInQuery;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.QueryWhereFormulaGrammarError;
import jet.universe.exception.SubLinkError;
import jet.universe.psql.RptPsqlNameFinder;

/**
 * Each instance serves one DataSourceQuery. openRelationData creates the query engine once, and
 * closeResource releases it.
 */
public class ProductQueryEngineImpl extends AQueryEngine implements
		ProductQueryEngine {
	/**
	 * Current result set. It is set by fetchResultSet, called from openRelationData or execute,
	 * and read by getUDSMappingNames, which returns null while it is unset.
	 */
	protected ResultSet rs = null;
	/**
	 * Built first in init because buildWhereString, wherePortionSql and setFieldIndexes all read
	 * it.
	 */
	protected AttributeContainer attributeContainer = null;
	/**
	 * Created in openRelationData and set to null by closeResource; once it is null,
	 * fetchResultSet throws UnsupportedOperationException.
	 */
	protected UQueryEngine engine;
	/**
	 * Relation data that also handles cancellation. It is set only when the result set is fetched
	 * inside openRelationData, and cancel() uses it instead of relationData when present.
	 */
	private JCancelListener cancelListener;
	private String className = getClass().getName();
	/**
	 * Kept so that openRelationData and execute can read the catalog, security context, parameters
	 * and Java formula again.
	 */
	private DataSourceQuery dataSourceQuery;
	/**
	 * Filter applied locally after the fetch: the whole filter when nothing is pushed down,
	 * otherwise the local parts returned by the push-down parser.
	 */
	private ITupleExpression filterExpression;
	/**
	 * Sort kept for local sorting; it stays null when nothing is left to sort locally.
	 */
	private ISetExpression sortExpression;
	/**
	 * SQL condition text that is passed to the engine as an additional where string; null or blank
	 * when there is none.
	 */
	private String additionalWhere;
	/**
	 * Two parallel vectors: index 0 holds the sort column names and index 1 the matching ASC or
	 * DESC words.
	 */
	private Vector[] sortOrder;
	private JavaFormula javaFormula;
	/**
	 * Cache for getUDSMappingNames, returned unchanged once it is non-empty.
	 */
	private String[] udsMappingNames = null;
	private JAttribute[] attributes;
	private ResourceContainer resourceContainer=null;
	/**
	 * Guards closeResource so the engine is cleared and ended at most once.
	 */
	private boolean released=false;
	/**
	 * Options carrying max rows and max duration, normalised in init and applied when the engine
	 * is created.
	 */
	private QueryOption option = null;
	/**
	 * True once relationData already holds every row or is an empty relation, which makes
	 * execute() skip fetching.
	 */
	private boolean closed = false;
	/**
	 * Result of cancelling the statement. When true, failures while opening or fetching are logged
	 * instead of thrown.
	 */
	private boolean canceled = false;
	

	/**
	 * fetchMessage must be set before init runs, because openRelationData writes fetch times and
	 * the SQL statement into it.
	 */
	public ProductQueryEngineImpl(DataSourceQuery source,
			ITupleExpression filterExp, ISetExpression sortExp, FetchMessage message)
			throws DSException {
		super();
		fetchMessage = message;
		init(source, filterExp, sortExp);
	}

	/**
	 * Builds the query state in a fixed order: attribute container, resource container, push-down
	 * of filter and sort, local query info, limits, and finally the opened relation. A DSException
	 * while reading the limits marks the engine in error and propagates.
	 */
	private void init(DataSourceQuery source, ITupleExpression filterExp,
			ISetExpression sortExp) throws DSException {
		queryInfo = null;
		queryEngineID = source.getQueryId();
		specialFields = source.getSpecialFields();
		dataSourceQuery = source;
		
		attributeContainer = buildAttributeContainer(source);
		javaFormula = source.getJavaFormula();
		JetUUniverse ddm = source.getCatalog();
		String dbName = source.getDataSourceName();
		resourceContainer = new ResourceContainer(ddm, dbName, source.getParameterValues());
		JetUQueriable query = RawDataQueryTools.getJetUQueriable(source.getCatalog(),
				source.getDataSourceName(), source.getQueryName());
		JetUConnection connection = QueryTransform.getJetUConnection(query);
		// Only JDBC connections get a where string and sort order. For any other connection,
		// additionalWhere, sortOrder, filterExpression and sortExpression keep their initial null.
		if (connection instanceof JetUJDBCConnection) {
			// buildWhereString runs before collectSortOrder. Both store their locally applied
			// leftovers in fields, and only the SQL parts are returned.
			additionalWhere = buildWhereString(source, (JetUJDBCConnection)connection, filterExp);
			try {
				sortOrder = collectSortOrder(source, (JetUJDBCConnection)connection, sortExp);
			} catch (ConditionException conditionexception) {
				throw new DSException(2135, conditionexception);
			}
		}
		// Constant formula values are computed from the container, the special fields and the Java
		// formula; openRelationData computes the same values again for the relation.
		queryInfo = new NormalQueryInfo(attributeContainer, QueryTransform
				.computeConstantFormulas(attributeContainer, specialFields,
						javaFormula));
		try{
			option = QueryOptionAtapter.getOption(source.getOption());
			
			// These locals shadow the field rs and hold the catalog's limits for this query.
			int rs = -1 ;
			int dt = -1 ;
			
        	
        	rs = source.getCatalog().getQueriableByResourceName(source.getDataSourceName(), source.getQueryName()).getMaxRows();
			dt = source.getCatalog().getQueriableByResourceName(source.getDataSourceName(), source.getQueryName()).getMaxDuration();
			// Limits below 1 become -1; for example, max rows 0 becomes -1 while 500 stays 500.
			// The same rule applies to duration.
			option.setMaxRows(rs<1?-1:rs);
			option.setMaxDuration (dt<1?-1:dt);
		}
	    catch (DSException ds)
	    {
	      this.isError = true;

	      throw ds;
	    }

		try{
			// If opening fails after a cancel, the error is only logged and the instance stays as
			// it is. Otherwise the engine is released and the error is wrapped as DSException
			// 2138.
			openRelationData();
		}
		catch(Exception ds)
		{
			if(!canceled) {
				closeResource();
				throw new DSException(2138, ds);
			}
			else
				log.debug("The statement was canceled.");
		}

	}

	/**
	 * Creates the query engine, applies limits and field indexes, and builds relationData. When
	 * the option asks for no records, it only installs an empty relation.
	 */
	private void openRelationData() throws DSException {
		log.indent(className);
		// Fetch date and time are taken from the current clock here, and execute() sets them again
		// when it fetches.
		fetchMessage.setFetchDate(System.currentTimeMillis ());
		fetchMessage.setFetchTime(System.currentTimeMillis ());
		if(!option.isNoRecrod () ){
			try {
		    	try {
		    		// Any failure while creating the engine or applying limits marks the engine in
		    		// error and is wrapped as DSException 2136 with the original message.
		    		engine = createQueryEngine(dataSourceQuery);
		    		// Procedure engines take the limits on their DbProcedure and other engines on
		    		// their DbQuery. When the DbQuery is null, no limits are set.
		    		if (engine instanceof UProcedureEngine)
		    		{
		    			DbProcedure procedure = ((UProcedureEngine)engine).getDbProcedure();
		    			procedure.setMaxDuration(option.getMaxDuration());
		    			procedure.setMaxRows(option.getMaxRows());
		    		}
		    		else
		    		{
		    			DbQuery query = engine.getDBQuery();
		    			if(query != null){
		    	        query.setMaxDuration(option.getMaxDuration());
		    	        query.setMaxRows(option.getMaxRows());
		    			}
		    		}
		    	}catch(Exception e)
		    	{
		    		isError = true;
		    		throw new DSException(2136,new Object[]{e.getMessage()},e);
		    	}
					// Field indexes are set on the container's attributes before any relation
					// metadata is created from that container.
					setFieldIndexes(engine, attributeContainer);

					attributes = attributeContainer.getAllElements();
					DbValue[] argConstantFormulas = QueryTransform
							.computeConstantFormulas(attributeContainer,
									specialFields, javaFormula);
					// These query kinds fetch the result set here and mark the engine closed, so
					// execute() does nothing later. The other branch does so too for a local sort,
					// and otherwise only builds the relation and leaves the fetch to execute().
					if (engine instanceof UUDSEngine
							|| attributeContainer.isUserDefineSQLStatement()
							|| attributeContainer.useAsName()
							) {
						// Fetches now. A null result set, which fetchResultSet returns after a
						// cancelled statement, produces an empty relation.
						rs = fetchResultSet(dataSourceQuery);
						if (rs == null)
							setNoRecordData();
						else
						{
							RelationMetaData relationMetaData = RelationMetaDataFactory.create(
									"", rs, attributeContainer);
							RelationOption relationOption = new RelationOption(
									option, relationMetaData.getAttributes (),
									specialFields);
							// Fills the UDS mapping cache while rs is set; for queries that are
							// not user data sources the result is empty.
							udsMappingNames = getUDSMappingNames();
							// Fast pass streams rows straight from the result set instead of
							// pooling them, so it cannot be combined with a local sort.
							if (option.isFastPass()) {
								assert (sortExpression == null) : "Fast Pass Can not contain local sort! "
										+ sortExpression.toString();
								ResultSetStreamRelationData fastPass = new ResultSetStreamRelationData(
										filterExpression, dataSourceQuery.getJavaFormula(),
										attributeContainer,
										argConstantFormulas, relationOption,
										false, fetchMessage);
								fastPass.setResultset(rs);
								relationData = fastPass;
							} else {


								long start = System.currentTimeMillis();
								// On the pooled path, fetchData copies the rows out of the result
								// set here, and a local sort, if any, then wraps the pooled
								// relation.
								relationData = new Relation4ResultSetPool(rs,
										filterExpression, dataSourceQuery.getJavaFormula(),
										attributeContainer, relationOption,
										argConstantFormulas, true, fetchMessage);
								if (log.isDebugEnabled()) {
									log.debug("Fetch ResultSet Time for swap :"
											+ (System.currentTimeMillis() - start)
											+ " ms");
								}
								((Relation4ResultSetPool)relationData).fetchData();
								if (sortExpression != null) {

									relationData = RelationConditionTool
											.getInstance(sortExpression,
													attributeContainer,
													dataSourceQuery.getJavaFormula(), specialFields)
											.doAction(relationData);
								}
							}
							// Rows are complete, so execute() will skip fetching.
							closed = true;
						}
						// The relation registers this engine as its close-resource listener and
						// becomes the cancel target that cancel() uses.
						if(relationData instanceof Relation4ResultSetPool){
							((Relation4ResultSetPool)relationData).addCloseResourceListener(this);
							cancelListener = (Relation4ResultSetPool)relationData;
						}
						else if(relationData instanceof ResultSetStreamRelationData){
							((ResultSetStreamRelationData)relationData).addCloseResourceListener(this);
							cancelListener = (ResultSetStreamRelationData)relationData;
						}
					} else {
						// rs has not been fetched in this branch, so the metadata is created from
						// the field's current value.
						RelationMetaData relationMetaData = RelationMetaDataFactory.create("",
								rs, attributeContainer);
						RelationOption relationOption = new RelationOption(option, relationMetaData.getAttributes() , specialFields);
						// The filter is checked against the container before any relation uses it.
						checkExpression(filterExpression);
						if(option.isFastPass())
						{
							assert(sortExpression == null):"Fast Pass Can not contain local sort! " + sortExpression.toString();
							// Stream relation without a result set; execute() supplies one later
							// through setResultset.
							relationData = new ResultSetStreamRelationData(filterExpression,dataSourceQuery.getJavaFormula(),attributeContainer,argConstantFormulas, relationOption, false,fetchMessage);
						}
						else if (sortExpression != null){
							// A local sort needs every row, so the rows are fetched and sorted now
							// and the engine is released at once. closed is set, so execute() does
							// nothing.
							rs = fetchResultSet(dataSourceQuery);
							if(rs == null){
								setNoRecordData();
								return;
							}else{
								Relation4ResultSetPool pool = new Relation4ResultSetPool(filterExpression,dataSourceQuery.getJavaFormula(),attributeContainer,relationOption, argConstantFormulas, fetchMessage);
								pool.fetchData(rs);
								relationData = pool;
								relationData = RelationConditionTool.getInstance(sortExpression,attributeContainer,dataSourceQuery.getJavaFormula(),specialFields).doAction(relationData);
								closeResource();
								closed = true;
								return;
							}

						}else{
							// Empty pool; execute() fetches the result set into it.
							relationData = new Relation4ResultSetPool(filterExpression,dataSourceQuery.getJavaFormula(),attributeContainer,relationOption, argConstantFormulas, fetchMessage);
						}
						// Leaves the fetch to execute().
						closed = false;
					}
			} catch (DSException ds) {
				// Marks the engine in error before rethrowing. The finally block always restores
				// the log indentation.
				isError = true;
				throw ds;
			} finally{
				log.deIndent(className);
			}
		}
		else
		{
			setNoRecordData();
		}
	}

	/**
	 * Installs a zero-row relation built from the container's metadata and records a fetch of zero
	 * records with empty SQL and zero I/O time. It then marks the engine closed so execute() skips
	 * fetching.
	 */
	private void setNoRecordData() throws DSException
	{
		try{
			RelationMetaData relationMetaData = RelationMetaDataFactory.create("", attributeContainer);
			relationData = new FakeRelationData("",0,relationMetaData);
			fetchMessage.setIoTime(0);
			fetchMessage.setSqlStatement("");
			fetchMessage.setFetchStartTime(System.currentTimeMillis ());
			fetchMessage.setFetchEndTime(System.currentTimeMillis ());
			fetchMessage.setTotalFetchedRecord(0);

			if(log.isDebugEnabled())
			{
				log.debug("This is NoRecord Query!");
			}
			closed = true;
		}
		catch(DSException ds)
		{
			isError = true;
			throw ds;
		}
		finally
		{
			log.deIndent(className);
		}

	}
	/**
	 * Returns name and direction vectors for an ORDER BY, or keeps the sort for local use. For
	 * example, a sort on A ascending and B descending with a non-empty SQL sort string gives [[A,
	 * B], [ASC, DESC]].
	 */
	private Vector[] collectSortOrder(DataSourceQuery source, JetUJDBCConnection jdbcConnection,
			ISetExpression sortExp) throws DSException, ConditionException {
		Vector vecSortOrder[] = new Vector[2];
		vecSortOrder[0] = new Vector();
		vecSortOrder[1] = new Vector();
		// Queries that cannot be pushed down keep the whole sort locally and return two empty
		// vectors.
		if (!checkQueryType(source, false))
			sortExpression = sortExp;
		else if (sortExp != null) {
			JRdbConnection jdbConnection = QueryTransform
					.parseConnection(jdbcConnection);
			ExpPushDownParser expPushDownParser = ExpPushDownParser
					.getInstance(sortExp, resourceContainer, jdbConnection,
							jdbcConnection.getSupportInfo());
			// A blank SQL sort string from the push-down parser means the sort is kept locally and
			// both vectors stay empty.
			if (!StringTools.isEmptyStringWithTrim(expPushDownParser
					.getSQLSortString())) {
				if (ExpressionToolKit.isSortExp(sortExp.expressionType())) {
					ISortExpression sortExp_ = (ISortExpression) sortExp;
					ISortOperator operator = (ISortOperator) sortExp_.getOperator();
					ISortInformationCollector sortInfoCollector = (ISortInformationCollector) operator
							.getOperatorInformation();
					// Entries whose type is neither ascending nor descending are skipped, so the
					// two vectors always keep the same length.
					int length = sortInfoCollector.size();
					for (int i = 0; i < length; i++) {
						ISortInformation sortInfo = sortInfoCollector
								.getSortInformation(i);
						// sort type 1 is ascending, 2 is descending
						if (sortInfo.getSortType() == OperatorInfoToolkit.SORT_ASCENDING
								|| sortInfo.getSortType() == OperatorInfoToolkit.SORT_DESCENDING) {
							vecSortOrder[0].add(sortInfo.getReference().getName()
);
							vecSortOrder[1]
									.add(sortInfo.getSortType() == OperatorInfoToolkit.SORT_ASCENDING ? "ASC"
											: "DESC");
						}
					}
				}
			} else
				sortExpression = sortExp;
		}
		return vecSortOrder;
	}

	/**
	 * Returns SQL condition text for the database and leaves the locally evaluated rest in
	 * filterExpression. Without push-down, every condition stays local and the result is null.
	 * With push-down, the caller's filter, the data-source filters and the policy are each split
	 * into SQL and local parts. SQL parts are joined with AND, and local parts are joined through
	 * buildAndExpression.
	 */
	private String buildWhereString(DataSourceQuery source, JetUJDBCConnection jdbcConnection,
			ITupleExpression filterExp) throws DSException {
       String conditionSQL = null;
       JetUUniverse ddm = source.getCatalog();
		String dbName = source.getDataSourceName();
		
		JRdbConnection jdbConnection = QueryTransform
				.parseConnection(jdbcConnection);
		// This local container shadows the field of the same name and is built from the same
		// catalog, data source and parameters.
		ResourceContainer resourceContainer = new ResourceContainer(ddm, dbName, source.getParameterValues());
		
		if (!checkQueryType(source, true)) {
			filterExpression = filterExp;
			// Source filters are ANDed onto the caller's filter; when the caller's filter is null,
			// the source filters are used alone.
			if (source.getFilters () != null) {
				if (filterExpression != null)
					try{
						filterExpression = (ITupleExpression)ExpressionToolKit.buildAndExpression(filterExpression,
								source.getFilters ());
					}
					catch(ConditionException e){
						throw new DSException(2058, e);
					}
				else
					filterExpression = (ITupleExpression)source.getFilters ();
			}
				// A policy string is parsed only for JetUQuery queriables, resolving names through
				// the query's PSQL model. For other queriables it is not applied here.
				String policy = source.getPolicy();
		    	  if(!StringTools.isEmptyStringWithTrim(policy))
		    	  {
				JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(source.getCatalog(),
					      source.getDataSourceName(), source.getQueryName());
				try {
					if (queriable instanceof JetUQuery) {
						JetUQuery query = (JetUQuery) queriable;
						RptPsqlNameFinder rptPsqlNameFinder = new RptPsqlNameFinder(query.getPsqlQuery());
						DataEngineV8NameFinder dataEngineV8NameFinder = new DataEngineV8NameFinder(rptPsqlNameFinder);
						IExpressionBuilder4WhereString expBuilder = new IExpressionBuilder4WhereString(resourceContainer);
						expBuilder.parser(dataEngineV8NameFinder, policy);
						IExpression exp = expBuilder.getAllExpression();
						if (exp != null) {
							if (filterExpression != null)
							{
								try{
						filterExpression = (ITupleExpression)ExpressionToolKit.buildAndExpression(filterExpression,exp);
					}
					catch(ConditionException e){
								throw new DSException(2058, e);
				                }
							}
							else {
								filterExpression = (ITupleExpression) exp;
							}
						// Names in the combined filter are replaced using the connection's
						// database, and this happens only when a policy expression was added.
						filterExpression = (ITupleExpression)ExpressionToolKit.replaceAllName(jdbcConnection.getDatabase(), filterExpression);

						}
					}
				} catch (DSException ex) {
					// DSExceptions pass through unchanged; any other parsing failure becomes
					// DSException 2058.
					throw ex;
				} catch (Exception ex) {
					if(log.isDebugEnabled())
					{
					log.debug("Parser where portion string error! : "+policy);
					}
					throw new DSException(2058, ex);
				}
		      }
		} else {
			// In push-down mode, the local part of the caller's filter becomes filterExpression
			// and its SQL part becomes the first SQL condition.
			if (filterExp != null) {
				ExpPushDownParser expPushDownFilter = ExpPushDownParser
						.getInstance(filterExp, resourceContainer,
								jdbConnection, jdbcConnection.getSupportInfo());
				IExpression localFilter = expPushDownFilter.getLocalConditionExpression();
				if (localFilter != null) {
					if (ExpressionToolKit.isTupleExp(localFilter.expressionType()))
						filterExpression = (ITupleExpression) localFilter;

				    else
					  assert (false) : "Unknow expression type!";
				}
				conditionSQL = expPushDownFilter.getSQLConditionString();
			}

			if (source.getFilters () != null) {
				ExpPushDownParser expPushDownFilter = ExpPushDownParser
						.getInstance(source.getFilters (), resourceContainer,
								jdbConnection, jdbcConnection.getSupportInfo());
				IExpression localFilter = expPushDownFilter
						.getLocalConditionExpression();
				if (localFilter != null) {
					if(ExpressionToolKit.isTupleExp(localFilter.expressionType())) {
				      if (filterExpression != null){
                          try{
						filterExpression = (ITupleExpression)ExpressionToolKit.buildAndExpression(filterExpression,localFilter);
					}
					catch(ConditionException e){
						throw new DSException(2058, e);
					}
					}
					  else
						filterExpression = (ITupleExpression)localFilter;
				    }
					  else
						assert (false) : "Unknow expression type!";
				}
				String dataFilter = expPushDownFilter.getSQLConditionString();
				// Example of the join: a caller condition x>1 and a data filter y=2 give ( x>1 )
				// AND (y=2 ).
				if(!StringTools.isEmptyStringWithTrim(dataFilter))
				{
					if(!StringTools.isEmptyStringWithTrim(conditionSQL))
						conditionSQL = "( " + conditionSQL + " ) AND ("
								+ dataFilter + " )";
					else
						conditionSQL = dataFilter;
				}
			}

			String policy = source.getPolicy();
	    	  if(!StringTools.isEmptyStringWithTrim(policy))
	    	  {	
				JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(source.getCatalog(),
						      source.getDataSourceName(), source.getQueryName());
				try {
					if (queriable instanceof JetUQuery) {
						JetUQuery query = (JetUQuery) queriable;
						RptPsqlNameFinder rptPsqlNameFinder = new RptPsqlNameFinder(query.getPsqlQuery());
						DataEngineV8NameFinder dataEngineV8NameFinder = new DataEngineV8NameFinder(rptPsqlNameFinder);
						IExpressionBuilder4WhereString expBuilder = new IExpressionBuilder4WhereString(resourceContainer);
						expBuilder.parser(dataEngineV8NameFinder, policy);
						// The policy expression is pushed down like the filters: its SQL part is
						// ANDed into conditionSQL and its local part into filterExpression.
						ExpPushDownParser filterPolicy = ExpPushDownParser.getInstance(expBuilder.getAllExpression(), resourceContainer, jdbConnection, jdbcConnection.getSupportInfo());
						String sqlPart = filterPolicy.getSQLConditionString();
						if(!StringTools.isEmptyStringWithTrim(sqlPart))
						{
							if(!StringTools.isEmptyStringWithTrim(conditionSQL))				
								conditionSQL = "( "+conditionSQL+" ) AND ("+sqlPart+" )";
							else
								conditionSQL = sqlPart;
						}
						IExpression localFilter = filterPolicy.getLocalConditionExpression();						
						if(localFilter != null)
						{
							if (filterExpression != null)
						    {
                              try{
						filterExpression = (ITupleExpression)ExpressionToolKit.buildAndExpression(filterExpression,localFilter);
					}
					catch(ConditionException e){
						throw new DSException(2058, e);
					}
						    }
							  else
							filterExpression = (ITupleExpression)localFilter;
				          }
					}
				} catch (Exception ex) {
					if(log.isDebugEnabled())
					  log.debug("Parser where portion string error! : "+policy);
					// If parsing or pushing down the policy fails, the raw policy string is ANDed
					// onto the SQL condition unchanged and no error is thrown.
					if(!StringTools.isEmptyStringWithTrim(source.getPolicy()))
					   if(!StringTools.isEmptyStringWithTrim(conditionSQL))
						 conditionSQL = "( "+conditionSQL+" ) AND ("+source.getPolicy()+" )";
					   else
						 conditionSQL = source.getPolicy();
				}
              }
		}

		// Only non-blank condition text goes through solveSQL. solveSQL takes the attribute
		// container, so the container must already exist.
		if(!StringTools.isEmptyStringWithTrim(conditionSQL))
		{
			conditionSQL = QueryTransform.solveSQL(source,
					attributeContainer, conditionSQL);
		}
		if (log.isDebugEnabled() && filterExpression != null) {
			log.debug("Filter exp: " + filterExpression.toString());
		}
		return conditionSQL;
	}

	// True when the query is a plain SQL query whose conditions can be pushed down to the database.
	private boolean checkQueryType(DataSourceQuery source, boolean isrecord)
			throws DSException {
		if(isrecord)
		return !isObjectDriverQuery(source) && !isUserDefinedSQLQuery(source)
				&& !isProcedureQuery(source) && !isUnionQuery(source)
				&& !isFileQuery(source) && !isUserDataSourceQuery(source)
				&& !isSQLStmtCreatorEnabled(source);
		else
			return !isObjectDriverQuery(source) && !isUserDefinedSQLQuery(source)
			&& !isProcedureQuery(source) && !isUnionQuery(source)
			&& !isFileQuery(source) && !isUserDataSourceQuery(source)
			&& !isSQLStmtCreatorEnabled(source);
		}

	/**
	 * Only JetUQuery queriables carry the SQL statement creator flag; any other queriable reports
	 * false.
	 */
	private boolean isSQLStmtCreatorEnabled(DataSourceQuery source)
			throws DSException {
		JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(
				source.getCatalog(), source.getDataSourceName(), source
						.getQueryName());
		if (queriable instanceof JetUQuery)
			return ((JetUQuery) queriable).enableSQLStmtCreator.get();
		
		return false;

	}

	private boolean isUserDataSourceQuery(DataSourceQuery source)
			throws DSException {
		JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(
				source.getCatalog(), source.getDataSourceName(), source
						.getQueryName());
		boolean result = false;
		result = result || queriable instanceof JetUUserDataSource;
		return result;
	}

	private boolean isFileQuery(DataSourceQuery source) throws DSException {
		JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(source
				.getCatalog(), source.getDataSourceName(), source.getQueryName());
		return queriable instanceof JetUFileQuery;
	}

	/**
	 * A JetUQuery counts as a union query when its PSQL query holds any union entries.
	 */
	private boolean isUnionQuery(DataSourceQuery source) throws DSException {
		JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(
				source.getCatalog(), source.getDataSourceName(), source
						.getQueryName());
		if (queriable instanceof JetUQuery) {
			JetUQuery query = (JetUQuery) queriable;
			return query.getPsqlQuery().getUnionVector().size() != 0;
		}
		return false;
	}

	private boolean isProcedureQuery(DataSourceQuery source)
			throws DSException {
		JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(source
				.getCatalog(), source.getDataSourceName(), source.getQueryName());
		return queriable instanceof JetUProcedure;
	}

	/**
	 * Builds a first container from the requested mapping names: database fields, one mapping per
	 * parameter, formula mappings, and the query's where formula. buildAttributeContainer uses it
	 * only to learn the output function names, then builds the final container.
	 */
	private AttributeContainer buildContainer(DataSourceQuery source)
			throws DSException {
		String  mappingNames[] = source.getMappingNames();
		JetUUniverse ddmodel = source.getCatalog();
		String dbName = source.getDataSourceName();
		JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(source
				.getCatalog(), source.getDataSourceName(), source.getQueryName());
		Hashtable relationModelTable = new Hashtable();

		AttributeContainer container = new AttributeContainer();

		DSDataField field = null;
		JetUResourceEntity entity = null;

		int len = mappingNames.length;

		for (int i = 0; i < len; i++) {
			entity = ddmodel.getResourceByName(dbName, null, mappingNames[i]);
			// Compound-column query fields are looked up again, this time scoped to the query
			// name.
			if (entity instanceof JetUCompColQueryField) {
				entity = ddmodel
						.getResourceByName(dbName, source.getQueryName(),
								mappingNames[i]);
			}

			field = QueryTransform.createRdbDataField(entity,
					relationModelTable);
			// Entities for which no data field is created are skipped; formula entities are added
			// by the later loop.
			if (field != null)
				container.add(field);
		}
		ParameterValueList parameterValueList = source.getParameterValues();

		ParamDesc[] descs = parameterValueList.getParameterDescriptions();

		for (ParamDesc desc : descs) {
			container.add(QueryTransform.createParameterMapping(ddmodel, dbName,
					queriable, desc));
		}

		for (String mappingName : mappingNames) {
			entity = ddmodel.getResourceByName(dbName, null, mappingName);
			if (entity instanceof JetUFormula) {
                FormulaMapping m = QueryTransform.createFormulaMapping((JetUFormula) entity);
                if(log.isDebugEnabled())
				m.dump();
				container.add(m);
			}
		}

		container.setDisplayMappingNames(mappingNames);


		// A query's where formula is stored both as its formula mapping and as the condition
		// whereFormula equals the constant "true".
		if (queriable instanceof JetUQuery) {
			FormulaMapping wherefield = QueryTransform
			.createFormulaMapping(((JetUQuery) queriable)
					.getWhereFormula());
			if (wherefield != null) {
				try {
					FormulaImpl leftPart = new FormulaImpl(wherefield
							.getAliasName());
					IConstant rightPart = new ConstantImpl("");
					rightPart.setValue("true");

					container.setWhereFormulaExpression(new BinaryConditionExpressionImpl(
							new EqualsImpl(), leftPart, rightPart));
					container.setWhereFormula(wherefield);
				} catch (ConditionException ce) {
					assert (false) : "Build where formula expression error!";
				}
			}
		}
		return container;
	}

	/**
	 * Returns null for a blank where portion, otherwise the portion after solveSQL.
	 */
	private String wherePortionSql(DataSourceQuery source) throws DSException {
		String originalSQL = source.getWherePortion();
		String setSQL;

		if (StringTools.isEmptyStringWithTrim(originalSQL))
			setSQL = null;
		else
			setSQL = QueryTransform.solveSQL(source, attributeContainer,
					originalSQL);
		return setSQL;
	}

	/**
	 * Alias names of every database field, in container order, passed to
	 * UQueryEngine.createEngine.
	 */
	private Vector dbFieldAliases(AttributeContainer container)
			throws DSException {
		JDSDataField[] dbFields = container.getAllDBFields();
		Vector result = new Vector();

		for (JDSDataField dbField : dbFields) {
			result.add(dbField.getAliasName());
		}
		return result;
	}

	/**
	 * Parameter names in upper case, matching the keys that setParameters uses when it passes
	 * values to the engine.
	 */
	private Vector parameterNames(DataSourceQuery source) throws DSException {
		ParameterValueList vp = source.getParameterValues();
		Vector result = new Vector();
		int len = vp.size();

		for (int i = 0; i < len; i++) {
			result.add(vp.getParameterDescriptions()[i].getName().toUpperCase());
		}
		return result;

	}

	/**
	 * Sets the security context and asks the engine for its result set, flagging the fetch message
	 * before and after the call. It returns null when an SQLException follows a cancel. Other
	 * failures mark the engine in error and become DSException 2139, 11413 or 2136, depending on
	 * the cause.
	 */
	private ResultSet fetchResultSet(DataSourceQuery source)
			throws DSException {
		ResultSet rs = null;
		if (engine == null) {
			// Reached when closeResource has already cleared the engine.
			throw new UnsupportedOperationException();
		} else {
			try {
				log.debug("###SQLStatement: "+fetchMessage.getSqlStatement());
				long timeBeforeGetRs = 0;
				if (log.isDebugEnabled()) {
					timeBeforeGetRs = System.currentTimeMillis();
				}
				fetchMessage.setBeginGetResultSet(true);
				engine.setSecurityContext(source.getSecurityContext ());
				rs = engine.getResultSet();
				fetchMessage.setHasGottenResultSet(true);
				if (log.isDebugEnabled()) {
					log.debug("get ResultSet from QueryEngine: "
							+ (System.currentTimeMillis() - timeBeforeGetRs)
							+ " (ms)");
				}

			} catch (SQLException sqlEx) {
					if(!canceled)
					{
					  isError = true;
					  throw new DSException(2139, new Object[] { sqlEx.getMessage() }, sqlEx);
					}
					else
					log.debug("The statement was canceled.");
			} catch (ClassNotFoundException classNotFoundEx) {
				isError = true;
				throw new DSException(11413, new Object[] { classNotFoundEx
						.getMessage() }, classNotFoundEx);
			}
                catch (Exception ex)
                {
                  isError = true;
                  throw new DSException(2136, new Object[] { ex.getMessage() }, ex);
                }
		}
		return rs;

	}

	/**
	 * Creates and starts the engine in this order: create it with field aliases and parameter
	 * names; set report user, driver config and where portion; initialize; set parameter values;
	 * add the pushed-down where string; start; then apply the ORDER BY and record the SQL text.
	 * additionalWhere and sortOrder must be computed before this runs, as init does.
	 */
	private UQueryEngine createQueryEngine(DataSourceQuery source)
			throws DSException, CannotFindEntity, CannotFindFrmlRefFld,
			FormulaHasGrammarError, CannotUseGlobalVarInFrmlWhere,
			FormulaRingException, ParseFormulaFailedException,
			QueryWhereFormulaGrammarError, FldNotFoundInQuery,
			CannotFindQuery, SubLinkError {


		JetUUniverse ddmodel = source.getCatalog();
		Vector names = parameterNames(source);
		UQueryEngine myEngine = UQueryEngine.createEngine(ddmodel,
				source.getDataSourceName(), source.getQueryName(),
				dbFieldAliases(attributeContainer), names, null, false);
		String portSql = wherePortionSql(source);
		// The report user name is set only when it is non-blank.
		if(!StringTools.isEmptyStringWithTrim(source.getSpecialFields().getUserName().get()))
			myEngine.setRptUserName(source.getSpecialFields().getUserName().get());
		myEngine.setJdbcDriversConfig(source.getOption().getjdbcDriversConfig());
		myEngine.setWherePortionString(portSql);
		try{

			// In both initialize and start, an SQLException maps to 2139 and any other failure to
			// 2136, and the engine is marked in error.
			myEngine.initialize();
		}
		catch(SQLException e)
		{
			isError = true;
			throw new DSException(2139, new Object[] { e.getMessage() }, e );
		}
		catch (Exception e)
		{
		  isError = true;
		  throw new DSException(2136, new Object[] { e.getMessage() }, e );
	    }


		setParameters(myEngine, source);
		if (!StringTools.isEmptyStringWithTrim(additionalWhere))
			myEngine.setAddtionWhereString(additionalWhere);
		try{
	        myEngine.start();
        }
	    catch(SQLException se)
	    {
	      isError = true;
	      throw new DSException(2139, new Object[] { se.getMessage() }, se);
	    }
        catch (Exception e)
	    {
	      isError = true;
	      throw new DSException(2136, new Object[] { e.getMessage() }, e);
		}

		// An empty name vector means no pushed-down order, so setOrderBy is not called. sortOrder
		// is null for non-JDBC connections.
		if (sortOrder != null) {
			if (sortOrder[0].size() != 0)
				myEngine.setOrderBy(sortOrder[0], sortOrder[1]);

		}

		// The recorded SQL statement is what fetchResultSet later logs.
		fetchMessage.setSqlStatement(myEngine.getSqlStatement());
		return myEngine;
	}



	/**
	 * Passes each parameter value under its upper-cased name. An invalid value stops the loop and
	 * is wrapped as DSException 2137.
	 */
	private void setParameters(UQueryEngine engine, DataSourceQuery source)
			throws DSException {
		ParameterValueList parameterValues = source.getParameterValues();
		ParamDesc[] paramDescs = parameterValues.getParameterDescriptions();
		try {
			for (int i = 0, len = paramDescs.length; i < len; i++) {
				engine
						.setParameterValue(paramDescs[i].getName()
								.toUpperCase(), parameterValues
								.getValue(paramDescs[i]));
			}
		} catch (InvalidParameterException ex) {
			throw new DSException(2137, ex);
		}
	}

	/**
	 * Closes the relation data first, then releases the engine; both steps do nothing when their
	 * target is already gone.
	 */
	public void close() throws DSException {
		if(relationData != null)
			relationData.close();
		closeResource();
	}

	public int type() {
		return 524288;
	}

	/**
	 * Fetches rows into relationData when openRelationData left that to it. When closed is true,
	 * no fetch happens.
	 */
	public void execute() throws DSException {

        log.indent(className);

        if (closed) {
        } else {
			try {
				try {
					// If the fetch fails, a stream relation is marked finished before the error is
					// rethrown as DSException 2136.
					rs = fetchResultSet(dataSourceQuery);
				} catch (Exception ex) {
					if (relationData instanceof ResultSetStreamRelationData) {
						((ResultSetStreamRelationData) relationData)
								.appendFinished();
					}
					throw new DSException(2136, new Object[]{ex.getMessage()}, ex);
				}
				// a canceled statement leaves no result set to fetch
				if (rs != null || !canceled) {
					fetchMessage.setFetchDate(System.currentTimeMillis());
					fetchMessage.setFetchTime(System.currentTimeMillis());
					

				// The push-down flags for duration and row limits are read from the procedure or
				// query and handed to the relation before it receives rows.
				boolean isPushDowanDuration =false;
				boolean isPushDowanMaxRows = false;
				if(engine instanceof UProcedureEngine)
				{
					DbProcedure procedure = ((UProcedureEngine)engine).getDbProcedure();
					isPushDowanDuration = procedure.isPushDowanDuration();
					isPushDowanMaxRows = procedure.isPushDowanMaxRows();
				}
				else
				{
					DbQuery query = engine.getDBQuery();
					if(query!= null){
					isPushDowanDuration = query.isPushDowanDuration();
					isPushDowanMaxRows = query.isPushDowanMaxRows();
					}
				}
				// Pool relations load every row, and then the engine is released at once.
				if(relationData instanceof Relation4ResultSetPool){
					((Relation4ResultSetPool)relationData).setPushDownDuration(isPushDowanDuration);
					((Relation4ResultSetPool)relationData).setPushDownMaxRows(isPushDowanMaxRows);
					((Relation4ResultSetPool)relationData).fetchData(rs);
					closeResource();
				}
				else if(relationData instanceof ResultSetStreamRelationData){
					((ResultSetStreamRelationData)relationData).setPushDownDuration(isPushDowanDuration);
					((ResultSetStreamRelationData)relationData).setPushDownMaxRows(isPushDowanMaxRows);

					// Stream relations keep the result set for later reading, so the engine is not
					// released here.
					try {
						((ResultSetStreamRelationData) relationData).setResultset(rs);
					} catch (DSException e) {
						if (relationData instanceof ResultSetStreamRelationData) {
							((ResultSetStreamRelationData) relationData)
									.appendFinished();
						}
						throw new DSException(2136, new Object[]{ e.getMessage() }, e);
					}
				}
			}
			}
			catch(DSException ds)
	        {
			  // Errors after a cancel are only logged.
			  if(!canceled){
				isError = true;
				throw ds;
			  }
			  else
				  log.debug("The statement was canceled.");
	        } finally
	        {
				// A pool relation is always marked finished, whether the fetch succeeded, failed
				// or was cancelled.
				if (relationData instanceof Relation4ResultSetPool)
				{
					((Relation4ResultSetPool)relationData).appendFinished();
				}
				log.deIndent(className);
	        }

		}

	}

	/**
	 * Validates the filter against the container's attributes; a null filter is accepted without a
	 * check.
	 */
	private void checkExpression(IExpression filterExp) throws DSException {
		if (filterExp != null) {
			new ExpressionInit(attributeContainer).check(filterExp);
		}
	}

	/**
	 * Builds the final container in two passes. The first container, from buildContainer, yields
	 * the output function names. FormulaEnvTools then resolves the database fields and formulas
	 * these need, and the final container is built from the requested names plus those extras. It
	 * also records whether the query uses the object driver or a user-defined SQL statement.
	 */
	private AttributeContainer buildAttributeContainer(DataSourceQuery
			source)
			throws DSException {
		AttributeContainer myContainer;

		myContainer = buildContainer(source);
		JetUUniverse ddmodel = source.getCatalog();
		String dbName = source.getDataSourceName();

		String[] mappingNames = source.getMappingNames();
		String[] specialMappingNames = myContainer.getOutputFunctionMappingNames();

		FormulaEnvTools formulaEnvTools = null;

		formulaEnvTools = new FormulaEnvTools(specialMappingNames,
					new FormulaFetcher4Universe(ddmodel, dbName));

		String[] allDBFieldMappingNames = formulaEnvTools.getAllNeedDbFieldMappingNames();

		String[] allFormulaName = formulaEnvTools
				.getAllNeedFormulaMappingNames();
		// The merged list keeps the requested names first and appends each needed name not already
		// present, compared without case. For example, requested [A, F] and needed fields [a, B]
		// give [A, F, B].
		List nameList = new ArrayList();
		for (String mappingName : mappingNames) {
			nameList.add(mappingName);
		}
		for (String allDBFieldMappingName : allDBFieldMappingNames) {
			boolean flag = false;
			for (int i = 0; i < nameList.size(); i++) {
				if (allDBFieldMappingName.equalsIgnoreCase((String) nameList.get(i))) {
					flag = true;
					break;
				}
			}
			if (!flag)
				nameList.add(allDBFieldMappingName);
		}

		for (String aAllFormulaName : allFormulaName) {
			boolean flag = false;
			for (int i = 0; i < nameList.size(); i++) {
				if (aAllFormulaName.equalsIgnoreCase((String) nameList
						.get(i))) {
					flag = true;
					break;
				}
			}
			if (!flag)
				nameList.add(aAllFormulaName);
		}

		myContainer = buildContainerFromNames(source, (String[]) nameList
				.toArray(SFT.ZERO_STRING_ARRAY));

		// Display names are reset to the requested names only, so names added for dependencies are
		// not among them.
		myContainer.setDisplayMappingNames(source.getMappingNames());

        if(isObjectDriverQuery(source)){
        	myContainer.setIsOOJDBC(true);
        }else
    	   myContainer.setIsOOJDBC(false);

        if(isUserDefinedSQLQuery(source)){
        	// User-defined SQL queries also take the connection's qualified-name pattern.
        	myContainer.setQlfOpt(ddmodel.getDatabase(dbName).getConnection().getQualifiedNamePattern());
    		myContainer.setUserDefineSQLStatement(true);
        }else
	       myContainer.setUserDefineSQLStatement(false);

		return myContainer;
	}

	private boolean isUserDefinedSQLQuery(DataSourceQuery source) throws DSException {
		JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(source.getCatalog(),
				source.getDataSourceName(), source.getQueryName());
		if(queriable instanceof JetUQuery)
		   return !StringTools.isEmptyStringWithTrim(((JetUQuery)queriable).getPsqlQuery().getUserDefinedQueryStmt ());

		return false;
	}

	private boolean isObjectDriverQuery(DataSourceQuery source)
		throws DSException {
		JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(source.getCatalog(),
				      source.getDataSourceName(), source.getQueryName());
		JetUConnection connection= queriable.getDatabase().getConnection();
		// Only JDBC connections are checked, by comparing the driver class name with a fixed
		// object-driver class name, ignoring case.
		if(connection instanceof JetUJDBCConnection)
			return ((JetUJDBCConnection)connection).getJdbcDriver().equalsIgnoreCase("com.mirevo.jdbc.obj.ObjectDriver");

		return false;
	}

	/**
	 * Builds a container from the given names and everything the data-source filters depend on, in
	 * this order: data fields for the names, fields the filters reference directly, database
	 * fields needed by formulas the filters use, parameter mappings, formula mappings for the
	 * names, formulas the filters need, the where formula, and finally every relation model
	 * collected while fields were created.
	 */
	private AttributeContainer buildContainerFromNames(DataSourceQuery source, String[] names)
		throws DSException
	{
		String mappingNames[] = source.getMappingNames();
		JetUUniverse ddmodel = source.getCatalog();
		String dbName = source.getDataSourceName();
		// Filled by createRdbDataField as fields are created, and registered on the container at
		// the end.
		Hashtable relationModelTable = new Hashtable();

		AttributeContainer container = new AttributeContainer();

		DSDataField field = null;
		JetUResourceEntity entity = null;
		JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(source.getCatalog(),
				      source.getDataSourceName(), source.getQueryName());
		IExpression  filters = source.getFilters ();

		String needFields[] = null;
		FormulaEnvTools formulaEnvTools = null;

		int len = names.length;

		for (int i = 0; i < len; i++) {
			entity = ddmodel.getResourceByName(dbName, null, names[i]);
			if (entity instanceof JetUCompColQueryField) {
				entity = ddmodel
						.getResourceByName(dbName, source.getQueryName(), names[i]);
			}
			field = QueryTransform.createRdbDataField(entity, relationModelTable);
			if (field != null)
				container.add(field);
		}

		if ( filters != null) {
			String[] fieldNames=ExpressionToolKit.getDependentRefNames(filters);
			if(fieldNames!=null)
			{
				for(int i=0,length=fieldNames.length;i<length;i++)
				{
					// Existing aliases are skipped, so a field named both in the names and in the
					// filters is added once.
					if(container.getElementByAliasName(fieldNames[i])==null)
					{
						field = QueryTransform.createRdbDataField(ddmodel.getResourceByName(dbName, null, fieldNames[i]), relationModelTable);
						if (field != null)
							container.add(field);

					}
				}
			}


			// formulaEnvTools is set only inside this block, and the later block that reads it
			// runs under the same filters != null test.
			needFields = ExpressionToolKit.getDependentForNames(filters);
			formulaEnvTools = new FormulaEnvTools(needFields, new FormulaFetcher4Universe(ddmodel, dbName));

			String[] dbFieldNeeds = formulaEnvTools.getAllNeedDbFieldMappingNames();
			if(dbFieldNeeds!=null)
			{
				for(int i=0,length=dbFieldNeeds.length;i<length;i++)
				{
					if(container.getElementByAliasName(dbFieldNeeds[i])==null)
					{
						field = QueryTransform.createRdbDataField(ddmodel.getResourceByName(dbName, null, dbFieldNeeds[i]), relationModelTable);
						if (field != null)
							container.add(field);
					}
				}
			}

		}

		{
			ParameterValueList parameterValueList = source
				.getParameterValues();

			// A null or empty parameter list adds no mappings.
			if (parameterValueList != null && parameterValueList.size() > 0) {
				ParamDesc[] descs = parameterValueList
					.getParameterDescriptions();
				for (ParamDesc eachDesc : descs) {
					container.add(QueryTransform.createParameterMapping(ddmodel, dbName, queriable, eachDesc));
				}
			}
		}


		{
			for (int i = 0; i < names.length; i++) {
				entity = ddmodel.getResourceByName(dbName, null, names[i]);
				if (entity instanceof JetUFormula) {
					FormulaMapping mapping = QueryTransform
							.createFormulaMapping((JetUFormula) entity);
					mapping.dump();
					container.add(mapping);
				}
			}
		}

		if (filters != null) {
			if (needFields != null) {
				for (int i = 0, ln = needFields.length; i < ln; i++) {
					// Only missing aliases are added, and only when the catalog entity is a
					// formula.
					if (container.getElementByAliasName(needFields[i]) == null) {
						entity = ddmodel.getResourceByName(dbName, null, needFields[i]);
						if ((entity instanceof JetUFormula)
							&& container.getElementByAliasName(needFields[i]) == null) {
							FormulaMapping mapping = QueryTransform.createFormulaMapping((JetUFormula) entity);
							if (log.isDebugEnabled()) {
								mapping.dump();
							}
							container.add(mapping);
						}
					}
				}
			}

			// Nested formulas needed by the filter formulas are added by the same rule.
			String[] formulas = formulaEnvTools.getAllNeedFormulaMappingNames();
			if (formulas != null) {
				for (int i = 0, ln = formulas.length; i < ln; i++) {
					if (container.getElementByAliasName(formulas[i]) == null) {
						entity = ddmodel.getResourceByName(dbName, null, formulas[i]);
						if ((entity instanceof JetUFormula) && container.getElementByAliasName(formulas[i]) == null) {
							FormulaMapping mapping = QueryTransform.createFormulaMapping((JetUFormula) entity);
							if (log.isDebugEnabled()) {
								mapping.dump();
							}
							container.add(mapping);
						}
					}
				}
			} 
		}
		if (queriable instanceof JetUQuery) {
			FormulaMapping wherefield = QueryTransform
					.createFormulaMapping(((JetUQuery) queriable)
							.getWhereFormula());
			if (wherefield != null) {
				try {
					FormulaImpl leftPart = new FormulaImpl(wherefield
							.getAliasName());
					IConstant rightPart = new ConstantImpl("");
					rightPart.setValue("true");

					container
							.setWhereFormulaExpression(new BinaryConditionExpressionImpl(
									new EqualsImpl(), leftPart, rightPart));
					container.setWhereFormula(wherefield);
				} catch (ConditionException ce) {
					assert (false) : "Build where formula expression error!";
				}
			}
		}

		{
			// Relation models are registered under the keys that createRdbDataField used;
			// Hashtable enumeration order is unspecified.
			Enumeration aliasNames = relationModelTable.keys();
			while (aliasNames.hasMoreElements()) {
				String name = (String) aliasNames.nextElement();
				container.addRelationModelFromParse(name,
						(RdbRelationModel) relationModelTable.get(name));
			}

		}
		container.setDisplayMappingNames(mappingNames);
		return container;
	}

	/**
	 * Assigns result-set column indexes to the container's attributes according to the engine
	 * kind. UDS engines mark the container as user-defined SQL and reset database field indexes to
	 * -1. File, procedure and user-defined SQL cases leave indexes untouched.
	 */
	private void setFieldIndexes(UQueryEngine engine,
			AttributeContainer container) throws DSException {

		if (engine instanceof UUDSEngine) {
			container.setUserDefineSQLStatement(true);
			JDSDataField[] fields = container.getAllDBFields();
			for (int i = 0; i < fields.length; i++) {
				if (fields[i] instanceof RdbDataField) {
					((RdbDataField) fields[i]).setFieldIndex(-1);
				}
			}
		} else if (engine instanceof UFileQueryEngine) {
		} else if (engine instanceof UProcedureEngine) {

		} else if (container.isUserDefineSQLStatement()) {
		} else {
			// Column descriptors from position 1 onward are matched by name, and each match gets
			// the next index starting at 1; unmatched columns use no index. For example,
			// descriptors [d0, A, X, C] with X unknown give A index 1 and C index 2.
			JRColDesc[] colDescs = engine.getColDescs();
			int colNum = 0;
			int enginelen = colDescs.length;
			for(int j=1;j<enginelen;j++){
			   JAttribute attr = container.getElementByAliasName(colDescs[j].getColName());
			   if (attr instanceof DSDataField) {
			   	  DSDataField field =(DSDataField)attr;
		          colNum++;
		          field.setFieldIndex(colNum);

		       } else if (attr instanceof JFieldMapping) {

		      	  JFieldMapping fModel = (JFieldMapping)attr;
		    	  colNum++;
		    	  fModel.setFieldIndex(colNum);
	      	   }

			}

		}
	}


	/**
	 * Clears and ends the engine once, then drops the reference. An SQLException from end() is
	 * only logged at debug level, and later calls do nothing.
	 */
	public void closeResource() throws DSException {
		if(engine !=null){
			if(!released){
				released=true;
				engine.clearMem();
				try {
					engine.end();
				} catch (SQLException e) {
					if(log.isDebugEnabled())
					  log.debug("Close ResultSet Error ! " + e.getMessage());
				}
			}
			engine = null;
		}
	}

	/**
	 * Maps result-set columns to mapping names for a user data source. Each column name is looked
	 * up among the UDS fields, ignoring case, to get a resource name. When the resource container
	 * knows that name, its current mapping name is taken. Returns null without a result set, the
	 * cached array when it is non-empty, and an empty array for other queriables.
	 */
	public String[] getUDSMappingNames() throws DSException {
		if(rs == null ){
			return null;
		}
		if (!StringTools.isEmptyStringArray(udsMappingNames))
			return udsMappingNames;

		try {
			List mappings = new ArrayList();
			JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(dataSourceQuery);
			if (queriable instanceof JetUUserDataSource) {
				List columns = ((JetUUserDataSource) queriable).getColumns();
				ResultSetMetaData metaData = rs.getMetaData();
				int fieldCount = metaData.getColumnCount();
				for (int i = 0; i < fieldCount; i++) {
					// JDBC column numbers start at 1, hence i + 1.
					String columnName = metaData.getColumnName(i + 1);
					String mappingNamePrefix = findUDSResourceName(columnName, columns);
					if (!StringTools.isEmptyStringWithTrim(mappingNamePrefix)
							&& resourceContainer.containsIgnoreCase(mappingNamePrefix)) {
						// getCurrentMappingName is read right after containsIgnoreCase succeeds,
						// so the two calls are used as a pair.
						mappings.add(resourceContainer.getCurrentMappingName());
					}
				}
				return (String[]) mappings.toArray(SFT.ZERO_STRING_ARRAY);
			}
			return SFT.ZERO_STRING_ARRAY;
		}catch (SQLException e){
			// Metadata failures become DSException 2086.
			throw new DSException(2086, e);
		}
	}

	/**
	 * Returns the resource name of the first UDS field whose column name matches, ignoring case,
	 * or an empty string, which the caller treats as no match.
	 */
	private String findUDSResourceName(String columnName, List columns){
		for (int loop = 0; loop < columns.size(); loop ++){
			if (columnName.equalsIgnoreCase(((JetUUDSField)columns.get(loop)).colName.get())){
				return ((JetUUDSField)columns.get(loop)).getResourceName();
			}
		}
		return "";
	}

	/**
	 * Stores the event, cancels the relation data, then cancels the database statement. The
	 * statement's result is stored in canceled, which makes later open and fetch failures quiet.
	 */
	public void cancel(CancelEvent event) throws DSException {
		cancelEvent = event;
		if(cancelListener !=null){
		// The cancel goes through the registered listener while holding its monitor. Without a
		// listener, the relation data is cancelled directly according to its type.
		synchronized(cancelListener){
			try{
			  cancelListener.cancel(event);
			}
			catch(DSException e){
				if(log.isDebugEnabled())
				  log.debug("Cancel relation data error occurs!");
				throw e;
			}
		}
		}
		else{
		if(relationData instanceof Relation4ResultSetPool){
			((Relation4ResultSetPool)relationData).cancel(event);
		}
		if(relationData instanceof ResultSetStreamRelationData){
			((ResultSetStreamRelationData)relationData).cancel(event);
		}
		}

		// A procedure cancel takes no event, while a query cancel does. With no engine or no
		// DbQuery, canceled keeps its previous value.
		if(engine instanceof UProcedureEngine)
		{
			DbProcedure procedure = ((UProcedureEngine)engine).getDbProcedure();
			canceled = procedure.cancel();
		}
		else if(engine != null)
		{
			DbQuery query = engine.getDBQuery();
			if(query!= null){
				canceled = query.cancel(event);
			}
		}
	}

}
