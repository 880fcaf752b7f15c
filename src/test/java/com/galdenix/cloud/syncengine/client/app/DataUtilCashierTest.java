/*
 * Tests DataUtil's cashier monitoring upload, cashier listing and login logging, and the user
 * device and user info downloads, using the shared test server and a database of their own. setUp
 * inserts one credentials row for cashier 9102 and reloads the table singletons so DataUtil reads
 * it. Each test registers callbacks with setAction, starts a call, waits on a latch and then
 * checks either the uploads the server recorded or the rows written locally. Both tests stop the
 * server part way through and start it again at the end, so later tests find it running.
 */
package com.galdenix.cloud.syncengine.client.app;

import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.beepos.bl.CredsInfo;
import com.galdenix.beepos.bl.UsrDevice;
import com.galdenix.beepos.bl.UsrInfo;
import com.galdenix.cloud.stub.server.CloudServer;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;
import com.galdenix.cloud.syncengine.client.bl.SyncHistory;
import com.galdenix.cloud.syncengine.client.bl.SyncStatus;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galdenix.lib.data.BTable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Cashier monitoring and the user device / user info downloads. */
class DataUtilCashierTest {

    private static final String DB = "test_lic_cashier";

    @BeforeAll
    static void setUp() throws Exception {
        TestServer.get();
        TestDb.fresh(DB);
        // Cashier 9102 gets client id cid-lic, which the monitoring upload must echo back in
        // client_id.
        sql("INSERT INTO credsinfo (cashier_id, client_id, client_secret, pin) VALUES (9102, 'cid-lic', 'sec-lic', '1234')");
        // The singletons hold table contents in memory, so they are reloaded after the insert;
        // otherwise DataUtil would keep whatever an earlier test class loaded.
        reload(CredsInfo.getInstance(), SyncStatus.getInstance(), SyncHistory.getInstance());
    }

    /** Loads the host's table singletons from this class's database. */
    static void reload(BTable... tables) throws Exception {
        for (BTable t : tables) {
            t.Load();
        }
    }

    private static void sql(String sql) throws Exception {
        try (Connection c = TestDb.admin(DB)) {
            c.createStatement().execute(sql);
        }
    }

    /**
     * Returns the first cashier upload recorded for this id, or null; callers dereference the
     * result, so a missing upload fails with a NullPointerException rather than an assertion
     * message.
     */
    private static ObjectNode cashier(CloudServer server, long id) {
        return server.getUploads("cashier").stream().filter(c -> c.path("cashier_id").asLong() == id).findFirst().orElse(null);
    }

    @Test
    void logsAndMonitorsCashiers() throws Exception {
        // A SYNCALL that failed at its first step leaves its mode, which monitCashier reads.
        System.setProperty("cashier.id", "9102");
        try {
            // With the server down SYNCALL fails at its first step, so only the error callback
            // runs.
            TestServer.down();
            CountDownLatch failed = new CountDownLatch(1);
            // setAction takes the success callback first and the error callback second; the
            // success one is a no-op here.
            DataUtil.setAction(() -> { }, failed::countDown);
            DataUtil.dlData("SYNCALL");
            assertTrue(TestDb.done(failed));
            assertEquals("SYNCALL", DataUtil.getModeDl());

            CloudServer server = TestServer.get();
            // cashier.id is 9102 at this point, so the upload is looked up under that id and must
            // carry the credsinfo client id and a non-empty last_downdate.
            DataUtil.monitCashier();
            ObjectNode monit = cashier(server, 9102);
            assertEquals("cid-lic", monit.path("client_id").asText());
            assertFalse(monit.path("last_downdate").asText().isEmpty());
        } finally {
            // Cleared in finally so later calls do not report as cashier 9102 even when an
            // assertion above fails.
            System.clearProperty("cashier.id");
        }
        CloudServer server = TestServer.get();
        // ActiveCashier returns a result synchronously, and the upload it makes for 9101 has no
        // last_downdate, unlike the monitoring upload.
        assertEquals("Data monitoring kasir 9101 tersimpan", DataUtil.ActiveCashier(9101L).getMessage());
        assertFalse(cashier(server, 9101).has("last_downdate"));
        JSONArray data = DataUtil.dataCashier();
        // The server now holds two cashiers, and 9102 comes first in the array dataCashier
        // returns.
        assertEquals(2, data.length());
        assertEquals(9102, data.getJSONObject(0).getLong("cashier_id"));

        DataUtil.logCashier(901L);
        // logCashier uploads in the background, so the test polls until a logcashier upload
        // appears.
        assertTrue(TestDb.waitFor(() -> !server.getUploads("logcashier").isEmpty()));
        assertEquals(901, server.getUploads("logcashier").get(0).path("usr_id").asLong());
        assertFalse(server.getUploads("logcashier").get(0).path("date").asText().isEmpty());

        TestServer.down();
        // With the server down, ActiveCashier returns null and dataCashier an empty array instead
        // of throwing.
        assertNull(DataUtil.ActiveCashier(9101L));
        assertEquals(0, DataUtil.dataCashier().length());
        TestServer.get();
    }

    @Test
    void downloadsUserDevicesAndUserInfo() throws Exception {
        CloudServer server = TestServer.get();
        // The server offers devices 71 and 72 for users 5 and 6; the local table starts with
        // device 70, which must be gone after the download.
        server.seed("userdevice", "[{\"id\":71,\"usr_id\":5,\"deviceid\":\"DEV-A\",\"devicename\":\"Kasir A\"},"
                + "{\"id\":72,\"usr_id\":6,\"deviceid\":\"DEV-B\",\"devicename\":\"Kasir B\"}]");
        server.seed("infousr", "{\"cmpname\":\"Toko Lic Baru\",\"login\":\"kasir\",\"dbname\":\"toko_lic\",\"registrasi_id\":\"REG-LIC\"}");
        // The local usrinfo row has the same regid as the server's but older cmpname and dbname,
        // which the download must overwrite.
        sql("INSERT INTO usrdevice (id, deviceid, devicename, usr_id) VALUES (70, 'DEV-OLD', 'Lama', 4);"
                + "INSERT INTO usrinfo (cmpname, dbname, regid) VALUES ('Toko Lic', 'toko_lama', 'REG-LIC')");
        reload(UsrDevice.getInstance(), UsrInfo.getInstance());

        CountDownLatch done = new CountDownLatch(1);
        DataUtil.setAction(done::countDown, () -> { });
        // The device download reports completion through the success callback, so the test waits
        // on done.
        DataUtil.dlInitialUserDevice();
        assertTrue(TestDb.done(done));
        // No latch is used, so the assertions below rely on dlInitialUserInfo having written its
        // row by the time it returns.
        DataUtil.dlInitialUserInfo();
        // string_agg packs every row into one string ordered by id, so a leftover device 70 or a
        // wrong order fails the same comparison.
        try (Connection c = TestDb.admin(DB); ResultSet rs = c.createStatement().executeQuery(
                "SELECT (SELECT string_agg(id || ':' || usr_id || ':' || deviceid || ':' || devicename, ',' ORDER BY id) FROM usrdevice),"
                + " (SELECT string_agg(regid || ':' || cmpname || ':' || dbname, ',') FROM usrinfo)")) {
            rs.next();
            assertEquals("71:5:DEV-A:Kasir A,72:6:DEV-B:Kasir B", rs.getString(1));
            assertEquals("REG-LIC:Toko Lic Baru:toko_lic", rs.getString(2));
        }

        TestServer.down();
        CountDownLatch failed = new CountDownLatch(1);
        DataUtil.setAction(() -> { }, failed::countDown);
        // With the server down the device download ends through the error callback.
        DataUtil.dlInitialUserDevice();
        assertTrue(TestDb.done(failed));
        TestServer.get();
    }
}
