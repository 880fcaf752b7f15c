/*
 * Tests the UPLOADITEMFAV and UPLOADDATABASE modes, the log upload started by CheckPageCount, and
 * how a run is refused or cancelled. It uses the shared helpers from UploadUtilBpTest on its own
 * database. Favourites are sent until marked uploaded, and voided ones are deleted on the server
 * and then locally. A database upload makes its hash known to checkHashCode. A second upload while
 * one runs throws, and cancelSync ends the active run without its callback firing.
 */
package com.galdenix.cloud.syncengine.client.app;

import static com.galdenix.cloud.syncengine.client.app.UploadUtilBpTest.one;
import static com.galdenix.cloud.syncengine.client.app.UploadUtilBpTest.run;
import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.beepos.bl.procedure.spCreate_Batch;
import com.galdenix.cloud.stub.server.CloudServer;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** UPLOADITEMFAV, UPLOADDATABASE with checkHashCode, the log upload, and a run refused or cancelled. */
class UploadUtilOtherTest {

    static final String DB = "test_up_other";

    @BeforeAll
    static void setUp() throws Exception {
        TestDb.fresh(DB);
        System.setProperty("branch.id", "1");
        System.setProperty("cashier.id", "7");
    }

    static void sql(String... statements) throws Exception {
        UploadUtilBpTest.sql(DB, statements);
    }

    @Test
    void uploadItemFavSendsNewOnesAndDeletesVoidedOnes() throws Exception {
        CloudServer server = TestServer.get();
        sql("INSERT INTO item (id, code) VALUES (81, 'UPF-A'), (82, 'UPF-B')",
                "INSERT INTO item_favorite (id, item_id, branch_id, favpage, favnumber, isupload, isvoid) VALUES (61, 81, 1, 1, 2, false, false)");
        UploadUtil_V2.setMonitCashier(false);
        run("UPLOADITEMFAV");
        assertFalse(UploadUtil_V2.isError(), String.valueOf(UploadUtil_V2.getProgress()));
        var fav = server.getUploads("itemfavorite").stream().filter(f -> f.path("item_id").asLong() == 81).findFirst().orElseThrow();
        // The server receives page and number joined as "1,2" in idx.
        assertEquals("1,2", fav.get("idx").asText());
        // The local favourite takes the server's id and is marked uploaded.
        assertEquals(fav.get("id").asText() + "|true", one(DB, "SELECT id || '|' || isupload FROM item_favorite WHERE item_id = 81"));

        // voided: deleted on the server, then locally; one the server never had is reported
        sql("UPDATE item_favorite SET isvoid = true WHERE item_id = 81",
                "INSERT INTO item_favorite (id, item_id, branch_id, favpage, favnumber, isupload, isvoid) VALUES (62, 82, 1, 1, 3, true, true)");
        UploadUtil_V2.setMonitCashier(false);
        run("UPLOADITEMFAV");
        assertTrue(server.getUploads("itemfavorite").stream().noneMatch(f -> f.path("item_id").asLong() == 81));
        assertEquals("0", one(DB, "SELECT count(*) FROM item_favorite WHERE item_id = 81"));
        assertTrue(UploadUtil_V2.isError());
        // The favourite that could not be deleted on the server is reported by its id, 62, not by
        // an item code.
        assertEquals("[62]", UploadUtil_V2.getCodeError());
    }

    @Test
    void uploadDatabaseSendsTheFileWithItsFieldsThenTheHashIsKnown() throws Exception {
        CloudServer server = TestServer.get();
        sql("INSERT INTO lisensi (cmpname, deviceinfo, serial_number) VALUES ('Toko Maju', 'PC-01', 'SN-9')",
                "INSERT INTO credsinfo (cashier_id, username) VALUES (7, 'kasir@contoh.id')");
        // A 5000-byte file in bee.path, so file_size on the server can be checked.
        Files.write(Path.of(System.getProperty("bee.path"), "up-db.backup"), new byte[5000]);
        // The hash is unknown before any upload of it.
        assertFalse(UploadUtil_V2.checkHashCode("UPH-1"));
        // Hash, problem text and file name for the next UPLOADDATABASE run.
        UploadUtil_V2.setDataUpload("UPH-1", "Stok selisih", "up-db.backup");
        UploadUtil_V2.setMonitCashier(false);
        run("UPLOADDATABASE");

        assertFalse(UploadUtil_V2.isError(), String.valueOf(UploadUtil_V2.getProgress()));
        var sent = server.getUploads("dbpos").stream().filter(d -> d.path("hash").asText().equals("UPH-1")).findFirst().orElseThrow();
        // The fields are gathered from several places: e-mail from credsinfo.username, company and
        // serial number from lisensi, device name as "BPD-" plus deviceinfo, and the file's name
        // and byte size.
        assertEquals("kasir@contoh.id|Toko Maju|Stok selisih|BPD-PC-01|SN-9|up-db.backup|5000", sent.get("email").asText() + "|"
                + sent.get("cmp_name").asText() + "|" + sent.get("problem").asText() + "|" + sent.get("device_name").asText() + "|"
                + sent.get("serial_number").asText() + "|" + sent.get("file").asText() + "|" + sent.get("file_size").asInt());
        // After a successful upload, the server knows the hash.
        assertTrue(UploadUtil_V2.checkHashCode("UPH-1"));

        // a file that is not there: the run still ends, with the error
        UploadUtil_V2.setDataUpload("UPH-2", "Hilang", "tidak-ada.backup");
        UploadUtil_V2.setMonitCashier(false);
        run("UPLOADDATABASE");
        assertTrue(UploadUtil_V2.isError());
        // A missing file still ends the run, with an error text naming the file.
        assertTrue(String.valueOf(UploadUtil_V2.getProgress().get(2)).contains("tidak-ada.backup"), String.valueOf(UploadUtil_V2.getProgress()));
        // Nothing was sent, so the second hash stays unknown.
        assertFalse(UploadUtil_V2.checkHashCode("UPH-2"));
    }

    @Test
    void uploadLogSendsPendingLogsInGroupsAndMarksThemUploaded() throws Exception {
        CloudServer server = TestServer.get();
        int before = server.getUploads("logtrans").size();
        // 52 pending log rows, plus one already uploaded that must not be sent again.
        sql("INSERT INTO logtrans (created_at, created_by, isupload, note, refid, reftype, status) "
                + "SELECT now(), 1, false, 'UPL-' || g, g, 'SALE', 'NEW' FROM generate_series(1, 52) g",
                "INSERT INTO logtrans (created_at, isupload, note, reftype) VALUES (now(), true, 'UPL-OLD', 'SALE')");
        CountDownLatch done = new CountDownLatch(1);
        UploadUtil_V2.setAction(done::countDown);
        // The log upload goes through CheckPageCount("uploadlog") and signals the same callback
        // when done.
        UploadUtil_V2.CheckPageCount("uploadlog");
        assertTrue(TestDb.done(done));
        assertEquals(52, server.getUploads("logtrans").size() - before);
        // All 52 pending rows are now marked uploaded, added to the 1 that already was.
        assertEquals("53", one(DB, "SELECT count(*) FROM logtrans WHERE isupload"));
    }

    @Test
    void unknownModeBusyRunAndCancel() throws Exception {
        // "UPLOADLOG" is not a mode that upload() accepts; it fails at once with an
        // IndexOutOfBoundsException.
        assertThrows(IndexOutOfBoundsException.class, () -> UploadUtil_V2.upload("UPLOADLOG"));

        TestServer.get();
        sql("INSERT INTO sale (id, trxno, trxdate, branch_id, termtype, cash_id, cashier_id, total) VALUES (91, 'UPC-SALE-1', now(), 1, 'C', 3, 7, 100)",
                "INSERT INTO saled (sale_id, dno, item_id, wh_id, qty) VALUES (91, 1, 81, 1, 1)");
        long batch = spCreate_Batch.createBatch().get(0);
        UploadUtilBpTest.bp(DB, 95, "UPC-BP", "RD"); // sent first, at once: the run is still busy after it
        // hold the Swing thread so the answer cannot be taken in while the run is checked
        CountDownLatch hold = new CountDownLatch(1);
        EventQueue.invokeLater(() -> {
            try {
                // The wait is capped at 30 seconds, so a failed assertion cannot hang the Swing
                // thread for good.
                hold.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            // Any completion of the cancelled run fails the test.
            UploadUtil_V2.setAction(() -> fail("dibatalkan, tidak boleh selesai"));
            UploadUtil_V2.setMonitCashier(false);
            UploadUtil_V2.upload("UPLOADSALE");
            // While a run is active, checkStatusSubscriber is false.
            assertFalse(UploadUtil_V2.checkStatusSubscriber());
            // A second upload while one is running is refused with the busy message instead of
            // being queued.
            IllegalStateException busy = assertThrows(IllegalStateException.class, () -> UploadUtil_V2.upload("UPLOADBP"));
            assertEquals("Masih ada proses sinkronisasi, coba lagi dalam 10 detik!", busy.getMessage());
            UploadUtil_V2.cancelSync();
            // After cancelSync the status is free again, even though the held answer was never
            // processed.
            assertTrue(UploadUtil_V2.checkStatusSubscriber());
        } finally {
            hold.countDown();
        }
        // An empty task waits until everything queued on the Swing thread, including the released
        // hold, has run before the batch is read.
        EventQueue.invokeAndWait(() -> { });
        // The cancelled run never marked the batch synced; it stays READY.
        assertEquals("READY", one(DB, "SELECT sync_status FROM batch WHERE id = " + batch));
        // The batch is moved off READY so no later run on this database picks it up.
        sql("UPDATE batch SET sync_status = 'OLD' WHERE id = " + batch);
    }
}
