// Stand-in for the host POS program's user group privilege table (com.galdenix.beepos.bl.GrpPrv).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class GrpPrv extends BTable {

    private static GrpPrv instance;

    public GrpPrv() {
        super(BDM.getDefault(), "grpprv", "id", "");
    }

    public static synchronized GrpPrv getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new GrpPrv());
        }
        return instance;
    }
}
