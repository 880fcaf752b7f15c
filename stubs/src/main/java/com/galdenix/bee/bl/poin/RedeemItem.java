// Stand-in for the host POS program's redeem item table (com.galdenix.bee.bl.poin.RedeemItem).
package com.galdenix.bee.bl.poin;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class RedeemItem extends BTable {

    private static RedeemItem instance;

    public RedeemItem() {
        super(BDM.getDefault(), "redeemitem", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized RedeemItem getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new RedeemItem());
        }
        return instance;
    }
}
