// Stand-in for the host POS program's user device table (com.galdenix.beepos.bl.UsrDevice).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class UsrDevice extends BTable {

    private static UsrDevice instance;

    public UsrDevice() {
        super(BDM.getDefault(), "usrdevice", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized UsrDevice getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new UsrDevice());
        }
        return instance;
    }
}
