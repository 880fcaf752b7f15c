// Stand-in for the host POS program's branch table (com.galdenix.beepos.bl.Branch).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Branch extends BTable {

    private static Branch instance;

    public Branch() {
        super(BDM.getDefault(), "branch", "id", "");
    }

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Branch());
        }
        return instance;
    }

    /**
     * The branch's default customer (custdeft_id), or null.
     */
    public Long getCustID(Long branchId) {
        return TableRows.getLong(this, "id", branchId, "custdeft_id");
    }

    public String getCode(long id) {
        return TableRows.getString(this, "id", id, "code");
    }

    public String getName(long id) {
        return TableRows.getString(this, "id", id, "name");
    }
}
