// Stand-in for the host POS program's department table (com.galdenix.beepos.bl.Dept).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Dept extends BTable {

    private static Dept instance;

    public Dept() {
        super(BDM.getDefault(), "dept", "id", "");
    }

    public static synchronized Dept getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Dept());
        }
        return instance;
    }
}
