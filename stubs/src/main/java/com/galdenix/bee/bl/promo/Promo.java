// Stand-in for the host POS program's promotion table (com.galdenix.bee.bl.promo.Promo).
package com.galdenix.bee.bl.promo;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.bee.bl.abstraction.Locatable;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Promo extends BTable implements Locatable {

    private static Promo instance;

    public Promo() {
        super(BDM.getDefault(), "promo", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Promo getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Promo());
        }
        return instance;
    }
}
