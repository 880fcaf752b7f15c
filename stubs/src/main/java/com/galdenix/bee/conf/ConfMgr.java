// Stand-in for the host POS program's configuration manager (com.galdenix.bee.conf.ConfMgr).
package com.galdenix.bee.conf;

import com.galdenix.beepos.bl.Pos;

/**
 * Tagged configuration values, kept in the host settings (SystemProperties) under the tag name.
 */
public class ConfMgr {

    private static ConfMgr instance;

    public static synchronized ConfMgr getInstance() {
        if (instance == null) {
            instance = new ConfMgr();
        }
        return instance;
    }

    public static ConfMgr getConfig() {
        return getInstance();
    }

    public String getValByTag(String tag) {
        return SystemProperties.getDefault().getSystemProperty(tag);
    }

    public void setString(String tag, String value) {
        SystemProperties.getDefault().putSystemProperty(tag, value);
    }

    public void Save() {
        SystemProperties.getDefault().persistProperties();
    }

    /**
     * True when the configured cashier ("cashier.id") is a row of the cashier table.
     */
    public boolean validateCashierCode() {
        String id = getValByTag("cashier.id");
        if (id == null || id.trim().isEmpty()) {
            return false;
        }
        boolean found = Pos.getInstance().locateByLongColumn("id", Long.parseLong(id.trim()));
        if (!found) {
            System.err.println("Kasir #" + id + " tidak ditemukan di data kasir.");
        }
        return found;
    }
}
