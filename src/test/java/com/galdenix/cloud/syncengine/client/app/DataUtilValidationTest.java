package com.galdenix.cloud.syncengine.client.app;

import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.cloud.stub.server.CloudServer;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;
import com.galdenix.cloud.syncengine.client.model.TransactionValidationBulkReturn;
import com.galdenix.cloud.syncengine.client.model.TransactionValidationReturn;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The blocking transaction and master checks against what was uploaded to the cloud stand-in. */
class DataUtilValidationTest {

    @BeforeAll
    static void setUp() throws Exception {
        TestServer.get();
        // One fresh database for the whole class; the lookups below read only the server, so its
        // tables are not touched afterwards.
        TestDb.fresh("test_lic_val");
    }

    @AfterEach
    void serverBack() throws Exception {
        // The test below takes the server down, and fetching it again after each test is how the
        // following test gets it running.
        TestServer.get();
    }

    /** Uploads through the stand-in's own upload endpoints, as another client would have. */
    static void upload(CloudServer server, String path, String json) throws Exception {
        HttpResponse<String> rs = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + TestServer.PORT + "/v1/" + path))
                .header("Authorization", "Bearer " + server.issueToken())
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
        // The response body is the failure message, so a refused upload shows the server's own
        // answer.
        assertEquals(200, rs.statusCode(), rs.body());
    }

    @Test
    void answersFromUploadsAndNullOrFalseWhenServerIsDown() throws Exception {
        CloudServer server = TestServer.get();
        upload(server, "syncpool/sync", "{\"sale\":[{\"trxno\":\"LICV-S1\",\"saled\":[{\"item_id\":1}]}],"
                + "\"so\":[{\"trxno\":\"LICV-SO1\"}],\"sreq\":[{\"trxno\":\"LICV-SR1\"}]}");
        upload(server, "bp/cust/createbulk", "{\"bp\":[{\"code\":\"LICVBP1\"}]}");
        upload(server, "master/srep/createbulk", "{\"srep\":[{\"code\":\"LICVSREP1\"}]}");

        TransactionValidationReturn sale = DataUtil.CheckSale(Map.of("trxno", "LICV-S1"));
        assertTrue(sale.getStatus());
        assertEquals("LICV-S1", ((Map) sale.getData()).get("trxno"));
        // LICV-S9 was never uploaded, so status is false rather than an error.
        assertFalse(DataUtil.CheckSale(Map.of("trxno", "LICV-S9")).getStatus());
        assertTrue(DataUtil.CheckSO(Map.of("trxno", "LICV-SO1")).getStatus());
        // LICV-S1 exists only as a sale, so the SO lookup misses it; each check looks only at its
        // own kind of record.
        assertFalse(DataUtil.CheckSO(Map.of("trxno", "LICV-S1")).getStatus());
        assertTrue(DataUtil.CheckSreq(Map.of("trxno", "LICV-SR1")).getStatus());
        assertFalse(DataUtil.CheckSreq(Map.of("trxno", "LICV-SO1")).getStatus());
        assertTrue(DataUtil.CheckBp(Map.of("code", "LICVBP1")));
        assertFalse(DataUtil.CheckBp(Map.of("code", "LICVBP9")));
        assertTrue(DataUtil.CheckSrep(Map.of("code", "LICVSREP1")));
        assertFalse(DataUtil.CheckSrep(Map.of("code", "LICVBP1")));

        // The bulk check answers one map per trxno, in the order asked, with status true or false
        // for each; the unknown number still gets an entry.
        TransactionValidationBulkReturn bulk = DataUtil.CheckSaleBulk(List.of("LICV-S1", "LICV-S9"));
        assertEquals(List.of(Map.of("trxno", "LICV-S1", "status", true), Map.of("trxno", "LICV-S9", "status", false)),
                bulk.getData());
        assertEquals(List.of(Map.of("trxno", "LICV-SO1", "status", true), Map.of("trxno", "LICV-S1", "status", false)),
                DataUtil.CheckSOBulk(List.of("LICV-SO1", "LICV-S1")).getData());

        TestServer.down();
        // With the server unreachable, the transaction checks give null instead of a return with
        // status false, so "could not check" stays apart from "not found".
        assertNull(DataUtil.CheckSale(Map.of("trxno", "LICV-S1")));
        assertNull(DataUtil.CheckSaleBulk(List.of("LICV-S1")));
        assertNull(DataUtil.CheckSO(Map.of("trxno", "LICV-SO1")));
        assertNull(DataUtil.CheckSOBulk(List.of("LICV-SO1")));
        assertNull(DataUtil.CheckSreq(Map.of("trxno", "LICV-SR1")));
        // The master checks have no null case and fall back to false, the same answer as an
        // unknown code.
        assertFalse(DataUtil.CheckBp(Map.of("code", "LICVBP1")));
        assertFalse(DataUtil.CheckSrep(Map.of("code", "LICVSREP1")));
    }
}
