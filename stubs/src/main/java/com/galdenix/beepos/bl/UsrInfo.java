// Stand-in for the host POS program's user info table (com.galdenix.beepos.bl.UsrInfo).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class UsrInfo extends BTable {

    private static UsrInfo instance;

    public UsrInfo() {
        super(BDM.getDefault(), "usrinfo", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized UsrInfo getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new UsrInfo());
        }
        return instance;
    }
}
