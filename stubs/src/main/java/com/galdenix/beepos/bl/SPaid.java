// Stand-in for the host POS program's receipt paid-document table (com.galdenix.beepos.bl.SPaid).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class SPaid extends BTable {

    private static SPaid instance;

    public SPaid() {
        super(BDM.getDefault(), "spaid", "id", "");
    }

    public static synchronized SPaid getInstance() {
        if (instance == null) {
            instance = new SPaid();
        }
        return instance;
    }
}
