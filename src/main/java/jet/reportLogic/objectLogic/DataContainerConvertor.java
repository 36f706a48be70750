/*
 * Rebinds cross tables to the data set they now reach through inheritance, so each keeps the same
 * data but holds it itself. doConvertDataContainerInReport gathers every data container in the
 * report. isCanConvertDataContainer keeps only the cross tables that resolve a data set, and
 * doConvertDataContainer copies that data set onto the container and switches inheritance off. The
 * class is a lazily built singleton reached through getConvertInstant.
 */
package jet.reportLogic.objectLogic;

import java.util.List;
import java.util.Vector;

import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDataContainer;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;

/**
 * Turns data containers into business cube components: a cross table that shows data of a data
 * set is bound to that data set itself instead of inheriting it, which is what the engine needs
 * to build a cube for it. A report whose cube is built at start (InitReportCube) has all its
 * cross tables turned.
 */
public class DataContainerConvertor
{

	private static DataContainerConvertor instance;

	private DataContainerConvertor()
	{
	}

	/**
	 * Synchronized so that concurrent first calls still create one instance.
	 */
	public static synchronized DataContainerConvertor getConvertInstant()
	{
		if(instance == null)
			instance = new DataContainerConvertor();
		return instance;
	}

	/**
	 * Whether container is a cross table that shows data of a data set.
	 */
	public boolean isCanConvertDataContainer(JetRptDataContainer container)
	{
		return container instanceof JetRptCTCrossTab
			&& ObjectLogicFactory.getDataContainerLogic().getUsedDataSet(container) != null;
	}

	/**
	 * Binds the container to the data set it uses; one bound already stays as it is.
	 */
	public void doConvertDataContainer(JetRptDataContainer container)
	{
		DataContainerLogic logic = ObjectLogicFactory.getDataContainerLogic();
		// A container that does not inherit already holds its data set and is left alone.
		if(!logic.isInheritDataSet(container))
			return;
		// Resolved while inheritance is still on, because getUsedDataSet follows the inheritance
		// chain up to the container that owns the data set.
		DataSet dataSet = logic.getUsedDataSet(container);
		if(dataSet == null)
			return;
		container.dataSet.setObject(dataSet);
		container.dataInherit.set(false);
	}

	public void doConvertDataContainerInReport(JetRptReport report)
	{
		List containers = new Vector();
		ObjectLogicFactory.getBasicComponentLogic().getAllPosterityComponentByClass(report, JetRptDataContainer.class, containers);
		// Running this twice changes nothing more, since converted containers no longer inherit.
		for(int i = 0; i < containers.size(); i++)
		{
			JetRptDataContainer dc = (JetRptDataContainer)containers.get(i);
			if(isCanConvertDataContainer(dc))
				doConvertDataContainer(dc);
		}
	}
}
