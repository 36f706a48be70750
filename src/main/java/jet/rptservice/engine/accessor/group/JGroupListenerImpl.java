package jet.rptservice.engine.accessor.group;

import jet.dataengine.listener.JGroupListener;
import jet.rptengine.JCommunicator;

public class JGroupListenerImpl implements JGroupListener
{
	
	private int queryId;
	private JCommunicator communicator;
	
	public JGroupListenerImpl( int queryId, JCommunicator communicator )
	{
		this.queryId = queryId;
		this.communicator = communicator;		
	}

	/**
	 * Both counts are stored under the same queryId key. The flag true selects the
	 * record total and false selects the SQL record total.
	 */
	public void endFectchingRecords( int totalRecords,int totalSQLRecords ) 
	{
		this.communicator.storeTotalRecords( queryId, true, totalRecords );
		this.communicator.storeTotalRecords( queryId, false, totalSQLRecords );
	}
}
