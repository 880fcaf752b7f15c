// Stand-in for the host POS program's promotion deal type table (com.galdenix.bee.bl.promo.DealType).
package com.galdenix.bee.bl.promo;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class DealType extends BTable {

    private static DealType instance;

    public DealType() {
        super(BDM.getDefault(), "dealtype", "id", "");
    }

    public static synchronized DealType getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new DealType());
        }
        return instance;
    }
}
