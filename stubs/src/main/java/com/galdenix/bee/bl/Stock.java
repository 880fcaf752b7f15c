// Stand-in for the host POS program's item stock table (com.galdenix.bee.bl.Stock).
package com.galdenix.bee.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Stock extends BTable {

    private static Stock instance;

    public Stock() {
        super(BDM.getDefault(), "stock", "id", "");
    }

    public static synchronized Stock getInstance() {
        if (instance == null) {
            instance = new Stock();
        }
        return instance;
    }
}
