package com.galdenix.cloud.syncengine.client;

import com.galdenix.cloud.syncengine.client.app.DBUtil;
import com.galdenix.cloud.syncengine.client.app.DataDM;
import com.galdenix.cloud.syncengine.client.app.DataUtil;
import com.galdenix.lib.data.BDM;

import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Test support: points DataDM at a database of the test's own on the local PostgreSQL server (port
 * 5433, started by scripts/postgres.sh) and runs admin SQL as the postgres role.
 */
public class TestDb {

    /**
     * One DataDM stays the default module for the whole run, so the host's table singletons made by
     * an earlier test class reconnect to the new database; the program's settings folder is a
     * temporary one.
     */
    public static void use(String dbName) throws IOException {
        if (System.getProperty("bee.path") == null) {
            System.setProperty("bee.path", Files.createTempDirectory("bee").toString());
        }
        System.setProperty("pg.dbname", dbName);
        if (BDM.getDefault() == null) {
            BDM.setDefault(new DataDM());
        }
        BDM.resetConnection();
    }

    /** A new, migrated database of the test's own, through the program's own DBUtil and DataUtil. */
    public static void fresh(String dbName) throws Exception {
        dropDatabase(dbName);
        use(dbName);
        DBUtil.cekConnectionPG();
        DataUtil.migrateDatabase();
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
        exec("DROP DATABASE IF EXISTS " + dbName + " WITH (FORCE)");
    }
}
