// Stand-in for the host POS program's item group table (com.galdenix.beepos.bl.ItGrp).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class ItGrp extends BTable {

    private static ItGrp instance;

    public ItGrp() {
        super(BDM.getDefault(), "itgrp", "id", "");
    }

    public static synchronized ItGrp getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new ItGrp());
        }
        return instance;
    }
}
