/*
 * Converts one page of JSON redeem item rows into the shared RedeemItem data set and saves them,
 * keyed by redeem_id and dno. On page 1, when the set already has rows, it first deletes and saves
 * away all items of the redeems in RedeemDeserializer.getListRedeem. Each incoming row is then
 * located or inserted, and its item, quantity, unit and conversion fields are overwritten. During
 * an initial download, init fills a static key set so that keys absent from it skip the locate.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.poin.RedeemItem;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.RedeemItemResult;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedeemItemDeserializer extends JsonDeserializer<RedeemItemResult> {

    private static int pagecount;
    private static boolean isInitialDownload = false;
    private static boolean useMap = false;
    /**
     * Keys look like "12|3" (redeem_id|dno). The set is used only while useMap is true.
     */
    private static Map<String, Boolean> mapKey = new HashMap<>();

    public RedeemItemDeserializer() {
    }

    /**
     * Reads isInitialDownload here, so a setInitialDownload call takes effect only at the next
     * init.
     */
    public static void init() throws Exception {
        useMap = false;

        if (isInitialDownload) {
            useMap = true;
        }

        mapKey.clear();

        if (useMap) {

            RedeemItem db = RedeemItem.getInstance();
            db.Load();
            DataSet ds = db.getDataSet();
            int count = ds.getRowCount();

            for (int i = 0; i < count; i++) {
                ds.goToRow(i);
                String redeem_id = String.valueOf(ds.getLong("redeem_id"));
                String dno = String.valueOf(ds.getShort("dno"));
                String key = redeem_id + "|" + dno;
                mapKey.put(key, true);
            }

        }
    }

    public static void reset() {
        isInitialDownload = false;
        useMap = false;
        mapKey.clear();
    }
    
    public static void setInitialDownload(boolean isInitialDownload) {
        RedeemItemDeserializer.isInitialDownload = isInitialDownload;
    }

    public static int getPageCount() {
        return pagecount;
    }

    @Override
    public RedeemItemResult deserialize(JsonParser parser,
            DeserializationContext dc) throws IOException,
            JsonProcessingException {

        JsonNode node = parser.getCodec().readTree(parser);
        RedeemItemResult result = new RedeemItemResult();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode list = node.get("data");
        pagecount = (int) node.get("total_page").longValue();
        int page = (int) node.get("page").longValue();

        ArrayList<DataSet> dsList = new ArrayList<DataSet>();
        RedeemItem dbPoin = RedeemItem.getInstance();
        DataSet dsPoin = dbPoin.getDataSet();

        // Old items are removed only on page 1. Later pages of the same download only add or
        // update rows.
        if (page == 1 && dsPoin.getRowCount() > 0) {
            List<Long> listRedeemUpdate = RedeemDeserializer.getListRedeem();

            if (listRedeemUpdate != null && !listRedeemUpdate.isEmpty()) {
                DataRow lookuprow = new DataRow(dsPoin, "redeem_id");
                boolean isDelete = false;

                for (Long redeem_id : listRedeemUpdate) {
                    lookuprow.setLong("redeem_id", redeem_id);

                    // Locating FIRST again after each deleteRow repeats until no item of this
                    // redeem_id remains.
                    while (dsPoin.locate(lookuprow, Locate.FIRST)) {
                        isDelete = true;

                        if (useMap) {
                            String redeem_id_string = String.valueOf(dsPoin.getLong("redeem_id"));
                            String dno = String.valueOf(dsPoin.getShort("dno"));
                            String key = redeem_id_string + "|" + dno;
                            // The key is dropped so that a downloaded item with the same redeem_id
                            // and dno is inserted again rather than looked up.
                            if (mapKey.containsKey(key)) {
                                mapKey.remove(key);
                            }
                        }

                        dsPoin.deleteRow();
                    }
                }

                // The deletions are saved before any item of this page is written.
                if (isDelete) {
                    dsList.add(dsPoin);
                    DataSet[] arrayOfDs = new DataSet[dsList.size()];
                    dsList.toArray(arrayOfDs);
                    DatabaseUtil.saveChanges(arrayOfDs);
                    dsList.clear();
                }

            }

        }

        for (JsonNode data : list) {
            boolean isCheckKeyOnDataSet = true;

            String key = null;
            if (useMap) {
                String redeem_id = String.valueOf(data.get("redeem_id").longValue());
                String dno = String.valueOf(data.get("dno").shortValue());
                key = redeem_id + "|" + dno;
                // A key missing from the set means the item is known to be absent, so the locate
                // is skipped and the item is inserted directly.
                if (!mapKey.containsKey(key)) {
                    isCheckKeyOnDataSet = false;
                }
            }

            DataRow lookupRow = new DataRow(dsPoin, new String[]{"redeem_id", "dno"});
            lookupRow.setLong("redeem_id", data.get("redeem_id").longValue());
            lookupRow.setShort("dno", data.get("dno").shortValue());

            // Unlike RedeemD, an existing row is not skipped: the cursor stays on it, and the
            // fields below overwrite it.
            if (!isCheckKeyOnDataSet || !dsPoin.locate(lookupRow, Locate.FIRST)) {
                dsPoin.insertRow(false);
                dsPoin.setLong("redeem_id", data.get("redeem_id").longValue());
                dsPoin.setShort("dno", data.get("dno").shortValue());
                if (useMap) {
                    mapKey.put(key, true);
                }
            }

            // A JSON null item_id or unit becomes an assigned null instead of a number.
            if (!data.get("item_id").isNull()) {
                dsPoin.setLong("item_id", data.get("item_id").longValue());
            } else {
                dsPoin.setAssignedNull("item_id");
            }

            dsPoin.setBigDecimal("qty", data.get("qty").decimalValue());

            if (!data.get("unit").isNull()) {
                dsPoin.setLong("unit", data.get("unit").longValue());
            } else {
                dsPoin.setAssignedNull("unit");
            }

            dsPoin.setBigDecimal("conv", data.get("conv").decimalValue());
            dsPoin.setBigDecimal("qtypoin", data.get("qtypoin").decimalValue());

        }

        // All inserts and updates of the page go out in one save.
        dsList.add(dsPoin);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs);
        dsList.clear();

        return result;
    }

}
