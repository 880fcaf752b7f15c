// Stand-in for the host POS program's warehouse table (com.galdenix.beepos.bl.Wh).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Wh extends BTable {

    private static Wh instance;

    public Wh() {
        super(BDM.getDefault(), "wh", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Wh getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Wh());
        }
        return instance;
    }

    /** The code of the row whose id is given, or null when there is none. */
    public String getCode(Long id) {
        return id == null ? null : TableRows.getString(this, "id", id, "code");
    }

    /** The name of the row whose id is given, or null when there is none. */
    public String getWhName(Long id) {
        return id == null ? null : TableRows.getString(this, "id", id, "name");
    }
}
