/*
 * Applies one page of item sale-tax rows from the server to the local ItemSaleTax dataset, keyed
 * by the row id, and saves them in one call. The static fields are shared by all instances: the
 * page count, the newest timestamp and an optional map of existing ids. Calling
 * setInitialDownload(true) and then init() loads every existing id into the map, so deserialize
 * can insert ids absent from it without searching the dataset. reset() clears this, so each row is
 * located again. Only the status flag goes into the returned result.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.ItemSaleTax;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.ItemSaleTaxResult_V2;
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

public class ItemSaleTaxDeserializer_V2 extends JsonDeserializer<ItemSaleTaxResult_V2> {

    private static Timestamp timestamp;
    private static int pagecount;

    private static boolean isInitialDownload = false;
    private static boolean useMap = false;
    /**
     * Ids known to exist in the dataset; it is consulted only while useMap is true and kept
     * current as rows are inserted.
     */
    private static Map<Long, Boolean> mapKey = new HashMap<>();

    /**
     * Reads the initial-download flag at call time, so setInitialDownload must come first; without
     * the flag the map stays empty and every row is located.
     */
    public static void init() throws Exception {
        useMap = false;
        if (isInitialDownload) {
            useMap = true;
        }

        mapKey.clear();

        if (useMap) {
            ItemSaleTax db = ItemSaleTax.getInstance();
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

    /**
     * Returns to the default where every row is located, so later syncs do not rely on a map built
     * for an earlier download.
     */
    public static void reset() {
        isInitialDownload = false;
        useMap = false;
        mapKey.clear();
    }

    public static void setInitialDownload(boolean isInitialDownload) {
        ItemSaleTaxDeserializer_V2.isInitialDownload = isInitialDownload;
    }

    public static int getPageCount() {
        return pagecount;
    }

    @Override
    public ItemSaleTaxResult_V2 deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        ItemSaleTaxResult_V2 result = new ItemSaleTaxResult_V2();
        result.status = (boolean) node.get("status").booleanValue();

        JsonNode data = node.get("data");
        // total_page is kept in a static field for getPageCount.
        pagecount = (int) node.get("total_page").longValue();
        ArrayList<DataSet> dsList = new ArrayList<>();
        ItemSaleTax dbItemSaleTax = ItemSaleTax.getInstance();
        DataSet dsItemSaleTax = dbItemSaleTax.getDataSet();
        for (JsonNode itemSaleTax : data) {
            Long id = itemSaleTax.get("id").longValue();
            // For example, with the map holding {100, 101}, id 102 is inserted without a search,
            // while id 100 is located and its fields overwritten.
            boolean isCheckKeyOnDataSet = true;
            if (useMap && !mapKey.containsKey(id)) {
                isCheckKeyOnDataSet = false;
            }
            if (!isCheckKeyOnDataSet || !dbItemSaleTax.locateByLongColumn("id", itemSaleTax.get("id").longValue())) {
                dsItemSaleTax.insertRow(false);
                dsItemSaleTax.setLong("id", itemSaleTax.get("id").longValue());
                // Recording the inserted id makes a later repeat of it, in this page or another,
                // go through the locate path rather than a second insert.
                if (useMap) {
                    mapKey.put(id, true);
                }
            }
            // item_id and idx are plain fields here, overwritten on every update, unlike the
            // purchase-tax rows, where they form the key.
            dsItemSaleTax.setLong("item_id", itemSaleTax.get("item_id").longValue());
            dsItemSaleTax.setShort("idx", itemSaleTax.get("idx").shortValue());
            dsItemSaleTax.setString("tax_code", itemSaleTax.get("tax_code").textValue());
            dsItemSaleTax.setString("calcmtd", itemSaleTax.get("calcmtd").textValue());
            DeserializerUtil.setUpdated_at(dsItemSaleTax, itemSaleTax);
            // Each row's updated_at is passed to BHelp.setTimeStamp together with the stored
            // value, and the result replaces the static timestamp.
            setTimestamp(itemSaleTax.get("updated_at").textValue());
        }
        dsList.add(dsItemSaleTax);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs);

        return result;
    }

    public static void setTimestamp(String tmpstmp) {
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    public static Timestamp getTimestamp() {
        return timestamp;
    }
}
