// Stand-in for the host POS program's cached redeem detail list (com.galdenix.bee.bl.poin.RedeemDList).
package com.galdenix.bee.bl.poin;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import org.openide.util.Exceptions;

public class RedeemDList extends BTable {

    private static RedeemDList instance;

    public RedeemDList() {
        super(BDM.getDefault(), "redeemd", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized RedeemDList getInstance() {
        if (instance == null) {
            instance = new RedeemDList();
            try {
                instance.Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return instance;
    }
}
