// Stand-in for the host POS program's quantity price table (com.galdenix.beepos.bl.QtyPrice).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class QtyPrice extends BTable {

    private static QtyPrice instance;

    public QtyPrice() {
        super(BDM.getDefault(), "qtyprice", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized QtyPrice getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new QtyPrice());
        }
        return instance;
    }
}
