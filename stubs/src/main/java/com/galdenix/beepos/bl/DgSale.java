// Stand-in for the host POS program's digital goods sale table (com.galdenix.beepos.bl.DgSale).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class DgSale extends BTable {

    private static DgSale instance;

    public DgSale() {
        super(BDM.getDefault(), "dgsale", "id", "");
    }

    public static synchronized DgSale getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new DgSale());
        }
        return instance;
    }
}
