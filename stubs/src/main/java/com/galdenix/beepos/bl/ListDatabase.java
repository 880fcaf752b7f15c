// Stand-in for the host POS program's cloud database list table (com.galdenix.beepos.bl.ListDatabase).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class ListDatabase extends BTable {

    private static ListDatabase instance;

    public ListDatabase() {
        super(BDM.getDefault(), "listdatabase", "id", "");
    }

    public static synchronized ListDatabase getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new ListDatabase());
        }
        return instance;
    }
}
