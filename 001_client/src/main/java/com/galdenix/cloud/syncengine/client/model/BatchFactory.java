/*
 * Finds batches whose sync_status is READY and turns their ids into Batch objects. Every query
 * runs through one static QueryDataSet under that dataset's lock, so instance and static methods
 * share it. The class-wide id filter must be set through setBatchID before getSingleBatchID can
 * return anything. Ids come back in ascending order, and an empty result gives null rather than an
 * empty array.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.lib.data.BDM;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.util.ArrayList;
import java.util.List;

public class BatchFactory {

    /**
     * One query dataset is shared by every method and thread. Each query closes it before setting
     * a new query, and holds the dataset's lock while using it.
     */
    private final static QueryDataSet QDS = new QueryDataSet();
    /**
     * Ascending id order makes the first row the lowest ready id, which getReadyToUploadBatch
     * relies on.
     */
    private final static String QUERY = "SELECT id FROM batch WHERE sync_status='READY' ORDER BY id ASC";

    /**
     * Rebuilt on each non-empty query; the array handed out is a separate copy, so later queries
     * do not change it.
     */
    private List<Long> batchValue;

    private static BatchFactory SINGLETON = null;

    /**
     * mengembalikan instance dari BatchFactory
     *
     * @return instance dari BatchFactory
     */
    public synchronized static BatchFactory getInstance() {
        // Lazy creation under the class lock, so concurrent first callers all get one instance.
        if (null == SINGLETON) {
            SINGLETON = new BatchFactory();
        }
        return SINGLETON;
    }

    /**
     * mengembalikan batch id yang akan diupload
     *
     * @return batch id
     */
    public Long[] getBatchID() {
        synchronized (QDS) {
            // Closing first lets the shared dataset take a new query even when an earlier call
            // left it open.
            if (QDS.isOpen()) {
                QDS.close();
            }
            QDS.setQuery(new QueryDescriptor(BDM.getDefault().getDatabase(), QUERY));
            QDS.open();
            if (QDS.getRowCount() > 0) {
                batchValue = new ArrayList<>();
                // Reads column 0 and then advances, visiting each row once; rows 3, 5 and 9 give
                // [3, 5, 9].
                for (int i = 0; i < QDS.getRowCount(); i++) {
                    batchValue.add(QDS.getLong(0));
                    QDS.next();
                }
                return batchValue.toArray(new Long[batchValue.size()]);
            }
            // With no ready rows the result is null, not an empty array, so callers must check for
            // null.
            return null;
        }
    }

    /**
     * Id filter for getSingleBatchID, shared by all instances and set only through setBatchID.
     */
    private static List<Long> batchid=null;

    public Long[] getSingleBatchID() {

        // A null or empty filter returns null before any query runs.
        if((batchid!=null)&&(!batchid.isEmpty())) {}else return null;

        String QUERY;

        // Joins the ids with commas, so [4, 7] becomes '4,7'.
        boolean first = true;
        StringBuilder sbBatchID = new StringBuilder();
        for (Long id : batchid) {
            if (first) {
                sbBatchID.append(String.valueOf(id));
                first = false;
            } else {
                sbBatchID.append(",").append(String.valueOf(id));
            }
        }

        // Only ids that are both in the filter and still READY come back.
        QUERY="SELECT id FROM batch WHERE sync_status='READY' AND id IN ("+ sbBatchID.toString() + ") ORDER BY id ASC";

        synchronized (QDS) {
            if (QDS.isOpen()) {
                QDS.close();
            }
            QDS.setQuery(new QueryDescriptor(BDM.getDefault().getDatabase(), QUERY));
            QDS.open();

            if (QDS.getRowCount() > 0) {
                batchValue = new ArrayList<>();
                for (int i = 0; i < QDS.getRowCount(); i++) {
                    batchValue.add(QDS.getLong(0));
                    QDS.next();
                }
                return batchValue.toArray(new Long[batchValue.size()]);
            }
            return null;
        }
    }

    /**
     * mengembalikan objek Batch yang akan diupload
     *
     * @return objek Batch
     */
    public static Batch getReadyToUploadBatch() {
        synchronized (QDS) {
            if (QDS.isOpen()) {
                QDS.close();
            }
            QDS.setQuery(new QueryDescriptor(BDM.getDefault().getDatabase(), QUERY));
            QDS.open();
            if (QDS.getRowCount() > 0) {
                // Only the first, lowest id is used. Branch and cashier come from the branch.id
                // and cashier.id system properties, and Long.valueOf throws NumberFormatException
                // if either is missing or not a number.
                return new Batch(QDS.getLong(0), Long.valueOf(System.getProperty("branch.id")),
                        Long.valueOf(System.getProperty("cashier.id")), BHelp.getCurrentDateTime());
            }
            return null;
        }
    }

    /**
     * Skips the query and the READY check, building a Batch for the given id directly.
     */
    public static Batch getReadyToUploadBatch(Long batchID) {
        return new Batch(batchID, Long.valueOf(System.getProperty("branch.id")),
                Long.valueOf(System.getProperty("cashier.id")), BHelp.getCurrentDateTime());
    }


    /**
     * Stores the list reference itself, so later changes to that list show up in getSingleBatchID.
     */
    public static void setBatchID(List<Long> list)
    {
        batchid=list;
    }

}
