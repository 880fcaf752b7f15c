// Stand-in for the host POS program's cached redeem detail list (com.galdenix.bee.bl.poin.RedeemDList).
package com.galdenix.bee.bl.poin;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class RedeemDList extends BTable {

    private static RedeemDList instance;

    public RedeemDList() {
        super(BDM.getDefault(), "redeemd", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized RedeemDList getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new RedeemDList());
        }
        return instance;
    }
}
