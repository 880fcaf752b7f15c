// Stand-in for the host POS program's digital goods sale table (com.galdenix.bee.bl.DgSale).
package com.galdenix.bee.bl;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class DgSale extends BTable {

    private static DgSale instance;

    public DgSale() {
        super(BDM.getDefault(), "dgsale", "id", "");
    }

    public static synchronized DgSale getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new DgSale());
        }
        return instance;
    }
}
