// Stand-in for the host POS program's regency table (com.galdenix.beepos.bl.Reg_Regencies).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import org.openide.util.Exceptions;

public class Reg_Regencies extends BTable {

    private static Reg_Regencies instance;

    public Reg_Regencies() {
        super(BDM.getDefault(), "reg_regencies", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Reg_Regencies getInstance() {
        if (instance == null) {
            instance = new Reg_Regencies();
            try {
                instance.Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return instance;
    }
}
