// Stand-in for the host POS program's multi-item promotion table (com.galdenix.bee.bl.promo.PromoMulti).
package com.galdenix.bee.bl.promo;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import org.openide.util.Exceptions;

public class PromoMulti extends BTable {

    private static PromoMulti instance;

    public PromoMulti() {
        super(BDM.getDefault(), "promomulti", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PromoMulti getInstance() {
        if (instance == null) {
            instance = new PromoMulti();
            try {
                instance.Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return instance;
    }
}
