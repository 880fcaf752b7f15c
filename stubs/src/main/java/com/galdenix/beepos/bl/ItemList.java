// Stand-in for the host POS program's list of items shown for sale (com.galdenix.beepos.bl.ItemList).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class ItemList extends BTable {

    private static ItemList instance;

    public ItemList() {
        super(BDM.getDefault(), "item", "id", "");
    }

    public static synchronized ItemList getInstance() {
        if (instance == null) {
            instance = new ItemList();
        }
        return instance;
    }

    /**
     * Loads the items the cashier sees: active, for sale, and not switched off in itempos.
     */
    public void LoadItemShowing() {
        Load("active = true AND issale = true AND id NOT IN (SELECT item_id FROM itempos WHERE ispos = false)", "code");
    }
}
