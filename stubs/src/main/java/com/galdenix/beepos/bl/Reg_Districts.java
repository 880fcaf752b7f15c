// Stand-in for the host POS program's district table (com.galdenix.beepos.bl.Reg_Districts).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Reg_Districts extends BTable {

    private static Reg_Districts instance;

    public Reg_Districts() {
        super(BDM.getDefault(), "reg_districts", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Reg_Districts getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Reg_Districts());
        }
        return instance;
    }
}
