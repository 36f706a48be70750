/*
 * A record built from a record model that also carries an EmptyDbBufferCursor, which is set and
 * read through a plain accessor pair.
 */
package jet.dataengine8.dbbuffer;

import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.RecordModelInfo;

public class RecordFake extends RecordImpl{
	private EmptyDbBufferCursor dependCursor;
	
	public RecordFake(RecordModelInfo recordmodel) {
		super(recordmodel);
	}
	
	public RecordFake(RecordModel recordmodel) {
		super(recordmodel);
	}
	
	/**
	 * Returns null until setDependCursor is called.
	 */
	public JDbBufferCursor getDependCursor(){
		return dependCursor;
	}
	
	public void setDependCursor(EmptyDbBufferCursor dependCursor){
		this.dependCursor = dependCursor;
	}

}
