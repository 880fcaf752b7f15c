// Stand-in for the host POS program's point stock-out table (com.galdenix.bee.bl.poin.PointStockOut).
package com.galdenix.bee.bl.poin;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import org.openide.util.Exceptions;

public class PointStockOut extends BTable {

    private static PointStockOut instance;

    public PointStockOut() {
        super(BDM.getDefault(), "pointstockout", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PointStockOut getInstance() {
        if (instance == null) {
            instance = new PointStockOut();
            try {
                instance.Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return instance;
    }
}
