// Stand-in for the host POS program's item sales tax table (com.galdenix.beepos.bl.ItemSaleTax).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class ItemSaleTax extends BTable {

    private static ItemSaleTax instance;

    public ItemSaleTax() {
        super(BDM.getDefault(), "itemsaletax", "id", "");
    }

    public static synchronized ItemSaleTax getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new ItemSaleTax());
        }
        return instance;
    }
}
