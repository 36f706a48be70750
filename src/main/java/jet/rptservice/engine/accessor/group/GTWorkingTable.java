package jet.rptservice.engine.accessor.group;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jet.rptservice.api.exception.JRScheduleException;

/**
 * Tracks, per data container name, the group query ids in the order they were registered, a cursor
 * into that list and a status code. Container names are HashMap keys, so their iteration order is
 * not defined.
 */
class GTWorkingTable
{
    /**
     * Stores the container name, the list of group query ids (in the order
     * they were added), the current index into that list, and the status.
     */

    private class StatusQueue {

        String   containerName;
        private int    status;
        private List   groupQueryIds;
        private int    currentIndex;

        /**
         * Constructor
         *
         * @param   containerName   container name
         * @param   groupQueryId    first group query id
         */

        StatusQueue(String containerName, int groupQueryId) {
            this.containerName = containerName;
            this.groupQueryIds = new ArrayList();
            this.status = GTManager.STATUS_CREATING;
            this.groupQueryIds.add(new Integer(groupQueryId));
            currentIndex = 0;
    }

        /**
         * Set current status
         *
         * @param   status   current status
         */

        void setStatus(int status) {
            this.status = status;
    }

        /**
         * Get current status
         *
         * @return   current status
         */

        int getStatus() {
            return this.status;
    }

        /**
         * Get current groupQueryId
         *
         * @return   current group query id
         */

        int getGroupQueryId() {
            int ret = -1;
            // Statuses 0 and 3 always report the last id added. Status 3 is set by
            // prepareReCreating. Any other status reports the id at currentIndex.
            if ((this.status != GTManager.STATUS_CREATING) && (this.status != GTManager.STATUS_RECREATING)) {
                ret = ((Integer)this.groupQueryIds.get(currentIndex)).intValue();
            } else {
                ret = ((Integer)this.groupQueryIds.get(groupQueryIds.size() - 1)).intValue();
            }
            return ret;
    }

        /**
         * Add group query id
         *
         * @param   groupQueryId   A group query id
         */

        void addGroupQueryId(int groupQueryId) throws JRScheduleException {
            Integer id = new Integer(groupQueryId);
            // Integer.equals compares by value, so re-adding an id already present throws error
            // 220046 and leaves the list and cursor unchanged.
            if (!this.groupQueryIds.contains(id)) {
                this.groupQueryIds.add(id);
                // The cursor moves with every add, so without advance or resetIndex in between it
                // stays on the newest id. For example, registering 5, 7 and 9 leaves currentIndex
                // at 2, which points at 9.
                this.currentIndex++;
            } else {                
                String msg = "error : " + this.containerName + " : " + "duplicate group query id in workingTable!!!"; 
                JRScheduleException se = new JRScheduleException(220046,
                                                                 new String[]{msg},
                                                                 null);
                throw se;            
            }
            
    }

        /**
         * Remove a group query id
         *
         * @param   groupQueryId   A group query id
         */

        void removeGroupQueryId(int groupQueryId) {
        int idx = -1;
        // addGroupQueryId rejects duplicates, so at most one entry can match here.
        for (int i=0; i<this.groupQueryIds.size(); i++) {
            if ( ((Integer)this.groupQueryIds.get(i)).equals(new Integer(groupQueryId)) )
                this.groupQueryIds.remove(i);
        }
            return;
    }

        /**
         * Check whether the list is empty
         *
         * @return   true or false
         */

        boolean isEmpty() {
            return this.groupQueryIds.isEmpty();
    }

        /**
         * Check whether the next current index exceeds the list's range
         *
         * @return   true or false
         */

        boolean hasNext() {
            // True while currentIndex is a valid list index. For size 3 that is 0 to 2. An empty
            // list gives false.
            return (this.currentIndex <= (this.groupQueryIds.size() - 1)) ? true : false;
    }

        /**
         * Advances the current element.
         */

        void advance() {
            // Stops one past the last element. For size 3 the cursor goes 0, 1, 2, 3 and then
            // stays at 3, so hasNext turns false and further calls do nothing.
            if (this.currentIndex <= (this.groupQueryIds.size() - 1))
                this.currentIndex++;
            return;
    }

        /**
         * Reset current index
         */

        void resetIndex() {
            this.currentIndex = 0;
    }

        /**
         * Get all group query ids
         *
         * @return   the group query ids in List type
         */

        List getGroupQueryIds() {
            // Returns the queue's own list, not a copy, so changes made by the caller alter this
            // queue.
            return this.groupQueryIds;
    }
    }

    /*
    instance variables
    */
    private HashMap queues;

    /**
     * Default constructor.
     */

    GTWorkingTable() {
        this.queues = new HashMap();
    }

    /**
     * Gets the status queue whose container name is name in the work area
     *
     * @param name container name
     *
     * @return the traversal status queue of the group table in the Data Container
     */

    private StatusQueue getQueue(String name) {
        return (StatusQueue)this.queues.get(name);
    }

    /**
     * Gets the current group table index of the specified container
     *
     * @param   containerName name of the container
     *
     * @return  the current index in the traversal queue of the group table in the specified dataContainer
     *
     * @throws  JRScheduleException
     */

    int getCurrentIndex(String containerName) throws JRScheduleException {
        int ret = -1;
        // An unregistered container is logged and raises error 220047. This differs from
        // getStatus, which returns a value instead.
        StatusQueue queue = this.getQueue(containerName);
        if (queue != null) {
            ret = queue.currentIndex;
        } else {             
            JRLog.error(2 ,"GTWorkingTable error: data container :" + containerName + " does not exist in workingTable!!,you must register it first!!!");            
            String msg = "error: data container :" + containerName + " does not exist in workingTable!!,you must register it first!!!"; 
            JRScheduleException se = new JRScheduleException(220047,
                                                             new String[]{msg},
                                                             null);
            throw se;            
        }
        return ret;
    }

    /**
     * Gets the status of the specified container
     *
     * @param   containerName name of the container
     *
     * @return  the status of the specified container
     */

    int getStatus(String containerName) {
        int ret = -1;
        StatusQueue queue = this.getQueue(containerName);
        if (queue != null)
            ret = queue.getStatus();
        else
            ret = GTManager.STATUS_NOTEXIST;
        return ret;
    }

    /**
     * Inserts a new group table to the end of the qeueue
     *
     * @param containerName     container name
     * @param groupQueryId   current group table index
     */

    void register(String containerName, int groupQueryId) throws JRScheduleException {

        // Rejected here because a HashMap would otherwise accept null as a key.
        if (containerName == null) {
             throw new java.lang.NullPointerException("error : data container instance name is null");
        }

        // The first id for a container creates its queue with status 0. Later ids are appended and
        // must not repeat.
        if (this.queues.containsKey(containerName))
            this.getQueue(containerName).addGroupQueryId(groupQueryId);
        else
            this.queues.put(containerName, new StatusQueue(containerName, groupQueryId));

    }

    /**
     * Removes the queue of the specified container
     *
     * @param containerInstName     container instance name
     */

    void unregister(String containerInstName) {
        this.queues.remove(containerInstName);
    }

    /**
     * Gets the current group query id of the specified container
     *
     * @param   containerName name of the container
     *
     * @return  the current group query index in the specified dataContainer
     *
     * @throws  JRScheduleException
     */

    int getCurrentGroupQueryId(String containerName) throws JRScheduleException {
        int ret = -1;
        StatusQueue queue = this.getQueue(containerName);
        if (queue != null) {
            ret = queue.getGroupQueryId();
        } else {
            JRLog.error(2 ,"GTWorkingTable error: data container :" + containerName + " does not exist in workingTable!!,you must register it first!!!");            
            String msg = "error: data container :" + containerName + " does not exist in workingTable!!,you must register it first!!!"; 
            JRScheduleException se = new JRScheduleException(220047,
                                                             new String[]{msg},
                                                             null);
            throw se;                        
        }
        return ret;
    }

    /**
     * Gets the group query id in the specified dataContainer
     *
     * @param   containerName name of the container
     * @param   currentIndex  the specified index
     *
     * @return  the specified group query id in the specified dataContainer
     *
     * @throws  JRScheduleException
     */

    int getGroupQueryId(String containerName, int currentIndex) throws JRScheduleException {
        int ret = -1;
        StatusQueue queue = this.getQueue(containerName);
        if (queue != null)
            ret = ((Integer)queue.groupQueryIds.get(currentIndex)).intValue();
        else {
            JRLog.error(2 ,"GTWorkingTable error: data container :" + containerName + " does not exist in workingTable!!,you must register it first!!!");            
            String msg = "error: data container :" + containerName + " does not exist in workingTable!!,you must register it first!!!"; 
            JRScheduleException se = new JRScheduleException(220047,
                                                             new String[]{msg},
                                                             null);
            throw se;                                    
        }
        return ret;
    }

    /**
     * Checks whether the current index of the specified container is still in range
     *
     * @param containerName
     *
     * @return true or false; false if the container is not registered
     */

    boolean hasNext(String containerName) {
        boolean ret = false;
        StatusQueue queue = this.getQueue(containerName);
        // Unregistered containers give false here. advance and resetIndex do nothing for them.
        if (queue != null)
            ret = queue.hasNext();
        return ret;
    }

    /**
     * Advances the current index of the specified container
     *
     * @param containerName
     */

    void advance(String containerName) {
        StatusQueue queue = this.getQueue(containerName);
        if (queue != null)
            queue.advance();
        return;
    }

    /**
     * Reset the status of all containers
     */

    void resetAllStatus() {
        Set keySet = this.queues.keySet();
        Iterator ite = keySet.iterator();
        while (ite.hasNext()) {
            String containerName = (String)ite.next();
            StatusQueue queue = this.getQueue(containerName);
            // Status 1 makes getGroupQueryId follow currentIndex instead of returning the last id.
            queue.setStatus(GTManager.STATUS_PROVIDING);
        }
    }

    /**
     * Get all containers to be used in the work
     *
     * @return the container names in List type
     */

    List getContainerNames() {
        Set keySet = this.queues.keySet();
        // The result is a fresh list, so changing it does not touch the table. Its order follows
        // HashMap iteration.
        List containerNames = new ArrayList();
        for (Iterator ite = keySet.iterator(); ite.hasNext();)
            containerNames.add(ite.next());
        return containerNames;
    }

    /**
     * Get all group query handles
     *
     * @param containerName
     *
     * @return the group query ids in List type
     */

    List getGroupQueryIds(String containerName) {
        List groupQueryIds = null;
        StatusQueue queue = this.getQueue(containerName);
        if (queue != null)
            groupQueryIds = queue.getGroupQueryIds();
        return groupQueryIds;
    }

    /**
     * Resets the current index of the specified container
     *
     * @param containerName
     */

    void resetIndex(String containerName) {
        StatusQueue queue = this.getQueue(containerName);
        if (queue != null)
            queue.resetIndex();
        return;
    }

    /**
     * Clear all resource.
     */

    void clear() {
        this.queues.clear();
    }

    void removeGroupQueryId( String containerName, int groupQueryId )
    {
        if ( this.queues.containsKey(containerName) )
        {
            StatusQueue queue = this.getQueue(containerName);
            queue.removeGroupQueryId( groupQueryId );
            // The queue is dropped once its last id is gone. After that, getStatus returns 2 and
            // the lookups that throw raise error 220047.
            if ( queue.isEmpty() )
                this.queues.remove( containerName);
        }
    }
    
    /**
     * 本方法并不完成清除无用的grouptable的操作，只是更改workingtable中的标识状态，
     * 并把当前索引移到最后一个。
     * 
     * @param containerName
     */
    public void prepareReCreating( String containerName )
    {
        StatusQueue queue = this.getQueue(containerName);
        if (queue != null)
        {
//            set as RECREATING, and move to the last index.
            queue.setStatus(GTManager.STATUS_RECREATING);
            // This matches status 3, for which getGroupQueryId already returns the last id.
            queue.currentIndex = queue.groupQueryIds.size()-1;
            // The check avoids building the trace message when tracing is off.
            if ( JRLog.isTrace( 5 ) )
                JRLog.trace(6, "GTWorkingTable.prepareReCreating(..).. the Data Container: " + containerName 
                                + ", adjust status is RECREATING, and current index is " + queue.currentIndex );
        }                   
    }
}
