// Stand-in for the host POS program's sale point table (com.galdenix.beepos.bl.SalePoin).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class SalePoin extends BTable {

    private static SalePoin instance;

    public SalePoin() {
        super(BDM.getDefault(), "salepoin", "id", "");
    }

    public static synchronized SalePoin getInstance() {
        if (instance == null) {
            instance = new SalePoin();
        }
        return instance;
    }
}
