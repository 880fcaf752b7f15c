// Stand-in for the host POS program's cashier session table (com.galdenix.beepos.bl.Posses).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Posses extends BTable {

    private static Posses instance;

    public Posses() {
        super(BDM.getDefault(), "posses", "id", "");
    }

    public static synchronized Posses getInstance() {
        if (instance == null) {
            instance = new Posses();
        }
        return instance;
    }
}
