/*
 * Keeps DataDM's connection settings but always targets the database named postgres.
 */
package com.galdenix.cloud.syncengine.client.app;

public class DummyDM extends DataDM {

    @Override
    public String getDbName() {
        return "postgres";
    }

}
