/*
 * Supplies connection settings for an embedded H2 database stored under the base path from
 * PathMgr, and opens it when Database_Open is called. getUrl builds the JDBC URL from that path, a
 * fixed folder and file name, and H2 options. Database_Open passes the URL, user name and password
 * to a ConnectionDescriptor for the H2 driver.
 */
package com.galdenix.cloud.syncengine.client.app;

import com.galdenix.bee.conf.PathMgr;
import com.galdenix.lib.data.BDM;
import com.borland.dx.sql.dataset.ConnectionDescriptor;

import java.util.Properties;

public class DataDM extends BDM {

    private final String FILEPATH = "dbpos";
    private final String FILENAME = "beepos_reguler";
    private final String FILEEKSTENSION = ".script";

    private String bugDuplicate[] = {"already exists: SA", "SET DATABASE UNIQUE NAME"};
    private String derbyProperty = ";create=true;";
    /**
     * Appended to the URL; in H2, WRITE_DELAY=0 writes committed changes to disk without the usual
     * delay.
     */
    private String h2Property = ";WRITE_DELAY=0;";
    private String hsqlProperty = ";shutdown=true;sql.syntax_mys=true;hsqldb.applog=3;hsqldb.sqllog=3;"
            + "hsqldb.log_size=1;hsqldb.write_delay=false;hsqldb.result_max_memory_rows=10full_log_replay=true;";

    private String bugLock = "Database lock acquisition failure: lockFile";

    @Override
    protected void Database_Open() {
        try {
            Properties prop = new Properties();
            prop.setProperty("ssl", "true");
            database.setConnection(new ConnectionDescriptor(getUrl(), getUserName(), getPassword(), false, "org.h2.Driver"));
            database.getJdbcConnection();
            database.openConnection();

        } catch (Exception e) {
            System.out.println(e.getMessage());
            // The message is printed and the same exception is rethrown, so the caller still sees
            // the failure.
            throw e;
        }
    }

    @Override
    public String getHostname() {
        return null;

    }

    @Override
    public String getUserName() {
        return "SA";
    }

    @Override
    public String getPassword() {
        return "DB_PASSWORD_PLACEHOLDER";
    }

    @Override
    public String getUrl() {
        try {
            // Loads the H2 driver class; if it is absent the error is ignored and the URL is still
            // returned.
            Class.forName("org.h2.Driver");
        } catch (ClassNotFoundException ex) {
        }
        // For example, a base path of /data/ gives
        // jdbc:h2:/data/dbpos/beepos_reguler;WRITE_DELAY=0; where the separator is a slash.
        return "jdbc:h2:" + getPathFile() + FILEPATH
                + System.getProperty("file.separator") + FILENAME + h2Property;
    }

    @Override
    public String getDbName() {
        return "beepos_reguler";
    }

    private String getPathFile() {
        return PathMgr.getPathFile();

    }

}
