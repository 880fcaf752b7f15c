/*
 * Reads a JSON reply with a boolean "status", returns it in a new ActiveCashierResult, and also
 * writes it into the "isdelivered" column of the current row of the shared Pos dataset. That
 * dataset is then saved through the default BDM database before the result is returned, so each
 * call both parses and persists.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.Pos;
import com.galdenix.cloud.syncengine.client.model.ActiveCashierResult;
import com.galdenix.lib.data.BDM;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.util.ArrayList;

public class ActiveCashierDeserializer extends JsonDeserializer<ActiveCashierResult> {
    @Override
    public ActiveCashierResult deserialize(JsonParser jp, DeserializationContext context) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        ActiveCashierResult result = new ActiveCashierResult();
        // The cast and booleanValue need "status" to be a JSON boolean: a missing key gives a
        // NullPointerException and a string or number gives a ClassCastException.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode data = node.get("data");
        
        ArrayList<DataSet> dsList = new ArrayList<DataSet>();
        Pos dbpos = Pos.getInstance();
        DataSet dspos = dbpos.getDataSet();
        dspos.setBoolean("isdelivered", result.status);
        
        dsList.add(dspos);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);
        dsList.clear();
        
        return result;
    }
    
    
}
