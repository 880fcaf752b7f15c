// Stand-in for the host POS program's cash account privilege table (com.galdenix.beepos.bl.CashPrv).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class CashPrv extends BTable {

    private static CashPrv instance;

    public CashPrv() {
        super(BDM.getDefault(), "cashprv", "id", "");
    }

    public static synchronized CashPrv getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new CashPrv());
        }
        return instance;
    }
}
