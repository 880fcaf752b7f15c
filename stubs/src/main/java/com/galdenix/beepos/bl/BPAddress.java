// Stand-in for the host POS program's business partner address table (com.galdenix.beepos.bl.BPAddress).
package com.galdenix.beepos.bl;

import com.borland.dx.dataset.DataSet;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

import java.util.Arrays;

public class BPAddress extends BTable {

    private static BPAddress instance;

    public BPAddress() {
        super(BDM.getDefault(), "bpaddr", "id", "");
    }

    public static synchronized BPAddress getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new BPAddress());
        }
        return instance;
    }

    /**
     * Moves the row holding id to a fresh id so the current row can take id; true when a row was
     * moved.
     */
    public boolean updateIDStatusNotUpload(long id) {
        return TableRows.moveId(this, "bpaddr", id, null) != null;
    }

    /**
     * Moves a row holding id to the id after lastId (or higher); returns the id used, else lastId.
     */
    public Long updateIDStatusNotUpload(Long id, Long lastId) {
        Long fresh = TableRows.moveId(this, "bpaddr", id, lastId);
        return fresh != null ? fresh : lastId;
    }

    /**
     * The phone of the partner's first address, or null.
     */
    public String getPhone(Long bpId) {
        return TableRows.getString(this, "bp_id", bpId, "phone");
    }

    /**
     * The e-mail kept for the partner's first address (emailmeta reftype "BP", refid the address
     * id), or null.
     */
    public String getEmail(Long bpId) {
        Long addrId = TableRows.getLong(this, "bp_id", bpId, "id");
        if (addrId == null) {
            return null;
        }
        EmailMeta emailMeta = EmailMeta.getInstance();
        DataSet ds = emailMeta.getDataSet();
        int row = ds.getRow();
        try {
            boolean found = emailMeta.locateByColumn(new String[]{"refid", "reftype"}, Arrays.asList(addrId, "BP"));
            return found && !ds.isNull("email") ? ds.getString("email") : null;
        } finally {
            if (row >= 0 && row < ds.getRowCount()) {
                ds.goToRow(row);
            }
        }
    }
}
