package jet.dataengine.api;

import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.util.DSLog;

/**
 * this class represent a data block,
 * include how data is burst, what datas and who should recipient
 *         client must invoke  @close() after finish using this object.
 *
 */
public class DataBlockSet {
    /**
     * Nodes of a ring built by DataBurstor: the producer appends with setNext while consumers wait
     * in getNext, and the last node links back to the head.
     */
    DSLog log = DSLog.getDSLog(DataBlockSet.class.getName());
    private  final int id;
    private final JRecord key;
    private final Recipient[] recipients;
    private final DataBlock[] blocks;
    private volatile DataBlockSet next;

    /**
     * get next dataBlockSet, because lazy initial , so if invoke this method and the next not setted,
     * this method will be blocked
     * @return
     * @throws jet.dataengine.api.DSException if thread interrupted when waiting for next set.
     */
    public DataBlockSet getNext() throws DSException {
        synchronized (this) {
            // Loops, because notifyAll may wake this waiter before next is set. An interrupt ends
            // the wait with a DSException.
            while (next == null){
               try {
                    wait();
               } catch (InterruptedException e) {
                   throw new DSException(0);
               }
            }
        }
        return next;
    }

    public void setNext(DataBlockSet next) {
        synchronized (this) {
            // Set under the same monitor getNext waits on, so no waiter misses the change.
            this.next = next;
            notifyAll();
        }
    }



    public DataBlockSet(int id, JRecord key, Recipient[] recipients, DataBlock[] blocks) {
        this.id = id;
        this.key = key;
        this.recipients = recipients;
        this.blocks = blocks;
    }

    public DataBlock[] getDataBlocks(){
        return blocks;
    }


    public int getId() {
        return id;
    }

    public JRecord getKey() {
        return key;
    }

    /**
     * Joins the key values with '_', e.g. values A and 7 give "A_7".
     */
    public String getKeyStr(){
        StringBuffer sb = new StringBuffer();
        DbValue[] dbvs = key.getValueArray();
        for (int i=0;i < dbvs.length;i++){
            sb.append(dbvs[i].toString());
            if ( i < (dbvs.length -1)){
            sb.append('_');
            }
        }        
    return sb.toString();
    }
    

    public Recipient[] getRecipients() {
        return recipients;
    }

    /**
     * close this DataBlockSet , can't use it again. close this object twice is OK.
     * client invoke close after finished this object;
     */
    public void close(){
        log.debug("realease DataBlockSet id = ["+ id +"]");
        for (int i = 0 ;i < blocks.length;i++){
            blocks[i].close();   
        }
    }


}
