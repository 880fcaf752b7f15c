// Stand-in for the host POS program's item barcode table (com.galdenix.beepos.bl.ItemBarcode).
package com.galdenix.beepos.bl;

import com.galdenix.bee.bl.abstraction.Locatable;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class ItemBarcode extends BTable implements Locatable {

    private static ItemBarcode instance;

    public ItemBarcode() {
        super(BDM.getDefault(), "itembarcode", "id", "");
    }

    public static synchronized ItemBarcode getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new ItemBarcode());
        }
        return instance;
    }
}
