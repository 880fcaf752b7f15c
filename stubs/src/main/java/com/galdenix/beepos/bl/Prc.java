// Stand-in for the host POS program's item price table (com.galdenix.beepos.bl.Prc).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Prc extends BTable {

    private static Prc instance;

    public Prc() {
        super(BDM.getDefault(), "prc", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Prc getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Prc());
        }
        return instance;
    }
}
