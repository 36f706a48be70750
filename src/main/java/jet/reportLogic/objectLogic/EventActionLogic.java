package jet.reportLogic.objectLogic;

import java.util.List;

import jet.report.mode.actions.JetRptActionContainer;
import jet.report.mode.common.RptAction;
import jet.report.mode.common.RptAtomicAction;
import jet.report.mode.common.RptAtomicParam;
import jet.report.mode.common.argExpression.AtomicParamArgExp;
import jet.report.mode.common.argExpression.AtomicParamConstArgExp;
import jet.report.mode.common.argExpression.AtomicParamRefArgExp;
import jet.report.mode.common.cusAction.CusBatchSetParameterActionParam;
import jet.report.mode.common.cusAction.CusDoFilterActionParam;
import jet.report.mode.common.cusAction.CusDoSortActionParam;
import jet.report.mode.common.cusAction.CustomActionParam;
import jet.report.mode.common.cusAction.CustomAtomicAction;
import jet.report.mode.common.jsAction.JSAction;
import jet.report.mode.common.jsAction.JSActionParam;
import jet.reportset.JetRptReport;

/**
 * The create methods only build objects. Attaching them happens through the append, add and
 * exchange methods below.
 */
public interface EventActionLogic {

	/**
	 * Of these arguments only argumentScope is an AtomicParamArgExp; functionName and functionURI are plain
	 * Strings.
	 */
	public JSAction createJSAction(String functionName, String functionURI, AtomicParamArgExp argumentScope, JSActionParam[] parameters);
	
	public JSActionParam createJSActionParam(String name, String type, AtomicParamArgExp value);
	
	/**
	 * The overload below differs only by an isRelative flag inserted between mappingName and
	 * reportName.
	 */
	public CustomAtomicAction createCustomAction(int actionCategory, String actionTitle, AtomicParamArgExp mappingName, AtomicParamArgExp reportName, CustomActionParam[] parameters);

	/**
	 * Both create overloads take mappingName and reportName as the same type, so swapping them
	 * still compiles.
	 */
	public CustomAtomicAction createCustomAction(int actionCategory, String actionTitle, AtomicParamArgExp mappingName, boolean isRelative, AtomicParamArgExp reportName, CustomActionParam[] parameters);

	/**
	 * relation and logic are the codes of the relation and logic operators.
	 */
	public CusDoFilterActionParam createCustomFilterActParam(AtomicParamArgExp mappingName, int relation, AtomicParamArgExp value, int logic);

	/**
	 * Both the parameter name and its new value are argument expressions, not plain Strings.
	 */
	public CusBatchSetParameterActionParam createCustomSetParamActParam(AtomicParamArgExp paramName, AtomicParamArgExp newValue);

	/**
	 * sortType is an argument expression, not an int.
	 */
	public CusDoSortActionParam createCustomSortActParam(AtomicParamArgExp mappingName, AtomicParamArgExp sortType);

	/**
	 * This and createRefrenceArgExp are the only factories here for the argument expressions the
	 * other create methods take.
	 */
	public AtomicParamConstArgExp createConstArgExp(Object constValue);

	/**
	 * The method name is spelled as declared. Renaming it changes the interface that every
	 * implementation and caller must match.
	 */
	public AtomicParamRefArgExp createRefrenceArgExp(String refrence);
	
	/**
	 * Append a parameter to the take down custom action end
	 * @param caction
	 * @param param
	 */
	public RptAtomicAction appendParamterTo(RptAtomicAction caction, RptAtomicParam param);

	/**
	 * Create a new action according to the actions provided
	 * @param actions
	 */
	public RptAction createAction(RptAction[] actions);

	/**
	 * Create a new action according to the atomic actions provided
	 * @param atomicActions
	 * @return
	 */
	public RptAction createAction(RptAtomicAction[] atomicActions);

	/**
	 * create an atomic action along with
	 * @param actionName
	 * @param userActionID
	 * @param param
	 */
	public RptAtomicAction createAtomicAction(String actionName, int userActionID, String param);

	/**
	 * create an atomic action along with
	 * @param actionName
	 * @param userActionID
	 * @param param
	 * @param paramNames
	 * @param paramTypes
	 * @param paramValues
	 */
	public RptAtomicAction createAtomicAction(String actionName, int userActionID, String param, String[] paramNames, String[] paramTypes, String[] paramValues);

	/**
	 * 
	 * @param action
	 * @param rptActions
	 */
	public RptAction appendToAction(RptAction action, RptAction[] rptActions);

	/**
	 * append some atomic actions to an action
	 * @param action
	 * @param atomicAction
	 */
	public RptAction appendToAction(RptAction action, RptAtomicAction[] atomicAction);

	/**
	 * 
	 * @param action
	 * @param rptAtomicAction
	 */
	public RptAction removeAtomicActionFromAction(RptAction action, RptAtomicAction rptAtomicAction);

	/**
	 * append a param to an atomic action
	 * @param action
	 * @param paramName
	 * @param paramType (can't be null)
	 * @param paramValue
	 * @return the atomic action
	 */
	public RptAtomicAction appendParameterTo(RptAtomicAction action, String paramName, String paramType, String paramValue);

	/**
	 * Adds this action to the RptActionContainer
	 * @param container
	 * @param action
	 */
	public RptAction addActionToActionContainer(JetRptActionContainer container, RptAction action);

	/**
	 * remove action from rptObject
	 * @param container
	 * @param action
	 * @return
	 */
	public boolean removeActionFromActionContainer(JetRptActionContainer container, RptAction action);

	/**
	 * 
	 * @param action
	 * @param rptAtomicActionOld
	 * @param rptAtomicActionNew
	 */
	public boolean exchangeActomicActionOnAction(RptAction action, RptAtomicAction rptAtomicActionOld, RptAtomicAction rptAtomicActionNew);

	/**
	 * 
	 * @param action
	 * @param atomicAction
	 * @param newIndex
	 */
	public boolean moveAtomicAction(RptAction action, RptAtomicAction atomicAction, int newIndex);

	/**
	 * 
	 * @param action
	 * @param atomicAction
	 * @param newIndex
	 */
	public boolean addAtomicActionToAction(RptAction action, RptAtomicAction atomicAction, int newIndex);

	/**
	 * Gets custom action can apply to page field,formula field, formula in dataset field and param field
	 * @param report
	 * @param type
	 * @return List[], with the following entities
	 * [0]-RptAtomicActionTemplate[] of Action Template array for filter
	 * [1]-RptAtomicActionTemplate[] of Action Template array for set parameter
	 * [2]-RptAtomicActionTemplate[] of Action Template array for sort
	 */
	public List[] getCustomizedActionCanApplyTo(JetRptReport report, int type);
}
