// Stand-in for the host POS program's cashier (point of sale) table (com.galdenix.bee.bl.Pos).
package com.galdenix.bee.bl;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Pos extends BTable {

    private static Pos instance;

    public Pos() {
        super(BDM.getDefault(), "pos", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Pos getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Pos());
        }
        return instance;
    }
}
