/*
 * Converts one page of a JSON redeem response into rows of the shared Redeem data set: unknown ids
 * are inserted, all fields of existing ids are overwritten, and the result is saved. Every id seen
 * is appended to listRedeem, which RedeemDDeserializer and RedeemItemDeserializer read on their
 * page 1 to delete the detail rows of those redeems. Codes are written in two steps: a row may
 * first get its code with a "-TMP" suffix, and setCode later writes the real code, with a second
 * save when a code changed. The latest updated_at values are folded into timestamp through
 * setTimestamp.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.abstraction.Locatable;
import com.galdenix.bee.bl.poin.Redeem;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.RedeemResult;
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
import java.util.List;
import java.util.Map;

public class RedeemDeserializer extends JsonDeserializer<RedeemResult> {

    private static Timestamp timestamp;
    private static int pagecount;
    /**
     * Holds the ids from every page since the last init or reset, so it grows across pages and can
     * repeat an id.
     */
    private static List<Long> listRedeem = new ArrayList<>();
    private static boolean isInitialDownload = false;
    private static boolean useMap = false;
    /**
     * Ids known to be in the table; used only while useMap is true.
     */
    private static Map<Long, Boolean> mapKey = new HashMap<>();
    /**
     * Codes known to be in the table. An inserted row whose code is already listed here first gets
     * the "-TMP" suffix.
     */
    private static Map<String, Boolean> mapCode = new HashMap<>();
    /**
     * Ids given a "-TMP" code on the current page. deserialize clears it at the start and end of
     * each call.
     */
    private static Map<Long, Boolean> mapKey_CodeConcatTmp = new HashMap<>();

    public RedeemDeserializer() {
    }

    /**
     * Clearing listRedeem here starts a new batch for the detail and item deserializers. The table
     * is loaded into the key sets only for an initial download.
     */
    public static void init() throws Exception {
        listRedeem.clear();
        useMap = false;

        if (isInitialDownload) {
            useMap = true;
        }

        mapKey.clear();
        mapCode.clear();

        if (useMap) {

            Redeem db = Redeem.getInstance();
            db.Load();
            DataSet ds = db.getDataSet();
            int count = ds.getRowCount();

            for (int i = 0; i < count; i++) {
                ds.goToRow(i);
                Long id = ds.getLong("id");
                String code = ds.getString("code");
                mapKey.put(id, true);
                mapCode.put(code, true);
            }

        }
    }

    public static void reset() {
        listRedeem.clear();
        isInitialDownload = false;
        useMap = false;
        mapKey.clear();
        mapCode.clear();
    }

    public static void setInitialDownload(boolean isInitialDownload ) {
        RedeemDeserializer.isInitialDownload = isInitialDownload;
    }
    
    public static int getPageCount() {
        return pagecount;
    }

    @Override
    public RedeemResult deserialize(JsonParser parser,
            DeserializationContext dc) throws IOException,
            JsonProcessingException {

        JsonNode node = parser.getCodec().readTree(parser);
        RedeemResult result = new RedeemResult();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode list = node.get("data");
        pagecount = (int) node.get("total_page").longValue();

        // Cleared per page, so getTimestamp reflects only the updated_at values of the latest
        // page.
        timestamp = null;

        ArrayList<DataSet> dsList = new ArrayList<DataSet>();
        Redeem dbPoin = Redeem.getInstance();
        DataSet dsPoin = dbPoin.getDataSet();

        boolean isChangeCode = false;
        mapKey_CodeConcatTmp.clear();

        for (JsonNode data : list) {
            Long id = data.get("id").longValue();
            String code = data.get("code").textValue();

            boolean isCheckKeyOnDataSet = true;
            // Without useMap, every row starts out marked for "-TMP". With useMap, only rows whose
            // code clashes or changes are marked.
            boolean isCodeConcatTmp = true;

            if (useMap) {
                isCodeConcatTmp = false;
                if (!mapKey.containsKey(id)) {
                    isCheckKeyOnDataSet = false;
                }
            }
            
            // After either the locate or the insert, the data set cursor sits on this id's row,
            // and every setter below writes to it.
            if (!isCheckKeyOnDataSet || !dbPoin.locateByLongColumn("id", data.get("id").longValue())) {
                dsPoin.insertRow(false);
                dsPoin.setLong("id", data.get("id").longValue());
                if (useMap) {
                    mapKey.put(id, true);
                    if (mapCode.containsKey(code)) {
                        isCodeConcatTmp = true;
                    }
                }
            }

            // The comparison ignores case, so "abc" stored and "ABC" received does not count as a
            // change.
            if (!dsPoin.isNull("code") && !dsPoin.getString("code").equalsIgnoreCase(code)) {
                isChangeCode = true;
                if (useMap) {
                    isCodeConcatTmp = true;
                }
            }

            if (isCodeConcatTmp) {
                // For example, "R01" is written as "R01-TMP" until setCode replaces it.
                dsPoin.setString("code", code.concat("-TMP"));
                if (useMap) {
                    mapKey_CodeConcatTmp.put(id, true);
                }
            } else {
                dsPoin.setString("code", code);
            }

            dsPoin.setString("name", data.get("name").textValue());
            dsPoin.setString("redeemtype_code", data.get("redeemtype_code").textValue());
            dsPoin.setBigDecimal("qtypoin", data.get("qtypoin").decimalValue());
            dsPoin.setBigDecimal("amount", data.get("amount").decimalValue());
            dsPoin.setBoolean("isbranch", data.get("isbranch").booleanValue());
            dsPoin.setBoolean("isbpgrp1", data.get("isbpgrp1").booleanValue());
            dsPoin.setBoolean("isperiode", data.get("isperiode").booleanValue());
            dsPoin.setBoolean("active", data.get("active").booleanValue());
            dsPoin.setBoolean("isvoid", data.get("isvoid").booleanValue());

            if (!data.get("startdate").isNull()) {
                dsPoin.setTimestamp("startdate", new Timestamp(BHelp.getDateWithoutTimeZone(data.get("startdate").textValue()).getTime()));
                dsPoin.setTimestamp("enddate", new Timestamp(BHelp.getDateWithoutTimeZone(data.get("enddate").textValue()).getTime()));
            } else {
                dsPoin.setTimestamp("startdate", null);
                dsPoin.setTimestamp("enddate", null);
            }

            if (!data.get("acc_sout").isNull()) {
                // acc_sout arrives as an object, and only its value field is stored.
                dsPoin.setLong("acc_sout", data.get("acc_sout").get("value").longValue());
            } else {
                dsPoin.setAssignedNull("acc_sout");
            }

            DeserializerUtil.setCrtAndUpd(dsPoin, data);

            setTimestamp(data.get("updated_at").textValue());

            // Every id on the page is recorded, whether it was inserted or updated.
            listRedeem.add(data.get("id").longValue());

        }

        // When no code changed, the real codes overwrite the "-TMP" ones before the only save, so
        // that save already carries the real codes.
        if (!isChangeCode) {
            setCode(list, dbPoin, dsPoin);
        }

        dsList.add(dsPoin);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs);
        dsList.clear();

        // When a code changed, the first save writes the "-TMP" codes, and the real codes follow
        // in a second save. That save runs only if setCode located at least one row.
        if (isChangeCode) {
            boolean isEdit = setCode(list, dbPoin, dsPoin);
            if (isEdit) {
                dsList.add(dsPoin);
                arrayOfDs = new DataSet[dsList.size()];
                dsList.toArray(arrayOfDs);
                DatabaseUtil.saveChanges(arrayOfDs);
                dsList.clear();
            }
        }       

        // This page's codes are recorded so that later pages treat them as existing.
        if (useMap) {
            for (JsonNode jn : list) {
                mapCode.put(jn.get("code").textValue(), true);
            }
        }

        mapKey_CodeConcatTmp.clear();

        return result;
    }

    /**
     * With useMap, it rewrites only ids marked in mapKey_CodeConcatTmp, and nothing at all if none
     * are marked. Otherwise it rewrites every id on the page. It returns true if any row was
     * located and changed.
     */
    private static boolean setCode(JsonNode data, Locatable db, DataSet ds) {
        boolean isEdit = false;

        if (useMap) {
            if (!mapKey_CodeConcatTmp.isEmpty()) {
                for (JsonNode jn : data) {
                    Long id = jn.get("id").longValue();
                    if (mapKey_CodeConcatTmp.containsKey(id)
                            && db.locateByLongColumn("id", id)) {
                        ds.setString("code", jn.get("code").textValue());
                        isEdit = true;
                    }
                }
            }
        } else {
            for (JsonNode jn : data) {
                if (db.locateByLongColumn("id", jn.get("id").longValue())) {
                    ds.setString("code", jn.get("code").textValue());
                    isEdit = true;
                }
            }
        }

        return isEdit;
    }

    public static void setTimestamp(String tmpstmp) {
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    public static Timestamp getTimestamp() {
        return timestamp;
    }

    public static List<Long> getListRedeem() {
        return listRedeem;
    }

}
