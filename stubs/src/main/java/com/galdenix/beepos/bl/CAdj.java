// Stand-in for the host POS program's cash adjustment table (com.galdenix.beepos.bl.CAdj).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class CAdj extends BTable {

    public CAdj() {
        super(BDM.getDefault(), "cadj", "id", "");
    }
}
