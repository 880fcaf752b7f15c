/*
 * Applies one page of item POS settings from the server to the local ItemPos dataset, keyed by
 * item_id, and saves it in one call. Static state is shared by every instance: the page count and
 * newest timestamp that the caller reads back, plus an optional key map for initial downloads.
 * When setInitialDownload(true) is followed by init(), every existing item_id is loaded into the
 * map, so deserialize can insert unknown items without searching the dataset. reset() returns to
 * searching on every row. The returned result carries only the status flag.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.ItemPos;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.ItemPosResult_V2;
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

public class ItemPosDeserializer_V2 extends JsonDeserializer<ItemPosResult_V2> {

    private static Timestamp timestamp;
    private static int pagecount;

    private static boolean isInitialDownload = false;
    private static boolean useMap = false;
    /**
     * Holds the item_ids known to exist in the dataset; it is consulted only while useMap is true.
     */
    private static Map<Long, Boolean> mapKey = new HashMap<>();

    /**
     * Must run after setInitialDownload and before the pages are deserialized, since deserialize
     * reads useMap and mapKey as they stand.
     */
    public static void init() throws Exception {
        useMap = false;
        if (isInitialDownload) {
            useMap = true;
        }

        mapKey.clear();

        if (useMap) {
            ItemPos db = ItemPos.getInstance();
            db.Load();
            DataSet ds = db.getDataSet();
            int count = ds.getRowCount();
            for (int i = 0; i < count; i++) {
                ds.goToRow(i);
                Long item_id = ds.getLong("item_id");
                mapKey.put(item_id, true);
            }
        }
    }

    /**
     * Clears the flag, the switch and the map, so the next sync locates every row unless a new
     * initial download is set up.
     */
    public static void reset() {
        isInitialDownload = false;
        useMap = false;
        mapKey.clear();
    }

    public static void setInitialDownload(boolean isInitialDownload) {
        ItemPosDeserializer_V2.isInitialDownload = isInitialDownload;
    }

    public static int getPageCount() {
        return pagecount;
    }

    @Override
    public ItemPosResult_V2 deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        ItemPosResult_V2 result = new ItemPosResult_V2();
        result.status = (boolean) node.get("status").booleanValue();

        JsonNode data = node.get("data");
        // total_page is kept for getPageCount so the caller can decide how many pages to fetch.
        pagecount = (int) node.get("total_page").longValue();
        ArrayList<DataSet> dsList = new ArrayList<>();
        ItemPos dbItemPos = ItemPos.getInstance();
        DataSet dsItemPos = dbItemPos.getDataSet();
        for (JsonNode itempos : data) {
            Long item_id = itempos.get("item_id").longValue();
            // With the map active, an item_id missing from it is known to be new, so the locate is
            // skipped. For example, with the map holding {10}, item 12 is inserted directly while
            // item 10 is still located and updated.
            boolean isCheckKeyOnDataSet = true;
            if (useMap && !mapKey.containsKey(item_id)) {
                isCheckKeyOnDataSet = false;
            }
            if (!isCheckKeyOnDataSet || !dbItemPos.locateByLongColumn("item_id", itempos.get("item_id").longValue())) {
                dsItemPos.insertRow(false);
                dsItemPos.setLong("item_id", itempos.get("item_id").longValue());
                // Adding the new key means a repeat of the same item_id in a later page is located
                // and updated rather than inserted twice.
                if (useMap) {
                    mapKey.put(item_id, true);
                }
            }
            dsItemPos.setString("vcode", itempos.get("vcode").textValue());
            dsItemPos.setString("vcolor", itempos.get("vcolor").textValue());
            dsItemPos.setString("note", itempos.get("note").textValue());
            // A JSON null ispos is stored as an assigned null rather than false.
            if (!itempos.get("ispos").isNull()) {
                dsItemPos.setBoolean("ispos", (boolean) itempos.get("ispos").booleanValue());
            } else {
                dsItemPos.setAssignedNull("ispos");
            }

            DeserializerUtil.setCrtAndUpd(dsItemPos, itempos);
            // Each row's updated_at is folded into the static timestamp through
            // BHelp.setTimeStamp, which receives the current value as its second argument.
            setTimestamp(itempos.get("updated_at").textValue());
        }
        dsList.add(dsItemPos);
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
