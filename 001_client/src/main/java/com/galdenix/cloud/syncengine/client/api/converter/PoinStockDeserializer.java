/*
 * Upserts one page of point-stock JSON into the PoinStock data set, matching rows by the pair
 * bp_id and expdate rather than by id. On page 1 of a non-empty result, init loads the table,
 * builds a key map in initial-download mode and decides whether "RD" rows need checking. Before
 * upserting, a stored "RD" row whose id an incoming row reuses but whose bp_id or expdate differs
 * is moved to a fresh id and saved. The second pass writes every row with a nonzero bp_id, clears
 * its "RD" status and records its bp_id in a list shared across pages.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.poin.PoinStock;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.beepos.bl.util.QueryUtil;
import com.galdenix.cloud.syncengine.client.model.PoinStockResult;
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
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Exceptions;

public class PoinStockDeserializer extends JsonDeserializer<PoinStockResult> {

    /**
     * Built from updated_at through setTimestamp, and set to null at the start of each deserialize
     * call.
     */
    private static Timestamp timestamp;
    private static int pagecount;
    /**
     * Distinct bp_ids written since the last init; reset does not clear it.
     */
    private static List<Long> listPointStockInBpUpdate = new ArrayList<>();
    
    private static boolean isInitialDownload = false;
    
    private static boolean useMap = false;
    /**
     * Keys of the form bp_id|expdate, with "null" as the date part when there is no expdate; for
     * example bp_id 12 without a date gives "12|null".
     */
    private static Map<String, Boolean> mapKey = new HashMap<>();
    
    /**
     * False only when an initial download finds no stored row with bcstatus "RD", which skips the
     * id-moving pass and the per-row "RD" check.
     */
    private static boolean checkStatusRD = true;

    /**
     * Called from deserialize on page 1 only; Load runs in every mode, while the key map is built
     * only when the initial-download flag is set.
     */
    private static void init() throws Exception {
        listPointStockInBpUpdate.clear();
        checkStatusRD = true;
        
        useMap = false;
        if (isInitialDownload) {
            useMap = true;
        }
        
        mapKey.clear();
        
        PoinStock db = PoinStock.getInstance();
        db.Load();
        
        if (useMap) {
            DataSet ds = db.getDataSet();
            int count = ds.getRowCount();
            
            for (int i = 0; i < count; i++) {
                ds.goToRow(i);
                
                String bp_idStr = String.valueOf(ds.getLong("bp_id"));
                Timestamp expdate = null;
                if (!ds.isNull("expdate")) {
                    expdate = ds.getTimestamp("expdate");
                }
                String expdateStr = String.valueOf(expdate);
                
                String key = bp_idStr + "|" + expdateStr;
                
                mapKey.put(key, true);
            }
        }
        
        // locateByStringColumn searches the loaded rows for any "RD" status.
        if (isInitialDownload) {
            if (!db.locateByStringColumn("bcstatus", "RD")) {
                checkStatusRD = false;
            }
        }
    }

    public static void reset() {
        // Leaves the bp_id list, timestamp and page count as they are.
        checkStatusRD = true;
        
        isInitialDownload = false;
        useMap = false;
        
        mapKey.clear();
    }
    
    public static void setInitialDownload(boolean isInitialDownload) {
        PoinStockDeserializer.isInitialDownload = isInitialDownload;
    }
    
    public static int getPageCount(){
        return pagecount;
    }

    /**
     * Reads status, data, total_page and page; missing nodes fail on null. A total_page of zero
     * skips init even on page 1, leaving the previous state in place.
     */
    @Override
    public PoinStockResult deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        PoinStockResult result = new PoinStockResult();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode list = node.get("data");
        pagecount = (int) node.get("total_page").longValue();
        int page = (int)node.get("page").longValue();
        
        ArrayList<DataSet> dsList = new ArrayList<>();
        
        timestamp = null;

        PoinStock dbPoin = PoinStock.getInstance();
        
        // init runs before any data set lookup, so setInitialDownload must be called before the
        // first page arrives.
        if (page == 1) {
            if (pagecount > 0) {
                try {
                    init();
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                    // A failed initialization is rethrown unchecked and ends deserialization.
                    throw new IllegalArgumentException(ex);
                }
            }
        }
        
        DataSet dsPoin = dbPoin.getDataSet();
        
        // Id bookkeeping for moving "RD" rows. The highest incoming id of the page, the last id
        // handed out, and the next one to give.
        long maxIDUpd = 0;
        long lastIDTbl = 0;
        long nextID = 0;
        
        // Reusable search rows: one by id for the "RD" checks, one by bp_id and expdate for the
        // upsert.
        DataRow lookuprow = new DataRow(dsPoin, new String[]{"id"});
        DataRow lookuprow_unique = new DataRow(dsPoin, new String[]{"bp_id","expdate"});
        
        boolean doSave = false;

        // The maximum covers every element, including those later skipped for a null or zero
        // bp_id, so each fresh id is above every id in this page.
        for (JsonNode dataMax : list) {
            if (dataMax.get("id").longValue() > maxIDUpd) {
                maxIDUpd = dataMax.get("id").longValue();
            }
        }
        
        // since data status 'RD' must be cleared, field(bp_id, expdate) value must be checked
        // if field value not changing, don't change data status 'RD'
        if (checkStatusRD) {
            for (JsonNode data : list) {
                // Only elements with a non-null, nonzero bp_id are considered in both passes; an
                // empty or null expdate text leaves expdate null.
                if (!data.get("bp_id").isNull()) {
                    if (data.get("bp_id").longValue() != 0) {
                        long id = data.get("id").longValue();
                        long bp_id = data.get("bp_id").longValue();
                        Timestamp expdate = null;
                        if (!data.get("expdate").isNull() && data.get("expdate").textValue().length() > 0) {
                            expdate = new Timestamp(BHelp.getDateWithoutTimeZone(data.get("expdate").textValue()).getTime());
                        }
                        BigDecimal qty = data.get("qty").decimalValue();
                        BigDecimal qtyuse = data.get("qtyuse").decimalValue();
                        BigDecimal qtyavail = data.get("qtyavail").decimalValue();

                        if (id > maxIDUpd) {
                            maxIDUpd = id;
                        }

                        lookuprow.setLong("id", id);

                        // A stored "RD" row with the same id that would be overwritten with a
                        // different bp_id or expdate gets a new id; a matching pair keeps its id.
                        if (dsPoin.locate(lookuprow, Locate.FIRST)) {
                            String bcstatus = dsPoin.getString("bcstatus");

                            if (bcstatus != null && bcstatus.equalsIgnoreCase("RD")) {
                                long bp_id_ps = dsPoin.getLong("bp_id");
                                Timestamp expdate_ps = null;
                                if (!dsPoin.isNull("expdate")) {
                                    expdate_ps = dsPoin.getTimestamp("expdate");
                                }

                                // The expdate comparison treats null on one side as different, and
                                // two nulls as equal.
                                if (bp_id_ps != bp_id || (expdate == null && expdate_ps != null) || (expdate != null && expdate_ps == null) || (expdate != null && expdate_ps != null && !expdate.equals(expdate_ps))) {
                                    if (lastIDTbl == 0) {
                                        // The table's last id is fetched once per pass; after that
                                        // lastIDTbl tracks the ids handed out.
                                        lastIDTbl = QueryUtil.getLastID("pointstockin");
                                    }

                                    // The next id is one past the larger of the two. Example:
                                    // table last id 40 and highest incoming 55 give 56,
                                    // then 57 for the next move.
                                    if (lastIDTbl > maxIDUpd) {
                                        nextID = lastIDTbl + 1;
                                    } else {
                                        nextID = maxIDUpd + 1;
                                    }

                                    lastIDTbl = nextID;

                                    dsPoin.setLong("id", nextID);

                                    doSave = true;
                                }
                            }
                        }
                    }
                }
            }
            
            // Saving here commits the moved ids before any incoming row takes over a freed id.
            if (doSave) {
                dsList.add(dsPoin);
                DataSet[] arrayOfDs = new DataSet[dsList.size()];
                dsList.toArray(arrayOfDs);
                DatabaseUtil.saveChanges(arrayOfDs);

                dsList.clear();
            }
        }
        
        // The second pass restarts the counters other than the highest incoming id and repeats the
        // "RD" check for each row just before upserting it.
        lastIDTbl = 0;
        nextID = 0;
        doSave = false;
        
        for (JsonNode data : list) {
            if (!data.get("bp_id").isNull()) {
                if (data.get("bp_id").longValue() != 0) {
                    long id = data.get("id").longValue();
                    long bp_id = data.get("bp_id").longValue();
                    Timestamp expdate = null;
                    if (!data.get("expdate").isNull() && data.get("expdate").textValue().length() > 0) {
                        expdate = new Timestamp(BHelp.getDateWithoutTimeZone(data.get("expdate").textValue()).getTime());
                    }
                    BigDecimal qty = data.get("qty").decimalValue();
                    BigDecimal qtyuse = data.get("qtyuse").decimalValue();
                    BigDecimal qtyavail = data.get("qtyavail").decimalValue();

                    if (id > maxIDUpd) {
                        maxIDUpd = id;
                    }

                    lookuprow.setLong("id", id);

                    // maxIDUpd keeps its value from the first pass, so ids handed out here still
                    // start above every incoming id.
                    if (checkStatusRD) {
                        if (dsPoin.locate(lookuprow, Locate.FIRST)) {
                            String bcstatus = dsPoin.getString("bcstatus");

                            if (bcstatus != null && bcstatus.equalsIgnoreCase("RD")) {
                                long bp_id_ps = dsPoin.getLong("bp_id");
                                Timestamp expdate_ps = null;
                                if (!dsPoin.isNull("expdate")) {
                                    expdate_ps = dsPoin.getTimestamp("expdate");
                                }

                                if (bp_id_ps != bp_id || (expdate == null && expdate_ps != null) || (expdate != null && expdate_ps == null) || (expdate != null && expdate_ps != null && !expdate.equals(expdate_ps))) {
                                    if (lastIDTbl == 0) {
                                        lastIDTbl = QueryUtil.getLastID("pointstockin");
                                    }

                                    if (lastIDTbl > maxIDUpd) {
                                        nextID = lastIDTbl + 1;
                                    } else {
                                        nextID = maxIDUpd + 1;
                                    }

                                    lastIDTbl = nextID;

                                    dsPoin.setLong("id", nextID);
                                }
                            }
                        }
                    }
                    
                    boolean isCheckKeyOnDataSet = true;
                    String key = null;
                    
                    // In map mode a pair absent from mapKey is inserted without searching, and its
                    // key is added so a repeated pair later in the run is searched instead.
                    if (useMap) {
                        String bp_idStr = String.valueOf(bp_id);
                        String expdateStr = String.valueOf(expdate);
                        key = bp_idStr + "|" + expdateStr;

                        if (!mapKey.containsKey(key)) {
                            isCheckKeyOnDataSet = false;
                        }
                    }
                    
                    // The pair search treats a missing expdate as an assigned null.
                    lookuprow_unique.setLong("bp_id", bp_id);
                    if (expdate == null) {
                        lookuprow_unique.setAssignedNull("expdate");
                    } else {
                        lookuprow_unique.setTimestamp("expdate", expdate);
                    }
                    
                    // When the pair is found, that row is overwritten, its id included, with the
                    // incoming values.
                    if (!isCheckKeyOnDataSet || !dsPoin.locate(lookuprow_unique, Locate.FIRST)) {
                        dsPoin.insertRow(false);
                        
                        if (useMap) {
                            mapKey.put(key, true);
                        }
                    }

                    dsPoin.setLong("id", id);
                    dsPoin.setLong("bp_id", bp_id);
                    if (expdate != null) {
                        dsPoin.setTimestamp("expdate", expdate);
                    } else {
                        dsPoin.setAssignedNull("expdate");
                    }

                    // Any "RD" status on the written row is cleared.
                    String bcstatus = dsPoin.getString("bcstatus");
                    if (bcstatus != null && bcstatus.equalsIgnoreCase("RD")) {
                        dsPoin.setAssignedNull("bcstatus");
                    }

                    dsPoin.setBigDecimal("qty", qty);
                    dsPoin.setBigDecimal("qtyuse", qtyuse);
                    dsPoin.setBigDecimal("qtyavail", qtyavail);
                    // Totals add the stored upload quantities to the incoming ones; for example
                    // qty 10 with qty_upload 3 gives qty_total 13.
                    dsPoin.setBigDecimal("qty_total", qty.add(dsPoin.getBigDecimal("qty_upload")));
                    dsPoin.setBigDecimal("qtyuse_total", qtyuse.add(dsPoin.getBigDecimal("qtyuse_upload")));
                    dsPoin.setBigDecimal("qtyavail_total", qtyavail.add(dsPoin.getBigDecimal("qtyavail_upload")));
                    dsPoin.setBoolean("active", data.get("active").booleanValue());

                    DeserializerUtil.setCreated_at(dsPoin, data);
                    DeserializerUtil.setUpdated_at(dsPoin, data);
                    setTimestamp(data.get("updated_at").textValue());

                    // List.contains keeps each bp_id once, at the cost of a linear search that
                    // grows with the list.
                    if (!listPointStockInBpUpdate.contains(bp_id)) {
                        listPointStockInBpUpdate.add(bp_id);
                    }

                    doSave = true;
                }
            }
        }
        
        // Nothing is saved when no element had a usable bp_id.
        if (doSave) {
            dsList.add(dsPoin);
            DataSet[] arrayOfDs = new DataSet[dsList.size()];
            dsList.toArray(arrayOfDs);
            DatabaseUtil.saveChanges(arrayOfDs);

            dsList.clear();
        }
        
        return result;
    }

    public static void setTimestamp(String tmpstmp) {
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    public static Timestamp getTimestamp() {
        return timestamp;
    }

    public static List<Long> getListPointStockInBpUpdate() {
        // Returns the field itself, so callers see bp_ids added by later pages.
        return listPointStockInBpUpdate;
    }

}
