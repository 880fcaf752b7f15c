// Stand-in for the host POS program's redeem detail table (com.galdenix.bee.bl.poin.RedeemD).
package com.galdenix.bee.bl.poin;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class RedeemD extends BTable {

    private static RedeemD instance;

    public RedeemD() {
        super(BDM.getDefault(), "redeemd", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized RedeemD getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new RedeemD());
        }
        return instance;
    }
}
