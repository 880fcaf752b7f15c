// Stand-in for the host POS program's program object table (com.galdenix.beepos.bl.Obj).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Obj extends BTable {

    private static Obj instance;

    public Obj() {
        super(BDM.getDefault(), "obj", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Obj getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Obj());
        }
        return instance;
    }

    /** The name of the row whose code is given, or null when there is none. */
    public String getObjName(String code) {
        if (code == null || !locateByStringColumn("code", code)) {
            return null;
        }
        return dataset.getString("name");
    }
}
