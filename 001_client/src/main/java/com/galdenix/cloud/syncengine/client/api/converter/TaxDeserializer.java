/*
 * Merges a paged JSON list of tax records into the Tax dataset, keyed by code, and saves it
 * through DatabaseUtil.saveChanges. After setInitialDownload(true), init loads every existing code
 * into mapKey, so deserialize can insert codes missing from the map without searching the dataset.
 * reset turns that mode off and empties the map. The newest updated_at and total_page are kept in
 * static fields for getTimestamp and getPageCount.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.Tax;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.TaxResult;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.cloud.syncengine.client.util.DeserializerUtil;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TaxDeserializer extends JsonDeserializer<TaxResult> {
    private static java.sql.Timestamp timestamp;
    private static int pagecount;

    /**
     * Read only by init, so changing it has no effect until init runs again.
     */
    private static boolean isInitialDownload = false;
    private static boolean useMap = false;
    /**
     * Codes known to exist in the Tax dataset; only the keys matter, and every value is true.
     */
    private static Map<String, Boolean> mapKey = new HashMap<>();

    /** verif untuk initial download agar data dalam jumlah banyak di proses lebih cepat */
    public static void init() throws Exception {
        useMap = false;
        if (isInitialDownload) useMap = true;
        mapKey.clear();
        if (useMap) {
            Tax db = Tax.getInstance();
            db.Load();
            com.borland.dx.dataset.DataSet ds = db.getDataSet();
            final int count = ds.getRowCount();
            for (int i = 0; i < count; i++) {
                // Visits every loaded row to record its code.
                ds.goToRow(i);
                final String code = ds.getString("code");
                mapKey.put(code, true);
            }
        }
    }

    public static void reset() {
        isInitialDownload = false;
        useMap = false;
        mapKey.clear();
    }

    public static void setInitialDownload(boolean isInitialDownload) {
        TaxDeserializer.isInitialDownload = isInitialDownload;
    }

    @Override
    public TaxResult deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        JsonNode node = p.getCodec().readTree(p);
        TaxResult result = new TaxResult();      
        // booleanValue gives false when "status" is not a JSON boolean.
        result.status = node.get("status").booleanValue();
        JsonNode data = node.get("data");
        
        pagecount = (int) node.get("total_page").longValue();
        
        ArrayList<DataSet> dsList = new ArrayList<>();

        Tax dbTax = Tax.getInstance();
        DataSet dsTax = dbTax.getDataSet();

        try {
            // Bypass is switched on for the whole load and switched off in finally, even when
            // saving throws.
            dbTax.setBypass(true);
            for (JsonNode tax : data) {
                final String code = tax.get("code").textValue();
                boolean isCheckKeyOnDataSet = true;
                // With the map on, a code absent from mapKey is inserted without a locate; a code
                // present in it still needs the locate to reach its row.
                if (useMap) {
                    if (!mapKey.containsKey(code)) isCheckKeyOnDataSet = false;
                }
                // The setters below write to the current row, which is either the located row or
                // the newly inserted one.
                if (!isCheckKeyOnDataSet || !dbTax.locateByStringColumn("code", code)) {
                    dsTax.insertRow(false);
                    dsTax.setString("code", code);
                    // Recording the new code means a repeat in this page or a later page is
                    // located instead of inserted again.
                    if (useMap) mapKey.put(code, true);
                }
                dsTax.setString("name", tax.get("name").textValue());              
                dsTax.setString("expr", tax.get("expr").textValue());
                dsTax.setString("expr_noreg", tax.get("expr_noreg").textValue());
                dsTax.setBoolean("active", tax.get("active").booleanValue());
               
                // acc_onpurc must be present; a JSON null is stored as an assigned null.
                if (!tax.get("acc_onpurc").isNull()) {
                    dsTax.setLong("acc_onpurc", tax.get("acc_onpurc").longValue());
                } else {
                    dsTax.setAssignedNull("acc_onpurc");
                }
                if (!tax.get("acc_onsale").isNull()) {
                    dsTax.setLong("acc_onsale", tax.get("acc_onsale").longValue());
                } else {
                    dsTax.setAssignedNull("acc_onsale");
                }
       
                if ((tax.get("version") != null) && (!tax.get("version").isNull())) {
                    dsTax.setLong("version", tax.get("version").longValue());
                } else {
                    dsTax.setAssignedNull("version");
                }
                
                // Only absence is checked here, so a JSON null gives booleanValue false rather
                // than an assigned null.
                if ((tax.get("isdefault") != null)) {
                    dsTax.setBoolean("isdefault", tax.get("isdefault").booleanValue());
                } else {
                    dsTax.setAssignedNull("isdefault");
                }
                if ((tax.get("calcdpp") != null) && (!tax.get("calcdpp").isNull())) {
                    dsTax.setString("calcdpp", tax.get("calcdpp").textValue());
                } else {
                    dsTax.setAssignedNull("calcdpp");
                }
                DeserializerUtil.setCrtAndUpd(dsTax, tax);
                // updated_at must be present; BHelp.setTimeStamp decides which value is kept.
                setTimestamp(tax.get("updated_at").textValue());
            }
            dsList.add(dsTax);
            DataSet[] arrayOfDs = new DataSet[dsList.size()];
            dsList.toArray(arrayOfDs);
            // All rows of the page are saved in one call.
            DatabaseUtil.saveChanges(arrayOfDs);
            dsList.clear();
        } finally {
            dbTax.setBypass(false);
        }
        return result;
    }    

    public static void setTimestamp(String tmpstmp) {
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }
    public static java.sql.Timestamp getTimestamp() {
        return timestamp;
    }

    public static int getPageCount() {
        return pagecount;
    }
}
