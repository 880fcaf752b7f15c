/*
 * Builds and opens the connection to a local PostgreSQL database. The host is localhost with a
 * configured port or 5433. The database name comes from configuration or, failing that, from a
 * timestamped name fixed for the rest of the run. Database_Open passes getUrl, getUserName and
 * getPassword to a ConnectionDescriptor and then connects, so a subclass that overrides any of
 * these getters changes the target.
 */
package com.galdenix.cloud.syncengine.client.app;

import com.galdenix.bee.conf.PathMgr;
import com.galdenix.beepos.bl.util.POSBLUtil;
import com.galdenix.lib.BHelp;
import com.galdenix.lib.data.BDM;
import com.borland.dx.sql.dataset.ConnectionDescriptor;

import java.text.SimpleDateFormat;
import java.util.Properties;

public class DataDM extends BDM {

    private final String FILEPATH = "dbpos";
    private final String FILENAME = "beepos_reguler";
    private final String FILEEKSTENSION = ".script";
    private String[] bugDuplicate = new String[]{"already exists: SA", "SET DATABASE UNIQUE NAME"};

    private String derbyProperty = ";create=true;";
    private String h2Property = ";WRITE_DELAY=0;";

    private String hsqlProperty = ";shutdown=true;"
            + "sql.syntax_mys=true;"
            + "hsqldb.applog=3;"
            + "hsqldb.sqllog=3;"
            + "hsqldb.log_size=1;"
            + "hsqldb.write_delay=false;"
            + "hsqldb.result_max_memory_rows=10"
            + "full_log_replay=true;";

    private String bugLock = "Database lock acquisition failure: lockFile";

    /**
     * Static, so every DataDM instance in the JVM, subclasses included, shares the one generated
     * name once it has been set.
     */
    private static String dbnameTmp;

    /**
     * Any failure while setting the descriptor or connecting is printed and then rethrown
     * unchanged to the caller.
     */
    @Override
    protected void Database_Open() {
        try {
            Properties prop = new Properties();
            prop.setProperty("ssl", "true");
            database.setConnection(new ConnectionDescriptor(getUrl(), getUserName(),
                    getPassword(), false, "org.postgresql.Driver"));
            database.getJdbcConnection();
            database.openConnection();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw e;
        }
    }

    @Override
    public String getHostname() {
        // A null or empty property falls back to 5433; for example, no setting gives
        // "localhost:5433".
        String port = POSBLUtil.getPGPortProp();
        if (port == null || port.length() <= 0) {
            port = "5433";
        }
        return "localhost:" + port;
    }

    @Override
    public String getUserName() {
        return "bee";
    }

    @Override
    public String getPassword() {
        return "<DB_PASSWORD>";
    }

    @Override
    public String getUrl() {
        try {
            Class.forName("org.postgresql.Driver");
        } catch (ClassNotFoundException ex) {
        }
        return "jdbc:postgresql://" + getHostname() + "/" + getDbName();
    }

    @Override
    public String getDbName() {
        String dbname = POSBLUtil.getPGDbNameProp();
        if (dbname != null && dbname.length() > 0) {
            // A configured name always wins and leaves dbnameTmp untouched.
            return dbname;
        }
        // no configured name: use a timestamped name, generated once per run
        if (dbnameTmp == null) {
            // Two-digit year through seconds, taken from BHelp.getCurrentDateTime when this first
            // runs.
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
            dbnameTmp = "beepos_reguler_" + sdf.format(BHelp.getCurrentDateTime());
        }
        dbname = dbnameTmp;
        return dbname;
    }

    private String getPathFile() {
        return PathMgr.getPathFile();
    }
}
