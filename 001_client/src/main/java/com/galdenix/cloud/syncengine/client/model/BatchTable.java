/*
 * Wraps the batch table as a BTable whose dataset is opened during construction. updateSyncStatus
 * writes a status and the current time to the dataset's current row, and optionally a sid. It then
 * saves the row and records a log entry for that row's id.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.bee.bl.log.sql.LogQuery;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import com.galdenix.lib.data.Column;

/**
 * BTable untuk batch
 *
 */

public class BatchTable extends BTable {

    private LogQuery logQuery;
    public BatchTable() {
        super(BDM.getDefault(), "batch","id", "");
        logQuery = new LogQuery();
        initBTable();
    }

    private void initBTable() {
        Column[] cols = {
            new Column("id", "id", 5),
            new Column("created_at", "created_at", 15),
            new Column("sync_at", "sycn_at", 15),
            new Column("sync_status", "sync_status", 16),
            new Column("sid", "sid", 5)
        };
        // Lets the base class append its own columns before the dataset is created and opened.
        cols = addAdditionalColumn(cols);
        createDataSet(cols);
        dataset.open();

    }

    /**
     * update sync_status dan sync_at sekaligus log ke blogs
     *
     * @param syncStatus
     * @throws Exception 
     */
    public void updateSyncStatus(String syncStatus) throws Exception {
        this.updateSyncStatus(syncStatus, null);
    }

    /**
     * update sync_status dan sync_at sekaligus log ke blogs
     *
     * @param syncStatus
     * @param sId
     * @throws Exception 
     */
    public void updateSyncStatus(String syncStatus, Long sId) throws Exception {
        // Writes to whichever row the dataset is on, so the caller must move to the right batch
        // row first.
        dataset.setTimestamp("sync_at", BHelp.getCurrentDateTime());
        setString("sync_status", syncStatus);
        // A null sId leaves the stored sid unchanged.
        if (null != sId) {
            setLong("sid", sId);
        }
        saveChanges();
        
        // Runs only after saveChanges returns, so a failed save throws before any log entry is
        // written.
        logQuery.createLog(LogQuery.NEW, LogQuery.BATCH,dataset.getLong("id"));

    }
}
