/*
 * Applies a status check for one digital sale. The sale whose trxno equals the response's ref1
 * gets its update time, status and note from the response, and then the sale dataset is saved. The
 * save runs whether or not the sale was found.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.DgSale;
import com.galdenix.cloud.syncengine.client.model.CheckStatusDgResult;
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

public class CheckStatusDgDeserializer extends JsonDeserializer<CheckStatusDgResult> {
    
    @Override
    public CheckStatusDgResult deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        JsonNode node = p.getCodec().readTree(p);

        CheckStatusDgResult result = new CheckStatusDgResult();
        // status must be a JSON boolean node; the cast fails for any other node type.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode data = node.get("data");
        ArrayList<DataSet> dsList = new ArrayList();
        DgSale dbsale = DgSale.getInstance();
        DataSet dsSale = dbsale.getDataSet();

        // Here data is a single object, not an array.
        if (dbsale.locateByStringColumn("trxno", data.get("ref1").textValue())) {
            try {
            String date = data.get("date").textValue();
            // Inserts separators into a 14-digit value grouped 4-2-2-2-2-2 so that it matches the
            // yyyy-MM-dd HH:mm:ss pattern. A value of any other shape is left unchanged and then
            // fails to parse.
            date = date.replaceFirst("(\\d{4})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})", "$1-$2-$3 $4:$5:$6");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date parsedDate = dateFormat.parse(date);
            Timestamp upddate = new java.sql.Timestamp(parsedDate.getTime());
            dsSale.setTimestamp("upddate", upddate);
            dsSale.setString("dgstatus", data.get("status").textValue());
            dsSale.setString("dgsalenote", data.get("note").textValue());
            } catch (ParseException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        // The dataset is saved even when no sale matched ref1.
        dsList.add(dsSale);

        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);
        dsList.clear();
        
        return result;
    }
}
