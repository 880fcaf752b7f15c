// Stand-in for the host POS program's payment method branch table (com.galdenix.beepos.bl.PmtdBrh).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import org.openide.util.Exceptions;

public class PmtdBrh extends BTable {

    private static PmtdBrh instance;

    public PmtdBrh() {
        super(BDM.getDefault(), "pmtdbrh", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PmtdBrh getInstance() {
        if (instance == null) {
            instance = new PmtdBrh();
            try {
                instance.Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return instance;
    }
}
