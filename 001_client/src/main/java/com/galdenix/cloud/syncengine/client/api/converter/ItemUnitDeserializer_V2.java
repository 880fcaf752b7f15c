/*
 * Reads one page of unit records from a sync response and upserts them by id into the local Unit
 * dataset, saving after each page. The state is static and shared across calls: the page count
 * from the latest response, the running updated_at timestamp, and an optional set of known unit
 * ids. Callers set the initial-download flag and then call init before paging, so that the id set
 * is filled from the database; reset clears the flag and the set afterwards.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.Unit;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.ItemUnitResult_V2;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.cloud.syncengine.client.util.DeserializerUtil;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ItemUnitDeserializer_V2 extends JsonDeserializer<ItemUnitResult_V2> {

    private static Timestamp timestamp;
    private static int pagecount;
    
    private static boolean isInitialDownload = false;
    private static boolean useMap = false;

    /**
     * Ids known to exist in the Unit dataset, filled only while useMap is on; it lets deserialize
     * insert unseen ids without searching the dataset.
     */
    private static Map<Long, Boolean> mapKey = new HashMap<>();

    /**
     * useMap follows the flag set by setInitialDownload, so that must be called first. Loading
     * every unit id up front costs one pass over the table, after which each incoming record needs
     * only a map check.
     */
    public static void init() throws Exception {
        useMap = false;
        if (isInitialDownload) {
            useMap = true;
        }
        mapKey.clear();
        if (useMap) {
            Unit db = Unit.getInstance();
            db.Load();
            DataSet ds = db.getDataSet();
            int count = ds.getRowCount();
            
            for (int i = 0; i < count; i++) {
                ds.goToRow(i);
                Long id = ds.getLong("id");
                mapKey.put(id, true);
            }
        }
    }

    public static void reset() {
        isInitialDownload = false;
        useMap = false;
        mapKey.clear();
    }

    public static void setInitialDownload(final boolean isInitialDownload) {
        ItemUnitDeserializer_V2.isInitialDownload = isInitialDownload;
    }

    public static int getPageCount(){
        return pagecount;
    }
    
    
    @Override
    public ItemUnitResult_V2 deserialize(com.fasterxml.jackson.core.JsonParser jp, DeserializationContext ctxt) throws IOException, com.fasterxml.jackson.core.JsonProcessingException {

        JsonNode node = jp.getCodec().readTree(jp);

        ItemUnitResult_V2 model = new ItemUnitResult_V2();
        model.status = node.get("status").booleanValue();
        JsonNode data = node.get("data");
        // Overwritten by every page; a response without total_page throws NullPointerException
        // here.
        pagecount = (int) node.get("total_page").longValue();

        ArrayList<DataSet> dsList = new ArrayList<>();

        
        Unit dbUnit = Unit.getInstance();
        DataSet dsUnit = dbUnit.getDataSet();

        JsonNode unitList = data;
        for (JsonNode unit : unitList) {
            Long id = unit.get("id").longValue();
            
            // With the map in use, an id absent from it is treated as new and inserted without a
            // dataset search; without the map every id is searched.
            boolean isCheckKeyOnDataSet = true;
            if (useMap && !mapKey.containsKey(id)) {
                isCheckKeyOnDataSet = false;
            }

            // The setters below write to whichever row is current after this lookup or after the
            // insert in the else branch.
            if (isCheckKeyOnDataSet && dbUnit.locateByLongColumn("id", unit.get("id").longValue())) {

            } else {
                dsUnit.insertRow(false);
                dsUnit.setLong("id", unit.get("id").longValue());

                // Recording the new id means that a repeat of the same id later in this page or a
                // following one is located and updated rather than inserted twice.
                if (useMap) {
                    mapKey.put(id, true);
                }
            }

            dsUnit.setLong("item_id", unit.get("item_id").longValue());
            dsUnit.setShort("idx", unit.get("idx").shortValue());
            dsUnit.setString("unit", unit.get("unit").textValue());
            // BigDecimal.valueOf uses the double's shortest decimal text, so a conv of 0.1 is
            // stored as 0.1 rather than its long binary expansion.
            dsUnit.setBigDecimal("conv", BigDecimal.valueOf(unit.get("conv").doubleValue()));

            DeserializerUtil.setUpdated_at(dsUnit, unit);
            // The running timestamp is passed to BHelp.setTimeStamp with each record's updated_at
            // and replaced by what it returns, so it carries over between pages and calls.
            timestamp = BHelp.setTimeStamp(unit.get("updated_at").textValue(), timestamp);
        }
        dsList.add(dsUnit);
        DataSet[] ds = new DataSet[dsList.size()];
        dsList.toArray(ds);
        
        // All records of the page are saved in one call after the loop.
        DatabaseUtil.saveChanges(ds);

        return model;
    }

    public static void setTimestamp(String tmpstmp){
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }
    
    public static Timestamp getTimestamp(){
        return timestamp;
    }
}
