// Stand-in for the host POS program's sale cash receipt table (com.galdenix.beepos.bl.SaleCRcv).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class SaleCRcv extends BTable {

    private static SaleCRcv instance;

    public SaleCRcv() {
        super(BDM.getDefault(), "salecrcv", "id", "");
    }

    public static synchronized SaleCRcv getInstance() {
        if (instance == null) {
            instance = new SaleCRcv();
        }
        return instance;
    }
}
