// Stand-in for the host POS program's user setting table (com.galdenix.beepos.bl.UsrSet).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class UsrSet extends BTable {

    private static UsrSet instance;

    public UsrSet() {
        super(BDM.getDefault(), "usrset", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized UsrSet getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new UsrSet());
        }
        return instance;
    }
}
