// Stand-in for the host POS program's price level table (com.galdenix.beepos.bl.PrcLvl).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PrcLvl extends BTable {

    private static PrcLvl instance;

    public PrcLvl() {
        super(BDM.getDefault(), "prclvl", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PrcLvl getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new PrcLvl());
        }
        return instance;
    }
}
