/*
 * Mutable counters for one data set's buffer use. The names are fixed at construction and every
 * figure starts at zero. Each figure can be replaced by its set method or added to by its add
 * method; the add methods are not in the interface, so callers that add need this class.
 * getMaxUsedBufferSize sums the raw and group byte totals when asked instead of storing the sum.
 */
package jet.rptservice.util;

public class DataBufferRunInfoImpl implements DataBufferRunInfo {

	private String dataSetName;
	private String displayName;
	private int maxPageNumber;
	private int recordsPerPage;
	private int rawBufferSize;
	private int rawBufferNum;
	private int groupBufferSize;
	private int groupBufferNum;

	public DataBufferRunInfoImpl(String dataSetName, String displayName) {
		this.dataSetName = dataSetName;
		this.displayName = displayName;
	}

	public String getDataSetName() {
		return dataSetName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getMaxPageNumber() {
		return maxPageNumber;
	}

	public void setMaxPageNumber(int maxPageNumber) {
		this.maxPageNumber = maxPageNumber;
	}

	public int getRecordsPerPage() {
		return recordsPerPage;
	}

	public void setRecordsPerPage(int recordsPerPage) {
		this.recordsPerPage = recordsPerPage;
	}

	public int getMaxRawBufferSize() {
		return rawBufferSize;
	}

	public void setMaxRawBufferSize(int size) {
		rawBufferSize = size;
	}

	public void addRawBufferSize(int size) {
		// Adds to the running total; for example, after setMaxRawBufferSize(1000) and
		// addRawBufferSize(2500) the size reads 3500.
		rawBufferSize += size;
	}

	public int getMaxRawBufferNum() {
		return rawBufferNum;
	}

	public void setMaxRawBufferNum(int num) {
		rawBufferNum = num;
	}

	public void addRawBufferNum(int num) {
		rawBufferNum += num;
	}

	public int getMaxGroupBufferSize() {
		return groupBufferSize;
	}

	public void setMaxGroupBufferSize(int size) {
		groupBufferSize = size;
	}

	public void addGroupBufferSize(int size) {
		groupBufferSize += size;
	}

	public int getMaxGroupBufferNum() {
		return groupBufferNum;
	}

	public void setMaxGroupBufferNum(int num) {
		groupBufferNum = num;
	}

	public void addGroupBufferNum(int num) {
		groupBufferNum += num;
	}

	public int getMaxUsedBufferSize() {
		// For example, raw 3500 bytes and group 500 bytes give 4000.
		return rawBufferSize + groupBufferSize;
	}

	public String toString() {
		// Builds a one-line text of every figure, with each buffer count followed by its byte size
		// in parentheses.
		return "dataset = " + dataSetName + " (disName: " + displayName + "), maxPageNumber = " + maxPageNumber
				+ ", recordsPerPage = " + recordsPerPage + ", raw buffers = " + rawBufferNum + " (" + rawBufferSize
				+ " bytes), group buffers = " + groupBufferNum + " (" + groupBufferSize + " bytes)";
	}
}
