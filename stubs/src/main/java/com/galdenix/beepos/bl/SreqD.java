// Stand-in for the host POS program's stock request detail table (com.galdenix.beepos.bl.SreqD).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class SreqD extends BTable {

    private static SreqD instance;

    public SreqD() {
        super(BDM.getDefault(), "sreqd", "id", "");
    }

    public static synchronized SreqD getInstance() {
        if (instance == null) {
            instance = new SreqD();
        }
        return instance;
    }
}
