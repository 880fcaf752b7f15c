// Stand-in for the host POS program's salesman table (com.galdenix.beepos.bl.SRep).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class SRep extends BTable {

    private static SRep instance;

    public SRep() {
        super(BDM.getDefault(), "srep", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized SRep getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new SRep());
        }
        return instance;
    }

    /** The code of the row whose id is given, or null when there is none. */
    public String getCode(Long id) {
        return id == null ? null : TableRows.getString(this, "id", id, "code");
    }

    /** The name of the row whose id is given, or null when there is none. */
    public String getName(Long id) {
        return id == null ? null : TableRows.getString(this, "id", id, "name");
    }

    /** False only for a salesman still waiting to be uploaded (status "RD"). */
    public boolean isUpload(Long id) {
        if (id == null || !locateByLongColumn("id", id)) {
            return true;
        }
        return !"RD".equalsIgnoreCase(dataset.getString("status"));
    }

    /**
     * Frees id newId for the current row: another row holding it is moved to the highest id + 1.
     * The current row stays current. True when a row was moved.
     */
    public boolean updateIDStatusNotUpload(long newId) {
        return moveHolder(newId, maxId() + 1);
    }

    /**
     * Frees id newId as above, moving the holder to lastId + 1, then gives newId to the current
     * row. Returns the last id handed out.
     */
    public Long updateIDStatusNotUpload(long newId, Long lastId) {
        long last = lastId == null ? maxId() : lastId;
        if (moveHolder(newId, last + 1)) {
            last++;
        }
        dataset.setLong("id", newId);
        return last;
    }

    private boolean moveHolder(long newId, long freeId) {
        int current = dataset.getRow();
        boolean moved = false;
        for (int i = 0; i < dataset.getRowCount(); i++) {
            dataset.goToRow(i);
            if (i != current && !dataset.isNull("id") && dataset.getLong("id") == newId) {
                dataset.setLong("id", freeId);
                moved = true;
            }
        }
        dataset.goToRow(current);
        return moved;
    }

    private long maxId() {
        int current = dataset.getRow();
        long max = 0;
        for (int i = 0; i < dataset.getRowCount(); i++) {
            dataset.goToRow(i);
            if (!dataset.isNull("id")) {
                max = Math.max(max, dataset.getLong("id"));
            }
        }
        dataset.goToRow(current);
        return max;
    }
}
