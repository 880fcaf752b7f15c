// Stand-in for the host POS program's account type (level 2) table (com.galdenix.beepos.bl.AccType2).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class AccType2 extends BTable {

    private static AccType2 instance;

    public AccType2() {
        super(BDM.getDefault(), "acctype2", "code", "");
    }

    public static synchronized AccType2 getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new AccType2());
        }
        return instance;
    }
}
