/*
 * Exercises DBUtil's PostgreSQL and H2 routines against real servers: role and database creation,
 * rename, terminate and drop, pg_dump backups, the connection check with altered modules, and the
 * H2 check on a shared database. Every test starts with use on test_dbutil. tearDown clears the
 * pg.location override and resets the connection, so a later test inherits neither a replaced
 * pg_dump nor a connection to a dropped database.
 */
package com.galdenix.cloud.syncengine.client.app;

import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.lib.data.BDM;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBUtilTest {

    private static final String DB = "test_dbutil";

    @BeforeEach
    void setUp() throws Exception {
        TestDb.use(DB);
    }

    @AfterEach
    void tearDown() {
        System.clearProperty("pg.location");
        BDM.resetConnection();
    }

    @Test
    void cekConnectionPGCreatesRoleAndDatabaseThenOnlyConnects() throws Exception {
        // Every database owned by bee must be dropped before the role itself, because PostgreSQL
        // refuses to drop a role that still owns objects.
        try (Connection c = TestDb.admin("postgres"); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT datname FROM pg_database d JOIN pg_roles r ON r.oid = d.datdba WHERE r.rolname = 'bee'")) {
            while (rs.next()) {
                TestDb.dropDatabase(rs.getString(1));
            }
        }
        TestDb.exec("DROP ROLE IF EXISTS bee");

        DBUtil.cekConnectionPG();
        assertTrue(TestDb.exists("SELECT 1 FROM pg_roles WHERE rolname = 'bee'"));
        assertTrue(DBUtil.isDBExistPG());

        // The second call finds role and database present and only connects. The name check shows
        // it connected to the database chosen by use.
        DBUtil.cekConnectionPG();
        assertEquals(DB, DBUtil.getDatabaseNamePG());
    }

    @Test
    void createRenameTerminateAndDropDatabase() throws Exception {
        DBUtil.cekConnectionPG();
        TestDb.dropDatabase(DB);
        TestDb.dropDatabase(DB + "_a");
        TestDb.dropDatabase(DB + "_b");
        assertFalse(DBUtil.isDBExistPG());

        DBUtil.createDatabasePG();
        assertTrue(DBUtil.isDBExistPG());

        // An open connection of the program's own is ended by the rename.
        BDM.getDefault().getDatabase();
        DBUtil.renameDatabasePG(DB + "_a");
        assertFalse(DBUtil.isDBExistPG());
        // With two names the call renames the first to the second, as the assertions around it
        // show: test_dbutil_a becomes test_dbutil again.
        DBUtil.renameDatabasePG(null, true, DB + "_a", DB);
        // The rename of test_dbutil_b back to test_dbutil two lines below restores the database,
        // so this call moved test_dbutil to test_dbutil_b.
        DBUtil.renameDatabasePG(new DummyDM(), true, DB + "_b");
        assertFalse(DBUtil.isDBExistPG());
        DBUtil.renameDatabasePG(null, true, DB + "_b", DB);
        assertTrue(DBUtil.isDBExistPG());

        DBUtil.terminateAllConnection(null, true);
        DBUtil.dropDatabasePG(null, true);
        assertFalse(DBUtil.isDBExistPG());
        DBUtil.createDatabasePG();
        DBUtil.dropDatabasePG(new DummyDM(), true, DB);
        assertFalse(DBUtil.isDBExistPG());
    }

    @Test
    void backupWritesDumpAndResetDropsDatabase(@TempDir Path dir) throws Exception {
        DBUtil.cekConnectionPG();

        // The third argument names the file: "named" gives named.bee in the target folder, while
        // resetDatabase uses the database name, giving test_dbutil.bee.
        DBUtil.backupDatabasePG(DB, dir.toString(), "named");
        assertTrue(Files.size(dir.resolve("named.bee")) > 0);

        DBUtil.resetDatabase(DB, dir.toString());
        assertTrue(Files.size(dir.resolve(DB + ".bee")) > 0);
        assertFalse(DBUtil.isDBExistPG());
    }

    @Test
    void backupFailsWhenNoFileAppearsOrPgDumpFails(@TempDir Path dir) throws Exception {
        DBUtil.cekConnectionPG();
        File fakeDump = dir.resolve("pg_dump").toFile();
        // A pg_dump script that exits 0 without writing anything. The failure below shows that
        // DBUtil runs it once pg.location points at this folder.
        Files.writeString(fakeDump.toPath(), "#!/bin/sh\nexit 0\n");
        assertTrue(fakeDump.setExecutable(true));
        System.setProperty("pg.location", dir + File.separator);

        Exception ex = assertThrows(Exception.class, () -> DBUtil.backupDatabasePG(DB, dir.toString()));
        assertEquals("Backup database gagal", ex.getMessage());
        assertTrue(DBUtil.isDBExistPG());

        // an earlier backup of the same name is no proof that this one was written
        Files.writeString(dir.resolve(DB + ".bee"), "earlier");
        // Exit status 1 this time. The exception and the surviving database show that reset stops
        // before its drop when the backup fails.
        Files.writeString(fakeDump.toPath(), "#!/bin/sh\nexit 1\n");
        ex = assertThrows(Exception.class, () -> DBUtil.resetDatabase(DB, dir.toString()));
        assertEquals("Backup database gagal", ex.getMessage());
        assertTrue(DBUtil.isDBExistPG());
    }

    @Test
    void cekConnectionPGWithModuleToleratesOnlyPasswordAndMissingDatabase() throws Exception {
        DBUtil.cekConnectionPG();

        // A wrong password, a missing database name and a null module all return without an
        // exception.
        DBUtil.cekConnectionPG(new DataDM() {
            @Override
            public String getPassword() {
                return "wrong";
            }
        });
        DBUtil.cekConnectionPG(new DataDM() {
            @Override
            public String getDbName() {
                return "test_dbutil_missing";
            }
        });
        DBUtil.cekConnectionPG(null);

        // Of these cases only the altered host makes this overload throw, and the RuntimeException
        // must carry a message.
        RuntimeException ex = assertThrows(RuntimeException.class, () -> DBUtil.cekConnectionPG(new DataDM() {
            @Override
            public String getHostname() {
                return "localhost:1";
            }
        }));
        assertNotNull(ex.getMessage());
    }

    @Test
    void h2CheckShutsDownSharedDatabaseAndSkipsWithoutFolder(@TempDir Path dir) throws Exception {
        // bee.path is swapped for a temporary folder and restored in finally, so the H2 checks
        // look under dir and later tests get the original settings folder back.
        String path = System.getProperty("bee.path");
        System.setProperty("bee.path", dir.toString());
        // No dbpos folder: returns at once, without a server.
        DBUtil.cekConnectionH2();
        cekBDM.cekConnection();

        Files.createDirectories(dir.resolve("dbpos"));
        // The URL below names no port, so the server must listen on H2's default TCP port 9092.
        // -ifNotExists lets that first client connection create the database.
        Server server = Server.createTcpServer("-tcpPort", "9092", "-ifNotExists").start();
        try {
            String url = "jdbc:h2:tcp://localhost/" + dir + "/dbpos/beepos_reguler";
            DataDM dm = new DataDM();
            for (Runnable check : new Runnable[]{DBUtil::cekConnectionH2, cekBDM::cekConnection}) {
                try (Connection other = java.sql.DriverManager.getConnection(url, dm.getUserName(), dm.getPassword())) {
                    check.run();
                    // The check saw two sessions and shut the database down under this one.
                    assertThrows(Exception.class, () -> other.createStatement().execute("SELECT 1"));
                }
            }
            // A single session is left open.
            try (Connection only = java.sql.DriverManager.getConnection(url, dm.getUserName(), dm.getPassword())) {
                // Closed before the check runs; the check must then finish without an exception.
                only.close();
                DBUtil.cekConnectionH2();
            }
        } finally {
            server.stop();
            System.setProperty("bee.path", path);
        }
    }
}
