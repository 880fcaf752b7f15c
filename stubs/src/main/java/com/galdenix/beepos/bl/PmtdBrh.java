// Stand-in for the host POS program's payment method branch table (com.galdenix.beepos.bl.PmtdBrh).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PmtdBrh extends BTable {

    private static PmtdBrh instance;

    public PmtdBrh() {
        super(BDM.getDefault(), "pmtdbrh", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PmtdBrh getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new PmtdBrh());
        }
        return instance;
    }
}
