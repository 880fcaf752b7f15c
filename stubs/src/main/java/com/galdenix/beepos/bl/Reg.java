// Stand-in for the host POS program's settings registry table (com.galdenix.beepos.bl.Reg).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Reg extends BTable {

    private static Reg instance;

    public Reg() {
        super(BDM.getDefault(), "reg", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Reg getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Reg());
        }
        return instance;
    }

    /** Drops the shared table, so the next getInstance() reloads it from the database. */
    public void doUpdate() {
        instance = null;
    }

    /** The value of the setting with this code as a number, or null when unset or missing. */
    public Long getValueLong(String code) {
        if (!locateByStringColumn("code", code) || dataset.isNull("value")) {
            return null;
        }
        String value = dataset.getString("value").trim();
        return value.isEmpty() ? null : Long.valueOf(value);
    }
}
