// Stand-in for DataExpress's connection settings (com.borland.dx.sql.dataset.ConnectionDescriptor).
package com.borland.dx.sql.dataset;

/** JDBC URL, user, password and driver class of a connection. */
public class ConnectionDescriptor {
    private final String connectionURL;
    private final String userName;
    private final String password;
    private final String driver;

    /**
     * promptPassword is ignored here; in DataExpress, true prompts for the password on connecting.
     */
    public ConnectionDescriptor(String connectionURL, String userName, String password, boolean promptPassword, String driver) {
        this.connectionURL = connectionURL;
        this.userName = userName;
        this.password = password;
        this.driver = driver;
    }

    public String getConnectionURL() {
        return connectionURL;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getDriver() {
        return driver;
    }
}
