// Stand-in for the host POS program's business partner contact table (com.galdenix.beepos.bl.BPContact).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class BPContact extends BTable {

    private static BPContact instance;

    public BPContact() {
        super(BDM.getDefault(), "bpcont", "id", "");
    }

    public static synchronized BPContact getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new BPContact());
        }
        return instance;
    }

    /**
     * Moves a row holding id to the id after lastId (or higher); returns the id used, else lastId.
     */
    public Long updateIDStatusNotUpload(Long id, Long lastId) {
        Long fresh = TableRows.moveId(this, "bpcont", id, lastId);
        return fresh != null ? fresh : lastId;
    }
}
