package jet.rptservice.design;
import com.mirevo.util.JRLog;
import java.util.Hashtable;
import java.util.Vector;
import jet.bean.JREngine;
import jet.dataengine.api.Group;
import jet.report.JetRptDataContainer;
import jet.reportset.DataSet;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.design.QueryCategory;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;

public class DesignServiceImpl implements DesignService
{
	/**
	 * Maps a report set id to its JREngine; getQueryCategory looks up the engine here by the id it
	 * is given.
	 */
	private Hashtable engines = new Hashtable();
	private Vector rptSetIds = new Vector();

	public QueryCategory getQueryCategory(String rptSetId, String dataSourceName, String queryName) throws JRScheduleException
	{
		JRLog.trace(6, "DesignServiceImpl.getQueryCategory()..., rptSetId: " + rptSetId
			+ " dataSourceName: " + dataSourceName + " queryName: " + queryName);

		// A missing engine and an engine without a report set engine both end in error 250001
		// carrying the id.
		JREngine engine = (JREngine)engines.get(rptSetId);
		if (engine == null)
		{
			throw new JRSInvalidParameterException(250001, new String[]{rptSetId}, null);
		}
		JRptSetEngine reportSetEngine = engine.getRptSetEngine();
		if (reportSetEngine == null)
		{
			throw new JRSInvalidParameterException(250001, new String[]{rptSetId}, null);
		}

		// The category is built from the universe of the report set engine; the data source and
		// query names are passed through unchecked.
		QueryCategory category = new QueryCategory(reportSetEngine.getUniverse(), dataSourceName, queryName);
		JRLog.trace(6, "End of DesignServiceImpl.getQueryCategory(), return: " + category);
		return category;
	}

	/**
	 * Gathers, across all report views of one report set, the names of the data containers to add,
	 * modify, remove or give new data, derived from an ActionRst.
	 */
	private class ActionContainer
	{
		private String rptSetName;
		private String actionName;
		private Vector addedContainers;
		private Vector removedContainers;
		private Vector modifiedContainers;
		private Vector newDataContainers;
		private String[] dataSetsToAdd;
		private String[] dataSetsToRemove;
		private String[] dataSetsToRefreshRaw;
		private String[] dataSetsToRefreshCube;

		/**
		 * The data set name arrays come straight from rst and may be null; contains treats null as
		 * no match.
		 */
		private ActionContainer(ActionRst rst, JRptSetEngine rptSetEngine, String rptSetName, String actionName)
		{
			super();
			addedContainers = new Vector();
			removedContainers = new Vector();
			modifiedContainers = new Vector();
			newDataContainers = new Vector();

			this.rptSetName = rptSetName;
			this.actionName = actionName;
			this.dataSetsToAdd = rst.getDataSetNamesToAdd();
			this.dataSetsToRemove = rst.getDataSetNamesToRemove();
			this.dataSetsToRefreshRaw = rst.getDataSetNamesToRefreshRawData();
			this.dataSetsToRefreshCube = rst.getDataSetNamesToRefreshCube();

			addedContainers = new Vector();
			removedContainers = new Vector();
			modifiedContainers = new Vector();
			newDataContainers = new Vector();

			Vector reportEngines = rptSetEngine.getAllReportViewEngines();
			for(int i = 0; i < reportEngines.size(); i++)
			{
				JReportEngine reportEngine = (JReportEngine)reportEngines.elementAt(i);
				ReportViewCenter reportViewCenter = reportEngine.getReportViewCenter();

				JRLog.trace(6, "fill action data container for report: " + reportViewCenter.getViewName());
				Vector componentsToAdd = new Vector();
				Vector componentsToModify = new Vector();
				Vector componentsToRemove = new Vector();
				fillFromReportView(addedContainers, modifiedContainers, removedContainers, reportViewCenter);
				fillFromActionRst(rst, addedContainers, modifiedContainers, removedContainers, newDataContainers, reportViewCenter);

				JRLog.trace(6, "after fill action data container.");
				JRLog.trace(6, describeChanges(null, null, null, null,
					componentsToAdd, componentsToModify, componentsToRemove));
			}

			// Runs once, after every report view has been filled, so the precedence rules apply to
			// the names gathered from all views together.
			removeOverlaps();
		}

		/**
		 * Null stays null; an empty vector gives an empty array.
		 */
		private String[] toStringArray(Vector vector)
		{
			return vector == null? null: (String[])vector.toArray(new String[vector.size()]);
		}

		private String[] getDataSetsToAdd()
		{
			return dataSetsToAdd;
		}

		private String[] getDataSetsToRemove()
		{
			return dataSetsToRemove;
		}

		private String[] getDataSetsToRefreshRaw()
		{
			return dataSetsToRefreshRaw;
		}

		private String[] getDataSetsToRefreshCube()
		{
			return dataSetsToRefreshCube;
		}

		private String[] removedContainerNames()
		{
			return toStringArray(removedContainers);
		}

		private String[] modifiedContainerNames()
		{
			return toStringArray(modifiedContainers);
		}

		private String[] newDataContainerNames()
		{
			return toStringArray(newDataContainers);
		}

		/**
		 * Puts each container in a bucket by its used data set. The checks run in a fixed order
		 * (add, remove, refresh raw, refresh cube) and the first match wins, so a data set listed
		 * in both add and remove marks its containers added. A data set being removed marks its
		 * container modified, not removed.
		 */
		private void fillFromReportView(Vector addedContainers, Vector modifiedContainers, Vector removedContainers, ReportViewCenter reportViewCenter)
		{
			String[] containerNames = reportViewCenter.getAllDataContainerNames();
			if(containerNames == null || containerNames.length == 0)
			{
				return;
			}
			for(int i = 0; i < containerNames.length; i++)
			{
				String containerName = containerNames[i];
				JetRptDataContainer container = (JetRptDataContainer)reportViewCenter.getOriReportView().nameToObject(containerName);
				DataSet dataSet = ReportTools.getDataContainerLogic(container).getUsedDataSet(container);
				// A container with no used data set cannot be matched against any list.
				if(dataSet == null)
				{
					continue;
				}
				String dataSetName = dataSet.getName();

				if(contains(dataSetsToAdd, dataSetName))
				{
					addedContainers.addElement(containerNames[i]);
					// In every branch the descendants go to modified, never to added.
					addDescendants(modifiedContainers, container, reportViewCenter);
				}
				else if(contains(dataSetsToRemove, dataSetName))
				{
					modifiedContainers.addElement(containerNames[i]);
					addDescendants(modifiedContainers, container, reportViewCenter);
				}
				else if(contains(dataSetsToRefreshRaw, dataSetName))
				{
					modifiedContainers.addElement(containerNames[i]);
					addDescendants(modifiedContainers, container, reportViewCenter);
				}
				else if(contains(dataSetsToRefreshCube, dataSetName))
				{
					// A cube refresh only counts when the view engine can get a cube cursor for
					// the container; otherwise the container is left unmarked.
					if(reportViewCenter.getReportViewEngine().canGetCubeCursor(container))
					{
						modifiedContainers.addElement(containerNames[i]);
						addDescendants(modifiedContainers, container, reportViewCenter);
					}
				}
			}
		}

		/**
		 * Adds the container names that the ActionRst lists explicitly. Each list may be null. A
		 * name already present is skipped, so its descendants are walked only once.
		 */
		private void fillFromActionRst(ActionRst rst,
			Vector addedContainers, Vector modifiedContainers, Vector removedContainers, Vector newDataContainers,
			ReportViewCenter reportViewCenter)
		{
			String[] add = rst.getDataContainerNamesToAdd();
			if(add != null)
			{
				for(int i = 0; i < add.length; i++)
				{
					JetRptDataContainer container = (JetRptDataContainer)reportViewCenter.getOriReportView().nameToObject(add[i]);
					if(!addedContainers.contains(add[i]))
					{
						addedContainers.addElement(add[i]);
						addDescendants(modifiedContainers, container, reportViewCenter);
					}
				}
			}

			// Removed names pull in no descendants.
			String[] remove = rst.getDataContainerNamesToRemove();
			if(remove != null)
			{
				for(int i = 0; i < remove.length; i++)
				{
					JetRptDataContainer dc = (JetRptDataContainer)rst.getOriView().nameToObject(remove[i]);
					if(!removedContainers.contains(remove[i]))
					{
						removedContainers.addElement(remove[i]);
					}
				}
			}

			String[] modify = rst.getDataContainerNamesToModify();
			if(modify != null)
			{
				for(int i = 0; i < modify.length; i++)
				{
					JetRptDataContainer container = (JetRptDataContainer)reportViewCenter.getOriReportView().nameToObject(modify[i]);
					if(!modifiedContainers.contains(modify[i]))
					{
						modifiedContainers.addElement(modify[i]);
						addDescendants(modifiedContainers, container, reportViewCenter);
					}
				}
			}

			String[] newData = rst.getDataContainerNamesToNewData();
			if(newData != null)
			{
				for(int i = 0; i < newData.length; i++)
				{
					JetRptDataContainer container = (JetRptDataContainer)reportViewCenter.getOriReportView().nameToObject(newData[i]);
					if(!newDataContainers.contains(newData[i]))
					{
						// Descendants of a new data container are marked modified, not new data.
						newDataContainers.addElement(newData[i]);
						addDescendants(modifiedContainers, container, reportViewCenter);
					}
				}
			}
		}

		/**
		 * A null array matches nothing. elem must not be null, since equals is called on it.
		 */
		private boolean contains(String[] array, String elem)
		{
			if(array == null)
			{
				return false;
			}
			for(int i = 0; i < array.length; i++)
			{
				if(elem.equals(array[i]))
				{
					return true;
				}
			}
			return false;
		}

		// Adds the names of all descendants of the container to the given vector.
		private void addDescendants(Vector modifiedContainers, JetRptDataContainer container,
			ReportViewCenter reportViewCenter)
		{
			// A null result adds nothing. Names already in the vector are skipped, so the first
			// insertion order is kept.
			String[] descendants = reportViewCenter.getDescendant(container.getInstName());
			if(descendants == null)
			{
				return;
			}
			for(int i = 0; i < descendants.length; i++)
			{
				if(!modifiedContainers.contains(descendants[i]))
				{
					modifiedContainers.addElement(descendants[i]);
				}
			}
		}

		// A modified or refreshed container is not added again; a removed one is neither added, modified nor refreshed.
		private void removeOverlaps()
		{
			for(int i = 0; i < modifiedContainers.size(); i++)
			{
				Object elem = modifiedContainers.elementAt(i);
				if(addedContainers.contains(elem))
				{
					addedContainers.remove(elem);
				}
			}
			for(int i = 0; i < newDataContainers.size(); i++)
			{
				Object elem = newDataContainers.elementAt(i);
				if(addedContainers.contains(elem))
				{
					addedContainers.remove(elem);
				}
			}
			for(int i = 0; i < removedContainers.size(); i++)
			{
				Object elem = removedContainers.elementAt(i);
				if(addedContainers.contains(elem))
				{
					addedContainers.remove(elem);
				}
				if(modifiedContainers.contains(elem))
				{
					modifiedContainers.remove(elem);
				}
				if(newDataContainers.contains(elem))
				{
					newDataContainers.remove(elem);
				}
			}
		}

		/**
		 * Builds seven labelled lines joined by '\n', with no trailing newline. An argument that
		 * is null, or neither a Vector nor a String[], leaves its label with nothing after it.
		 * descriptions and objs must stay the same length and in the same order.
		 */
		private String describeChanges(Object dataSetsToAdd, Object dataSetsToRemove,
			Object dataSetsToRefreshRaw, Object dataSetsToRefreshCube,
			Object componentsToAdd, Object componentsToModify, Object componentsToRemove)
		{
			String[] descriptions =
			{
				"dataSets(add): ",
				"dataSets(remove): ",
				"dataSets(refresh raw data): ",
				"dataSets(refresh cube): ",
				"components(add): ",
				"components(modify): ",
				"components(remove): ",
			};
			Object[] objs =
			{
				dataSetsToAdd,
				dataSetsToRemove,
				dataSetsToRefreshRaw,
				dataSetsToRefreshCube,
				componentsToAdd,
				componentsToModify,
				componentsToRemove,
			};
			StringBuffer buf = new StringBuffer();
			for(int i = 0; i < descriptions.length; i++)
			{
				buf.append(descriptions[i]);
				if(objs[i] != null)
				{
					if(objs[i] instanceof Vector)
					{
						buf.append(Tools.toString((Vector)objs[i]));
					}
					else if(objs[i] instanceof String[])
					{
						buf.append(Tools.toString((String[])objs[i]));
					}
				}
				if(i != descriptions.length - 1)
				{
					buf.append('\n');
				}
			}
			return buf.toString();
		}
	}

	/**
	 * Splits container names into a refreshed group and a modified group, each further split by
	 * hasInfo and hasOriValue. Both groups are created on first addName, so null means empty.
	 * Unsupported names are kept apart, without duplicates.
	 */
	private class ActionDataContainer
	{
		private BrowseDataContainer refreshedContainer;
		private BrowseDataContainer modifiedContainer;
		private Vector unsupportedNames;

		private ActionDataContainer()
		{
			super();
		}

		private void addUnsupportedName(String name)
		{
			if(unsupportedNames == null)
			{
				unsupportedNames = new Vector();
			}
			if(!unsupportedNames.contains(name))
			{
				unsupportedNames.addElement(name);
			}
		}

		/**
		 * True only when both groups and the unsupported list are null or hold no names.
		 */
		private boolean isEmpty()
		{
			return (refreshedContainer == null || refreshedContainer.hasNoNames())
				&& (modifiedContainer == null || modifiedContainer.hasNoNames())
				&& (unsupportedNames == null || unsupportedNames.isEmpty());
		}

		/**
		 * Looks only at the two vectors for the given hasInfo value in the chosen group.
		 */
		private boolean hasNoNames(boolean refreshed, boolean hasInfo)
		{
			BrowseDataContainer container = refreshed? refreshedContainer: modifiedContainer;
			return container == null || container.hasNoNames(hasInfo);
		}

		private boolean contains(String name, boolean refreshed)
		{
			BrowseDataContainer container = refreshed? refreshedContainer: modifiedContainer;
			return container == null? false: container.contains(name);
		}

		private void addName(String name, boolean refreshed, boolean hasInfo, boolean hasOriValue)
		{
			BrowseDataContainer container;
			if(refreshed)
			{
				if(refreshedContainer == null)
				{
					refreshedContainer = new BrowseDataContainer();
				}
				container = refreshedContainer;
			}
			else
			{
				if(modifiedContainer == null)
				{
					modifiedContainer = new BrowseDataContainer();
				}
				container = modifiedContainer;
			}
			container.addName(name, hasInfo, hasOriValue);
		}

		private String[] namesFor(boolean refreshed, boolean hasInfo, boolean hasOriValue)
		{
			BrowseDataContainer container = refreshed? refreshedContainer: modifiedContainer;
			return container == null? null: container.namesFor(hasInfo, hasOriValue);
		}

		private String[] getUnsupportedNames()
		{
			return unsupportedNames == null? null: (String[])unsupportedNames.toArray(new String[unsupportedNames.size()]);
		}

		private String[] allNames(boolean refreshed)
		{
			BrowseDataContainer container = refreshed? refreshedContainer: modifiedContainer;
			return container == null? null: container.allNames();
		}

		public String toString()
		{
			StringBuffer buf = new StringBuffer();
			buf.append("refreshed browse data container:\n");
			buf.append("  hasInfo hasOriValue data container: " + Tools.toString(namesFor(true, true, true)) + "\n");
			buf.append("  hasInfo noOriValue data container: " + Tools.toString(namesFor(true, true, false)) + "\n");
			buf.append("  noInfo hasOriValue data container: " + Tools.toString(namesFor(true, false, true)) + "\n");
			buf.append("  noInfo noOriValue data container: " + Tools.toString(namesFor(true, false, false)) + "\n");

			buf.append("modified browse data container:\n");
			buf.append("  hasInfo hasOriValue data container: " + Tools.toString(namesFor(false, true, true)) + "\n");
			buf.append("  hasInfo noOriValue data container: " + Tools.toString(namesFor(false, true, false)) + "\n");
			buf.append("  noInfo hasOriValue data container: " + Tools.toString(namesFor(false, false, true)) + "\n");
			buf.append("  noInfo noOriValue data container: " + Tools.toString(namesFor(false, false, false)) + "\n");

			buf.append("no support browse data container:\n");
			buf.append("  " + Tools.toString(getUnsupportedNames()));
			return buf.toString();
		}
	}

	/**
	 * Four vectors keyed by the pair (hasInfo, hasOriValue). Each is created on the first addName
	 * for its pair, and a null vector counts as empty everywhere. A name is unique within one
	 * vector but may appear in several.
	 */
	private class BrowseDataContainer
	{
		private Vector infoWithOriValues;
		private Vector infoWithoutOriValues;
		private Vector noInfoWithOriValues;
		private Vector noInfoWithoutOriValues;

		private BrowseDataContainer()
		{
			super();
		}

		private boolean hasNoNames()
		{
			return allEmpty(allVectors());
		}

		private boolean hasNoNames(boolean hasInfo)
		{
			return allEmpty(vectorsFor(hasInfo));
		}

		private boolean contains(String name)
		{
			return (infoWithOriValues != null && infoWithOriValues.contains(name))
				|| (infoWithoutOriValues != null && infoWithoutOriValues.contains(name))
				|| (noInfoWithOriValues != null && noInfoWithOriValues.contains(name))
				|| (noInfoWithoutOriValues != null && noInfoWithoutOriValues.contains(name));
		}

		// True when none of the vectors holds an element.
		private boolean allEmpty(Vector[] vectors)
		{
			if(vectors == null)
			{
				return true;
			}
			for(int i = 0; i < vectors.length; i++)
			{
				if(vectors[i] != null && !vectors[i].isEmpty())
				{
					return false;
				}
			}
			return true;
		}

		private Vector[] vectorsFor(boolean hasInfo)
		{
			return new Vector[]
			{
				hasInfo? infoWithOriValues: noInfoWithOriValues,
				hasInfo? infoWithoutOriValues: noInfoWithoutOriValues
			};
		}

		private Vector[] allVectors()
		{
			return new Vector[]
			{
				infoWithOriValues,
				infoWithoutOriValues,
				noInfoWithOriValues,
				noInfoWithoutOriValues
			};
		}

		/**
		 * Removes duplicates across the four vectors, keeping the first occurrence in the order
		 * infoWith, infoWithout, noInfoWith, noInfoWithout.
		 */
		private String[] allNames()
		{
			Vector result = new Vector();
			Vector[] vectors = allVectors();
			for(int i = 0; i < vectors.length; i++)
			{
				if(vectors[i] == null)
				{
					continue;
				}
				for(int j = 0; j < vectors[i].size(); j++)
				{
					String name = (String)vectors[i].elementAt(j);
					if(!result.contains(name))
					{
						result.addElement(name);
					}
				}
			}
			return (String[])result.toArray(new String[result.size()]);
		}

		/**
		 * The vector for the pair must exist before vectorFor is called, since vectorFor returns
		 * the field as is.
		 */
		private void addName(String name, boolean hasInfo, boolean hasOriValue)
		{
			if(hasInfo)
			{
				if(hasOriValue)
				{
					if(infoWithOriValues == null)
					{
						infoWithOriValues = new Vector();
					}
				}
				else
				{
					if(infoWithoutOriValues == null)
					{
						infoWithoutOriValues = new Vector();
					}
				}
			}
			else
			{
				if(hasOriValue)
				{
					if(noInfoWithOriValues == null)
					{
						noInfoWithOriValues = new Vector();
					}
				}
				else
				{
					if(noInfoWithoutOriValues == null)
					{
						noInfoWithoutOriValues = new Vector();
					}
				}
			}
			Vector vector = vectorFor(hasInfo, hasOriValue);
			if(!vector.contains(name))
			{
				vector.addElement(name);
			}
		}

		/**
		 * Returns null when no name has yet been added for the pair.
		 */
		private Vector vectorFor(boolean hasInfo, boolean hasOriValue)
		{
			return hasInfo?
				hasOriValue? infoWithOriValues: infoWithoutOriValues:
				hasOriValue? noInfoWithOriValues: noInfoWithoutOriValues;
		}

		/**
		 * Null means no name was ever added for the pair, which differs from an empty array.
		 */
		private String[] namesFor(boolean hasInfo, boolean hasOriValue)
		{
			Vector result = vectorFor(hasInfo, hasOriValue);
			return result == null? null: (String[])result.toArray(new String[result.size()]);
		}
	}

	/**
	 * Pairs a container with the same two flags that key the vectors in BrowseDataContainer.
	 */
	private class DCDataInstanceInfo
	{
		private JetRptDataContainer container;
		private boolean hasInfo;
		private boolean hasOriValue;

		private DCDataInstanceInfo(JetRptDataContainer container, boolean hasInfo, boolean hasOriValue)
		{
			super();
			this.container = container;
			this.hasInfo = hasInfo;
			this.hasOriValue = hasOriValue;
		}
	}

	private class GroupInfo
	{
		private Group group;
		private int[][] groupIndexes;

		private GroupInfo()
		{
			super();
		}
	}
}
