/*
 * Upserts one page of item-branch JSON rows into the shared ItemBranch dataset by id and saves
 * them in a single call, recording the page count and a timestamp in static fields for the caller.
 * When setInitialDownload(true) is followed by init, all stored ids are loaded into mapKey so
 * unseen ids are inserted without a dataset lookup; reset turns that off. Only item_id and
 * branch_id are synced, with no conflict handling.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.ItemBranch;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.ItemBranchResult_V2;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.cloud.syncengine.client.util.DeserializerUtil;
import com.borland.dx.dataset.DataSet;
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

public class ItemBranchDeserializer_V2 extends JsonDeserializer<ItemBranchResult_V2>{
    
    /**
     * Built from every row's updated_at across calls through BHelp.setTimeStamp and read with
     * getTimestamp.
     */
    private static Timestamp timestamp;
    private static int pagecount = 0;
    
    private static boolean isInitialDownload = false;
    private static boolean useMap = false;
    private static Map<Long,Boolean> mapKey = new HashMap<>();
    
    /**
     * Only in map mode does it load every ItemBranch id; e.g. with stored ids 3 and 4, an incoming
     * id 5 is inserted directly while ids 3 and 4 are located.
     */
    public static void init() throws Exception {
        useMap = false;
        if (isInitialDownload) {
            useMap = true;
        }
        mapKey.clear();
        if (useMap) {
            ItemBranch db = ItemBranch.getInstance();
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
    
    public static void setInitialDownload(boolean isInitialDownload) {
        ItemBranchDeserializer_V2.isInitialDownload = isInitialDownload;
    }
    
    @Override
    public ItemBranchResult_V2 deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        ItemBranchResult_V2 result = new ItemBranchResult_V2();
        // The cast requires status to be a JSON boolean; any other node type throws
        // ClassCastException.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode data = node.get("data");
        // total_page is optional here; when absent, the count from the previous response stays.
        if (node.get("total_page") != null) {
            pagecount = (int) node.get("total_page").longValue();
        }
        ArrayList<DataSet> dsList = new ArrayList<>();
        ItemBranch dbItemBranch = ItemBranch.getInstance();
        DataSet dsItemBranch = dbItemBranch.getDataSet();
        JsonNode itemBranchList = data;
        for (JsonNode itembranch : itemBranchList) {
            Long id = itembranch.get("id").longValue();
            boolean isCheckKeyOnDataSet = true;
            // In map mode an id missing from mapKey is treated as new, which relies on init having
            // seen every stored row.
            if (useMap && !mapKey.containsKey(id)) {
                isCheckKeyOnDataSet = false;
            }
            // When locate succeeds the setters below update that row; otherwise a new row is
            // inserted and, in map mode, its id is remembered for later pages.
            if (!isCheckKeyOnDataSet || !dbItemBranch.locateByLongColumn("id", itembranch.get("id").longValue())) {
                dsItemBranch.insertRow(false);
                dsItemBranch.setLong("id", itembranch.get("id").longValue());
                if (useMap) {
                    mapKey.put(id, true);
                }
            }
            dsItemBranch.setLong("item_id", itembranch.get("item_id").longValue());
            
            dsItemBranch.setLong("branch_id", itembranch.get("branch_id").longValue());
            setTimestamp(itembranch.get("updated_at").textValue());
            
            // Created and updated stamps are copied by DeserializerUtil after the synced columns.
            DeserializerUtil.setCrtAndUpd(dsItemBranch, itembranch);
        }

        dsList.add(dsItemBranch);
        
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        // One save per page covers every inserted and updated row.
        DatabaseUtil.saveChanges(arrayOfDs);
        return result;
    }
    
    public static void setTimestamp(String tmpstmp) {
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    public static Timestamp getTimestamp() {
        return timestamp;
    }

    public static int getPageCount() {
        return pagecount;
    }
}
