// Stand-in for the host POS program's sale package assortment table (com.galdenix.beepos.bl.SalePkgAssort).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class SalePkgAssort extends BTable {

    private static SalePkgAssort instance;

    public SalePkgAssort() {
        super(BDM.getDefault(), "salepkgassort", "id", "");
    }

    public static synchronized SalePkgAssort getInstance() {
        if (instance == null) {
            instance = new SalePkgAssort();
        }
        return instance;
    }
}
