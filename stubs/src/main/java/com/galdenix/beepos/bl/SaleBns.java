// Stand-in for the host POS program's sale bonus table (com.galdenix.beepos.bl.SaleBns).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class SaleBns extends BTable {

    private static SaleBns instance;

    public SaleBns() {
        super(BDM.getDefault(), "salebns", "id", "");
    }

    public static synchronized SaleBns getInstance() {
        if (instance == null) {
            instance = new SaleBns();
        }
        return instance;
    }
}
