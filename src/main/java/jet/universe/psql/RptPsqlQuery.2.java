package jet.universe.psql;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.log.JRLogger;
import jet.universe.JetUConnection;
import jet.universe.JetUField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUUniverse;
import jet.util.StringTools;

import toolkit.db.DbTools;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.QueryIntf;
import toolkit.db.sql.ColumnReference;
import toolkit.db.sql.CritNode;
import toolkit.db.sql.MappingName;
import toolkit.db.sql.SqlTools;

/** Encapsulates PSQL query wrapper */
public class RptPsqlQuery extends PsqlQuery
	implements QueryIntf
{
	private static JRLogger logger;

	private final int NODE = 0;
	private final int PO_PAIRS = 1;

	private transient boolean resolveSucceeded = false;
	private transient JetUUniverse resourceUniverse = null;
	private transient JetUConnection uConnection = null;
	private transient String resourceName = null;
	private transient String formulaSelection = "";

	private transient String cachedWhereClause = "";
	private transient boolean whereOverridden = false;
	private transient boolean whereCached = false;
	private transient boolean psqlJoinPending = false;

	private transient Hashtable			fieldEntities = new Hashtable(5);
	private transient Hashtable spaceMap = new Hashtable(5);

	private transient Hashtable	andMap = null;
	private transient Hashtable unionMap = null;
	private transient Vector andList = null;
	private transient Hashtable altMap = null;
	private transient Vector altList = null;
	private transient Hashtable stringMap = null;
	private transient Vector stringList = null;
	private transient Hashtable dateMap = null;
	private transient Vector dateList = null;
	private transient Hashtable replacedMap = null;
	private transient Vector replacedList = null;
	private transient Vector extWhereList = null;

	private transient CritNode andNode = null;
	private transient CritNode dateNode = null;
	private transient CritNode stringNode = null;
	private transient CritNode extWhereNode = null;
	private transient CritNode replacedNode = null;
	private transient CritNode altNode = null;

	private transient String stringWhere = null;
	private transient String dateWhere = null;
	private transient String parseErrors = null;

	private String				strExtraNameChar = DbTools.sExtraNameChar ;
	private String				strQuoteChar = DbTools.sQuoteChar ;
	private String				strExtraKeywords = DbTools.strExtraKeywords ;

	// simple table where conditions, keyed by table name
	private transient Hashtable simpleTableWhere = new Hashtable();
	private boolean bGotSTW = false;

	String dataSourceName = "";

	// inner join and where conditions built by getRawWhereClauseString
	private String joinCnd = null;
	private String whereCnd = null;

	/**
	 * The quoting characters and keywords are refreshed before the cache check, so even a call
	 * that returns the cached clause updates them.
	 */
	public String getWhereClauseString(boolean boolFormatted) {
		uConnection = getUConnection();
		if (uConnection != null){
			strExtraNameChar = getSupportInfo().getExtraNameChar() ;
			strQuoteChar = getSupportInfo().getQuoteChar() ;
			strExtraKeywords = getSupportInfo().getExtraKeywords() ;
		}

		// whereOverridden is only ever set to true in this class, so after any of the three where
		// setters runs, this cache is bypassed and the clause is rebuilt on every later call.
		if ( (!whereOverridden) && (whereCached) ) {
			return cachedWhereClause;
		}
		bGotSTW = false;
		checkId();
		resolveFormulaWhere();
		Vector vtemp = null;
		String strTemp = null;
		StringBuffer whereClauseStringBuffer = new StringBuffer();
		boolean boolHasWhere = false;
		boolean boolIsObjWhere = isMirevoObjProtocal();

		// This local shadows the joinCnd field, so building the clause here never changes what
		// getInnerJoinCnd returns.
		String joinCnd = getJoinString(boolFormatted, uConnection==null?0:uConnection.getQualifiedNamePattern(),
												strExtraNameChar, strQuoteChar, strExtraKeywords, boolIsObjWhere, sqlMapInfo);
		// Every branch below appends to formulaSelection with " && ", so it must start empty on
		// each rebuild.
		formulaSelection = "";
		cachedWhereClause = "";

		// Precedence: an alternate clause replaces everything, join included; otherwise sReplWhere
		// replaces the AND, string, date and extended conditions, but the join is still kept.
		if ( altWhereClause != null) {
			if (altNode == null) {
				if (boolIsObjWhere) {
					// Under the object protocol the whole alternate clause becomes formula
					// selection; strTemp stays null, so nothing reaches the SQL buffer.
					formulaSelection = altWhereClause;
				} else if (fieldEntities != null && altMap != null && altList != null) {
					strTemp = FileQuery.getResolvedStatement(altWhereClause, fieldEntities,
							altMap,
							spaceMap,
							altList, resourceUniverse, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
				} else {
					strTemp = resolveStatement(altWhereClause);
				}
			}
			else {
				// A node splits a condition: the local part goes into the formula selection and
				// the server part into the SQL clause.
				CritNode sideNode = altNode.getServerNode();
				formulaSelection = altNode.getLocalNode().getFormulaString() ;
				strTemp = sideNode.getConditionString();
			}
			if (! StringTools.nullOrAllSpaces(strTemp)) {
				whereClauseStringBuffer.append(strTemp);
			}
		} else {
			if (! StringTools.nullOrAllSpaces(joinCnd)) {
				// Under the object protocol the join goes into the formula only, so boolHasWhere
				// stays false and the first SQL term gets no leading AND.
				if (boolIsObjWhere) {
					formulaSelection = joinCnd;
				} else {
					boolHasWhere = true;
					whereClauseStringBuffer.append(joinCnd);
				}
			}

			if ( sReplWhere == null) {
				if (! StringTools.nullOrAllSpaces(sAndExpression)) {
					if (andNode == null) {
						if (fieldEntities != null && andMap != null && andList != null) {
							strTemp = FileQuery.getResolvedStatement(sAndExpression, fieldEntities,
								andMap,
								spaceMap,
								andList, resourceUniverse, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);

						} else {
							strTemp = resolveStatement(sAndExpression);
						}
					} else {
						CritNode sideNode = andNode.getServerNode();
						CritNode locNode = andNode.getLocalNode();
						String strLocForm = locNode.getFormulaString();
						if (! StringTools.allSpaces(strLocForm)) {
							if (! StringTools.allSpaces(formulaSelection)) {
								if (boolFormatted) {
									formulaSelection += "\n";
				}
								formulaSelection += " && (" + strLocForm + ")";
			}
							else {
								formulaSelection = "(" + strLocForm + ")";
			}
						}
						strTemp = sideNode.getConditionString();
					}
					if (! StringTools.allSpaces(strTemp)) {
						// Terms are joined as, for example, "A.id=B.id AND (x>1) AND (y='a')";
						// formatted output puts "\n" before each " AND ". The join itself is not
						// wrapped in parentheses here.
						if (boolHasWhere) {
							if (boolFormatted) {
								whereClauseStringBuffer.append("\n");
							}
							whereClauseStringBuffer.append(" AND ");
						}
						boolHasWhere = true;
						whereClauseStringBuffer.append("(");
						whereClauseStringBuffer.append(strTemp);
						whereClauseStringBuffer.append(")");
					}
				}

				if (! StringTools.nullOrAllSpaces(stringWhere)) {
					if (stringNode == null) {
									if (fieldEntities != null && stringMap != null && stringList != null) {
										strTemp = FileQuery.getResolvedStatement(stringWhere, fieldEntities,
										stringMap,
										spaceMap,
										stringList, resourceUniverse, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
					} else {
						strTemp = resolveStatement(stringWhere);
					}
									// object protocol: the condition goes into the formula selection only
									if(boolIsObjWhere) {
										if (! StringTools.allSpaces(formulaSelection)) {
											if (boolFormatted) {
												formulaSelection += "\n";
								}
											formulaSelection += " && (" + strTemp + ")";
						}
										else {
											formulaSelection = "(" + strTemp + ")";
						}
										// Clearing strTemp keeps this condition out of the SQL
										// buffer, since it now lives only in the formula
										// selection.
										strTemp = "";
					}
				}
				else {
								CritNode sideNode = stringNode.getServerNode();
								CritNode locNode = stringNode.getLocalNode();
								String strLocForm = locNode.getFormulaString();
								if (! StringTools.allSpaces(strLocForm)) {
									if (! StringTools.allSpaces(formulaSelection)) {
										if (boolFormatted) {
											formulaSelection += "\n";
						}
										formulaSelection += " && (" + strLocForm + ")";
					}
									else {
										formulaSelection = "(" + strLocForm + ")";
					}
				}
								strTemp = sideNode.getConditionString();
			}

					if (! StringTools.allSpaces(strTemp)) {
						if (boolHasWhere) {
							if (boolFormatted) {
								whereClauseStringBuffer.append("\n");
						}
							whereClauseStringBuffer.append(" AND ");
					}
						boolHasWhere = true;
						whereClauseStringBuffer.append("(");
						whereClauseStringBuffer.append(strTemp);
						whereClauseStringBuffer.append(")");
				}
				}

				if (! StringTools.nullOrAllSpaces(dateWhere)) {
					if (dateNode == null) {
									if (fieldEntities != null && dateMap != null && dateList != null) {
										strTemp = FileQuery.getResolvedStatement(dateWhere, fieldEntities,
										dateMap,
										spaceMap,
										dateList, resourceUniverse, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
					} else {
						strTemp = resolveStatement(dateWhere);
					}
									// object protocol: the condition goes into the formula selection only
									if(boolIsObjWhere) {
										if (! StringTools.allSpaces(formulaSelection)) {
											if (boolFormatted) {
												formulaSelection += "\n";
								}
											formulaSelection += " && (" + strTemp + ")";
						}
										else {
											formulaSelection = "(" + strTemp + ")";
						}
										strTemp = "";
					}
				}
				else {
								CritNode sideNode = dateNode.getServerNode();
								CritNode locNode = dateNode.getLocalNode();
								String strLocForm = locNode.getFormulaString();
								if (! StringTools.allSpaces(strLocForm)) {
									if (! StringTools.allSpaces(formulaSelection)) {
										if (boolFormatted) {
											formulaSelection += "\n";
						}
										formulaSelection += " && (" + strLocForm + ")";
					}
									else {
										formulaSelection = "(" + strLocForm + ")";
					}
				}
								strTemp = sideNode.getConditionString();
							}
								if (! StringTools.allSpaces(strTemp)) {
									if (boolHasWhere) {
										if (boolFormatted) {
											whereClauseStringBuffer.append("\n");
								}
										whereClauseStringBuffer.append(" AND ");
							}
									boolHasWhere = true;
									whereClauseStringBuffer.append("(");
									whereClauseStringBuffer.append(strTemp);
									whereClauseStringBuffer.append(")");
							}
				}


				// The extended condition is last, so boolHasWhere is not needed after it; it is
				// resolved with unionMap and extWhereList.
				if (! StringTools.nullOrAllSpaces(sExtWhere)) {
					appendResolvedCondition(whereClauseStringBuffer, extWhereNode,
											sExtWhere, boolHasWhere,
											boolFormatted, unionMap, extWhereList);
				}
			} else {    // replacing
				if (! StringTools.allSpaces(sReplWhere)) {
					if (replacedNode == null) {
					// Under the object protocol the replacing clause goes into the formula
					// unresolved, and strTemp stays null.
					if (boolIsObjWhere) {
						if (!StringTools.allSpaces(formulaSelection)) {
							if (boolFormatted) {
								formulaSelection += "\n";
							}
							formulaSelection += " && (" + sReplWhere + ")";
						} else {
							formulaSelection = "(" + sReplWhere + ")";
						}
					}
					else if (fieldEntities != null && replacedMap != null && replacedList != null) {
					strTemp = FileQuery.getResolvedStatement(sReplWhere, fieldEntities,
								replacedMap,
								spaceMap,
								replacedList, resourceUniverse, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
		}
				else {
					strTemp = resolveStatement(sReplWhere);
		}
			}
			else {
						CritNode sideNode = replacedNode.getServerNode();
						CritNode locNode = replacedNode.getLocalNode();
						String strLocForm = locNode.getFormulaString();
						if (! StringTools.allSpaces(formulaSelection)) {
							if (boolFormatted) {
								formulaSelection += "\n";
				}
							formulaSelection += " && (" + strLocForm + ")";
			}
						else {
							formulaSelection = "(" + strLocForm + ")";
			}

						strTemp = sideNode.getConditionString();
					}

					if ( (! StringTools.allSpaces(strTemp)) ) {
						if (boolHasWhere) {
							if (boolFormatted) {
								whereClauseStringBuffer.append("\n");
			}
							whereClauseStringBuffer.append(" AND ");
							}
						boolHasWhere = true;
						whereClauseStringBuffer.append("(");
						whereClauseStringBuffer.append(strTemp);
						whereClauseStringBuffer.append(")");
					}
				}
			}
		}

		cachedWhereClause = whereClauseStringBuffer.toString();
		whereCached = true;
		// The clause and the formula selection are cached together; getFormulaSelectionString
		// depends on this method having filled formulaSelection.
		psqlJoinPending = false;
		return cachedWhereClause;

	}   //  getWhereClauseString

	public String getServerSideCondition() {
		if ( (whereOverridden) || (!whereCached) ) {
			getWhereClauseString(false);
		}
		return cachedWhereClause;
	}

	/**
	 * Each where setter drops the cache and sets whereOverridden, which keeps later calls
	 * rebuilding.
	 */
	public void setExtendedWhere(String newExtWhere) {
		whereOverridden = true;
		whereCached = false;
		super.setExtendedWhere(newExtWhere);
	}

	public void setReplacedWhere(String newReplWhere) {
		whereOverridden = true;
		whereCached = false;
		super.setReplacedWhere(newReplWhere);
	}

	public void setAltWhereClause(String altWhere) {
		whereOverridden = true;
		whereCached = false;
		super.setAltWhereClause(altWhere);
	}

	/**
	 * Get formula selection string
	 * @return java.lang.String
	 */
	public String getFormulaSelectionString() {
		if ( (whereOverridden) || (!whereCached) ) {
			getWhereClauseString(false);
		}
		return formulaSelection;
	}


	/**
	 * getWhereClauseString clears bGotSTW, so the next call here rebuilds from the current nodes.
	 */
	public Hashtable getSimpleTableWhere () {
		if ( ! bGotSTW ) {
			buildSimpleTableWhere();
		}
		return simpleTableWhere;
	}


	/**
	 * Builds a map from table name to SimpleTableWhereImpl[]. It uses the same precedence as the
	 * where clause, but the extended condition never contributes. Each collected element is
	 * {MappingName, String, String}.
	 */
	private void buildSimpleTableWhere () {
		bGotSTW = true;
		Vector firstVector = new Vector();
		String tab = null;
		String col = null;
		simpleTableWhere.clear();

		if (altWhereClause != null) {
			if (altNode != null) {
				altNode.getSTW(firstVector);
			}
		} else if ( sReplWhere == null) {
				if (andNode != null) {
					andNode.getSTW(firstVector);
			}
				if (stringNode != null) {
					stringNode.getSTW(firstVector);
			}
				if (dateNode != null) {
					dateNode.getSTW(firstVector);
			}
			} else {
			if (replacedNode != null) {
				replacedNode.getSTW(firstVector);
			}
			}

		int iLim = firstVector.size();
		for (int i = 0; i < iLim; i++) {
			tab = null;
			col = null;
			Object[] o = (Object[]) firstVector.elementAt(i);
			MappingName mapO = (MappingName) o[0];
			if (mapO instanceof ColumnReference) {
				// Quotes are stripped so that quoted and unquoted table names share one key.
				tab = SqlTools.removeQuotes(((ColumnReference) mapO).tab);
				col = SqlTools.removeQuotes(((ColumnReference) mapO).col);
			}
			else {
			if (mapO.obj != null) {
				if (mapO.obj instanceof JetUField) {
					tab = ((JetUField) mapO.obj).getTableName();
					col = ((JetUField) mapO.obj).getFldName();
				}
				else if (mapO.obj instanceof JetUFldQueryField) {
					PsqlSelColumn colObj = ((JetUFldQueryField) mapO.obj).getPsqlSelColumn();
					if (colObj != null) {
						tab = colObj.getTableName();
						col = colObj.getName();
			}
				}
			}
				}
			// Entries whose table or column could not be resolved are dropped.
			if (tab != null && col != null) {
				Vector vTableList = (Vector) simpleTableWhere.get(tab);
				if (vTableList == null) {
					vTableList = new Vector();
					simpleTableWhere.put(tab, vTableList);
				}
				vTableList.addElement(new SimpleTableWhereImpl(col,
						(String) o[1], (String) o[2]));
			}
		}
		// convert each table's list into an array
		Hashtable finHash = new Hashtable();
		Enumeration oEnum = simpleTableWhere.keys();
		while (oEnum.hasMoreElements()) {
			tab = (String) oEnum.nextElement();
			Vector vTemp = (Vector) simpleTableWhere.get(tab);
			int iStr = vTemp.size();
			SimpleTableWhereImpl[] stwar = new SimpleTableWhereImpl[iStr];
			for (int ii = 0; ii < iStr; ii++) {
				stwar[ii] = (SimpleTableWhereImpl) vTemp.elementAt(ii);
			}
			finHash.put(tab, stwar);
		}
		// The map is swapped for a new one rather than filled in place, so a map returned by an
		// earlier call keeps its Vector-free contents and is not updated.
		simpleTableWhere = finHash;

	}

	/**
	 * Get the parse errors.
	 *
	 * @return java.lang.String
	 */
	public String getParseErrors() {
		return this.parseErrors;
	}

	/**
	 * Resolves the expression and appends it to the buffer as an AND term.
	 * @return whether a condition was appended
	 */
	private boolean appendResolvedCondition(StringBuffer sb, CritNode cNode, String sExpr,
													boolean boolHasAnd, boolean boolFormatted, Hashtable andHash, Vector fncVector) {
		String strTemp = null;
		boolean boolHasClause = false;


		if (! StringTools.nullOrAllSpaces(sExpr)) {
			CritNode servNode = null;
			CritNode locNode = null;
			String locStr = null;
			if (cNode == null) {
				if (fieldEntities != null && andHash != null && fncVector != null) {
					strTemp = FileQuery.getResolvedStatement(sExpr, fieldEntities,
																								andHash,
																								spaceMap,
																								fncVector, resourceUniverse, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
				} else {
					strTemp = resolveStatement(sExpr);
				}
			} else {
				servNode = cNode.getServerNode();
				locNode = cNode.getLocalNode();
				locStr = locNode.getFormulaString();
				if (! StringTools.allSpaces(locStr)) {
					if (! StringTools.allSpaces(formulaSelection)) {
						if (boolFormatted) {
							formulaSelection += "\n";
						}
						formulaSelection += " && (" + locStr + ")";
					}
					else {
						formulaSelection = "(" + locStr + ")";
					}
				}
				strTemp = servNode.getConditionString();
			}
			if (! StringTools.allSpaces(strTemp)) {
				if (boolHasAnd) {
					if (boolFormatted) {
						sb.append("\n");
		}
					sb.append(" AND ");
}
				sb.append("(");
				sb.append(strTemp);
				sb.append(")");
				boolHasClause = true;
}
		}

		return boolHasClause;
	}

	public String getRawWhereClauseString(boolean boolFormatted) {
		return getRawWhereClauseString(boolFormatted, false);
	}

	/**
	 * Builds the unresolved where clause and caches its join and where parts.
	 *
	 * @param boolFormatted
	 * @param requiresParens
	 * @return
	 */
	public String getRawWhereClauseString(boolean boolFormatted, boolean requiresParens) {

		uConnection = getUConnection();
		if (uConnection != null){
			strExtraNameChar = getSupportInfo().getExtraNameChar() ;
			strQuoteChar = getSupportInfo().getQuoteChar() ;
			strExtraKeywords = getSupportInfo().getExtraKeywords() ;
		}

		StringBuffer whereClauseStringBuffer = new StringBuffer("");
		whereClauseStringBuffer.setLength(0);
		int iBuffCheck = 0;
		boolean boolHasInnerAnd = false;

		boolean boolIsObjWhere = isMirevoObjProtocal();
		String joinCnd = getJoinString(boolFormatted, uConnection==null?0:uConnection.getQualifiedNamePattern(),
												strExtraNameChar, strQuoteChar, strExtraKeywords, boolIsObjWhere, null);
		if (! StringTools.nullOrAllSpaces(joinCnd)) {
			boolHasInnerAnd = true;

			whereClauseStringBuffer.append("(");
			whereClauseStringBuffer.append(joinCnd);
			whereClauseStringBuffer.append(")");
		}
		// After this line the joinCnd field is never null: it is empty when there is no join.
		this.joinCnd = whereClauseStringBuffer.toString().trim();
		whereClauseStringBuffer.setLength(0);
		boolean boolHasWhere = false;

		if (! StringTools.nullOrAllSpaces(sAndExpression)) {
			if (boolHasWhere) {
				if (boolFormatted) {
					whereClauseStringBuffer.append("\n");
				}
				whereClauseStringBuffer.append(" AND ");
			}
			boolHasWhere = true;
			whereClauseStringBuffer.append("(");
			whereClauseStringBuffer.append(sAndExpression);
			whereClauseStringBuffer.append(")");
		}

		//  now the search conditions
		if (vSCGrps != null) {
			String tmpCnd = getStringOfSearchConditionGroups();
			if (!StringTools.nullOrAllSpaces(tmpCnd)) {
				if (boolHasWhere) {
					if (boolFormatted) {
						whereClauseStringBuffer.append("\n");
			}
					whereClauseStringBuffer.append(" AND ");
	}
				boolHasWhere = true;
				whereClauseStringBuffer.append("(");
				whereClauseStringBuffer.append(tmpCnd);
				whereClauseStringBuffer.append(")");
		}
		}

		// now string expr
		String stringExpr = buildStringExpression(null, boolFormatted);
		if (! StringTools.nullOrAllSpaces(stringExpr)) {
			if (boolHasWhere) {
				if (boolFormatted) {
					whereClauseStringBuffer.append("\n");
		}
				whereClauseStringBuffer.append(" AND ");
			}
			boolHasWhere = true;
			whereClauseStringBuffer.append("(");
			whereClauseStringBuffer.append(stringExpr);
			whereClauseStringBuffer.append(")");
		}
		this.whereCnd = whereClauseStringBuffer.toString().trim();

		// Parentheses are added around the where part only, never around the join, and the cached
		// field keeps the wrapped form.
		if (requiresParens && whereCnd.length() > 0) {
			whereCnd = wrapCondition(whereCnd, boolFormatted);
		}

		if (this.joinCnd.length()==0)
			return whereCnd;
		else if (whereCnd.length() == 0)
			return this.joinCnd;
		else
			return this.joinCnd + (boolFormatted ? "\n":"") + " AND " + whereCnd;
	}

	/**
	 * The field is filled lazily with formatted output and parentheses; a later
	 * getRawWhereClauseString call with other flags overwrites it.
	 */
	public String getInnerJoinCnd() {
		if (joinCnd == null)
			getRawWhereClauseString(true, true);
		return joinCnd;
	}

	public String getWhereCnd() {
		if (whereCnd == null)
			getRawWhereClauseString(true, true);
		return whereCnd;
	}


	/**
	 * Checks for errors
	 * @return String
	 */
	public String check() {
		// Setting checkId makes the next resolveAll run again even after a success. The errors are
		// cleared so that only this run's problems are reported.
		checkId = true;
		// Clearing the errors String 
		errors = "";		
		resolveUniverseObjects(resourceUniverse);
		resolveResourceObjects();
	  resolvePairs();
	  resolveNodes();
		checkId = true;

		return getResolveErrors();
	}

	public void resolveAll() {
		resolveAll(resourceUniverse);
	}

	public void resolveAll(JetUUniverse univ) {

		// Resolution repeats only after a failure or a check; a null universe returns without
		// changing any state.
		if ( (!resolveSucceeded) || (checkId)) {
			if (univ == null)
				return;

			resourceUniverse = univ;

			// With no resource name, the current connection supplies one and it is remembered.
			// Otherwise the connection is looked up by name in the data source, and getUConnection
			// is the fallback.
			if (StringTools.nullOrAllSpaces(resourceName)) {
				uConnection = getUConnection();
				if (uConnection != null) {
					resourceName = uConnection.getResourceName();
			}
			}
			else {
				uConnection = univ.getDatabase(dataSourceName).getConnectionByResourceName(resourceName);
			}

			if (uConnection == null)
				uConnection = getUConnection();

			if (uConnection != null) {
				errors = "";
				resolveUniverseObjects(univ);
				resolveResourceObjects();
			  resolvePairs();
			  resolveNodes();
			}
				else {
					// Errors are not cleared on this path, so missing-connection messages build up
					// across calls.
					errors += JResource.getMessage("CAT_PSQL_1", resourceName) + "\n";
					if (logger.isErrorEnabled())
						logger.error(JResource.getMessage("CAT_PSQL_1", resourceName));
				} // else no connection found

			// Success means getResolveErrors returned null; that result then lets later calls skip
			// resolving until check runs.
			if (getResolveErrors() != null ) {
				resolveSucceeded = false;
				if (logger.isErrorEnabled())
					logger.error("Resolve PSQL\n"+errors);
		}
		else {
				resolveSucceeded = true;
			}
	}
	}
}
