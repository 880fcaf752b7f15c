// Stand-in for the host POS program's regency table (com.galdenix.beepos.bl.Reg_Regencies).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Reg_Regencies extends BTable {

    private static Reg_Regencies instance;

    public Reg_Regencies() {
        super(BDM.getDefault(), "reg_regencies", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Reg_Regencies getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Reg_Regencies());
        }
        return instance;
    }
}
