/*
 * Test helpers around one PostgreSQL server. use points the program's default data module at a
 * named database. fresh also drops, recreates and migrates that database and clears the cached
 * table instances. admin, exec and exists run SQL through plain DriverManager connections, outside
 * the program's own connection handling. done and waitFor let a test block, at most two minutes
 * each, on work the program finishes on other threads.
 */
package com.galdenix.cloud.syncengine.client;

import com.galdenix.cloud.syncengine.client.app.DBUtil;
import com.galdenix.cloud.syncengine.client.app.DataDM;
import com.galdenix.cloud.syncengine.client.app.DataUtil;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

import java.awt.EventQueue;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Test support: points DataDM at a database of the test's own on the local PostgreSQL server (port
 * 5433, started by scripts/postgres.sh) and runs admin SQL as the postgres role.
 */
public class TestDb {

    /**
     * DataDM, the default module, on that database; the table classes made before reconnect to it.
     */
    public static void use(String dbName) throws IOException {
        settingsFolder();
        // The name travels as a JVM-wide system property, so the last call to use decides it for
        // every later test in the same run.
        System.setProperty("pg.dbname", dbName);
        // The default module is created only once. Later calls keep that instance and rely on
        // resetConnection to reconnect it under the new name.
        if (BDM.getDefault() == null) {
            BDM.setDefault(new DataDM());
        }
        BDM.resetConnection();
    }

    /** The program's settings folder (bee.path): a temporary one, set before the settings are read. */
    static void settingsFolder() throws IOException {
        if (System.getProperty("bee.path") == null) {
            System.setProperty("bee.path", Files.createTempDirectory("bee").toString());
        }
    }

    /**
     * A new, migrated database of the test's own, through the program's own DBUtil and DataUtil,
     * with the host's cached tables (static instances of the BTable classes) dropped, as when the
     * program starts on that database; the next getInstance() loads them again.
     */
    public static void fresh(String dbName) throws Exception {
        dropDatabase(dbName);
        use(dbName);
        DBUtil.cekConnectionPG();
        DataUtil.migrateDatabase();
        // The location BTable was loaded from. Files.walk below needs it to be a folder of .class
        // files, so this works only when those classes come from an unpacked build output, not a
        // jar.
        Path root = Paths.get(BTable.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        for (String pkg : new String[]{"com/galdenix/beepos/bl", "com/galdenix/bee/bl", "com/galdenix/cloud/syncengine/client/bl"}) {
            try (Stream<Path> files = Files.walk(root.resolve(pkg))) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    // Turns a path into a class name, so com/galdenix/bee/bl/X.class becomes
                    // com.galdenix.bee.bl.X. initialize=false loads the class without running its
                    // static initializer, so scanning alone builds no table.
                    Class<?> c = Class.forName(root.relativize(f).toString().replace('/', '.').replaceAll("\\.class$", ""), false,
                            BTable.class.getClassLoader());
                    for (Field fd : c.getDeclaredFields()) {
                        // Only a static field whose type is exactly its own class, in a class that
                        // extends BTable, counts as the cached instance; other static fields are
                        // left alone.
                        if (BTable.class.isAssignableFrom(c) && fd.getType() == c && Modifier.isStatic(fd.getModifiers())) {
                            fd.setAccessible(true);
                            fd.set(null, null);
                        }
                    }
                }
            }
        }
    }

    public static Connection admin(String dbName) throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://localhost:5433/" + dbName, "postgres",
                new DataDM().getPassword());
    }

    public static void exec(String sql) throws SQLException {
        try (Connection c = admin("postgres"); Statement st = c.createStatement()) {
            st.execute(sql);
        }
    }

    public static boolean exists(String sql) throws SQLException {
        try (Connection c = admin("postgres"); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next();
        }
    }

    public static void dropDatabase(String dbName) throws SQLException {
        // The name is pasted in unquoted, so it must be a plain lower-case identifier like
        // test_start. WITH (FORCE) ends sessions still on the database, the program's own
        // included, instead of failing.
        exec("DROP DATABASE IF EXISTS " + dbName + " WITH (FORCE)");
    }

    /**
     * Waits for the latch that a flow's callback counts down, then for the Swing thread, on which
     * the flows run their callbacks, to finish what the flow does after the callback.
     */
    public static boolean done(CountDownLatch latch) throws Exception {
        boolean done = latch.await(2, TimeUnit.MINUTES);
        // An empty task, queued and waited for. The Swing queue runs tasks in order, so returning
        // means every task queued before it has finished.
        EventQueue.invokeAndWait(() -> { });
        return done;
    }

    /** Waits until state holds, set by another thread, for two minutes at most; false if it never did. */
    public static boolean waitFor(Callable<Boolean> state) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (!state.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }
}
