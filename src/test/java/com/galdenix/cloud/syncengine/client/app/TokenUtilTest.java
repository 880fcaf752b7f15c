package com.galdenix.cloud.syncengine.client.app;

import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.bee.conf.SystemProperties;
import com.galdenix.beepos.bl.CredsInfo;
import com.galdenix.beepos.bl.ListDatabase;
import com.galdenix.cloud.stub.server.CloudServer;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;
import com.galdenix.cloud.syncengine.client.api.ApiProvider;
import com.galdenix.cloud.syncengine.client.api.iface.MonitCashierService;

import java.sql.Connection;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import retrofit2.Response;

/** Token refresh and re-login (TokenUtil) and the interceptor's 401 reload. */
class TokenUtilTest {

    private static final String DB = "test_lic_token";
    /**
     * SystemProperties.getDefault() is the same store TokenUtil and the interceptor read, so
     * values put here are the ones they use.
     */
    private final SystemProperties props = SystemProperties.getDefault();

    @BeforeAll
    static void setUp() throws Exception {
        TestServer.get();
        TestDb.fresh(DB);
    }

    @BeforeEach
    void credentials() throws Exception {
        TestServer.get();
        // Emptying both tables leaves a refused refresh with no way to log in again, unless a test
        // inserts rows itself.
        sql("DELETE FROM credsinfo; DELETE FROM listdatabase");
    }

    /** Leaves tokens the server issued for the tests that follow in this JVM. */
    @AfterEach
    void validTokens() throws Exception {
        String access = TestServer.get().issueToken();
        props.putSystemProperty("access_token", access);
        props.putSystemProperty("refresh_token", "r" + access);
    }

    private static void sql(String sql) throws Exception {
        try (Connection c = TestDb.admin(DB)) {
            c.createStatement().execute(sql);
        }
        // The singletons are reloaded after every change, so TokenUtil works from the rows just
        // written and not from earlier ones.
        DataUtilCashierTest.reload(CredsInfo.getInstance(), ListDatabase.getInstance());
    }

    /** A refresh token the server did not issue, so ReloadAccessToken gets its 403. */
    private void refusedRefreshToken() {
        props.putSystemProperty("access_token", "not-issued");
        props.putSystemProperty("refresh_token", "r-not-issued");
    }

    @Test
    void reloadsAccessTokenWithStoredRefreshToken() throws Exception {
        CloudServer server = TestServer.get();
        String access = server.issueToken();
        props.putSystemProperty("access_token", access);
        props.putSystemProperty("refresh_token", "r" + access);

        JSONObject r = TokenUtil.getInstance().ReloadAccessToken();
        assertTrue(r.getBoolean("status"), r.toString());
        String fresh = props.getSystemProperty("access_token");
        // A successful reload stores a newly issued access token and its "r" refresh token in
        // place of the old pair.
        assertNotEquals(access, fresh);
        assertEquals("r" + fresh, props.getSystemProperty("refresh_token"));
        // A real service call with the new token proves the server accepts it.
        assertEquals(200, cashierList().code());
        // The used refresh token is spent: a second reload with it is refused and, without any
        // stored credentials or chosen database, reported.
        props.putSystemProperty("refresh_token", "r" + access);
        r = TokenUtil.getInstance().ReloadAccessToken();
        assertFalse(r.getBoolean("status"));
        // The tables are empty, so the fallback login has nothing to use and the reload fails with
        // the chosen-database message.
        assertTrue(r.getString("message").startsWith("Database yang dipilih tidak ditemukan."), r.toString());

        TestServer.down();
        r = TokenUtil.getInstance().ReloadAccessToken();
        assertFalse(r.getBoolean("status"));
        // A connection failure is reported with the "Terjadi kesalahan: " prefix, not the database
        // message.
        assertTrue(r.getString("message").startsWith("Terjadi kesalahan: "), r.toString());
    }

    @Test
    void refusedRefreshTokenLogsInAgainWithDeviceCredentialsOrChosenDatabase() throws Exception {
        // Device credentials for cashier 7, used for the new login once the refresh is refused.
        sql("INSERT INTO credsinfo (cashier_id, client_id, client_secret, pin, serial_number) "
                + "VALUES (7, 'cid', 'csecret', '1234', 'SN-LIC')");
        refusedRefreshToken();
        JSONObject r = TokenUtil.getInstance().ReloadAccessToken();
        assertTrue(r.getBoolean("status"), r.toString());
        // The new login stored a token in place of "not-issued".
        assertNotEquals("not-issued", props.getSystemProperty("access_token"));
        assertEquals(200, cashierList().code());

        // With credsinfo emptied, the login has to come from listdatabase. Only the second row has
        // ischoose true.
        sql("DELETE FROM credsinfo; INSERT INTO listdatabase (email, password, dbname, dbhost, ischoose) "
                + "VALUES ('a@b.c', 'x', 'other', 'h', false), ('kasir@toko.id', 'rahasia', 'toko1', 'db.host', true)");
        refusedRefreshToken();
        r = TokenUtil.getInstance().ReloadAccessToken();
        assertTrue(r.getBoolean("status"), r.toString());
        assertEquals(200, cashierList().code());
        // The new access token is also written to bee.properties under PathMgr's path, not only
        // kept in memory.
        assertTrue(java.nio.file.Files.readString(java.nio.file.Path.of(com.galdenix.bee.conf.PathMgr.getPathFile()
                + "bee.properties")).contains(props.getSystemProperty("access_token")));
    }

    /**
     * A simple authenticated call that goes through ApiProvider's client, so it passes the
     * interceptor.
     */
    private Response<ResponseBody> cashierList() throws Exception {
        return ApiProvider.getInstance().createService(MonitCashierService.class).getDataCashier().execute();
    }

    @Test
    void interceptorReloadsOn401AndRetriesElseAnswers403WithReloadMessage() throws Exception {
        CloudServer server = TestServer.get();
        String access = server.issueToken();
        // The access token is refused but the refresh token is valid. The first call gets 401, and
        // the interceptor reloads and retries, so the caller sees 200.
        props.putSystemProperty("access_token", "not-issued");
        props.putSystemProperty("refresh_token", "r" + access);
        Response<ResponseBody> rs = cashierList();
        assertEquals(200, rs.code());
        assertTrue(new JSONObject(rs.body().string()).getBoolean("status"));
        assertNotEquals("not-issued", props.getSystemProperty("access_token"));

        refusedRefreshToken();
        rs = cashierList();
        // When the reload itself fails, the interceptor answers 403 with the reload's message as
        // the HTTP message, instead of passing the 401 through.
        assertEquals(403, rs.code());
        assertTrue(rs.message().startsWith("Database yang dipilih tidak ditemukan."), rs.message());
    }
}
