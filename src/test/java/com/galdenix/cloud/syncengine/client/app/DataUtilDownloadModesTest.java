/*
 * Tests the download modes other than SYNCALL, each through DataUtilDownloadTest.run against a
 * freshly reseeded server and a new database for every test. After a mode runs, row counts and
 * selected columns show which tables it writes and which it leaves empty. Some tests first insert
 * a row made on this cashier, reload its singleton and pick an update mode with setDlMode, then
 * expect the download to give that row the cloud id of the record with the same code.
 */
package com.galdenix.cloud.syncengine.client.app;

import static com.galdenix.cloud.syncengine.client.app.DataUtilDownloadTest.counts;
import static com.galdenix.cloud.syncengine.client.app.DataUtilDownloadTest.rows;
import static com.galdenix.cloud.syncengine.client.app.DataUtilDownloadTest.run;
import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.beepos.bl.BP;
import com.galdenix.beepos.bl.SRep;
import com.galdenix.cloud.stub.server.CloudServer;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.api.converter.BpDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.SrepDeserializer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The mode groups other than SYNCALL, each on a new database. */
class DataUtilDownloadModesTest {

    private static final String DB = "test_dl_mode";

    /**
     * Set before each test to the reseeded shared server.
     */
    private CloudServer server;

    @BeforeEach
    void freshDatabase() throws Exception {
        server = DataUtilDownloadTest.seedAll();
        // Recreated for every test, so counts never include rows another test wrote.
        TestDb.fresh(DB);
    }

    private static void sql(String sql) throws Exception {
        try (Connection c = TestDb.admin(DB)) {
            c.createStatement().execute(sql);
        }
    }

    @Test
    void businessPartners() throws Exception {
        // Only the account step stamps the BP row the partner steps share.
        for (String mode : new String[]{"BP", "BPBPTYPE", "BPADDR", "BPCONT"}) {
            // The mode is passed as the assertion message, so a failure names it.
            assertTrue(run(mode), mode);
        }
        // After the four partner modes bpaccount is still empty, and bpcont holds one row where
        // the others hold two.
        assertEquals("bp=2 bpbptype=2 bpaddr=2 bpcont=1 bpaccount=0", counts(DB, "bp", "bpbptype", "bpaddr", "bpcont", "bpaccount"));
        // This package fills pos, tax, channel, emailmeta and the one bpaccount row.
        assertTrue(run("SYNCPAKETINITIALANDBP"));
        assertEquals("pos=1 tax=1 channel=1 emailmeta=1 bpaccount=1", counts(DB, "pos", "tax", "channel", "emailmeta", "bpaccount"));
        assertTrue(run("BPACCOUNT"));

        // A partner uploaded from this cashier (local id, not yet synced) takes the cloud id by code.
        sql("INSERT INTO bp (id, code, name, active, bpstatusid) VALUES (5, 'C0003', 'Dewi Lestari', true, 'RD')");
        BP.getInstance().Load();
        String bps = Files.readString(Paths.get(getClass().getResource("/seed/download/bp.init.json").toURI()));
        // The server's list now carries id 103 with code C0003 in place of 102, so the local row
        // with that code is the one to update; 102 is already stored from earlier modes and stays.
        server.seed("bp/init", bps.replace("\"id\":102,\"code\":\"C0002\"", "\"id\":103,\"code\":\"C0003\"")
                .replace("Siti Aminah", "Dewi Lestari").replace("2026-12-01T08:00:00+07:00", "2026-12-05T10:00:00+07:00"));
        DataUtil.setDlMode("SYNCPAKETBP2", BpDeserializer_V2.MODE_UPDATE_BY_BPID);
        assertTrue(run("SYNCPAKETBP2"));
        // Row 5 now has the cloud id 103 and its RD status is cleared, which coalesce shows as
        // '-'.
        assertEquals(List.of("101 C0001 -", "102 C0002 -", "103 C0003 -"), rows(DB, "SELECT id || ' ' || code || ' ' || coalesce(bpstatusid, '-') FROM bp ORDER BY id"));
    }

    @Test
    void items() throws Exception {
        // ITEMDG right after INITIAL: it must filter on the ITEM row, not on the TAX row INITIAL stamped.
        for (String mode : new String[]{"INITIAL", "ITEMDG", "ITEM", "ITEMTAX", "ITEMUNIT"}) {
            assertTrue(run(mode), mode);
        }
        // No item mode so far writes itembarcode.
        assertEquals("modul=1 tax=1 plugin=1 item=2 dgitem=1 itemsaletax=2 unit=3 itembarcode=0",
                counts(DB, "modul", "tax", "plugin", "item", "dgitem", "itemsaletax", "unit", "itembarcode"));
        // This package adds branches, barcodes, promo, point and price rows but no partners, and
        // qtyprice stays empty.
        assertTrue(run("SYNCPAKETTANPABP"));
        assertEquals("bp=0 item_branch=2 itembarcode=2 promo=1 pointstockin=1 prc=2 qtyprice=0",
                counts(DB, "bp", "item_branch", "itembarcode", "promo", "pointstockin", "prc", "qtyprice"));
    }

    @Test
    void pricesAndStock() throws Exception {
        assertTrue(run("PRICE"));
        assertTrue(run("STOCK"));
        // round(price1, 2) fixes the text to two decimals, so the comparison does not depend on
        // the column's scale.
        assertEquals(List.of("201 18500.00", "202 12000.00"), rows(DB, "SELECT item_id || ' ' || round(price1, 2) FROM prc ORDER BY item_id"));
        assertEquals(List.of("201 1 40"), rows(DB, "SELECT item_id || ' ' || wh_id || ' ' || round(qty) FROM stock"));
        // Each mode stamps its own sync_status row.
        assertEquals(List.of("PRICE", "STOCK"), rows(DB, "SELECT sync_key FROM sync_status ORDER BY 1"));
    }

    @Test
    void salesAndOrders() throws Exception {
        // The host asks for one order (and its receipts) or one sale by number.
        DataUtil.setMap(new HashMap<>(Map.of("trxno", "SO-2612-0001", "bp_id", 102)));
        assertTrue(run("dlSO"));
        // The map is replaced with only the sale number before dlSALE runs.
        DataUtil.setMap(new HashMap<>(Map.of("trxno", "SJ-2612-0001")));
        assertTrue(run("dlSALE"));
        assertEquals(List.of("SO-2612-0001 120000"), rows(DB, "SELECT trxno || ' ' || round(total) FROM so"));
        assertEquals(List.of("RC-2612-0001 50000"), rows(DB, "SELECT trxno || ' ' || round(totrcvamt) FROM rcv"));
        // The downloaded sale is flagged with isdownload true.
        assertEquals(List.of("SJ-2612-0001 true"), rows(DB, "SELECT trxno || ' ' || isdownload FROM sale"));
        // Each document brings one detail row.
        assertEquals("sod=1 rcvd=1 saled=1", counts(DB, "sod", "rcvd", "saled"));
    }

    @Test
    void salesmen() throws Exception {
        // A local salesman with id 3, code S001 and status RD.
        sql("INSERT INTO srep (id, code, name, active, status) VALUES (3, 'S001', 'Andi Wijaya', true, 'RD')");
        SRep.getInstance().Load();
        // The deserializer is given the codes it matches local rows by.
        SrepDeserializer.setListCode(List.of("S001"));
        DataUtil.setDlMode("SREP", SrepDeserializer.MODE_UPDATE_BY_SREPID);
        assertTrue(run("SREP"));
        // The local row now has the cloud id 1 and its status is cleared.
        assertEquals(List.of("1 S001 -"), rows(DB, "SELECT id || ' ' || code || ' ' || coalesce(status, '-') FROM srep"));
    }
}
