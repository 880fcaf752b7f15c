/*
 * Turns one page of point-rule JSON into rows of the PoinRule data set, inserting unknown ids and
 * overwriting known ones, then saves them. Callers set the initial-download flag, call init, then
 * deserialize each page; reset clears the flags and maps. In initial-download mode init fills id
 * and code maps from the stored table, so ids absent from the map skip the data set search. A code
 * can first be written with a "-TMP" suffix; setCode replaces it with the real code, either before
 * the single save or in a second save when a stored code changed. Rule ids and the timestamp built
 * through setTimestamp are exposed through static getters.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.abstraction.Locatable;
import com.galdenix.bee.bl.poin.PoinRule;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.PoinRuleResult;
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
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Deserializer class for Point Rule Data.
 *
 */
public class PoinRuleDeserializer extends JsonDeserializer<PoinRuleResult> {

    /**
     * Built from each row's updated_at through BHelp.setTimeStamp, and set to null at the start of
     * every deserialize call.
     */
    private static Timestamp timestamp;
    /**
     * total_page of the latest response, truncated to int.
     */
    private static int pagecount;
    
    /**
     * Ids of every deserialized rule, kept across pages until init or reset clears them.
     */
    private static List<Long> listPointRule = new ArrayList<>();
    
    /**
     * Read only by init, so it must be set before init for map mode to take effect.
     */
    private static boolean isInitialDownload = false;
    
    private static boolean useMap = false;
    /**
     * In map mode, ids and codes known to be in the table, either stored or already written; the
     * values are always true and only the keys matter.
     */
    private static Map<Long, Boolean> mapKey = new HashMap<>();
    private static Map<String, Boolean> mapCode = new HashMap<>();
    /**
     * Ids whose row got a -TMP code in the current call; filled only in map mode and cleared at
     * the start and end of deserialize.
     */
    private static Map<Long, Boolean> mapKey_CodeConcatTmp = new HashMap<>();
    
    /**
     * Initialize static variables
     *
     * @throws Exception 
     */
    public static void init() throws Exception {
        listPointRule.clear();
        
        // Map mode follows the initial-download flag; otherwise the maps stay empty and every row
        // is searched in the data set.
        useMap = false;
        if (isInitialDownload) {
            useMap = true;
        }
        
        mapKey.clear();
        mapCode.clear();
        
        if (useMap) {
            // Load fills the data set with the stored rules, and each row's id and code go into
            // the maps.
            PoinRule db = PoinRule.getInstance();
            db.Load();
            DataSet ds = db.getDataSet();
            
            int count = ds.getRowCount();
            for (int i = 0; i < count; i++) {
                ds.goToRow(i);
                
                Long id = ((Number)ds.getLong("id")).longValue();
                String code = ds.getString("code");
                
                mapKey.put(id, true);
                mapCode.put(code, true);
            }
        }
    }

    /**
     * Reset static variables
     *
     */
    public static void reset() {
        // Timestamp and page count are left as they are.
        listPointRule.clear();
        
        isInitialDownload = false;
        useMap = false;
        
        mapKey.clear();
        mapCode.clear();
    }
    
    /**
     * Set static variable isInitialDownload
     *
     * @param isInitialDownload
     */
    public static void setInitialDownload(boolean isInitialDownload) {
        PoinRuleDeserializer.isInitialDownload = isInitialDownload;
    }
    
    /**
     * Get Page Count.
     *
     * @return integer
     */
    public static int getPageCount() {
        return pagecount;
    }

    /**
     * Reads status, data and total_page, then upserts every data element into the shared PoinRule
     * data set. A missing status or total_page node gives null and fails here; a non-boolean
     * status fails the cast.
     */
    @Override
    public PoinRuleResult deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        PoinRuleResult result = new PoinRuleResult();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode list = node.get("data");
        pagecount = (int) node.get("total_page").longValue();
        
        timestamp = null;
        ArrayList<DataSet> dsList = new ArrayList<>();
        PoinRule dbPoin = PoinRule.getInstance();
        DataSet dsPoin = dbPoin.getDataSet();
        
        // Set when any located row's stored code differs, ignoring case, from the incoming code;
        // it decides whether real codes go in before the save or after it.
        boolean isChangeCode = false;
        mapKey_CodeConcatTmp.clear();
        
        for (JsonNode data : list) {
            Long id = ((Number)data.get("id").longValue()).longValue();
            String code = data.get("code").textValue();
            
            // Without map mode every row is searched by id and every code gets the -TMP suffix. In
            // map mode the suffix starts off, and an id absent from mapKey is inserted without
            // searching.
            boolean isCheckKeyOnDataSet = true;
            boolean isCodeConcatTmp = true;
            
            if (useMap) {
                isCodeConcatTmp = false;
                
                if (!mapKey.containsKey(id)) {
                    isCheckKeyOnDataSet = false;
                }
            }
            
            // When the id is found, the setters below edit the located row; otherwise a new row is
            // inserted and given the incoming id.
            if (!isCheckKeyOnDataSet || !dbPoin.locateByLongColumn("id", data.get("id").longValue())) {
                dsPoin.insertRow(false);
                dsPoin.setLong("id", data.get("id").longValue());
                
                if (useMap) {
                    mapKey.put(id, true);
                    
                    // A new row whose code already belongs to a stored or earlier row is given the
                    // suffix.
                    if (mapCode.containsKey(code)) {
                        isCodeConcatTmp = true;
                    }
                }
            }
            
            // Newly inserted rows have a null code and skip this check. Example: stored "B" and
            // incoming "a" for id 7 sets isChangeCode and, in map mode, marks id 7 for the suffix;
            // stored "A" with incoming "a" changes nothing.
            if (!dsPoin.isNull("code")) {
                if (!dsPoin.getString("code").equalsIgnoreCase(code)) {
                    isChangeCode = true;
                    
                    if (useMap) {
                        isCodeConcatTmp = true;
                    }
                }
            }
            
            // The suffixed code is written now and swapped for the real one by setCode.
            if (isCodeConcatTmp) {
                dsPoin.setString("code", code.concat("-TMP"));
                
                if (useMap) {
                    mapKey_CodeConcatTmp.put(id, true);
                }
            } else {
                dsPoin.setString("code", code);
            }
            
            dsPoin.setString("name", data.get("name").textValue());
            dsPoin.setShort("priority", data.get("priority").shortValue());
            dsPoin.setString("pointype_code", data.get("pointype_code").textValue());
            dsPoin.setBoolean("ismultiple", data.get("ismultiple").booleanValue());
            // Null amounts, quantities and minimum amounts are stored as zero rather than null.
            if (!data.get("amount").isNull()) {
                dsPoin.setBigDecimal("amount", data.get("amount").decimalValue());
            } else {
                dsPoin.setBigDecimal("amount", BigDecimal.ZERO);
            }
            if (!data.get("qtypoin").isNull()) {
                dsPoin.setBigDecimal("qtypoin", data.get("qtypoin").decimalValue());
            } else {
                dsPoin.setBigDecimal("qtypoin", BigDecimal.ZERO);
            }
            dsPoin.setBoolean("isbranch", data.get("isbranch").booleanValue());
            dsPoin.setBoolean("isbpgrp1", data.get("isbpgrp1").booleanValue());
            dsPoin.setBoolean("isperiode", data.get("isperiode").booleanValue());
            dsPoin.setBoolean("active", data.get("active").booleanValue());
            dsPoin.setBoolean("isvoid", data.get("isvoid").booleanValue());
            // enddate is only read when startdate is present; without a startdate both are
            // cleared.
            if (!data.get("startdate").isNull()) {
                dsPoin.setTimestamp("startdate", new Timestamp(BHelp.getDateWithoutTimeZone(data.get("startdate").textValue()).getTime()));
                dsPoin.setTimestamp("enddate", new Timestamp(BHelp.getDateWithoutTimeZone(data.get("enddate").textValue()).getTime()));
            } else {
                dsPoin.setTimestamp("startdate", null);
                dsPoin.setTimestamp("enddate", null);
            }
            if (!data.get("minamt").isNull()) {
                dsPoin.setBigDecimal("minamt", data.get("minamt").decimalValue());
            } else {
                dsPoin.setBigDecimal("minamt", BigDecimal.ZERO);
            }
            dsPoin.setBoolean("istargetitem", data.get("istargetitem").booleanValue());
            dsPoin.setBoolean("istargetitemgrp1", data.get("istargetitemgrp1").booleanValue());
            dsPoin.setBoolean("istargetbrand", data.get("istargetbrand").booleanValue());
            dsPoin.setBoolean("istargetallitem", data.get("istargetallitem").booleanValue());
            dsPoin.setBoolean("isactiveperiod", data.get("isactiveperiod").booleanValue());
            dsPoin.setString("periodtype_code", data.get("periodtype_code").textValue());
            dsPoin.setShort("xday", data.get("xday").shortValue());
            dsPoin.setShort("xyear", data.get("xyear").shortValue());
            DeserializerUtil.setCrtAndUpd(dsPoin, data);
            
            setTimestamp(data.get("updated_at").textValue());
            
            listPointRule.add(data.get("id").longValue());
        }
        
        // With no changed code, setCode writes the real codes into the edited rows before the one
        // save. Example without map mode: id 5 with code "X" is written as "X-TMP" and set back to
        // "X" before saving.
        if (!isChangeCode) {
            setCode(list, dbPoin, dsPoin);
        }
        
        dsList.add(dsPoin);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs);

        dsList.clear();
        
        // When a stored code changed, the suffixed codes are saved first; setCode then writes the
        // real codes, and a second save runs only if some row was edited.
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
        
        // Incoming codes join mapCode after saving, so later pages treat them as taken.
        if (useMap) {
            for (JsonNode jn : list) {
                mapCode.put(jn.get("code").textValue(), true);
            }
        }
        
        mapKey_CodeConcatTmp.clear();
        
        return result;
    }
    
    /**
     * Set Code field value on DataSet.
     *
     * @param data
     * @param db
     * @param ds
     *
     * @return boolean
     */
    private static boolean setCode(JsonNode data, Locatable db, DataSet ds) {
        // Returns true when at least one row was located and its code set. In map mode only ids
        // flagged in mapKey_CodeConcatTmp are touched, and nothing happens when none are flagged;
        // otherwise every id in the list that locates is rewritten with its incoming code.
        boolean isEdit = false;
        
        if (useMap) {
            if (!mapKey_CodeConcatTmp.isEmpty()) {
                for (JsonNode jn : data) {
                    Long id = ((Number)jn.get("id").longValue()).longValue();
                    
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
     * Set TimeStamp from updated_at.
     *
     * @param tmpstmp
     */
    public static void setTimestamp(String tmpstmp) {
        // BHelp.setTimeStamp receives the new text and the current value, and its result replaces
        // the current value.
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    /**
     * Get TimeStamp.
     *
     * @return Timestamp
     */
    public static Timestamp getTimestamp() {
        return timestamp;
    }
    
    /**
     * Get List Point Rule.
     *
     * @return List Point Rule.
     */
    public static List<Long> getListPointRule() {
        // Returns the field itself, so callers see ids added by later pages.
        return listPointRule;
    }
}
