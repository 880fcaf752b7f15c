// Stand-in for the host POS program's stock request table (com.galdenix.beepos.bl.Sreq).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Sreq extends BTable {

    private static Sreq instance;

    public Sreq() {
        super(BDM.getDefault(), "sreq", "id", "");
    }

    public static synchronized Sreq getInstance() {
        if (instance == null) {
            instance = new Sreq();
        }
        return instance;
    }
}
