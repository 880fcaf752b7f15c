// Stand-in for the host POS program's favourite item table (com.galdenix.beepos.bl.ItemFavorit).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class ItemFavorit extends BTable {

    private static ItemFavorit instance;

    public ItemFavorit() {
        super(BDM.getDefault(), "item_favorite", "id", "");
    }

    public static synchronized ItemFavorit getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new ItemFavorit());
        }
        return instance;
    }

    /**
     * Moves the row holding id to a fresh id so the current row can take id; true when a row was
     * moved.
     */
    public boolean updateIDStatusNotUpload(long id) {
        return TableRows.moveId(this, "item_favorite", id, null) != null;
    }
}
