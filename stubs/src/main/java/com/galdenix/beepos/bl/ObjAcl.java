// Stand-in for the host POS program's object access table (com.galdenix.beepos.bl.ObjAcl).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class ObjAcl extends BTable {

    private static ObjAcl instance;

    public ObjAcl() {
        super(BDM.getDefault(), "objacl", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized ObjAcl getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new ObjAcl());
        }
        return instance;
    }
}
