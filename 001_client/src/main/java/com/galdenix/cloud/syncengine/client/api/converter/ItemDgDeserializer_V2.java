/*
 * Upserts the rows under data.itemdg into the shared DgItem dataset by id and saves them once,
 * returning only the response status. Unlike the paged deserializers it keeps no static state,
 * reads no page count and always looks each id up in the dataset.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.DgItem;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.ItemDgResult_V2;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

public class ItemDgDeserializer_V2 extends JsonDeserializer<ItemDgResult_V2>{

    
    @Override
    public ItemDgResult_V2 deserialize(JsonParser jp, DeserializationContext dc) throws  IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        ItemDgResult_V2 result = new ItemDgResult_V2();
        // Status must be a JSON boolean because of the cast.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode data = node.get("data");

        ArrayList<DataSet> dsList = new ArrayList<>();

        DgItem dbItem = DgItem.getInstance();
        DataSet dsItem = dbItem.getDataSet();
        
        // Rows sit one level deeper, in the itemdg array inside data.
        JsonNode itemList = data.get("itemdg");
        for (JsonNode item : itemList) {
            // A found row is updated in place; a missing id gets a new row.
            if (!dbItem.locateByLongColumn("id", item.get("id").longValue())) {
                dsItem.insertRow(false);
                dsItem.setLong("id", item.get("id").longValue());
            }
            dsItem.setLong("item_id", item.get("item_id").longValue());
            dsItem.setString("dg_code", item.get("dg_code").textValue());
            // dg_value must arrive as a JSON string holding a decimal, e.g. "12.50" becomes 12.50
            // with scale 2; a JSON number yields no text value here.
            dsItem.setBigDecimal("dg_value", new BigDecimal(item.get("dg_value").textValue()));
            dsItem.setString("dg_type", item.get("dg_type").textValue());
        }        

        dsList.add(dsItem);

        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        // One save per call covers every inserted and updated row.
        DatabaseUtil.saveChanges(arrayOfDs);
        dsList.clear();
        return result;
    }
}
