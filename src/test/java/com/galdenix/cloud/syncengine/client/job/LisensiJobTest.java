/*
 * Starts the licence job through JobMgr against the stub server, which refuses the licence, and
 * waits until the job's action counts down the latch; destroyJob then removes the job even if the
 * wait fails.
 */
package com.galdenix.cloud.syncengine.client.job;

import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;
import com.galdenix.cloud.syncengine.client.app.JobMgr;

import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

class LisensiJobTest {

    @Test
    void scheduledLicenceCheckRunsActionWhenServerRefuses() throws Exception {
        TestServer.get();
        TestDb.fresh("test_start_lisensi");
        CountDownLatch refused = new CountDownLatch(1);
        try {
            JobMgr.startLisensiJob(refused::countDown);
            assertTrue(TestDb.done(refused));
        } finally {
            JobMgr.destroyJob();
        }
    }
}
