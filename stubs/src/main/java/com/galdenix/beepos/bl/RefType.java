// Stand-in for the host POS program's reference type table (com.galdenix.beepos.bl.RefType).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class RefType extends BTable {

    private static RefType instance;

    public RefType() {
        super(BDM.getDefault(), "reftype", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized RefType getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new RefType());
        }
        return instance;
    }
}
