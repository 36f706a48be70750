/*
 * Holds the names of a report run and its per-container run info, and merges container buffer
 * statistics by data set. getDataBufferRuntimeInfo groups containers by data set name, taking page
 * settings from the first container of each set and passing every container's buffer figures to
 * the add methods. getTotalBufferSize adds up the max used buffer size of each merged entry.
 */
package jet.rptservice.util;

import java.util.Hashtable;

public class RptViewEngineRunInfo {

	private String rptSetName = "";
	private String dispName = "";
	private String instName = "";
	private ContainerRunInfo[] dataContainersInfo = null;

	public RptViewEngineRunInfo(String rptSetName, String instName,
			String dispName) {
		this.rptSetName = rptSetName;
		this.instName = instName;
		this.dispName = dispName;
	}

	public String getRptSetName() {
		return rptSetName;
	}

	public String getInstName() {
		return instName;
	}

	public String getDispName() {
		return dispName;
	}

	public ContainerRunInfo[] getDataContainersInfo() {
		return this.dataContainersInfo;
	}

	public void setDataContainersInfo(ContainerRunInfo[] dataContainersInfo) {
		this.dataContainersInfo = dataContainersInfo;
	}

	public DataBufferRunInfo[] getDataBufferRuntimeInfo() {
		DataBufferRunInfo[] dbRunInfo = null;
		ContainerRunInfo[] containerRunInfo = getDataContainersInfo();
		// A null or empty container array gives null, not an empty array.
		final int size = containerRunInfo == null ? 0 : containerRunInfo.length;
		if(size == 0) {
			return null;
		}

		Hashtable container = new Hashtable();
		DataBufferRunInfo buffer = null;
		DataBufferRunInfoImpl dataSetRunInfo = null;
		String key = "";
		String name = "";
		
		for(int i=0; i<size; i++) {
			buffer = containerRunInfo[i].getDataBufferRuntimeInfo();
			key = buffer.getDataSetName();
			name = buffer.getDisplayName();
			// The first container seen for a data set sets its display name, max page number and
			// records per page; later containers of the same set only contribute buffer figures.
			if(!container.containsKey(key)) {
				dataSetRunInfo = new DataBufferRunInfoImpl(key, name);
				dataSetRunInfo.setMaxPageNumber(buffer.getMaxPageNumber());
				dataSetRunInfo.setRecordsPerPage(buffer.getRecordsPerPage());
				container.put(key, dataSetRunInfo);
			} else {
				dataSetRunInfo = (DataBufferRunInfoImpl)container.get(key);
			}

			dataSetRunInfo.addRawBufferSize(buffer.getMaxRawBufferSize());
			dataSetRunInfo.addRawBufferNum(buffer.getMaxRawBufferNum());
			dataSetRunInfo.addGroupBufferSize(buffer.getMaxGroupBufferSize());
			dataSetRunInfo.addGroupBufferNum(buffer.getMaxGroupBufferNum());
		}

		if(container.size() > 0) {
			// Entries come from Hashtable values, so their order is unspecified.
			dbRunInfo = (DataBufferRunInfo[]) container.values().toArray(new DataBufferRunInfo[0]);
		}
		return dbRunInfo;
	}

	public int getTotalBufferSize() {
		int totalBufSize = 0;
		// Returns 0 when no buffer info exists.
		DataBufferRunInfo[] dbRunInfo = getDataBufferRuntimeInfo();
		if(dbRunInfo != null) {
			for(int i=0; i<dbRunInfo.length; i++) {
				totalBufSize += dbRunInfo[i].getMaxUsedBufferSize();
			}
		}
		return totalBufSize;
	}
}
