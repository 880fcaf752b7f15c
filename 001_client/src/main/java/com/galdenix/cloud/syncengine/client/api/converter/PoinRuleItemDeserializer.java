/*
 * Replaces the stored point-rule items with those of one JSON response: when the PoinRuleItem data
 * set holds rows it is loaded, emptied and saved, then each data element becomes a new row and the
 * set is saved once. Rows are never matched or updated, only inserted.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.poin.PoinRuleItem;
import com.galdenix.cloud.syncengine.client.model.PoinRuleItemResult;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.openide.util.Exceptions;

public class PoinRuleItemDeserializer extends JsonDeserializer<PoinRuleItemResult> {

    private final DateFormat formatter = new SimpleDateFormat("yyyy-mm-dd");
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static Date parsedTimeStamp;
    private static Timestamp timestamp;

    /**
     * A missing status node fails on null; a non-boolean one fails the cast.
     */
    @Override
    public PoinRuleItemResult deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        PoinRuleItemResult result = new PoinRuleItemResult();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode list = node.get("data");
        timestamp = null;

        PoinRuleItem dbPoin = PoinRuleItem.getInstance();
        DataSet dsPoin = dbPoin.getDataSet();
        // The row count is checked before Load, so deletion depends on rows already in the data
        // set. An exception while loading, deleting or saving is printed and the inserts still
        // run.
        if (dbPoin.getRowCount() > 0) {
            try {
                dbPoin.Load();
                dsPoin.deleteAllRows();
                dbPoin.saveChanges();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        for (JsonNode data : list) {
            dsPoin.insertRow(false);
            dsPoin.setLong("pointrule_id", data.get("pointrule_id").longValue());
            dsPoin.setShort("dno", data.get("dno").shortValue());
            // Null item_id and unit are stored as assigned nulls instead of zero.
            if (!data.get("item_id").isNull()) {
                dsPoin.setLong("item_id", data.get("item_id").longValue());
            } else {
                dsPoin.setAssignedNull("item_id");
            }
            // qtymin, conv and qtypoin are read with textValue and parsed by the BigDecimal
            // constructor, so each must arrive as a JSON string holding a number; a non-string
            // node gives null and the constructor throws.
            dsPoin.setBigDecimal("qtymin", new BigDecimal(data.get("qtymin").textValue()));
            if (!data.get("unit").isNull()) {
                dsPoin.setLong("unit", data.get("unit").longValue());
            } else {
                dsPoin.setAssignedNull("unit");
            }
            dsPoin.setBigDecimal("conv", new BigDecimal(data.get("conv").textValue()));
            dsPoin.setBigDecimal("qtypoin", new BigDecimal(data.get("qtypoin").textValue()));
        }
        // One save covers every inserted row.
        dsPoin.saveChanges();
        return result;
    }
}
