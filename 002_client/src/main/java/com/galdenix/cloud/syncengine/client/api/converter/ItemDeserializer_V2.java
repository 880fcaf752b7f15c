/*
 * Applies a server item payload to the local item table in three saved passes, so that item codes
 * and barcodes never clash partway through. Pass one upserts each item by id with its code
 * suffixed "-TMP" and its incoming barcode held back. Pass two moves aside any other local item
 * still holding an incoming code or barcode. Pass three restores each incoming code, barcode and
 * active flag. The latest updated_at is kept in static state for getTimestamp, and a changed code
 * triggers a Prc reload at the end.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.Brand;
import com.galdenix.bee.bl.ItGrp;
import com.galdenix.bee.bl.ItGrp2;
import com.galdenix.bee.bl.ItGrp3;
import com.galdenix.bee.bl.Item;
import com.galdenix.bee.bl.Prc;
import com.galdenix.cloud.syncengine.client.model.ItemResult_V2;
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

public class ItemDeserializer_V2 extends JsonDeserializer<ItemResult_V2> {

   @Override
   public ItemResult_V2 deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
      JsonNode rootNode = jp.getCodec().readTree(jp);
      ItemResult_V2 result = new ItemResult_V2();

      //root
      result.status = ((BooleanNode) rootNode.get("status")).booleanValue();

      //data
      JsonNode node = rootNode.get("data");
      ArrayList<DataSet> dsList = new ArrayList<>();
      // Clears the high-water mark so that getTimestamp reports only this payload's latest
      // updated_at.
      timestamp = null;
      // Set when an existing item's code changes; the Prc reload at the end depends on it.
      boolean doLoad = false;

      Brand brandInstance = Brand.getInstance();
      ItGrp itGrpInstance = ItGrp.getInstance();
      ItGrp2 itGrp2Instance = ItGrp2.getInstance();
      ItGrp3 itGrp3Instance = ItGrp3.getInstance();

      Item dbItem = Item.getInstance();
      DataSet dsItem = dbItem.getDataSet();
      
      JsonNode itemList = node.get("item");
      for (JsonNode data_item : itemList) {

         // An unknown id gets a new row. Otherwise the located row is updated in place, and the
         // setters below write to whichever row is current.
         if (!dbItem.locateByLongColumn("id", data_item.get("id").longValue())) {
            dsItem.insertRow(false);
            dsItem.setLong("id", data_item.get("id").longValue());
         } 

         dsItem.setBoolean("issale", data_item.get("issale").booleanValue());
         dsItem.setString("itemdesc", data_item.get("name1").textValue());
         dsItem.setString("itemdesc2", data_item.get("name2").textValue());

         // The comparison ignores case, so "a1" becoming "A1" is not a change. A newly inserted
         // row has a null itemid and never sets doLoad.
         if (!dsItem.isNull("itemid")) {
            if (!dsItem.getString("itemid").equalsIgnoreCase(data_item.get("code").textValue())) {
               doLoad = true;
            }
         }

         // The suffix keeps the incoming code free until pass two has moved any other holder
         // aside. For example, "A1" is stored as "A1-TMP".
         dsItem.setString("itemid", data_item.get("code").textValue().concat("-TMP"));

         //barcode is temporary null, so there's no barcode duplication during processing
         if (!data_item.get("barcode").isNull()) {
            // The barcode is cleared only when one is coming, and pass three writes it back. An
            // item whose incoming barcode is null keeps its stored one.
            dsItem.setString("barcode", null);
         }

         if (!data_item.get("brand_id").isNull()) {
            // Server ids are mapped to local brand and group codes through the lookup singletons.
            // A null id clears the field.
            dsItem.setString("brandid", brandInstance.getBrandId(data_item.get("brand_id").longValue()));
         } else {
            dsItem.setString("brandid", null);
         }
         dsItem.setString("itemtype", data_item.get("itemtype_code").textValue());
         dsItem.setBoolean("usepid", data_item.get("usepid").booleanValue());

         if (!data_item.get("note").isNull()) {
            dsItem.setString("itemnote", data_item.get("note").textValue());
         } else {
            dsItem.setString("itemnote", null);
         }

         if (!data_item.get("itemgrp1_id").isNull()) {
            dsItem.setString("itgrpid", itGrpInstance.getItGrpId(data_item.get("itemgrp1_id").longValue()));
         } else {
            dsItem.setString("itgrpid", null);
         }

         if (!data_item.get("itemgrp2_id").isNull()) {
            dsItem.setString("itgrp2id", itGrp2Instance.getItGrpId(data_item.get("itemgrp2_id").longValue()));
         } else {
            dsItem.setString("itgrp2id", null);
         }

         if (!data_item.get("itemgrp3_id").isNull()) {
            dsItem.setString("itgrp3id", itGrp3Instance.getItGrpId(data_item.get("itemgrp3_id").longValue()));
         } else {
            dsItem.setString("itgrp3id", null);
         }

         dsItem.setString("unitdesc", data_item.get("unitdesc").textValue());
         dsItem.setLong("unit1id", data_item.get("unit1").longValue());
         dsItem.setString("unit1", data_item.get("unitdesc1").textValue());

         // The second and third units are written only when present, so a null unit2 or unit3
         // leaves the stored unit, description and conversion as they are. Conversion factors
         // arrive as JSON strings and are parsed with BigDecimal, so "12" becomes 12.
         if (!data_item.get("unit2").isNull()) {
            dsItem.setLong("unit2id", data_item.get("unit2").longValue());
            dsItem.setString("unit2", data_item.get("unitdesc2").textValue());
            dsItem.setBigDecimal("conv2", new BigDecimal(data_item.get("conv2").textValue()));
         }

         if (!data_item.get("unit3").isNull()) {
            dsItem.setLong("unit3id", data_item.get("unit3").longValue());
            dsItem.setString("unit3", data_item.get("unitdesc3").textValue());
            dsItem.setBigDecimal("conv3", new BigDecimal(data_item.get("conv3").textValue()));
         }

         dsItem.setBoolean("ispos", data_item.get("ispos").booleanValue());
         // Moves the shared timestamp forward to this item's updated_at when that value is later.
         // An empty value resets it to null.
         setTimestamp(data_item.get("updated_at").textValue());
      }

      //update item data
      dsList.add(dsItem);
      DataSet[] arrayOfDs = new DataSet[dsList.size()];
      dsList.toArray(arrayOfDs);
      BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);
      dsList.clear();

      boolean isChanged = false;
      //clear barcode of items already holding an incoming barcode, logically delete items already holding an incoming code
      for (JsonNode data_item : itemList) {
         
         if (!data_item.get("barcode").isNull()) {
            // A row found here holds a barcode that an incoming item needs, so that row's barcode
            // is cleared.
            if (dbItem.locateByStringColumn("barcode", data_item.get("barcode").textValue())) {
               dsItem.setString("barcode", null);
               isChanged = true;
            }
         }

         // Every incoming item now carries a -TMP code, so a match here is another local item.
         // That item is renamed (for example "A1" becomes "A1-DEL"), deactivated and stripped of
         // its barcode.
         if (dbItem.locateByStringColumn("itemid", data_item.get("code").textValue())) {
            dsItem.setString("itemid", data_item.get("code").textValue().concat("-DEL"));
            dsItem.setBoolean("active", false);
            dsItem.setString("barcode", null);
            isChanged = true;
         }

      }
      
      if (isChanged) {
         //put itemid -DEL & active false & barcode null
         dsList.add(dsItem);
         arrayOfDs = new DataSet[dsList.size()];
         dsList.toArray(arrayOfDs);
         BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);
         dsList.clear();
      }

      //correct/back to input
      for (JsonNode data_item : itemList) {
         //correct
         if (dbItem.locateByLongColumn("id", data_item.get("id").longValue())) {
            if (!data_item.get("barcode").isNull()) {
               //cause of no barcode duplication, put barcode back if not null
               dsItem.setString("barcode", data_item.get("barcode").textValue());
            }
            // Drops the -TMP suffix. For example, item 7 returns to "A1" while the former holder
            // keeps "A1-DEL".
            dsItem.setString("itemid", data_item.get("code").textValue());
            dsItem.setBoolean("active", data_item.get("active").booleanValue());
            // An inactive item ends with no barcode even when one was sent, which overrides the
            // write above.
            if (!data_item.get("active").booleanValue()) {
               //inactive need null barcode
               dsItem.setString("barcode", null);
            }
         }
      }
      
      dsList.add(dsItem);
      arrayOfDs = new DataSet[dsList.size()];
      dsList.toArray(arrayOfDs);
      BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);

      //prc load
      if (doLoad) {
         // The reload runs after all saves. If it fails, the error is only printed and the
         // returned status is unaffected.
         try {
            Prc.getInstance().Load();
         } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
         }
      }

      return result;
   }

   private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   private static Date parsedTimeStamp;
   private static Timestamp timestamp;

   /**
    * Keeps the latest parsed time: the first value creates the Timestamp, and later values replace
    * it only if they come after it. A null or empty string resets it to null. An unparsable string
    * is printed and leaves it unchanged.
    */
   public static void setTimestamp(String tmpstmp) {
      if (tmpstmp != null && tmpstmp.length() > 0) {
         try {
            parsedTimeStamp = FORMATTER.parse(tmpstmp);

            if (timestamp == null) {
               timestamp = new Timestamp(parsedTimeStamp.getTime());
            } else {
               if (timestamp.before(parsedTimeStamp)) {
                  // Updates the existing Timestamp in place, so an object returned earlier by
                  // getTimestamp changes too.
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
