/*
 * Reads an item-tax sync response and writes one sales-tax row and one purchase-tax row for each
 * known item into the local ItemSaleTax and ItemPurcTax datasets, then saves both in a single
 * DatabaseUtil.saveChanges call. Entries whose id has no matching Item row are skipped. Each tax
 * row is keyed by item_id plus a fixed idx of 1, so repeated syncs update the same row instead of
 * adding new ones. The returned model carries only the response status; the tax data reaches
 * callers through the database, not through the model.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.Item;
import com.galdenix.beepos.bl.ItemPurcTax;
import com.galdenix.beepos.bl.ItemSaleTax;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.ItemTaxResult_V2;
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
import java.util.List;

public class ItemTaxDeserializer_V2 extends JsonDeserializer<ItemTaxResult_V2>{
    
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static Date parsedTimeStamp;
    private static Timestamp timestamp;
    
    @Override
	public ItemTaxResult_V2 deserialize(com.fasterxml.jackson.core.JsonParser jp, DeserializationContext ctxt)
			throws IOException, com.fasterxml.jackson.core.JsonProcessingException {
            JsonNode node = jp.getCodec().readTree(jp);
            ItemTaxResult_V2 model = new ItemTaxResult_V2();
            // A status that is not a JSON boolean makes the cast throw ClassCastException, and a
            // missing one yields null and a NullPointerException, so the response is rejected
            // before any dataset is touched.
            model.status = ((BooleanNode) node.get("status")).booleanValue();
            JsonNode data = node.get("data");
            ArrayList<DataSet> dsList = new ArrayList<>();
            
            timestamp = null;
            
            // The datasets are fetched once and reused for every entry; all inserts and edits stay
            // pending in them until saveChanges runs after the loop.
            Item dbItem = Item.getInstance();
            dbItem.getDataSet();
            ItemSaleTax itemSaleTax = ItemSaleTax.getInstance();
            DataSet dsItemSaleTax = itemSaleTax.getDataSet();
            
            ItemPurcTax itemPurcTax = ItemPurcTax.getInstance();
            DataSet dsItemPurcTax = itemPurcTax.getDataSet();
            
            
            
            JsonNode itemTaxList = data.get("itemtax");
            for (JsonNode itemTax : itemTaxList) {
                
                
                Long item_id = itemTax.get("id").longValue();

                                // Tax rows are written only for items already present locally, so
                                // an item must be synced before its taxes; an unknown id drops
                                // that entry without any error.
                                if(!dbItem.locateByLongColumn("id", item_id)) {
                                    continue;
                                }
                                // Only one tax slot per item is written, always idx 1.
                                short idx = 1;

                                //Sales Tax
                                String calcmtd = "";
                                List list = new ArrayList();
                                // The lookup matches item_id against the Long and idx against the
                                // short in list, in that order; the same columns and list serve
                                // both tax tables.
                                String[] columns = new String[] { "item_id", "idx" };

                                list.clear();
                                
                                list.add(item_id);
                                list.add(idx);
                                // textValue returns null for a non-text node such as JSON null,
                                // and the branch below stores that as a database null.
                                String saleTax = itemTax.get("saletax").textValue();
                                
                                // When no row has this key a new one is inserted; either way the
                                // setters below write to the dataset's current row, so for example
                                // item 42 that already has a sale-tax row gets its tax_code
                                // overwritten, not duplicated.
                                if(!itemSaleTax.locateByColumn(columns , list)){
                                    dsItemSaleTax.insertRow(false);
                                    dsItemSaleTax.setLong("item_id", item_id);
                                    dsItemSaleTax.setShort("idx", idx);
                                }
                                if(saleTax!= null && saleTax.length() > 0){
                                    dsItemSaleTax.setString("tax_code", saleTax);
                                }else{
                                    dsItemSaleTax.setAssignedNull("tax_code");
                                }
                                // calcmtd is written as an empty string in both tables.
                                dsItemSaleTax.setString("calcmtd", calcmtd);
                                
                                //Purchase Tax
                                String purcTax = itemTax.get("purctax").textValue();
                                // A null purchase tax becomes an empty string, which the length
                                // check below turns into a database null, the same result a null
                                // sale tax gets.
                                if(null == purcTax){
                                    purcTax = "";
                                }
                                if(!itemPurcTax.locateByColumn(columns , list)){
                                    dsItemPurcTax.insertRow(false);
                                    dsItemPurcTax.setLong("item_id", item_id);
                                    dsItemPurcTax.setShort("idx", idx);
                                }
                                if(purcTax!= null && purcTax.length() > 0){
                                    dsItemPurcTax.setString("tax_code", purcTax);
                                }else{
                                    dsItemPurcTax.setAssignedNull("tax_code");
                                }
                                dsItemPurcTax.setString("calcmtd", calcmtd);
            }
            // Sale-tax changes are listed before purchase-tax changes, and both are saved together
            // only after every entry has been applied.
            dsList.add(dsItemSaleTax);
            dsList.add(dsItemPurcTax);
            
            DataSet[] ds = new DataSet[dsList.size()];
            dsList.toArray(ds);
            DatabaseUtil.saveChanges(ds);
            
            return model;
        }
    }
