// Stand-in for the host POS program's stock adjustment table (com.galdenix.beepos.bl.SAdj).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class SAdj extends BTable {

    private static SAdj instance;

    public SAdj() {
        super(BDM.getDefault(), "sadj", "id", "");
    }

    public static synchronized SAdj getInstance() {
        if (instance == null) {
            instance = new SAdj();
        }
        return instance;
    }
}
