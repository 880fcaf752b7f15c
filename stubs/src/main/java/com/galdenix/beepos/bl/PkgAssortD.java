// Stand-in for the host POS program's package assortment detail table (com.galdenix.beepos.bl.PkgAssortD).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PkgAssortD extends BTable {

    private static PkgAssortD instance;

    public PkgAssortD() {
        super(BDM.getDefault(), "pkgassortd", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PkgAssortD getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new PkgAssortD());
        }
        return instance;
    }

    /** Drops the shared table, so the next getInstance() reloads it from the database. */
    public void doUpdate() {
        instance = null;
    }
}
