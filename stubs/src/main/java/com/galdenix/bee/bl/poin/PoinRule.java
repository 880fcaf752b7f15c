// Stand-in for the host POS program's point rule table (com.galdenix.bee.bl.poin.PoinRule).
package com.galdenix.bee.bl.poin;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.bee.bl.abstraction.Locatable;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PoinRule extends BTable implements Locatable {

    private static PoinRule instance;

    public PoinRule() {
        super(BDM.getDefault(), "pointrule", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PoinRule getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new PoinRule());
        }
        return instance;
    }
}
