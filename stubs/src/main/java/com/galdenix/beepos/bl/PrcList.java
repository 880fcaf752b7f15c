// Stand-in for the host POS program's cached item price list (com.galdenix.beepos.bl.PrcList).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PrcList extends BTable {

    private static PrcList instance;

    public PrcList() {
        super(BDM.getDefault(), "prc", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PrcList getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new PrcList());
        }
        return instance;
    }
}
