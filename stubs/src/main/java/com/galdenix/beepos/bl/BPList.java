// Stand-in for the host POS program's business partner list table (com.galdenix.beepos.bl.BPList).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class BPList extends BTable {

    private static BPList instance;

    public BPList() {
        super(BDM.getDefault(), "bp", "id", "");
    }

    public static synchronized BPList getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new BPList());
        }
        return instance;
    }
}
