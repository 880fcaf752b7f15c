// Stand-in for the host POS program's settings helper (com.galdenix.beepos.bl.util.POSBLUtil).
package com.galdenix.beepos.bl.util;

import com.galdenix.bee.conf.ConfMgr;
import com.galdenix.bee.conf.SystemProperties;

/**
 * Reads the host settings: PostgreSQL port, database name and pg_dump folder ("pg.port",
 * "pg.dbname", "pg.location"), the branch, cashier and warehouse of this till ("branch.id",
 * "cashier.id", "wh.id") and the local customer ("BPID"). An unset setting gives null.
 */
public class POSBLUtil {

    private static String getProp(String name) {
        String value = SystemProperties.getDefault().getSystemProperty(name);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return value.trim();
    }

    private static Long toLong(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return Long.valueOf(value.trim());
    }

    public static String getPGPortProp() {
        return getProp("pg.port");
    }

    public static String getPGDbNameProp() {
        return getProp("pg.dbname");
    }

    public static String getPGLocationProp() {
        return getProp("pg.location");
    }

    public static Long getBranchProp() {
        return toLong(getProp("branch.id"));
    }

    public static Long getCashierProp() {
        return toLong(getProp("cashier.id"));
    }

    public static Long getWhProp() {
        return toLong(getProp("wh.id"));
    }

    public static Long getCustIDLocal() {
        return toLong(ConfMgr.getInstance().getValByTag("BPID"));
    }
}
