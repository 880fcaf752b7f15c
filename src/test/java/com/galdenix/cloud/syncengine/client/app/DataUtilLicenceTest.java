/*
 * Tests DataUtil.checkLisensi against the test server with one stored licence row. The server
 * refuses the licence, so the tests cover that outcome, a non-200 answer caused by a token the
 * server never issued, and an unreachable server. In the last two the action does not run and a
 * line is only printed from another thread, which printed captures by swapping System.out. After
 * each test validTokens stores newly issued tokens so that later requests are accepted.
 */
package com.galdenix.cloud.syncengine.client.app;

import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.bee.conf.SystemProperties;
import com.galdenix.beepos.bl.CredsInfo;
import com.galdenix.beepos.bl.Lisensi;
import com.galdenix.beepos.bl.ListDatabase;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The standalone licence check. The stand-in refuses every licence, so only the refused, non-200
 * and unreachable branches run; the valid-licence branch is not run.
 */
class DataUtilLicenceTest {

    private static final String DB = "test_lic_check";

    @BeforeAll
    static void setUp() throws Exception {
        TestServer.get();
        TestDb.fresh(DB);
        try (Connection c = TestDb.admin(DB)) {
            // The refused check must leave this stored expiry unchanged.
            c.createStatement().execute("INSERT INTO lisensi (cmpname, deviceinfo, expdate, serial_number) "
                    + "VALUES ('Toko Lic', 'PC-LIC', '2026-01-31', 'SN-LIC-1')");
        }
        // Loaded through the cashier test's reload helper, so DataUtil sees the inserted licence.
        DataUtilCashierTest.reload(Lisensi.getInstance(), CredsInfo.getInstance(), ListDatabase.getInstance());
    }

    @AfterEach
    void validTokens() throws Exception {
        // The refresh token is the access token with an r in front of it.
        String access = TestServer.get().issueToken();
        SystemProperties.getDefault().putSystemProperty("access_token", access);
        SystemProperties.getDefault().putSystemProperty("refresh_token", "r" + access);
    }

    @Test
    void refusedLicenceRunsActionAndKeepsStoredExpiry() throws Exception {
        TestServer.get();
        CountDownLatch ran = new CountDownLatch(1);
        // On a refusal the action still runs.
        DataUtil.checkLisensi(ran::countDown);
        assertTrue(TestDb.done(ran));
        try (Connection c = TestDb.admin(DB); ResultSet rs = c.createStatement().executeQuery(
                "SELECT expdate::text, (SELECT count(*) FROM blogs) FROM lisensi")) {
            rs.next();
            assertEquals("2026-01-31", rs.getString(1));
            assertEquals(0, rs.getInt(2));
            assertFalse(rs.next());
        }
    }

    @Test
    void non200AndUnreachableServerOnlyPrint() throws Exception {
        TestServer.get();
        // A token the server did not issue and no way to reload it: the interceptor answers 403.
        SystemProperties.getDefault().putSystemProperty("access_token", "not-issued");
        SystemProperties.getDefault().putSystemProperty("refresh_token", "r-not-issued");
        CountDownLatch ran = new CountDownLatch(1);
        // The 403 makes checkLisensi print a line containing "tidak ada", which printed returns
        // trimmed.
        assertEquals("tidak ada respon dari server", printed(() -> DataUtil.checkLisensi(ran::countDown), "tidak ada"));

        TestServer.down();
        // With the server stopped the printed line starts with onFailure and names
        // ConnectException.
        assertTrue(printed(() -> DataUtil.checkLisensi(ran::countDown), "onFailure").startsWith("onFailure: java.net.ConnectException"));
        // ran was never counted down in either case, so the action did not run.
        assertEquals(1, ran.getCount());
    }

    /** Runs call and waits for the line holding text that the callback prints on another thread. */
    private static String printed(Runnable call, String text) throws Exception {
        PrintStream out = System.out;
        List<String> lines = new CopyOnWriteArrayList<>();
        CountDownLatch seen = new CountDownLatch(1);
        // Only println(String) is overridden; every other write goes to the null stream and is
        // lost.
        System.setOut(new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                lines.add(line);
                if (line.contains(text)) {
                    seen.countDown();
                }
            }
        });
        try {
            call.run();
            // Waits up to two minutes; on timeout the lines seen so far become the failure
            // message.
            assertTrue(seen.await(2, TimeUnit.MINUTES), String.valueOf(lines));
        } finally {
            // Restored in finally, so System.out is never left swapped.
            System.setOut(out);
        }
        // Returns the first matching line; the wait above ensures one exists.
        return lines.stream().filter(line -> line.contains(text)).findFirst().get().trim();
    }
}
