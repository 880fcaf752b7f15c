// Stand-in for the host POS program's default account table (com.galdenix.beepos.bl.Defa).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Defa extends BTable {

    private static Defa instance;

    public Defa() {
        super(BDM.getDefault(), "defa", "code", "");
    }

    public static synchronized Defa getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Defa());
        }
        return instance;
    }

    /**
     * Moves to the row with this code, inserting a row with the code when there is none.
     */
    public void goOrInsert(String code) {
        if (!locateByStringColumn("code", code)) {
            dataset.insertRow(false);
            dataset.setString("code", code);
        }
    }
}
