/*
 * Applies a server change log to local master data. Each record names a table and a change type,
 * and only four cases are acted on: BP deletes, item merges, item-branch deletes and BP-account
 * deletes. BP rows are deactivated, merged-away items are renamed with "-MER" and deactivated, and
 * item-branch and BP-account rows are deleted. All four datasets are then saved in one call. Each
 * handled record also advances a static high-water mark from its created_at.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.BPDefault;
import com.galdenix.bee.bl.BPDefaultCrc;
import com.galdenix.bee.bl.Branch;
import com.galdenix.bee.bl.Crc;
import com.galdenix.bee.bl.Item;
import com.galdenix.bee.bl.ItemBranch;
import com.galdenix.cloud.syncengine.client.model.MasterChangeResult;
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
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.openide.util.Exceptions;

public class MasterChangeDeserializer extends JsonDeserializer<MasterChangeResult> {

   private final DateFormat formatter = new SimpleDateFormat("yyyy-mm-dd");

   @Override
   public MasterChangeResult deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
      JsonNode rootNode = jp.getCodec().readTree(jp);
      MasterChangeResult result = new MasterChangeResult();
      JsonNode node = null;

      //root
      result.status = ((BooleanNode) rootNode.get("status")).booleanValue();

      //data
      node = rootNode.get("data");
      ArrayList<DataSet> dsList = new ArrayList<>();

      BPDefault dbBP = BPDefault.getInstance();
      DataSet dsBP = dbBP.getDataSet();

      Item dbItem = Item.getInstance();
      DataSet dsItem = dbItem.getDataSet();

      ItemBranch dbItemBranch = ItemBranch.getInstance();
      DataSet dsItemBranch = dbItemBranch.getDataSet();

      BPDefaultCrc dbBPAcc = BPDefaultCrc.getInstance();
      DataSet dsBPAcc = dbBPAcc.getDataSet();

      String itembranch = "ITEMBRANCH";
      String bpacc = "BPACC";
      for (JsonNode array : node) {
         // The name is upper-cased so that the contains checks below match names sent in any case.
         String tablename = array.get("tablename").textValue().toUpperCase();
         String type = array.get("typechange").textValue();
         // BP and ITEM are matched exactly before the contains checks run, so "ITEMBRANCH-5" falls
         // through to the item-branch case. Records with any other table name are skipped and
         // leave the timestamp untouched.
         if (tablename.equalsIgnoreCase("BP")) {
            if (type.equalsIgnoreCase("DELETE")) {
               Long id = array.get("idold").longValue();
               // The delete is logical: the BP row stays and is only marked inactive. An unknown
               // id is ignored.
               if (dbBP.locateByLongColumn("id", id)) {
                  dsBP.setBoolean("active", false);
               }
            }
            setTimestamp(array.get("created_at").textValue());

         } else if (tablename.equalsIgnoreCase("ITEM")) {
            if (type.equalsIgnoreCase("MERGE")) {
               Long newID = array.get("idnew").longValue();
               Long oldID = array.get("idold").longValue();
               String newItemID = Item.getInstance().getItemId(newID);
               String oldItemID = Item.getInstance().getItemId(oldID);
               // Acts only when both the surviving and the merged-away ids resolve to local item
               // codes. The old item then loses its barcode and is renamed, for example from "A1"
               // to "A1-MER", which frees its code and barcode.
               if (oldItemID != null && newItemID != null) {
                  if (dbItem.locateByLongColumn("id", oldID)) {
                     dsItem.setString("barcode", null);
                     dsItem.setString("itemid", dsItem.getString("itemid").concat("-MER"));
                     dsItem.setBoolean("active", false);
                  }
               }
            }
            setTimestamp(array.get("created_at").textValue());

         } else if (tablename.contains(itembranch)) {
            if (type.equalsIgnoreCase("DELETE")) {
               // The branch server id is read after the dash, so "ITEMBRANCH-5" gives 5, which is
               // then mapped to the local branch code. A name with nothing after a dash makes
               // splitted[1] throw.
               String[] splitted = tablename.split("-");
               String branchid = Branch.getInstance().getBranchId(Long.valueOf(splitted[1]));
               Long id = array.get("idold").longValue();
               String itemid = Item.getInstance().getItemId(id);

               // The row is found by the pair of item code and branch code, and only the first
               // match is deleted.
               DataRow lookupRow = new DataRow(dsItemBranch, new String[]{"itemid", "branchid"});
               lookupRow.setString("itemid", itemid);
               lookupRow.setString("branchid", branchid);

               if (dsItemBranch.locate(lookupRow, Locate.FIRST)) {
                  dsItemBranch.deleteRow();
               }
            }
            setTimestamp(array.get("created_at").textValue());
         } else if (tablename.contains(bpacc)) {
            if (type.equalsIgnoreCase("DELETE")) {

               // Uses the same scheme as item branches: the id after the dash is mapped through
               // Crc.getCrcId, and the BP code comes from idold.
               String[] splitted = tablename.split("-");
               String crcid = Crc.getInstance().getCrcId(Long.valueOf(splitted[1]));
               Long id = array.get("idold").longValue();
               String bpid = BPDefault.getInstance().getBPId(id);

               DataRow lookupRow = new DataRow(dsBPAcc, new String[]{"bpid", "crcid"});
               lookupRow.setString("bpid", bpid);
               lookupRow.setString("crcid", crcid);

               if (dsBPAcc.locate(lookupRow, Locate.FIRST)) {
                  dsBPAcc.deleteRow();
               }
            }

            setTimestamp(array.get("created_at").textValue());
         }
      }

      // BP, item, item branch and BP account changes are saved together in one call.
      dsList.add(dsBP);
      dsList.add(dsItem);
      dsList.add(dsItemBranch);
      dsList.add(dsBPAcc);

      DataSet[] arrayOfDs = new DataSet[dsList.size()];
      dsList.toArray(arrayOfDs);

      // One save covers all four datasets, including any that received no edits.
      BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);
      dsList.clear();

      return result;
   }

   private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   private static Date parsedTimeStamp;
   private static Timestamp timestamp;

   /**
    * The timestamp is not reset at the start of deserialize, so it keeps its value across calls. A
    * later created_at moves it forward, an empty one sets it to null, and an unparsable one is
    * printed and ignored.
    */
   private static void setTimestamp(String tmpstmp) {
      if (tmpstmp != null && tmpstmp.length() > 0) {
         try {
            parsedTimeStamp = FORMATTER.parse(tmpstmp);

            if (timestamp == null) {
               timestamp = new Timestamp(parsedTimeStamp.getTime());
            } else {
               if (timestamp.before(parsedTimeStamp)) {
                  // The existing Timestamp is mutated, so a value returned earlier by getTimestamp
                  // moves as well.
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
