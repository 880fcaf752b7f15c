// Stand-in for the host POS program's item unit table (com.galdenix.beepos.bl.Unit).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Unit extends BTable {

    private static Unit instance;

    public Unit() {
        super(BDM.getDefault(), "unit", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Unit getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Unit());
        }
        return instance;
    }
}
