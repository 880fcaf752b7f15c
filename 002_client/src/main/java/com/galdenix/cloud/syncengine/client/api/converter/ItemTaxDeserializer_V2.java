/*
 * Copies purchase and sales tax codes from a server itemtax payload onto local items matched by
 * code, then saves the item dataset once. Records whose code matches no local item are skipped.
 * The response status is copied into the result as is.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.Item;
import com.galdenix.cloud.syncengine.client.model.ItemTaxResult_V2;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ItemTaxDeserializer_V2 extends JsonDeserializer<ItemTaxResult_V2> {

   @Override
   public ItemTaxResult_V2 deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
      JsonNode rootNode = jp.getCodec().readTree(jp);
      ItemTaxResult_V2 result = new ItemTaxResult_V2();

      //root
      result.status = ((BooleanNode) rootNode.get("status")).booleanValue();

      //data
      JsonNode node = rootNode.get("data");
      ArrayList<DataSet> dsList = new ArrayList<>();
      timestamp = null;

      Item itemInstance = Item.getInstance();
      DataSet dsItem = itemInstance.getDataSet();
      
      JsonNode itemTaxList = node.get("itemtax");
      for (JsonNode data_itemtax : itemTaxList) {
         // The match uses the item code in the itemid column, not the server id, and the setters
         // below write to the located row.
         if (itemInstance.locateByStringColumn("itemid", data_itemtax.get("code").textValue())) {
            
            String purcTax = data_itemtax.get("purctax").textValue();
            String saleTax = data_itemtax.get("saletax").textValue();
            
            // Jackson's textValue() returns null for a JSON null or a non-text node. That case is
            // stored as an assigned null, so the tax column is cleared rather than left unchanged.
            if (null == purcTax) {
               dsItem.setAssignedNull("purctaxid");
            } else {
               dsItem.setString("purctaxid", purcTax);
            }
            
            if (null == saleTax) {
               dsItem.setAssignedNull("saletaxid");
            } else {
               dsItem.setString("saletaxid", saleTax);
            }
         }
      }

      dsList.add(dsItem);
      DataSet[] arrayOfDs = new DataSet[dsList.size()];
      dsList.toArray(arrayOfDs);
      // A single save covers all tax changes. With an empty itemtax list, the dataset is saved
      // with no edits.
      BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);

      return result;
   }

   private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   private static Date parsedTimeStamp;
   private static Timestamp timestamp;

}
