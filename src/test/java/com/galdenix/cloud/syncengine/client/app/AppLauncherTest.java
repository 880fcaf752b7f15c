/*
 * One end-to-end start of the program against a dropped database and the running server. It checks
 * the visible main window, the created and migrated database, the five job names, the
 * STOCK-then-PRICE order of the first sync, and pausing and resuming every trigger. After
 * destroyJob it checks that the scheduler is shut down.
 */
package com.galdenix.cloud.syncengine.client.app;

import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;
import com.galdenix.cloud.syncengine.client.ui.FrmMain;

import java.awt.EventQueue;
import java.awt.Frame;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger.TriggerState;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

class AppLauncherTest {

    private static final String DB = "test_start";

    @Test
    void startCreatesDatabaseSchedulesFiveJobsRunsStockThenPriceAndShowsWindow() throws Exception {
        // The server comes first, so api.host and the tokens are in place before main creates
        // anything that calls it.
        TestServer.get();
        // Dropping without fresh leaves creating and migrating the database to main itself, which
        // the assertions below check.
        TestDb.dropDatabase(DB);
        TestDb.use(DB);
        // getDefaultScheduler returns one shared instance per JVM, which is how the test can
        // inspect the jobs main scheduled.
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        try {
            AppLauncher.main(new String[0]);
            EventQueue.invokeAndWait(() -> { });
            assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof FrmMain && f.isVisible()));
            assertTrue(TestDb.exists("SELECT 1 FROM pg_database WHERE datname = '" + DB + "'"));
            // bool_and is true only if every migration row succeeded. An empty history would yield
            // a single null instead.
            assertEquals(List.of(true), query("SELECT bool_and(success) FROM flyway_schema_history"));

            Set<String> jobs = new HashSet<>();
            for (JobKey key : scheduler.getJobKeys(GroupMatcher.anyJobGroup())) {
                jobs.add(key.getName());
            }
            assertEquals(Set.of("batch", "upload", "initialupdate", "stockandprice", "lisensi"), jobs);

            // The stock-and-price job starts at once: stock first, prices chained after it.
            String history = "SELECT sync_key FROM sync_history WHERE sync_key IN ('STOCK', 'PRICE') ORDER BY id";
            // The result is ignored: if two rows never appear within two minutes, the next
            // assertion fails and shows the rows actually found.
            TestDb.waitFor(() -> query(history).size() >= 2);
            assertEquals(List.of("STOCK", "PRICE"), query(history));

            JobMgr.pauseJob();
            // Set equality means every trigger must be paused; one still NORMAL makes the set
            // {PAUSED, NORMAL} and fails the check.
            assertEquals(Set.of(TriggerState.PAUSED), states(scheduler));
            JobMgr.resumeJob();
            assertEquals(Set.of(TriggerState.NORMAL), states(scheduler));
        } finally {
            JobMgr.destroyJob();
            Arrays.stream(Frame.getFrames()).filter(f -> f instanceof FrmMain).forEach(Frame::dispose);
        }
        assertTrue(scheduler.isShutdown());
    }

    private static Set<TriggerState> states(Scheduler scheduler) throws Exception {
        Set<TriggerState> states = new HashSet<>();
        for (TriggerKey key : scheduler.getTriggerKeys(GroupMatcher.anyTriggerGroup())) {
            states.add(scheduler.getTriggerState(key));
        }
        return states;
    }

    private static List<Object> query(String sql) throws Exception {
        List<Object> rows = new ArrayList<>();
        // Connects as the postgres role to the test database, apart from the program's own
        // connection, and collects the first column of each row.
        try (Connection c = TestDb.admin(DB); ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                rows.add(rs.getObject(1));
            }
        }
        return rows;
    }
}
