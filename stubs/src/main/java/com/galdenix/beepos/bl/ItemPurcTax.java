// Stand-in for the host POS program's item purchase tax table (com.galdenix.beepos.bl.ItemPurcTax).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class ItemPurcTax extends BTable {

    private static ItemPurcTax instance;

    public ItemPurcTax() {
        super(BDM.getDefault(), "itempurctax", "id", "");
    }

    public static synchronized ItemPurcTax getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new ItemPurcTax());
        }
        return instance;
    }
}
