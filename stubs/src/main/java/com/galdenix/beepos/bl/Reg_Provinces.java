// Stand-in for the host POS program's province table (com.galdenix.beepos.bl.Reg_Provinces).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Reg_Provinces extends BTable {

    private static Reg_Provinces instance;

    public Reg_Provinces() {
        super(BDM.getDefault(), "reg_provinces", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Reg_Provinces getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Reg_Provinces());
        }
        return instance;
    }
}
