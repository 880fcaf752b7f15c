/*
 * Upserts pages of quantity-price rows from a sync JSON response into the local QtyPrice dataset,
 * matched by id, and saves each page. All state is static and shared across pages, so
 * setInitialDownload and then init must run before the first page: init decides whether a
 * preloaded id map stands in for per-row dataset searches and whether a full resync ("status
 * reset") is under way. During a reset every received id is remembered, and checkData, called
 * after the last page, deletes local rows whose id never arrived. reset clears the flags and maps
 * afterwards.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.QtyPrice;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.bl.SyncStatus;
import com.galdenix.cloud.syncengine.client.model.QtyPriceResult;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.cloud.syncengine.client.util.DeserializerUtil;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Locate;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QtyPriceDeserializer extends JsonDeserializer<QtyPriceResult> {

    /**
     * Set to null at the start of every deserialize call, so it only reflects the updated_at
     * values of the most recent page.
     */
    private static Timestamp timestamp;
    /**
     * Overwritten by each page with that response's total_page.
     */
    private static int pagecount = 1;
    private static boolean isInitialDownload = false;
    private static boolean useMap = false;
    /**
     * Ids known to exist locally, filled by init only when useMap is on and kept in step with the
     * inserts and deletes below, so an id absent from it can be inserted without searching the
     * dataset.
     */
    private static Map<Long, Boolean> mapKey = new HashMap<>();
    private static boolean isStatusReset = false;
    /**
     * Every id received while a status reset is active; checkData keeps only local rows whose id
     * is in here.
     */
    private static Map<Long, Boolean> mapAllID_BC = new HashMap<>();

    public static void init() throws Exception {
        useMap = false;
        // The whole table is preloaded into mapKey only for an initial download, where most
        // incoming ids are expected to be new.
        if (isInitialDownload) {
            useMap = true;
        }
        mapKey.clear();
        if (useMap) {
            QtyPrice db = QtyPrice.getInstance();
            db.Load();
            DataSet ds = db.getDataSet();

            int count = ds.getRowCount();
            for (int i = 0; i < count; i++) {
                ds.goToRow(i);
                Long id = ds.getLong("id");
                mapKey.put(id, true);
            }
        }

        isStatusReset = false;
        mapAllID_BC.clear();
        SyncStatus syncStatus = new SyncStatus();
        syncStatus.Load(String.format("SYNC_KEY=%s", BHelp.QuoteSingle("QTYPRICE")));
        // Local rows with no QTYPRICE sync-status row mean the local data has no recorded sync
        // point, so this run is treated as a reset: ids are collected and duplicate local ids are
        // cleaned up.
        if (syncStatus.getDataSet().getRowCount() <= 0) {
            QtyPrice db = QtyPrice.getInstance();
            if (db.getDataSet().getRowCount() > 0) {
                isStatusReset = true;
            }
        }
    }

    public static void reset() {
        isInitialDownload = false;
        useMap = false;
        mapKey.clear();
        isStatusReset = false;
        mapAllID_BC.clear();
    }

    public static void setInitialDownload(boolean isInitialDownload) {
        QtyPriceDeserializer.isInitialDownload = isInitialDownload;
    }

    public static int getPageCount() {
        return pagecount;
    }

    /**
     * Must run after all pages are deserialized, since any id not yet seen in mapAllID_BC is
     * deleted.
     */
    public static void checkData() throws Exception {
        if (isStatusReset) {
            boolean isDelete = false;
            QtyPrice dbQtyPrice = QtyPrice.getInstance();
            dbQtyPrice.Load();
            DataSet dsQtyPrice = dbQtyPrice.getDataSet();
            int count = dsQtyPrice.getRowCount();
            for (int i = 0; i < count; i++) {
                dsQtyPrice.goToRow(i);
                Long id = dsQtyPrice.getLong("id");
                if (!mapAllID_BC.containsKey(id)) {
                    dsQtyPrice.deleteRow();
                    // Deleting shifts later rows down one, so the index steps back and the count
                    // is refreshed to revisit position i; deleting row 2 of 5 leaves 4 rows with
                    // the old row 3 now at index 2.
                    i--;
                    isDelete = true;
                    count = dsQtyPrice.getRowCount();
                }
            }
            if (isDelete) {
                ArrayList<DataSet> dsList = new ArrayList<>();
                dsList.add(dsQtyPrice);
                DataSet[] arrayOfDs = new DataSet[dsList.size()];
                dsList.toArray(arrayOfDs);
                DatabaseUtil.saveChanges(arrayOfDs);
                dsList.clear();
            }
        }
    }

    @Override
    public QtyPriceResult deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        QtyPriceResult result = new QtyPriceResult();

        // The status key must hold a JSON boolean, or the cast fails.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        pagecount = (int) node.get("total_page").longValue();

        JsonNode data = node.get("data");
        ArrayList<DataSet> dsList = new ArrayList<>();
        timestamp = null;
        QtyPrice dbQtyPrice = QtyPrice.getInstance();
        DataSet dsQtyPrice = dbQtyPrice.getDataSet();

        for (JsonNode qtyprice : data) {

            Long id = qtyprice.get("id").longValue();
            if (isStatusReset) {
                mapAllID_BC.put(id, true);
            }

            boolean isCheckKeyOnDataSet = true;
            // With useMap on, an id missing from mapKey is known to be absent locally, so the
            // search is skipped and a row is inserted directly.
            if (useMap && !mapKey.containsKey(id)) {
                isCheckKeyOnDataSet = false;
            }

            DataRow lookupRow = new DataRow(dsQtyPrice, new String[]{"id"});
            lookupRow.setLong("id", qtyprice.get("id").longValue());

            // When found outside a reset, the cursor stays on the matched row and the assignments
            // below update it in place.
            if (isCheckKeyOnDataSet && dsQtyPrice.locate(lookupRow, Locate.FIRST)) {
                if (isStatusReset) {

                    boolean duplicate_id = false;
                    // A second match means the id is stored more than once locally.
                    if (dsQtyPrice.locate(lookupRow, Locate.NEXT)) {
                        duplicate_id = true;
                    }

                    if (duplicate_id) {
                        // Each delete moves the cursor, so the search restarts from FIRST until no
                        // row with this id is left.
                        while (dsQtyPrice.locate(lookupRow, Locate.FIRST)) {
                            dsQtyPrice.deleteRow();
                            if (useMap && mapKey.containsKey(id)) {
                                mapKey.remove(id);
                            }
                        }
                    }

                    // With no duplicates this re-locate puts the cursor back on the single
                    // existing row to update it; a new row is inserted only when every copy was
                    // deleted above.
                    if (!dsQtyPrice.locate(lookupRow, Locate.FIRST)) {
                        dsQtyPrice.insertRow(false);
                        dsQtyPrice.setLong("id", qtyprice.get("id").longValue());
                        if (useMap) {
                            mapKey.put(id, true);
                        }
                    }
                }

            } else {
                dsQtyPrice.insertRow(false);
                dsQtyPrice.setLong("id", qtyprice.get("id").longValue());
                if (useMap) {
                    mapKey.put(id, true);
                }
            }
            dsQtyPrice.setLong("item_id", qtyprice.get("item_id").longValue());
            dsQtyPrice.setShort("idx", qtyprice.get("idx").shortValue());
            dsQtyPrice.setBigDecimal("qty", qtyprice.get("qty").decimalValue());

            // A JSON null is stored as an assigned null, so an update clears any earlier unit
            // instead of keeping it.
            if (!qtyprice.get("unit").isNull()) {
                dsQtyPrice.setLong("unit", qtyprice.get("unit").longValue());
            } else {
                dsQtyPrice.setAssignedNull("unit");
            }
            dsQtyPrice.setBigDecimal("conv", qtyprice.get("conv").decimalValue());

            if (!qtyprice.get("crc_id").isNull()) {
                dsQtyPrice.setLong("crc_id", qtyprice.get("crc_id").longValue());
            } else {
                dsQtyPrice.setAssignedNull("crc_id");
            }
            dsQtyPrice.setBigDecimal("price", qtyprice.get("price").decimalValue());
            DeserializerUtil.setCrtAndUpd(dsQtyPrice, qtyprice);

            // Each row's updated_at is combined with the current value through BHelp.setTimeStamp,
            // and getTimestamp returns the result.
            setTimestamp(qtyprice.get("updated_at").textValue());
        }
        // The whole page is saved in one call after the loop rather than per row.
        dsList.add(dsQtyPrice);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs);
        dsList.clear();

        return result;
    }

    public static void setTimestamp(String tmpstmp) {
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    public static Timestamp getTimestamp() {
        return timestamp;
    }
}
