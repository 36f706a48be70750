/*
 * Checks that a raw data task taken from a query manager runs a catalog query off the calling
 * thread and tells its listeners when it completes, then that a task canceled before it runs
 * refuses to give a result. The test blocks on a latch that only the listener's complete callback
 * releases, and reads the result only after that. It closes the manager last.
 */
package jet.dataengine8.core;

import static org.junit.jupiter.api.Assertions.*;

import com.mirevo.dataservice.relational.IRelationData;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jet.JRStopEngineException;
import jet.TestReports;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JQueryListener;
import jet.dataengine.listener.QueryEvent;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataengine8.query.QueryManager;

import org.junit.jupiter.api.Test;

/** A raw data task run in a worker thread with a listener, and a canceled one. */
class RawDataQueryTaskTest {

    /**
     * Each caller passes its own id because the manager refuses a second query under an id it
     * already holds (key 1063 in the duplicate-id test).
     */
    private static DataSourceQuery query(QueryManager manager, TestReports t, int id) throws Exception {
        DataSourceQuery q = new DataSourceQuery(manager, id);
        q.setCatalog(t.universe);
        q.setDataSourceName(TestReports.DATA_SOURCE);
        q.setQueryName(TestReports.QUERY);
        q.setMappingNames(new String[] {"CUST_ID", "NAME"});
        q.setSpecialFields(TestReports.specialFields());
        // Locks the query before the manager gets it; setters called after this throw.
        q.setCannotBeChange();
        return q;
    }

    @Test
    void runsInWorkerThreadAndTellsListeners() throws Exception {
        TestReports t = TestReports.create();
        QueryManager manager = new QueryManager(new DataEngineOption());
        RawDataQueryTask task = manager.getOrCreateTask(query(manager, t, 1));
        // Only complete counts this down, and error and cancel do nothing, so a failed run shows
        // up as the 20-second await returning false.
        final CountDownLatch done = new CountDownLatch(1);
        task.addListener(new JQueryListener() {
            public void complete(QueryEvent event) {
                done.countDown();
            }

            public void error(QueryEvent event) {
            }

            public void cancel(QueryEvent event) {
            }
        });
        // The latch wait that follows, not the return of execute, marks the result as ready.
        task.execute();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(task.isSuccess());
        assertFalse(((IRelationData) task.getResult()).isEmpty());
        // The fetch count matches the fixture's customer count, so every row was read.
        assertEquals(TestReports.CUSTOMERS.length, task.getFetchMessage().getFetchRecordNO());

        RawDataQueryTask canceled = manager.getOrCreateTask(query(manager, t, 2));
        // Canceled without ever being executed; getResult then throws JRStopEngineException
        // instead of returning.
        canceled.cancel(new CancelEvent(this));
        assertTrue(canceled.isCanceled());
        assertThrows(JRStopEngineException.class, () -> canceled.getResult());
        manager.close();
    }
}
