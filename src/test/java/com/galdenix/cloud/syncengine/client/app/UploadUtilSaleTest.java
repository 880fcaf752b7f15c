/*
 * Tests the sale and point-card upload steps of UploadUtil_V2 against the stub cloud server and a
 * fresh test database. Each test inserts rows with plain SQL and groups them into batches with
 * spCreate_Batch. It then runs an upload key through the shared run helper and checks both the
 * payloads the server received and the batch rows' sync_status. All tests share one database, one
 * known partner (id 900, seeded on the server's bp/init) and static UploadUtil_V2 state. For that
 * reason every test first retires leftover READY batches and calls setMonitCashier(false) before
 * its run.
 */
package com.galdenix.cloud.syncengine.client.app;

import static com.galdenix.cloud.syncengine.client.app.UploadUtilBpTest.one;
import static com.galdenix.cloud.syncengine.client.app.UploadUtilBpTest.run;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galdenix.beepos.bl.BP;
import com.galdenix.beepos.bl.procedure.spCreate_Batch;
import com.galdenix.cloud.stub.server.CloudServer;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;
import com.galdenix.cloud.syncengine.client.model.BatchFactory;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** UPLOADSALE and UPLOADPOIN: READY batches sent, marked SYNCED only when the server accepts them. */
class UploadUtilSaleTest {

    static final String DB = "test_up_sale";

    @BeforeAll
    static void setUp() throws Exception {
        TestDb.fresh(DB);
        // Branch 1 and cashier 7 are the same ids the sale helper writes into every sale row.
        System.setProperty("branch.id", "1");
        System.setProperty("cashier.id", "7");
        // The server already knows partner 900 under code UPS-KNOWN. The local copy gets a null
        // status, the state an accepted partner has after upload, as the first test shows.
        TestServer.get().seed("bp/init", "[{\"id\":900,\"code\":\"UPS-KNOWN\",\"name\":\"Dikenal\"}]");
        UploadUtilBpTest.bp(DB, 900, "UPS-KNOWN", null);
        // Reloads the BP singleton so it reflects the partner row inserted just above.
        BP.getInstance().Load();
    }

    @BeforeEach
    void oldBatchesAway() throws Exception {
        // A batch an earlier test left READY would be sent again and could break this test's
        // assertions. Marking such batches OLD limits each run to the batches its own test
        // creates.
        sql("UPDATE batch SET sync_status = 'OLD' WHERE sync_status = 'READY'");
    }

    static void sql(String... statements) throws Exception {
        UploadUtilBpTest.sql(DB, statements);
    }

    /**
     * Inserts a sale of total 15000 for branch 1 and cashier 7. bpId is spliced in raw, so callers
     * pass a number or the word null. With withDetail the sale gets one line of 2 × 7500 = 15000
     * from warehouse 1.
     */
    static void sale(long id, String trxno, String bpId, boolean withDetail) throws Exception {
        sql("INSERT INTO sale (id, trxno, trxdate, branch_id, bp_id, termtype, cash_id, cashier_id, total, created_at) VALUES ("
                + id + ", '" + trxno + "', now(), 1, " + bpId + ", 'C', 3, 7, 15000, now())");
        if (withDetail) {
            sql("INSERT INTO saled (sale_id, dno, item_id, wh_id, qty, listprice, subtotal) VALUES (" + id + ", 1, 8, 1, 2, 7500, 15000)");
        }
    }

    @Test
    void uploadSaleSendsPartnersAndSalesmenFirstThenMarksBatchSynced() throws Exception {
        CloudServer server = TestServer.get();
        // A partner and a salesman, both in status RD, are pending upload; the sale itself refers
        // to the known partner 900.
        UploadUtilBpTest.bp(DB, 301, "UPS-BP1", "RD");
        sql("INSERT INTO srep (id, code, name, active, status) VALUES (302, 'UPS-SR1', 'Rina', true, 'RD')");
        sale(310, "UPS-SALE-1", "900", true);
        // createBatch returns the ids of the batches it made, and the first one is taken as this
        // sale's batch.
        long batch = spCreate_Batch.createBatch().get(0);
        UploadUtil_V2.setMonitCashier(false);
        run("UPLOADSALE");

        assertFalse(UploadUtil_V2.isError(), String.valueOf(UploadUtil_V2.getProgress()));
        // After the run the pending partner and salesman have their status cleared to null, so
        // both were sent and accepted in the same run.
        assertEquals("null", one(DB, "SELECT coalesce(bpstatusid, 'null') FROM bp WHERE code = 'UPS-BP1'"));
        assertEquals("null", one(DB, "SELECT coalesce(status, 'null') FROM srep WHERE code = 'UPS-SR1'"));
        // The stub keeps every upload it has received across tests, so the sale is picked out by
        // its trxno.
        ObjectNode sent = server.getUploads("sale").stream().filter(s -> s.path("trxno").asText().equals("UPS-SALE-1")).findFirst().orElseThrow();
        assertEquals(2, sent.get("saled").get(0).get("qty").asInt());
        assertEquals("N", sent.get("paystatus").asText());
        // The batch becomes SYNCED, takes the sid that the server's copy of the sale carries, and
        // gets sync_at filled in.
        assertEquals("SYNCED|" + sent.get("sid").asText(), one(DB, "SELECT sync_status || '|' || sid FROM batch WHERE id = " + batch));
        assertNotNull(one(DB, "SELECT sync_at FROM batch WHERE id = " + batch));
        // Progress element 0 is the completion percentage, which reaches 100 after a clean run.
        assertEquals(100.0, (Double) UploadUtil_V2.getProgress().get(0), 0.01);
    }

    @Test
    void eachSaleOfABatchSendsTheWarehouseOfItsOwnLines() throws Exception {
        CloudServer server = TestServer.get();
        sale(610, "UPS-WH-1", "900", true);
        // Sale 610 gets a second line in warehouse 1. Sale 620, created without detail, gets its
        // only line in warehouse 2.
        sql("INSERT INTO saled (sale_id, dno, item_id, wh_id, qty, listprice, subtotal) VALUES (610, 2, 8, 1, 1, 7500, 7500)");
        sale(620, "UPS-WH-2", "900", false);
        sql("INSERT INTO saled (sale_id, dno, item_id, wh_id, qty, listprice, subtotal) VALUES (620, 1, 8, 2, 1, 7500, 7500)");
        spCreate_Batch.createBatch();
        UploadUtil_V2.setMonitCashier(false);
        run("UPLOADSALE");

        assertFalse(UploadUtil_V2.isError(), String.valueOf(UploadUtil_V2.getProgress()));
        for (String trxno : new String[]{"UPS-WH-1", "UPS-WH-2"}) {
            // substring(7) drops the "UPS-WH-" prefix, so "UPS-WH-1" expects wh_id "1" and
            // "UPS-WH-2" expects "2". Each sale reports the warehouse of its own lines, not one
            // value shared across the batch.
            assertEquals(trxno.substring(7), server.getUploads("sale").stream().filter(s -> s.path("trxno").asText().equals(trxno))
                    .findFirst().orElseThrow().get("wh_id").asText(), trxno);
        }
    }

    @Test
    void refusedBatchesStayReadyWithTheConvertedError() throws Exception {
        CloudServer server = TestServer.get();
        // refused by the server: a member it does not know
        UploadUtilBpTest.bp(DB, 401, "UPS-GHOST", null);
        sale(410, "UPS-SALE-2", "401", true);
        long refused = spCreate_Batch.createBatch().get(0);
        // refused before sending: its member is still waiting (its code is refused as a duplicate)
        UploadUtilBpTest.bp(DB, 405, "UPS-KNOWN", "RD"); // a second partner with the downloaded one's code
        sale(420, "UPS-SALE-3", "405", true);
        long local = spCreate_Batch.createBatch().get(0);
        UploadUtil_V2.setMonitCashier(false);
        run("UPLOADSALE");

        // Both refusals leave the run in error, and both batches stay READY so they can be
        // retried.
        assertTrue(UploadUtil_V2.isError());
        assertEquals("READY", one(DB, "SELECT sync_status FROM batch WHERE id = " + refused));
        assertEquals("READY", one(DB, "SELECT sync_status FROM batch WHERE id = " + local));
        // No UPS-SALE- transaction other than the first test's UPS-SALE-1 reached the server, so
        // neither refused sale was stored there.
        assertTrue(server.getUploads("sale").stream().noneMatch(s -> s.path("trxno").asText().startsWith("UPS-SALE-")
                && !s.path("trxno").asText().equals("UPS-SALE-1")));
        // Progress element 3 holds the throwable. Its message is the converted one that names the
        // unsynced member code.
        String msg = ((Throwable) UploadUtil_V2.getProgress().get(3)).getMessage();
        assertTrue(msg.contains("Kode member UPS-KNOWN belum tersinkronisasi"), msg);

        // with an errorFlow the first refusal stops the run: the server's message, converted
        sql("UPDATE batch SET sync_status = 'OLD' WHERE id = " + local, "UPDATE bp SET bpstatusid = null WHERE id = 405");
        // The single-element array lets the error callback, a lambda, hand its message to the
        // assertions that run after the latch.
        String[] seen = new String[1];
        java.util.concurrent.CountDownLatch stopped = new java.util.concurrent.CountDownLatch(1);
        UploadUtil_V2.setMonitCashier(false);
        // The first action is the success callback and must not run. The second is the error
        // callback, which reads the throwable while UploadUtil_V2 still holds it.
        UploadUtil_V2.setAction(() -> fail("tidak boleh selesai"), () -> {
            seen[0] = UploadUtil_V2.getThrowable().getMessage();
            stopped.countDown();
        });
        UploadUtil_V2.upload("UPLOADSALE");
        // The latch waits until the error callback has run, so nothing is checked before the
        // refusal has been handled.
        assertTrue(TestDb.done(stopped));
        // The server's refusal names member 401 with a leading #, and the converted message keeps
        // it.
        assertTrue(seen[0].contains("#401"), seen[0]);
        // Once the error callback has run, UploadUtil_V2 no longer holds the throwable.
        assertNull(UploadUtil_V2.getThrowable());
        assertEquals("READY", one(DB, "SELECT sync_status FROM batch WHERE id = " + refused));
    }

    @Test
    void uploadPoinSendsOnlyTheGivenBatchAndZeroesPointQty() throws Exception {
        CloudServer server = TestServer.get();
        // With the POINT plugin marked installed, pointcard 501 for partner 900 carries 5 points,
        // with qty_upload and totalqty both 5.
        sql("INSERT INTO plugin (code, isinstalled) VALUES ('POINT', true)",
                "INSERT INTO pointcard (id, bp_id, trxno, trxdate, qty_upload, totalqty, type, isvoid, created_at, updated_at) "
                + "VALUES (501, 900, 'UPS-PC-1', now(), 5, 5, 'IN', false, now(), now())",
                "INSERT INTO pointcarditem (pointcard_id, item_id, qty) VALUES (501, 8, 5)");
        // manualExecute makes a batch for just this POINCARD row. Sale 510, which has no partner,
        // then goes into a separate batch.
        List<Long> poin = spCreate_Batch.manualExecute("POINCARD", 501L);
        sale(510, "UPS-SALE-4", "null", true);
        long other = spCreate_Batch.createBatch().get(0);
        // Only the batch ids set here are sent by UPLOADPOIN, as the sale batch that stays READY
        // afterwards shows.
        BatchFactory.setBatchID(poin);
        UploadUtil_V2.setMonitCashier(false);
        run("UPLOADPOIN");

        assertFalse(UploadUtil_V2.isError(), String.valueOf(UploadUtil_V2.getProgress()));
        assertEquals("SYNCED", one(DB, "SELECT sync_status FROM batch WHERE id = " + poin.get(0)));
        assertEquals("READY", one(DB, "SELECT sync_status FROM batch WHERE id = " + other));
        // After the upload qty_upload is zeroed locally, while the server's copy still carries
        // totalqty 5.
        assertEquals(0, Integer.parseInt(one(DB, "SELECT qty_upload FROM pointcard WHERE id = 501")));
        assertEquals(5, server.getUploads("pointcard").stream().filter(p -> p.path("trxno").asText().equals("UPS-PC-1"))
                .findFirst().orElseThrow().get("totalqty").asInt());
    }
}
