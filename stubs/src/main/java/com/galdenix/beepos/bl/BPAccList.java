// Stand-in for the host POS program's business partner account list table (com.galdenix.beepos.bl.BPAccList).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class BPAccList extends BTable {

    private static BPAccList instance;

    public BPAccList() {
        super(BDM.getDefault(), "bpaccount", "id", "");
    }

    public static synchronized BPAccList getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new BPAccList());
        }
        return instance;
    }
}
