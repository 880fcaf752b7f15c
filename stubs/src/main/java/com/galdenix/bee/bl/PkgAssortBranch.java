// Stand-in for the host POS program's package-assortment branch table (com.galdenix.bee.bl.PkgAssortBranch).
package com.galdenix.bee.bl;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PkgAssortBranch extends BTable {

    private static PkgAssortBranch instance;

    public PkgAssortBranch() {
        super(BDM.getDefault(), "pkgassortbranch", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PkgAssortBranch getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new PkgAssortBranch());
        }
        return instance;
    }
}
