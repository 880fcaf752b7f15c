/*
 * Upserts deal types from the response's data array into the local deal-type dataset, keyed by id,
 * saves them in one call, and returns only the status flag.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.promo.DealType;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.DealTypeResult;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.util.ArrayList;

public class DealTypeDeserializer extends JsonDeserializer<DealTypeResult> {

    @Override
    public DealTypeResult deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);

        DealTypeResult result = new DealTypeResult();
        // status must be a JSON boolean node; the cast fails for any other node type.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode data = node.get("data");
        ArrayList<DataSet> dsList = new ArrayList();
        DealType dbDealType = DealType.getInstance();
        DataSet dsDealType = dbDealType.getDataSet();
        for (JsonNode dealtype : data) {
            // When locate finds the id, the cursor stays on that row and its code and name are
            // overwritten. Otherwise a new row with that id is inserted first.
            if (!dbDealType.locateByLongColumn("id", dealtype.get("id").longValue())) {
                dsDealType.insertRow(false);
                dsDealType.setLong("id", dealtype.get("id").longValue());
            }
            dsDealType.setString("code", dealtype.get("code").textValue());
            dsDealType.setString("name", dealtype.get("name").textValue());
        }
        // All rows go through a single DatabaseUtil.saveChanges call after the loop.
        dsList.add(dsDealType);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs);
        dsList.clear();
        return result;

    }
}
