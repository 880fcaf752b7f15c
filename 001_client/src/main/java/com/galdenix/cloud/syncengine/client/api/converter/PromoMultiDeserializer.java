/*
 * Replaces the local PromoMulti table with the rows in a sync response. Existing rows are deleted
 * and saved away first, then each entry is inserted with its promotion id, type, value, flags and
 * audit fields, and the new rows are saved in one call. Rows are not matched by promotion; each
 * call first tries to empty the table and then refills it.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.promo.PromoMulti;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.PromoMultiResult;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.openide.util.Exceptions;

public class PromoMultiDeserializer extends JsonDeserializer<PromoMultiResult> {
    /**
     * Shared by every call to parse created_at and updated_at, which must arrive as yyyy-MM-dd
     * HH:mm:ss.
     */
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final String ITEM = "ITEM";
    private static final String ITGRP1 = "ITEMGRP1";
    private static final String BRANCH = "BRANCH";
    private static final String BRAND = "BRAND";
    
    @Override
    public PromoMultiResult deserialize(JsonParser parser, DeserializationContext dc)
			throws IOException, JsonProcessingException {
        
        JsonNode node = parser.getCodec().readTree(parser);
        PromoMultiResult result = new PromoMultiResult();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode data = node.get("data");
        ArrayList<DataSet> dsList = new ArrayList<>();
        PromoMulti dbPromo = PromoMulti.getInstance();
        DataSet dsPromo = dbPromo.getDataSet();
        // The delete runs only when rows are present. A failure is printed and the import goes on
        // adding rows.
        if(dbPromo.getRowCount()>0){
            try {
                dbPromo.Load();
                dsPromo.deleteAllRows();
                dbPromo.saveChanges();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        for (JsonNode promo : data) {
            dsPromo.insertRow(false);
            String type = promo.get("type").textValue();
            
            dsPromo.setLong("promo_id", promo.get("promo_id").longValue());
            dsPromo.setString("type", type);
            // value is set only for these four types, and only when it is not null; any other type
            // leaves it unset.
            if (type.equals(ITEM) && !promo.get("value").isNull()) {
                dsPromo.setLong("value", promo.get("value").longValue());
            }else if(type.equals(BRANCH) && !promo.get("value").isNull()){
                dsPromo.setLong("value", promo.get("value").longValue());
            }else if(type.equals(ITGRP1) && !promo.get("value").isNull()){
                dsPromo.setLong("value", promo.get("value").longValue());
            }else if(type.equals(BRAND) && !promo.get("value").isNull()){
                dsPromo.setLong("value", promo.get("value").longValue());
            }
            dsPromo.setBoolean("isreq", promo.get("isreq").booleanValue());
            dsPromo.setBoolean("isdeal", promo.get("isdeal").booleanValue());
            
            // The id is the row count after the insert. With the table emptied first, the entries
            // get 1, 2, 3 and so on in response order.
            dsPromo.setLong("id", dsPromo.getRowCount());
            if (!promo.get("created_by").isNull()) {
                dsPromo.setLong("created_by", promo.get("created_by").longValue());
            }else{
                dsPromo.setAssignedNull("created_by");
            }
            if (!promo.get("updated_by").isNull()) {
                dsPromo.setLong("updated_by", promo.get("updated_by").longValue());
            }else{
                dsPromo.setAssignedNull("updated_by");
            }
            // A parse failure is printed and the row is kept. If created_at fails to parse,
            // updated_at is not set either.
            try {
                if (!promo.get("created_at").isNull()) {
                    dsPromo.setTimestamp("created_at", new Timestamp(FORMATTER.parse(promo.get("created_at").textValue()).getTime()));
                }else{
                    dsPromo.setAssignedNull("created_at");
                }
                if (!promo.get("updated_at").isNull()) {
                    dsPromo.setTimestamp("updated_at", new Timestamp(FORMATTER.parse(promo.get("updated_at").textValue()).getTime()));
                }else{
                    dsPromo.setAssignedNull("updated_at");
                }
            } catch (ParseException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        dsList.add(dsPromo);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs);
        dsList.clear();
        return result;
    }
}
