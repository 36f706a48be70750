/*
 * Maps a report object template to the creator that lays it out, and caches one creator per
 * template in the engine's communicator. getCreator first asks the communicator for a stored
 * creator. If that lookup throws, the exception is logged and treated as a miss. On a miss,
 * getANewCreator picks a creator class by the template's numeric object type, and the new creator
 * is stored back so later calls for the same template reuse it. A type with no creator raises
 * UserException 300001 carrying the template's toString text.
 */
package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptField;
import jet.report.JetRptReportBody;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSubReport;
import jet.report.JetRptTextBox;
import jet.report.chart.JetRptChartPlatform;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.rptengine.JCommunicator;
import jet.rptengine.SectionPanelCreator;
import jet.table.TableCreator;

public class CreatorFactory
{
  /**
   * Builds a fresh creator on every call, with no caching. Several codes share
   * SimpleComponentCreator, SectionPanelCreator or JFieldCreator. Each other branch casts the
   * template, so the template must be an instance of the type named in its branch or the cast
   * throws ClassCastException.
   */
  public static AbstractCreator getANewCreator(JRObjectTemplate template, ExecuteEnv env) throws UserException
  {
    AbstractCreator creator = null;
    switch(template.getObjectType())
    {
      case 33:
        creator = new SubReportCreator((JetRptSubReport)template, env);
        break;
      case 34:
        creator = new CrosstabCreator((JetRptCTCrossTab)template, env);
        break;
      case 262179:
        creator = new TableCreator((JetRptNewTable)template, env);
        break;
      case 45:
        creator = new JDSSectionObjectCreator((JetRptSectionObject)template, env);
        break;
      case 46:
        creator = new TabularCreator((JetRptTabular)template, env);
        break;
      case 47:
        creator = new TabularCellCreator((JetRptTabularCell)template, env);
        break;
      case 262177:
        creator = new ReportBodyCreator((JetRptReportBody)template, env);
        break;
      case 262178:
        creator = new ParagraphCreator((JetRptParagraph)template, env);
        break;
      case 262181:
        creator = new TextBoxCreator((JetRptTextBox)template, env);
        break;
      case 71:
        creator = new ChartCreator((JetRptChartPlatform)template, env);
        break;
      case 128:
      case 4096:
      case 262183:
      case 1048577:
      case 1048578:
        creator = new SimpleComponentCreator(template, env);
        break;
      case 513:
      case 514:
      case 515:
      case 516:
      case 517:
      case 518:
      case 519:
      case 2561:
      case 2562:
      case 2563:
      case 2564:
        creator = new SectionPanelCreator(template, env);
        break;
      case 256:
      case 257:
      case 258:
      case 259:
      case 260:
      case 261:
      case 262:
      case 263:
      case 264:
      case 265:
      case 266:
        creator = new JFieldCreator((JetRptField)template, env);
        break;
      // An unmatched code leaves creator null, which leads to the exception below rather than a
      // null return.
      default:
        break;
    }
    if (creator != null)
      return creator;
    throw new UserException(300001, new Object[] {template.toString()}, null);
  }

  public static AbstractCreator getCreator(JRObjectTemplate template, ExecuteEnv env) throws UserException
  {
    AbstractCreator creator = null;
    try
    {
      // Both the lookup and the store need the engine's communicator to be a JCommunicator, since
      // it is cast before use.
      creator = (AbstractCreator)((JCommunicator)env.engine.getCommunicator()).getObjectCreater(template);
    }
    catch (Exception ee)
    {
      // A failed lookup is only logged, and only when error level 2 is on; the method then builds
      // a new creator.
      if (JRLog.isError(2))
        JRLog.error(2, ee);
    }
    if (creator != null)
    {
      return creator;
    }
    creator = getANewCreator(template, env);
    if (creator != null)
    {
      ((JCommunicator)env.engine.getCommunicator()).setObjectCreater(template, creator);
      return creator;
    }
    throw new UserException(300001, new Object[] {template.toString()}, null);
  }

  /**
   * Returns the communicator's form creator as is; nothing is built or cached here.
   */
  public static FormCreator  getFormCreator(ExecuteEnv env)
  {
      return ((JCommunicator)env.engine.getCommunicator()).getFormCreator();
  }
}
