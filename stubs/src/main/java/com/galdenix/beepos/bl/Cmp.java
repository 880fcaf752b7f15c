// Stand-in for the host POS program's company table (com.galdenix.beepos.bl.Cmp).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Cmp extends BTable {

    private static Cmp instance;

    public Cmp() {
        super(BDM.getDefault(), "cmp", "id", "");
    }

    public static synchronized Cmp getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Cmp());
        }
        return instance;
    }
}
