// Stand-in for the host POS program's warehouse privilege table (com.galdenix.beepos.bl.WhPrv).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class WhPrv extends BTable {

    private static WhPrv instance;

    public WhPrv() {
        super(BDM.getDefault(), "whprv", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized WhPrv getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new WhPrv());
        }
        return instance;
    }

    /** Drops the shared table, so the next getInstance() reloads it from the database. */
    public void doUpdate() {
        instance = null;
    }
}
