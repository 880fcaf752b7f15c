/*
 * Reads business-partner account entries from JSON and upserts them into the BPDefaultCrc dataset,
 * keyed by the pair of partner code and currency code, then saves that dataset in one call. Each
 * entry's numeric bp_id and crc_id are mapped to codes through the BPDefault and Crc singletons.
 * Each entry's updated_at is folded into a static timestamp that keeps the latest value seen, and
 * callers read it through getTimestamp after deserialize returns.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.BPDefault;
import com.galdenix.bee.bl.BPDefaultCrc;
import com.galdenix.bee.bl.Crc;
import com.galdenix.cloud.syncengine.client.model.BpAccountResult_V2;
import com.galdenix.lib.data.BDM;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.openide.util.Exceptions;

public class BpAccountDeserializer_V2 extends JsonDeserializer<BpAccountResult_V2> {
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
    private static Date parsedTimeStamp;
    /**
     * This is static and is not reset by deserialize, so the latest value carries over between
     * calls until an empty or null updated_at clears it.
     */
    private static Timestamp timestamp;
    
    @Override
    public BpAccountResult_V2 deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        BpAccountResult_V2 result = new BpAccountResult_V2();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode data = node.get("data");
        ArrayList<DataSet> dsList = new ArrayList<>();
        
        Crc crcInstance = Crc.getInstance();
        BPDefault bpInstance = BPDefault.getInstance();

        BPDefaultCrc dbBPAcc = BPDefaultCrc.getInstance();
        DataSet dsBPAcc = dbBPAcc.getDataSet();
        
        String[] columnsBPAcc = new String[]{"bpid", "crcid"};
        
        data.get("bpaccount");
        
        // Iterates over the elements of the data node itself, and each element is one account
        // entry.
        for(JsonNode bpAcc : data){
            
            String bpId = bpInstance.getBPId(bpAcc.get("bp_id").longValue());
            String crcId = crcInstance.getCrcId(bpAcc.get("crc_id").longValue());
            
            // An unknown partner aborts the whole read before saveChanges, so rows changed up to
            // that point stay unsaved; an unknown currency is not checked.
            if(bpId == null){
                throw new IllegalStateException("Data member tidak ditemukan, id: "+bpAcc.get("bp_id").longValue());
            }
            
            // When the pair is not found a new row is inserted, and in either case the setters
            // below write to the current row.
            if(!dbBPAcc.locateByStringColumn(columnsBPAcc, new String[]{bpId, crcId})){
                dsBPAcc.insertRow(false);
                dsBPAcc.setString("bpid", bpId);
                dsBPAcc.setString("crcid", crcId);
            }
            
            dsBPAcc.setBoolean("isdefault", bpAcc.get("isdefault").booleanValue());
            setTimestamp(bpAcc.get("updated_at").textValue());
        }
        
        dsList.add(dsBPAcc);
        
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);
        
        return result;
    }
    
    /**
     * Keeps the latest parsed time: for entries at 10:00:00 and then 09:00:00 on the same day, the
     * held value stays at 10:00:00. A value that fails to parse is logged and ignored, and a null
     * or empty string clears the value.
     */
    public static void setTimestamp(String tmpstmp) {
        if (tmpstmp != null && tmpstmp.length() > 0) {
            try {
                parsedTimeStamp = FORMATTER.parse(tmpstmp);
                if (timestamp == null) {
                    timestamp = new Timestamp(parsedTimeStamp.getTime());
                } else {
                    if (timestamp.before(parsedTimeStamp)) {
                        timestamp.setTime(parsedTimeStamp.getTime());
                    }
                }
            } catch (ParseException ex) {
                Exceptions.printStackTrace(ex);
            }
        } else {
            timestamp = null;
        }
    }
    
    public static Timestamp getTimestamp(){
        return timestamp;
    }
    
}
