/*
 * Applies one page of item purchase-tax rows from the server to the local ItemPurcTax dataset and
 * saves them in one call. Rows are matched on the pair item_id and idx, and a pair that is not
 * found is inserted. In both cases the tax code, calculation method and update time are
 * overwritten. The page count and the newest timestamp are kept in static fields that the caller
 * reads after each page.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.ItemPurcTax;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.ItemPurcTaxResult_V2;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.cloud.syncengine.client.util.DeserializerUtil;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ItemPurcTaxDeserializer_V2 extends JsonDeserializer<ItemPurcTaxResult_V2> {

    private static Timestamp timestamp;
    private static int pagecount;

    public static int getPageCount() {
        return pagecount;
    }

    @Override
    public ItemPurcTaxResult_V2 deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        ItemPurcTaxResult_V2 result = new ItemPurcTaxResult_V2();
        result.status = (boolean) node.get("status").booleanValue();

        JsonNode data = node.get("data");
        // total_page is read before the rows and kept for getPageCount, whether or not any row is
        // saved.
        pagecount = (int) node.get("total_page").longValue();
        ArrayList<DataSet> dsList = new ArrayList<>();
        ItemPurcTax dbItemPurcTax = ItemPurcTax.getInstance();
        DataSet dsItemPurcTax = dbItemPurcTax.getDataSet();
        // One key list is reused for every row and cleared first, so locateByColumn always sees
        // exactly two values, in the order of pk.
        List<Object> listPK = new ArrayList<>();
        String pk[] = {"item_id", "idx"};
        for (JsonNode itemPurcTax : data) {
            listPK.clear();
            // The JSON id field supplies the item_id column; for example, {"id":5,"idx":2} is
            // matched against item_id 5, idx 2.
            listPK.add(itemPurcTax.get("id").longValue());
            listPK.add(itemPurcTax.get("idx").shortValue());
            if (!dbItemPurcTax.locateByColumn(pk, listPK)) {
                dsItemPurcTax.insertRow(false);
                dsItemPurcTax.setLong("item_id", itemPurcTax.get("id").longValue());
                dsItemPurcTax.setShort("idx", itemPurcTax.get("idx").shortValue());
            }
            dsItemPurcTax.setString("tax_code", itemPurcTax.get("tax_code").textValue());
            dsItemPurcTax.setString("calcmtd", itemPurcTax.get("calcmtd").textValue());
            DeserializerUtil.setUpdated_at(dsItemPurcTax, itemPurcTax);
            // The timestamp is updated on every row, so after the loop it reflects the whole page
            // as combined by BHelp.setTimeStamp.
            setTimestamp(itemPurcTax.get("updated_at").textValue());
        }
        dsList.add(dsItemPurcTax);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs);

        return result;
    }

    public static void setTimestamp(String tmpstmp) {
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    public static Timestamp getTimestamp() {
        return timestamp;
    }

}
