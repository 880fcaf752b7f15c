// Stand-in for the host POS program's business partner table (com.galdenix.beepos.bl.BP).
package com.galdenix.beepos.bl;

import com.borland.dx.dataset.DataSet;
import com.galdenix.bee.bl.abstraction.Locatable;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

/**
 * Partners not yet uploaded carry bpstatusid "RD"; the upload clears it.
 */
public class BP extends BTable implements Locatable {

    private static BP instance;

    public BP() {
        super(BDM.getDefault(), "bp", "id", "");
    }

    public static synchronized BP getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new BP());
        }
        return instance;
    }

    /**
     * The id of the partner with this code, or null.
     */
    public Long getID(String code) {
        DataSet ds = getDataSet();
        int row = ds.getRow();
        try {
            return locateByStringColumn("code", code) && !ds.isNull("id") ? ds.getLong("id") : null;
        } finally {
            if (row >= 0 && row < ds.getRowCount()) {
                ds.goToRow(row);
            }
        }
    }

    public String getCode(long id) {
        return TableRows.getString(this, "id", id, "code");
    }

    public String getName(long id) {
        return TableRows.getString(this, "id", id, "name");
    }

    /**
     * True when the partner exists and is no longer waiting for upload (bpstatusid not "RD").
     */
    public boolean isUpload(long id) {
        DataSet ds = getDataSet();
        int row = ds.getRow();
        try {
            return locateByLongColumn("id", id) && (ds.isNull("bpstatusid") || !"RD".equals(ds.getString("bpstatusid")));
        } finally {
            if (row >= 0 && row < ds.getRowCount()) {
                ds.goToRow(row);
            }
        }
    }

    /**
     * Moves the row holding id to a fresh id so the current row can take id; true when a row was
     * moved.
     */
    public boolean updateIDStatusNotUpload(long id) {
        return TableRows.moveId(this, "bp", id, null) != null;
    }

    /**
     * Moves a row holding id to the id after lastId (or higher); returns the id used, else lastId.
     */
    public Long updateIDStatusNotUpload(Long id, Long lastId) {
        Long fresh = TableRows.moveId(this, "bp", id, lastId);
        return fresh != null ? fresh : lastId;
    }
}
