// Stand-in for the host POS program's cash transfer table (com.galdenix.beepos.bl.CsTr).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class CsTr extends BTable {

    public CsTr() {
        super(BDM.getDefault(), "cstr", "id", "");
    }
}
