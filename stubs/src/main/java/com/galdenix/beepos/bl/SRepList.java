// Stand-in for the host POS program's cached salesman list (com.galdenix.beepos.bl.SRepList).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class SRepList extends BTable {

    private static SRepList instance;

    public SRepList() {
        super(BDM.getDefault(), "srep", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized SRepList getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new SRepList());
        }
        return instance;
    }
}
