// Stand-in for the host POS program's payment method table (com.galdenix.beepos.bl.Pmtd).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Pmtd extends BTable {

    private static Pmtd instance;

    public Pmtd() {
        super(BDM.getDefault(), "pmtd", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Pmtd getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Pmtd());
        }
        return instance;
    }
}
