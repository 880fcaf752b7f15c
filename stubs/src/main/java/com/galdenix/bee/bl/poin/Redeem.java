// Stand-in for the host POS program's redeem table (com.galdenix.bee.bl.poin.Redeem).
package com.galdenix.bee.bl.poin;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.bee.bl.abstraction.Locatable;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Redeem extends BTable implements Locatable {

    private static Redeem instance;

    public Redeem() {
        super(BDM.getDefault(), "redeem", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Redeem getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Redeem());
        }
        return instance;
    }
}
