// Stand-in for the host POS program's sale detail table (com.galdenix.beepos.bl.SaleD).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class SaleD extends BTable {

    private static SaleD instance;

    public SaleD() {
        super(BDM.getDefault(), "saled", "id", "");
    }

    public static synchronized SaleD getInstance() {
        if (instance == null) {
            instance = new SaleD();
        }
        return instance;
    }
}
