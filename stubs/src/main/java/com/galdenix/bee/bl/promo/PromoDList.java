// Stand-in for the host POS program's cached promotion detail list (com.galdenix.bee.bl.promo.PromoDList).
package com.galdenix.bee.bl.promo;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import org.openide.util.Exceptions;

public class PromoDList extends BTable {

    private static PromoDList instance;

    public PromoDList() {
        super(BDM.getDefault(), "promod", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PromoDList getInstance() {
        if (instance == null) {
            instance = new PromoDList();
            try {
                instance.Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return instance;
    }
}
