// Stand-in for DataExpress's database connection (com.borland.dx.sql.dataset.Database).
package com.borland.dx.sql.dataset;

import com.borland.dx.dataset.DataSet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds one JDBC connection. SQL failures are thrown as IllegalStateException carrying the
 * driver's message, so callers can read it without catching checked exceptions.
 */
public class Database {
    private ConnectionDescriptor descriptor;
    private Connection connection;

    public void setConnection(ConnectionDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public synchronized void openConnection() {
        if (isOpen()) {
            return;
        }
        if (descriptor == null) {
            throw new IllegalStateException("Koneksi database belum diatur");
        }
        try {
            if (descriptor.getDriver() != null) {
                Class.forName(descriptor.getDriver());
            }
            connection = DriverManager.getConnection(descriptor.getConnectionURL(), descriptor.getUserName(), descriptor.getPassword());
        } catch (SQLException | ClassNotFoundException ex) {
            throw failure(ex);
        }
    }

    public synchronized boolean isOpen() {
        try {
            return connection != null && !connection.isClosed();
        } catch (SQLException ex) {
            return false;
        }
    }

    /** The open JDBC connection (opened first when needed). */
    public Connection getJdbcConnection() {
        openConnection();
        return connection;
    }

    public synchronized void closeConnection() {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException ex) {
            throw failure(ex);
        } finally {
            connection = null;
        }
    }

    public void executeStatement(String sql) {
        try (Statement st = getJdbcConnection().createStatement()) {
            st.execute(sql);
        } catch (SQLException ex) {
            throw failure(ex);
        }
    }

    /** Starts a transaction: statements stay uncommitted until commit or rollback. */
    public void begin() {
        setAutoCommit(false);
    }

    /** Ends the transaction mode started by begin. */
    public void end() {
        setAutoCommit(true);
    }

    public boolean isTransactionStarted() {
        try {
            return isOpen() && !connection.getAutoCommit();
        } catch (SQLException ex) {
            throw failure(ex);
        }
    }

    public void commit() {
        try {
            getJdbcConnection().commit();
        } catch (SQLException ex) {
            throw failure(ex);
        }
    }

    public void rollback() {
        try {
            getJdbcConnection().rollback();
        } catch (SQLException ex) {
            throw failure(ex);
        }
    }

    /**
     * Saves the data sets in order. With doTransactions, and no transaction running, all of them
     * are saved in one transaction that is rolled back when any save fails.
     */
    public void saveChanges(DataSet[] dataSets, boolean doTransactions) {
        boolean own = doTransactions && !isTransactionStarted();
        if (own) {
            begin();
        }
        try {
            for (DataSet ds : dataSets) {
                ds.saveChanges();
            }
            if (own) {
                commit();
            }
        } catch (RuntimeException ex) {
            if (own) {
                rollback();
            }
            throw ex;
        } finally {
            if (own) {
                end();
            }
        }
    }

    private void setAutoCommit(boolean autoCommit) {
        try {
            getJdbcConnection().setAutoCommit(autoCommit);
        } catch (SQLException ex) {
            throw failure(ex);
        }
    }

    static IllegalStateException failure(Exception ex) {
        return new IllegalStateException(ex.getMessage(), ex);
    }
}
