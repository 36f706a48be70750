/*
 * Looks up a name in a loaded universe for one owner, keeps the matching node, and turns it into
 * SQL text, a mapping name, an alias or a JAttribute. containsIgnoreCase must run first: it sets
 * the shared resourceNode and resolved state that every other instance method reads. Each lookup
 * and getStringValue set flags that record what kind of node was found, and the wasX methods
 * report those flags only while resolved is true. getStringValue clears all five kind flags before
 * setting its own, so the flags describe the last call that touched them.
 * getProcedureParameterNames is static and ignores this state.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.datasource.Formula;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;

import java.util.ArrayList;
import java.util.List;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.StringTools;
import jet.dataengine8.util.SFT;
import jet.formula.FormulaInfo;
import jet.universe.JetUCompColQueryField;
import jet.universe.JetUConnection;
import jet.universe.JetUDBTreeNode;
import jet.universe.JetUField;
import jet.universe.JetUFileQuery;
import jet.universe.JetUFileQueryField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUHDSField;
import jet.universe.JetUHDSTable;
import jet.universe.JetUHDSWhereFormula;
import jet.universe.JetUHierDataSource;
import jet.universe.JetUParameter;
import jet.universe.JetUPath;
import jet.universe.JetUPrejoin;
import jet.universe.JetUPrejoins;
import jet.universe.JetUProcField;
import jet.universe.JetUProcParameter;
import jet.universe.JetUProcedure;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUQueryField;
import jet.universe.JetUResourceContainer;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUResourceField;
import jet.universe.JetUSummary;
import jet.universe.JetUUDSField;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.JetUWhereFormula;
import jet.universe.JetUWherePortion;
import jet.universe.JetUWorkingSet;

/** 
 *	An encapsulation class for the resource wrapper of classes implementing UResourceContainer.
 */
public final class ResourceContainer{
	/**
	 * Used only to log the universe hash code in the constructor when debug logging is on.
	 */
	DSLog	logger = DSLog.getDSLog(getClass().getName());  // Logger.
	
	/**
	 * resolved records whether the last containsIgnoreCase call found a node; the other flags
	 * record its kind and are read through the wasX methods only while resolved is true.
	 */
	private boolean	parameterFlag, formulaFlag, fieldFlag, queryFlag, wherePortionFlag, resolved;
	/**
	 * May be null, in which case getStringValue falls back to the value stored on the parameter
	 * node itself.
	 */
	private ParameterValueList parameterValues = null;
	/**
	 * Null until containsIgnoreCase finds a node, and reset to null when a lookup fails, so the
	 * getters then return empty results.
	 */
	private JetUDBTreeNode	resourceNode = null;		// Given resource loaded from the universe
	/**
	 * Passed to every universe lookup, so names only resolve within this owner's scope.
	 */
	private String ownerName;
	private JetUUniverse universe;

	/**
	 *	Constructor which requires a loaded universe, an owner name and a parameter value list used when 
	 * resolving the parameters and ResourceVariables in SQL portions of the universe.
	 * 
	 * @param	u	Loaded universe.
	 * @param	ownerName	Name of the owner whose resources are looked up
	 * @param	vL	Parameter value list used for values of parameters
	 */
	public ResourceContainer(JetUUniverse u, String ownerName, ParameterValueList vL) throws DSException{
		// A null universe fails at once with an unchecked exception rather than the declared
		// DSException.
		if(u == null){
			throw new RuntimeException("universe is null!");
		}
		this.ownerName = ownerName;
		this.universe=u;
		if(logger.isDebugEnabled())
			logger.debug("Universe's hashCode :" + String.valueOf(u.hashCode()));
		// Stored as given, without a null check.
		parameterValues = vL;
	}
	
	/**
	 * Retrieves a resource with a given name in the container's list of defined resources
	 * regardless of case.
	 * @param	s
	* @return boolean
	 */
	public boolean containsIgnoreCase(String s){
		// get resource $table.field
		resourceNode =  universe.getResourceByName(this.ownerName, null, s);
		
		// The first lookup is by resource name; on a hit one kind flag is set from the node's
		// class, and a hit of any other class still counts as resolved with no flag set.
		if (resourceNode != null) {
			resolved = true;

			// Any of these field classes counts as a field, so getCurrentMappingName and
			// getAliasName will take their field branches.
			if (resourceNode instanceof JetUProcField 
					|| resourceNode instanceof JetUField
					|| resourceNode instanceof JetUFldQueryField
					|| resourceNode instanceof JetUQueryField
					|| resourceNode instanceof JetUFileQueryField
					|| resourceNode instanceof JetUUDSField) {
				// Flags are only set here, never cleared, so a flag from an earlier successful
				// call stays set until getStringValue resets all of them.
				this.fieldFlag = true;
			} else if (resourceNode instanceof JetUParameter) {
				this.parameterFlag = true;
			} else if (resourceNode instanceof JetUFormula) {
				this.formulaFlag = true;
			}

		} else {
            // get  $${table.field | cubename | formula}
            resourceNode = (JetUDBTreeNode)universe.getQueriableByResourceName(this.ownerName, s);
            // The fallback lookup by queriable resolves the name but sets no kind flag, so
            // wasField, wasFormula and wasParameter stay as they were.
            if(resourceNode != null)
    			this.resolved = true;
            else{
                // Clearing the node makes getStringValue and getFormulaPushDownString return an
                // empty string after a failed lookup.
                resourceNode = null;
            	this.resolved = false;
            }
        }
		return this.resolved;
	}

	/**
	 * Returns the string name of the current resource to be mapped.
	 * @return	String
	 */
	public String getCurrentMappingName(){
		// Null here means no branch matched; it becomes an empty string on return.
		String mappingName = null;
		// Only the first set flag in the order field, formula, parameter decides which group of
		// classes is tried.
		if (this.resolved && resourceNode != null) {
			if (this.fieldFlag) {
				// JetUFldQueryField is tested before JetUQueryField because it is one of its
				// subtypes; every branch returns the node's resource name, so only the cast
				// differs.
				if (resourceNode instanceof JetUProcField) {
					// * -> procfield
					mappingName = ((JetUProcField) resourceNode).getResourceName();
				} else if (resourceNode instanceof JetUFldQueryField) {
					// * -> fldqueryfield 
					mappingName = ((JetUFldQueryField) resourceNode).getResourceName();
				} else if (resourceNode instanceof JetUQueryField) {
					// * -> queryfield
					mappingName = ((JetUQueryField) resourceNode).getResourceName();
				} else if (resourceNode instanceof JetUResourceField) {
					// * -> field
					mappingName = ((JetUResourceField) resourceNode).getResourceName();
				} else if (resourceNode instanceof JetUFileQueryField) {
					// * -> filequeryfiled
					mappingName = ((JetUFileQueryField) resourceNode).getResourceName();
				} else if (resourceNode instanceof JetUUDSField) {
					// * -> uuds
					mappingName = ((JetUUDSField) resourceNode).getResourceName();
				}
			} else if (this.formulaFlag) {
				// JetUWhereFormula and JetUSummary are JetUFormula subtypes, so the first test
				// already matches them and returns the same resource name.
				if (resourceNode instanceof JetUFormula) {
					// * -> uformula
					mappingName = ((JetUFormula) resourceNode).getResourceName();
				} else if (resourceNode instanceof JetUWhereFormula) {
					// * -> uwhereformula
					mappingName = ((JetUWhereFormula) resourceNode).getResourceName();
				} else if (resourceNode instanceof JetUSummary) {
					// * -> summary
					mappingName = ((JetUSummary) resourceNode).getResourceName();
				}
			} else if (this.parameterFlag) {
				// wasParameter is only set for JetUParameter in containsIgnoreCase, so this group
				// is reached for parameter nodes.
				if (resourceNode instanceof JetUParameter) {
					// * -> parameter
					mappingName = ((JetUParameter) resourceNode).getResourceName();
				} else if (resourceNode instanceof JetUProcParameter) {
					// * -> procparameter
					mappingName = ((JetUProcParameter) resourceNode).getResourceName();
				}
			}
		}
		// Callers always get a string; an empty one means the node is unresolved or of an
		// unhandled kind.
		return mappingName == null ? "" : mappingName;
	}

	/**
	 * Returns a string representation of the value for the given name if found.
	 * 
	 * @return String
	 */
	public String getStringValue(){
		// Most branches append once to this empty string; the parameter branch with a value list
		// replaces it instead.
		String s = "";
		if (resourceNode == null) {
			return s;
		}
		// All kind flags are reset so that after this call they describe only this node's kind,
		// overriding what containsIgnoreCase set.
		this.fieldFlag = false;
		this.formulaFlag = false;
		this.parameterFlag = false;
		this.queryFlag = false;
		this.wherePortionFlag = false;

		// * -> UPrejoin
		if (resourceNode instanceof JetUPrejoin) {

		} 

		// * -> UResourceContainer
		else if (resourceNode instanceof JetUResourceContainer) {
			// * -> Uconnection
			if (resourceNode instanceof JetUConnection) {

			}
			// * -> UFileQuery
			else if (resourceNode instanceof JetUFileQuery) {

			}
			// * -> UhierDataSource
			else if (resourceNode instanceof JetUHDSTable) {
				// A JetUHDSTable that is not a JetUHierDataSource has no supported text form and
				// throws without a message.
				if (resourceNode instanceof JetUHierDataSource) {

				} else {
					throw new RuntimeException();
				}
			}
			// * -> UPath
			else if (resourceNode instanceof JetUPath) {

			}
			// * -> UPrejoins
			else if (resourceNode instanceof JetUPrejoins) {

			}
			// * -> Uprocedure
			else if (resourceNode instanceof JetUProcedure) {

			}
			// * -> Uquery
			else if (resourceNode instanceof JetUQuery) {
				// A query node contributes its full SQL text and marks the result as a query, not
				// a field.
				s += ((JetUQuery) resourceNode).getSQLString();
				this.queryFlag = true;
			}
			// * -> UuserDataSource
			else if (resourceNode instanceof JetUUserDataSource) {

			}
			// * -> UwherePortion
			else if (resourceNode instanceof JetUWherePortion) {
				// A where portion contributes its stored condition text unchanged.
				s += ((JetUWherePortion) resourceNode).getWherePortion();
				this.wherePortionFlag = true;
			} else {
				// Any resource container subtype not listed above is rejected, naming the class in
				// the message.
				throw new RuntimeException("Unknow the resourceNode type: " + resourceNode.getClass().getName());
			}
		}

		// * -> UresourceEntity
		else if (resourceNode instanceof JetUResourceEntity) {
			// * -> procParameter
			if (resourceNode instanceof JetUProcParameter) {
				// Procedure parameters have no text form here and always throw.
				throw new RuntimeException("Unknow the resourceNode type: " + resourceNode.getClass().getName());
			}
			// * -> queryfield
			else if (resourceNode instanceof JetUQueryField) {
				// * -> compcolqueryfield
				if (resourceNode instanceof JetUCompColQueryField) {
					// A computed column is replaced by its expression, not its name, yet still
					// counts as a field.
					JetUCompColQueryField jetUCompColQueryField = (JetUCompColQueryField) resourceNode;
					String exp = jetUCompColQueryField.getExpression();
					s += exp;
					this.fieldFlag = true;
				}
				// * -> fldqueryfield 
				else if (resourceNode instanceof JetUFldQueryField) {
					// A field query field is replaced by its resource name.
					JetUFldQueryField f = (JetUFldQueryField) resourceNode;
					s += f.getResourceName();
					this.fieldFlag = true;
				}
				// * -> fmlQueryfield
				else if (resourceNode instanceof JetUFmlQueryField) {
					// Formula query fields, and query fields of any other subtype, are rejected.
					throw new RuntimeException("Unknow the resourceNode type: " + resourceNode.getClass().getName());
				}
				// * -> queryfield
				else {
					throw new RuntimeException("Unknow the resourceNode type: " + resourceNode.getClass().getName());
				}
			}

			// * ->resourceField
			else if (resourceNode instanceof JetUResourceField) {
				// * -> field
				if (resourceNode instanceof JetUField) {
					// Plain fields, file query fields, procedure fields and user data source
					// fields all yield their resource name and set fieldFlag.
					s += ((JetUField) resourceNode).getResourceName();
					this.fieldFlag = true;
				}
				// * -> filequeryfiled
				else if (resourceNode instanceof JetUFileQueryField) {
					s += ((JetUFileQueryField) resourceNode).getResourceName();
					this.fieldFlag = true;
				}
				// * ->  uformula
				else if (resourceNode instanceof JetUFormula) {
					// * -> summary
					if (resourceNode instanceof JetUSummary) {
						// JetUSummary and JetUWhereFormula are tested before the general
						// JetUFormula case because they are subtypes; each contributes its
						// expression text.
						s += ((JetUSummary) resourceNode).getExpression();
						this.formulaFlag = true;
					}

					// * -> UhdsWhereformula
					else if (resourceNode instanceof JetUWhereFormula) {
						// Where formulas of a hierarchical data source are rejected before the
						// general where formula case.
						if (resourceNode instanceof JetUHDSWhereFormula) {
							throw new RuntimeException("Unknow the resourceNode type: " + resourceNode.getClass().getName());
						}
						// * -> uwhereformula
						else {
							s += ((JetUWhereFormula) resourceNode).getExpression();
							this.formulaFlag = true;
						}
					}
					// * -> uformula
					else {
						// Any other formula contributes its own expression.
						s += ((JetUFormula) resourceNode).getExpression();
						this.formulaFlag = true;
					}
				} else if (resourceNode instanceof JetUHDSField) {
					// Fields of a hierarchical data source have no text form here.
					throw new RuntimeException("Unknow the resourceNode type: " + resourceNode.getClass().getName());
				} else if (resourceNode instanceof JetUParameter) {
					JetUParameter parameter = (JetUParameter) resourceNode;
					// With a parameter value list the value is looked up by the parameter's
					// resource name and replaces s.
					if (parameterValues != null) {
						s = parameterValues.getParameterDescription(parameter.getResourceName()).getValue().toString();
					} else {
						// Without a list, a single value wins over the value list; for stored
						// values A and B the loop yields "A,B," with the trailing comma kept.
						if (parameter.getValue() != null) {
							s += parameter.getValue().toString();
						} else if (parameter.getValues() != null && parameter.getValues().size() > 0) {
							List valueList = parameter.getValues();
							for (int i = 0, n = valueList.size(); i < n; i++) {
								DbValue value = (DbValue) valueList.get(i);
								s += value.toString() + ",";
							}
						}
					}
					// Set even when no value is found, in which case the returned string is empty.
					this.parameterFlag = true;
				} else if (resourceNode instanceof JetUProcField) {
					s += ((JetUProcField) resourceNode).getResourceName();
					this.fieldFlag = true;
				} else if (resourceNode instanceof JetUUDSField) {
					s += ((JetUUDSField) resourceNode).getResourceName();
					this.fieldFlag = true;
				} else {
					// Any resource field subtype not listed is rejected with its class name.
					throw new RuntimeException("Unknow the resourceNode type: " + resourceNode.getClass().getName());
				}
			} else {
				throw new RuntimeException("Unknow the resourceNode type: " + resourceNode.getClass().getName());
			}
		}

		// * -> UworkingSet
		else if (resourceNode instanceof JetUWorkingSet) {

		} else {
			throw new RuntimeException("Unknow the resourceNode type: " + resourceNode.getClass().getName());
		}
		// An empty result can mean a node kind with no text (connections, paths, procedures,
		// working sets) as well as an empty value.
		return s;
	}

	/**
	 * Returns the push-down value of the formula's root, or an empty string if there is none.
	 * 
	 */
	public String getFormulaPushDownString(){
		// Empty on an unresolved node; unlike getStringValue, this method leaves the other kind
		// flags as they are.
		String s = "";
		if (resourceNode == null) {
			return s;
		}
		if (resourceNode instanceof JetUFormula) {
			JetUFormula formula = (JetUFormula) resourceNode;
			// formulaFlag is set before the null checks, so a formula without formula info still
			// reports as a formula.
			this.formulaFlag = true;
			if (formula.formulainfo == null)
				return "";
			if (formula.formulainfo.root == null) {
				return "";
			} else {
				// The push-down text is the value of the parsed formula's root node.
				return	formula.formulainfo.root.getValue();
			}
		} 
		// Any resolved node that is not a formula throws, so callers should check wasFormula
		// first.
		throw new RuntimeException("resourceNode type is not a JetUFormula : " + resourceNode.getClass().getName());
	}

	/**
	 * Method wasParameter.
	 * @return boolean
	 */
	public boolean wasParameter(){
		// Every wasX method returns false after a failed lookup, whatever flags remain from
		// earlier calls.
		return this.resolved ? this.parameterFlag : false;
	}

	/**
	 * Method wasFormula.
	 * @return boolean
	 */
	public boolean wasFormula(){
		return this.resolved ? this.formulaFlag : false;
	}

	/**
	 * Method wasField.
	 * @return boolean
	 */
	public boolean wasField(){
		return this.resolved ? this.fieldFlag : false;
	}

	/**
	 * Method wasQuery
	 * @return boolean
	 */
	public boolean wasQuery() {
		return this.resolved ? this.queryFlag : false;
	}

	public boolean wasWherePortion() {
		return this.resolved ? this.wherePortionFlag : false;
	}

	/**
	 *	Collects the names of the parameters of a procedure defined in the universe.
	 *	
	 * @param	universe	loaded universe
	 * @param	ownerName	name of the SQLObject owning the procedure
	 * @param	procName		name of the procedure
	 * @return String[]
	 */
	public static String[] getProcedureParameterNames(JetUUniverse universe, String ownerName, String procName){
		// Resolution uses only the given arguments, not any instance state.
		JetUQueriable item = universe.getQueriableByResourceName(ownerName, procName);
		List nameList = new ArrayList();
		// Returned unchanged when the name is not a procedure, giving an empty array.
		String[] itemNames = SFT.ZERO_STRING_ARRAY;

		if(item instanceof JetUProcedure){
			List itemPmtrs = ((JetUProcedure)item).getParameters();
			for(int i = 0, n = itemPmtrs.size(); i < n; i++){
				String name = ((JetUProcParameter)itemPmtrs.get(i)).getResourceName();
				// Duplicates are dropped and first-seen order is kept; parameters a, b, a give the
				// array [a, b].
				if(!nameList.contains(name)){
					nameList.add(name);
				}
			}
			itemNames = (String[])nameList.toArray(SFT.ZERO_STRING_ARRAY);
		}

		return itemNames;
	}

	/**
	 *	Converts the given UResourceEntity to a JAttribute using the information stored
	 *	in the entity.
	 *	<P>
	 *	NOTE: The following UResourceEntity subcalsses are not handled currently by this
	 *	method: UProcParameter, UHDSField and UFmlQueryField.   An exception will 
	 *	be thrown when trying to handle one of these resource entities.
	 *	</P>
	 * @return JAttribute
	 */
	public JAttribute getJAttribute() throws DSException{
		// UProcParameter is not converted here
		if(this.resourceNode instanceof JetUResourceEntity && !(this.resourceNode instanceof JetUProcParameter)){
			// JetUCompColQueryField is tested before JetUFldQueryField so a computed column is
			// built with its expression.
			if(this.resourceNode instanceof JetUQueryField){
				if(this.resourceNode instanceof JetUCompColQueryField){
					return buildEntityAttribute((JetUCompColQueryField)this.resourceNode);
				}else if(this.resourceNode instanceof JetUFldQueryField){
					return buildEntityAttribute((JetUQueryField)this.resourceNode);
				}else if(this.resourceNode instanceof JetUFmlQueryField){
				}
			}else if(this.resourceNode instanceof JetUResourceField){
				if(this.resourceNode instanceof JetUField ||
					this.resourceNode instanceof JetUFileQueryField ||
					this.resourceNode instanceof JetUProcField ||
					this.resourceNode instanceof JetUUDSField){
					return buildEntityAttribute((JetUResourceField)this.resourceNode);
				}else if(this.resourceNode instanceof JetUFormula){
					// Formulas become a FormulaMapping; parameters produce null through
					// buildParameterAttribute.
					return buildFormulaAttribute((JetUResourceField)this.resourceNode);
				}else if(this.resourceNode instanceof JetUParameter){
					return buildParameterAttribute((JetUResourceField)this.resourceNode);
				}else if(this.resourceNode instanceof JetUHDSField){
				}
			}
		}
		// Formula query fields, hierarchical data source fields, procedure parameters and
		// non-entity nodes fall through to error 2070, which carries the node's class name.
		Object []objs = new Object[1];
		objs[0] = this.resourceNode.getClass().getName();
		DSException e = new DSException(2070, objs);
		throw e;
	}

	/**
	 *	Parameters are not converted to a JAttribute; always returns null.
	 *
	 * @param	resource	The UResourceField
	 * @return JAttribute
	 */
	private JAttribute buildParameterAttribute(JetUResourceField resource){
		// Callers of getJAttribute therefore receive null for a parameter node.
		return null;
	}

	/**
	 *	A new FormulaMapping object is created from a given UResourceField
	 *	containing formula information.
	 *
	 * @param	resource	The UResourceField
	 * @return JAttribute
	 */
	private JAttribute buildFormulaAttribute(JetUResourceField resource)throws DSException{
		// The check is on the stored resourceNode; getJAttribute passes that same node, so the
		// cast below is on a formula.
		if (resourceNode instanceof JetUFormula) {
			JetUFormula f = (JetUFormula) resource;
			String formulaName =f.getResourceName();
			Formula mf = new Formula(formulaName,f);
			// The mapping takes its name from the Formula built from the formula's resource name.
			return new FormulaMapping(mf.getName(),mf);
		}
		assert(false)  : "resourceNode not JetUFormula";
		return null;
	}

	/**
	 *	A new RdbDataField object is created from a given UResourceEntity
	 *	containing field information.
	 *
	 * @param	resource	The UResourceEntity
	 * @return JAttribute
	 */
	private JAttribute buildEntityAttribute(JetUResourceEntity resource) throws DSException{
		String fldName = null;
		String resourceName = null;
		String tableName = null;
		String owner = null;
		String qualifier = null;
		// A value left at -1 or null means the matched branch had no source for it; for example
		// owner and qualifier are set only for JetUField.
		int fldIndex = -1;
		int dataType = -1;
		int nullable = -1;
		int presion = -1;
		int scale = -1;
		int length = -1;
		int fromEncoding = -1;
		int toEncoding = -1;
		int useExpression = 0;//useExpression 0:false ,1: true
		String expression = null;
		int round =-1;
		// Each field kind copies the same column metadata, differing only in where the table name
		// and column index come from.
		if(resource instanceof JetUFldQueryField){
			JetUFldQueryField r = (JetUFldQueryField)resource;
			tableName = r.getTable().getTableName();
			fldName =r.getFldName();
			dataType = Types.sqlTypeToType(r.getSqlType());
			fldIndex = r.getColDesc().getColIndex();
			nullable = r.getNullable();
			presion  = r.getPrecision();
			// Length is filled from precision, so length and precision are always equal on the
			// built attribute.
			length   = r.getPrecision();
			scale    = r.getScale();
			resourceName = r.getResourceName();
			fromEncoding = r.getColDesc().getFromEncoding();
			toEncoding = r.getColDesc().getToEncoding();
		}else if(resource instanceof JetUFormula){
			// Formulas and parameters give null here; getJAttribute routes them to their own
			// builders before this method.
			return null;
		}else if(resource instanceof JetUParameter){
			return null;
		}else if(resource instanceof JetUField){
			JetUField  f = (JetUField)resource;
			tableName = f.getTable().getTableName();
			fldName =f.getFldName();
			dataType = Types.sqlTypeToType(f.getSqlType());
			fldIndex = f.getColDesc().getColIndex();
			nullable = f.getNullable();
			presion  = f.getPrecision();
			length   = f.getPrecision();
			scale    = f.getScale();
			resourceName = f.getResourceName();
			fromEncoding = f.getColDesc().getFromEncoding();
			toEncoding = f.getColDesc().getToEncoding();
			owner = f.getTable().getOwner();
			qualifier = f.getTable().getQualifier();
		}else if(resource instanceof JetUFileQueryField){
			JetUFileQueryField f = (JetUFileQueryField)resource;
			tableName = f.getTableName();
			fldName =f.getFldName();
			dataType = Types.sqlTypeToType(f.getSqlType());
			fldIndex = f.getColIndex();
			nullable = f.getNullable();
			presion  = f.getPrecision();
			length   = f.getPrecision();
			scale    = f.getScale();
			resourceName = f.getResourceName();
			fromEncoding = f.getColDesc().getFromEncoding();
			toEncoding = f.getColDesc().getToEncoding();
		}else if(resource instanceof JetUProcField){
			JetUProcField f = (JetUProcField)resource;
			tableName = f.getTableName();
			fldName =f.getFldName();
			dataType = Types.sqlTypeToType(f.getSqlType());
			fldIndex = f.getColIndex();
			nullable = f.getNullable();
			presion  = f.getPrecision();
			length   = f.getPrecision();
			scale    = f.getScale();
			resourceName = f.getResourceName();
			fromEncoding = f.getColDesc().getFromEncoding();
			toEncoding = f.getColDesc().getToEncoding();
		}else if(resource instanceof JetUUDSField){
			JetUUDSField f = (JetUUDSField)resource;
			tableName = f.getTableName();
			fldName =f.getFldName();
			dataType = Types.sqlTypeToType(f.getSqlType());
			fldIndex = f.getColIndex();
			nullable = f.getNullable();
			presion  = f.getPrecision();
			length   = f.getPrecision();
			scale    = f.getScale();
			resourceName = f.getResourceName();
			fromEncoding = f.getColDesc().getFromEncoding();
			toEncoding = f.getColDesc().getToEncoding();
		}else if (resource instanceof JetUCompColQueryField) {
			JetUCompColQueryField f = (JetUCompColQueryField)resource;
			fldName = f.getFldName();
			// An array column is typed as java.sql.Types.ARRAY instead of the converted element
			// type.
			if(f.getColDesc().isArray()){
				dataType = java.sql.Types.ARRAY;
				int basicType = Types.sqlTypeToType(f.getSqlType());
			}else{
				dataType = Types.sqlTypeToType(f.getSqlType());
			}
			nullable = f.getNullable();
			presion = f.getPrecision();
			length = f.getPrecision();
			scale = f.getScale();
			resourceName = f.getResourceName();
			expression = f.getExpression();
			fromEncoding = f.getColDesc().getFromEncoding();
			toEncoding = f.getColDesc().getToEncoding();
			// A computed column must have a non-blank expression, else this throws; the attribute
			// is then marked to use it.
			if(StringTools.isEmptyStringWithTrim(expression))
				throw new RuntimeException("jetUCompColQueryField.expression is null or \"\"!");
			useExpression = 1;
		}


		// The field is named by its column name and aliased by its resource name.
		RdbDataField attr = new RdbDataField(fldName);
		attr.setFieldIndex(fldIndex);
		attr.setDataType(dataType);
		attr.setIsNullable(nullable);
		attr.setLength(length);
		attr.setPrecision(presion);
		attr.setScale(scale);
		attr.setAliasName(resourceName);
		attr.setFromEncoding(fromEncoding);
		attr.setToEncoding(toEncoding);

		// A new relation model is built for each call, named by the table; the table name stays
		// null for a computed column.
		RdbRelationModel relationModel = new RdbRelationModel(tableName);
		relationModel.setAliasName(resourceName);
		relationModel.setAlias(false);
		relationModel.setSchemaName(owner);
		relationModel.setCatalogName(qualifier);
		// The model is fresh, so the attribute is added to it here; in every path the attribute
		// ends up linked to this model.
		if(!relationModel.contains(attr.getName())){
			relationModel.addContentElement(attr);
			attr.setRelationModel(relationModel);
		}else if(relationModel.contains(attr.getName())){
			attr.setRelationModel(relationModel);
		}
		attr.setRelationModel(relationModel);

		// Only computed columns carry an expression into the attribute.
		if(useExpression != 0){
			attr.setUseExpression(true);
			attr.setExpression(expression);
		}
		return attr;
	}

	/**
	 * Returns the set ParameterValueList for this ResourceContainer.
	 * @return ParameterValueList
	 */
	public ParameterValueList getParameterValueList(){
		return this.parameterValues;
	}

	/**
	 * Returns the resource name for the resource in this container.  
	 */
	public String getAliasName(){
		// Only field nodes have an alias; any other node, or an unresolved one, gives an empty
		// string.
		String s =	"";
		if(resolved && fieldFlag){		// Only for fields
			if(resourceNode instanceof JetUField){
				return ((JetUField)resourceNode).getResourceName();
			}else if(resourceNode instanceof JetUFileQueryField){
				return ((JetUFileQueryField)resourceNode).getResourceName();
			}else if(resourceNode instanceof JetUProcField){
				return ((JetUProcField)resourceNode).getResourceName();
			}else if(resourceNode instanceof JetUUDSField){
				return ((JetUUDSField)resourceNode).getResourceName();
			}else if (resourceNode instanceof JetUFldQueryField){
				return ((JetUFldQueryField)resourceNode).getResourceName();
			}else if(resourceNode instanceof JetUCompColQueryField){
				return ((JetUCompColQueryField)resourceNode).getResourceName();
			}else{
				assert(false) : "Unknow dataField!";
			}
		}
		return s;
	}

	/**
	 * Returns true if this Resource Container contains a formula which 
	 * is a constant and does not reference any formula or parameter.
	 */
	public boolean wasConstantFornula(){
		// A failed or missing lookup is never a constant formula.
		if(resourceNode == null)
			return false;
		if(resourceNode instanceof JetUFormula){
			JetUFormula formula = (JetUFormula)resourceNode;
			// A formula counts as constant only if its report formula is constant and it
			// references no other formula or parameter.
			if(formula.getRptFormula().isConstant() && this.hasNoReferences(formula))
				return true;
		}
		return false;
	}

	/**
	 * Returns true if the formula references no other formula and no parameter.
	 */
	private boolean hasNoReferences(JetUFormula f){
		// The formula info is read without a null check, so the formula is expected to have been
		// parsed.
		FormulaInfo formulaInfo = f.getFormulaInfo();
		if(formulaInfo.refFormula.size() > 0 ||
			formulaInfo.refParameter.size() > 0){
				return false;
		}
		return true;
	}
}
