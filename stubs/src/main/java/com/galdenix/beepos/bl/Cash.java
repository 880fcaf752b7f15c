// Stand-in for the host POS program's cash account table (com.galdenix.beepos.bl.Cash).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Cash extends BTable {

    private static Cash instance;

    public Cash() {
        super(BDM.getDefault(), "cash", "id", "");
    }

    public static synchronized Cash getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Cash());
        }
        return instance;
    }

    public String getCode(long id) {
        return TableRows.getString(this, "id", id, "code");
    }

    public String getName(long id) {
        return TableRows.getString(this, "id", id, "name");
    }
}
