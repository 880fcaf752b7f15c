/*
 * Checks both forms of SyncDataUtil.uploadPoinStock on a fresh test_up_poin database with the
 * POINT plugin installed and partner 900. A point card is batched and uploaded, its batch is
 * marked SYNCED, and its qty_upload is cleared. Partner 1 succeeds at once with nothing batched.
 * The form without callbacks runs on its own thread and is polled. A call made while UploadUtil_V2
 * is busy is refused through the error callback. SyncDataUtil.getThrowable holds the last error
 * and is read both in failure messages and to check the refusal text.
 */
package com.galdenix.cloud.syncengine.client.util;

import static com.galdenix.cloud.syncengine.client.app.UploadUtilBpTest.one;
import static com.galdenix.cloud.syncengine.client.app.UploadUtilBpTest.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.beepos.bl.Plugin;
import com.galdenix.beepos.bl.procedure.spCreate_Batch;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;
import com.galdenix.cloud.syncengine.client.app.UploadUtil_V2;

import java.awt.EventQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** SyncDataUtil.uploadPoinStock, both forms: the card's batch made, uploaded and marked SYNCED. */
class SyncDataUtilUploadTest {

    static final String DB = "test_up_poin";

    static void card(long id, String trxno) throws Exception {
        sql(DB, "INSERT INTO pointcard (id, bp_id, trxno, trxdate, qty_upload, totalqty, type, isvoid, created_at, updated_at) VALUES ("
                + id + ", 900, '" + trxno + "', now(), 4, 4, 'IN', false, now(), now())");
    }

    static String batchOf(long cardId) throws Exception {
        // Finds the card's batch through its batch line (reftype POINCARD) and gives null when
        // there is none.
        return one(DB, "SELECT b.sync_status FROM batch b JOIN batch_line l ON l.batch_id = b.id WHERE l.reftype = 'POINCARD' AND l.refid = " + cardId);
    }

    @Test
    void uploadPoinStockBatchesAndUploadsTheCard() throws Exception {
        TestDb.fresh(DB);
        System.setProperty("branch.id", "1");
        System.setProperty("cashier.id", "7");
        TestServer.get();
        sql(DB, "INSERT INTO plugin (code, isinstalled) VALUES ('POINT', true)",
                "INSERT INTO bp (id, code, name, active) VALUES (900, 'UPP-BP', 'Poin', true)");
        // Reloaded after the insert so uploadPoinStock sees POINT installed.
        Plugin.getInstance().Load();
        card(601, "UPP-PC-1");
        CountDownLatch ok = new CountDownLatch(1);
        SyncDataUtil.uploadPoinStock("POINCARD", 601L, 900L, ok::countDown, () -> fail(String.valueOf(SyncDataUtil.getThrowable())));
        assertTrue(TestDb.done(ok));
        assertEquals("SYNCED", batchOf(601));
        // The card's qty_upload, seeded as 4, is 0 after the upload.
        assertEquals(0, Integer.parseInt(one(DB, "SELECT qty_upload FROM pointcard WHERE id = 601")));

        // the walk-in partner (id 1): nothing batched, success at once
        card(602, "UPP-PC-2");
        CountDownLatch skipped = new CountDownLatch(1);
        SyncDataUtil.uploadPoinStock("POINCARD", 602L, 1L, skipped::countDown, null);
        // Checked without waiting: for partner 1 the success callback runs before uploadPoinStock
        // returns.
        assertEquals(0, skipped.getCount());
        assertNull(batchOf(602));

        // the form without callbacks, on its own thread
        SyncDataUtil.uploadPoinStock("POINCARD", 602L, 900L);
        TestDb.waitFor(() -> "SYNCED".equals(batchOf(602)));
        assertEquals("SYNCED", batchOf(602));

        // while another run is busy: refused through the error callback, nothing batched
        card(603, "UPP-PC-3");
        // A READY batch for card 603, made directly; the refused call and the cancelled sync leave
        // it READY.
        long other = spCreate_Batch.manualExecute("POINCARD", 603L).get(0);
        CountDownLatch hold = new CountDownLatch(1);
        // Holds the event dispatch thread until hold is released or 30 seconds pass, so anything
        // queued there meanwhile waits. The finally below releases it even if an assertion inside
        // fails.
        EventQueue.invokeLater(() -> {
            try {
                hold.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        });
        CountDownLatch refused = new CountDownLatch(1);
        try {
            UploadUtil_V2.setMonitCashier(false);
            UploadUtil_V2.upload("UPLOADSALE");
            card(604, "UPP-PC-4");
            // Refused at once: refused is checked after the block without waiting.
            SyncDataUtil.uploadPoinStock("POINCARD", 604L, 900L, () -> fail("sedang sibuk"), refused::countDown);
            // The sync is cancelled while the event dispatch thread is still held.
            UploadUtil_V2.cancelSync();
        } finally {
            hold.countDown();
        }
        assertEquals(0, refused.getCount());
        assertEquals("Masih ada proses sinkronisasi", SyncDataUtil.getThrowable().getMessage());
        assertNull(batchOf(604));
        // An empty invokeAndWait returns only after everything queued earlier on the event
        // dispatch thread has run, so work left by the cancelled sync is done before the check.
        EventQueue.invokeAndWait(() -> { });
        assertEquals("READY", one(DB, "SELECT sync_status FROM batch WHERE id = " + other));
    }
}
