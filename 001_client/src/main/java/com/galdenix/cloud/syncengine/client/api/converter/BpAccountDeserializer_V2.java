/*
 * Applies one page of business-partner account rows from a JSON reply to the local BPAcc dataset,
 * steered by static state that every instance shares. In the default update-by-id mode each
 * incoming id updates its local row or is inserted. When the local row's partner has status "RD",
 * that row is first moved to a fresh id and the incoming row is inserted beside it. Other modes go
 * to deserialize2: update-by-bp-id replaces all local rows of the incoming partners, while get
 * mode fills a new, unsaved BPAcc read back through getBPAcc. Callers set the state with setMode,
 * setInitialDownload and init, and restore it with reset.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.BP;
import com.galdenix.beepos.bl.BPAcc;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.beepos.bl.util.QueryUtil;
import com.galdenix.cloud.syncengine.client.model.BpAccountResult_V2;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.cloud.syncengine.client.util.DeserializerUtil;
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
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BpAccountDeserializer_V2 extends JsonDeserializer<BpAccountResult_V2> {
    
    /**
     * Built from each row's updated_at by BHelp.setTimeStamp, which is given the value held so
     * far, so it spans all pages until changed.
     */
    private static Timestamp timestamp;
    private static BPAcc dbBPAcc;
    /**
     * Selects the path in deserialize and keeps its value until setMode or reset changes it.
     */
    private static String mode = "MODE_UPDATE_BY_ID";
    public static String MODE_UPDATE_BY_BPID = "MODE_UPDATE_BY_BPID";
    public static String MODE_GET = "MODE_GET";
    public static String MODE_UPDATE_BY_ID = "MODE_UPDATE_BY_ID";
    
    /**
     * The "total_page" of the most recent reply, read by callers through getPageCount.
     */
    private static int pagecount ;
    private static boolean isInitialDownload = false;
    private static boolean useMap = false;
    /**
     * Holds the ids known to be in the local table during an initial download, so that an id
     * absent from it is inserted without searching the dataset.
     */
    private static Map<Long, Boolean> mapKey = new HashMap<Long, Boolean>();
    
    /**
     * Get map of BPAcc based on ID
     * @throws Exception 
     */
    public static void init() throws Exception{
        // useMap is true only when setInitialDownload(true) came before this call; otherwise the
        // map stays empty and unused.
        useMap = false;
        if(isInitialDownload){
            useMap = true;
        }
        mapKey.clear();
                
        if(useMap){
            BPAcc db = BPAcc.getInstance();
            // Loads the whole table once and records each id, replacing a per-row locate with a
            // map lookup.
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
    
    public static void reset(){
        mode =  MODE_UPDATE_BY_ID;
        isInitialDownload = false;
        useMap = false;
        mapKey.clear();
    }
    
    public static void setInitialDownload(boolean isInitialDownload) {
        BpAccountDeserializer_V2.isInitialDownload = isInitialDownload;
    }

    public static int getPageCount(){
        return pagecount;
    }
    @Override
    public BpAccountResult_V2 deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        // A null or empty mode falls through to the update-by-id path; any other value except
        // MODE_UPDATE_BY_ID goes to deserialize2.
        if (mode != null && !mode.equals("")){
            if(!mode.equals(MODE_UPDATE_BY_ID)){
                return deserialize2(jp, dc);
            }
        }
        JsonNode node = jp.getCodec().readTree(jp);
        BpAccountResult_V2 result = new BpAccountResult_V2();
        // Jackson's booleanValue returns false for a node that is not a boolean, so a malformed
        // status reads as false.
        result.status = node.get("status").booleanValue();
        JsonNode data = node.get("data");
        // A missing "total_page" throws a NullPointerException; a count above the int range is cut
        // by the cast.
        pagecount = (int) node.get("total_page").longValue();
        
        ArrayList<DataSet> dsList = new ArrayList<DataSet>();
        
        BP bpInstance = BP.getInstance();
        // This local variable shadows the static dbBPAcc, so this path never changes what getBPAcc
        // returns.
        BPAcc dbBPAcc = BPAcc.getInstance();
        
        DataSet dsBPAcc = dbBPAcc.getDataSet();
        
        
        JsonNode bpAccList = data;
        // maxIDUpd is the highest incoming id on this page; lastIDTbl caches the
        // table's last id so it is queried at most once per call.
        long maxIDUpd = 0;
        long lastIDTbl = 0;
        long nextID = 0;
        try {
            // The bypass is on for the whole loop and save; the finally block turns it off even if
            // a row or the save throws.
            dbBPAcc.setBypass(true);
            // First pass finds the highest incoming id; for ids 5, 9 and 7, maxIDUpd is 9.
            for (JsonNode bpAccMax : bpAccList) {
                if (bpAccMax.get("id").longValue() > maxIDUpd) {
                    maxIDUpd = bpAccMax.get("id").longValue();
                }
            }
            for (JsonNode bpAcc : bpAccList ) {
                Long id = bpAcc.get("id").longValue();
                if (bpAcc.get("id").longValue() > maxIDUpd){
                    maxIDUpd=bpAcc.get("id").longValue();
                }
                
                boolean isCheckKeyOnDataSet = true;
                if (useMap){
                    if (!mapKey.containsKey(id)){
                        isCheckKeyOnDataSet = false;
                    }
                }

                // A successful locate moves the dataset cursor, and that row is the one setDataSet
                // overwrites below.
                if(isCheckKeyOnDataSet && dbBPAcc.locateByLongColumn("id", bpAcc.get("id").longValue())){       
                    Long bp_id = dsBPAcc.getLong("bp_id");
                    if (bpInstance.locateByLongColumn("id",bp_id)){
                        String bpstatusid = bpInstance.getString("bpstatusid");
                        if (bpstatusid != null){
                            // Only a partner with status "RD" triggers renumbering; otherwise the
                            // located row is updated in place.
                            if (bpstatusid.equalsIgnoreCase("RD")){
                                    // Zero means the table has not been queried yet, so getLastID
                                    // runs at most once per call while it returns a nonzero id.
                                    if (lastIDTbl == 0 ){
                                        lastIDTbl = QueryUtil.getLastID("bpaccount");
                                    }

                                    // The new id is above both the table and the page: with a last
                                    // id of 120 and maxIDUpd 9, nextID is 121 and the next "RD"
                                    // row gets 122; with a last id of 5, it becomes 10.
                                    if (lastIDTbl > maxIDUpd ){
                                        nextID = lastIDTbl +1 ;
                                    }
                                    else{
                                        nextID = maxIDUpd + 1;
                                    }
                                    lastIDTbl = nextID;
                                    // Renumbers the existing local row in place, which frees the
                                    // incoming id; because nextID is above every id on the page,
                                    // it cannot collide with a later incoming row.
                                    dsBPAcc.setLong("id", nextID);
                                   if (useMap){
                                        mapKey.put(nextID, true);
                                        mapKey.remove(id);
                                    }
                                    
                                    // The renumbered row no longer carries the incoming id, so
                                    // unless another row does, a fresh row is inserted to receive
                                    // the incoming data.
                                    if (!dbBPAcc.locateByLongColumn("id", bpAcc.get("id").longValue())){
                                        dsBPAcc.insertRow(false);
                                        dsBPAcc.setLong("id", bpAcc.get("id").longValue());
                                        if (useMap){
                                            mapKey.put(id, true);
                                        }
                                    }
                            }
                        }
                    }
                   
                }
                else{
                    // Reached when the id is not found, or when the initial-download map says it
                    // is absent and the search is skipped.
                    dsBPAcc.insertRow(false);     
                    dsBPAcc.setLong("id", bpAcc.get("id").longValue());
                    if (useMap){
                        mapKey.put(id, true);
                    }
                }
                
                // Writes into whichever row the cursor is on: the located row, or the one just
                // inserted.
                setDataSet(dsBPAcc,bpAcc);
                
                setTimestamp(bpAcc.get("updated_at").textValue());
            }
            dsList.add(dsBPAcc);
            
            DataSet[] arrayOfDs = new DataSet[dsList.size()];
            dsList.toArray(arrayOfDs);
            
            // All rows are saved in one call after the loop; an exception inside the loop skips
            // the save but leaves the edits already made in the dataset.
            DatabaseUtil.saveChanges(arrayOfDs);
        } catch (Exception e) {
            throw e;
        } finally {
            dbBPAcc.setBypass(false);
        }

        return result;
    }

    /**
     * Every key read here must be present, or get returns null and the call throws. JSON nulls are
     * handled in three ways: account and frequency columns become assigned nulls, text columns are
     * set to null, and the day counts are left unchanged.
     */
    private void setDataSet(DataSet dsBPAcc, JsonNode bpAcc) {
        Long bp_id = bpAcc.get("bp_id").longValue();
        Long crc_id = bpAcc.get("crc_id").longValue();
        dsBPAcc.setLong("bp_id",bp_id);
        dsBPAcc.setLong("crc_id",crc_id);
        dsBPAcc.setString("purctermtype",bpAcc.get("purctermtype").textValue());
        dsBPAcc.setString("saletermtype",bpAcc.get("saletermtype").textValue());
        if (!bpAcc.get("accar").isNull()) dsBPAcc.setLong("accar", bpAcc.get("accar").longValue()); else dsBPAcc.setAssignedNull("accar");
        if (!bpAcc.get("accap").isNull()) dsBPAcc.setLong("accap", bpAcc.get("accap").longValue()); else dsBPAcc.setAssignedNull("accap");
        if (!bpAcc.get("apduedays").isNull()) dsBPAcc.setShort("apduedays", bpAcc.get("apduedays").shortValue());
        if (!bpAcc.get("arduedays").isNull()) dsBPAcc.setShort("arduedays", bpAcc.get("arduedays").shortValue());
        if (!bpAcc.get("apdiscdays").isNull()) dsBPAcc.setShort("apdiscdays", bpAcc.get("apdiscdays").shortValue());
        if (!bpAcc.get("ardiscdays").isNull()) dsBPAcc.setShort("ardiscdays", bpAcc.get("ardiscdays").shortValue());
        if (!bpAcc.get("apearlydisc").isNull()) dsBPAcc.setString("apearlydisc", bpAcc.get("apearlydisc").textValue()); else dsBPAcc.setString("apearlydisc", null);
        if (!bpAcc.get("arearlydisc").isNull()) dsBPAcc.setString("arearlydisc", bpAcc.get("arearlydisc").textValue()); else dsBPAcc.setString("arearlydisc", null);
        if (!bpAcc.get("aplatecharge").isNull()) dsBPAcc.setString("aplatecharge", bpAcc.get("aplatecharge").textValue()); else dsBPAcc.setString("aplatecharge", null);
        if (!bpAcc.get("arlatecharge").isNull()) dsBPAcc.setString("arlatecharge", bpAcc.get("arlatecharge").textValue()); else dsBPAcc.setString("arlatecharge", null);
        // BigDecimal.valueOf goes through Double.toString, so 12.5 stays 12.5; a JSON null gives
        // 0.0 rather than a null amount.
        dsBPAcc.setBigDecimal("aplimitamt", BigDecimal.valueOf(bpAcc.get("aplimitamt").doubleValue()));
        dsBPAcc.setBigDecimal("arlimitamt", BigDecimal.valueOf(bpAcc.get("arlimitamt").doubleValue()));
        if (!bpAcc.get("aplimitfreq").isNull()) dsBPAcc.setShort("aplimitfreq", bpAcc.get("aplimitfreq").shortValue()); else dsBPAcc.setAssignedNull("aplimitfreq");
        if (!bpAcc.get("arlimitfreq").isNull()) dsBPAcc.setShort("arlimitfreq", bpAcc.get("arlimitfreq").shortValue()); else dsBPAcc.setAssignedNull("arlimitfreq");
        dsBPAcc.setBigDecimal("apbalance", BigDecimal.valueOf(bpAcc.get("apbalance").doubleValue()));
        dsBPAcc.setBigDecimal("arbalance", BigDecimal.valueOf(bpAcc.get("arbalance").doubleValue()));
        dsBPAcc.setBigDecimal("apbasebalance", BigDecimal.valueOf(bpAcc.get("apbasebalance").doubleValue()));
        dsBPAcc.setBigDecimal("arbasebalance", BigDecimal.valueOf(bpAcc.get("arbasebalance").doubleValue()));
        dsBPAcc.setBigDecimal("vendordeposit", BigDecimal.valueOf(bpAcc.get("vendordeposit").doubleValue()));
        dsBPAcc.setBigDecimal("custdeposit", BigDecimal.valueOf(bpAcc.get("custdeposit").doubleValue()));
        dsBPAcc.setBoolean("isdefault", bpAcc.get("isdefault").booleanValue());
        DeserializerUtil.setUpdated_at(dsBPAcc, bpAcc);
    }
    
    /**
     * Called once per row, so the value depends on every row processed since reset.
     */
    public static void setTimestamp(String tmpstmp) {
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    public static Timestamp getTimestamp() {
        return timestamp;
    }

    public BpAccountResult_V2 deserialize2(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        BpAccountResult_V2 result = new BpAccountResult_V2();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode bpAccList = node.get("data");
        pagecount = (int) node.get("total_page").longValue();

        DataSet dsBPAcc = null;
        boolean doNext = false;
        
        // Update-by-bp-id first removes every local row belonging to any incoming partner, then
        // inserts the incoming rows, so rows missing from the reply disappear locally.
        if(mode.equals(MODE_UPDATE_BY_BPID)){
            dbBPAcc = BPAcc.getInstance();
            dsBPAcc = dbBPAcc.getDataSet();
            
            doNext = true;
            DataRow lookuprow = new DataRow(dsBPAcc, "bp_id");
            for (JsonNode bpAcc : bpAccList ) {
                lookuprow.setLong("bp_id", bpAcc.get("bp_id").longValue());
                // Each search starts from the first row and the match is deleted, so the loop ends
                // only when no row with that bp_id is left; a repeated bp_id later finds nothing.
                while(dsBPAcc.locate(lookuprow, Locate.FIRST)){
                    dsBPAcc.deleteRow();
                }
            }
            
            boolean save = false;
            long last_id = 0;
            for (JsonNode bpAcc : bpAccList ) {
                // Seeds the running id from the table once; each call below is given it and
                // returns the value used for the next row.
                if(last_id == 0){
                    last_id = QueryUtil.getLastID("bpaccount");
                }
                save = true;
                last_id = dbBPAcc.updateIDStatusNotUpload(bpAcc.get("id").longValue(), last_id);
            }
            // Skipped when the page is empty, since save only turns true inside the loop.
            if(save){
                seveChanges(dsBPAcc);
            }
        } else if (mode.equals(MODE_GET)){
            // Get mode fills a fresh, emptied BPAcc and never saves it; callers read the rows
            // through getBPAcc.
            dbBPAcc = new BPAcc();
            dsBPAcc = dbBPAcc.getDataSet();
            dsBPAcc.deleteAllRows();
            doNext = true;
        }
        // Any other mode returns just the status and changes no data.
        if(!doNext){
            return result ;
        }
        
        long id = 0;
        for (JsonNode bpAcc : bpAccList ) {
            dsBPAcc.insertRow(false);
            dsBPAcc.setLong("id", bpAcc.get("id").longValue());
            setDataSet(dsBPAcc, bpAcc);
        }
        
        // Only update-by-bp-id persists the inserted rows; in get mode they stay in memory.
        if(mode.equals(MODE_UPDATE_BY_BPID)){
            seveChanges(dsBPAcc);
        }

        return result;
    }

    /**
     * Set only by deserialize2; it stays null until a get or update-by-bp-id call has run.
     */
    public static BPAcc getBPAcc() {
        return dbBPAcc;
    }
    
    public static void setMode(String mode) {
        BpAccountDeserializer_V2.mode = mode;
    }

    /**
     * Wraps the single dataset in an array to save it with the true flag, unlike the main path,
     * which saves through DatabaseUtil.saveChanges without it.
     */
    private void seveChanges(DataSet ds) {
        ArrayList<DataSet> dsList = new ArrayList<>();
        
        dsList.add(ds);
            
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);

        DatabaseUtil.saveChanges(arrayOfDs, true);
        
        dsList.clear();
    }
}
