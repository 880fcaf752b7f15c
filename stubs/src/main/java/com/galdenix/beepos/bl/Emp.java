// Stand-in for the host POS program's employee table (com.galdenix.beepos.bl.Emp).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Emp extends BTable {

    private static Emp instance;

    public Emp() {
        super(BDM.getDefault(), "emp", "id", "");
    }

    public static synchronized Emp getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Emp());
        }
        return instance;
    }
}
