// Stand-in for the host POS program's sale promotion table (com.galdenix.beepos.bl.SalePromo).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class SalePromo extends BTable {

    private static SalePromo instance;

    public SalePromo() {
        super(BDM.getDefault(), "salepromo", "id", "");
    }

    public static synchronized SalePromo getInstance() {
        if (instance == null) {
            instance = new SalePromo();
        }
        return instance;
    }
}
