// Stand-in for the host POS program's licence table (com.galdenix.beepos.bl.Lisensi).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Lisensi extends BTable {

    private static Lisensi instance;

    public Lisensi() {
        super(BDM.getDefault(), "lisensi", "id", "");
    }

    public static synchronized Lisensi getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Lisensi());
        }
        return instance;
    }
}
