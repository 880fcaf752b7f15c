/*
 * Drives UploadBpJob.uploadBpNow against the stub server. A pending partner is sent, and the
 * server's ids for the partner, its address and its email are written back into the local rows. A
 * second partner with the same code is then refused: the job counts it in a static counter and
 * lists its code, and the row stays pending.
 */
package com.galdenix.cloud.syncengine.client.job;

import static com.galdenix.cloud.syncengine.client.app.UploadUtilBpTest.bp;
import static com.galdenix.cloud.syncengine.client.app.UploadUtilBpTest.one;
import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.beepos.bl.BPAcc;
import com.galdenix.beepos.bl.BPAddress;
import com.galdenix.beepos.bl.EmailMeta;
import com.galdenix.cloud.stub.server.CloudServer;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/** UploadBpJob.uploadBpNow: partners sent and their ids written back; a refused code counted. */
class UploadBpJobTest {

    static final String DB = "test_up_bpjob";

    /** The host keeps its partner tables current as it adds rows. */
    static void hostLoads() throws Exception {
        BPAddress.getInstance().Load();
        BPAcc.getInstance().Load();
        EmailMeta.getInstance().Load();
    }

    @Test
    void uploadBpNowSendsPartnersAndCountsRefusedCodes() throws Exception {
        TestDb.fresh(DB);
        CloudServer server = TestServer.get();
        // Partner 21 in status RD is pending upload.
        bp(DB, 21, "UPJ-BP1", "RD");
        hostLoads();
        AtomicBoolean ran = new AtomicBoolean();
        UploadBpJob job = new UploadBpJob();
        // The callback runs after the upload, and ran records that it was called.
        job.uploadBpNow(() -> ran.set(true));

        assertTrue(ran.get());
        assertEquals(0, UploadBpJob.getCountError());
        assertEquals("[]", job.getCodeError());
        var sent = server.getUploads("bp").stream().filter(b -> b.path("code").asText().equals("UPJ-BP1")).findFirst().orElseThrow();
        // The local id now equals the id the server assigned, and the status is cleared.
        assertEquals(sent.get("id").asText() + "|null", one(DB, "SELECT id || '|' || coalesce(bpstatusid, 'null') FROM bp WHERE code = 'UPJ-BP1'"));
        // Of ids 22 and the server's address id, only the server's id exists, so the address row
        // now carries it.
        assertEquals(sent.get("bpaddr").get(0).get("id").asText(), one(DB, "SELECT string_agg(id::text, ',') FROM bpaddr WHERE id IN (22, "
                + sent.get("bpaddr").get(0).get("id").asText() + ")"));
        // The email row is renumbered to the server's id, and its refid points at the renumbered
        // address.
        assertEquals(sent.get("bpaddr").get(0).get("email").get(0).get("id").asText() + "|" + sent.get("bpaddr").get(0).get("id").asText(),
                one(DB, "SELECT id || '|' || refid FROM emailmeta WHERE email = 'upj-bp1@contoh.id'"));

        // the same code again: refused by the server, counted and listed, still waiting
        bp(DB, 31, "UPJ-BP1", "RD");
        hostLoads();
        // A null callback is accepted.
        job.uploadBpNow(null);
        assertEquals(1, UploadBpJob.getCountError());
        assertEquals("[UPJ-BP1]", job.getCodeError());
        // The refused partner keeps status RD and stays pending.
        assertEquals("RD", one(DB, "SELECT bpstatusid FROM bp WHERE id = 31"));
    }
}
