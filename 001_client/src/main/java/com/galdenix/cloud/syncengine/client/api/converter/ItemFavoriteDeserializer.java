/*
 * Applies one page of favorite-button rows from the server to the local item_favorite dataset and
 * saves them in a single call. deserialize reads the whole JSON tree and finds the highest
 * incoming id. It then upserts each entry by id. When an incoming id already belongs to a local
 * row that has not been uploaded, that local row first moves to a fresh id so the server row can
 * take the id. Every written row is marked isupload = true and stamped with the current time. Only
 * the status flag goes into the returned result; the rows go straight to the database.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.ItemFavorit;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.beepos.bl.util.QueryUtil;
import com.galdenix.cloud.syncengine.client.model.ItemFavoriteResult;
import com.galdenix.lib.BHelp;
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

public class ItemFavoriteDeserializer extends JsonDeserializer<ItemFavoriteResult> {

    @Override
    public ItemFavoriteResult deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        ItemFavoriteResult result = new ItemFavoriteResult();
        // status must be a JSON boolean; any other node type fails the BooleanNode cast with a
        // ClassCastException.
        result.status = ((BooleanNode) node.get("status")).booleanValue();

        JsonNode data = node.get("data");
        ArrayList<DataSet> dsList = new ArrayList<>();
        ItemFavorit dbFav = ItemFavorit.getInstance();
        DataSet dsFav = dbFav.getDataSet();

        long maxIDUpd = 0;
        long lastIDTbl = 0; 
        long nextID = 0 ;
        // The first pass finds the highest id in the page, so that a renumbered local row can be
        // placed above every incoming id before any of them is written.
        for (JsonNode itemFavMax : data) {
            if (itemFavMax.get("id").longValue() > maxIDUpd) {
                maxIDUpd = itemFavMax.get("id").longValue();
            }
        }
        for (JsonNode itemFav : data) {
            if (itemFav.get("id").longValue() > maxIDUpd)
                maxIDUpd = itemFav.get("id").longValue();
            // locateByLongColumn also positions the dataset: on a hit, the current row is the
            // matching local row, and the reads and writes that follow act on it.
            if(!dbFav.locateByLongColumn("id", itemFav.get("id").longValue())){
                dsFav.insertRow(false);
                dsFav.setLong("id", itemFav.get("id").longValue());
            }
            else
            {
                // A local row with isupload false holds changes the server has not received, so it
                // is kept under a new id instead of being overwritten.
                boolean isupload = dsFav.getBoolean("isupload");
                if (!isupload)
                {
                    // The table's last id is queried once per call and then carried in lastIDTbl,
                    // so later collisions in the same page keep counting upward.
                    if (lastIDTbl==0)
                        lastIDTbl = QueryUtil.getLastID("item_favorite");
                    // The new id is above both the table's last id and the highest incoming id
                    // of the page. For example, with last id 40 and incoming max 55, the local row
                    // becomes 56. Because lastIDTbl keeps 56, the next collision gets 57.
                    if (lastIDTbl > maxIDUpd)
                       nextID =  lastIDTbl+1;
                    else
                        nextID =maxIDUpd+1;
                    lastIDTbl = nextID;  
                    // perlu supaya dongkrak last
                    dsFav.setLong("id", nextID);
                    // After the renumbering the incoming id is looked up again and, if not found,
                    // a new row is inserted to receive the server data. A row that was already
                    // uploaded skips this branch and is overwritten in place.
                    if(!dbFav.locateByLongColumn("id", itemFav.get("id").longValue())){
                        dsFav.insertRow(false);
                        dsFav.setLong("id", itemFav.get("id").longValue());
                    }
                }
            }
            Long item_id = itemFav.get("item_id").longValue();
            DataRow lookuprow = new DataRow(dsFav,new String[]{"id"});
            lookuprow.setLong("id", itemFav.get("id").longValue());
            // Locates the row for the incoming id once more, so the field writes below land on it
            // whichever branch ran above; a row is inserted if it is still absent.
            if (!dsFav.locate(lookuprow, Locate.FIRST)) {
                dsFav.insertRow(false);
                dsFav.setLong("id",itemFav.get("id").longValue());
            }
            dsFav.setLong("item_id", item_id);
            if (!itemFav.get("branch_id").isNull()){
                dsFav.setLong("branch_id", itemFav.get("branch_id").longValue());
            }else{
                dsFav.setAssignedNull("branch_id");
            }
            String index = itemFav.get("idx").textValue();
            // idx holds "favpage,favnumber": "3,7" gives page 3, button 7. Without a comma,
            // splited[1] throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
            // NumberFormatException.
            String[] splited = index.split(",");
            dsFav.setShort("favpage", Short.valueOf(splited[0]));
            dsFav.setShort("favnumber", Short.valueOf(splited[1]));
            // Marking the row uploaded keeps it out of the serializer's upload query, which
            // selects rows with isupload = false.
            dsFav.setBoolean("isupload", true);
            dsFav.setTimestamp("updated_at", BHelp.getCurrentDateTime());
        }

        dsList.add(dsFav);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs);
        dsList.clear();

        return result;
    }
}
