// Stand-in for the host POS program's project table (com.galdenix.beepos.bl.Prj).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Prj extends BTable {

    private static Prj instance;

    public Prj() {
        super(BDM.getDefault(), "prj", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Prj getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Prj());
        }
        return instance;
    }
}
