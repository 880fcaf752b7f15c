// Stand-in for the host POS program's sales order table (com.galdenix.beepos.bl.SO).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class SO extends BTable {

    private static SO instance;

    public SO() {
        super(BDM.getDefault(), "so", "id", "");
    }

    public static synchronized SO getInstance() {
        if (instance == null) {
            instance = new SO();
        }
        return instance;
    }
}
