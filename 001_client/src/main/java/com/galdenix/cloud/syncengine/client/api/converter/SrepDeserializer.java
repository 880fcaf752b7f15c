/*
 * Applies a sales-rep sync response to the local SRep table, with behaviour chosen by a static
 * mode shared by all instances. The default id mode updates rows by id. It moves any local RD row
 * that sits on an incoming id to a fresh id, and saves codes through a temporary "-TMP" suffix.
 * The other modes go through deserialize2. One re-keys matching local rows to server ids and
 * clears their status. The other fills a fresh, unsaved SRep with the listed codes for callers to
 * read through getSrep. setMode and setListCode must be called before deserializing, because their
 * values persist across calls.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.SRep;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.beepos.bl.util.GlobalRefresh;
import com.galdenix.beepos.bl.util.QueryUtil;
import com.galdenix.cloud.syncengine.client.model.SrepResult;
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
import java.util.List;

import org.openide.util.Exceptions;

public class SrepDeserializer extends JsonDeserializer<SrepResult> {

    /**
     * Holds the value that BHelp.setTimeStamp builds up over each incoming updated_at in id mode.
     * It is reset to null at the start of each id-mode call.
     */
    private static Timestamp timestamp;
    /**
     * Nothing in this class changes it, so getPageCount returns 1.
     */
    private static int pagecount = 1;
    private static SRep dbSrep;
    
    /**
     * Static, so a mode set by one caller applies to every later deserialize until it is changed
     * again.
     */
    private static String mode = "MODE_UPDATE_BY_ID";
    public static String MODE_UPDATE_BY_SREPID = "MODE_UPDATE_BY_SREPID";
    public static String MODE_GET = "MODE_GET";
    public static String MODE_UPDATE_BY_ID = "MODE_UPDATE_BY_ID";
    /**
     * Only codes in this list are applied by deserialize2; while it is null, that method changes
     * no rows.
     */
    private static List<String> listCode;

    @Override
    public SrepResult deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        
        // A null or empty mode is handled the same as MODE_UPDATE_BY_ID. Any other value is handed
        // to deserialize2 before the tree is read.
        if (mode == null || mode.equals("") || mode.equals(MODE_UPDATE_BY_ID)){
        
            JsonNode node = jp.getCodec().readTree(jp);
            SrepResult result = new SrepResult();
            result.status = ((BooleanNode) node.get("status")).booleanValue();

            JsonNode data = node.get("data");
            JsonNode srepList = data.get("srep");
            
            ArrayList<DataSet> dsList = new ArrayList<>();
            timestamp = null;
            // Runs before any write. When an incoming code already belongs to a local RD row, it
            // throws and nothing is saved.
            checkDuplicateSrep(srepList);
            SRep dbSRep = SRep.getInstance();
            DataSet dsSRep = dbSRep.getDataSet();

            // changecodesrep chooses between one save and two; doLoad asks for a business-layer
            // refresh after an RD row was moved.
            boolean changecodesrep = false;
            boolean doLoad = false;
            long maxIDUpd = 0;
            long lastIDTbl = 0;
            long nextID = 0;
            // The maximum is taken before any row changes, so every id handed out below is above
            // all incoming ids.
            for (JsonNode srepMax : srepList) {
                if (srepMax.get("id").longValue() > maxIDUpd) {
                    maxIDUpd = srepMax.get("id").longValue();
                }
            }
            for (JsonNode srep : srepList) {

                // maxIDUpd is the highest incoming id of the whole payload.
                if (srep.get("id").longValue()>maxIDUpd) maxIDUpd=srep.get("id").longValue();
                if (!dbSRep.locateByLongColumn("id", srep.get("id").longValue())) {
                    dsSRep.insertRow(false);
                    dsSRep.setLong("id", srep.get("id").longValue());
                }else{
                    // The branch applies only when the row with this id has status RD. It moves
                    // that row to a new id so the incoming row can take the id.
                    String bpstatusid=dsSRep.getString("status");
                    if (bpstatusid!=null && (bpstatusid.equalsIgnoreCase("RD"))){
                        // Reads the table's last id once, then counts up from it for later
                        // collisions in the same payload.
                        if (lastIDTbl==0){
                            lastIDTbl=QueryUtil.getLastID("srep");
                        }
                        // For example, with last id 10 and incoming ids 5 and 12, the first
                        // collision gets 13. A second one gets 14, because lastIDTbl is now 13.
                        if (lastIDTbl>maxIDUpd){
                            nextID=lastIDTbl+1;
                        }else{
                            nextID=maxIDUpd+1;
                        }
                        lastIDTbl=nextID;
                        doLoad=true;
                        dsSRep.setLong("id", nextID);
                        // The RD row now has nextID, so this locate normally fails and a new row
                        // is inserted with the incoming id; the rest of the loop fills that row.
                        if (!dbSRep.locateByLongColumn("id", srep.get("id").longValue())) {
                            dsSRep.insertRow(false);
                            dsSRep.setLong("id", srep.get("id").longValue());
                        }                        
                    }
                }
                // The flag is set when any existing row's stored code differs from its incoming
                // one. This means codes may be moving between rows.
                if (!dsSRep.isNull("code") && !dsSRep.getString("code").equalsIgnoreCase(srep.get("code").textValue())) {
                    changecodesrep = true;
                }
                // Every row first gets its code plus "-TMP", so no real incoming code is written
                // while another row may still hold it.
                dsSRep.setString("code", srep.get("code").textValue().concat("-TMP"));
                this.setDataSet(dsSRep, srep);

                timestamp = BHelp.setTimeStamp(srep.get("updated_at").textValue(), timestamp);
            }

            // When no code changed, the real codes are restored before the only save, and the
            // suffix never reaches the database.
            if (changecodesrep == false) {
                for (JsonNode srep : srepList) {
                    if (dbSRep.locateByLongColumn("id", srep.get("id").longValue())) {
                        dsSRep.setString("code", srep.get("code").textValue());
                    }
                }
            }

            dsList.add(dsSRep);

            DataSet[] arrayOfDs = new DataSet[dsList.size()];
            dsList.toArray(arrayOfDs);
            // The first save writes all rows. If codes changed, they are stored with the suffix at
            // this point.
            DatabaseUtil.saveChanges(arrayOfDs, true);
            dsList.clear();

            // ganti code yang tmp
            if (changecodesrep == true) {
                // The second pass restores each real code only after every row has been saved with
                // its temporary code. It then saves again.
                for (JsonNode srep : srepList) {
                    if (dbSRep.locateByLongColumn("id", srep.get("id").longValue())) {
                        dsSRep.setString("code", srep.get("code").textValue());
                    }
                }
                dsList.add(dsSRep);

                arrayOfDs = new DataSet[dsList.size()];
                dsList.toArray(arrayOfDs);
                DatabaseUtil.saveChanges(arrayOfDs, true);
                dsList.clear();
            }

            
            // Reloads the SREP business layer only when an RD row was moved. A refresh failure is
            // printed and does not change the returned result.
            if (doLoad){
                try {
                    List listLoadBL = new ArrayList();
                    // Muat ulang SREP
                    GlobalRefresh.generateListLoadBL(listLoadBL, "SREP");
                    GlobalRefresh.doRefreshBLAll(listLoadBL);
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                }  
            }
            return result;
        }else{
            return deserialize2(jp, dc);
        }

    }
    
    /**
     * Copies the descriptive fields from one JSON entry onto the current row of the dataset. The
     * caller must already have located or inserted that row.
     */
    private void setDataSet(DataSet dsSRep, JsonNode srep){
        dsSRep.setString("name", srep.get("name").textValue());

        if (srep.get("address").isNull() == false) {
            dsSRep.setString("address", srep.get("address").textValue());
        } else {
            dsSRep.setString("address", null);
        }

        if (srep.get("zipcode").isNull() == false) {
            dsSRep.setString("zipcode", srep.get("zipcode").textValue());
        } else {
            dsSRep.setString("zipcode", null);
        }

        if (srep.get("phone").isNull() == false) {
            dsSRep.setString("phone", srep.get("phone").textValue());
        } else {
            dsSRep.setString("phone", null);
        }

        if (srep.get("mobile").isNull() == false) {
            dsSRep.setString("mobile", srep.get("mobile").textValue());
        } else {
            dsSRep.setString("mobile", null);
        }

        if (srep.get("email").isNull() == false) {
            dsSRep.setString("email", srep.get("email").textValue());
        } else {
            dsSRep.setString("email", null);
        }

        // The JSON active node is read as a boolean; a missing node throws and a non-boolean node
        // is stored as false.
        dsSRep.setBoolean("active", srep.get("active").booleanValue());

        // regency_code may be absent from the entry as well as null; either case stores an
        // assigned null.
        if (srep.get("regency_code") != null && srep.get("regency_code").isNull() == false) {
            dsSRep.setString("regency_code", srep.get("regency_code").textValue());
        } else {
            dsSRep.setAssignedNull("regency_code");
        }
        
        DeserializerUtil.setCrtAndUpd(dsSRep, srep);
        
    }

    /**
     * Runs for any mode other than id mode. An unknown mode reads the response and returns its
     * status without touching any dataset.
     */
    public SrepResult deserialize2(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {

        JsonNode node = jp.getCodec().readTree(jp);
        SrepResult result = new SrepResult();
        result.status = ((BooleanNode) node.get("status")).booleanValue();

        JsonNode data = node.get("data");
        JsonNode srepList = data.get("srep");
        
        DataSet dsSrep = null;
        boolean doNext = false;

        // Pass one re-keys local rows. For each incoming code that is found locally and listed,
        // but whose local id differs, updateIDStatusNotUpload is called; its return becomes the
        // last id for the next call.
        if (mode.equals(MODE_UPDATE_BY_SREPID)){
            dbSrep = SRep.getInstance();
            dsSrep = dbSrep.getDataSet();
        
            doNext = true;
            // Starts from the table's current last id; each call's return is fed back so
            // successive rows do not reuse a value.
            Long last_id = QueryUtil.getLastID("srep");
          
            for (JsonNode srep : srepList) {
                  if(!dbSrep.locateByStringColumn("code", srep.get("code").textValue())) {
                   continue;
                  }
                
                   if (listCode != null && listCode.contains(srep.get("code").textValue()) && !com.galdenix.lib.BHelp.compare ( dsSrep.getLong("id"), srep.get("id").longValue())){
                       last_id = dbSrep.updateIDStatusNotUpload(srep.get("id").longValue(), last_id);                                                              
                   }                    
            }
            
            // Pass one is saved before pass two re-locates rows by code and overwrites their ids.
            this.seveChanges(dsSrep);
            
        }else if (mode.equals(MODE_GET)){
            // A new SRep is used here instead of the singleton, and its rows are cleared. The rows
            // built below are never saved in this mode and stay readable through getSrep.
            dbSrep = new SRep();
            dsSrep = dbSrep.getDataSet();
            dsSrep.deleteAllRows();
            doNext = true;
        }
        
        if (doNext == false)
            return result;        
        
        for (JsonNode srep : srepList) {

            // Only incoming codes in listCode are applied, in either mode.
            if (listCode != null && listCode.contains(srep.get("code").textValue()) ){
                
                if (mode.equals(MODE_UPDATE_BY_SREPID)){
                    if(!dbSrep.locateByStringColumn("code", srep.get("code").textValue())) {
                        continue;
                    }
                    // The local row found by code takes the server's id, and its status is
                    // cleared.
                    dsSrep.setLong("id", srep.get("id").longValue());
                    dsSrep.setString("status", null);
                }else if (mode.equals(MODE_GET)){
                    dsSrep.insertRow(false);
                    dsSrep.setLong("id", srep.get("id").longValue());
                    dsSrep.setString("code", srep.get("code").textValue());
                }

                this.setDataSet(dsSrep, srep);
            }
            
        }

        // Only the re-keying mode saves and then refreshes the SREP business layer twice: once
        // through the load list and once through the named-list refresh.
        if (mode.equals(MODE_UPDATE_BY_SREPID)){
            this.seveChanges(dsSrep);
             
            List listLoadBL = new ArrayList();
            // Muat ulang SREP
            GlobalRefresh.generateListLoadBL(listLoadBL, "SREP");
            GlobalRefresh.doRefreshBLAll(listLoadBL);

            List listLoadBLList = new ArrayList();        
            listLoadBLList.add("SREP");
            GlobalRefresh.doRefreshBLList(listLoadBLList);
        }

        return result;

    }

    /**
     * Saves the single dataset through DatabaseUtil with the same true flag used elsewhere in this
     * class.
     */
    private void seveChanges(DataSet ds){
        ArrayList<DataSet> dsList = new ArrayList<DataSet>();                    
        dsList.add(ds);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs, true);
        dsList.clear();                        
    }


    public static Timestamp getTimestamp() {
        return timestamp;
    }

    public static int getPageCount() {
        return pagecount;
    }

    /**
     * Scans the incoming entries in order and stops at the first code that exists locally with
     * status RD. It throws an IOException whose message names that code, so the caller sees the
     * conflict.
     */
    public static void checkDuplicateSrep(JsonNode data) throws IOException {

        SRep dbSrep = SRep.getInstance();
        DataSet dsSrep = dbSrep.getDataSet();
        String resultMessage = "";
        for (JsonNode srep : data) {
            if (dbSrep.locateByStringColumn("code", srep.get("code").textValue())) {
                String status = dsSrep.getString("status");
                if (status != null && (status.equalsIgnoreCase("RD"))) {
                    resultMessage = "Indikasi Duplicat Salesman !\n"
                            + "Kode salesman " + srep.get("code").textValue()
                            + " sudah terdaftar di backoffice."
                            + "";
                    break;
                }
            }
        }

        if (resultMessage.length() > 0) {
            throw new IOException(resultMessage);

        }
    }
    
    /**
     * Returns the SRep most recently assigned by deserialize2. This is null until one of its modes
     * has run.
     */
    public static SRep getSrep(){
        return dbSrep;
    }

    /**
     * Changes the mode for every instance, because the field is static.
     */
    public static void setMode(String mode) {
        SrepDeserializer.mode = mode;
    }

    /**
     * The list is stored as given, not copied, so later changes by the caller are seen by
     * deserialize2.
     */
    public static void setListCode(List<String> listCode) {
        SrepDeserializer.listCode = listCode;
    }
    
        

}
