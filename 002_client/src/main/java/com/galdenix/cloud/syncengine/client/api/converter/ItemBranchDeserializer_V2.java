/*
 * Applies an item-branch sync payload: each record under data.item_branch is matched in the
 * ItemBranch dataset by id and inserted when missing. Each row is then given item and branch
 * codes, resolved from the numeric item_id and branch_id through the Item and Branch singletons.
 * All rows are written in one saveChanges call. The returned result carries only the payload's
 * status, so the synced data is reached through the dataset.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.Branch;
import com.galdenix.bee.bl.Item;
import com.galdenix.bee.bl.ItemBranch;
import com.galdenix.cloud.syncengine.client.model.ItemBranchResult_V2;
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
import java.util.ArrayList;
import java.util.HashMap;

public class ItemBranchDeserializer_V2 extends JsonDeserializer<ItemBranchResult_V2>{

    @Override
    public ItemBranchResult_V2 deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        ItemBranchResult_V2 result = new ItemBranchResult_V2();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode data = node.get("data");
        
        ArrayList<DataSet> dsList = new ArrayList<>();
        HashMap<String, BigDecimal> stockList = new HashMap<>();

        DataSet ds;
        
        ItemBranch ib = ItemBranch.getInstance();
        ds = ib.getDataSet();

        JsonNode itemBranchList = data.get("item_branch");
        
        for (JsonNode itembranch : itemBranchList ) {
            // Matching on id means a record whose item or branch changed overwrites its existing
            // row instead of adding a new one.
            if(!ib.locateByLongColumn("id", itembranch.get("id").longValue())){
                ds.insertRow(false);
                
                ds.setLong("id", itembranch.get("id").longValue());
            }

            ds.setString("itemid", Item.getInstance().getItemId(itembranch.get("item_id").longValue()));
            ds.setString("branchid", Branch.getInstance().getBranchId(itembranch.get("branch_id").longValue()));
            
        }
        dsList.add(ds);
        
        
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        // Runs only after every record is applied, so an exception in the loop leaves nothing
        // saved by this call.
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);
        
        return result;
        
    }
    
}
