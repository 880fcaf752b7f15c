/*
 * Migrates a database that was just dropped and checks three things. The first run creates the
 * sync and POS tables. A second run adds no migration rows. A run aimed at a port with no server
 * throws an exception that carries the cause's message. The pg.port property is restored in a
 * finally block, so later tests connect normally.
 */
package com.galdenix.cloud.syncengine.client.app;

import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.cloud.syncengine.client.TestDb;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class MigrateDatabaseTest {

    private static final String DB = "test_migrate";

    @Test
    void migratesNewDatabaseOnceAndReportsUnreachableServer() throws Exception {
        TestDb.dropDatabase(DB);
        TestDb.use(DB);
        // The connection check runs before the migration, with the database chosen by TestDb.use.
        DBUtil.cekConnectionPG();

        assertTrue(DataUtil.migrateDatabase());
        try (Connection c = TestDb.admin(DB); ResultSet rs = c.createStatement().executeQuery(
                "SELECT count(*) FROM information_schema.tables WHERE table_name IN "
                + "('sync_status', 'sync_history', 'batch', 'batch_line', 'bp', 'item', 'sale', 'prc')")) {
            rs.next();
            // All eight listed tables must exist; one missing from the migration gives a lower
            // count.
            assertEquals(8, rs.getInt(1));
        }
        assertTrue(DataUtil.migrateDatabase());
        try (Connection c = TestDb.admin(DB); ResultSet rs = c.createStatement().executeQuery(
                "SELECT count(*), bool_and(success) FROM flyway_schema_history")) {
            rs.next();
            // Four migrations, all recorded as successful. The count is unchanged after the second
            // call, so rerunning the migration applies nothing twice.
            assertEquals(4, rs.getInt(1));
            assertTrue(rs.getBoolean(2));
        }

        // Nothing listens on port 1, so the migration cannot connect.
        System.setProperty("pg.port", "1");
        try {
            Exception ex = assertThrows(Exception.class, DataUtil::migrateDatabase);
            assertNotNull(ex.getCause());
            // The thrown exception repeats its cause's message, so a caller showing only
            // getMessage still sees the connection error.
            assertEquals(ex.getCause().getMessage(), ex.getMessage());
        } finally {
            System.clearProperty("pg.port");
        }
    }
}
