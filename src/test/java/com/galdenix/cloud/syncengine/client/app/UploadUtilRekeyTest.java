/*
 * Checks one UPLOADSALE run with a batch whose sales point at a partner and a salesman that exist
 * only locally. The run sends the partner and the salesman, gets their server ids, and writes
 * those ids into the partner's address, e-mail, account and type rows and into both sales. The
 * sales go out with those ids, and the batch ends SYNCED with the sale's sid. A second run then
 * sends nothing at all.
 */
package com.galdenix.cloud.syncengine.client.app;

import static com.galdenix.cloud.syncengine.client.app.UploadUtilBpTest.one;
import static com.galdenix.cloud.syncengine.client.app.UploadUtilBpTest.run;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galdenix.beepos.bl.procedure.spCreate_Batch;
import com.galdenix.cloud.stub.server.CloudServer;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;

import java.util.List;

import org.junit.jupiter.api.Test;

/** UPLOADSALE of a new member and a new salesman: the server ids they get reach the rows that point at them. */
class UploadUtilRekeyTest {

    static final String DB = "test_up_rekey";

    static void sql(String... statements) throws Exception {
        UploadUtilBpTest.sql(DB, statements);
    }

    static ObjectNode sent(CloudServer server, String kind, String field, String value) {
        // Returns the first body of that kind whose field equals the value; the test fails if the
        // server received none.
        return server.getUploads(kind).stream().filter(o -> o.path(field).asText().equals(value)).findFirst().orElseThrow();
    }

    @Test
    void salesOfNewMemberAndSalesmanGoOutWithTheServerIds() throws Exception {
        // This class has one test, so the database and the properties are set up inside it.
        TestDb.fresh(DB);
        System.setProperty("branch.id", "1");
        System.setProperty("cashier.id", "7");
        CloudServer server = TestServer.get();
        // address 1601 (region codes, e-mail 1602), account 1603, type CUST
        UploadUtilBpTest.bp(DB, 1600, "UPX-NEWB", "RD");
        sql("INSERT INTO srep (id, code, name, phone, address, active, status) VALUES (1700, 'UPX-SREP', 'Rudi', '0813', 'Jl. Melati 2', true, 'RD')",
                "UPDATE bp SET srep_id = 1700 WHERE id = 1600");
        // UPX-S4 points only at the new partner and UPX-S5 only at the new salesman. The text
        // "null" goes into the SQL unquoted, as a null.
        for (String[] s : new String[][]{{"1610", "UPX-S4", "1600", "null"}, {"1620", "UPX-S5", "null", "1700"}}) {
            sql("INSERT INTO sale (id, trxno, trxdate, branch_id, bp_id, srep_id, termtype, cash_id, cashier_id, total, created_at) VALUES ("
                    + s[0] + ", '" + s[1] + "', now(), 1, " + s[2] + ", " + s[3] + ", 'C', 3, 7, 15000, now())",
                    "INSERT INTO saled (sale_id, dno, item_id, wh_id, qty, listprice, subtotal) VALUES (" + s[0] + ", 1, 8, 1, 2, 7500, 15000)");
        }
        List<Long> batch = spCreate_Batch.createBatch();
        // Both sales fall into a single batch.
        assertEquals(1, batch.size());
        UploadUtil_V2.setMonitCashier(false);
        run("UPLOADSALE");

        assertFalse(UploadUtil_V2.isError(), String.valueOf(UploadUtil_V2.getProgress()));
        ObjectNode bp = sent(server, "bp", "code", "UPX-NEWB");
        String bpId = bp.get("id").asText();
        String addrId = bp.get("bpaddr").get(0).get("id").asText();
        String accId = bp.get("bpaccount").get(0).get("id").asText();
        String srepId = sent(server, "srep", "code", "UPX-SREP").get("id").asText();
        // Every local reference now holds a server id: the partner and its srep_id, its address,
        // account and type, the e-mail's refid, and the salesman.
        assertEquals(String.join("|", bpId, srepId, addrId, accId, bpId, addrId, srepId),
                one(DB, "SELECT b.id || '|' || b.srep_id || '|' || a.id || '|' || c.id || '|' || t.bp_id || '|' || e.refid || '|' || s.id "
                        + "FROM bp b JOIN bpaddr a ON a.bp_id = b.id JOIN bpaccount c ON c.bp_id = b.id JOIN bpbptype t ON t.bp_id = b.id "
                        + "JOIN emailmeta e ON e.refid = a.id AND e.reftype = 'BP', srep s WHERE b.code = 'UPX-NEWB' AND s.code = 'UPX-SREP'"));
        // The local sales were rewritten as well. A null reference is shown as "-", and the rows
        // are ordered by trxno.
        assertEquals("UPX-S4:" + bpId + ":-,UPX-S5:-:" + srepId, one(DB, "SELECT string_agg(trxno || ':' || coalesce(bp_id::text, '-') || ':' "
                + "|| coalesce(srep_id::text, '-'), ',' ORDER BY trxno) FROM sale"));
        ObjectNode s4 = sent(server, "sale", "trxno", "UPX-S4");
        assertEquals(bpId, s4.get("bp_id").asText());
        assertEquals(srepId, sent(server, "sale", "trxno", "UPX-S5").get("srep_id").asText());
        // The batch is SYNCED and records the sid the server got with the sale.
        assertEquals("SYNCED|" + s4.get("sid").asText(), one(DB, "SELECT sync_status || '|' || sid FROM batch WHERE id = " + batch.get(0)));

        // nothing is left to send
        String before = server.getUploads("bp").size() + " " + server.getUploads("srep").size() + " " + server.getUploads("sale").size();
        UploadUtil_V2.setMonitCashier(false);
        run("UPLOADSALE");
        assertFalse(UploadUtil_V2.isError(), String.valueOf(UploadUtil_V2.getProgress()));
        // A second run sends no partner, salesman or sale, because nothing is waiting any more.
        assertEquals(before, server.getUploads("bp").size() + " " + server.getUploads("srep").size() + " " + server.getUploads("sale").size());
    }
}
