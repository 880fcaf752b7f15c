/*
 * Runs the full SYNCALL download on a server seeded from the seed/download resources and checks
 * every table it fills, the history and status rows it stamps and its monitoring upload. It then
 * changes data on the server and runs SYNCALL again, checking that the second run applies only
 * those changes and keeps a local edit. The class also holds the helpers the other download tests
 * import: seedAll to reseed the shared server, run to execute one mode and wait for its outcome,
 * and rows and counts to read the results. run relies on dlData calling one of the two setAction
 * callbacks; if neither runs, the assertion in run fails.
 */
package com.galdenix.cloud.syncengine.client.app;

import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.cloud.stub.server.CloudServer;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/** SYNCALL end to end on the seed of seed/download, then a second run that only takes the changes. */
public class DataUtilDownloadTest {

    private static final String DB = "test_dl";

    /** The one server of the run, seeded with every file of seed/download. */
    public static CloudServer seedAll() throws Exception {
        CloudServer server = TestServer.get();
        // Each file is seeded under its name minus the last five characters, with dots turned into
        // slashes, so bp.init.json serves bp/init.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(DataUtilDownloadTest.class.getResource("/seed/download").toURI()))) {
            for (Path f : files) {
                String name = f.getFileName().toString();
                server.seed(name.substring(0, name.length() - 5).replace('.', '/'), Files.readString(f));
            }
        }
        // The plugins this installation bought in the app store.
        server.installPlugin("ITEMBRANCH");
        server.installPlugin("POINT");
        return server;
    }

    /** Runs a mode and waits for its callbacks: true when the next action ran, false for the error action. */
    public static boolean run(String mode) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the lambda record the outcome, since a captured local must be
        // effectively final.
        boolean[] ok = {false};
        DataUtil.setAction(() -> {
            ok[0] = true;
            done.countDown();
        }, done::countDown);
        DataUtil.dlData(mode);
        // If neither callback runs in time the test fails, naming the mode.
        assertTrue(TestDb.done(done), mode + " tidak selesai");
        // Read after the latch has been released, so the success callback's write is visible here.
        return ok[0];
    }

    /**
     * Returns the first column of every row as text, in the query's order.
     */
    public static List<String> rows(String db, String sql) throws Exception {
        List<String> out = new ArrayList<>();
        try (Connection c = TestDb.admin(db); ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                out.add(rs.getString(1));
            }
        }
        return out;
    }

    public static String counts(String db, String... tables) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String t : tables) {
            // Builds pairs such as "bp=2 bpaddr=2", separated by single spaces; the table names go
            // straight into the SQL.
            sb.append(sb.length() > 0 ? " " : "").append(t).append('=').append(rows(db, "SELECT count(*) FROM " + t).get(0));
        }
        return sb.toString();
    }

    @Test
    void syncAllWritesEveryStepThenOnlyWhatChanged() throws Exception {
        CloudServer server = seedAll();
        TestDb.fresh(DB);
        System.setProperty("cashier.id", "7");
        try {
            OffsetDateTime start = OffsetDateTime.now();
            // Captured inside the success callback, while the finished flow's progress is still
            // set, and compared to 100 after the wait.
            double[] progress = {0};
            CountDownLatch done = new CountDownLatch(1);
            DataUtil.setAction(() -> {
                progress[0] = (Double) DataUtil.getProgress().get(0);
                done.countDown();
            }, done::countDown);
            DataUtil.dlData("SYNCALL");
            // The 29 steps of SYNCALL are queued and its mode is readable as soon as dlData
            // returns, before the flow ends.
            assertEquals(29, DataUtil.getFlowList().size());
            assertEquals("SYNCALL", DataUtil.getModeDl());
            assertTrue(TestDb.done(done));
            assertEquals(100.0, progress[0], 0.001);
            // Once the flow ends DataUtil is idle again and its flow list is empty.
            assertTrue(DataUtil.checkStatusSubscriber());
            assertTrue(DataUtil.getFlowList().isEmpty());

            String wrote = counts(DB, "modul", "pos", "srep", "usr", "grpprv", "tax", "channel", "bp", "bpbptype", "bpaddr", "emailmeta",
                    "bpaccount", "plugin", "item", "item_branch", "itempos", "itemsaletax", "unit", "itembarcode", "promo", "promod",
                    "pointrule", "pointruled", "redeem", "redeemd", "redeemitem", "pointstockin", "prc", "qtyprice");
            System.out.println("SYNCALL wrote: " + wrote);
            assertEquals("modul=1 pos=1 srep=1 usr=1 grpprv=1 tax=1 channel=1 bp=2 bpbptype=2 bpaddr=2 emailmeta=1 bpaccount=1 plugin=2 "
                    + "item=2 item_branch=2 itempos=2 itemsaletax=2 unit=3 itembarcode=2 promo=1 promod=2 pointrule=1 pointruled=1 "
                    + "redeem=1 redeemd=1 redeemitem=1 pointstockin=1 prc=2 qtyprice=1", wrote);
            // The OK history rows in the order they ran; CHECKPLUGIN is the only step recorded
            // twice.
            assertEquals(List.of("MASTERCHANGE", "INITIAL", "GRPPRV", "TAX", "CHANNEL", "BP", "CHECKPLUGIN", "ITEM", "ITEMPOS",
                    "ITEMSALETAX", "ITEMUNIT", "ITEMBARCODE", "ITEMPROMO", "POINRULE", "REDEEM", "POINTSTOCKIN", "PRICE", "QTYPRICE",
                    "CHECKPLUGIN"), rows(DB, "SELECT sync_key FROM sync_history WHERE status = 'OK' ORDER BY id"));
            // The sixteen keys that share ITEM's sync_at.
            assertEquals(List.of("BP", "CHANNEL", "GRPPRV", "INITIAL", "ITEM", "ITEMBARCODE", "ITEMPOS", "ITEMPROMO", "ITEMSALETAX",
                    "ITEMUNIT", "POINRULE", "POINTSTOCKIN", "PRICE", "QTYPRICE", "REDEEM", "TAX"),
                    rows(DB, "SELECT sync_key FROM sync_status WHERE sync_at = (SELECT max(sync_at) FROM sync_status WHERE sync_key = 'ITEM') ORDER BY 1"));
            // An upload for cashier 7 newer than the test's start shows that SYNCALL reported to
            // monitoring.
            assertTrue(server.getUploads("cashier").stream().anyMatch(c -> c.path("cashier_id").asLong() == 7
                    && OffsetDateTime.parse(c.path("updated_at").asText()).isAfter(start)), "monitCashier");

            // Second run: one item renamed on the server, one item and a barcode deleted, a partner
            // made inactive; a local edit of an unchanged partner must survive (lastupdate sent).
            server.seed("item/init", Files.readString(Paths.get(getClass().getResource("/seed/download/item.init.json").toURI()))
                    .replace("\"Kopi Bubuk 200g\"", "\"Kopi Bubuk 250g\"").replaceFirst("2026-12-01T08:00:00", "2026-12-10T09:30:00"));
            // Three master changes: delete item 202, delete barcode 902 and make partner 102
            // inactive.
            server.seed("master/masterchg", "[{\"id\":1,\"table_name\":\"item\",\"type\":\"DELETE\",\"source_id\":202,\"source_code\":\"BRG002\",\"created_at\":\"2026-12-10T09:00:00+07:00\"},"
                    + "{\"id\":2,\"table_name\":\"itembarcode\",\"type\":\"DELETE\",\"source_id\":902,\"source_code\":null,\"created_at\":\"2026-12-10T09:00:00+07:00\"},"
                    + "{\"id\":3,\"table_name\":\"bp\",\"type\":\"nonactive\",\"source_id\":102,\"source_code\":\"C0002\",\"created_at\":\"2026-12-10T09:05:00+07:00\"}]");
            try (Connection c = TestDb.admin(DB)) {
                // A local note on partner 101, whose data on the server is unchanged.
                c.createStatement().execute("UPDATE bp SET note = 'catatan kasir' WHERE id = 101");
            }
            assertTrue(run("SYNCALL"));
            // Deleted item 202 stays with -DEL001 added to its code, while item 201 takes the new
            // name.
            assertEquals(List.of("BRG001 Kopi Bubuk 250g", "BRG002-DEL001 Teh Celup isi 25"), rows(DB, "SELECT code || ' ' || name1 FROM item ORDER BY id"));
            assertEquals(List.of("901"), rows(DB, "SELECT id FROM itembarcode"));
            // Partner 101 keeps its local note and stays active; 102 is inactive and has no note.
            assertEquals(List.of("true catatan kasir", "false null"), rows(DB, "SELECT active || ' ' || coalesce(note, 'null') FROM bp ORDER BY id"));
            // The newest item time, 09:30 at +07:00, is stored as 02:30.
            assertEquals(List.of("2026-12-10 02:30:00"), rows(DB, "SELECT sync_at FROM sync_status WHERE sync_key = 'ITEM'"));
            // Taken from the newest master change, 09:05 at +07:00, stored as 02:05.
            assertEquals(List.of("2026-12-10 02:05:00"), rows(DB, "SELECT sync_at FROM sync_status WHERE sync_key = 'MASTERCHANGE'"));
        } finally {
            System.clearProperty("cashier.id");
        }
    }
}
