/*
 * A record tied to the fast-pass buffer it came from, which refresh() asks to re-read it.
 */
package jet.dataengine8.dbbuffer;

public class RecordFastPass extends RecordImpl{
	private DbBufferDataFastPast dataBuffer;
	
	public RecordFastPass(DbBufferDataFastPast dataBuffer,RecordModel recordmodel) {
		super(recordmodel);
		this.dataBuffer = dataBuffer;
	}
	
	/**  Re-read the record */
	public void refresh(){
		dataBuffer.RefreshRecord(this);
	}

}
