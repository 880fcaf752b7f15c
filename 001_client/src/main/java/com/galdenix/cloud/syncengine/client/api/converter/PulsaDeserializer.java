/*
 * Applies a status update from a sync response to the matching local DgSale row and saves the
 * DgSale dataset. The response's data is a single object, not a list. The row is found by a trxno
 * equal to ref1; when no row matches, nothing is changed but the save still runs.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.DgSale;
import com.galdenix.cloud.syncengine.client.model.PulsaResult;
import com.galdenix.lib.data.BDM;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.openide.util.Exceptions;

public class PulsaDeserializer extends JsonDeserializer<PulsaResult> {

    @Override
    public PulsaResult deserialize(JsonParser parser, DeserializationContext dc) throws IOException,
            JsonProcessingException {
        JsonNode node = parser.getCodec().readTree(parser);
        PulsaResult result = new PulsaResult();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode data = node.get("data");
        ArrayList<DataSet> dsList = new ArrayList<>();
        
        DgSale dbDgSale = DgSale.getInstance();
        DataSet dsDgSale = dbDgSale.getDataSet();
        // Locating leaves the matched row current, so the setters below edit it.
        if(dbDgSale.locateByStringColumn("trxno", data.get("ref1").textValue())){
            try {
                String date = data.get("date").textValue();
                // Turns a 14-digit yyyyMMddHHmmss stamp into yyyy-MM-dd HH:mm:ss before parsing; a
                // value that does not match the pattern is passed on unchanged.
                date = date.replaceFirst("(\\d{4})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})", "$1-$2-$3 $4:$5:$6");
                SimpleDateFormat dateFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date parsedDate = dateFormat.parse(date);
                // The parse happens before any setter, so a ParseException leaves the row
                // untouched.
                Timestamp upddate = new java.sql.Timestamp(parsedDate.getTime());
                
                dsDgSale.setTimestamp("upddate", upddate);
                dsDgSale.setString("dgsn",data.get("sn").textValue());
                dsDgSale.setString("dgref1", data.get("ref1").textValue());
                dsDgSale.setString("dgref2", data.get("ref2").textValue());
                dsDgSale.setString("dgstatus", data.get("status").textValue());
                dsDgSale.setString("dgsalenote", data.get("note").textValue());
                // dg_cogs is read as a long, so any fractional part is dropped before it becomes a
                // BigDecimal.
                dsDgSale.setBigDecimal("dgcogs", new BigDecimal(data.get("dg_cogs").longValue()));
            } catch (ParseException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        dsList.add(dsDgSale);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);
        return result;
    }
}
