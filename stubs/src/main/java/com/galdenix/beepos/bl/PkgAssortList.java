// Stand-in for the host POS program's cached package assortment list (com.galdenix.beepos.bl.PkgAssortList).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PkgAssortList extends BTable {

    private static PkgAssortList instance;

    public PkgAssortList() {
        super(BDM.getDefault(), "pkgassort", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PkgAssortList getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new PkgAssortList());
        }
        return instance;
    }

    /** Drops the shared table, so the next getInstance() reloads it from the database. */
    public void doUpdate() {
        instance = null;
    }
}
