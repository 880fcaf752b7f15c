// Stand-in for the host POS program's point rule detail table (com.galdenix.bee.bl.poin.PoinRuleD).
package com.galdenix.bee.bl.poin;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import org.openide.util.Exceptions;

public class PoinRuleD extends BTable {

    private static PoinRuleD instance;

    public PoinRuleD() {
        super(BDM.getDefault(), "pointruled", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PoinRuleD getInstance() {
        if (instance == null) {
            instance = new PoinRuleD();
            try {
                instance.Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return instance;
    }
}
