/*
 * Converts one page of a JSON redeem-detail response into rows of the shared RedeemD data set and
 * saves them. On page 1 it first deletes every stored detail row whose redeem_id is in the list
 * RedeemDeserializer has gathered since its own init. It then inserts each incoming row unless a
 * row with the same redeem_id, type and value already exists. During an initial download, init
 * fills a static key set from the table so that rows known to be absent skip the data set search.
 * Once a qualifying page is processed, the RedeemDList cache is reloaded.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.poin.RedeemD;
import com.galdenix.bee.bl.poin.RedeemDList;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.RedeemDResult;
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

import org.openide.util.Exceptions;

public class RedeemDDeserializer extends JsonDeserializer<RedeemDResult> {

    /**
     * Static, so it is shared by every instance; each deserialize call overwrites it with the
     * response's total_page, and getPageCount exposes it.
     */
    private static int pagecount;
    private static boolean isInitialDownload = false;
    private static boolean useMap = false;
    /**
     * Keys look like "12|A|5" (redeem_id|type|value). The set is filled and consulted only while
     * useMap is true.
     */
    private static Map<String, Boolean> mapKey = new HashMap<>();

    public RedeemDDeserializer() {
    }

    /**
     * Reads isInitialDownload here, so a setInitialDownload call takes effect only at the next
     * init. The whole RedeemD table is loaded only for an initial download.
     */
    public static void init() throws Exception {
        useMap = false;

        if (isInitialDownload) {
            useMap = true;
        }

        mapKey.clear();

        if (useMap) {

            RedeemD db = RedeemD.getInstance();
            db.Load();
            DataSet ds = db.getDataSet();
            int count = ds.getRowCount();

            for (int i = 0; i < count; i++) {
                ds.goToRow(i);
                String redeem_id = String.valueOf(ds.getLong("redeem_id"));
                String type = ds.getString("type");
                String value = String.valueOf(ds.getLong("value"));
                String key = redeem_id + "|" + type + "|" + value;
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
        RedeemDDeserializer.isInitialDownload = isInitialDownload;
    }

    public static int getPageCount() {
        return pagecount;
    }

    @Override
    public RedeemDResult deserialize(JsonParser parser,
            DeserializationContext dc) throws IOException,
            JsonProcessingException {

        JsonNode node = parser.getCodec().readTree(parser);
        RedeemDResult result = new RedeemDResult();
        // The cast throws ClassCastException if status is not a JSON boolean.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode list = node.get("data");
        pagecount = (int) node.get("total_page").longValue();
        int page = (int) node.get("page").longValue();

        boolean isUpdateDataRedeemD = false;
        ArrayList<DataSet> dsList = new ArrayList<DataSet>();
        RedeemD dbRedeemD = RedeemD.getInstance();
        DataSet dsRedeemD = dbRedeemD.getDataSet();

        // Deletion happens only on page 1 and only when the data set already holds rows. Later
        // pages only add rows.
        if (page == 1 && dsRedeemD.getRowCount() > 0) {
            List<Long> listRedeemUpdate = RedeemDeserializer.getListRedeem();

            if (listRedeemUpdate != null && !listRedeemUpdate.isEmpty()) {
                DataRow lookuprow = new DataRow(dsRedeemD, "redeem_id");
                boolean isDelete = false;

                for (Long redeem_id : listRedeemUpdate) {
                    lookuprow.setLong("redeem_id", redeem_id);

                    // Locating FIRST again after each deleteRow repeats until no row with this
                    // redeem_id is left.
                    while (dsRedeemD.locate(lookuprow, Locate.FIRST)) {
                        isUpdateDataRedeemD = true;
                        isDelete = true;

                        if (useMap) {
                            String redeem_id_string = String.valueOf(dsRedeemD.getLong("redeem_id"));
                            String type = dsRedeemD.getString("type");
                            String value = String.valueOf(dsRedeemD.getLong("value"));
                            String key = redeem_id_string + "|" + type + "|" + value;
                            // Dropping the key keeps the insert loop below from treating a deleted
                            // row as still present.
                            if (mapKey.containsKey(key)) {
                                mapKey.remove(key);
                            }
                        }

                        dsRedeemD.deleteRow();
                    }                 
                }

                // The deletions are saved on their own, before any insert of this page.
                if (isDelete) {
                    dsList.add(dsRedeemD);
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
                String type = data.get("type").textValue();
                String value = String.valueOf(data.get("value").longValue());
                key = redeem_id + "|" + type + "|" + value;
                // A key missing from the set means the row is known to be absent, so the locate is
                // skipped and the row is inserted directly.
                if (!mapKey.containsKey(key)) {
                    isCheckKeyOnDataSet = false;
                }
            }

            DataRow lookupRow = new DataRow(dsRedeemD, new String[]{"redeem_id", "type", "value"});
            lookupRow.setLong("redeem_id", data.get("redeem_id").longValue());
            lookupRow.setString("type", data.get("type").textValue());
            if (!data.get("value").isNull()) {
                lookupRow.setLong("value", data.get("value").longValue());
            } else {
                // A JSON null value is looked up as an assigned null, so it can match an existing
                // row whose value is null.
                lookupRow.setAssignedNull("value");
            }

            if (!isCheckKeyOnDataSet || !dsRedeemD.locate(lookupRow, Locate.FIRST)) {
                dsRedeemD.insertRow(false);

                String type = data.get("type").textValue();
                dsRedeemD.setLong("redeem_id", data.get("redeem_id").longValue());
                dsRedeemD.setString("type", type);

                if (!data.get("value").isNull()) {
                    dsRedeemD.setLong("value", data.get("value").longValue());
                } else {
                    dsRedeemD.setAssignedNull("value");
                }

                if (useMap) {
                    mapKey.put(key, true);
                }

                // Only deletions and inserts mark the page as changed. A row that already exists
                // is left untouched.
                isUpdateDataRedeemD = true;
            }

        }

        dsList.add(dsRedeemD);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs);
        dsList.clear();

        // With total_page 1 or 0, the reload happens only if something changed. With total_page 3,
        // it happens after page 3 whether or not anything changed. Reload failures are printed
        // rather than thrown, so the page result is still returned.
        if ((pagecount == 1 || pagecount == 0) && isUpdateDataRedeemD
                || (page > 1 && page == pagecount)) {
            try {
                RedeemDList.getInstance().Load();
            } catch (Exception e) {
                Exceptions.printStackTrace(e);
            }
        }

        return result;
    }

}
