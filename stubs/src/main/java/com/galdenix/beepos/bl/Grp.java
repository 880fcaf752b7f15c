// Stand-in for the host POS program's user group table (com.galdenix.beepos.bl.Grp).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Grp extends BTable {

    private static Grp instance;

    public Grp() {
        super(BDM.getDefault(), "grp", "id", "");
    }

    public static synchronized Grp getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Grp());
        }
        return instance;
    }
}
