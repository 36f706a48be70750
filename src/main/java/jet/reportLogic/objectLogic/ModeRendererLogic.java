/*
 * Declares operations on a component's RptMode, its RptRenderer and the event actions attached to
 * that renderer, along with creating and removing modes and grouping them in a
 * JetRptModeContainer. Several methods report success as a boolean, and the bulk action methods
 * return a Vector. The declared contract for hookOfComponentWithRender requires a component to be
 * hooked to its modes and renderers before their state can be managed.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetObject;
import jet.report.JRObjectTemplate;
import jet.report.mode.JetRptModeContainer;
import jet.report.mode.common.RptAction;
import jet.report.mode.common.RptMode;
import jet.report.mode.common.RptRenderer;

public interface ModeRendererLogic {
    
    /**
     * 对RptMode改名字
     * @param component
     * @param newName
     * @return 如果改名字成功，则为新的mode，否则为null
     */
    RptMode renameModeDispName(JetObject component, String newName);
    
    /**
     * Renderer kinds are chosen by an int code, here and in removeRenderer.
     */
    RptRenderer changeRenderer(JetObject component, int new_type);
    
    boolean removeRenderer(JetObject component, int oldRenderer);
    
    Hashtable getRenderProperties(JetObject component);
    
    boolean setRenderProperty(JetObject component, String propertyName, Object value, boolean doFireEvent);
    
    /**
     * Actions are located by a path index plus an index array, both here and in the remove and
     * reset methods below.
     */
    boolean addEventActionToCurrentRenderer(JetObject component, int pathIndex, int[] index, RptAction action);
    
    boolean removeEventActionFromCurrentRenderer(JetObject component, int pathIndex, int[] index, RptAction action);
    
    Vector removeAllEventActionInCurrentRenderer(JetObject component);
    
    Vector addEventActionListToCurrentRender(JetObject component, Vector eventActionList, boolean clearOld);
    
    boolean resetEventActionOfCurrentRender(JetObject component, int pathIndex, int[] index, RptAction oldAction, RptAction newAction);
    
    RptMode createMode(int modeType);
    
    boolean removeMode(RptMode mode);

    /**
     * Overloaded to remove a mode either directly or through the component it belongs to.
     */
    boolean removeMode(JetObject component);

    boolean addModeToContainer(JRObjectTemplate component);
    
    void regroupModeContainer(JetRptModeContainer container);
    
    RptRenderer getComponentCurrentRenderer(JetObject component);
    
    /**
     * 将某一个组件和相关的mode和render进行广播，并使这些mode和render处于激活状态
     * 一个组件可能同时和多个mode和render分别是相关，在完成hook后才能对相关的状态
     * 值进行正常的管理。
     * @param component
     */
    void hookOfComponentWithRender(JetObject component);
}
