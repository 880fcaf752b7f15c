/*
 * Upserts one page of item JSON rows into the shared Item dataset, copying flags, names, accounts,
 * units and quantities, and saves them with Item bypass switched on for the whole call and
 * switched off in a finally block. Codes that might clash with other rows are first written as
 * BPD-<code>-TMP and replaced by the real code through setCode, either before the single save or
 * in a second save when a stored code changed. setInitialDownload(true) followed by init enables
 * map mode, where stored ids and codes are preloaded so new ids skip the lookup and only clashing
 * codes take the temporary form.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.abstraction.Locatable;
import com.galdenix.beepos.bl.Item;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.ItemResult_V2;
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

public class ItemDeserializer_V2 extends JsonDeserializer<ItemResult_V2> {

    /**
     * Cleared at the start of each deserialize call, so afterwards it reflects only that page's
     * updated_at values as combined by BHelp.setTimeStamp.
     */
    private static Timestamp timestamp;
    private static int pagecount;
 
    private static boolean isInitialDownload = false;
    private static boolean useMap = false;
    private static Map<Long,Boolean> mapKey = new HashMap<>();
    /**
     * Codes known to exist locally; in map mode each new row's code is checked against it.
     */
    private static Map<String,Boolean> mapCode = new HashMap<>();
    
    // for code conflict protection
    private static Map<Long,Boolean> mapKey_CodeConcatTmp = new HashMap<>();

    /**
     * Map mode comes only from the flag set beforehand; then every stored Item id and code is
     * loaded, e.g. rows (10,"A01") and (11,"A02") give mapKey {10,11} and mapCode {"A01","A02"}.
     */
    public static void init() throws Exception {
        useMap = false;
        if (isInitialDownload) {
            useMap = true;
        }
        mapKey.clear();
        mapCode.clear();
        if (useMap) {
            Item db = Item.getInstance();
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
    
    /**
     * Turns map mode off and empties the id and code maps, so later pages locate every id and give
     * every row a temporary code first.
     */
    public static void reset() {
        isInitialDownload = false;
        useMap = false;
        mapKey.clear();
        mapCode.clear();
    }
    
    public static void setInitialDownload(boolean isInitialDownload) {
        ItemDeserializer_V2.isInitialDownload = isInitialDownload;
    }
    
    public static int getPageCount(){
        return pagecount;
    }

    @Override
    public ItemResult_V2 deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        ItemResult_V2 result = new ItemResult_V2();
        result.status = node.get("status").booleanValue();
        JsonNode data = node.get("data");
        // Expects total_page in every response; the value is kept statically for getPageCount.
        pagecount = (int) node.get("total_page").longValue();

        ArrayList<DataSet> dsList = new ArrayList<>();

        // Reset so the timestamp describes this page only.
        timestamp = null;
        
        // Becomes true once any row's stored code differs from the incoming one, which switches to
        // the two-save path.
        boolean isChangeCode = false;
        
        Item dbItem = Item.getInstance();
        DataSet dsItem = dbItem.getDataSet();
        
        JsonNode itemList = data;
        
        try {
            // Bypass stays on through both saves and is switched off in finally even if parsing or
            // saving throws.
            dbItem.setBypass(true);
            
            mapKey_CodeConcatTmp.clear();
            for (JsonNode item : itemList) {
                Long id = item.get("id").longValue();
                String code = item.get("code").textValue();
                boolean isCheckKeyOnDataSet = true;
                // Outside map mode every row starts with the temporary code; map mode starts
                // without it and turns it on only for a detected clash.
                boolean isCodeConcatTmp = true;
                if (useMap) {
                    isCodeConcatTmp = false;
                    if (!mapKey.containsKey(id)) {
                        isCheckKeyOnDataSet = false;
                    }
                }
                if (!isCheckKeyOnDataSet || !dbItem.locateByLongColumn("id", item.get("id").longValue())) {
                    dsItem.insertRow(false);
                    dsItem.setLong("id", item.get("id").longValue());
                    if (useMap) {
                        mapKey.put(id, true);
                        // A new id whose code is already stored gets the temporary code, e.g. code
                        // "A01" while id 10 holds "A01".
                        if (mapCode.containsKey(code)) {
                            isCodeConcatTmp = true;
                        }
                    }
                }
                
                dsItem.setBoolean("ispurc", item.get("ispurc").booleanValue());
                dsItem.setBoolean("isstock", item.get("isstock").booleanValue());
                dsItem.setBoolean("ismfg", item.get("ismfg").booleanValue());
                dsItem.setBoolean("issale", item.get("issale").booleanValue());
                dsItem.setString("name1", item.get("name1").textValue());
                dsItem.setString("name2", item.get("name2").textValue());
                
                //untuk semua data baru dan menemukan kode yang sama, maka di set sebagai BPD-xxx-TMP
                //jika di json code isi maka codenya juga di isi
                if (!dsItem.isNull("code") && !dsItem.getString("code").equalsIgnoreCase(item.get("code").textValue())) {
                    // Reached when the current row already has a code that differs ignoring case,
                    // e.g. stored "A01" and incoming "B07"; two rows swapping codes within a page
                    // would otherwise hold the same code at save time.
                    isChangeCode = true;
                    if (useMap) {
                        isCodeConcatTmp = true;
                    }
                }
                
                if (isCodeConcatTmp) {
                    // Example: code "A01" is written as "BPD-A01-TMP" until setCode restores
                    // "A01".
                    dsItem.setString("code", "BPD-".concat(item.get("code").textValue()).concat("-TMP"));
                    if (useMap) {
                        mapKey_CodeConcatTmp.put(id, true);
                    }
                } else {
                    dsItem.setString("code", item.get("code").textValue());
                }
                
                // A JSON null brand is stored as an assigned null rather than leaving the old
                // value.
                if (!item.get("brand_id").isNull()) {
                    dsItem.setLong("brand_id", item.get("brand_id").longValue());
                }else{
                    dsItem.setAssignedNull("brand_id");
                }
                dsItem.setString("itemtype_code", item.get("itemtype_code").textValue());
                dsItem.setBoolean("usepid", item.get("usepid").booleanValue());
                dsItem.setBoolean("uniquepid", item.get("uniquepid").booleanValue());
                if (!item.get("itemgrp1_id").isNull()) {
                    dsItem.setLong("itemgrp1_id", item.get("itemgrp1_id").longValue());
                } else {
                    dsItem.setAssignedNull("itemgrp1_id");
                }
                dsItem.setLong("accinv", item.get("accinv").longValue());
                dsItem.setLong("acccost", item.get("acccost").longValue());
                dsItem.setLong("accsale", item.get("accsale").longValue());
                dsItem.setLong("accsret", item.get("accsret").longValue());
                dsItem.setString("unitdesc", item.get("unitdesc").textValue());
                // Quantities go through BigDecimal.valueOf(double), which uses the double's
                // shortest decimal form, so 0.1 becomes 0.1 rather than its long binary expansion.
                dsItem.setBigDecimal("purcqtymin", BigDecimal.valueOf(item.get("purcqtymin").doubleValue()));
                dsItem.setBigDecimal("qtymin", BigDecimal.valueOf(item.get("qtymin").doubleValue()));
                dsItem.setBigDecimal("qtymax", BigDecimal.valueOf(item.get("qtymax").doubleValue()));
                dsItem.setBigDecimal("qtyreorder", BigDecimal.valueOf(item.get("qtyreorder").doubleValue()));
                // A JSON null note clears the column.
                if (!item.get("note").isNull()) {
                    dsItem.setString("note", item.get("note").textValue());
                } else {
                    dsItem.setString("note", null);
                }
                dsItem.setBoolean("pousepid", item.get("pousepid").booleanValue());
                dsItem.setBoolean("sousepid", item.get("sousepid").booleanValue());
                dsItem.setLong("purcunit", item.get("purcunit").longValue());
                dsItem.setLong("saleunit", item.get("saleunit").longValue());
                dsItem.setLong("stockunit", item.get("stockunit").longValue());
                dsItem.setString("costtype", item.get("costtype").textValue());
                dsItem.setBoolean("active", item.get("active").booleanValue());
                dsItem.setBigDecimal("qtypo", BigDecimal.valueOf(item.get("qtypo").doubleValue()));
                dsItem.setBigDecimal("qtyso", BigDecimal.valueOf(item.get("qtyso").doubleValue()));
                dsItem.setBigDecimal("qtywip", BigDecimal.valueOf(item.get("qtywip").doubleValue()));
                dsItem.setBoolean("isimport", item.get("isimport").booleanValue());
                
                setTimestamp(item.get("updated_at").textValue());
                
                DeserializerUtil.setCrtAndUpd(dsItem, item);
            }
            // With no stored code changed, codes are restored before saving so one save suffices;
            // e.g. a page of only new items outside map mode gets temporary codes in the loop and
            // real codes here.
            if (!isChangeCode) {
                setCode(itemList, dbItem, dsItem);
            }

            dsList.add(dsItem);

            DataSet[] arrayOfDs = new DataSet[dsList.size()];
            dsList.toArray(arrayOfDs);
            // First save; when isChangeCode is set, clashing rows go in under their temporary
            // codes, which frees their old codes.
            DatabaseUtil.saveChanges(arrayOfDs);
            dsList.clear();

            //cek kalau ada yang codenya sama maka harus di buat ulang
            if (isChangeCode) {
                // Second pass restores the real codes now that the old ones are saved away, and
                // saves only if setCode wrote something.
                boolean isEdit = setCode(itemList, dbItem, dsItem);
                if (isEdit) {
                    dsList.add(dsItem);

                    arrayOfDs = new DataSet[dsList.size()];
                    dsList.toArray(arrayOfDs);
                    DatabaseUtil.saveChanges(arrayOfDs);
                    dsList.clear();
                }
            }
            // Codes of this page are added after saving so later pages see them as taken.
            if (useMap) {
                for (JsonNode jn : itemList) {
                    mapCode.put(jn.get("code").textValue(), true);
                }
            }
            mapKey_CodeConcatTmp.clear();
        } finally {
            dbItem.setBypass(false);
        }
        return result;
    }
    
    /**
     * Locates each row of the page by id and writes its JSON code back: in map mode only ids
     * recorded in mapKey_CodeConcatTmp, outside map mode all of them. Returns true if any row was
     * located and written.
     */
    private static boolean setCode(JsonNode data, Locatable db, DataSet ds) {
        boolean isEdit = false;
        if (useMap) {
            if (!mapKey_CodeConcatTmp.isEmpty()) {
                for (JsonNode jn : data) {
                    Long id = jn.get("id").longValue();
                    if (mapKey_CodeConcatTmp.containsKey(id)) {
                        if (db.locateByLongColumn("id", id)) {
                            ds.setString("code", jn.get("code").textValue());
                            isEdit = true;
                        }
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
