// Stand-in for the host POS program's branch user table (com.galdenix.beepos.bl.BranchUsr).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class BranchUsr extends BTable {

    public BranchUsr() {
        super(BDM.getDefault(), "branchusr", "id", "");
    }
}
