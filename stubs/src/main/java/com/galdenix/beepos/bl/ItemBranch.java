// Stand-in for the host POS program's item-per-branch table (com.galdenix.beepos.bl.ItemBranch).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class ItemBranch extends BTable {

    private static ItemBranch instance;

    public ItemBranch() {
        super(BDM.getDefault(), "item_branch", "id", "");
    }

    public static synchronized ItemBranch getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new ItemBranch());
        }
        return instance;
    }
}
