/*
 * Contract for recording buffer use per data set. Each Max setter lets an implementation replace a
 * figure, and getMaxUsedBufferSize combines the raw and group byte totals.
 */
package jet.rptservice.util;

/**
 * The data buffers that a data set used in a run: its page settings and the size (bytes) and
 * number of its raw-data and group buffers.
 */
public interface DataBufferRunInfo {

	String getDataSetName();

	String getDisplayName();

	int getMaxPageNumber();

	void setMaxPageNumber(int maxPageNumber);

	int getRecordsPerPage();

	void setRecordsPerPage(int recordsPerPage);

	int getMaxRawBufferSize();

	void setMaxRawBufferSize(int size);

	int getMaxRawBufferNum();

	void setMaxRawBufferNum(int num);

	int getMaxGroupBufferSize();

	void setMaxGroupBufferSize(int size);

	int getMaxGroupBufferNum();

	void setMaxGroupBufferNum(int num);

	/** Raw-data and group buffers together. */
	int getMaxUsedBufferSize();
}
