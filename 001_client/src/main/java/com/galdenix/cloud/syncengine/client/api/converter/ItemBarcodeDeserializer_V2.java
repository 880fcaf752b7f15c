/*
 * Turns one page of item-barcode sync JSON into inserts and updates on the shared ItemBarcode
 * dataset and saves them, keeping the page count and a timestamp in static fields for the caller.
 * When setInitialDownload(true) precedes init, init loads every stored id and barcode into maps,
 * so new rows skip the dataset lookup and barcode clashes can be spotted; reset turns that mode
 * off. Each deserialize call saves at most twice: first with possibly clashing barcodes left null,
 * then setBarcode writes the real barcodes into those rows and saves again. All state is static,
 * so every instance works on the same maps and values.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.abstraction.Locatable;
import com.galdenix.beepos.bl.ItemBarcode;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.ItemBarcodeResult_V2;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.cloud.syncengine.client.util.DeserializerUtil;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ItemBarcodeDeserializer_V2 extends JsonDeserializer<ItemBarcodeResult_V2> {

    /**
     * Combined from each row's updated_at through BHelp.setTimeStamp and never cleared in this
     * class, so it carries across pages and calls.
     */
    private static Timestamp timestamp;
    /**
     * Taken from total_page of the latest response and read by callers through getPageCount.
     */
    private static int pagecount;
    
    private static boolean isInitialDownload = false;
    private static boolean useMap = false;
    /**
     * Ids and barcodes known to exist locally, filled by init and extended as pages arrive; only
     * consulted while useMap is true.
     */
    private static Map<Long,Boolean> mapKey = new HashMap<>();
    private static Map<String,Boolean> mapBarcode = new HashMap<>();
    /**
     * Ids in the current page whose barcode was left null on the first save; setBarcode uses it to
     * revisit only those rows, and deserialize clears it at its start and end.
     */
    private static Map<Long,Boolean> mapKey_BarcodeAssignNull = new HashMap<>();
    
    /**
     * Must run after setInitialDownload, because useMap follows that flag; only then is the whole
     * ItemBarcode table loaded, e.g. rows (1,"A") and (2,"B") give mapKey {1,2} and mapBarcode
     * {"A","B"}, otherwise both maps stay empty.
     */
    public static void init() throws Exception {
        useMap = false;
        if (isInitialDownload) {
            useMap = true;
        }
        mapKey.clear();
        mapBarcode.clear();
        if (useMap) {
            ItemBarcode db = ItemBarcode.getInstance();
            db.Load();
            DataSet ds = db.getDataSet();
            int count = ds.getRowCount();
            for (int i = 0; i < count; i++) {
                ds.goToRow(i);
                Long id = ds.getLong("id");
                String barcode = ds.getString("barcode");
                mapKey.put(id, true);
                mapBarcode.put(barcode, true);
            }
        }
    }
    
    /**
     * Turns map mode off and empties the id and barcode maps, so later pages fall back to locating
     * every id.
     */
    public static void reset() {
        isInitialDownload = false;
        useMap = false;
        mapKey.clear();
        mapBarcode.clear();
    }
    
    public static void setInitialDownload(boolean isInitialDownload) {
        ItemBarcodeDeserializer_V2.isInitialDownload = isInitialDownload;
    }
    
    public static int getPageCount(){
        return pagecount;
    }

    @Override
    public ItemBarcodeResult_V2 deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        ItemBarcodeResult_V2 result = new ItemBarcodeResult_V2();
        result.status = node.get("status").booleanValue();
        JsonNode data = node.get("data");
        // Expects total_page in every response; the value is kept statically for getPageCount.
        pagecount = (int) node.get("total_page").longValue();
        ArrayList<DataSet> dsList = new ArrayList<>();
        ItemBarcode dbItemBarcode = ItemBarcode.getInstance();
        DataSet dsItemBarcode = dbItemBarcode.getDataSet();
        JsonNode itembarcodeList = data;
        mapKey_BarcodeAssignNull.clear();
        for (JsonNode itembarcode : itembarcodeList) {
            Long id = itembarcode.get("id").longValue();
            String barcode = itembarcode.get("barcode").textValue();
            // These defaults make the non-map path locate every id and leave every barcode null on
            // the first save, so setBarcode later rewrites all of them.
            boolean isCheckKeyOnDataSet = true;
            boolean isBarcodeAssignNull = true;
            // In map mode an id absent from mapKey is known to be new, so the locate is skipped,
            // and barcodes are nulled only when a clash is detected below.
            if (useMap) {
                isBarcodeAssignNull = false;
                if (!mapKey.containsKey(id)) {
                    isCheckKeyOnDataSet = false;
                }
            }
            // Locate runs only when the key may exist; when it finds the row the setters below
            // update it, otherwise a new row is inserted.
            if (!isCheckKeyOnDataSet || !dbItemBarcode.locateByLongColumn("id", itembarcode.get("id").longValue())) {
                dsItemBarcode.insertRow(false);
                dsItemBarcode.setLong("id", itembarcode.get("id").longValue());
                if (useMap) {
                    mapKey.put(id, true);
                    // A new row whose barcode some stored row already holds gets null first, e.g.
                    // incoming id 7 with "A" while id 1 holds "A".
                    if (barcode != null && barcode.length() > 0 && mapBarcode.containsKey(barcode)) {
                        isBarcodeAssignNull = true;
                    }
                }
            } else {
                if (useMap) {
                    // Null and empty count as equal, so a null stored barcode and an empty
                    // incoming one are unchanged, while stored "A" against incoming "B" defers the
                    // barcode to the second pass.
                    String barcodeJnTmp = barcode;
                    if (barcode == null) {
                        barcodeJnTmp = "";
                    }
                    String barcodeDsTmp = dsItemBarcode.getString("barcode");
                    if (barcodeDsTmp == null) {
                        barcodeDsTmp = "";
                    }
                    if (!barcodeDsTmp.equals(barcodeJnTmp)) {
                        isBarcodeAssignNull = true;
                    }
                }
            }
            dsItemBarcode.setLong("item_id", itembarcode.get("item_id").longValue());
            dsItemBarcode.setShort("idx", itembarcode.get("idx").shortValue());
            dsItemBarcode.setLong("unit", itembarcode.get("unit").longValue());
            // barcode is left empty for now when it may conflict; setBarcode fills it in after the first save
            if (isBarcodeAssignNull) {
                dsItemBarcode.setAssignedNull("barcode");
                if (useMap) {
                    mapKey_BarcodeAssignNull.put(id, true);
                }
            } else {
                // Empty barcode text is stored as null, the same way setBarcode treats it.
                if (itembarcode.get("barcode").isNull() || itembarcode.get("barcode").textValue().length() <= 0) {
                    dsItemBarcode.setAssignedNull("barcode");
                } else {
                    dsItemBarcode.setString("barcode", itembarcode.get("barcode").textValue());
                }
            }
            DeserializerUtil.setUpdated_at(dsItemBarcode, itembarcode);
            setTimestamp(itembarcode.get("updated_at").textValue());
        }

        dsList.add(dsItemBarcode);
        
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        // First save holds every row of the page with deferred barcodes still null, so a barcode
        // moving between rows is released before it is assigned again.
        DatabaseUtil.saveChanges(arrayOfDs);
        dsList.clear();
        
        // Second pass writes the deferred barcodes onto the rows just saved, and a save happens
        // only if some row was changed.
        boolean isEdit = setBarcode(itembarcodeList, dbItemBarcode, dsItemBarcode);
        if (isEdit) {
            dsList.add(dsItemBarcode);
            arrayOfDs = new DataSet[dsList.size()];
            dsList.toArray(arrayOfDs);
            DatabaseUtil.saveChanges(arrayOfDs);
            dsList.clear();
        }
        // Barcodes of this page are recorded after the saves so later pages detect them as taken.
        if (useMap) {
            for (JsonNode jn : itembarcodeList) {
                mapBarcode.put(jn.get("barcode").textValue(), true);
            }
        }
        mapKey_BarcodeAssignNull.clear();
        return result;
    }

    /**
     * Locates each row by id and writes its JSON barcode, with empty text becoming null; in map
     * mode only ids in mapKey_BarcodeAssignNull are touched, otherwise every row of the page is
     * rewritten. Returns whether any row was written so the caller can skip an empty save.
     */
    private static boolean setBarcode(JsonNode data, Locatable db, DataSet dsItemBarcode) {
        boolean isEdit = false;
        if (useMap) {
            if (!mapKey_BarcodeAssignNull.isEmpty()) {
                for (JsonNode itembarcode : data) {
                    Long id = itembarcode.get("id").longValue();
                    if (mapKey_BarcodeAssignNull.containsKey(id)) {
                        if (db.locateByLongColumn("id", id)) {
                            if (itembarcode.get("barcode").isNull() || itembarcode.get("barcode").textValue().length() <= 0) {
                                dsItemBarcode.setAssignedNull("barcode");
                            } else {
                                dsItemBarcode.setString("barcode", itembarcode.get("barcode").textValue());
                            }
                            isEdit = true;
                        }
                    }
                }
            }
        } else {
            for (JsonNode itembarcode : data) {
                if (db.locateByLongColumn("id", itembarcode.get("id").longValue())) {
                    if (itembarcode.get("barcode").isNull() || itembarcode.get("barcode").textValue().length() <= 0) {
                        dsItemBarcode.setAssignedNull("barcode");
                    } else {
                        dsItemBarcode.setString("barcode", itembarcode.get("barcode").textValue());
                    }
                    isEdit = true;
                }
            }
        }
        return isEdit;
    }

    /**
     * Hands one updated_at string and the current value to BHelp.setTimeStamp and keeps whatever
     * it returns.
     */
    public static void setTimestamp(String tmpstmp) {
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    public static Timestamp getTimestamp() {
        return timestamp;
    }

}
