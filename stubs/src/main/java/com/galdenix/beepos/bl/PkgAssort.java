// Stand-in for the host POS program's package assortment table (com.galdenix.beepos.bl.PkgAssort).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PkgAssort extends BTable {

    private static PkgAssort instance;

    public PkgAssort() {
        super(BDM.getDefault(), "pkgassort", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PkgAssort getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new PkgAssort());
        }
        return instance;
    }

    /** Drops the shared table, so the next getInstance() reloads it from the database. */
    public void doUpdate() {
        instance = null;
    }
}
