// Stand-in for the host POS program's digital goods item table (com.galdenix.beepos.bl.DgItem).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class DgItem extends BTable {

    private static DgItem instance;

    public DgItem() {
        super(BDM.getDefault(), "dgitem", "id", "");
    }

    public static synchronized DgItem getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new DgItem());
        }
        return instance;
    }

    public String getType(long id) {
        return TableRows.getString(this, "id", id, "dg_type");
    }

    public String getCode(long id) {
        return TableRows.getString(this, "id", id, "dg_code");
    }
}
