// Stand-in for the host POS program's multi-item promotion table (com.galdenix.bee.bl.promo.PromoMulti).
package com.galdenix.bee.bl.promo;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PromoMulti extends BTable {

    private static PromoMulti instance;

    public PromoMulti() {
        super(BDM.getDefault(), "promomulti", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PromoMulti getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new PromoMulti());
        }
        return instance;
    }
}
