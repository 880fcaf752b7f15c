// Stand-in for the host POS program's promotion detail table (com.galdenix.bee.bl.promo.PromoD).
package com.galdenix.bee.bl.promo;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PromoD extends BTable {

    private static PromoD instance;

    public PromoD() {
        super(BDM.getDefault(), "promod", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PromoD getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new PromoD());
        }
        return instance;
    }
}
