// Stand-in for the host POS program's cached point rule list (com.galdenix.bee.bl.poin.PoinRuleList).
package com.galdenix.bee.bl.poin;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PoinRuleList extends BTable {

    private static PoinRuleList instance;

    public PoinRuleList() {
        super(BDM.getDefault(), "pointrule", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PoinRuleList getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new PoinRuleList());
        }
        return instance;
    }
}
