// Stand-in for the host POS program's point rule item table (com.galdenix.bee.bl.poin.PoinRuleItem).
package com.galdenix.bee.bl.poin;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PoinRuleItem extends BTable {

    private static PoinRuleItem instance;

    public PoinRuleItem() {
        super(BDM.getDefault(), "pointruleitem", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PoinRuleItem getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new PoinRuleItem());
        }
        return instance;
    }
}
