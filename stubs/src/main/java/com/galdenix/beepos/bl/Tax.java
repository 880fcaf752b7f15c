// Stand-in for the host POS program's tax table (com.galdenix.beepos.bl.Tax).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Tax extends BTable {

    private static Tax instance;

    public Tax() {
        super(BDM.getDefault(), "tax", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Tax getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Tax());
        }
        return instance;
    }
}
