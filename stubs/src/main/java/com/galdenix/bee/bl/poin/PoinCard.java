// Stand-in for the host POS program's point card table (com.galdenix.bee.bl.poin.PoinCard).
package com.galdenix.bee.bl.poin;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PoinCard extends BTable {

    private static PoinCard instance;

    public PoinCard() {
        super(BDM.getDefault(), "pointcard", "id", "");
    }

    public static synchronized PoinCard getInstance() {
        if (instance == null) {
            instance = new PoinCard();
        }
        return instance;
    }
}
