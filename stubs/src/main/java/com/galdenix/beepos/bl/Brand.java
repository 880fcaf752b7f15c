// Stand-in for the host POS program's item brand table (com.galdenix.beepos.bl.Brand).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Brand extends BTable {

    private static Brand instance;

    public Brand() {
        super(BDM.getDefault(), "brand", "id", "");
    }

    public static synchronized Brand getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Brand());
        }
        return instance;
    }
}
