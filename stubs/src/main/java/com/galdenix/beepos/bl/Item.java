// Stand-in for the host POS program's item table (com.galdenix.beepos.bl.Item).
package com.galdenix.beepos.bl;

import com.galdenix.bee.bl.abstraction.Locatable;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Item extends BTable implements Locatable {

    private static Item instance;

    public Item() {
        super(BDM.getDefault(), "item", "id", "");
    }

    public static synchronized Item getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Item());
        }
        return instance;
    }

    public String getCode(long id) {
        return TableRows.getString(this, "id", id, "code");
    }

    public String getName1(long id) {
        return TableRows.getString(this, "id", id, "name1");
    }
}
