// Stand-in for the host POS program's chart of accounts table (com.galdenix.beepos.bl.Acc).
package com.galdenix.beepos.bl;

import com.galdenix.bee.bl.InstanceObserver;
import com.galdenix.bee.conf.InstanceMgr;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Acc extends BTable implements InstanceObserver {

    private static Acc instance;

    public Acc() {
        super(BDM.getDefault(), "acc", "id", "");
    }

    public static synchronized Acc getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Acc());
            InstanceMgr.getInstance().addObserver(instance);
        }
        return instance;
    }

    /**
     * Drops the cached instance, so the next getInstance() loads the table again.
     */
    @Override
    public void doUpdate() {
        instance = null;
    }
}
