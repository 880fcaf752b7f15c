/*
 * Turns a JSON price response into updates of the shared Prc dataset, one row per entry, keyed by
 * item_id, pricelvl_id and crc_id. A matching row is updated in place and a missing one is
 * inserted. All rows are saved in one call, and then the PrcList and Prc data are reloaded. While
 * reading, it keeps the newest updated_at of the batch in a static field that callers read through
 * getTimestamp after deserialize returns.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.Prc;
import com.galdenix.bee.bl.PrcList;
import com.galdenix.cloud.syncengine.client.model.PriceResult_V2;
import com.galdenix.cloud.syncengine.client.util.BHelp;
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
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.openide.util.Exceptions;

public class PriceDeserializer_V2 extends JsonDeserializer<PriceResult_V2> {

    /**
     * Date-only pattern, used just for pricedate.
     */
    private final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Pattern for updated_at. It is static, so every instance shares this one parser.
     */
    private final static SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static Date parsedTimeStamp;
    /**
     * Newest updated_at seen since the last deserialize call began. It is static, so it is shared
     * by all instances and read through getTimestamp.
     */
    private static Timestamp timestamp;

    public PriceDeserializer_V2() {
    }

    @Override
    public PriceResult_V2 deserialize(final JsonParser parser, final DeserializationContext dc)
            throws IOException, JsonProcessingException {

        // Reads the whole response into a tree so that entries can be read by field name.
        final JsonNode node = parser.getCodec().readTree(parser);

        final PriceResult_V2 result = new PriceResult_V2();
        // The cast needs status to be a JSON boolean node.
        result.status = ((BooleanNode) node.get("status")).booleanValue();

        JsonNode priceList = node.get("data");

        List<DataSet> dses = new ArrayList<DataSet>();

        // Cleared before the loop so that the value reflects only this batch.
        timestamp = null;
        // The dataset is shared through the Prc singleton, so edits here land in the same rows the
        // rest of the client sees.
        final Prc dbPrc = Prc.getInstance();
        DataSet dsPrc = dbPrc.getDataSet();

        for (JsonNode price : priceList) {
            String itemId = price.get("itemid").textValue();
            String prcLvlId = price.get("prclvlid").textValue();
            String prcKey = String.format("(%s, %s)",
                    BHelp.QuoteSingle(itemId),
                    BHelp.QuoteSingle(prcLvlId));
            // Search row over the three columns that identify a price: item, price level and
            // currency.
            DataRow lookupRow = new DataRow(dsPrc, new String[]{"item_id", "pricelvl_id", "crc_id"});

            lookupRow.setLong("item_id", price.get("item_id").longValue());
            lookupRow.setLong("pricelvl_id", price.get("pricelvl_id").longValue());
            lookupRow.setLong("crc_id", price.get("crc_id").longValue());

            // On a match, locate makes the found row current, so the setters below overwrite it.
            // Otherwise insertRow adds an empty current row and the three key columns are filled
            // first.
            boolean found = dsPrc.locate(lookupRow, Locate.FIRST);
            if (!found) {
                dsPrc.insertRow(false);
                dsPrc.setLong("item_id", price.get("item_id").longValue());
                dsPrc.setLong("pricelvl_id", price.get("pricelvl_id").longValue());
                dsPrc.setLong("crc_id", price.get("crc_id").longValue());
            }
            // These columns are written on both paths, so an existing row ends with the server's
            // values.
            dsPrc.setString("itemid", itemId);
            dsPrc.setString("prclvlid", prcLvlId);
            dsPrc.setString("crcid", price.get("crcid").textValue());
            dsPrc.setString("usrid", price.get("usr_id").textValue());
            dsPrc.setString("disc1exp", price.get("disc1exp").textValue());

            // Prices come as JSON strings and are parsed as exact decimals, so text such as
            // "12.50" keeps its scale.
            dsPrc.setBigDecimal("price1", new BigDecimal(price.get("price1").textValue()));
            dsPrc.setString("disc2exp", price.get("disc2exp").textValue());
            dsPrc.setBigDecimal("price2", new BigDecimal(price.get("price2").textValue()));
            dsPrc.setString("disc3exp", price.get("disc3exp").textValue());
            dsPrc.setBigDecimal("price3", new BigDecimal(price.get("price3").textValue()));

            // A JSON null pricedate leaves the column as it was: the old date on an updated row,
            // unset on a new one.
            if (!price.get("pricedate").isNull()) {
                try {
                    dsPrc.setDate("pricedate", new java.sql.Date(formatter.parse(price.get("pricedate").textValue()).getTime()));
                } catch (ParseException ex) {
                    // A bad date is logged only. The row keeps its other values and is still
                    // saved.
                    Exceptions.printStackTrace(ex);
                }
            }
            dsPrc.setBigDecimal("lastpurcprice", new BigDecimal(price.get("lastpurcprice").textValue()));
            dsPrc.setBigDecimal("lastavgcost", new BigDecimal(price.get("lastavgcost").textValue()));

            // Runs for every entry, so after the loop timestamp holds the greatest updated_at.
            setTimestamp(price.get("updated_at").textValue());
        }

        try {
            // Saved once after the loop, then both caches are reloaded so that they show the new
            // prices.
            dbPrc.saveChanges();

            PrcList.getInstance().Load();
            Prc.getInstance().Load();
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
            // Rethrown so that the caller sees that the save or reload failed, not a normal
            // result.
            throw new IllegalArgumentException(ex);
        }

        return result;
    }

    /**
     * Keeps the latest of the times it is given. If the first entry is at T1 and a later one at T0
     * < T1, T1 stays. A null or empty string sets the field back to null, dropping any earlier
     * maximum.
     */
    private static void setTimestamp(String tmpstmp) {
        if (tmpstmp != null && tmpstmp.length() > 0) {

            try {
                parsedTimeStamp = FORMATTER.parse(tmpstmp);

                if (timestamp == null) {
                    timestamp = new Timestamp(parsedTimeStamp.getTime());
                } else if (timestamp.before(parsedTimeStamp)) {
                    // The existing Timestamp object is changed in place, so a reference handed out
                    // earlier by getTimestamp also sees the new time.
                    timestamp.setTime(parsedTimeStamp.getTime());
                }
            } catch (ParseException ex) {
                Exceptions.printStackTrace(ex);
            }
        } else {
            timestamp = null;
        }
    }

    /**
     * Meaningful only after deserialize. It returns the shared mutable object itself.
     */
    public static Timestamp getTimestamp() {
        return timestamp;
    }
}
