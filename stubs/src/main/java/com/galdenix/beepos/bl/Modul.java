// Stand-in for the host POS program's module table (com.galdenix.beepos.bl.Modul).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Modul extends BTable {

    private static Modul instance;

    public Modul() {
        super(BDM.getDefault(), "modul", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Modul getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Modul());
        }
        return instance;
    }
}
