/*
 * Rebuilds the local business-partner table from a JSON payload. It first empties the BPDefaultCrc
 * account dataset and the BPDefault partner dataset. It then upserts each partner in data.bp by
 * numeric id, mapping group ids and price-level ids to codes through the BPGrp and PrcLvl
 * singletons. Only the partner dataset is saved at the end, while the account dataset is saved
 * inside its own clearing block. The latest updated_at across the partners is kept in a static
 * timestamp that is reset at the start of each call and read back through getTimestamp.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.BPDefault;
import com.galdenix.bee.bl.BPDefaultCrc;
import com.galdenix.bee.bl.BPGrp;
import com.galdenix.bee.bl.PrcLvl;
import com.galdenix.cloud.syncengine.client.model.BpResult_V2;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.openide.util.Exceptions;

public class BpDeserializer_V2 extends JsonDeserializer<BpResult_V2> {

    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final DateFormat formatter = new SimpleDateFormat("yyyy-mm-dd");
    private static Date parsedTimeStamp;
    private static Timestamp timestamp;

    @Override
    public BpResult_V2 deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        BpResult_V2 result = new BpResult_V2();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode data = node.get("data");

        ArrayList<DataSet> dsList = new ArrayList<>();
        // Reset here so that getTimestamp reflects only this payload and not earlier calls.
        timestamp = null;
        BPGrp bpGrpInstance = BPGrp.getInstance();
        PrcLvl prcLvlInstance = PrcLvl.getInstance();

        BPDefault dbBp = BPDefault.getInstance();
        DataSet dsBp = dbBp.getDataSet();

        BPDefaultCrc dbBPAcc = BPDefaultCrc.getInstance();
        DataSet dsBPAcc = dbBPAcc.getDataSet();

        // Each clear loads the table, deletes every row and saves; a failure is logged, and the
        // read goes on with whatever rows remain.
        if (dbBPAcc.getRowCount() > 0) {
            try {
                dbBPAcc.Load();
                dsBPAcc.deleteAllRows();
                dsBPAcc.saveChanges();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        if (dsBp.getRowCount() > 0) {
            try {
                dbBp.Load();
                dsBp.deleteAllRows();
                dsBp.saveChanges();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        JsonNode bpList = data.get("bp");
        for (JsonNode bp : bpList) {
            // When the id is found the setters below overwrite that row, otherwise a new row is
            // inserted with the id.
            if (!dbBp.locateByLongColumn("id", bp.get("id").longValue())) {
                dsBp.insertRow(false);
                dsBp.setLong("id", bp.get("id").longValue());
            }
            // textValue returns null for a non-text node, so a numeric code is stored as null.
            dsBp.setString("bpid", bp.get("code").textValue());
            // A JSON null group id stores a null group code, but a missing key throws
            // NullPointerException here.
            if(!bp.get("bpgrp1_id").isNull()){
                dsBp.setString("bpgrpid", bpGrpInstance.getBPGrpId(bp.get("bpgrp1_id").longValue()));
            }else{
                dsBp.setString("bpgrpid", null);
            }
            dsBp.setString("bpname", bp.get("name").textValue());
            // longValue of a JSON null is 0, so a null price level reaches getPrvLvlId as 0.
            dsBp.setString("prclvlid", prcLvlInstance.getPrvLvlId(bp.get("pricelvl_id").longValue()));
            setTimestamp(bp.get("updated_at").textValue());
        }

        dsList.add(dsBp);

        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);

        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);

        return result;
    }

    /**
     * Follows the same rule as the account reader: a later parsed time replaces the held value in
     * place, an earlier one is ignored, and a null or empty string clears it.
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
