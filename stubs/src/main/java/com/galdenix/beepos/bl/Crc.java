// Stand-in for the host POS program's currency table (com.galdenix.beepos.bl.Crc).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Crc extends BTable {

    private static Crc instance;

    public Crc() {
        super(BDM.getDefault(), "crc", "id", "");
    }

    public static synchronized Crc getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Crc());
        }
        return instance;
    }
}
