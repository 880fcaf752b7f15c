package com.galdenix.cloud.syncengine.client.app;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.galdenix.beepos.bl.procedure.spCreate_Batch;
import com.galdenix.cloud.stub.server.CloudServer;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** UPLOADBP and UPLOASREP: ids written back, a refused duplicate, the server down, monitCashier on and off. */
public class UploadUtilBpTest {

    static final String DB = "test_up_bp";

    @BeforeAll
    static void setUp() throws Exception {
        TestDb.fresh(DB);
        // The upload reads branch and cashier from these properties. Cashier 7 is also the one
        // monitCashier reports.
        System.setProperty("branch.id", "1");
        System.setProperty("cashier.id", "7");
    }

    public static void sql(String db, String... statements) throws Exception {
        try (Connection c = TestDb.admin(db); Statement st = c.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    public static String one(String db, String query) throws Exception {
        try (Connection c = TestDb.admin(db); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
            // Returns the first column of the first row, or null when the query returns no rows.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** A partner with one address, e-mail, account and type, as the upload needs them (ids id+1..id+3). */
    public static void bp(String db, long id, String code, String status) throws Exception {
        // A null status is written as SQL null, anything else as a quoted string. Ids follow the
        // pattern id+1 address, id+2 e-mail (refid id+1), id+3 account; for example bp(11) gives
        // address 12, e-mail 13 and account 14.
        sql(db, "INSERT INTO bp (id, code, name, active, taxedonsale, taxinconsale, bpstatusid) VALUES (" + id + ", '" + code + "', 'Budi', true, false, false, "
                + (status == null ? "null" : "'" + status + "'") + ")",
                "INSERT INTO bpaddr (id, bp_id, name, note, address, phone, regency_code, province_code, isbilladdr, isshipaddr) VALUES ("
                + (id + 1) + ", " + id + ", 'Rumah', '', 'Jl. Mawar 1', '0811', '3171', '31', true, true)",
                "INSERT INTO emailmeta (id, email, refid, reftype) VALUES (" + (id + 2) + ", '" + code.toLowerCase() + "@contoh.id', " + (id + 1) + ", 'BP')",
                "INSERT INTO bpaccount (id, bp_id, accar, crc_id, arduedays, arlimitfreq, arlimitamt, isdefault, saletermtype) VALUES ("
                + (id + 3) + ", " + id + ", 1, 1, 0, 0, 0, true, 'C')",
                "INSERT INTO bpbptype (bp_id, bptype_code) VALUES (" + id + ", 'CUST')");
    }

    /** Runs upload(mode) and waits for its final callback. */
    public static void run(String mode) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The callback is set before upload() starts, so a run that finishes quickly cannot
        // complete before it is registered.
        UploadUtil_V2.setAction(done::countDown);
        UploadUtil_V2.upload(mode);
        // A run whose final callback never arrives within TestDb.done's wait fails with the mode
        // in the message.
        assertTrue(TestDb.done(done), "upload " + mode + " tidak selesai");
    }

    @Test
    void uploadBpWritesServerIdsBackAndClearsStatus() throws Exception {
        CloudServer server = TestServer.get();
        bp(DB, 11, "UPBP1", "RD");
        run("UPLOADBP");

        assertFalse(UploadUtil_V2.isError(), String.valueOf(UploadUtil_V2.getProgress()));
        var sent = server.getUploads("bp").stream().filter(b -> b.path("code").asText().equals("UPBP1")).findFirst().orElseThrow();
        long bpId = sent.get("id").asLong();
        long addrId = sent.get("bpaddr").get(0).get("id").asLong();
        assertEquals("upbp1@contoh.id", sent.get("bpaddr").get(0).get("email").get(0).get("email").asText());
        assertEquals("CUST", sent.get("bpbptype_code").get(0).asText());
        // The local partner now carries the server's id, and its waiting status was cleared to
        // null.
        assertEquals(bpId + "|null", one(DB, "SELECT id || '|' || coalesce(bpstatusid, 'null') FROM bp WHERE code = 'UPBP1'"));
        // Asks for old id 12 and the new id together, and only the new one is returned, so the
        // address was renumbered rather than copied.
        assertEquals(String.valueOf(addrId), one(DB, "SELECT string_agg(id::text, ',') FROM bpaddr WHERE id IN (12, " + addrId + ")"));
        // The e-mail row was renumbered too, and its refid follows the address's new id.
        assertEquals(sent.get("bpaddr").get(0).get("email").get(0).get("id").asText() + "|" + addrId,
                one(DB, "SELECT id || '|' || refid FROM emailmeta WHERE email = 'upbp1@contoh.id'"));
        // Same check for the account: the old local id 14 is gone and only the server's id is
        // left.
        assertEquals(sent.get("bpaccount").get(0).get("id").asText(), one(DB, "SELECT string_agg(id::text, ',') FROM bpaccount WHERE id IN (14, " + sent.get("bpaccount").get(0).get("id").asText() + ")"));
        assertEquals(100.0, (Double) UploadUtil_V2.getProgress().get(0), 0.01);
        // monitCashier ran at the end: the cashier (from cashier.id, no credentials stored) was reported
        var cashier = server.getUploads("cashier").stream().filter(c -> c.path("cashier_id").asLong() == 7).findFirst().orElseThrow();
        String seenAt = cashier.get("last_syncdate").asText();
        assertFalse(seenAt.isEmpty());

        // the server down: the partner stays waiting, its code is reported, monitCashier skipped
        bp(DB, 15, "UPBP2", "RD");
        TestServer.down();
        try {
            UploadUtil_V2.setMonitCashier(false);
            run("UPLOADBP");
        } finally {
            // The server is brought back in finally, so a failing run does not leave the other
            // tests without it.
            server = TestServer.get();
        }
        assertTrue(UploadUtil_V2.isError());
        assertEquals("[UPBP2]", UploadUtil_V2.getCodeError());
        // Progress falls to 0 on failure, and index 2 holds the connection error's text.
        assertEquals(0.0, (Double) UploadUtil_V2.getProgress().get(0));
        assertTrue(String.valueOf(UploadUtil_V2.getProgress().get(2)).contains("Failed to connect"), String.valueOf(UploadUtil_V2.getProgress().get(2)));
        // The failed partner keeps local id 15 and status RD, so a later run sends it again.
        assertEquals("15|RD", one(DB, "SELECT id || '|' || bpstatusid FROM bp WHERE code = 'UPBP2'"));
        // The status is cleared so the other UPLOADBP runs on this database do not pick up this
        // partner again.
        sql(DB, "UPDATE bp SET bpstatusid = null WHERE code = 'UPBP2'");
    }

    @Test
    void uploadSrepWritesIdsBackAndRefusedDuplicateIsConverted() throws Exception {
        CloudServer server = TestServer.get();
        // The server already knows UPS-DUP, so a local salesman with that code is refused.
        server.seed("master/initial", "{\"srep\":[{\"id\":5,\"code\":\"UPS-DUP\",\"name\":\"Lama\"}]}");
        // A snapshot of the cashier reports, to prove that this run with monitCashier off adds
        // none.
        String cashiers = server.getUploads("cashier").toString();
        sql(DB, "INSERT INTO srep (id, code, name, phone, active, status) VALUES (51, 'UPS1', 'Sari', '0812', true, 'RD')");
        UploadUtil_V2.setMonitCashier(false);
        run("UPLOASREP");
        assertFalse(UploadUtil_V2.isError());
        long id = server.getUploads("srep").stream().filter(s -> s.path("code").asText().equals("UPS1")).findFirst().orElseThrow().get("id").asLong();
        // The salesman's id is replaced by the server's, and its status is cleared.
        assertEquals(id + "|null", one(DB, "SELECT id || '|' || coalesce(status, 'null') FROM srep WHERE code = 'UPS1'"));

        // a code the server knows already: refused, converted, recorded, status kept
        sql(DB, "INSERT INTO srep (id, code, name, active, status) VALUES (52, 'UPS-DUP', 'Baru', true, 'RD')");
        UploadUtil_V2.setMonitCashier(false);
        run("UPLOASREP");
        assertTrue(UploadUtil_V2.isError());
        assertEquals("[UPS-DUP]", UploadUtil_V2.getCodeError());
        // Index 3 holds the refused call's Throwable, whose message is the duplicate-code text.
        Throwable t = (Throwable) UploadUtil_V2.getProgress().get(3);
        assertTrue(t.getMessage().contains("Kode salesman UPS-DUP sudah terdaftar di backoffice."), t.getMessage());
        // The refused salesman keeps local id 52 and status RD.
        assertEquals("52|RD", one(DB, "SELECT id || '|' || status FROM srep WHERE code = 'UPS-DUP'"));
        assertEquals(cashiers, server.getUploads("cashier").toString()); // setMonitCashier(false): not reported
        // The status is cleared so later runs on this database do not resend the refused salesman.
        sql(DB, "UPDATE srep SET status = null WHERE code = 'UPS-DUP'");
    }

    @Test
    void membersWithoutEmailOrRegionAreSentAndTheirSaleSynced() throws Exception {
        CloudServer server = TestServer.get();
        bp(DB, 61, "UPBP-FULL", "RD");
        bp(DB, 65, "UPBP-NOMAIL", "RD");
        bp(DB, 71, "UPBP-NOREG", "RD");
        // Removes UPBP-NOMAIL's e-mail (65+2) and the region codes of UPBP-NOREG's address (71+1).
        sql(DB, "DELETE FROM emailmeta WHERE id = 67", "UPDATE bpaddr SET regency_code = NULL, province_code = NULL WHERE id = 72");
        UploadUtil_V2.setMonitCashier(false);
        run("UPLOADBP");

        assertFalse(UploadUtil_V2.isError(), String.valueOf(UploadUtil_V2.getProgress()));
        for (String code : new String[]{"UPBP-FULL", "UPBP-NOMAIL", "UPBP-NOREG"}) {
            JsonNode sent = server.getUploads("bp").stream().filter(b -> b.path("code").asText().equals(code)).findFirst().orElseThrow();
            JsonNode addr = sent.get("bpaddr").get(0);
            // The address carries an email key only when an e-mail exists, and region codes only
            // when both are set; missing ones are left out, not sent empty.
            assertEquals(!code.equals("UPBP-NOMAIL"), addr.has("email"), code);
            assertEquals(!code.equals("UPBP-NOREG"), addr.has("regency_code") && addr.has("province_code"), code);
            // All three partners were accepted and renumbered, with address and account on the
            // server's ids, whatever was missing.
            assertEquals(sent.get("id").asText() + "|null|" + addr.get("id").asText() + "|" + sent.get("bpaccount").get(0).get("id").asText(),
                    one(DB, "SELECT b.id || '|' || coalesce(b.bpstatusid, 'null') || '|' || a.id || '|' || c.id FROM bp b "
                    + "JOIN bpaddr a ON a.bp_id = b.id JOIN bpaccount c ON c.bp_id = b.id WHERE b.code = '" + code + "'"));
        }

        // The sale takes its bp_id by code, because the partner's id was already replaced by the
        // server's.
        sql(DB, "INSERT INTO sale (id, trxno, trxdate, branch_id, bp_id, termtype, cash_id, cashier_id, total) "
                + "SELECT 66, 'UPBP-SALE', now(), 1, id, 'C', 3, 7, 100 FROM bp WHERE code = 'UPBP-NOMAIL'",
                "INSERT INTO saled (sale_id, dno, item_id, wh_id, qty) VALUES (66, 1, 8, 1, 1)");
        // Gathers the pending sale into a batch; its id is kept to check the batch's sync status
        // afterwards.
        long batch = spCreate_Batch.createBatch().get(0);
        UploadUtil_V2.setMonitCashier(false);
        run("UPLOADSALE");
        assertFalse(UploadUtil_V2.isError(), String.valueOf(UploadUtil_V2.getProgress()));
        assertEquals("SYNCED", one(DB, "SELECT sync_status FROM batch WHERE id = " + batch));
    }
}
