// Stand-in for the host POS program's business partner account table (com.galdenix.beepos.bl.BPAcc).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class BPAcc extends BTable {

    private static BPAcc instance;

    public BPAcc() {
        super(BDM.getDefault(), "bpaccount", "id", "");
    }

    public static synchronized BPAcc getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new BPAcc());
        }
        return instance;
    }

    /**
     * Moves the row holding id to a fresh id so the current row can take id; true when a row was
     * moved.
     */
    public boolean updateIDStatusNotUpload(long id) {
        return TableRows.moveId(this, "bpaccount", id, null) != null;
    }

    /**
     * Moves a row holding id to the id after lastId (or higher); returns the id used, else lastId.
     */
    public Long updateIDStatusNotUpload(Long id, Long lastId) {
        Long fresh = TableRows.moveId(this, "bpaccount", id, lastId);
        return fresh != null ? fresh : lastId;
    }
}
