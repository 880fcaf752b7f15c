// Stand-in for the maker's data module base (com.galdenix.lib.data.BDM).
package com.galdenix.lib.data;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.sql.dataset.ConnectionDescriptor;
import com.borland.dx.sql.dataset.Database;

import java.sql.SQLException;

/**
 * A data module: one Database and the settings it connects with. getDatabase() connects through
 * Database_Open() when the connection is not open. One module is the application's default.
 */
public class BDM {

    private static BDM defaultModule;

    protected Database database = new Database();

    public static BDM getDefault() {
        return defaultModule;
    }

    public static void setDefault(BDM module) {
        defaultModule = module;
    }

    /** Closes the default module's connection; the next getDatabase() connects again. */
    public static void resetConnection() {
        if (defaultModule != null) {
            defaultModule.database.closeConnection();
        }
    }

    public Database getDatabase() {
        if (!database.isOpen()) {
            Database_Open();
        }
        return database;
    }

    /** Connects with this module's URL, user and password. */
    protected void Database_Open() {
        database.setConnection(new ConnectionDescriptor(getUrl(), getUserName(), getPassword(), false, null));
        database.openConnection();
    }

    public String getHostname() {
        return null;
    }

    public String getUrl() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getPassword() {
        return null;
    }

    public String getDbName() {
        return null;
    }

    public void begin() {
        getDatabase().begin();
    }

    /** Leaves transaction mode; statements commit on their own again. */
    public void end() throws SQLException {
        getDatabase().end();
    }

    public boolean isTransactionStarted() {
        return database.isTransactionStarted();
    }

    /** Commits the running transaction; the data sets were saved before. */
    public void commit(DataSet[] dataSets) {
        getDatabase().commit();
    }

    public void rollback(DataSet[] dataSets) {
        getDatabase().rollback();
    }

    /** Saves the data sets in order, inside the running transaction or in one of their own. */
    public void saveChanges(DataSet[] dataSets) {
        getDatabase().saveChanges(dataSets, true);
    }
}
