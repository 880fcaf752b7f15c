// Stand-in for the host POS program's e-mail address table (com.galdenix.beepos.bl.EmailMeta).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class EmailMeta extends BTable {

    private static EmailMeta instance;

    public EmailMeta() {
        super(BDM.getDefault(), "emailmeta", "id", "");
    }

    public static synchronized EmailMeta getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new EmailMeta());
        }
        return instance;
    }

    /**
     * Moves the row holding id to a fresh id so the current row can take id; true when a row was
     * moved.
     */
    public boolean updateIDStatusNotUpload(long id) {
        return TableRows.moveId(this, "emailmeta", id, null) != null;
    }

    /**
     * Moves a row holding id to the id after lastId (or higher); returns the id used, else lastId.
     */
    public Long updateIDStatusNotUpload(Long id, Long lastId) {
        Long fresh = TableRows.moveId(this, "emailmeta", id, lastId);
        return fresh != null ? fresh : lastId;
    }
}
