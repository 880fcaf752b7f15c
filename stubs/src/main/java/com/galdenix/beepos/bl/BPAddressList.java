// Stand-in for the host POS program's business partner address list table (com.galdenix.beepos.bl.BPAddressList).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class BPAddressList extends BTable {

    private static BPAddressList instance;

    public BPAddressList() {
        super(BDM.getDefault(), "bpaddr", "id", "");
    }

    public static synchronized BPAddressList getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new BPAddressList());
        }
        return instance;
    }
}
