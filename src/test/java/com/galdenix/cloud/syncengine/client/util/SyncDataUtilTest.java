/*
 * Checks SyncDataUtil's point stock download into a fresh test_dl_point database, with server data
 * seeded by DataUtilDownloadTest.seedAll. updatePoinStock calls its success callback at once while
 * the POINT plugin is not installed. It does the same for the walk-in partner 1 after an INITIAL
 * download installs the plugin. The multi-partner form then downloads stock-in and stock-out rows
 * for partner 101 and card PC-0001 and ends through one of its callbacks, which the test waits on
 * with a latch.
 */
package com.galdenix.cloud.syncengine.client.util;

import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.app.DataUtilDownloadTest;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** Point stock of members through SYNCPAKETPOINSTOCK, only when the POINT plugin is installed. */
class SyncDataUtilTest {

    private static final String DB = "test_dl_point";

    @Test
    void pointStockIsDownloadedAndRecalculatedOnlyWithThePointPlugin() throws Exception {
        DataUtilDownloadTest.seedAll();
        TestDb.fresh(DB);
        AtomicInteger ok = new AtomicInteger();
        AtomicInteger err = new AtomicInteger();
        // ok is checked right after the call, so without the plugin, success is reported before
        // updatePoinStock returns.
        SyncDataUtil.updatePoinStock(101L, ok::incrementAndGet, err::incrementAndGet);
        assertEquals(1, ok.get(), "tanpa plugin POINT: langsung selesai");
        assertTrue(DataUtilDownloadTest.run("INITIAL"));
        assertEquals(List.of("POINT true"), DataUtilDownloadTest.rows(DB, "SELECT code || ' ' || isinstalled FROM plugin"));

        SyncDataUtil.updatePoinStock(1L, ok::incrementAndGet, err::incrementAndGet);
        assertEquals(2, ok.get(), "member umum (bp_id 1): langsung selesai");

        CountDownLatch done = new CountDownLatch(1);
        // The error callback also counts the latch down, so the wait ends on failure as well; err
        // then tells the two outcomes apart.
        SyncDataUtil.updatePoinStock_MultiBP(List.of(101L), List.of("PC-0001"), done::countDown, () -> {
            err.incrementAndGet();
            done.countDown();
        }, false);
        assertTrue(TestDb.done(done));
        assertEquals(0, err.get());
        assertEquals(List.of("1301 101 25 20 20"), DataUtilDownloadTest.rows(DB,
                "SELECT id || ' ' || bp_id || ' ' || round(qty_total) || ' ' || round(qtyavail) || ' ' || round(qtyavail_total) FROM pointstockin"));
        assertEquals(List.of("1401 PC-0001"), DataUtilDownloadTest.rows(DB, "SELECT id || ' ' || pointcardno FROM pointstockout"));
        // Stamping is off for this flow (SyncDataUtil sets setSaveSyncAt(false)).
        assertEquals(List.of(), DataUtilDownloadTest.rows(DB, "SELECT sync_key FROM sync_status WHERE sync_key LIKE 'POINTSTOCK%'"));
    }
}
