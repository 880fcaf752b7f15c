// Stand-in for the host POS program's stock adjustment detail table (com.galdenix.beepos.bl.SAdjD).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class SAdjD extends BTable {

    private static SAdjD instance;

    public SAdjD() {
        super(BDM.getDefault(), "sadjd", "id", "");
    }

    public static synchronized SAdjD getInstance() {
        if (instance == null) {
            instance = new SAdjD();
        }
        return instance;
    }
}
