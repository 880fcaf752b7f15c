// Stand-in for the host POS program's point rule detail table (com.galdenix.bee.bl.poin.PoinRuleD).
package com.galdenix.bee.bl.poin;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PoinRuleD extends BTable {

    private static PoinRuleD instance;

    public PoinRuleD() {
        super(BDM.getDefault(), "pointruled", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PoinRuleD getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new PoinRuleD());
        }
        return instance;
    }
}
