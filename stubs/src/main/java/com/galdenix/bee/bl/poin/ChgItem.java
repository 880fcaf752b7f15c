// Stand-in for the host POS program's point exchange table (com.galdenix.bee.bl.poin.ChgItem).
package com.galdenix.bee.bl.poin;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class ChgItem extends BTable {

    public ChgItem() {
        super(BDM.getDefault(), "chgitem", "id", "");
    }
}
