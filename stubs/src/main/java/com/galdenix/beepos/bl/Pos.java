// Stand-in for the host POS program's cashier (point of sale) table (com.galdenix.beepos.bl.Pos).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Pos extends BTable {

    private static Pos instance;

    public Pos() {
        super(BDM.getDefault(), "pos", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Pos getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Pos());
        }
        return instance;
    }

    /** Drops the shared table, so the next getInstance() reloads it from the database. */
    public void doUpdate() {
        instance = null;
    }

    /** The cash_id of the cashier with this id, or null when there is none. */
    public Long getCashID(Long id) {
        if (id == null || !locateByLongColumn("id", id) || dataset.isNull("cash_id")) {
            return null;
        }
        return dataset.getLong("cash_id");
    }
}
