// Stand-in for the host POS program's redeem detail table (com.galdenix.bee.bl.poin.RedeemD).
package com.galdenix.bee.bl.poin;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import org.openide.util.Exceptions;

public class RedeemD extends BTable {

    private static RedeemD instance;

    public RedeemD() {
        super(BDM.getDefault(), "redeemd", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized RedeemD getInstance() {
        if (instance == null) {
            instance = new RedeemD();
            try {
                instance.Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return instance;
    }
}
