// Stand-in for the host POS program's sales order detail table (com.galdenix.beepos.bl.SOD).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class SOD extends BTable {

    private static SOD instance;

    public SOD() {
        super(BDM.getDefault(), "sod", "id", "");
    }

    public static synchronized SOD getInstance() {
        if (instance == null) {
            instance = new SOD();
        }
        return instance;
    }
}
