// Stand-in for the host POS program's selection table (com.galdenix.beepos.bl.Selection).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Selection extends BTable {

    private static Selection instance;

    public Selection() {
        super(BDM.getDefault(), "selection", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Selection getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Selection());
        }
        return instance;
    }

    /** Drops the shared table, so the next getInstance() reloads it from the database. */
    public void doUpdate() {
        instance = null;
    }
}
