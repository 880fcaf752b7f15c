// Stand-in for the host POS program's item type table (com.galdenix.beepos.bl.ItemType).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class ItemType extends BTable {

    private static ItemType instance;

    public ItemType() {
        super(BDM.getDefault(), "itemtype", "code", "");
    }

    public static synchronized ItemType getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new ItemType());
        }
        return instance;
    }
}
