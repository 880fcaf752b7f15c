// Stand-in for the host POS program's point exchange line table (com.galdenix.bee.bl.poin.ChgItemD).
package com.galdenix.bee.bl.poin;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class ChgItemD extends BTable {

    public ChgItemD() {
        super(BDM.getDefault(), "chgitemd", "id", "");
    }
}
