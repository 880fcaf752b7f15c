// Stand-in for the host POS program's branch privilege table (com.galdenix.beepos.bl.BranchPrv).
package com.galdenix.beepos.bl;

import com.galdenix.bee.bl.InstanceObserver;
import com.galdenix.bee.conf.InstanceMgr;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class BranchPrv extends BTable implements InstanceObserver {

    private static BranchPrv instance;

    public BranchPrv() {
        super(BDM.getDefault(), "branchprv", "id", "");
    }

    public static synchronized BranchPrv getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new BranchPrv());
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
