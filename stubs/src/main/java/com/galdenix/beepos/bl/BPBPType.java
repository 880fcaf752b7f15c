// Stand-in for the host POS program's business partner type link table (com.galdenix.beepos.bl.BPBPType).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class BPBPType extends BTable {

    private static BPBPType instance;

    public BPBPType() {
        super(BDM.getDefault(), "bpbptype", "id", "");
    }

    public static synchronized BPBPType getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new BPBPType());
        }
        return instance;
    }
}
