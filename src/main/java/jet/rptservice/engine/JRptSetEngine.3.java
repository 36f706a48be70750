package jet.rptservice.engine;
import com.mirevo.util.JRLog;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Locale;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataBlock;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JCubeQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.ie.VersionException;
import jet.reportset.JetRptDataSet;
import jet.rptengine.EngineListener;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.listener.DataSetListener;
import jet.rptservice.pub.DynamicQueryInfo;
import jet.rptservice.pub.RSDInfo;
import jet.rptservice.util.DataTools;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.JetUQueriable;
import jet.universe.JetUUniverse;
import jet.universe.dsdriver.UDSDriverFormatException;
import jet.universe.resultfile.CachedQueryResult;

/**
 * Report set engine that prepares the raw data and cube queries of each data set on the data
 * engine. Errors go through catchError, which decides whether they are rethrown or swallowed.
 */
public class JRptSetEngine implements EngineListener  {
	protected ReportSetCenter rptSetCenter = null;
	private String paramDesc = null;
	private Locale locale;		
	private boolean sysUsername = false;
	private RSDInfo rsdInfo = null;
	protected JetUUniverse universe;
	private String appendValue = null;
	private String dynamicStyle = null;
	protected JDataEngine dataEngine = null;
	private boolean errorCaught = false;

    /**
     * Prepares the queries of one data set, or returns quietly when there is nothing to run or
     * nothing to refresh. When catchError accepts an error, the method returns early and the
     * refresh flags stay set.
     */
    public void runDataSet (String dataSetName, boolean refreshData) throws JRScheduleException {
        JRLog.trace(6, "JRptSetEngine.runDataSet()..., rptSetEngine: " + this +
				"dataSetName: " +  dataSetName + " refreshData: " + refreshData + " rptSetEngine: " + this);
		
    	DataSetCenter dataSetCenter = rptSetCenter.getDataSetCenter(dataSetName);
		if	(dataSetCenter == null)	{
			JRLog.trace(6, "data set center is null, dataSetName: " + dataSetName);
			return;
		}
		
		// A data set whose mapping list source is 3 is never run here.
		if (dataSetCenter.getDataSet().getMappingListSrc() == 3)	{
			JRLog.trace(6, "data set is hds, can't run data set, dataSetName: " + dataSetName);
			return;
		}

		if	(!dataSetCenter.hasDbFieldOrPass1Formula() && !dataSetCenter.hasConstantGlobalFormula())	{
			JRLog.trace(6, "run data set: no db fields and formula. ");
            JRLog.trace(6, "hasUsed():" + dataSetCenter.hasUsed());
            return;
		}
		
		// Raising every flag forces the query to be rebuilt and lets the needRefresh check below
		// pass.
		if (refreshData) {
			dataSetCenter.setNeedInitQuery(true); 			//for refreshData
			dataSetCenter.setNeedRefreshGeneralQuery(true);
			dataSetCenter.setNeedRefresh(true);
			dataSetCenter.setNeedInitCubeQuery(true);
			dataSetCenter.setNeedRefreshCube(true);			
		}

        if (!dataSetCenter.needRefresh() && !dataSetCenter.needRefreshCube()) {
			JRLog.trace(6, "run data set: it is not need to refresh data. ");
            JRLog.trace(6, "hasUsed():" + dataSetCenter.hasUsed());
            return;
		}
		
		// The queries must be initialized before the raw and cube queries are read from the center
		// below.
		try	{
            JRLog.trace(6, "init raw data query.");
            initRawDataQuery(dataSetCenter);
		} catch	(JRScheduleException e)	{
			if (!catchError(dataSetName, e))	{
				throw e;
			}
			else	{
				return;
			}
		}
        // Each query is only sent when its own refresh flag is set, so a cube-only refresh leaves
        // the raw query out.
        JRawDataQuery prq = dataSetCenter.needRefresh() == true? dataSetCenter.getRawDataQuery():null;
		
		JCubeQuery crq = dataSetCenter.needRefreshCube() == true? dataSetCenter.getCubeQuery() : null;
		
        JRLog.trace(6, "begin run raw data query..., rawDataQueryId: " +
				dataSetCenter.getRawDataId() + " query: " + prq);

		if (prq == null && crq == null)	{
            JRLog.trace(6, "raw data query and cube query are all null.");
		}
		else	{
            JRLog.trace(6, "begin run data set..., " + dataSetName);			
			long startTime = System.currentTimeMillis();
			JQuery[] arr = null;
			// The raw query always comes first in the array when both are present.
			if(crq==null)
			{
				arr = new JQuery[1];
				arr[0] = prq;
			}else if(prq==null)
			{
				arr = new JQuery[1];
				arr[0] = crq;
			}else
			{
				arr = new JQuery[2];
				arr[0] = prq;
				arr[1] = crq;
			}			

            JRLog.trace(6, "rptSetName: " +  rptSetCenter.getRptSetName());

			try	{
				String s = "";

				if(crq==null)
				{
					s =" raw query id: " + prq.getQueryId();
				}else if(prq==null)
				{
					s =" cube query id: " + crq.getQueryId();
				}else
				{
					s =" raw query id: " + prq.getQueryId() + " cube query id: " + crq.getQueryId();
				}				
                JRLog.trace(6, "run raw data query: " + s);

				for	(int i = 0; i < arr.length; i++)	{
                    JRLog.trace(5, "raw data id: " + arr[i].getQueryId());
					if	(arr[i] instanceof JRawDataQuery)	{
                        JRLog.trace(5, "mappingNames: " +
								Tools.toString(((JRawDataQuery)arr[i]).getMappingNames()));
					}
				}
				// A stop request is reported with the same code as a data source failure.
				dataEngine.prepareQuery(arr);
			} catch	(DSException e)	{
				JRScheduleException jreExc = new JRScheduleException(220002, e);
				if (!catchError(dataSetName, jreExc))	{
					throw jreExc;
				}
				else	{
					return;
				}
			} catch	(JRStopEngineException e)	{
				JRScheduleException jreExc = new JRScheduleException(220002, e);
				if (!catchError(dataSetName, jreExc))	{
					throw jreExc;
				}
				else	{
					return;
				}
			}

			// The listener must be a DataSetListener, or the cast throws ClassCastException.
			Object dt = dataSetCenter.getRawDataListener();
			DataSetListener drawlist = (DataSetListener)dt;
			drawlist.disable();				
			if (drawlist.getError() != null)	{
				JRScheduleException e = 
					new JRScheduleException(220002, drawlist.getError());
			}

            long endTime = System.currentTimeMillis();

            JRLog.trace(6, "prepare raw data query of data set " + dataSetName);

            JRLog.trace(6, "SCHEDULE_PRDQ, [ELAPSED]: " + (endTime-startTime));
		}

		// This runs even when both queries were null. Only the raw flag is cleared here.
		dataSetCenter.setNeedRefresh(false);
		dataSetCenter.setHasUsed(true);

		JRLog.trace(6, "End of JRptSetEngine.runDataSet()...");
    }

    /**
     * Returns true when the general query was prepared or needed no refresh. Returns false when
     * the center is missing, the set has no db field or pass-1 formula, the query is null, or an
     * error was absorbed by catchError.
     */
    private boolean runGeneralRawDataQuery (String dataSetName) throws JRScheduleException {
        JRLog.trace(6, "JRptSetEngine.runGeneralRawDataQuery()..., rptSetEngine: " + this + "dataSetName: " + dataSetName);
		
    	DataSetCenter dataSetCenter = rptSetCenter.getDataSetCenter(dataSetName);
		if	(dataSetCenter == null)	{
			JRLog.error(2, "data set center is null, dataSetName: " + dataSetName);
			return false;
		}
		
 		try	{
            JRLog.trace(6, "init raw data query.");
            // Unlike runDataSet, initialization happens before the field check, so a set with no
            // fields is still initialized.
            initRawDataQuery(dataSetCenter);
		} catch	(JRScheduleException e)	{
			if (!catchError(dataSetName, e))	{
				throw e;
			}
			else	{
				return false;
			}
		}

		if	(!dataSetCenter.hasDbFieldOrPass1Formula())	{
			JRLog.error(2, "run general raw data query: no db fields and formula. ");
			return false;
		}

		if	(!dataSetCenter.needRefreshGeneralQuery())	{
	       	JRLog.trace(6, "it is not need to refresh general raw data query.");
            return true;
		}
		
        JRawDataQuery prq = dataSetCenter.getGeneralRawDataQuery();
		
        JRLog.trace(6, "begin run general raw data query..., rawDataQueryId: " +
				dataSetCenter.getGeneralRawDataId() + " query: " + prq);

		if (prq == null)	{			// it should not happened
            JRLog.error(2, "general raw data query is null.");
			return false;
		}

        JRLog.trace(6, "run general raw data query " + dataSetName + "...");			
		long startTime = System.currentTimeMillis();
		// The array is typed JRawDataQuery[], so only raw queries can be stored in it.
		JQuery[] arr = new JRawDataQuery[1];
		arr[0] = prq;
		
		try	{
			dataEngine.prepareQuery(arr);
		} catch	(DSException e)	{
			JRScheduleException jreExc = new JRScheduleException(220002, e);
			if (!catchError(dataSetName, jreExc))	{
				throw jreExc;
			}
			else	{
				return false;
			}
		} catch	(JRStopEngineException e)	{
			JRScheduleException jreExc = new JRScheduleException(220002, e);
			if (!catchError(dataSetName, jreExc))	{
				throw jreExc;
			}
			else	{
				return false;
			}
		}

        long endTime = System.currentTimeMillis();

        JRLog.trace(6, "prepare general raw data query of data set " + dataSetName);

        JRLog.trace(6, "SCHEDULE_PRDQ, [ELAPSED]: " + (endTime-startTime));

		dataSetCenter.setNeedRefreshGeneralQuery(false);

        JRLog.trace(6, "End of JRptSetEngine.runGeneralRawDataQuery().");
		
		return true;
    }

	/**
	 * Returns true only for a sub report set engine, which records the error per data set so the
	 * caller can return instead of throwing. Every other engine gets false and must rethrow.
	 */
	protected boolean catchError(String dataSetName, JRScheduleException e)	{
		if (this instanceof JSubRptSetEngine)	{
			((JSubRptSetEngine)this).setThrowedError(dataSetName, e);
			return true;
		}
		else	{
			return false;
		}
	}

	// for on demand, type 1 dynamic query, type 3 drildown of rsd, uds( must user-based security )
    public void resetRawDataQuery (String dataSetName, JRawDataQuery rq,
									Hashtable params) throws JRScheduleException {
        // Resets options, parameters and filters of rq from params. The data set must exist, and
        // params must hold "java_formula" and "is_fast_pass". Other keys may be absent;
        // Hashtable.get then yields null.
        JRLog.trace(6, "JRptSetEngine.resetRawDataQuery()..., dataSetName: " + dataSetName +
				"params: " + params);

		validateParameters(dataSetName, params);
		
		JavaFormula f = (JavaFormula)params.get("java_formula");
		Boolean isFastPass = (Boolean)params.get("is_fast_pass");
		JetRptFormula[] expr = (JetRptFormula[])params.get("rpt_formulas");
		String[] mappingNames = (String[])params.get("mapping_names");
		Hashtable paramValues = (Hashtable)params.get("parameters");
		IBooleanExpression expression = (IBooleanExpression)params.get("filter");

    	DataSetCenter dataSetCenter = rptSetCenter.getDataSetCenter(dataSetName);

		RawDataQueryOption option;		
		DynamicQueryInfo info;
		try	{
            JRLog.trace(6, "set java formula: " + f + " to raw data query, id: " +
					rq.getRawDataId());		
			rq.setJavaFormula(f);		
			
			rq.setParameterValues(add(dataSetName, paramValues));
			
			// A set with only constant global formulas just gets an option, with no data
			// description.
			if	 (!dataSetCenter.hasDbFieldOrPass1Formula() && 
				  dataSetCenter.hasConstantGlobalFormula())	{
				option = genRawDataQueryOption(dataSetCenter, isFastPass.booleanValue());
				rq.setOption(option);
            }else if	(dataSetCenter.hasDbFieldOrPass1Formula())	{
				JetRptDataSet jdataset = dataSetCenter.getDataSet();
				String dataSourceName = jdataset.getDataSourceName();
   				String queryName = jdataset.getQueryName();

				// In every dynamic branch below, rq must be a JDynamicQuery or the cast fails.
				if (isBursting() == true)	{
					DataBlock dataBlock = dataSetCenter.getDataBlock();
					try	{
						ResultSet rs = dataBlock.createResultSet();
						MappingNameBindInfo[] binds = DataTools.getMappingNameBindInfos(append(rs), rs);
						DataDescription dataDesc = DataDescription.create(rs, universe, dataSourceName, queryName, binds);
						((JDynamicQuery)rq).setDataDescription(dataDesc);
						option = genRawDataQueryOption(dataSetCenter, isFastPass.booleanValue());
						((JDynamicQuery)rq).setOption(option);
					} catch (DSException e)	{
						throw new JRScheduleException(220011, new String[] {dataSetName}, e);
					} catch (SQLException e)	{
						throw new JRScheduleException(220011, new String[] {dataSetName}, e);
					}
					JRLog.trace(6, "reset dynamic query(bursting), raw data query id: " + rq.getRawDataId());
				}
				else if (isRsd()	&&
						dataSetCenter.getRsdResultSet() != null)	{
					ResultSet rs = dataSetCenter.getRsdResultSet().getResultSet();
										
					String[][] bindInfo = dataSetCenter.getBindInfo();
					MappingNameBindInfo[] binds = null;
					// Without stored bind info, bindings are derived from all mapping fields of
					// the data set.
					if (bindInfo == null)	{
						binds = DataTools.getMappingNameBindInfos(rs,
										rptSetCenter.getAllMappingFields(dataSetCenter.getDataSetName()),
										universe, dataSourceName, queryName);
					}
					else	{
						binds = DataTools.getMappingNameBindInfos(bindInfo, rs);
					}
					DataDescription dataDesc = DataDescription.create(rs, universe, dataSourceName, queryName, binds);
					((JDynamicQuery)rq).setDataDescription(dataDesc);
					option = genRawDataQueryOption(dataSetCenter, isFastPass.booleanValue());
					((JDynamicQuery)rq).setOption(option);
					
                    JRLog.trace(6, "trace rsd query... resetQuery, rawDataId: " +
							rq.getRawDataId() + " rawDataQuery: " + rq + " resultSet: " + rs);

	        		JRLog.trace(6, "reset dynamic query(RSD), raw data query id: " + rq.getRawDataId());
				}
				else if	(getType() == 3)	{
					JRLog.trace(6, "goto detail engine, create dynamic query.");

					info = getUsedDynamicQueryInfo(dataSourceName);
					
					ResultSet rs = info.getResultSet();

					if	(rs == null)	{
						throw new JRScheduleException(220011, new String[] {dataSetName}, null);
					}

					try	{
						rs.beforeFirst();
					} catch (SQLException e)	{
						throw new JRScheduleException(220011, new String[] {dataSetName}, e);
					}
				}
				else	{
					String dataDriver = rptSetCenter.getDataDriver(dataSetName);
					// "CatalogQuery" counts as no driver, so the driver stored on the data set is
					// tried instead.
					if	(dataDriver == null ||
                            dataDriver.length() == 0 || dataDriver.equals("CatalogQuery"))
                    {		// data driver of report can't be "CatalogQuery"
                        JRLog.trace(6, "get data driver from center is null.");
						dataDriver = jdataset.dataDriver.get();
					}

					if	(dataDriver != null &&
						 dataDriver.length() > 0 &&
                         !dataDriver.equals("CatalogQuery"))	{
                        JRLog.trace(6, "data driver is not null.");

						String fileName = null;
						try {
							fileName = applyNLSorDynamicStyle(dataDriver);
						} catch (UDSDriverFormatException e) {
							throw new JRScheduleException(220053, new String[] {e.getMessage()}, e);
						}
						JRLog.trace(6, "reset raw data query based on cached query result set. url: " +
								dataDriver + " file: " + fileName);
						
						// The driver value is turned into a file name first, and the cached result
						// is loaded from that file.
						ResultSet rs = CachedQueryResult.loadResult(fileName);
						String[][] bindInfo = append(rs);
						MappingNameBindInfo[] binds = null;
						if (bindInfo == null)	{
							binds = DataTools.getMappingNameBindInfos(rs,
											rptSetCenter.getAllMappingFields(dataSetCenter.getDataSetName()),
											universe, dataSourceName, queryName);
						}
						else	{
							binds = DataTools.getMappingNameBindInfos(bindInfo, rs);
						}
						DataDescription dataDesc = DataDescription.create(rs, universe, dataSourceName, queryName, binds);
						((JDynamicQuery)rq).setDataDescription(dataDesc);
						option = genRawDataQueryOption(dataSetCenter, isFastPass.booleanValue());
						((JDynamicQuery)rq).setOption(option);
						JRLog.trace(6, "reset dynamic query(ResultSet), raw data query id: " + rq.getRawDataId());
					}
					else	{
						// Only mapping list sources 4 and 1 get an option here; any other source
						// keeps its current option.
						switch (jdataset.getMappingListSrc())	{
						case 4 :
							option = genRawDataQueryOption(dataSetCenter, isFastPass.booleanValue());
							rq.setOption(option);
                            JRLog.trace(6, "reset on demand query, raw data query id: " + rq.getRawDataId());
							break;
						case 1 :
							info = getUsedDynamicQueryInfo(dataSourceName);
							option = genRawDataQueryOption(dataSetCenter, isFastPass.booleanValue());
							if	(info == null || info.getQueryType() == -1)	{
                                JRLog.trace(6, "reset data source query, raw data query id: " + rq.getRawDataId());
								rq.setOption(option);
							}
							else	{
                                JetUQueriable uqueriable = universe.getQueriableByResourceName( dataSourceName, queryName );
								// For query types 4 and 5 on a queriable that does not allow
								// dynamic queries, fetch support info is not applied. The option
								// is still set.
								if	(((info.getQueryType() == 4) ||(info.getQueryType() == 5)) &&
                                     !allowsDynamicQuery(uqueriable))	{
                                    JRLog.trace(6, "dynamic query info with uds");
                                    JRLog.trace(6, "reset data source query, raw data query id: " + rq.getRawDataId());
								}
								else	{						
                                    JRLog.trace(6, "dynamic query info");							
                                    JRLog.trace(6, "reset dynamic query, raw data query id: " + rq.getRawDataId());
									option.setUseFetchSupportInfo(info.isFetchSupportInfo());
								}
								rq.setOption(option);
							}
							break;
						default :
							break;
						}
					}
				}
			}
			// The incoming filter is ANDed onto the existing filters in every branch, including
			// when the set has neither fields nor constant formulas.
			rq.setFilters(ReportTools.getAndExpression(rq.getFilters(), expression));			
		} catch	(VersionException e)	{
			throw new JRScheduleException(220024, e);
		} catch	(DSException e)	{
			throw new JRScheduleException(220024, e);
		} catch (SQLException e)	{
			throw new JRScheduleException(220024, e);
		} catch (ConditionException e)	{
			throw new JRScheduleException(220024, e);
		}

		JRLog.trace(6, "End of JRptSetEngine.resetRawDataQuery().");
    }
	
	/**
	 * Checks only that the keys exist. The values are not checked for null or type, so a wrong
	 * type fails later at the cast.
	 */
	private void validateParameters(String dataSetName, Hashtable params) throws JRScheduleException {
		if (getReportSetCenter().getDataSetCenter(dataSetName) == null) {
            throw new JRSInvalidParameterException(220022,
                    new String[] { dataSetName }, null);
        }
		if (!params.containsKey("java_formula")) {
            throw new JRSInvalidParameterException(220023);
        }
		if (!params.containsKey("is_fast_pass")) {
            throw new JRSInvalidParameterException(220023);
        }
	}
}
