// Stand-in for the host POS program's selection detail table (com.galdenix.beepos.bl.SelectionD).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class SelectionD extends BTable {

    private static SelectionD instance;

    public SelectionD() {
        super(BDM.getDefault(), "selectiond", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized SelectionD getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new SelectionD());
        }
        return instance;
    }

    /** Drops the shared table, so the next getInstance() reloads it from the database. */
    public void doUpdate() {
        instance = null;
    }
}
