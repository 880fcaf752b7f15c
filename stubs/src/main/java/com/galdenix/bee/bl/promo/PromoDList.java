// Stand-in for the host POS program's cached promotion detail list (com.galdenix.bee.bl.promo.PromoDList).
package com.galdenix.bee.bl.promo;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PromoDList extends BTable {

    private static PromoDList instance;

    public PromoDList() {
        super(BDM.getDefault(), "promod", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PromoDList getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new PromoDList());
        }
        return instance;
    }
}
