/*
 * Runs BatchJob and UploadJob the way JobMgr schedules them on Quartz's default scheduler, with a
 * job listener marking the end of each run. Both tests share one database. The batch test marks
 * its batch OLD afterwards, so the upload test deals only with batches it makes itself.
 */
package com.galdenix.cloud.syncengine.client.job;

import static com.galdenix.cloud.syncengine.client.app.UploadUtilBpTest.one;
import static com.galdenix.cloud.syncengine.client.app.UploadUtilBpTest.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.cloud.stub.server.CloudServer;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;
import com.galdenix.cloud.syncengine.client.app.JobMgr;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;

/** BatchJob and UploadJob as JobMgr schedules them, run through the Quartz scheduler. */
class UploadJobTest {

    static final String DB = "test_up_job";

    @BeforeAll
    static void setUp() throws Exception {
        TestDb.fresh(DB);
        System.setProperty("branch.id", "1");
        System.setProperty("cashier.id", "7");
    }

    static void sale(long id, String trxno) throws Exception {
        // Creates one sale of total 100 with no partner and a single line of item 8 from warehouse
        // 1.
        sql(DB, "INSERT INTO sale (id, trxno, trxdate, branch_id, termtype, cash_id, cashier_id, total) VALUES (" + id + ", '" + trxno + "', now(), 1, 'C', 3, 7, 100)",
                "INSERT INTO saled (sale_id, dno, item_id, wh_id, qty) VALUES (" + id + ", 1, 8, 1, 1)");
    }

    /** Starts the job through JobMgr and, unless JobMgr starts it now, fires it through the scheduler; waits for the run. */
    static void runJob(String name, boolean startsNow, Runnable start) throws Exception {
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        // JobMgr's jobs use the name as key and the name plus "group" as group, for example
        // "upload" in "uploadgroup".
        JobKey key = new JobKey(name, name + "group");
        CountDownLatch ran = new CountDownLatch(1);
        // nanoTime makes the listener name unique per call, so the finally block removes exactly
        // this listener.
        String listener = "up-" + name + System.nanoTime();
        // KeyMatcher limits the listener to this job. Quartz calls jobWasExecuted after each run
        // whether it failed or not, so a failing run still ends the wait.
        scheduler.getListenerManager().addJobListener(new JobListenerSupport() {
            @Override
            public String getName() {
                return listener;
            }

            @Override
            public void jobWasExecuted(JobExecutionContext context, org.quartz.JobExecutionException ex) {
                ran.countDown();
            }
        }, KeyMatcher.keyEquals(key));
        try {
            start.run();
            if (!startsNow) {
                // A job that JobMgr only schedules is fired once here instead of waiting for its
                // trigger.
                scheduler.triggerJob(key);
            }
            assertTrue(ran.await(2, TimeUnit.MINUTES), "job " + name + " tidak berjalan");
        } finally {
            StdSchedulerFactory.getDefaultScheduler().getListenerManager().removeJobListener(listener);
        }
    }

    static String batchOf(long saleId) throws Exception {
        // Returns the status of the batch that holds the given sale, found through its batch_line
        // with reftype SALE.
        return one(DB, "SELECT b.sync_status FROM batch b JOIN batch_line l ON l.batch_id = b.id WHERE l.reftype = 'SALE' AND l.refid = " + saleId);
    }

    @Test
    void batchJobPutsUnbatchedTransactionsIntoAReadyBatch() throws Exception {
        sale(701, "UPJ-SALE-1");
        // The batch job runs as soon as JobMgr starts it, so no trigger is fired.
        runJob("batch", true, JobMgr::startBatchJob);
        assertEquals("READY", batchOf(701));
        sql(DB, "UPDATE batch SET sync_status = 'OLD'");
    }

    @Test
    void uploadJobBatchesAndUploadsSalesOnlyWhenThereAreSome() throws Exception {
        CloudServer server = TestServer.get();
        // With no unbatched sales, a run of the upload job must create no batch.
        int batches = Integer.parseInt(one(DB, "SELECT count(*) FROM batch"));
        runJob("upload", false, JobMgr::startUploadJob);
        assertEquals(batches, Integer.parseInt(one(DB, "SELECT count(*) FROM batch")));

        sale(702, "UPJ-SALE-2");
        runJob("upload", false, JobMgr::startUploadJob);
        // The job's run can be reported before the batch turns SYNCED, so the status is polled.
        TestDb.waitFor(() -> "SYNCED".equals(batchOf(702)));
        assertEquals("SYNCED", batchOf(702));
        assertTrue(server.getUploads("sale").stream().anyMatch(s -> s.path("trxno").asText().equals("UPJ-SALE-2")));
    }
}
