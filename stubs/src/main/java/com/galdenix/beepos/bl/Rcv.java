// Stand-in for the host POS program's receipt table (com.galdenix.beepos.bl.Rcv).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Rcv extends BTable {

    private static Rcv instance;

    public Rcv() {
        super(BDM.getDefault(), "rcv", "id", "");
    }

    public static synchronized Rcv getInstance() {
        if (instance == null) {
            instance = new Rcv();
        }
        return instance;
    }
}
