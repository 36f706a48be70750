package jet.rptservice.engine.accessor.group;

import jet.dataengine.listener.JGroupListener;
import jet.rptengine.JCommunicator;

public class JGroupListenerImpl implements JGroupListener
{
	
	private int storeTotalRecords;
	private JCommunicator communicator;
	
	public JGroupListenerImpl( int storeTotalRecords, JCommunicator communicator )
	{
		this.storeTotalRecords = storeTotalRecords;
		this.communicator = communicator;		
	}

	/**
	 * Both counts are stored under the same storeTotalRecords key. The flag true selects the
	 * record total and false selects the SQL record total.
	 */
	public void endFectchingRecords( int totalRecords,int totalSQLRecords ) 
	{
		this.communicator.storeTotalRecords( storeTotalRecords, true, totalRecords );
		this.communicator.storeTotalRecords( storeTotalRecords, false, totalSQLRecords );
	}
}
