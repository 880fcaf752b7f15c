// Stand-in for the host POS program's receipt detail table (com.galdenix.beepos.bl.RcvD).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class RcvD extends BTable {

    private static RcvD instance;

    public RcvD() {
        super(BDM.getDefault(), "rcvd", "id", "");
    }

    public static synchronized RcvD getInstance() {
        if (instance == null) {
            instance = new RcvD();
        }
        return instance;
    }
}
