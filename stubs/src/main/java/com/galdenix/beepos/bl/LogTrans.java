// Stand-in for the host POS program's transaction log table (com.galdenix.beepos.bl.LogTrans).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class LogTrans extends BTable {

    private static LogTrans instance;

    public LogTrans() {
        super(BDM.getDefault(), "logtrans", "id", "");
    }

    public static synchronized LogTrans getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new LogTrans());
        }
        return instance;
    }
}
