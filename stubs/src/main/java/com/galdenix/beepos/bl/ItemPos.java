// Stand-in for the host POS program's item point-of-sale display table (com.galdenix.beepos.bl.ItemPos).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class ItemPos extends BTable {

    private static ItemPos instance;

    public ItemPos() {
        super(BDM.getDefault(), "itempos", "item_id", "");
    }

    public static synchronized ItemPos getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new ItemPos());
        }
        return instance;
    }
}
