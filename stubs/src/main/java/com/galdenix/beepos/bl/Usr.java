// Stand-in for the host POS program's user table (com.galdenix.beepos.bl.Usr).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Usr extends BTable {

    private static Usr instance;

    public Usr() {
        super(BDM.getDefault(), "usr", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Usr getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Usr());
        }
        return instance;
    }

    /** The login of the row whose id is given, or null when there is none. */
    public String getLogin(Long id) {
        return id == null ? null : TableRows.getString(this, "id", id, "login");
    }
}
