/*
 * Reads a selection sync response and upserts each entry of its data array, matched by id, into
 * the shared Selection dataset. All rows are then written in one save through the default
 * database. The returned result carries only the response's status flag.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.Selection;
import com.galdenix.cloud.syncengine.client.model.SelectionResult;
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

public class SelectionDeserializer extends JsonDeserializer<SelectionResult> {

    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static Date parsedTimeStamp;
    private static Timestamp timestamp;

    @Override
    public SelectionResult deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {

        // The singleton's dataset is edited in place: each locate or insert below moves its
        // cursor, and the setters that follow write to whichever row is current.
        Selection dbSelection = Selection.getInstance();
        DataSet dsSelection = dbSelection.getDataSet();

        JsonNode node = jp.getCodec().readTree(jp);
        SelectionResult result = new SelectionResult();
        JsonNode data = node.get("data");
        ArrayList<DataSet> dsList = new ArrayList<DataSet>();
        
        // Status must be a JSON boolean; any other node type fails this cast before any row is
        // touched.
        result.status = ((BooleanNode) node.get("status")).booleanValue();

        for (JsonNode selection : data) {
            
            long id = selection.get("id").longValue();
            // A successful locate leaves the cursor on the existing row, so it is overwritten.
            // Otherwise a new row is inserted and given the incoming id.
            if (!dbSelection.locateByLongColumn("id", id)) {
                dsSelection.insertRow(false);
                dsSelection.setLong("id", id);
            }
            dsSelection.setString("code", selection.get("code").textValue());
            dsSelection.setString("name", selection.get("name").textValue());
            
            // A JSON null for created_by or updated_by is stored as an assigned null, so a value
            // set earlier on that row is cleared.
            if (selection.get("created_by").isNull() == false) {
                dsSelection.setLong("created_by", selection.get("created_by").longValue());
            } else {
                dsSelection.setAssignedNull("created_by");
            }
            if (selection.get("updated_by").isNull() == false) {
                dsSelection.setLong("updated_by", selection.get("updated_by").longValue());
            } else {
                dsSelection.setAssignedNull("updated_by");
            }
            
            // Timestamps must match the formatter's "yyyy-MM-dd HH:mm:ss" pattern; the parsed
            // millis become a java.sql.Timestamp.
            try {
                if (selection.get("created_at").isNull() == false) {
                    dsSelection.setTimestamp("created_at", new java.sql.Timestamp(FORMATTER.parse(selection.get("created_at").textValue()).getTime()));
                } else {
                    dsSelection.setAssignedNull("created_at");
                }
                if (selection.get("updated_at").isNull() == false) {
                    dsSelection.setTimestamp("updated_at", new java.sql.Timestamp(FORMATTER.parse(selection.get("updated_at").textValue()).getTime()));
                } else {
                    dsSelection.setAssignedNull("updated_at");
                }
            } catch (ParseException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        // The dataset is added once, after the loop, so every inserted and edited row goes out in
        // a single save call.
        dsList.add(dsSelection);
        
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        // The second argument is passed as true to the database's saveChanges.
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);
        dsList.clear();
        
        return result;

    }
}
