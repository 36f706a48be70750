/*
 * Has no state: each createDataContainerInfo call builds its own ResourceUtil and parses the
 * container. It then takes the root info and clears the util, so separate calls share no results.
 */
package jet.reportLogic.objectLogic.resourceLogic;

import jet.report.JetRptDataContainer;

/**
 * Builds the DataContainerInfo of a data container: the resources (fields, formulas,
 * parameters) that the container and, when asked, the containers nested in it use.
 */
public class DataContainerInfoFactory
{

	private DataContainerInfoFactory()
	{
	}

	public static DataContainerInfoFactory newInstance()
	{
		return new DataContainerInfoFactory();
	}

	/**
	 * The info of container with the infos of every container nested in it as its children.
	 */
	public DataContainerInfo createDataContainerInfo(JetRptDataContainer container)
	{
		return createDataContainerInfo(container, true, false);
	}

	/**
	 * @param loop whether the nested containers are parsed too, as children of the info
	 * @param interruptByNonInherit whether nested containers with their own data set are left out
	 * @return the info of container, or null when the catalog of its data set can't be found
	 */
	public DataContainerInfo createDataContainerInfo(JetRptDataContainer container, boolean loop, boolean interruptByNonInherit)
	{
		if(container == null)
			return null;
		ResourceUtil util = new ResourceUtil();
		util.initialize();
		util.parseContainer(null, container, loop, interruptByNonInherit);
		// The root info is taken before clear(), from a util local to this call.
		DataContainerInfo info = util.getRootInfo();
		util.clear();
		return info;
	}
}
