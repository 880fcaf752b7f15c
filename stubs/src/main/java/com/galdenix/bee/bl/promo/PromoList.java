// Stand-in for the host POS program's cached promotion list (com.galdenix.bee.bl.promo.PromoList).
package com.galdenix.bee.bl.promo;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PromoList extends BTable {

    private static PromoList instance;

    public PromoList() {
        super(BDM.getDefault(), "promo", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PromoList getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new PromoList());
        }
        return instance;
    }
}
