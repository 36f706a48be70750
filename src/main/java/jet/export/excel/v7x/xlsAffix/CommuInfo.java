/*
 * An immutable pair: a report met during the export and the export page number its first page had,
 * both fixed in the constructor.
 */
package jet.export.excel.v7x.xlsAffix;

import jet.datastream.Communicator;

/**
 * A report met during the export (main or linked) and the export's page number its first page
 * had, so its page numbers can be turned into the export's.
 */
public class CommuInfo
{
	private final Communicator commu;
	private final int offset;

	public CommuInfo(Communicator commu, int offset)
	{
		this.commu = commu;
		this.offset = offset;
	}

	public Communicator getCommu()
	{
		return commu;
	}

	public int getOffset()
	{
		return offset;
	}
}
