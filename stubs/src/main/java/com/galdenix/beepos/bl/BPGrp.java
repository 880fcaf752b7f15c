// Stand-in for the host POS program's business partner group table (com.galdenix.beepos.bl.BPGrp).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class BPGrp extends BTable {

    private static BPGrp instance;

    public BPGrp() {
        super(BDM.getDefault(), "bpgrp", "id", "");
    }

    public static synchronized BPGrp getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new BPGrp());
        }
        return instance;
    }
}
