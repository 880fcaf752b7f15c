// Stand-in for the host POS program's device credentials table (com.galdenix.beepos.bl.CredsInfo).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class CredsInfo extends BTable {

    private static CredsInfo instance;

    public CredsInfo() {
        super(BDM.getDefault(), "credsinfo", "id", "");
    }

    public static synchronized CredsInfo getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new CredsInfo());
        }
        return instance;
    }
}
