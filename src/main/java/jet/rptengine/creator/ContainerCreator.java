/*
 * Builds the layout state for a rectangle container from its template. It holds the template
 * rectangle, the current record and a TOC node. init() splits the template's children between an
 * absolute-position manager and the unprocessed list. init() needs the inherited layoutManager to
 * be set and to be a BasicFlowLayoutManager, because it casts it for the ABSCompManager. doLayout
 * here returns null, so subclasses such as CrosstabCreator supply the real layout and their own
 * record.
 */
package jet.rptengine.creator;

import jet.JRStopEngineException;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.datastream.JRVisiableResult;
import jet.datastream.TOCNode;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.report.JetRptRectangle;
import jet.rptengine.JReportEngine;
import jet.rptengine.layoutManager.ABSCompManager;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.FlowPropertyProcessor;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;

public class ContainerCreator extends AbstractCreator
{
  protected Record currentRecord;
  protected JetRptRectangle template;
  protected TOCNode conNode;

  public ContainerCreator() {}
  public ContainerCreator(JetRptRectangle rect) { template = rect; }

  public void init() throws JRScheduleException, JRStopEngineException
  {
    layoutManager.absManager = new ABSCompManager();
    layoutManager.absManager.setLayoutManager((BasicFlowLayoutManager)layoutManager);
    layoutManager.absManager.init();

    // Children whose flow properties mark them absolute go to the ABS manager. All others,
    // including children that are not JRObjectTemplate, are queued in unProcessedChildren in
    // template order.
    for (int kk = 0;kk < template.getChildren().size();kk ++)
    {
      JetRptObject obj = (JetRptObject)template.getChildren().get(kk);

      if (obj instanceof JRObjectTemplate)
      {
        JRObjectTemplate jrobj = (JRObjectTemplate)obj;
        if (FlowPropertyProcessor.isAbsolute(jrobj))
        {
          layoutManager.absManager.add(jrobj);
        }
        else
          unProcessedChildren.add(jrobj);
      }
      else
        unProcessedChildren.add(obj);
    }
  }

  public JReportEngine getEngine()
  {
    return env.engine;
  }

  public Record getCurrentRecord()
  {
    return currentRecord;
  }

  public JRVisiableResult doLayout(boolean parm)
    throws UserException, JRScheduleException, DSException, JRStopEngineException
  {
    return null;
  }

  /**
   * The parent layout manager is not used; this overload only runs init().
   */
  public void init(LayoutManager leafLayoutManager) throws JRScheduleException, JRStopEngineException
  {
    init();
  }

  public JRObjectTemplate getTemplate()
  {
    return template;
  }

  public TOCNode getTOCNode()
  {
    return conNode;
  }
}
