/*
 * Upserts selection detail rows, keyed by selection_id, item_id and dno, from the response's
 * "data" array into the SelectionD dataset and saves them in one call.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.SelectionD;
import com.galdenix.cloud.syncengine.client.model.SelectionDResult;
import com.galdenix.lib.data.BDM;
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
import java.util.ArrayList;

public class SelectionDDeserializer extends JsonDeserializer<SelectionDResult> {
    @Override
    public SelectionDResult deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        // The dataset comes from SelectionD.getInstance and is saved as a whole at the end.
        final SelectionD dbSelectionD = SelectionD.getInstance();
        final DataSet dsSelectionD = dbSelectionD.getDataSet();        
        final JsonNode node = jp.getCodec().readTree(jp);
        final SelectionDResult result = new SelectionDResult();
        final JsonNode data = node.get("data");
        final ArrayList<DataSet> dsList = new ArrayList<>();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        
        for (JsonNode selectionD : data) {
                // A DataRow over the three key columns serves as the search template for locate.
                final DataRow lookuprow = new DataRow(dsSelectionD, new String[] {"selection_id","item_id","dno"});
                lookuprow.setLong("selection_id", selectionD.get("selection_id").longValue());
                lookuprow.setLong("item_id", selectionD.get("item_id").longValue());
                lookuprow.setShort("dno", selectionD.get("dno").shortValue());
                // Insert a new row only when no matching row exists yet
                if (!dsSelectionD.locate(lookuprow, Locate.FIRST)) 
                dsSelectionD.insertRow(false);
                // When a row was found, these writes repeat its key values; when one was inserted,
                // they fill the new row. A missing key throws NullPointerException before anything
                // is saved.
                dsSelectionD.setLong("selection_id", selectionD.get("selection_id").longValue());
                dsSelectionD.setLong("item_id", selectionD.get("item_id").longValue());
                dsSelectionD.setShort("dno", selectionD.get("dno").shortValue());
        }
        dsList.add(dsSelectionD);
        
        DataSet arrayOfDs[] = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        // The list holds only this one dataset, so saveChanges receives a one-element array.
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);                
        dsList.clear();
        return result;
    }
    
}
