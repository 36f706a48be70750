/*
 * Record of one container's run: its instance and display names, whether it inherits data, whether
 * it is cached, and its data set's buffer use, all set in the constructor. The constructor takes
 * cache after the buffer info, in a different order from the fields.
 */
package jet.rptservice.util;

/**
 * The data buffers that one data container of a report view used in a run.
 */
public class ContainerRunInfo {

	private String instName;
	private String dispName;
	private boolean dataInherit;
	private boolean cache;
	private DataBufferRunInfo dataBufferRunInfo;

	public ContainerRunInfo(String instName, String dispName, boolean dataInherit,
			DataBufferRunInfo dataBufferRunInfo, boolean cache) {
		this.instName = instName;
		this.dispName = dispName;
		this.dataInherit = dataInherit;
		this.dataBufferRunInfo = dataBufferRunInfo;
		this.cache = cache;
	}

	public String getInstName() {
		return instName;
	}

	public String getDispName() {
		return dispName;
	}

	public boolean isDataInherit() {
		return dataInherit;
	}

	public boolean isCache() {
		return cache;
	}

	public DataBufferRunInfo getDataBufferRuntimeInfo() {
		return dataBufferRunInfo;
	}
}
