/*
 * Static helpers for the local databases. They probe PostgreSQL, create a missing role or
 * database, drop, rename, end sessions, dump with pg_dump, and shut down an H2 server that has
 * extra sessions. Most take an optional BDM, with a new DummyDM used when it is null, and an
 * optional name, with DataDM's default name used when it is null or empty. The probes read the
 * exception message to choose what to do next.
 */
package com.galdenix.cloud.syncengine.client.app;

import com.galdenix.bee.bl.log.sql.LogQueryBackup;
import com.galdenix.bee.conf.PathMgr;
import com.galdenix.beepos.bl.util.POSBLUtil;
import com.galdenix.beepos.bl.util.QueryUtil;
import com.galdenix.lib.BHelp;
import com.galdenix.lib.OSInfo;
import com.galdenix.lib.data.BDM;
import com.borland.dx.sql.dataset.ConnectionDescriptor;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import org.openide.util.Exceptions;

public class DBUtil {

    /**
     * Returns at once when the dbpos folder is missing. Otherwise it connects through an anonymous
     * BDM that borrows its credentials from DataDM but points at the local H2 file over TCP, then
     * runs cekSession.
     */
    public static void cekConnectionH2() {
        String FILEPATH = "dbpos";
        String FILENAME = "beepos_reguler";
        String h2Property = ";WRITE_DELAY=0;";

        File dir = new File(PathMgr.getPathFile() + FILEPATH);

        if (!dir.exists()) {
            return;
        }

        BDM bdm = new BDM() {
            protected void Database_Open() {
            }

            @Override
            public String getHostname() {
                return DataDM.getDefault().getHostname();
            }

            @Override
            public String getUserName() {
                return DataDM.getDefault().getUserName();
            }

            @Override
            public String getPassword() {
                return DataDM.getDefault().getPassword();
            }

            @Override
            public String getUrl() {
                return "jdbc:h2:tcp://localhost/" + PathMgr.getPathFile() + FILEPATH + System.getProperty("file.separator") + FILENAME + h2Property;
            }

            @Override
            public String getDbName() {
                return DataDM.getDefault().getDbName();
            }
        };
        bdm.getDatabase().setConnection(new ConnectionDescriptor(bdm.getUrl(), bdm.getUserName(), bdm.getPassword(), false, "org.h2.Driver"));

        try {
            bdm.getDatabase().openConnection();

            cekSession(bdm);

            bdm.getDatabase().closeConnection();
        } catch (Exception e) {
            // Closed-database, refused-connection and socket-timeout errors are ignored quietly,
            // and other errors have their stack trace printed. In every case the method returns
            // normally.
            if (!e.toString().contains("Database is already closed")
                    && !e.toString().contains("Connection refused")
                    && !e.toString().contains("java.net.SocketTimeoutException")) {
                Exceptions.printStackTrace(e);
            }
            return;
        }

    }

    /**
     * The query runs on the session just opened, so that session is one of the rows. A count above
     * one means another client is attached, and SHUTDOWN then closes the database for all
     * sessions.
     */
    private static void cekSession(BDM bdm) {
        QueryDataSet qds = new QueryDataSet();
        StringBuffer sql = new StringBuffer();

        sql.append("SELECT * FROM INFORMATION_SCHEMA.SESSIONS ");

        if (qds.isOpen()) {
            qds.close();
        }

        qds.setQuery(new QueryDescriptor(bdm.getDatabase(), sql.toString()));
        qds.open();

        if (qds.getRowCount() > 1) {
            bdm.getDatabase().executeStatement("shutdown");
        }
    }

    /**
     * Probe without recovery. A failed password for the BDM's user, or a missing database, is
     * swallowed. Any other exception, including one with a null message, is rethrown.
     */
    public static void cekConnectionPG(BDM bdm) {
        BDM bdmExec;

        if (bdm == null) {
            bdmExec = new DummyDM();
        } else {
            bdmExec = bdm;
        }

        try {
            bdmExec.getDatabase();
            bdmExec.getDatabase().closeConnection();
        } catch (Exception ex) {
            String errMsg = ex.getMessage();

            if (errMsg != null && errMsg.contains("password authentication failed for user \"" + bdmExec.getUserName() + "\"")) {
                return;
            } else if (errMsg != null && errMsg.contains("database \"" + bdmExec.getDbName() + "\" does not exist")) {
                return;
            }

            throw ex;
        }
    }

    public static void cekConnectionPG() {
        cekConnectionPG(true, true, true);
    }

    /**
     * After creating the role or the database it calls itself with the same flags. From an empty
     * server that takes three probes: the first creates the role, the second creates the database,
     * and the third succeeds. A case whose flag is off rethrows.
     */
    public static void cekConnectionPG(boolean autocreateRole, boolean autocreateDB, boolean backupLogDbNotExist) {
        DataDM bdm = new DataDM();

        try {
            bdm.getDatabase();
            bdm.getDatabase().closeConnection();
        } catch (Exception ex) {
            String errMsg = ex.getMessage();

            if (autocreateRole && errMsg.contains("password authentication failed for user \"" + bdm.getUserName() + "\"")) {
                createUserPG();
                cekConnectionPG(autocreateRole, autocreateDB, backupLogDbNotExist);
            } else if (autocreateDB && errMsg.contains("database \"" + bdm.getDbName() + "\" does not exist")) {
                if (backupLogDbNotExist) {
                    LogQueryBackup.cekBackupLog(false);
                }
                createDatabasePG();
                cekConnectionPG(autocreateRole, autocreateDB, backupLogDbNotExist);
            } else {
                throw ex;
            }
        }
    }

    /**
     * The name is inserted unquoted, so PostgreSQL folds any upper-case letters in it to lower
     * case.
     */
    public static void createDatabasePG() {
        DummyDM bdm = new DummyDM();

        String localCommand = "CREATE DATABASE " + DataDM.getDefault().getDbName();
        System.out.println(localCommand);

        QueryUtil.executeQuery(bdm, localCommand, true);
    }

    public static String getDatabaseNamePG() {
        return DataDM.getDefault().getDbName();
    }

    /**
     * Creates the configured user as a superuser that can log in and create databases. The
     * double-quoted name keeps its case, and BHelp.QuoteSingle quotes the password. The console
     * echo leaves out the password clause.
     */
    public static void createUserPG() {
        DummyDM2 bdm = new DummyDM2();

        String localCommand = "create user \"" + DataDM.getDefault().getUserName() + "\" superuser createdb login encrypted password " + BHelp.QuoteSingle(DataDM.getDefault().getPassword());
        System.out.println("create user \"" + DataDM.getDefault().getUserName() + "\" superuser createdb login");

        QueryUtil.executeQuery(bdm, localCommand, true);
    }

    /**
     * Returns true when a DataDM connection opens, and false when the error mentions both database
     * and does not exist. It rethrows anything else and never creates anything.
     */
    public static boolean isDBExistPG() {
        try {
            DataDM bdm = new DataDM();
            bdm.getDatabase();
            bdm.getDatabase().closeConnection();
            return true;
        } catch (Exception ex) {
            String errMsg = ex.getMessage();
            if (errMsg.contains("database") && errMsg.contains("does not exist")) {
                return false;
            } else {
                throw ex;
            }
        }
    }

    public static void dropDatabasePG(BDM bdm, boolean closeConnection) {
        dropDatabasePG(bdm, closeConnection, null);
    }

    /**
     * PostgreSQL refuses to drop a database that still has sessions. resetDatabase passes false
     * here so that its DummyDM stays open for its own finally block.
     */
    public static void dropDatabasePG(BDM bdm, boolean closeConnection, String dbName) {
        BDM bdmExec;
        String dbNameTmp;

        if (bdm == null) {
            bdmExec = new DummyDM();
        } else {
            bdmExec = bdm;
        }

        if (dbName != null && dbName.length() > 0) {
            dbNameTmp = dbName;
        } else {
            dbNameTmp = DataDM.getDefault().getDbName();
        }

        String sql = "DROP DATABASE " + dbNameTmp;

        System.out.println(sql);

        QueryUtil.executeQuery(bdmExec, sql, closeConnection);
    }

    /**
     * Ends every session first, because PostgreSQL will not rename a database that has
     * connections. The terminate step leaves the DummyDM open, and the rename passes true to close
     * it.
     */
    public static void renameDatabasePG(String dbname) throws Exception {
        DummyDM bdm = new DummyDM();

        DataDM.resetConnection();
        terminateAllConnection(bdm, false);

        renameDatabasePG(bdm, true, null, dbname);
    }

    public static void renameDatabasePG(BDM bdm, boolean closeConnection, String dbNameNew) {
        renameDatabasePG(bdm, closeConnection, null, dbNameNew);
    }

    public static void renameDatabasePG(BDM bdm, boolean closeConnection, String dbNameOld, String dbNameNew) {
        BDM bdmExec;
        String dbname;

        if (bdm == null) {
            bdmExec = new DummyDM();
        } else {
            bdmExec = bdm;
        }

        if (dbNameOld != null && dbNameOld.length() > 0) {
            dbname = dbNameOld;
        } else {
            dbname = DataDM.getDefault().getDbName();
        }

        // Example: with no old name given, default posdb and new name posdb_old, this gives ALTER
        // DATABASE posdb RENAME TO posdb_old.
        String sql = "ALTER DATABASE " + dbname + " RENAME TO " + dbNameNew;

        System.out.println(sql);

        QueryUtil.executeQuery(bdmExec, sql, closeConnection);
    }

    public static void terminateAllConnection(BDM bdm, boolean closeConnection) {
        terminateAllConnection(bdm, closeConnection, null);
    }

    public static void terminateAllConnection(BDM bdm, boolean closeConnection, String dbName) {
        BDM bdmExec;
        String dbnameTmp;

        if (bdm == null) {
            bdmExec = new DummyDM();
        } else {
            bdmExec = bdm;
        }

        if (dbName != null && dbName.length() > 0) {
            dbnameTmp = dbName;
        } else {
            dbnameTmp = DataDM.getDefault().getDbName();
        }

        // The name is a string literal here, so it goes through BHelp.QuoteSingle, unlike the
        // unquoted identifiers in DROP and ALTER.
        String sql = "SELECT pg_terminate_backend(pid) FROM pg_stat_activity WHERE datname= " + BHelp.QuoteSingle(dbnameTmp);

        QueryUtil.executeQuery(bdmExec, sql, closeConnection);
    }

    /**
     * Runs terminate, dump, then drop. A dump that throws skips the drop and propagates. The
     * finally block closes the shared DummyDM either way.
     */
    public static void resetDatabase(String dbName, String dirBackup) throws Exception {
        String dbnameTmp;

        if (dbName != null && dbName.length() > 0) {
            dbnameTmp = dbName;
        } else {
            dbnameTmp = DataDM.getDefault().getDbName();
        }

        DummyDM bdm = new DummyDM();

        try {
            terminateAllConnection(bdm, false, dbnameTmp);
            backupDatabasePG(dbnameTmp, dirBackup);
            dropDatabasePG(bdm, false, dbnameTmp);
        } catch (Exception ex) {
            throw ex;
        } finally {
            bdm.getDatabase().closeConnection();
        }
    }

    public static void backupDatabasePG(String dbName, String dir) throws Exception {
        backupDatabasePG(dbName, dir, null);
    }

    public static void backupDatabasePG(String dbName, String dir, String backupName) throws Exception {
        String command;

        try {
            try {
                String locationPG = POSBLUtil.getPGLocationProp();

                if (OSInfo.isWindows()) {
                    command = "pg_dump.exe";
                } else if (OSInfo.isLinux()) {
                    command = "pg_dump";
                } else {
                    command = "pg_dump";
                }

                // The location is prefixed as is, so it must end with a separator; for example
                // /usr/pgsql/bin/ gives /usr/pgsql/bin/pg_dump.
                if (locationPG != null && locationPG.length() > 0) {
                    command = locationPG + command;
                }

                // host and port are passed to pg_dump as separate arguments
                String hostName = BDM.getDefault().getHostname();
                // For example, db.local:5432 gives host db.local and port 5432, while a name with
                // no colon is used whole with port 5433.
                String[] hostData = hostName.split(":");
                String localPort = "5433";

                if (hostData.length > 1) {
                    hostName = hostData[0];
                    localPort = hostData[1];
                }

                String backupNameTmp = backupName;
                if (backupName == null) {
                    backupNameTmp = dbName;
                }

                String path = dir.toString() + System.getProperty("file.separator") + backupNameTmp + ".bee";

                // -O omits ownership, -F c writes the custom archive format, -b includes large
                // objects, -v is verbose, -c adds drop-before-create commands, and -f names the
                // output file.
                String[] exec = {command, "-O", "-h", hostName, "-p", localPort, "-U", BDM.getDefault().getUserName(), "-F", "c", "-b", "-v", "-c", "-f", path, dbName};
                Backup(exec);

                // Success also requires that the file exists after pg_dump returns.
                if (!new File(path).exists()) {
                    throw new Exception("Backup database gagal");
                }
                return;
            } catch (Exception ex) {
                throw ex;
            }
        } finally {
        }
    }

    private static String Backup(String[] perintah) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(perintah);
        // pg_dump reads the password from PGPASSWORD. Stderr is merged into stdout, and every line
        // is echoed until the stream ends, which keeps the process from stalling on a full pipe.
        pb.environment().put("PGPASSWORD", BDM.getDefault().getPassword());
        pb.redirectErrorStream(true); // use this instead of :  2>&1

        Process p = pb.start();

        BufferedReader error = new BufferedReader(new InputStreamReader(p.getInputStream()));
        PrintWriter writer = new PrintWriter(p.getOutputStream());

        StringBuilder buffer = new StringBuilder();

        String line;
        while ((line = error.readLine()) != null) {
            System.out.println(line);
        }

        String outputText = "OK !";
        error.close();

        // Reached only after the output ends. A non-zero exit status throws; otherwise the fixed
        // text OK ! is returned.
        if (p.waitFor() != 0) {
            throw new Exception("Backup database gagal");
        }

        return outputText;
    }
}
