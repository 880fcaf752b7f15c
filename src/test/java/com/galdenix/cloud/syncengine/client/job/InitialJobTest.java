/*
 * Runs the scheduled initial-update job once through Quartz, with a broken grpprv seed and a stub
 * MessageView, and checks the failure-and-retry path. The stub records each error it is asked
 * about, swaps in the full grpprv fixture, and answers true so the job runs SYNCALL again. Sync
 * history then holds an error row and an OK row for GRPPRV, plus two CHECKPLUGIN rows, one per
 * run.
 */
package com.galdenix.cloud.syncengine.client.job;

import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.bee.bl.view.MessageView;
import com.galdenix.cloud.stub.server.CloudServer;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.app.DataUtilDownloadTest;
import com.galdenix.cloud.syncengine.client.app.JobMgr;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/** The scheduled initial update: SYNCALL, and on failure the MessageView decides on a retry. */
class InitialJobTest {

    private static final String DB = "test_dl_job";

    @Test
    void failedSyncAllIsRetriedWhenTheViewSaysSo() throws Exception {
        CloudServer server = DataUtilDownloadTest.seedAll();
        TestDb.fresh(DB);
        // The grpprv reply carries only grp_id and updated_at, and the first run's error is
        // expected to be a NullPointerException.
        server.seed("master/init/grpprv", "[{\"grp_id\":1,\"updated_at\":\"2026-12-01T08:00:00+07:00\"}]");
        List<String> asked = new ArrayList<>();
        InitialJob.setMessageView(new MessageView() {
            @Override
            public boolean ErrorMessageHandler(Throwable t) {
                // Called once per failed run. It records the error and reseeds the full fixture
                // before answering.
                asked.add(t.getMessage());
                try {
                    server.seed("master/init/grpprv", Files.readString(Paths.get(getClass().getResource("/seed/download/master.init.grpprv.json").toURI())));
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
                // Returning true asks the job to run again.
                return true;
            }

            @Override
            public void showMessage(String message, Exception ex) {
            }

            @Override
            public void showMessage(String message, int messageType) {
            }
        });
        JobMgr.startInitialUpdateJob();
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        // JobMgr registers the job under this name and group; it is fired now instead of waiting
        // for its schedule.
        JobKey key = new JobKey("initialupdate", "initialupdategroup");
        try {
            scheduler.triggerJob(key);
            // The retry runs without callbacks of its own: wait for its last step's history row.
            String sql = "SELECT count(*) FROM sync_history WHERE sync_key = 'CHECKPLUGIN'";
            TestDb.waitFor(() -> DataUtilDownloadTest.rows(DB, sql).get(0).equals("2"));
        } finally {
            // The job is removed in finally so it does not stay on the shared default scheduler
            // for later tests.
            scheduler.deleteJob(key);
        }
        assertEquals(1, asked.size());
        assertTrue(asked.get(0).contains("NullPointerException"), asked.get(0));
        assertEquals(List.of("GRPPRV ERROR", "GRPPRV OK"), DataUtilDownloadTest.rows(DB,
                "SELECT sync_key || ' ' || left(status, 5) FROM sync_history WHERE sync_key = 'GRPPRV' ORDER BY id"));
        // Only the fixture row is left, so the failed run kept no partial grpprv rows.
        assertEquals(List.of("1 SALE"), DataUtilDownloadTest.rows(DB, "SELECT grp_id || ' ' || obj_code FROM grpprv"));
        assertEquals("2", DataUtilDownloadTest.rows(DB, "SELECT count(*) FROM sync_history WHERE sync_key = 'CHECKPLUGIN'").get(0));
    }
}
