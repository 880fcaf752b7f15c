/*
 * Tests how DataUtil.dlData handles an unknown mode, a second call while a flow runs, cancelSync,
 * a forced logout sent by the server and an unreachable server. holdEdt parks the Swing event
 * thread on a latch, so a started flow stays live while the test inspects its state, until the
 * test releases it. Each test first reseeds the shared server and recreates the database, and
 * reuses run and rows from DataUtilDownloadTest.
 */
package com.galdenix.cloud.syncengine.client.app;

import static com.galdenix.cloud.syncengine.client.app.DataUtilDownloadTest.rows;
import static com.galdenix.cloud.syncengine.client.app.DataUtilDownloadTest.run;
import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.cloud.stub.server.CloudServer;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Unknown mode, a call while a flow runs, cancel, forced logout and the server down. */
class DataUtilDownloadErrorTest {

    private static final String DB = "test_dl_err";

    /** Holds the Swing thread until the returned latch is released, so a started flow stays live. */
    private static CountDownLatch holdEdt() {
        CountDownLatch gate = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                // The wait is capped at 20 seconds, so a test that never releases the gate cannot
                // block the Swing thread for good.
                gate.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        });
        return gate;
    }

    @Test
    void unknownModeBusyFlowAndCancel() throws Exception {
        CloudServer server = DataUtilDownloadTest.seedAll();
        TestDb.fresh(DB);
        // An unknown mode throws from dlData itself, and the next assertion shows the failed call
        // left DataUtil idle.
        assertThrows(IndexOutOfBoundsException.class, () -> DataUtil.dlData("SYNCBARANG"));
        assertTrue(DataUtil.checkStatusSubscriber());

        // A call while SYNCALL runs is refused and does not take over the running flow's mode.
        System.setProperty("cashier.id", "8");
        CountDownLatch done = new CountDownLatch(1);
        // The Swing thread is held before the flow starts, so SYNCALL stays live while the checks
        // below run.
        CountDownLatch gate = holdEdt();
        try {
            DataUtil.setAction(done::countDown, done::countDown);
            DataUtil.dlData("SYNCALL");
            // False while a flow is running.
            assertFalse(DataUtil.checkStatusSubscriber());
            // Both a second dlData and setAction are refused while the flow runs, and neither
            // changes the mode.
            IllegalStateException busy = assertThrows(IllegalStateException.class, () -> DataUtil.dlData("BP"));
            assertEquals("Masih ada proses sinkronisasi, coba lagi dalam 10 detik!", busy.getMessage());
            assertThrows(IllegalStateException.class, () -> DataUtil.setAction(() -> { }, () -> { }));
            assertEquals("SYNCALL", DataUtil.getModeDl());
        } finally {
            // Released in finally, so the Swing thread is freed even when an assertion above
            // fails.
            gate.countDown();
        }
        // Both callbacks count down done, so the wait ends whichever way SYNCALL finishes.
        assertTrue(TestDb.done(done));
        System.clearProperty("cashier.id");
        assertTrue(server.getUploads("cashier").stream().anyMatch(c -> c.path("cashier_id").asLong() == 8));

        // Cancel: neither callback runs, the flow is cleared and the next flow runs normally.
        AtomicInteger called = new AtomicInteger();
        gate = holdEdt();
        // Both callbacks increment called, so any callback that runs after the cancel makes the
        // count non-zero.
        DataUtil.setAction(called::incrementAndGet, called::incrementAndGet);
        DataUtil.dlData("ITEM");
        // Cancelled while the Swing thread is held, before the ITEM flow can report back.
        DataUtil.cancelSync();
        gate.countDown();
        assertTrue(DataUtil.checkStatusSubscriber());
        assertTrue(DataUtil.getFlowList().isEmpty());
        // Cancelling also resets the progress percentage to 0.0.
        assertEquals(0.0, DataUtil.getProgress().get(0));
        // The next mode runs to its success callback; called stays 0 because run installs its own
        // callbacks and the cancelled flow never called the old ones.
        assertTrue(run("BPBPTYPE"));
        assertEquals(0, called.get());
    }

    @Test
    void forcedLogoutThenServerDown() throws Exception {
        CloudServer server = DataUtilDownloadTest.seedAll();
        TestDb.fresh(DB);
        // The reset entry's created_at lies an hour ahead; with it seeded, SYNCALL ends in the
        // error callback with ForceLogoutReset.
        server.seed("setting/logreset", "[{\"id\":1,\"usr_id\":1,\"created_at\":\"" + OffsetDateTime.now().plusHours(1) + "\"}]");
        System.setProperty("cashier.id", "7");
        try {
            assertFalse(run("SYNCALL"));
        } finally {
            System.clearProperty("cashier.id");
            // Emptied in finally so later runs against the shared server are not logged out.
            server.seed("setting/logreset", "[]");
        }
        assertTrue(DataUtil.getThrowable().getMessage().contains("ForceLogoutReset"));
        // Only the logreset step is recorded, with its error; no other SYNCALL step reaches
        // sync_history.
        assertEquals(List.of("logreset ERROR: java.lang.Exception: ForceLogoutReset"), rows(DB, "SELECT sync_key || ' ' || status FROM sync_history"));

        TestServer.down();
        assertFalse(run("BP"));
        String message = DataUtil.getThrowable().getMessage();
        assertTrue(message.startsWith("Failed to connect to localhost"), message);
        // The BP history row stores "ERROR: " followed by the same message getThrowable returns.
        assertEquals(List.of("ERROR: " + message), rows(DB, "SELECT status FROM sync_history WHERE sync_key = 'BP'"));
        // The progress list holds the percentage, the label of the step that failed and the
        // exception text.
        List<Object> progress = DataUtil.getProgress();
        assertEquals(0.0, progress.get(0));
        assertEquals("Downloading Mitra Bisnis ... ", progress.get(1));
        assertTrue(progress.get(2).toString().contains("ConnectException"));
    }
}
