// Stand-in for the host POS program's tax table (com.galdenix.beepos.bl.Tax).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import org.openide.util.Exceptions;

public class Tax extends BTable {

    private static Tax instance;

    public Tax() {
        super(BDM.getDefault(), "tax", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Tax getInstance() {
        if (instance == null) {
            instance = new Tax();
            try {
                instance.Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return instance;
    }
}
