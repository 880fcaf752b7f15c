// Stand-in for the host POS program's point card item table (com.galdenix.bee.bl.poin.PoinCardItem).
package com.galdenix.bee.bl.poin;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PoinCardItem extends BTable {

    private static PoinCardItem instance;

    public PoinCardItem() {
        super(BDM.getDefault(), "pointcarditem", "id", "");
    }

    public static synchronized PoinCardItem getInstance() {
        if (instance == null) {
            instance = new PoinCardItem();
        }
        return instance;
    }
}
