/*
 * Keeps DataDM's host and password but connects as user postgres to database postgres.
 */
package com.galdenix.cloud.syncengine.client.app;

public class DummyDM2 extends DataDM {

    @Override
    public String getUserName() {
        return "postgres";
    }

    @Override
    public String getDbName() {
        return "postgres";
    }
}
