// Stand-in for the host POS program's redeem table (com.galdenix.bee.bl.poin.Redeem).
package com.galdenix.bee.bl.poin;

import com.galdenix.bee.bl.abstraction.Locatable;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import org.openide.util.Exceptions;

public class Redeem extends BTable implements Locatable {

    private static Redeem instance;

    public Redeem() {
        super(BDM.getDefault(), "redeem", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Redeem getInstance() {
        if (instance == null) {
            instance = new Redeem();
            try {
                instance.Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return instance;
    }
}
