// Stand-in for the host POS program's account type (level 1) table (com.galdenix.beepos.bl.AccType1).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class AccType1 extends BTable {

    private static AccType1 instance;

    public AccType1() {
        super(BDM.getDefault(), "acctype1", "code", "");
    }

    public static synchronized AccType1 getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new AccType1());
        }
        return instance;
    }
}
