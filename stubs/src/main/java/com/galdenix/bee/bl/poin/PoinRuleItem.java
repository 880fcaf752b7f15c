// Stand-in for the host POS program's point rule item table (com.galdenix.bee.bl.poin.PoinRuleItem).
package com.galdenix.bee.bl.poin;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import org.openide.util.Exceptions;

public class PoinRuleItem extends BTable {

    private static PoinRuleItem instance;

    public PoinRuleItem() {
        super(BDM.getDefault(), "pointruleitem", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PoinRuleItem getInstance() {
        if (instance == null) {
            instance = new PoinRuleItem();
            try {
                instance.Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return instance;
    }
}
