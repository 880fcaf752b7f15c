// Stand-in for the host POS program's cached point rule detail list (com.galdenix.bee.bl.poin.PoinRuleDList).
package com.galdenix.bee.bl.poin;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PoinRuleDList extends BTable {

    private static PoinRuleDList instance;

    public PoinRuleDList() {
        super(BDM.getDefault(), "pointruled", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PoinRuleDList getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new PoinRuleDList());
        }
        return instance;
    }
}
