/*
 * Merges one page of channel records from the server into the local channel dataset, matching by
 * id, and saves it. Static state ties the pages of one download together: setInitialDownload and
 * init decide whether lookups go through in-memory maps of known ids and codes, each page adds to
 * those maps, and reset clears them after the run. Codes that may clash are first written with a
 * -TMP suffix and set to their real value in a second step, with one or two saves per page. The
 * page count and the combined updated_at are kept for the caller.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.abstraction.Locatable;
import com.galdenix.beepos.bl.Channel;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.ChannelResult;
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

public class ChannelDeserializer extends JsonDeserializer<ChannelResult> {

    /**
     * Built from the updated_at values of the latest page only, because deserialize sets it to
     * null first.
     */
    private static Timestamp timestamp;
    private static int pagecount;
    private static boolean isInitialDownload = false;
    private static boolean useMap = false;
    /**
     * Ids and codes of every channel known locally or already received in this download; filled
     * only when useMap is on.
     */
    private static Map<Long, Boolean> mapKey = new HashMap();
    private static Map<String, Boolean> mapCode = new HashMap();
    /**
     * Ids on the current page whose code was written with -TMP and still needs its real code;
     * cleared at the start and end of each page.
     */
    private static Map<Long, Boolean> mapKey_CodeConcatTmp = new HashMap();

    /**
     * Must run after setInitialDownload and before the first page. When an initial download is
     * set, it loads all local channels and records their ids and codes; otherwise it only clears
     * the maps.
     */
    public static void init() throws Exception{
        useMap = false;
        if(isInitialDownload){
            useMap = true;
        }
        mapKey.clear();
        mapCode.clear();
        if(useMap){
            Channel db = Channel.getInstance();
            db.Load();
            DataSet ds = db.getDataSet();
            int count = ds.getRowCount();
            for(int i = 0; i < count; i++){
                ds.goToRow(i);
                Long id = ds.getLong("id");
                String code = ds.getString("code");
                mapKey.put(id, true);
                mapCode.put(code, true);
            }
        }
    }
    
    /**
     * Turns map mode off and empties the id and code maps, so the next download needs
     * setInitialDownload and init again.
     */
    public static void reset(){
        isInitialDownload = false;
        useMap = false;
        mapKey.clear();
        mapCode.clear();
    }
    
    public static void setInitialDownload(boolean isInitialDownload){
        ChannelDeserializer.isInitialDownload = isInitialDownload;
    }

    public static int getPageCount() {
        return pagecount;
    }

    @Override
    public ChannelResult deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);

        ChannelResult result = new ChannelResult();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode data = node.get("data");
        // total_page is truncated to int and exposed through getPageCount.
        pagecount = (int) node.get("total_page").longValue();
        ArrayList<DataSet> dsList = new ArrayList();
        timestamp = null;
        Channel dbCh = Channel.getInstance();
        DataSet dsCh = dbCh.getDataSet();
        boolean isChangeCode = false;
        boolean isEdit = false;

        mapKey_CodeConcatTmp.clear();
        for (JsonNode ch : data) {
            Long id = ch.get("id").longValue();
            String code = ch.get("code").textValue();
            // Without maps, every channel is looked up in the dataset and every code starts as a
            // -TMP code. With maps, only ids already known are looked up, and codes start plain.
            boolean isCheckKeyOnDataSet = true;
            boolean isCodeConcatTmp = true;
            if(useMap){
                isCodeConcatTmp = false;
                if(!mapKey.containsKey(id)){
                    isCheckKeyOnDataSet = false;
                }
            }
            // An id that is unknown, or that locate does not find, becomes a new row. Otherwise
            // locate leaves the cursor on the existing row, which the setters below overwrite.
            if (!isCheckKeyOnDataSet || !dbCh.locateByLongColumn("id", id)) {
                dsCh.insertRow(false);
                dsCh.setLong("id", id);
                if(useMap){
                    mapKey.put(id, true);
                    // A new row whose code another channel already holds is stored as the code
                    // plus -TMP until setCode runs.
                    if(mapCode.containsKey(code)){
                        isCodeConcatTmp = true;
                    }
                }
            }
            // A row whose stored code differs from the incoming one marks the whole page as
            // changing codes. A newly inserted row has a null code and never counts.
            if ((!dsCh.isNull("code") && !dsCh.getString("code").equalsIgnoreCase(code))) {
                isChangeCode = true;
                if(useMap){
                    isCodeConcatTmp = true;
                }
            }
            
            // Example with maps on: a new id with code A, where A is already in mapCode, is stored
            // as A-TMP and its id is recorded for setCode.
            if(isCodeConcatTmp){
                dsCh.setString("code", code.concat("-TMP"));
                if(useMap){
                    mapKey_CodeConcatTmp.put(id, true);
                }
            }else{
                dsCh.setString("code", code);
            }
            dsCh.setString("name", ch.get("name").textValue());
            if (!ch.get("pricelvl_id").isNull()) {
                dsCh.setLong("pricelvl_id", ch.get("pricelvl_id").longValue());
            } else {
                dsCh.setAssignedNull("pricelvl_id");
            }
            if (!ch.get("color").isNull()) {
                dsCh.setString("color", ch.get("color").textValue());
            } else {
                dsCh.setString("color", null);
            }
            dsCh.setBoolean("ispos", ch.get("ispos").booleanValue());
            dsCh.setBoolean("active", ch.get("active").booleanValue());
            DeserializerUtil.setCrtAndUpd(dsCh, ch);
            setTimestamp(ch.get("updated_at").textValue());

        }
        
        // When no stored code changes, the real codes are restored before the only save. Otherwise
        // the page is saved first with its -TMP codes, and the real codes go in a second save.
        if (!isChangeCode) {
            setCode(data, dbCh, dsCh);
        }
        
        dsList.add(dsCh);

        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs);
        dsList.clear();

        if (isChangeCode) {
            isEdit = setCode(data, dbCh, dsCh);

            if (isEdit) {
                dsList.add(dsCh);

                arrayOfDs = new DataSet[dsList.size()];
                dsList.toArray(arrayOfDs);
                DatabaseUtil.saveChanges(arrayOfDs);
                dsList.clear();
            }
        }

        // Codes from this page are added so that later pages treat them as taken.
        if(useMap){
            for(JsonNode jn : data){
                mapCode.put(jn.get("code").textValue(), true);
            }
        }
        
        mapKey_CodeConcatTmp.clear();
        return result;
    }

    /**
     * Writes the real code onto each channel it can locate: with maps, only the ids recorded in
     * mapKey_CodeConcatTmp; without them, every id on the page. Returns true if any row was set.
     */
    private static boolean setCode(JsonNode data, Locatable db, DataSet ds){
        boolean isEdit = false;
        if(useMap){
            if(!mapKey_CodeConcatTmp.isEmpty()){
                for(JsonNode jn : data){
                    Long id = jn.get("id").longValue();
                    if(mapKey_CodeConcatTmp.containsKey(id)){
                        if(db.locateByLongColumn("id", id)){
                            ds.setString("code", jn.get("code").textValue());
                            isEdit = true;
                        }
                    }
                }
            }
        }else{
            for (JsonNode ch : data) {
                if(db.locateByLongColumn("id", ch.get("id").longValue())){
                    ds.setString("code", ch.get("code").textValue());
                    isEdit = true;
                }
            }
        }
        return isEdit;
    }
    
    /**
     * Combines the new value with the current timestamp through BHelp.setTimeStamp and stores the
     * result.
     */
    public static void setTimestamp(String tmpstmp) {
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    public static Timestamp getTimestamp() {
        return timestamp;
    }

}
