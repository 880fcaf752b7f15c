// Stand-in for the host POS program's master-change log table (com.galdenix.beepos.bl.MasterChg).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class MasterChg extends BTable {

    private static MasterChg instance;

    public MasterChg() {
        super(BDM.getDefault(), "masterchg", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized MasterChg getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new MasterChg());
        }
        return instance;
    }
}
