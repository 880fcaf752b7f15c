// Stand-in for the host POS program's point stock-out table (com.galdenix.bee.bl.poin.PointStockOut).
package com.galdenix.bee.bl.poin;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class PointStockOut extends BTable {

    private static PointStockOut instance;

    public PointStockOut() {
        super(BDM.getDefault(), "pointstockout", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PointStockOut getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new PointStockOut());
        }
        return instance;
    }
}
