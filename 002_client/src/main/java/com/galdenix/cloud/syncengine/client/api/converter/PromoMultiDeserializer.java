/*
 * Rebuilds the PromoMulti dataset from a JSON response. The existing rows are deleted and saved
 * first, then one row is inserted for each entry. Each row links a promotion to one ITEM, BRANCH,
 * ITEMGRP1 or BRAND value, with the server's numeric key turned into the local code by the
 * matching singleton. The inserts are saved in one database call.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.Branch;
import com.galdenix.bee.bl.Brand;
import com.galdenix.bee.bl.ItGrp;
import com.galdenix.bee.bl.Item;
import com.galdenix.bee.bl.promo.PromoMulti;
import com.galdenix.cloud.syncengine.client.model.PromoMultiResult;
import com.galdenix.lib.data.BDM;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.openide.util.Exceptions;

public class PromoMultiDeserializer extends JsonDeserializer<PromoMultiResult> {

    /**
     * Type tags are compared with exact, case-sensitive equals.
     */
    private final static String ITEM = "ITEM";
    private final static String ITGRP1 = "ITEMGRP1";
    private final static String BRANCH = "BRANCH";
    private final static String BRAND = "BRAND";

    public PromoMultiDeserializer() {
    }

    @Override
    public PromoMultiResult deserialize(final JsonParser parser, final DeserializationContext dc)
            throws IOException, JsonProcessingException {

        final JsonNode node = parser.getCodec().readTree(parser);

        final PromoMultiResult result = new PromoMultiResult();
        result.status = ((BooleanNode) node.get("status")).booleanValue();

        JsonNode data = node.get("data");

        final List<DataSet> dses = new ArrayList<>();

        final PromoMulti dbPromo = PromoMulti.getInstance();
        DataSet dsPromo = dbPromo.getDataSet();

        // The table is emptied before the inserts, so the result holds only this response's rows.
        // If reload, delete or save fails, the error is only logged and the new rows are still
        // added after whatever remains.
        if (dbPromo.getRowCount()>0){
            try {
                dbPromo.Load();
                dsPromo.deleteAllRows();
                dbPromo.saveChanges();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        for (JsonNode promo : data) {

            // Every entry gets a new row. Nothing is matched against existing rows, so duplicate
            // entries give duplicate rows.
            dsPromo.insertRow(false);

            String type = promo.get("type").textValue();

            dsPromo.setLong("promoid", promo.get("promo_id").longValue());
            dsPromo.setString("type", type);

            // The value is translated by type. An unknown type, or a null value, leaves the value
            // column unset for that row.
            if (type.equals(ITEM) && !promo.get("value").isNull()) {
                dsPromo.setString("value", Item.getInstance().getItemId(promo.get("value").longValue()));

            } else if (type.equals(BRANCH) && !promo.get("value").isNull()) {
                dsPromo.setString("value", Branch.getInstance().getBranchId(promo.get("value").longValue()));

            } else if (type.equals(ITGRP1) && !promo.get("value").isNull()) {
                ItGrp.getInstance();
                dsPromo.setString("value", ItGrp.getInstance().getItGrpId(Long.valueOf(promo.get("value").longValue())));
            } else if (type.equals(BRAND) && !promo.get("value").isNull()) {
                Brand.getInstance();
                dsPromo.setString("value", Brand.getInstance().getBrandId(promo.get("value").longValue()));
            }
            // The two flags are written for every row, whatever its type.
            dsPromo.setBoolean("isreq", promo.get("isreq").booleanValue());
            dsPromo.setBoolean("isdeal", promo.get("isdeal").booleanValue());
        }
        // The inserts go to the database in one saveChanges call, after the loop.
        dses.add(dsPromo);
        DataSet[] arrayOfDs = new DataSet[dses.size()];
        dses.toArray(arrayOfDs);
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);
        dses.clear();
        return result;
    }

}
