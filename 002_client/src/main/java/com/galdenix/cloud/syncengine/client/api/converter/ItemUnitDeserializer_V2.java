/*
 * Upserts item unit rows from a server unit payload. Each record is matched on its unit id and
 * inserted if unknown, then given its item code, index, unit name and conversion factor. The unit
 * dataset is saved once at the end. The latest updated_at is kept in static state that
 * getTimestamp reads.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.Item;
import com.galdenix.bee.bl.Unit;
import com.galdenix.cloud.syncengine.client.model.ItemUnitResult_V2;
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

public class ItemUnitDeserializer_V2 extends JsonDeserializer<ItemUnitResult_V2> {

   @Override
   public ItemUnitResult_V2 deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
      JsonNode rootNode = jp.getCodec().readTree(jp);
      ItemUnitResult_V2 result = new ItemUnitResult_V2();

      //root
      result.status = ((BooleanNode) rootNode.get("status")).booleanValue();

      //data
      JsonNode node = rootNode.get("data");
      ArrayList<DataSet> dsList = new ArrayList<>();

      Item itemInstance = Item.getInstance();

      Unit dbUnit = Unit.getInstance();
      DataSet dsUnit = dbUnit.getDataSet();
      
      JsonNode unitList = node.get("unit");
      for (JsonNode data_unit : unitList) {

         // A new row is inserted only for an unknown id; otherwise the located row is overwritten
         // by the setters below.
         if (!dbUnit.locateByLongColumn("id", data_unit.get("id").longValue())) {
            dsUnit.insertRow(false);
            dsUnit.setLong("id", data_unit.get("id").longValue());
         }

         // The server item id is mapped to the local item code through the Item lookup.
         dsUnit.setString("itemid", itemInstance.getItemId(data_unit.get("item_id").longValue()));
         dsUnit.setShort("idx", data_unit.get("idx").shortValue());
         dsUnit.setString("unit", data_unit.get("unit").textValue());
         // conv arrives as a JSON string and is parsed with BigDecimal, so "0.5" becomes 0.5.
         dsUnit.setBigDecimal("conv", new BigDecimal(data_unit.get("conv").textValue()));

         // The timestamp is not cleared at the start of deserialize here. The high-water mark
         // therefore carries over from earlier calls until an empty updated_at resets it to null.
         setTimestamp(data_unit.get("updated_at").textValue());
      }

      //update unit data
      dsList.add(dsUnit);
      DataSet[] arrayOfDs = new DataSet[dsList.size()];
      dsList.toArray(arrayOfDs);
      BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);

      return result;
   }

   private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   private static Date parsedTimeStamp;
   private static Timestamp timestamp;

   /**
    * Keeps the latest parsed time and only moves it forward. A null or empty string resets it to
    * null, and an unparsable string is printed and ignored.
    */
   public static void setTimestamp(String tmpstmp) {
      if (tmpstmp != null && tmpstmp.length() > 0) {
         try {
            parsedTimeStamp = FORMATTER.parse(tmpstmp);

            if (timestamp == null) {
               timestamp = new Timestamp(parsedTimeStamp.getTime());
            } else {
               if (timestamp.before(parsedTimeStamp)) {
                  // Changes the Timestamp object in place, so an object returned earlier by
                  // getTimestamp also moves.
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

   public static Timestamp getTimestamp() {
      return timestamp;
   }

}
